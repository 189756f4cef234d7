/*
 * Identity fields, a raw hash and biometric evidence, plus ClientOS details filled at construction
 * and a fixed Version string.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class CertOID {
	@Expose public String IDType;
	@Expose public String IDNumber;
	@Expose public ClientOS ClientOS = new ClientOS();
	@Expose public String Version = "3.2";
	@Expose public String RawHash;
	@Expose public BioFeature BioFeature;
}
