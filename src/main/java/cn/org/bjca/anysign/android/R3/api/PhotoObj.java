/*
 * Describes a photo data item: public fields set the capture size, JPEG quality, camera, gallery
 * and face-detection options, and both constructors fix Format to image/jpeg. encodeBitmap and
 * setJpegData store the picture as base64 in the inherited Data field and recycle the Bitmap held
 * in the soft-reference bitmapBuffer. A null input clears that buffer instead.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.camera.ImageProcessor;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoConfig;

import java.lang.ref.SoftReference;

/**
 * 照片委托类对象，继承自数据委托类对象。
 * 设置参数方法：直接设置相应成员变量即可。
 *
 */
public class PhotoObj extends DataObj {
	
	public int widthPx = 640;
	public int heightPx = 480;
	public int previewWidthPx = 0;
	public int previewHeightPx = 0;
	public int quality = 70;
	
	public boolean useFrontCam = false;
	public boolean openFromGallary = false;
	public boolean applyConfigOnGalleryPic = true;
	public boolean openFaceDetection = false;
	public boolean isFaceDetectionMatrix = true;
	public boolean forceRejectWhenNoFaces = true;
	public String rejectInform = UiStrings.noFaceMsg;//拒绝提示
	public boolean cancelable = false;
	public String description;
	/**
	 * 可选的图片特效类型
	 */
	public static enum Effect{
		none,
		mono,
		aqua,
		blackboard,
		negative,
		posterize,
		sepia,
		solarize,
		whiteboard
	}
	public Effect effect = Effect.none;
	public TipsConfig tipsConfig;
	/**
	 * 照片委托类对象。
	 * @param cid			委托类对象标记，参见DataObj构造器的注释。
	 * @param encodeToDataGram	是否编码成为Datagram。
	 */
	public PhotoObj(int cid, boolean encodeToDataGram){
		super(cid, encodeToDataGram);
		this.Format = "image/jpeg";
	}

	private PhotoObj(int cid, String data, String name, boolean nessesary, boolean encodeToDataGram){
		super(cid, data, name, nessesary, encodeToDataGram);
		this.Format = "image/jpeg";
	}
	
	/**
	 * 位图缓存（软引用）
	 */
	public SoftReference<Bitmap> bitmapBuffer;
	
	protected final byte[] encodeBitmap(Bitmap bmp, PhotoConfig photoConfig){
		if(null != bmp){
			// The new bitmap replaces the buffer only when an earlier one is still alive, and that
			// earlier one is recycled first; a null or cleared buffer is left as it is.
			if(null != bitmapBuffer){
				Bitmap temp = bitmapBuffer.get();
				if(null != temp){
					temp.recycle();
					bitmapBuffer = new SoftReference<Bitmap>(bmp);
				}
			}			
			// Compression uses the quality from photoConfig, not this object's quality field; if
			// no bytes come back, the method returns null and leaves Data unchanged.
			byte[] data = ImageProcessor.toJpegBytes(photoConfig.getQuality(), bmp);
			if(null != data){
				Data = Base64.encodeToString(data, Base64.NO_WRAP);
				return data;
			}
		}else{//set null
			if(null != bitmapBuffer){
				Bitmap temp = bitmapBuffer.get();
				if(null != temp)temp.recycle();
			}
			bitmapBuffer = null;
		}
		return null;
	}
	
	protected final void setJpegData(byte[] jpegData, boolean gallaryPic){
		if(null != jpegData){
			if(null != bitmapBuffer){
				Bitmap temp = bitmapBuffer.get();
				if(null != temp)temp.recycle();
			}
			// The bytes are already JPEG, so only base64 encoding is done here.
			Data = Base64.encodeToString(jpegData, Base64.NO_WRAP);
			this.Format = "image/jpeg";
		}else{
			if(null != bitmapBuffer){
				Bitmap temp = bitmapBuffer.get();
				if(null != temp)temp.recycle();
			}
			bitmapBuffer = null;
		}
	}
}
