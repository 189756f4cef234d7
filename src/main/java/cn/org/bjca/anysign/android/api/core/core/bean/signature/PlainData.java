/*
 * Pairs P10Data with CertOID as the plain content to serialize; getJsonStr passes this object and
 * its runtime class to the shared Gson utility, so nested objects are written as part of the same
 * JSON text.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.core.core.gson.BJCAAnySignGsonUtil;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignISerializableObj;

import com.google.gson.annotations.Expose;

public class PlainData implements BJCAAnySignISerializableObj {
    @Expose
    public P10Data P10Data;
    @Expose
    public CertOID CertOID;

    @Override
    public void parseJsonStr(String jsonstr) {
    }

    @Override
    public String getJsonStr() {
        return BJCAAnySignGsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

}
