package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.android.api.core.core.gson.GsonUtil;
import cn.org.bjca.anysign.android.api.core.core.gson.ISerializableObj;

import com.google.gson.annotations.Expose;

/**
 * Pairs the P10 request data with the CertOID. parseJsonStr does nothing, so this type only goes
 * out as JSON.
 */
public class PlainData implements ISerializableObj {
    @Expose
    public P10Data P10Data;
    @Expose
    public CertOID CertOID;

    @Override
    public void parseJsonStr(String jsonstr) {
    }

    @Override
    public String getJsonStr() {
        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

}
