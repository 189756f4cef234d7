package cn.org.bjca.anysign.android.api.Interface;

/**
 * 拍照/录音插件接口
 */
public interface ISignPluginAPI {
}
