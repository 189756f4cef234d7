package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

public class Script {

	/**
	 * Width is kept as a string. RefWidth and RefHeight hold 99999 until a caller sets them.
	 */
	@JsonField public String Width = "180";
	@JsonField public String Color;
	@JsonField public String Format = "zip";
	@JsonField public String Count;
	@JsonField public int RefWidth = 99999;
	@JsonField public int RefHeight = 99999;
	@JsonField public String Data;
	@JsonField public Device Device;
	@JsonField public Geoloca Geoloca;
}
