package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.android.api.core.core.bean.Digest;
import cn.org.bjca.anysign.android.api.core.core.gson.GsonUtil;
import cn.org.bjca.anysign.android.api.core.core.gson.ISerializableObj;

import com.google.gson.annotations.Expose;

/**
 * Top-level envelope written out through GsonUtil. Version and TermSrc keep their "4.7" and "PAD"
 * defaults unless they are overwritten before getJsonStr.
 */
public class AnySignRoot implements ISerializableObj {

    @Expose
    public String Version = "4.7";
    @Expose
    public String TermSrc = "PAD";
    @Expose
    public String EncCertSN;
    @Expose
    public String EncKey;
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
