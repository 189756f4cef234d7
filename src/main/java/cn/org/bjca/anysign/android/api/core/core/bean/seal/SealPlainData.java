/*
 * Wrapper that holds a single SealCertOID under the CertOID key.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import com.google.gson.annotations.Expose;

public class SealPlainData {
    @Expose
    public SealCertOID CertOID;
}
