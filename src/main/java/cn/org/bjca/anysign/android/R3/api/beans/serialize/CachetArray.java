/*
 * Wraps a list of CachetObj so Gson writes it under the cachetObjs key; the constructor keeps the
 * caller's list reference.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.CachetObj;

import java.util.ArrayList;

public class CachetArray {

    public CachetArray(ArrayList<CachetObj> cachetObjs) {
    	super();
    	this.cachetObjs = cachetObjs;
    }
    
    @Expose
    private ArrayList<CachetObj> cachetObjs;

}
