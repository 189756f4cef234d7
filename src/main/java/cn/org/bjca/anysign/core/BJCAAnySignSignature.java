/*
 * Holds one signature's bitmap, pen settings and encoded image; only Cid, Image and ImageFMT carry
 * @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation serialises just those three.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BJCAAnySignSignature {
	@Expose
	protected int Cid = 0;

	@Expose
	protected String Image = null;

	@Expose
	protected String ImageFMT = null;

	protected Bitmap signature = null;

	public String pointStrackString = null;

	public boolean antialias = false;

	public int penColor = Color.BLACK;

	public int penSize = 6;

	public boolean isdistinguish = false;

	/**
	 * 将签名图片压缩为PNG并以Base64保存到Image中，随后释放图片
	 */
	protected final void encodeSignatureImage() {
		if (signature == null) {
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			signature.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			// The bitmap is recycled and cleared once compressed, so a second call returns early
			// and Image keeps the first encoding.
			signature.recycle();
			signature = null;
			Image = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			ImageFMT = "image/png";
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
