/*
 * Of its two fields, only EMail is marked with @Expose.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class ExtInfo {

    @Expose
    public String EMail;
    public String Default1 = "1386655344912";
}
