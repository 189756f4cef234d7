/*
 * Wraps a SignatureObj list so Gson writes it under the signatureObjs key; the constructor keeps
 * the caller's list reference.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;

import java.util.ArrayList;

public class USignArray {

    public USignArray(ArrayList<SignatureObj> signObjs) {
    	super();
    	this.signatureObjs = signObjs;
    }
    
    @Expose
    private ArrayList<SignatureObj> signatureObjs;
}
