/*
 * Stores the sign data as Base64 with flag 2, which is NO_WRAP and so adds no line breaks,
 * alongside the given algorithm name in CompAlg.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import android.util.Base64;

import com.google.gson.annotations.Expose;

public class SealOriginal {
	@Expose
	public String Data;

	@Expose
	public String CompAlg;

	public SealOriginal(byte[] signData, String hashAlg) {
		this.CompAlg = hashAlg;
		String sealCACert = Base64.encodeToString(signData, 2);
		this.Data = sealCACert;
	}
}
