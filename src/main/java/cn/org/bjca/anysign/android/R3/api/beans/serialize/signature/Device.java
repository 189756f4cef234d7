/*
 * Describes a capture device: identifier, pressure maximum, width and height, driver version,
 * name, sample rate and certificate info.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class Device {
	@Expose public String DeviceID;
	@Expose public String PressMax;
	@Expose public int Width;
	@Expose public int Height;
	@Expose public String DriverVer;
	@Expose public String DeviceName;
	@Expose public String SampleRate;
	@Expose public CertInfo CertInfo;
}
