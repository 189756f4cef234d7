/*
 * Top-level JSON envelope carrying version, encryption certificate serial, wrapped key, digest and
 * encrypted payload; getJsonStr serializes the @Expose fields through the shared GsonUtil.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;

public class  	AnySignRoot implements ISerializableObj{

    @Expose
    public String Version;

    @Expose
    public String EncCertSN;

    @Expose
    public String EncKey;

    @Expose
    public String TermSrc = "PAD";

    @Expose
    public Digest Digest;

    @Expose
    public String EncData;

    @Override
    public void parseJsonStr(String jsonStr) {
    }

    @Override
    public String getJsonStr() {

        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

}
