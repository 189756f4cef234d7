/*
 * Top-level JSON envelope for seal signing, carrying version, encryption certificate serial, key,
 * SealDigest and encrypted data. Version and EncKey both start from AnySignBuild.sealSign_Version,
 * and getJsonStr serializes the @Expose fields through GsonUtil.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

public class AnySignSealRoot implements ISerializableObj {

    @Expose
    public String Version = AnySignBuild.sealSign_Version;

    @Expose
    public String EncCertSN;

    @Expose
    public String EncKey = AnySignBuild.sealSign_Version;

    @Expose
    public SealDigest Digest;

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
