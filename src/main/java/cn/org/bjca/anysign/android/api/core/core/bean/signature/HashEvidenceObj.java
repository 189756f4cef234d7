/*
 * Represents one hashed evidence record; index carries no @Expose and is the key the BioFeature
 * add methods match on.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class HashEvidenceObj {
    public int index;//标识位置（几个生物特征证据）
    @Expose
    public String Hash;
    @Expose
    public String Format;
    @Expose
    public int BioType;
    @Expose
    public String Code;
    @Expose
    public Geoloca Geoloca;
}
