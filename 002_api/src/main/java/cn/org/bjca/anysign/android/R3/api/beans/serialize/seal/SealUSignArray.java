package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import cn.org.bjca.anysign.json.annotations.SerialField;
import cn.org.bjca.anysign.android.R3.api.Signer;

public class SealUSignArray {

	public SealUSignArray() {
		super();
	}

	@SerialField
	public Signer Signer;

	@SerialField
	public SealPlainData Points;

	@SerialField
	public String Image;

	@SerialField
	public boolean IsTSS;

	@SerialField
	public String SignType;

	/**
	 * Values for SignType, stored as the strings 0 and 1 rather than ints.
	 */
	public static final String SIGN_TYPE_SIGN = "0";

	public static final String SIGN_TYPE_COMMITMENT = "1";
}
