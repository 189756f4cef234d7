package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import cn.org.bjca.anysign.json.annotations.SerialField;

/**
 * Top-level record serialized through the shared GsonUtil instance; fields other than TermSrc
 * start null.
 */
public class  	AnySignRoot implements ISerializableObj{

    @SerialField
    public String Version;

    @SerialField
    public String EncCertSN;

    @SerialField
    public String EncKey;

    /**
     * Terminal source defaults to PAD unless the caller overwrites it.
     */
    @SerialField
    public String TermSrc = "PAD";

    @SerialField
    public Digest Digest;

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
