package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import cn.org.bjca.anysign.json.annotations.SerialField;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

import java.util.ArrayList;

/**
 * Seal form payload; Original and USignArray start null, Channel empty, and EncAlg takes the seal
 * default constant.
 */
public class SealFormInfo implements ISerializableObj {

	public SealFormInfo() {

	}

	@SerialField
	public SealOriginal Original;

	@SerialField
	public String EncAlg = AnySignBuild.sealSign_Default_Cert_Signing_Alg;

	@SerialField
	public String Channel = "";

	@SerialField
	public ArrayList<SealUSignArray> USignArray;

	@Override
	public void parseJsonStr(String jsonStr) {
	}

	@Override
	public String getJsonStr() {
		return GsonUtil.getInstance().getJsonStr(this, this.getClass());
	}

}
