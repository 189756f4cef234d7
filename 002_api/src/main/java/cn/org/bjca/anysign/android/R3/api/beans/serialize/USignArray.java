package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import cn.org.bjca.anysign.json.annotations.SerialField;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;

import java.util.ArrayList;

/**
 * Wrapper type holding a serializable list of SignatureObj entries.
 */
public class USignArray {

    public USignArray(ArrayList<SignatureObj> signObjs) {
    	super();
    }
    
    @SerialField
    private ArrayList<SignatureObj> signatureObjs;
}
