package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import cn.org.bjca.anysign.json.annotations.SerialField;

/**
 * Algorithm name and digest value pair for the seal envelope.
 */
public class SealDigest {

	@SerialField
	public String Alg;

	@SerialField
	public String Value;
}
