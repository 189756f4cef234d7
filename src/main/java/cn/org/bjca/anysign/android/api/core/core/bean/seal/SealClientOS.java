/*
 * Terminal description filled at construction: platform name, SDK level as a decimal string, Build
 * codename, and fixed pack and architecture fields.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import android.os.Build;

import com.google.gson.annotations.Expose;

public class SealClientOS { //获取终端类型的封装对象
    @Expose
    public String Name = "Android";//类型
    @Expose
    public String Edition = Build.VERSION.SDK_INT + "";//版本
    @Expose
    public String ServicePack = "None";//固定字段
    @Expose
    public String Version = Build.VERSION.CODENAME;//系统版本
    @Expose
    public String OSArch = "32/64";//终端位
}
