/*
 * Captures the running Android device's release, brand, SDK level, CPU ABI and build ID as strings
 * when the object is created.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import android.os.Build;

import com.google.gson.annotations.Expose;

public class ClientOS {
    @Expose
    public String Name = Build.VERSION.RELEASE;
    @Expose
    public String Edition = Build.BRAND + "";
    @Expose
    public String ServicePack = "None";
    @Expose
    public String Version = Build.VERSION.SDK_INT + "";
    @Expose
    public String OSArch = Build.CPU_ABI;
    @Expose
    public String DeviceID = Build.ID;
}
