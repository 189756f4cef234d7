/*
 * Launches CameraActivity for a request id and turns the temporary JPEG it writes into a Bitmap
 * shaped by that id's PhotoConfig. Configs sit in a static SparseArray filled by putPhoto/setPhoto
 * or by the default that startCapture adds. loadBitmap reads the config back with the same id,
 * then downsamples, scales, optionally grays and deletes the file. The static checks scan
 * Camera.CameraInfo for usable cameras.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.CameraActivity;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;

import java.io.File;

@SuppressWarnings("deprecation")
public final class CameraHelper {
	private static String PREFERENCE_KEY = "PREFERENCE_KEY_USE_FOUNT";

	private static final String[] dialogItems = new String[] { "拍照", "从相册选择", "取消" };
	
	private static CameraHelper instance;
	/**
	 * Replaced in the constructor by a path in the app cache directory, which CameraActivity
	 * receives and loadBitmap decodes and deletes.
	 */
	private String tempFilePath = Environment.getDownloadCacheDirectory() + "/bjca_camera_tmp.jpg";
	/**
	 * Static, so configs are shared by every caller and stay until replaced or cleared.
	 */
	private static final SparseArray<PhotoConfig> photoConfigs = new SparseArray<PhotoConfig>();
	
	private CameraHelper(Context ctx) {
		tempFilePath = ctx.getCacheDir() + "/bjca_camera_tmp.jpg";
	}
	
	/**
	 * Only the first call's context sets tempFilePath; later contexts are ignored.
	 */
	public static CameraHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CameraHelper(context);
		}
		return instance;
	}
	
	private void launchCamera(Activity activity, int requestCode) {
		Intent intent;
		(intent = new Intent("android.media.action.IMAGE_CAPTURE")).putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(new File(tempFilePath)));
        activity.startActivityForResult(intent, requestCode);
	}
	
	private void showSourceDialog(final Activity activity, final int requestCode, final Intent intent) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setItems(dialogItems, new DialogInterface.OnClickListener() {
			private static final int CHOICE_CAPTURE = 0;
			private static final int CHOICE_GALLERY = 1;
			private static final int CHOICE_CANCEL = 2;
			private CameraHelper helper;

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Index 0 sets operation type 1 (capture) and index 1 sets type 2 (gallery),
				// matching the values startCapture uses.
				switch(which) {
					case CHOICE_CAPTURE:
						intent.putExtra("BUNDLE_OPER_TYPE", 1);
						break;
					case CHOICE_GALLERY:
						intent.putExtra("BUNDLE_OPER_TYPE", 2);
						break;
				}
				activity.startActivityForResult(intent, requestCode);
			}
		}).show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	private static void launchGallery(Activity activity, int requestCode, Intent intent) {
		intent.putExtra("BUNDLE_OPER_TYPE", 2);
        activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * With no stored config a default PhotoConfig(null) is registered first, so loadBitmap later
	 * takes the config path; otherwise the operation type follows the config, 2 for gallery and 1
	 * for capture.
	 */
	public final void startCapture(Activity activity, int requestId) {
		Intent intent;
		(intent = new Intent()).setClass(activity, CameraActivity.class);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFilePath);
		PhotoConfig photoConfig;
		if ((photoConfig = photoConfigs.get(requestId)) == null) {
			PhotoConfig config = new PhotoConfig(null);
			photoConfigs.put(requestId, config);
			intent.putExtra("BUNDLE_PHOTO_CONFIG_KEY", requestId);
        	intent.putExtra("BUNDLE_OPER_TYPE", 1);
        	activity.startActivityForResult(intent, requestId);
		} else {
			intent.putExtra("BUNDLE_PHOTO_CONFIG_KEY", requestId);
	        if (photoConfig.isOpenFromGallery()) {
	        	intent.putExtra("BUNDLE_OPER_TYPE", 2);
	        	activity.startActivityForResult(intent, requestId);
	        } else {
	        	intent.putExtra("BUNDLE_OPER_TYPE", 1);
	        	activity.startActivityForResult(intent, requestId);
	        }
		}
	}
	
	@Deprecated
	private Bitmap loadTempBitmap() {
		Bitmap result = BitmapFactory.decodeFile(tempFilePath);
		if (this.deleteTempFile()) return result;
		return null;
	}
	
	/**
	 * Use the same id given to startCapture; without a stored config the plain decode in
	 * loadTempBitmap is used.
	 */
	public final Bitmap loadBitmap(int requestId) {
		PhotoConfig config;
		if ((config = photoConfigs.get(requestId)) == null) {
			return this.loadTempBitmap();
		} else {

			BitmapFactory.Options options;
			(options = new BitmapFactory.Options()).inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tempFilePath, options);
			int photoOriginalOutputHeight;
			int photoOriginalOutputWidth = options.outWidth;
			photoOriginalOutputHeight = options.outHeight;
			int sampleSize = 1;
			boolean dirtyFlag = false;
			// Camera photos always get the size and mono rules; gallery photos only when the
			// config asks.
			if (!config.isOpenFromGallery()) {
				dirtyFlag = true;
			} else if (config.isOpenFromGallery() && config.isApplyConfigOnGalleryPic()) {
				dirtyFlag = true;
			}
			if (dirtyFlag) {
				// halve the sample size until the width fits the configured width
				int outputWidth;
				// Example: width 4000, target 800: 2000>800 gives sample 2, 1000>800 gives 4, then
				// 500 stops it, so the decode is about 1000 wide; an image wider than the target
				// stays wider.
				for (outputWidth = photoOriginalOutputWidth; (outputWidth / 2) > config.getWidth();) {
					outputWidth /= 2;
					sampleSize <<= 1;
				}
			}
			// Real decode at that sample size in ARGB_8888 without density scaling, so only the
			// sample size changes the pixel size.
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = sampleSize;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap scoopedBitmap = BitmapFactory.decodeFile(tempFilePath, options);
			// A missing or undecodable file gives no picture.
			if (scoopedBitmap == null) {
				this.deleteTempFile();
				return null;
			}
			Bitmap scaledBitmap;
			// Scales only when both sides differ from the config; the smaller ratio keeps the
			// aspect and fits the box: 1000x750 into 800x800 gives sw 0.8, sh about 1.07, so
			// 800x600.
			if (dirtyFlag && config.getWidth() != scoopedBitmap.getWidth() 
					&& config.getHeight() != scoopedBitmap.getHeight()) {
				int realScoopedWidth = scoopedBitmap.getWidth();
				int realScoopedHeight = scoopedBitmap.getHeight();
				float sw = (float) config.getWidth() / realScoopedWidth;
				float sh = (float) config.getHeight() / realScoopedHeight;
				float scale = sw < sh ? sw : sh;
				scaledBitmap = Bitmap.createScaledBitmap(scoopedBitmap, 
						(int) (realScoopedWidth * scale), (int) (realScoopedHeight * scale), true);
				scoopedBitmap.recycle();
			} else {
				scaledBitmap = scoopedBitmap;
			}
			Bitmap monoBitmap;
			// Same test as dirtyFlag, so grayscale applies only where the size rules did and the
			// config is mono.
			if (!config.isOpenFromGallery()
					|| (config.isOpenFromGallery() && config.isApplyConfigOnGalleryPic())) {
				ImageProcessor processor = new ImageProcessor(scaledBitmap);
				monoBitmap = config.isMono() ? processor.toGrayscale() : scaledBitmap;
			} else {
				monoBitmap = scaledBitmap;
			}
			if (!this.deleteTempFile()) return null;
			return monoBitmap;
		}
	}
	
	private boolean deleteTempFile() {
		return new File(tempFilePath).delete();
	}
	
	public final void setPhoto(PhotoObj photo) {
		if (photo != null) {
			// Keyed by the photo's Cid, which must then be the request id for startCapture and
			// loadBitmap.
			putPhoto(photo.Cid, photo);
		}
	}
	
	/**
	 * A null photo changes nothing; otherwise any config under requestId is replaced.
	 */
	public static void putPhoto(int requestId, PhotoObj photo) {
		if (photo != null) {
			PhotoConfig photoConfig = new PhotoConfig(photo);
			photoConfigs.put(requestId, photoConfig);
		}
	}

	private static void removePhoto(int requestID) {
		photoConfigs.delete(requestID);
	}

	@SuppressWarnings("unused")
	private static void putConfig(int requestID, PhotoConfig config) {
		photoConfigs.put(requestID, config);
	}

	public static PhotoConfig getConfig(int requestID) {
		return photoConfigs.get(requestID);
	}

	/**
	 * Afterwards loads for those ids fall back to the plain decode.
	 */
	public static void clearPhotos() {
		photoConfigs.clear();
	}
	
	/**
	 * False when no camera reports front facing, including devices with zero cameras.
	 */
	public final static boolean hasFrontCamera() {
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	return true;
            }
        }
        return false;
	}
	
	/**
	 * True on the first camera reporting front or back facing; false with zero cameras.
	 */
	public final static boolean hasCamera() {
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	return true;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            	return true;
            }
        }
        return false;
	}
}
