/*
 * Wraps a DataObj list for Gson under the dataObjs key, holding the caller's list reference
 * directly.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.DataObj;

import java.util.ArrayList;

public class DataArray {

    public DataArray(ArrayList<DataObj> dataObjs) {
    	super();
    	this.dataObjs = dataObjs;
    }
    
    @Expose
    private ArrayList<DataObj> dataObjs;

}
