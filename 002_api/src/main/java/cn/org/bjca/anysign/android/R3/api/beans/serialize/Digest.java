package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import cn.org.bjca.anysign.json.annotations.SerialField;

/**
 * Algorithm name and digest value pair carried in AnySignRoot.
 */
public class Digest {

    @SerialField
    public String Alg;

    @SerialField
    public String Value;
}
