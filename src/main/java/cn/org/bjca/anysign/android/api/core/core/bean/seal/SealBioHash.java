/*
 * One evidence entry in a certificate's BioHash list: format, content, hash type, and an index
 * that SealCertOID.addEvidence uses as its lookup key.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import com.google.gson.annotations.Expose;

public class SealBioHash { //将点阵数据信息转化为SHA-1并与随机数join值
    @Expose
    public String Format = "image/png"; //根据绘制签名类型来决定
    @Expose
    public String Content; //点阵原始数据图像的SHA-1摘要混合随机数进行SHA256运算得到的摘要信息
    @Expose
    public String HashType; //固定值
    /**
     * Not annotated with Expose, unlike the fields above.
     */
    public int index;
    public static final String HASHTYPE_SCRIPT = "hash/script";//签名
    public static final String HASHTYPE_EVIDENCE = "hash/evidence";//证据
    public static final String HASHTYPE_REMARK = "hash/remark";//备注
}
