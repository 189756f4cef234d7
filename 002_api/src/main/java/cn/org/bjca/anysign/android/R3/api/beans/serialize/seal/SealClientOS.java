package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import cn.org.bjca.anysign.json.annotations.SerialField;

/**
 * Describes the running Android system; SDK and codename are read once, when the object is built.
 */
public class SealClientOS {
	@SerialField
	public String Name = "Android";
	@SerialField
	public String Edition = android.os.Build.VERSION.SDK;
	@SerialField
	public String ServicePack = "None";
	@SerialField
	public String Version = android.os.Build.VERSION.CODENAME;
	@SerialField
	public String OSArch = "32/64";
}
