/*
 * Gson-mapped digest algorithm name and encoded digest value for a seal.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import com.google.gson.annotations.Expose;

public class SealDigest {
    @Expose
    public String Alg;//摘要算法
    @Expose
    public String Value;//摘要转码字符显示
}
