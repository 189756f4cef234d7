package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import cn.org.bjca.anysign.json.annotations.SerialField;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.CachetObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;

import java.util.ArrayList;

/**
 * Form payload; the list and ExtInfo fields start null and are serialized as whatever the caller
 * assigns.
 */
public class FormInfo implements ISerializableObj{

    public FormInfo() {
       
    }

    /**
     * 业务单号
     */
    @SerialField
    public String WONo = null;

    @SerialField
    public String WOHash = null;
    
    
    @SerialField
    public boolean IsSync = false;

    @SerialField
    public boolean IsUnit = false;

    @SerialField
    public String EncAlg = AnySignBuild.Default_Cert_Signing_Alg;


    /**
     * FlowID and Channel default to empty strings, not null.
     */
    @SerialField
    public String FlowID = "";
    
    @SerialField
    public String Channel = "";


   

    @SerialField
    public ArrayList<SignatureObj> USignArray;
    
    @SerialField
    public ArrayList<DataObj> DataArray;

    @SerialField
    public ArrayList<CachetObj> CachetArray;
    
    @SerialField
    public ExtInfo ExtInfo;

	@Override
	public void parseJsonStr(String jsonStr) {
	}

	@Override
	public String getJsonStr() {
		return GsonUtil.getInstance().getJsonStr(this, this.getClass());
	}

}
