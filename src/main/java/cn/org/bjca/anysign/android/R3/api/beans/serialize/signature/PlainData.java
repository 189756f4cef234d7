/*
 * Wraps a CertOID and a P10Data as one serializable object whose getJsonStr hands itself to the
 * shared GsonUtil instance.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

public class PlainData implements ISerializableObj {
	@Expose public CertOID CertOID;
	@Expose public P10Data P10Data;
	
	@Override
	public void parseJsonStr(String jsonStr) {		
	}

	@Override
	public String getJsonStr() {
		// Passes its runtime class, so a subclass is serialized with its own fields.
		return GsonUtil.getInstance().getJsonStr(this, this.getClass());
	}
}
