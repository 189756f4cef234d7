/*
 * Describes a capture device by ID, name, driver version, sample rate, maximum pressure, width,
 * height and an attached certificate.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class Device {

    @Expose
    public String DeviceID;
    @Expose
    public String DeviceName;
    @Expose
    public String DriverVer;
    @Expose
    public String SampleRate;
    @Expose
    public String PressMax;
    @Expose
    public int Width;
    @Expose
    public int Height;
    @Expose
    public CertInfo CertInfo;
}
