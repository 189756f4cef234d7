package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import cn.org.bjca.anysign.json.annotations.SerialField;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

/**
 * Top-level seal record serialized through GsonUtil; EncCertSN, Digest and EncData start null
 * until set.
 */
public class AnySignSealRoot implements ISerializableObj {

    /**
     * Version defaults to the seal build constant.
     */
    @SerialField
    public String Version = AnySignBuild.sealSign_Version;

    @SerialField
    public String EncCertSN;

    @SerialField
    public String EncKey = AnySignBuild.sealSign_Version;

    @SerialField
    public SealDigest Digest;

    @SerialField
    public String EncData;

    @Override
    public void parseJsonStr(String jsonStr) {
    }

    @Override
    public String getJsonStr() {

        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

}
