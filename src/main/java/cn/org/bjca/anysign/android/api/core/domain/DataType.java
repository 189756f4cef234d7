/*
 * Formats for evidence and attachments: three image types and ten audio or video container types.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * 证据和附件的数据格式
 */
public enum DataType {
    IMAGE_PNG,
    IMAGE_JPEG,
    IMAGE_GIF,
    MEDIA_AU,
    MEDIA_AIFF,
    MEDIA_WAVE,
    MEDIA_MIDI,
    MEDIA_MP4,
    MEDIA_M4V,
    MEDIA_3G2,
    MEDIA_3GP2,
    MEDIA_3GP,
    MEDIA_3GPP
}
