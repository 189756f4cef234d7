/*
 * One evidence entry; Format and Content are serialized, while the unexposed index only lets
 * SealCertOID.addEvidence find entries.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;

public class SealBioHash {
	public int index;


	public SealBioHash() {

	}

	@Expose
	public String Format = "image/png";

	@Expose
	public String Content;

}
