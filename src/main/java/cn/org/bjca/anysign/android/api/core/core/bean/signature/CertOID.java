/*
 * Bundles signer ID type and number, a raw hash, biometric features, and a ClientOS built from the
 * current device on construction.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class CertOID {

    @Expose
    public String IDType;
    @Expose
    public String IDNumber;
    @Expose
    public String RawHash;
    @Expose
    public String Version = "3.2";
    @Expose
    public BioFeature BioFeature;
    @Expose
    public ClientOS ClientOS = new ClientOS();
}
