package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import cn.org.bjca.anysign.json.annotations.SerialField;

public class SealBioHash {
	public int index;


	public SealBioHash() {

	}

	@SerialField
	public String Format = "image/png";

	@SerialField
	public String Content;

}
