package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import android.util.Base64;

import cn.org.bjca.anysign.json.annotations.SerialField;

public class SealOriginal {
	@SerialField
	public String Data;

	@SerialField
	public String CompAlg;

	public SealOriginal(byte[] signData, String hashAlg) {
		this.CompAlg = hashAlg;
		// Flag 2 is Base64.NO_WRAP, so the encoded text has no line breaks.
		String sealCACert = Base64.encodeToString(signData, 2);
		this.Data = sealCACert;
	}
}
