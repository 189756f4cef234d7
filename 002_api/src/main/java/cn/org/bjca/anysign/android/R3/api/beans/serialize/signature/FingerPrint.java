package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Device description plus the captured data and its format label.
 */
public class FingerPrint {
	@JsonField public Device Device;
	@JsonField public String Format;
	@JsonField public String Data;
}
