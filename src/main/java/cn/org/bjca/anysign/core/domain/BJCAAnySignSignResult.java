/*
 * Plain mutable holder for a signing result: image, point strings and result code.
 */
package cn.org.bjca.anysign.core.domain;

import android.graphics.Bitmap;

/**
 * AnySign 签名结果类
 */
public class BJCAAnySignSignResult {
	public Bitmap			signature;
	public String[]			pointStack;
	public int				resultCode;
}
