package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Width and Height are ints, so they read 0 when never set. The string fields stay null instead.
 */
public class Device {
	@JsonField public String DeviceID;
	@JsonField public String PressMax;
	@JsonField public int Width;
	@JsonField public int Height;
	@JsonField public String DriverVer;
	@JsonField public String DeviceName;
	@JsonField public String SampleRate;
	@JsonField public CertInfo CertInfo;
}
