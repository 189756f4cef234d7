/*
 * The JSON holds CertOID's exposed fields, including BioHash and ClientOS, under a CertOID key.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

/**
 * Wraps a single SealCertOID and serializes it through GsonUtil.
 */
public class SealPlainData implements ISerializableObj {

	@Expose
	public SealCertOID CertOID;

	/**
	 * The body is empty, so the string is ignored and no field changes.
	 */
	@Override
	public void parseJsonStr(String jsonStr) {
	}

	@Override
	public String getJsonStr() {

		// Passing the runtime class means a subclass's exposed fields are written too.
		return GsonUtil.getInstance().getJsonStr(this, this.getClass());
	}
}
