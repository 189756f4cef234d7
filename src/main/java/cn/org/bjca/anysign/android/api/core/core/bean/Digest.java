/*
 * Gson-mapped pair of a digest algorithm name and the encoded digest value.
 */
package cn.org.bjca.anysign.android.api.core.core.bean;

import com.google.gson.annotations.Expose;

public class Digest { //文档摘要信息

    @Expose
    public String Alg;		//摘要算法
    @Expose
    public String Value;	//摘要转码字符显示
}
