/*
 * Fixed strings for seal-signing packets: the packet and point-data version strings and the SHA1
 * and SM3 hash-algorithm names.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * 印章签名数据包的固定值和提示语
 */
public class Constants {

    public static final String SealSign_Version = "4.7";

    public static final String SealSign_Point_version = "3.2";

    public static final String SealSign_Default_Point_HashAlg_SHA1 = "SHA1";

    public static final String SealSign_Default_Point_HashAlg_SM3 = "SM3";
}
