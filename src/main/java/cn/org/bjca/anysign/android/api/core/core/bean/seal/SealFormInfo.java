/*
 * Inner seal payload holding a raw hash, the original data, a signature algorithm that defaults to
 * AnySignBuild's value, a channel, and the seal objects of the group. It serializes itself through
 * the shared BJCAAnySignGsonUtil instance.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import cn.org.bjca.anysign.android.api.core.SealSignObj;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignGsonUtil;
import cn.org.bjca.anysign.core.core.gson.BJCAAnySignISerializableObj;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 电子印章内层封装对象
 */
public class SealFormInfo implements BJCAAnySignISerializableObj {

    @Expose
    public String RawHash;
    @Expose
    public SealOriginal Original;//原文封装数据
    @Expose
    public String EncAlg = AnySignBuild.SealSign_Default_Cert_EncAlg;//签名算法
    @Expose
    public String Channel;
    /**
     * Starts as an empty list, so seals can be added without a null check.
     */
    @Expose
    public ArrayList<SealSignObj> USignArray = new ArrayList<SealSignObj>(); //组内印章集合

    /**
     * 解析Json字符串
     *
     * @param string Json字符串
     */
    @Override
    public void parseJsonStr(String string) {

    }

    @Override
    public String getJsonStr() {
        return BJCAAnySignGsonUtil.getInstance().getJsonStr(this, getClass());
    }
}
