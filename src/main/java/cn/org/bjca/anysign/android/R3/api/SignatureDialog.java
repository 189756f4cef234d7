/*
 * Shows a signing pad in a Dialog and turns the strokes into the signature object's encoded track
 * data. The constructor and adjustViewDip size the dialog from the screen and the SignatureObj's
 * dip dimensions. showDialog builds the title, an optional camera preview, the SignatureView and
 * an OK/clear/cancel bar wired to one ButtonTouchListener, then shows the dialog. OK reaches
 * confirm directly or through PictureSaver; confirm encodes the strokes, notifies the
 * OnConfirmListener and closes the dialog. storePhoto keeps photos as PhotoObj entries in the
 * ObjectStore.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;
import cn.org.bjca.anysign.android.R3.api.view.SignatureView;
import cn.org.bjca.anysign.android.R3.api.pen.ViewLifecycle;
import cn.org.bjca.anysign.android.R3.api.signpad.ObjectStore;
import cn.org.bjca.anysign.android.R3.api.camera.CaptureController;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;

import java.util.ArrayList;

/**
 * 控件的功能是在Dialog上显示一个签名板
 */
public final class SignatureDialog implements ISingleInputApi, ViewLifecycle {
	/**
	 * After getFitPxSize scaling, this is the floor for the dialog height and also the button bar
	 * height.
	 */
	private static final int MIN_CONTENT_HEIGHT = 100;

	private static final float TITLE_SCALE = 1.6F;
	
	Context context;

	// 是否自动分配照片的Cid
	boolean autoAssignCid = true;

	/**
	 * Parameters of the current showing; null when showSignatureDialog() was called without them,
	 * which turns photo capture off.
	 */
	SignatureObj.Parameters parameters;

	/**
	 * Cid for the next stored photo; storePhoto recomputes it while autoAssignCid is true and
	 * advances it after each store.
	 */
	int nextCid;
	
	/**
	 * 签名dialog
	 */
	private Dialog dialog;

	/**
	 * 签名按钮宽度
	 */
	private int buttonWidth;

	/**
	 * 签名按钮高度
	 */
	private int buttonHeight;

	private boolean isRecording;

	/**
	 * 用于完成签名展示对象
	 */
	SignatureView signatureView;

	/**
	 * 拍摄得到的照片
	 */
	Bitmap signatureBitmap;

	/**
	 * 对话框样式
	 */
	private int animationStyle;

	private ConfigManager configManager;

	/**
	 * Shared with the touch listener, picture callbacks and permission callback, which read its
	 * Cid and add evidence to it.
	 */
	SignatureObj signatureObj;

	private OnConfirmListener confirmListener;

	/**
	 * Read directly by PictureSaver and CameraPermissionCallback; may stay null.
	 */
	RecordStatusListener recordStatusListener;

	/**
	 * showDialog resets photoId to this value; ButtonTouchListener's cancel passes the same
	 * number, 1000, to removePhotoEvidence.
	 */
	private static final int PHOTO_ID_BASE = 1000;

	private CameraPreview cameraPreview;

	/**
	 * Created only when photo capture is on; the OK button and the shot tasks take pictures
	 * through it.
	 */
	CaptureController cameraWrapper;

	/**
	 * Set while a picture is pending and cleared by the picture callbacks; volatile, so a write is
	 * visible to any thread that reads it.
	 */
	volatile boolean isTakingPhoto = false;

	/** photo ID的基数，id是从基数值开始的顺序递增 */
	int photoId = PHOTO_ID_BASE;

	/**
	 * Shots left for RepeatShotTask, loaded from photoCount when the preview is built.
	 */
	int remainingShots = 0;
	/**
	 * Set by adjustViewDip; their ratio sets the camera preview height.
	 */
	private int screenHeight;

	private int screenWidth;

	/**
	 * 签名图片的像素宽度
	 */
	private float signatureWidth;

	/**
	 * 签名图片的像素高度
	 */
	private float signatureHeight;

	ObjectStore dataStore;

	Runnable timerRunnable;

	/**
	 * 上一次触发时间
	 */
	private long lastTouchTime;

	/**
	 * 本次触发时间
	 */
	private long currentTouchTime;

	/**
	 * 两次触发时间间隔
	 */
	private long touchInterval;
	
	/**
	 * Stores the collaborators, converts single_width and single_height from dip to pixels for
	 * scaleSignature, then sizes the dialog through adjustViewDip, which needs configManager and
	 * signatureObj set first.
	 */
	public SignatureDialog(Context context, ObjectStore dataStore, SignatureObj obj,
			ConfigManager cfg, int buttonWidth, int buttonHeight) {

		this.context = context;

		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;

		configManager = cfg;
		cfg.checkNeedReConfig();

		signatureObj = obj;
		this.dataStore = dataStore;

		// 接口的传递为逻辑像素，内部转化为屏幕物理像素
		signatureWidth = cfg.dipToPixel(signatureObj.single_width);
		signatureHeight = cfg.dipToPixel(signatureObj.single_height);
		adjustViewDip();
	}

	@Override
	public final void setOnConfirmListener(OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public final void showSignatureDialog(SignatureObj.Parameters p) throws Throwable {
		showDialog(p);
	}

	@Override
	public final void showSignatureDialog() throws Throwable {
		// Without parameters, needsPhotoCapture is false, so no camera preview is built.
		showDialog(null);
	}

	@Override
	public final void setRecordStatusListener(RecordStatusListener recordListener) {
		this.recordStatusListener = recordListener;
	}

	@Override
	public final Bitmap getOrignalSignature() throws Throwable { 
		return signatureView.cropToContent(null);
	}

	/**
	 * Scales the crop to fit inside signatureWidth x signatureHeight times zoomRatio, keeping its
	 * aspect ratio and never enlarging it. Example: a 400x100 crop (ratio 4) against a 300x150
	 * target (ratio 2) is ruled by width, so 300/400 gives scale 0.75 and a 300x75 result.
	 */
	@Override
	public final Bitmap scaleSignature(float zoomRatio) throws Throwable {
		Bitmap bitmap = signatureView.cropToContent(null);

		float originalWidth = bitmap.getWidth();
		float originalHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();

		float newWidth = signatureWidth * zoomRatio;
		float newHeight = signatureHeight * zoomRatio;

		float originalRatio = originalWidth / originalHeight;
		float targetRatio = newWidth / newHeight;
		float scale;
		if (targetRatio > originalRatio) {
			if (originalHeight >= newHeight) {
				// drawable宽高等比例缩放，参照高度计算缩放比例值
				scale = newHeight / originalHeight;
				matrix.postScale(scale, scale);
				return Bitmap.createBitmap(bitmap, 0, 0, (int) originalWidth,
						(int) originalHeight, matrix, true);
			}
		} else {
			if (originalWidth >= newWidth) {
				// drawable宽高等比例缩放，参照宽度计算缩放比例值
				scale = newWidth / originalWidth;
				matrix.postScale(scale, scale);
				return Bitmap.createBitmap(bitmap, 0, 0, (int) originalWidth,
						(int) originalHeight, matrix, true);
			}
		}
		// Reached when the ruling dimension already fits; the crop is returned unscaled.
		return bitmap;
	}

	/**
	 * 生成dialog式样
	 *
	 * @param animationStyle
	 */
	@Override
	public final void setAnimation(int animationStyle) {
		this.animationStyle = animationStyle;
	}

	/**
	 * 当屏幕改变的时候,需要调用这个方法重新调整控件的比例 这个方法需要用户在OnOrientaChange的时候调用让控件自适应
	 */
	@Override
	public final void adjustViewDip() {
		// Width is the configured dialog width capped at the screen width. Height is capped at the
		// screen height minus the system bar and floored at the scaled MIN_CONTENT_HEIGHT, which
		// also becomes the button bar height. Resetting spacerWidth undoes any narrowing done by
		// showDialog.
		ConfigManager cfg = this.configManager;
		this.screenWidth = cfg.getScreenWidthPixals();
		this.screenHeight = cfg.getScreenHeightPixals();

		int w = Math.min(
				this.screenWidth,
				cfg.dipToPixel(this.signatureObj.single_dialog_width));

		final int systemBarHeight = cfg.getSystemBarHeight();
		int h = Math.min(
				this.screenHeight - systemBarHeight,
				cfg.dipToPixel(this.signatureObj.single_dialog_height));

		final int minHeight = cfg.getFitPxSize(MIN_CONTENT_HEIGHT);
		if (h < minHeight) {
			h = minHeight;
		}

		int buttonBarMinHeight = minHeight;
		this.dialogWidth = w;
		this.dialogHeight = h;
		this.buttonBarHeight = buttonBarMinHeight;
		this.spacerWidth = cfg.getFitPxSize(50);
	}

	/**
	 * Dismissing fires the OnDismissListener set in showDialog, which reports onDismiss. The pad
	 * is then destroyed and nulled, so later confirm calls return early and isDrawn reports false.
	 */
	private void closeDialog() {
		this.dialog.dismiss();
		if (this.signatureView != null) {
			this.signatureView.destroy();
			signatureView = null;
		}
	}
	
	/**
	 * Accepts 0 <= from <= to < title length; to is inclusive, which is why showDialog passes to +
	 * 1 as the span end.
	 */
	private static boolean isTitleSpanValid(SignatureObj obj) {
		return obj.titleSpanFromOffset >= 0
				&& obj.titleSpanFromOffset <= obj.titleSpanToOffset
				&& obj.titleSpanToOffset < obj.title.length();
	}
	
	/**
	 * Builds a new view tree and Dialog on each call, and stores p in parameters for
	 * needsPhotoCapture; p may be null.
	 */
	private void showDialog(SignatureObj.Parameters p) throws Throwable {
		final ConfigManager cfg = this.configManager;
		final Context context = this.context;

		parameters = p;

		final int layoutWidth = this.dialogWidth;
		// The drawing area is the dialog height minus the button bar; confirm encodes strokes
		// against this same width and height.
		final int scrollContentHeight = this.dialogHeight - this.buttonBarHeight;

		FrameLayout scrollContent = new FrameLayout(context);
		ViewGroup.LayoutParams scrollContentParams = new FrameLayout.LayoutParams(
				layoutWidth, scrollContentHeight);
		scrollContent.setLayoutParams(scrollContentParams);

		RelativeLayout containerLayout = new RelativeLayout(context);
		{
			ViewGroup.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			containerLayout.setLayoutParams(containerParams);
		}
		LinearLayout dialogLayout = new LinearLayout(context);

		ViewGroup.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		dialogLayout.setLayoutParams(dialogLayoutParams);
		dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setBackgroundDrawable(cfg
				.getSingleBackground());

		SignatureObj signatureObj = this.signatureObj;
		if (signatureObj.title != null) {
			TextView txt_title = new TextView(context);
			txt_title.setPadding(cfg.getFitPxSize(40), cfg.getFitPxSize(20),
					cfg.getFitPxSize(40), 0);
			txt_title.setTextScaleX(1.1F);
			ViewGroup.LayoutParams p_title = new ViewGroup.LayoutParams(
					this.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			txt_title.setLayoutParams(p_title);

			txt_title.setGravity(Gravity.CENTER);
			txt_title.setTextColor(Color.parseColor("#7b515151"));

			{
				SpannableString spannableString = new SpannableString(
						signatureObj.title);
				if (isTitleSpanValid(signatureObj))
				{
					spannableString.setSpan(new RelativeSizeSpan(TITLE_SCALE),
							signatureObj.titleSpanFromOffset,
							signatureObj.titleSpanToOffset + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				txt_title.setText(spannableString);
			}

			scrollContent.addView(txt_title);

		}

		// Inside this branch p is non-null, since needsPhotoCapture returns false when parameters
		// is null.
		final boolean needsPhotoPreview = this.needsPhotoCapture();
		if (needsPhotoPreview) {
			int previewWidth = layoutWidth / 4;
			// Each showing restarts photo ids at the base and reloads the shot counter.
			photoId = PHOTO_ID_BASE;
			remainingShots = p.photoCount;

			cameraPreview = new CameraPreview(context, 640, 480, true, 100, true);
			final CameraPreview preview = cameraPreview;
			{
				if (p != null) {
					preview.post(new Runnable() {
						@Override
						public void run() {
							preview.setFaceDetection(true);
						}
					});
				}
			}

			preview.setPreviewListener(new CameraPermissionCallback(this, p, signatureObj));
			{
				RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				previewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				previewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

				// The preview is a quarter of the dialog width and follows the screen's aspect
				// ratio. For example, a dialog 800 px wide on a 1080x1920 screen gives a width of
				// 200 and a height of 200 / 0.5625 = 355, pinned bottom-right with a small margin.
				float aspectRatio = (float) this.screenWidth / this.screenHeight;
				previewParams.width = previewWidth;
				previewParams.height = (int) (previewParams.width / aspectRatio);
				previewParams.rightMargin = previewParams.bottomMargin = cfg.getFitPxSize(5);

				preview.setLayoutParams(previewParams);
			}

			containerLayout.addView(preview);

			// INVISIBLE keeps the preview in the layout, holding its space, without drawing it.
			if (!p.showPreview)
			{
				preview.setVisibility(View.INVISIBLE);
			}

			cameraWrapper = new CaptureController(preview) {
				@Override
				public final void prepare() {
				}
			};
		}

		try {
			this.signatureView 	= new SignatureView(context, cfg, layoutWidth,
					scrollContentHeight, true, 1, signatureObj.antialias, false);
		} catch (Throwable th) {
			throw th;
		}

		this.signatureView.setColor(signatureObj.penColor);
		{
			TableLayout signOperateLayout = new TableLayout(context);
			TableLayout.LayoutParams buttonBarParams = new TableLayout.LayoutParams(
					this.dialogWidth, this.buttonBarHeight);
			signOperateLayout.setLayoutParams(buttonBarParams);
			signOperateLayout.setOrientation(LinearLayout.HORIZONTAL);
			signOperateLayout.setGravity(Gravity.CENTER);
			signOperateLayout.setBackgroundColor(Color.TRANSPARENT);
			{
				ImageButton buttons[] = { new ImageButton(context),
						new ImageButton(context), new ImageButton(context) };

				LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
						buttonWidth, this.buttonHeight);

				for (final ImageButton button : buttons) {
					button.setLayoutParams(buttonLayoutParams);
				}

				LinearLayout buttonRow = new LinearLayout(context);
				buttonRow.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				buttonRow.setGravity(Gravity.CENTER);
				{
					LinearLayout spacers[] = { new LinearLayout(context),
							new LinearLayout(context) };

					// 按钮和间隔放不下时缩小间隔
					if (buttonWidth * buttons.length + this.spacerWidth * 2 > layoutWidth) {
						// Example: 200 px buttons with 50 px spacers in a 650 px layout need 3*200
						// + 2*50 = 700 > 650, so each spacer becomes (650 - 600) >> 1 = 25 px.
						this.spacerWidth = (layoutWidth - buttonWidth
								* buttons.length) >> 1;
					}
					LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
							this.spacerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
					for (final LinearLayout layout : spacers) {
						layout.setLayoutParams(spacerParams);
					}

					// Row order is OK, spacer, clear, spacer, cancel; the same indices set the
					// drawables and the ButtonTouchListener roles below.
					buttonRow.addView(buttons[0]);
					buttonRow.addView(spacers[0]);
					buttonRow.addView(buttons[1]);
					buttonRow.addView(spacers[1]);
					buttonRow.addView(buttons[2]);
				}

				signOperateLayout.addView(buttonRow);

				buttons[0].setBackgroundDrawable(cfg.getOK());
				buttons[1].setBackgroundDrawable(cfg.getClear());
				buttons[2].setBackgroundDrawable(cfg.getCancel());

				ButtonTouchListener buttonTouchListener = new ButtonTouchListener(this, buttons[0], cfg, context,
						signatureObj, buttons[1], buttons[2], p);
				buttons[0].setOnTouchListener(buttonTouchListener);
				buttons[1].setOnTouchListener(buttonTouchListener);
				buttons[2].setOnTouchListener(buttonTouchListener);
			}

			scrollContent.addView(containerLayout);
			// Added last, the SignatureView lies above the title and preview container in the
			// FrameLayout and gets touches first.
			scrollContent.addView(this.signatureView);

			dialogLayout.addView(scrollContent);
			dialogLayout.addView(signOperateLayout);

			if (this.animationStyle != 0) {
				this.dialog = new Dialog(context, this.animationStyle);
			} else {
				this.dialog = new Dialog(context);
			}
			Dialog d = this.dialog;
			{
				// Whatever closes the dialog, this listener calls dismiss(), which reports
				// onDismiss.
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						SignatureDialog.this.dismiss();
					}
				});

				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setCanceledOnTouchOutside(false);
				d.setCancelable(false);

				d.getWindow().setBackgroundDrawable(new ColorDrawable(0));

				Window dialogWindow = d.getWindow();
				WindowManager.LayoutParams p_dialogWindow = dialogWindow
						.getAttributes();
				// Offsets the window from its default position by the signature's xoffset and
				// yoffset.
				p_dialogWindow.x = signatureObj.xoffset;
				p_dialogWindow.y = signatureObj.yoffset;

				d.onWindowAttributesChanged(p_dialogWindow);
				d.show();
				d.setCanceledOnTouchOutside(false);
				d.getWindow().setContentView(dialogLayout);
			}

			{
				// Key generation starts only once the dialog is up; ButtonTouchListener refuses OK
				// until signatureObj.KeyPair is set.
				if (signatureObj.useLocalKeyPair)
					signatureObj.startKeyPairGeneration();
			}
			return;
		}
	}

	/**
	 * Pixel sizes set by adjustViewDip; showDialog may shrink spacerWidth when the buttons do not
	 * fit.
	 */
	private int dialogWidth;

	private int dialogHeight;

	private int buttonBarHeight;

	private int spacerWidth;

	/**
	 * 过滤间隔较小的触发,防止一些不必要的快速操作
	 *
	 * @param event
	 * @return true 触发过于迅速 false 触发间隔没有问题
	 */
	protected final boolean isRapidTouch(MotionEvent event) {
		// Times are taken only on ACTION_DOWN, so the last DOWN's interval also governs that
		// gesture's MOVE and UP events. The first DOWN is measured from 0 and is never rapid.
		// Example: a DOWN 800 ms after the previous one gives 800, which lies in (0, 1500), so it
		// is rejected together with its UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 获取当前时间
			currentTouchTime = System.currentTimeMillis();
			// 时间间隔
			touchInterval = currentTouchTime - lastTouchTime;
			// 更新数据
			lastTouchTime = currentTouchTime;
		}

		if (0 < touchInterval && touchInterval < 1500) {
			return true;
		}
		return false;
	}

	@Override
	public final void confirm() {

		// A call after the dialog closed finds signatureView null and does nothing.
		if (this.signatureView == null) {
			return;
		}
		{
			SignatureObj signatureObj = this.signatureObj;
			SignatureView signatureView = this.signatureView;

			// The first confirm creates the encoded track info; when Points already exists,
			// Util.setEncodedTrackInfo receives it together with the new recording.
			if (signatureObj.Points == null) {
				signatureObj.Points = Util.getEncodedTrackInfo(
						signatureObj.Signer, signatureObj.penColor,
						signatureView.getRecordedData(), signatureView.getRecordedSize(),
						this.dialogWidth, this.dialogHeight - this.buttonBarHeight);

			} else {
				Util.setEncodedTrackInfo(signatureObj.Signer,
						signatureObj.Points, signatureObj.penColor,
						signatureView.getRecordedData(), signatureView.getRecordedSize(), this.dialogWidth,
						(this.dialogHeight - this.buttonBarHeight));
			}
			// When recording is enabled, the raw recorded stroke data is kept as well.
			if (signatureObj.enableSignatureRecording) {
				signatureObj.pointStrackString = signatureView.getRecordedData();
			}

			// onConfirm runs while the pad is still alive, before closeDialog destroys it.
			if (confirmListener != null) {
				confirmListener.onConfirm();
			}

			this.closeDialog();
		}
	}

	@Override
	public final void dismiss() {
		// Called from the Dialog's OnDismissListener whenever the dialog is dismissed.
		if (this.confirmListener != null) {
			confirmListener.onDismiss();
		}
	}

	@Override
	public final void cancel() {
		// Closes first, then reports onCancel; closing also leads to onDismiss through the dismiss
		// listener.
		this.closeDialog();
		if (this.confirmListener != null) {
			confirmListener.onCancel();
		}
	}

	@Override
	public final View getDoodleView() {
		return null;
	}

	private void releaseView() {
		if (this.signatureView != null) {
			this.signatureView.destroy();
			signatureView = null;
		}
	}

	@Override
	public final void destroy() {
	}

	/**
	 * Photo capture needs parameters from showSignatureDialog(p) with enablePhoto set.
	 */
	final boolean needsPhotoCapture() {
		return this.parameters != null && this.parameters.enablePhoto;
	}

	@Override
	public final void clearDrawing() {
		if (this.signatureView != null) {
			this.signatureView.clear();
		}
	}

	@Override
	public final boolean isDrawn() {
		return signatureView != null ? signatureView.hasContent : false;
	}

	final void storePhoto(byte[] jpegData) {
		// Adds a JPEG as a Base64 PhotoObj owned by this signature's Cid.
		ArrayList<DataObj> dataObjs = this.dataStore.getDataObjs();
		// Removes this signature's earlier private-evidence entries, then takes one past the
		// largest private-evidence Cid of other signatures, starting from 69. Reaching
		// PRIVATE_ATTACHMENT_END jumps to 700. Example: if others hold 70 and 72, the next Cid is
		// 73, unless 72 is PRIVATE_ATTACHMENT_END.
		if (this.autoAssignCid) {
			// 取已有私有证据的最大Cid加1，79之后接着使用700
			int nextCid_ = 69;
			for (int index = 0, size = dataObjs.size(); index < size; ++index) {
				final DataObj data = dataObjs.get(index);
				if (ContextID.isPriEvidence(data.Cid)) {
					if (data.OwnerCid == signatureObj.Cid) {
						// index-- and size-- keep the loop on the element shifted into the removed
						// slot.
						dataObjs.remove(index--);
						size--;
					} else if (data.Cid > nextCid_) {
						nextCid_ = data.Cid;
					}
				}
			}
			if (nextCid_ == ContextID.PRIVATE_ATTACHMENT_END) {
				nextCid_ = 700;
			} else {
				++nextCid_;
			}
			this.nextCid = nextCid_;
		}

		// A Cid outside the private-evidence range is logged, and the photo is not stored.
		if (!ContextID.isPriEvidence(nextCid)) {
			ZoomMatrix.logWarning(String.format("no more DataObj rooms for cid:%d, reject storing it", Integer.valueOf(nextCid)));
			return;
		}

		// 将照片数据添加到控制层中
		DataObj photo = new PhotoObj(nextCid++, true);
		photo.Data = Base64.encodeToString(jpegData,
				Base64.NO_WRAP);
		photo.OwnerCid = this.signatureObj.Cid;

		dataObjs.add(photo);
	}

	/**
	 * 获取当前屏幕的旋转角度
	 *
	 * @return 屏幕旋转角度(0/90/180/270)减去90
	 */
	public final int getRotationAngle() {
		// Maps the display rotation to degrees and subtracts 90: ROTATION_0 gives -90, ROTATION_90
		// gives 0, ROTATION_270 gives 180, and an unrecognized value also gives -90.
		Context context = this.context;
		int rotationAngle = 0;
		// 获取当前屏幕的方向
		int rotation = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			rotationAngle = 0;
			break;
		case Surface.ROTATION_90:
			rotationAngle = 90;
			break;
		case Surface.ROTATION_180:
			rotationAngle = 180;
			break;
		case Surface.ROTATION_270:
			rotationAngle = 270;
			break;
		default:
			break;
		}
		return rotationAngle - 90;
	}

	/**
	 * 翻转图片
	 *
	 * @param degrees
	 *            需要翻转的度数
	 * @param bitmap
	 *            需要翻转的图
	 * @return 翻转好的图片
	 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		// createBitmap applies the rotation and sizes the result to the rotated bounds with
		// filtering on, so 90 degrees on 400x300 gives 300x400.
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return rotate;
	}
}
