/*
 * Holds the top-level signed payload: a version and terminal source with fixed defaults, an
 * encryption certificate serial, an encrypted key, a digest and encrypted data.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.android.api.core.core.bean.Digest;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignGsonUtil;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignISerializableObj;

import com.google.gson.annotations.Expose;

public class AnySignRoot implements BJCAAnySignISerializableObj {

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
        // Passes the runtime class rather than AnySignRoot itself, so a subclass is serialized
        // with its own declared type.
        return BJCAAnySignGsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

}
