package cn.org.bjca.anysign.android.api.core.domain;

/**
 * <p>
 *     用来添加签名原文静默签名的时候签多媒体内容的数据类型
 * </p>
 */
public enum BJCAAnySignAVType {

    /**
     * <p>
     *     签名为图片数据
     * </p>
     */
    BJCAAnySign_AVType_PHOTO,

    /**
     * <p>
     *     签名为视频数据
     * </p>
     */
    BJCAAnySign_AVType_VIDEO;

}
