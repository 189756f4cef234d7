/*
 * Outer envelope of a seal signature, holding fixed model and version strings, the encrypted key,
 * the certificate serial, the document digest and the encrypted data. It serializes itself to JSON
 * through the shared BJCAAnySignGsonUtil instance.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import cn.org.bjca.anysign.core.core.gson.BJCAAnySignGsonUtil;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignISerializableObj;
import cn.org.bjca.anysign.android.api.core.domain.Constants;

import com.google.gson.annotations.Expose;

/**
 * 电子印章外层封装对象
 */
public class SealAnySignRoot implements BJCAAnySignISerializableObj {
    /**
     * PROModel and Version start at fixed values on every new instance.
     */
    @Expose
    public String PROModel = "MSDS";//固定值
    @Expose
    public String Version = Constants.SealSign_Version; //固定值
    @Expose
    public String EncKey;	//加密后PIN码
    @Expose
    public String EncCertSN; //签名证书SN
    @Expose
    public SealDigest Digest;	//文档摘要信息
    @Expose
    public String EncData; //数字信封加密

    @Override
    public void parseJsonStr(String string) {

    }

    @Override
    public String getJsonStr() {
        return BJCAAnySignGsonUtil.getInstance().getJsonStr(this, getClass());
    }
}
