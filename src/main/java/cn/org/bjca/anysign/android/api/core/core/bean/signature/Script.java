/*
 * Describes a handwritten script with its data, count, color, device and location; Format defaults
 * to "zip", Width to "180", and both reference sizes to 99999.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class Script {
    @Expose
    public String Format = "zip";
    @Expose
    public String Width = "180";
    @Expose
    public String Color;
    @Expose
    public String Data;
    @Expose
    public String Count;
    @Expose
    public Device Device;
    @Expose
    public Geoloca Geoloca;
    @Expose
    public int RefHeight = 99999;
    @Expose
    public int RefWidth = 99999;
}
