/*
 * Backs a single signature-input screen built around one SignatureView. The constructor copies
 * display settings from a SignatureObj or SealSignObj into a SignDialogAttribute and sizes the
 * drawing view from them. scaleSignature shrinks the drawn image to fit a target box, and confirm
 * writes encoded stroke data back into the SignatureObj before notifying the listener. The static
 * currentActivity must be set through setmActivity before confirm or cancel runs, because they
 * finish that activity and clear the field.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DipAdjustable;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

public abstract class AbsSingleInputApi implements ISingleInputApi,
		DipAdjustable {
	/**
	 * Optional; every callback site checks it for null first.
	 */
	private BJCAAnySignOnConfirmListener confirmListener = null;

	@Override
	public void setOnConfirmListener(BJCAAnySignOnConfirmListener listener) {
		this.confirmListener = listener;
	}

	public AbsSingleInputApi(Activity activity, Object signObj)
			throws Throwable {
		// The assert is only checked when assertions are enabled; an object of any other type
		// leaves the attribute defaults in place.
		assert (null != signObj);

		this.activity = activity;

		// Must run first, since setupDoodle reads the dialogAttribute that copyAttributes creates.
		copyAttributes(signObj);
		setupDoodle(dialogAttribute);
	}

	private void copyAttributes(Object signObj) {
		dialogAttribute = new SignDialogAttribute();

		// Only the SignatureObj branch keeps the object itself, so confirm writes track data for
		// signatures but not for seal signs; the seal branch additionally copies writeBoardTitle.
		if (signObj instanceof SignatureObj) {
			this.signatureObj = (SignatureObj) signObj;
			dialogAttribute.antialias = ((SignatureObj) signObj).antialias;
			dialogAttribute.penColor = ((SignatureObj) signObj).penColor;
			dialogAttribute.single_dialog_height = ((SignatureObj) signObj).single_dialog_height;// 横向
			dialogAttribute.single_dialog_width = ((SignatureObj) signObj).single_dialog_width;// 横向
			dialogAttribute.single_height = ((SignatureObj) signObj).single_height;
			dialogAttribute.single_width = ((SignatureObj) signObj).single_width;
			dialogAttribute.title = ((SignatureObj) signObj).title;
			dialogAttribute.titleSpanFromOffset = ((SignatureObj) signObj).titleSpanFromOffset;
			dialogAttribute.titleSpanToOffset = ((SignatureObj) signObj).titleSpanToOffset;
		} else if (signObj instanceof SealSignObj) {
			dialogAttribute.antialias = ((SealSignObj) signObj).antialias;
			dialogAttribute.penColor = ((SealSignObj) signObj).penColor;
			dialogAttribute.single_dialog_height = ((SealSignObj) signObj).single_dialog_height;// 横向
			dialogAttribute.single_dialog_width = ((SealSignObj) signObj).single_dialog_width;// 横向
			dialogAttribute.single_height = ((SealSignObj) signObj).single_height;
			dialogAttribute.single_width = ((SealSignObj) signObj).single_width;
			dialogAttribute.title = ((SealSignObj) signObj).title;
			dialogAttribute.titleSpanFromOffset = ((SealSignObj) signObj).titleSpanFromOffset;
			dialogAttribute.titleSpanToOffset = ((SealSignObj) signObj).titleSpanToOffset;
			dialogAttribute.writeBoardTitle = ((SealSignObj) signObj).writeBoardTitle;
		}
	}

	protected SignatureView doodleView;
	protected Activity activity;

	/**
	 * Shared by all instances; set by setmActivity and finished and cleared by cancel.
	 */
	protected static Activity currentActivity;
	private ConfigManager configManager;
	private SignatureObj signatureObj;
	private SignDialogAttribute dialogAttribute;
	/**
	 * Target box for scaleSignature in pixels, converted from single_width and single_height, and
	 * refitted by adjustViewDip.
	 */
	private float widthPx;
	private float heightPx;

	private void setupDoodle(SignDialogAttribute dialogAttribute)
			throws Throwable {
		this.dialogAttribute = dialogAttribute;
		configManager = ConfigManager.getInstance(activity);
		widthPx = configManager.dipToPixel(dialogAttribute.single_width);
		heightPx = configManager.dipToPixel(dialogAttribute.single_height);
		// The view itself is sized from the dialog dimensions, not from the target box.
		int sigDialogWidthPx = configManager
				.dipToPixel(dialogAttribute.single_dialog_width);
		int sigDialogHeightPx = configManager
				.dipToPixel(dialogAttribute.single_dialog_height);
		doodleView = new SignatureView(activity, configManager,
				sigDialogWidthPx, sigDialogHeightPx, true, 1, dialogAttribute.antialias, false);
	}

	@Override
	public Bitmap getOrignalSignature() throws Throwable {
		if (null == doodleView) {
			return null;
		}
		return doodleView.cropSignature(null);
	}

	@Override
	public Bitmap superSignScaleSignature(float scale) throws Throwable {

		return null;
	}

	@Override
	public Bitmap scaleSignature(float scale) throws Throwable {
		if (null == doodleView) {
			return null;
		}
		Bitmap sigImage = doodleView.cropSignature(null);
		int bmpWidth = sigImage.getWidth();
		int bmpHeight = sigImage.getHeight();
		// The aspect ratios decide which side bounds the scale. With a 300x100 target (ratio 3), a
		// 400x200 image (ratio 2) is height-bound and scaled by 0.5 to 200x100; a 600x100 image
		// (ratio 6) is width-bound and scaled by 0.5 to 300x50. An image already shorter than its
		// bounding side is returned unscaled.
		Matrix m = new Matrix();
		// only shrink the image when it exceeds the target size
		if (widthPx / heightPx > ((float) bmpWidth) / ((float) bmpHeight)) {
			if (bmpHeight >= this.heightPx) {
				float postScale = this.heightPx / ((float) bmpHeight);
				m.postScale(postScale, postScale);
				sigImage = Bitmap.createBitmap(sigImage, 0, 0, sigImage.getWidth(),
						sigImage.getHeight(), m, true);
			}
			return sigImage;
		}
		if (bmpWidth >= widthPx) {
			float ps0 = widthPx / ((float) bmpWidth);
			m.postScale(ps0, ps0);
			sigImage = Bitmap.createBitmap(sigImage, 0, 0, sigImage.getWidth(),
					sigImage.getHeight(), m, true);
		}
		return sigImage;
	}

	@Override
	public void confirm() {
		// 如果 用户没有输入，即点击了确定按钮，那么就给出相应提示
		if (!doodleView.hasDrawn) {
			// An empty pad shows a centered long toast and returns without calling cancel, so the
			// screen stays open.
			Toast toast;
			toast = Toast.makeText(activity, "请输入签名信息",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		} else {
			if (signatureObj != null) {
				// When Points is still null it is created from the stroke data; otherwise the
				// existing Points value is passed to setEncodedTrackInfo along with the same
				// inputs.
				if (null == signatureObj.Points) {
					signatureObj.Points = GenUtil.getEncodedTrackInfo(
							signatureObj.Signer,
							signatureObj.penColor,
							doodleView.getSignData(),
							doodleView.getRecordLength(),
							signatureObj.single_dialog_width,
							signatureObj.single_dialog_height);
				} else {
					GenUtil.setEncodedTrackInfo(
							signatureObj.Signer,
							signatureObj.Points,
							signatureObj.penColor,
							doodleView.getSignData(),
							doodleView.getRecordLength(),
							signatureObj.single_dialog_width,
							signatureObj.single_dialog_height);
				}

				if (signatureObj.enableSignatureRecording) {
					signatureObj.pointStrackString = doodleView.getSignData();
				}
			}

			if (null != confirmListener) {
				confirmListener.onConfirm();
			}
		}
		// A confirmed signature therefore triggers onConfirm followed by onCancel; then the
		// drawing is cleared and the activity finished.
		cancel();
	}

	@Override
	public void dismiss() {
		// Clears the pad but, unlike cancel, leaves the activity open.
		if (null != confirmListener) {
			confirmListener.onDismiss();
		}
		clearDrawing();
	}

	@Override
	public void cancel() {
		if(null!=confirmListener) {
			confirmListener.onCancel();
		}
		clearDrawing();
		
		// Throws NullPointerException if setmActivity was not called, or if cancel already ran,
		// since currentActivity is nulled here.
		currentActivity.finish();
		currentActivity = null;
	}

	/**
	 * Each call feeds the current widthPx and heightPx back through getFitPxSize. Only the
	 * scaleSignature box changes, not the size of the SignatureView.
	 */
	@Override
	public void adjustViewDip() {
		// 转换为实际的分辨率
		widthPx = configManager.getFitPxSize(widthPx);
		heightPx = configManager.getFitPxSize(heightPx);
	}

	@Override
	public View getDoodleView(){
		return doodleView;
	}

	@Override
	public void clearDrawing() {
		if (null != doodleView) {
			doodleView.clear();
		}
	}

	@Override
	public boolean isDrawn() {
		if (null != doodleView) {
			return doodleView.hasDrawn;
		} else {
			return false;
		}
	}

	@Override
	public void destroy() {
		if (null != doodleView) {
			doodleView.release();
		}	
	}

	@Override
	public void setAnimation(int anim) {
	}
	
	public static Activity getmActivity() {
		return currentActivity;
	}

	public static void setmActivity(Activity mActivity) {
		AbsSingleInputApi.currentActivity = mActivity;
	}
	
}
