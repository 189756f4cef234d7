/*
 * Launches CameraActivity with a temporary JPEG path in the app cache directory, then reads that
 * file back and shapes it to the settings held in the static pendingPhoto. The order of calls is
 * setPendingPhoto (optional), then launchCameraActivity, then loadCapturedBitmap once the result
 * arrives; launchCameraActivity installs a default PhotoObj when none is pending.
 * loadCapturedBitmap subsamples, scales to fit widthPx by heightPx, optionally converts to
 * grayscale, and deletes the temporary file. hasFrontCamera inspects the hardware on its own and
 * shares no state with the rest.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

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

import cn.org.bjca.anysign.android.R3.api.camera.ImageProcessor;
import cn.org.bjca.anysign.android.api.plugin.CameraActivity;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

import java.io.File;

/**
 * 相机辅助类
 * 
 * 该类中整合了相机帮助菜单的生成和帮助调度。
 * 
 * 使用方式：
 * 		1.将描述该相机动作的参数传递给该Helper，使其存在
 * 		2.调用Helper中的拍照| 相册功能完成相应动作，注：以上的两个过程不存在时序关系
 * 
 */
public final class CameraHelper {

	private static String useFountPreferenceKey = "PREFERENCE_KEY_USE_FOUNT";

	/** 缓存区照片 */
	private String photoPath = Environment.getDownloadCacheDirectory()
			+ "/bjca_camera_tmp.jpg";

	/**
	 * 暂存当前的拍照参数。
	 */
	private static PhotoObj pendingPhoto = null;

	// singleton
	private static CameraHelper instance;

	/**
	 * Only the first call's Context decides the cache path; later calls return the same helper and
	 * ignore their argument.
	 */
	public static CameraHelper getInstance(Context context) {

		if (instance == null) {
			instance = new CameraHelper(context);
		}
		return instance;
	}

	private CameraHelper(Context context) {
		// Overrides the field initializer so the temporary JPEG lives in this app's own cache
		// directory.
		photoPath = context.getCacheDir() + "/bjca_camera_tmp.jpg";
	}

	/**
	 * 启动系统相机拍照
	 * 
	 * @param activity
	 *            发起请求的Activity
	 * @param requestCode
	 *            请求码
	 */
	private void startCameraCapture(Activity activity, int requestCode) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = Uri.fromFile(new File(photoPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);

		activity.startActivityForResult(intent, requestCode);
	}

	// 菜单栏列表
	private static final String[] menuItems = new String[] { "拍照", "从相册选择",
			"取消" };

	/**
	 * 显示相机帮助菜单栏
	 * 
	 * 该方法提供了帮助菜单栏生成的接口，得到的帮助菜单栏默认提供<拍照>和
	 * <从相册选择>功能
	 * 
	 * @param activity
	 * @param requestCode
	 *            请求码，在该接口内部使用
	 * @param intent
	 *            所要启动的Intent，一般是拍照或相册功能
	 */
	private void showChooseDialog(final Activity activity,
			final int requestCode, final Intent intent) {

		final AlertDialog dlg = new AlertDialog.Builder(activity).setItems(
				menuItems, new DialogInterface.OnClickListener() {

					private final static int CAPTURE = 0;
					private final static int ALBUM = 1;
					private final static int CANCEL = 2;

					private CameraHelper helper;

					@Override
					public final void onClick(DialogInterface dialog, int which) {

						switch (which) {

						case CAPTURE:

							intent.putExtra("BUNDLE_OPER_TYPE", 1);
							break;

						case ALBUM:

							intent.putExtra("BUNDLE_OPER_TYPE", 2);

							break;

						case CANCEL:
							break;

						default:
							break;
						}

						activity.startActivityForResult(intent, requestCode);

					}
				}).show();

		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);

	}

	/**
	 * 相册功能
	 * 
	 * @param activity
	 * @param intent
	 */
	private static void startAlbumPick(Activity activity, int requestCode,
			Intent intent) {

		intent.putExtra("BUNDLE_OPER_TYPE", 2);

		activity.startActivityForResult(intent, requestCode);
	}

	// 启动CameraActivity拍照
	public final void launchCameraActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CameraActivity.class);
		// CameraActivity gets the temporary path under "output", and loadCapturedBitmap later
		// decodes that same path, so both depend on photoPath.
		intent.putExtra("output", photoPath);
		if (pendingPhoto != null) {
			intent.putExtra("BUNDLE_OPER_TYPE", 1);

			// Both branches launch with request code 0 and operation type 1; the else branch first
			// stores a default PhotoObj, so getPendingPhoto is non-null after either branch.
			activity.startActivityForResult(intent, 0);
		} else {
			//使用默认的配置项
			CameraHelper.setPendingPhoto(new PhotoObj());
			intent.putExtra("BUNDLE_OPER_TYPE", 1);
			activity.startActivityForResult(intent, 0);
		}

	}

	// 读取获得的照相图
	public final Bitmap loadCapturedBitmap() {

		Bitmap map = null;
		// This full-size decode is returned only when no settings are pending; otherwise the
		// subsampled decode below replaces it.
		map = BitmapFactory.decodeFile(photoPath);

		PhotoObj po = CameraHelper.getPendingPhoto();
		// Without settings the picture is returned unscaled, but only if the temporary file was
		// deleted; a failed delete gives null.
		if (po == null)
			return deleteTempFile() ? map : null;

		// 首先缩小图片的宽度，最接近参数设置，减少计算量
		int widthFactor = 1;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(photoPath, options);

		int shrinkWidth = options.outWidth;
		int shrinkHeight = options.outHeight;

		// Halves until one more halving would drop below the target; for a 4000 px wide photo and
		// widthPx 800 it goes 4000 to 2000 (factor 2) to 1000 (factor 4) and stops, since 500 is
		// not above 800.
		while (shrinkWidth / 2 > po.widthPx) {
			widthFactor = widthFactor << 1;
			shrinkWidth = shrinkWidth / 2;
		}

		options.inJustDecodeBounds = false;
		options.inDither = false;
		// The factor is always a power of two, so the decoder shrinks each side by exactly that
		// factor.
		options.inSampleSize = widthFactor;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		map = BitmapFactory.decodeFile(photoPath, options);
		// A missing or undecodable file gives no picture.
		if (map == null) {
			deleteTempFile();
			return null;
		}

		// 尺寸与设置值一致时无需缩放，可直接使用
		if (po.widthPx != map.getWidth()
				|| po.heightPx != map.getHeight()) {

			int width = map.getWidth();
			int height = map.getHeight();

			float scaleWidth = ((float) po.widthPx) / width;
			float scaleHeight = ((float) po.heightPx) / height;

			// The smaller ratio is used so the whole picture fits inside widthPx by heightPx with
			// its aspect kept; 1000x800 into 800x600 gives ratios 0.8 and 0.75, so the result is
			// 750x600.
			float factor = scaleWidth >= scaleHeight ? scaleHeight : scaleWidth;

			Bitmap scaled = Bitmap
					.createScaledBitmap(map, (int) (width * factor),
							(int) (height * factor), true);

			// The subsampled source is recycled, so only the scaled copy remains usable. A factor
			// of 1 gives the source itself back, which is kept.
			if (scaled != map) {
				map.recycle();
			}
			map = scaled;
		}

		ImageProcessor filter = new ImageProcessor(map);
		// When monoPic is set, the grayscale result from ImageProcessor replaces the colour
		// bitmap.
		map = po.monoPic ? filter.toGrayscale() : map;

		// The temporary file is removed on every path that returns a picture; if the delete fails
		// the caller gets null.
		return deleteTempFile() ? map : null;
	}

	/**
	 * 删除缓存区的临时文件
	 * 
	 * @return 是否删除成功
	 */
	private boolean deleteTempFile() {

		File f = new File(photoPath);
		return f.delete();
	}

	public static void setPendingPhoto(PhotoObj photo) {

		// A null argument is ignored, so this cannot clear the pending settings.
		if (photo != null) {
			// Quality is clamped into 0..100, so 150 becomes 100 and -5 becomes 0.
			if (photo.quality > 100)
				photo.quality = 100;

			if (photo.quality < 0)
				photo.quality = 0;

			pendingPhoto = photo;
		}
	}

	public static PhotoObj getPendingPhoto() {
		return pendingPhoto;
	}

	private static void clearPendingPhoto() {
		pendingPhoto = null;
	}
	/**
	 * 检查硬件设备中是否存在有效前置摄像头
	 * @return 是否存在前置摄像头
	 */
	public static boolean hasFrontCamera() {
		boolean bool = false;
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Stops at the first front-facing camera; with no cameras the loop never runs and false is
		// returned.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				bool = true;
				break;
			}
		}
		return bool;
	}
}
