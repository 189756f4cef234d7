/*
 * Holds one fingerprint sample: its data, its format and the device that captured it.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class FingerPrint {

    @Expose
    public Device Device;
    @Expose
    public String Format;
    @Expose
    public String Data;

}
