package cn.org.bjca.anysign.android.R3.api.keys;

/**
 * 通用密钥对配置接口。
 */
public interface KeyConfig {
}
