/*
 * Mutable holder for a seal sign or comment result: indexes, signature type, result code and
 * bitmap.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/**
 * 印章签名或批注结果
 */
public class SealSignResult {

    public int signIndex;

    public int commentIndex;

    public SignatureType signType;

    public int resultCode;

    public Bitmap signature;
}
