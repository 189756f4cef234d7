/*
 * Describes the running OS; Edition and Version come from Build.VERSION's SDK and CODENAME,
 * DeviceID from Build.ID, each read when an instance is created.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class ClientOS {
	@Expose public String Name = "Android";
	@Expose public String Edition = android.os.Build.VERSION.SDK;
	@Expose public String ServicePack = "None";
	@Expose public String Version = android.os.Build.VERSION.CODENAME;
	@Expose public String OSArch = "32/64";
	@Expose public String DeviceID = android.os.Build.ID;
}
