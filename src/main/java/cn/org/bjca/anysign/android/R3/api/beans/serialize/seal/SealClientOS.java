/*
 * OS description for seal evidence; Edition and Version are read from android.os.Build when the
 * object is constructed.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;

public class SealClientOS {
	@Expose
	public String Name = "Android";
	@Expose
	public String Edition = android.os.Build.VERSION.SDK;
	@Expose
	public String ServicePack = "None";
	@Expose
	public String Version = android.os.Build.VERSION.CODENAME;
	@Expose
	public String OSArch = "32/64";
}
