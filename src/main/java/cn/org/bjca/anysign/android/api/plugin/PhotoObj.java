/*
 * Mutable photo settings passed to PluginController.takePicture, which hands the object to
 * CameraHelper and uses quality as the JPEG compression level of the captured bitmap; the other
 * public fields default to a 640x480 shot without the front camera and without face detection.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.bean.PromptText;
import cn.org.bjca.anysign.android.api.plugin.bean.TipsConfig;

import java.lang.ref.SoftReference;

public class PhotoObj {
	public int widthPx = 640;
	public int heightPx = 480;
	public int previewWidthPx = 0;
	public int previewHeightPx = 0;
	public int quality = 100;
	public boolean useFrontCam = false;
	public boolean openFaceDetection = false;
	public boolean forceRejectWhenNoFaces = true;
	public String rejectMsg = PromptText.faceFailMessage;
	public boolean cancelable = false;
	public int cid;
	public boolean encodeToDataGram;
	public boolean monoPic = false;
	public TipsConfig tipsConfig = new TipsConfig();
	
	/**
	 * A soft reference lets the buffered bitmap be collected under memory pressure, so get() may
	 * return null at any time.
	 */
	protected SoftReference<Bitmap> bitmapBuffer;

	private void replaceBitmapBuffer(Bitmap bitmap) {

		if (null != bitmap) {
			Bitmap beRecycle;
			if (null != bitmapBuffer) {
				beRecycle = bitmapBuffer.get();
				if (null != beRecycle) {
					beRecycle.recycle();
					bitmapBuffer = new SoftReference<Bitmap>(bitmap);
				} 
			} 
		} else {
			// A null argument recycles any bitmap still held and then drops the reference
			// entirely.
			Bitmap beRecycle;
			if (null != bitmapBuffer) {
				beRecycle = bitmapBuffer.get();
				if (null != beRecycle) {
					beRecycle.recycle();
				} 
			}
			bitmapBuffer = null;
		}
	}

	public PhotoObj() {
		
	}
	
	public PhotoObj(int cid, boolean encodeToDataGram) {
		this.cid = cid;
		this.encodeToDataGram = encodeToDataGram;
	}
}
