package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Every value is taken from android.os.Build when the object is created. OSArch is a fixed text.
 */
public class ClientOS {
	@JsonField public String Name = "Android";
	@JsonField public String Edition = android.os.Build.VERSION.SDK;
	@JsonField public String ServicePack = "None";
	@JsonField public String Version = android.os.Build.VERSION.CODENAME;
	@JsonField public String OSArch = "32/64";
	@JsonField public String DeviceID = android.os.Build.ID;
}
