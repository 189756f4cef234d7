/*
 * Evidence kinds whose ordinals are written out, so reordering or inserting constants changes
 * stored values.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * 生物特征证据类型，其序号写入数据包
 */
public enum BioType {
    PHOTO_SIGNER_IDENTITY_CARD_FRONT,
    PHOTO_SIGNER_IDENTITY_CARD_BACK,
    SOUND_SIGNER_OTHER,
    VIDEO_SIGNER_ACTIVE_OTHER
}
