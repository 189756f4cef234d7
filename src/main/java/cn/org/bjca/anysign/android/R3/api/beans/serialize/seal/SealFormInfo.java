/*
 * Carries the seal-signing form as public fields that callers fill in before getJsonStr turns them
 * into JSON through the shared GsonUtil instance.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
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

	/**
	 * The SealOriginal constructor Base64-encodes the signed bytes, so its Data field holds text
	 * rather than raw bytes.
	 */
	@Expose
	public SealOriginal Original;

	@Expose
	public String EncAlg = AnySignBuild.sealSign_Default_Cert_Signing_Alg;

	@Expose
	public String Channel = "";

	@Expose
	public ArrayList<SealUSignArray> USignArray;

	@Override
	public void parseJsonStr(String jsonStr) {
	}

	@Override
	public String getJsonStr() {
		return GsonUtil.getInstance().getJsonStr(this, this.getClass());
	}

}
