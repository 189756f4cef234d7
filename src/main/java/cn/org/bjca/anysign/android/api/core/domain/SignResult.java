/*
 * Mutable result holder: index, type, result code, bitmap, point stack text and evidence picture
 * bytes.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/**
 * 签名或批注结果
 */
public class SignResult {

    public int signIndex;

    public SignatureType signType;

    public int resultCode;

    public Bitmap signature;

    public String pointStack;

    public byte[] eviPic;
}
