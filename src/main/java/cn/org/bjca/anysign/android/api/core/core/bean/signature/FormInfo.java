/*
 * Describes a whole signing form: a work-order number and hash, sync and unit flags, an encryption
 * algorithm, and flow and channel IDs. It also holds extra info and lists of signatures, data
 * objects and cachet objects. getJsonStr hands this object and its runtime class to the shared
 * Gson utility to build the JSON text.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import cn.org.bjca.anysign.android.api.core.CachetObj;
import cn.org.bjca.anysign.android.api.core.DataObj;
import cn.org.bjca.anysign.android.api.core.Signature;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignGsonUtil;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignISerializableObj;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class FormInfo implements BJCAAnySignISerializableObj {

    @Expose
    public String WONo = null;
    @Expose
    public String WOHash = null;
    @Expose
    public boolean IsSync = false;
    @Expose
    public boolean IsUnit = false;
    /**
     * Starts from the default algorithm constant in AnySignBuild; callers may overwrite it per
     * instance.
     */
    @Expose
    public String EncAlg = AnySignBuild.Default_Cert_EncAlg;
    @Expose
    public String FlowID = "";
    @Expose
    public String Channel = "";

    @Expose
    public ExtInfo ExtInfo;
    @Expose
    public ArrayList<Signature> USignArray;
    @Expose
    public ArrayList<DataObj> DataArray;
    @Expose
    public ArrayList<CachetObj> CachetArray;

    @Override
    public void parseJsonStr(String jsonstr) {
    }

    @Override
    public String getJsonStr() {
        return BJCAAnySignGsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

}
