/*
 * Form-level JSON bean carrying the business order number, sync and unit flags, encryption
 * algorithm, flow and channel ids, and the signature, data and seal lists; getJsonStr serializes
 * it through GsonUtil.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.CachetObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;

import java.util.ArrayList;

public class FormInfo implements ISerializableObj{

    public FormInfo() {
       
    }

    /**
     * 业务单号
     */
    @Expose
    public String WONo = null;

    @Expose
    public String WOHash = null;
    
    
    @Expose
    public boolean IsSync = false;

    @Expose
    public boolean IsUnit = false;

    @Expose
    public String EncAlg = AnySignBuild.Default_Cert_Signing_Alg;


    /**
     * The shared Gson is not set to serialize nulls, so null fields such as WONo are left out of
     * the JSON. FlowID and Channel default to empty strings and are written unless they are set to
     * null.
     */
    @Expose
    public String FlowID = "";
    
    @Expose
    public String Channel = "";


   

    @Expose
    public ArrayList<SignatureObj> USignArray;
    
    @Expose
    public ArrayList<DataObj> DataArray;

    @Expose
    public ArrayList<CachetObj> CachetArray;
    
    @Expose
    public ExtInfo ExtInfo;

	@Override
	public void parseJsonStr(String jsonStr) {
	}

	@Override
	public String getJsonStr() {
		return GsonUtil.getInstance().getJsonStr(this, this.getClass());
	}

}
