/*
 * Singleton that builds the signature input for the first cached signature object, hands its view
 * to the hosting activity and, on confirm, turns the drawing into bitmaps and a Base64 image
 * before reporting to the result listener. Callers use it in the order getInstance, setContext,
 * showSignatureDialog, getDialogView. reset drops the singleton, so the next launch starts from a
 * new instance with a freshly read listener.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnConfirmListener;
import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignISingleInputApi;
import cn.org.bjca.anysign.core.domain.BJCAAnySignAnySignBuild;
import cn.org.bjca.anysign.core.domain.BJCAAnySignSignResult;
import cn.org.bjca.anysign.exceptions.BJCAAnySignAnySignLogger;

/**
 * 单签名对话框管理类
 * <p>
 * 负责签名窗口的显示以及签名结果的回调
 */
public class SignatureDialogManager {

	/**
	 * 单点签名接口
	 */
	private BJCAAnySignISingleInputApi singleInputApi;

	/**
	 * 签名内存缓冲区
	 */
	private BJCAAnySignAnySignMemcache memcache;

	/**
	 * 当前签名框对象
	 */
	private BJCAAnySignSignatureObj currentSignature;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 签名配置管理器
	 */
	private BJCAAnySignConfigManager configManager;

	/**
	 * 单点签名窗口对象
	 */
	private View dialogView;

	/**
	 * 签名结果对象
	 */
	private BJCAAnySignSignResult signResult;

	private BJCAAnySignOnSignatureResultListener resultListener;

	/**
	 * SignatureDialogManager单例实现
	 */
	private static volatile SignatureDialogManager instance = null;

	/**
	 * SignatureDialogManager单例获取方法
	 * 
	 * @return SignatureDialogManager对象
	 */
	public static SignatureDialogManager getInstance() {
		if (instance == null) {
			synchronized (SignatureDialogManager.class) {
				if (instance == null) {
					instance = new SignatureDialogManager();
				}
			}
		}
		return instance;
	}

	private SignatureDialogManager() {
		memcache = BJCAAnySignAnySignMemcache.getInstance();
		// setContext can only run after getInstance, so context is still null when passed here.
		configManager = BJCAAnySignConfigManager.getInstance(context);
		configManager.clearBuffer();
		// The listener is read once; one set after this instance exists is seen only after reset.
		resultListener = BJCAAnySignAnySignMemcache.getResultListener();
	}

	/**
	 * 设置上下文对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 显示单点签名对话框
	 * 
	 * @return 0
	 */
	public final int showSignatureDialog() {
		// 获取并设置当前内存中的签名框对象
		currentSignature = memcache.getSignatureObjs().get(0);
		// A custom input API on the object replaces the built-in one; the get(0) above throws
		// IndexOutOfBoundsException when no object was added.
		if (currentSignature.customSignature != null) {
			singleInputApi = currentSignature.customSignature;
		} else {
			// context must already be set, since the built-in input API receives it.
			singleInputApi = new BJCAAnySignBjcaSingleInputApiNew(context,
					currentSignature);
		}
		signResult = new BJCAAnySignSignResult();
		// Throwable is caught so Errors such as NoClassDefFoundError and OutOfMemoryError are
		// handled too; on failure dialogView keeps its earlier value.
		try {
			singleInputApi.showSignatureDialog();
			dialogView = singleInputApi.getMySingleView();
		} catch (Throwable error) {
			String message = error.getMessage(); 
			
			if(message != null){
				
				BJCAAnySignAnySignLogger.w_full(message);
				
			}
			
			// "必须要的插件包没有添加到项目中来"的异常处理
			if (error instanceof NoClassDefFoundError) {
				Toast toast = Toast.makeText(context, "没有检测到拍照签名所用的插件包",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// 内存异常处理
			if (error instanceof OutOfMemoryError) {
				// Only an OutOfMemoryError reaches the listener, as ERROR_OUT_OF_MEMORY; other
				// failures are just logged.
				if (resultListener != null) {
					signResult.resultCode = BJCAAnySignSignatureAPI.ERROR_OUT_OF_MEMORY;
					resultListener.onSignResult(signResult);
				}
			}
		}
		// The confirm listener is attached even when showing failed.
		singleInputApi.setOnConfirmListener(new BJCAAnySignOnConfirmListener() {
			@Override
			public void onConfirm() {
				// singleInputApi is cleared after a confirm or cancel, so later confirms do
				// nothing.
				if (singleInputApi == null) {
					return;
				}
				BJCAAnySignSignatureObj signatureObj = currentSignature;
				Bitmap signatureImg = null;
				float dpRatio = configManager.getDpToPixalRatio();
				try {
					// Below a ratio of 2.9 the object keeps a bitmap scaled by SIG_SCALE_RATIO and
					// the listener gets a separate full-scale one; at higher ratios both come from
					// one full-scale bitmap, copied as mutable ARGB_8888 because
					// encodeSignatureImage recycles the stored one.
					if (dpRatio < 2.9f) {
						signatureObj.signature = singleInputApi
								.scaleSignature(BJCAAnySignAnySignBuild.SIG_SCALE_RATIO);
						signatureImg = singleInputApi.scaleSignature(1f);
					} else {
						signatureObj.signature = singleInputApi.scaleSignature(1f);
						signatureImg = signatureObj.signature.copy(
								Bitmap.Config.ARGB_8888, true);
					}
					// Must run after signatureImg is taken, because it recycles and clears
					// signatureObj.signature.
					signatureObj.encodeSignatureImage();
					if (resultListener != null) {
						signResult.resultCode = BJCAAnySignSignatureAPI.SUCCESS;
						signResult.signature = signatureImg;
						if (signatureObj.enableSignatureRecording) {
							// Each newline-separated line of the recorded strokes becomes one
							// pointStack entry.
							signResult.pointStack = signatureObj.pointStrackString.split("\n");
						}
						resultListener.onSignResult(signResult);
					}
					signatureObj.pointStrackString = null;
					signatureObj.signature = null;
					singleInputApi = null;
				} catch (Throwable error) {
					String message = error.getMessage(); 
					
					if(message != null){
						
						BJCAAnySignAnySignLogger.w_full(message);
						
					}
					
					// 内存异常处理
					if (error instanceof OutOfMemoryError) {
						if (resultListener != null) {
							signResult.resultCode = BJCAAnySignSignatureAPI.ERROR_OUT_OF_MEMORY;
							resultListener.onSignResult(signResult);
						}
					}
				}
			}

			@Override
			public void onCancel() {
				// Cancelling also turns later confirms into no-ops.
				singleInputApi = null;
				if (resultListener != null) {
					resultListener.onCancel();
				}
			}

			@Override
			public void onDismiss() {
				// A dismiss is reported to the listener as onClear.
				if (resultListener != null) {
					resultListener.onClear();
				}
			}

			@Override
			public void onCameraConfirm(int action, byte[] bytes) {
			}
		});
		return BJCAAnySignSignatureAPI.SUCCESS;
	}

	/**
	 * 获取单点签名对话框窗口对象
	 * 
	 * @return dialog窗口对象
	 */
	public final View getDialogView() {
		return dialogView;
	}

	/**
	 * 单点签名对话框管理类重置
	 */
	public final void reset() {
		// Only the singleton reference and four fields are cleared; singleInputApi, signResult,
		// resultListener and context stay on this object, which the next getInstance no longer
		// returns.
		instance = null;
		dialogView = null;
		memcache = null;
		currentSignature = null;
		configManager = null;
	}
}
