/*
 * Builds and shows a modal signature-capture dialog, then turns what was drawn into bitmaps and
 * encoded track data. The constructor copies drawing settings from a SignatureObj or SealSignObj
 * into a SignDialogAttribute and sizes the panel in adjustViewDip. showSignatureDialog then
 * assembles the title, an optional camera preview, a SignatureView and the OK/Clear/Cancel
 * buttons, and wires the buttons to a CameraCaptureOwner. That listener reads signView,
 * pictureTaking, cameraReady and cameraAgent here and calls confirm or cancel. Both of those
 * dismiss the dialog and release the signature view, leaving signView null. messageHandler handles
 * worker results on its looper by confirming or clearing.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DipAdjustable;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

public class SignatureDialog implements ISingleInputApi, DipAdjustable {

	

	/**
	 * Passed through getFitPxSize, then used both as the lower bound on dialog height and as the
	 * button bar height.
	 */
	private static final int MIN_PANEL_HEIGHT = 100;

	

	/**
	 * Relative text size applied to the highlighted part of the title.
	 */
	private static final float TITLE_SIZE_SCALE = 1.6f;

	

	Bitmap signatureBitmap;

	public boolean confirmed = false;

	

	Context context;

	SignatureObj signatureObj;

	int offsetX = 0, offsetY = 0;

	

	private int screenWidth;

	private int screenHeight;

	

	private int buttonWidth, buttonHeight;

	

	/**
	 * single_width and single_height in pixels; at zoom 1 they are the box that scaleSignature
	 * fits into.
	 */
	private float singleWidth, singleHeight;

	

	private ConfigManager configManager;

	

	private int animation;

	

	/**
	 * Whole dialog panel size from adjustViewDip; the drawing area is viewWidth by viewHeight -
	 * buttonBarHeight.
	 */
	private int viewWidth, viewHeight;

	

	/**
	 * buttonMargin is the gap between adjacent buttons; showDialog lowers it permanently when the
	 * buttons do not fit.
	 */
	private int buttonBarHeight, buttonMargin;

	private SignDialogAttribute attribute;

	

	SignatureView signView;

	private Dialog dialog;

	OnConfirmListener confirmListener;

	

	/**
	 * timeout is reset to this value each time the camera preview is built.
	 */
	private static final int DEFAULT_TIMEOUT = 1000;
	private Preview preview = null;
	BaseCameraAgent cameraAgent;
	/**
	 * volatile so that writes from the camera callback and the touch listener are seen across
	 * threads; cameraReady starts true, so OK takes a picture before the camera reports init.
	 */
	volatile boolean pictureTaking = false, cameraReady = true;
	int timeout = DEFAULT_TIMEOUT;
	/**
	 * Only stored; camera use and track encoding depend on signatureObj alone.
	 */
	private SealSignObj sealSignObj;

	public SignatureDialog(Context context, AnySignMemcache cache,
			Object sigObj, ConfigManager configManager, int buttonWidth,
			int buttonHeight) {
		this.context = context;

		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;

		this.configManager = configManager;
		this.configManager.checkNeedReConfig();
		// Must run before the dipToPixel calls below, which read the attribute it creates.
		copyAttributes(sigObj);
		singleWidth = configManager.dipToPixel(attribute.single_width);
		singleHeight = configManager.dipToPixel(attribute.single_height);
		adjustViewDip();
	}

	/**
	 * For any other type, including null, the attribute keeps its defaults and neither object is
	 * set, so the camera stays off and confirm writes no track data.
	 */
	private void copyAttributes(Object sigObj) {
		attribute = new SignDialogAttribute();
		if (sigObj instanceof SignatureObj) {
			signatureObj = ((SignatureObj) sigObj);

			attribute.antialias = (((SignatureObj) sigObj).antialias);
			attribute.penColor = (((SignatureObj) sigObj).penColor);
			attribute.single_dialog_height = (((SignatureObj) sigObj).single_dialog_height);
			attribute.single_dialog_width = (((SignatureObj) sigObj).single_dialog_width);
			attribute.single_height = (((SignatureObj) sigObj).single_height);
			attribute.single_width = (((SignatureObj) sigObj).single_width);
			attribute.title = (((SignatureObj) sigObj).title);
			attribute.titleSpanFromOffset = (((SignatureObj) sigObj).titleSpanFromOffset);
			attribute.titleSpanToOffset = (((SignatureObj) sigObj).titleSpanToOffset);
		} else if (sigObj instanceof SealSignObj) {
			sealSignObj = ((SealSignObj) sigObj);

			attribute.antialias = (((SealSignObj) sigObj).antialias);
			attribute.penColor = (((SealSignObj) sigObj).penColor);
			attribute.single_dialog_height = (((SealSignObj) sigObj).single_dialog_height);
			attribute.single_dialog_width = (((SealSignObj) sigObj).single_dialog_width);
			attribute.single_height = (((SealSignObj) sigObj).single_height);
			attribute.single_width = (((SealSignObj) sigObj).single_width);
			attribute.title = (((SealSignObj) sigObj).title);
			attribute.titleSpanFromOffset = (((SealSignObj) sigObj).titleSpanFromOffset);
			attribute.titleSpanToOffset = (((SealSignObj) sigObj).titleSpanToOffset);
			// Only the seal path copies writeBoardTitle.
			attribute.writeBoardTitle = (((SealSignObj) sigObj).writeBoardTitle);
		}
	}

	

	@Override
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.confirmListener = listener;
	}

	@Override
	public void showSignatureDialog() throws Throwable {
		showDialog(null);
	}

	@Override
	public Bitmap getOrignalSignature() throws Throwable {
		// Needs a live signView, which exists only after the dialog is shown and before confirm or
		// cancel release it.
		return signView.cropSignature(null);
	}

	@Override
	public Bitmap scaleSignature(float zoomValue) throws Throwable {
		Bitmap target = null;
		try {
			target = signView.cropSignature(null);
		} catch (Throwable e) {
			throw e;
		}

		

		float signatureWidth = target.getWidth();

		float signatureHeight = target.getHeight();

		Matrix matrix = new Matrix();
		float scaleWidth = singleWidth * zoomValue;

		float scaleHeight = singleHeight * zoomValue;

		float scaleRate = scaleWidth / scaleHeight;

		float sigRate = signatureWidth / signatureHeight;


		

		// Comparing aspect ratios picks the limiting side; e.g. a 300x100 box (rate 3) and a
		// 400x200 signature (rate 2) means height limits: scale 100/200 = 0.5 gives 200x100.
		if (scaleRate > sigRate) {

			// A signature already smaller than the box is returned at its own size; it is never
			// enlarged.
			if (signatureHeight < scaleHeight)
				return target;
			float scale = scaleHeight / signatureHeight;

			matrix.postScale(scale, scale);

			target = Bitmap.createBitmap(target, 0, 0, (int) signatureWidth,

			(int) signatureHeight, matrix, true);
		} else {

			// E.g. a 200x100 box (rate 2) and a 600x100 signature (rate 6): width limits, and the
			// scale 200/600 gives 200x33.
			if (signatureWidth < scaleWidth)
				return target;
			float scale = scaleWidth / signatureWidth;

			matrix.postScale(scale, scale);
			target = Bitmap.createBitmap(target, 0, 0, (int) signatureWidth,
					(int) signatureHeight, matrix, true);
		}
		return target;
	}

	@Override
	public void setAnimation(int animation) {
		this.animation = animation;
	}

	@Override
	public void adjustViewDip() {

		

		screenWidth = configManager.getScreenWidthPixals();

		screenHeight = configManager.getScreenHeightPixals();

		

		int systemBarHeight = configManager.getSystemBarHeight();

		

		int wantWidth = configManager.dipToPixel(attribute.single_dialog_width);

		

		int wantHeight = configManager
				.dipToPixel(attribute.single_dialog_height);

		

		// E.g. a 1080x1920 screen with a 72 px bar and a wanted 900x1200 gives 900 wide and
		// min(1848, 1200) = 1200 high.
		int finalWidth = Math.min(screenWidth, wantWidth);

		

		int finalHeight = screenHeight - systemBarHeight;

		finalHeight = finalHeight < wantHeight ? finalHeight : wantHeight;

		

		int minPanelHeight = configManager.getFitPxSize(MIN_PANEL_HEIGHT);

		// The minimum is applied last, so it wins even over a screen shorter than the minimum.
		finalHeight = finalHeight < minPanelHeight ? minPanelHeight
				: finalHeight;

		viewWidth = finalWidth;

		viewHeight = finalHeight;

		// Because viewHeight is at least minPanelHeight, the drawing area viewHeight -
		// buttonBarHeight is never negative.
		buttonBarHeight = minPanelHeight;

		buttonMargin = configManager.getFitPxSize(50);
	}

	/**
	 * dialog.dismiss also fires the OnDismissListener set in showDialog, which reports onDismiss
	 * to the confirm listener.
	 */
	private void dismissAndRelease() {
		dialog.dismiss();
		releaseView();
	}

	/**
	 * The offsets are an inclusive range: for a title of length 3, 0..2 passes and 0..3 fails. The
	 * title must be non-null; the only caller checks it first.
	 */
	private boolean isTitleSpanValid(SignDialogAttribute attribute) {
		if (0 <= attribute.titleSpanFromOffset
				&& attribute.titleSpanFromOffset <= attribute.titleSpanToOffset
				&& attribute.titleSpanToOffset < attribute.title.length())
			return true;
		return false;
	}

	@SuppressLint("NewApi")
	private void showDialog(String sealName) throws Throwable {
		ConfigManager conf = configManager;
		SignDialogAttribute att = attribute;
		Context context = this.context;

		int panelWidth = viewWidth;

		int signatureHeight = viewHeight;

		// The drawing area is the panel minus the button bar below it.
		signatureHeight -= buttonBarHeight;

		// FrameLayout stacks its children, so the order of the addView calls decides that the
		// signature view is drawn over the title and the preview.
		FrameLayout canvasLayout = new FrameLayout(context);
		canvasLayout.setLayoutParams(new FrameLayout.LayoutParams(panelWidth,
				signatureHeight));

		RelativeLayout relativeLayout = new RelativeLayout(context);

		relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(panelWidth,
				signatureHeight));

		

		LinearLayout fl = new LinearLayout(context);

		fl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		fl.setGravity(Gravity.CENTER_HORIZONTAL);

		fl.setOrientation(LinearLayout.VERTICAL);

		fl.setBackgroundDrawable(conf.getSingleBackground());

		if (null != att.title) {
			TextView title = new TextView(context);
			title.setPadding(conf.getFitPxSize(40), conf.getFitPxSize(20),
					conf.getFitPxSize(40), 0);
			title.setTextScaleX(1.1f);
			title.setLayoutParams(new ViewGroup.LayoutParams(viewWidth,
					LayoutParams.WRAP_CONTENT));

			title.setGravity(Gravity.CENTER);

			title.setTextColor(Color.parseColor("#7b515151"));

			SpannableString spannable = new SpannableString(att.title);
			if (isTitleSpanValid(att))
				spannable.setSpan(new RelativeSizeSpan(TITLE_SIZE_SCALE),
						att.titleSpanFromOffset, att.titleSpanToOffset + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			title.setText(spannable);

			canvasLayout.addView(title);
		}

		// True only for a SignatureObj with openCamera set.
		if (isCameraEnabled()) {
			timeout = DEFAULT_TIMEOUT;

			preview = new Preview(context, 640, 480, true, 100);
			final Preview previewView = preview;
			// Posted so it runs on the UI thread after the preview has been queued for layout.
			previewView.post(new Runnable() {

				@Override
				public void run() {
					previewView.setFaceDetection(true);
				}
			});
			
			previewView.setCameraCallback(new CameraCallback() {
				@Override
				public void onCamerInit(boolean init) {
					// The init result drives cameraReady, which decides whether OK captures a
					// photo or confirms directly.
					if (init) {
						cameraReady = true;
					} else {
						cameraReady = false;
					}
				}

				@Override
				public void onCameraResult(boolean timeout) {
				}

			});
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The preview takes a quarter of the panel width and follows the screen's aspect
			// ratio, e.g. a 900 px panel on a 1080x1920 screen gives 225 wide and 225/0.5625 = 400
			// high.
			float rate = (screenWidth * 1.0f) / screenHeight;
			

			lp.width = panelWidth / 4;
			lp.height = (int) (lp.width / rate);
			lp.bottomMargin = lp.rightMargin = configManager.getFitPxSize(5);
			previewView.setLayoutParams(lp);
			relativeLayout.addView(previewView);
			

			if (!isCameraEnabled()) {
				previewView.setVisibility(View.INVISIBLE);
			}
			
			// cameraAgent is what CameraCaptureOwner calls takePicture on.
			cameraAgent = new BaseCameraAgent(previewView) {
			};

		}

		try {
			signView = new SignatureView(context, configManager, panelWidth,

			signatureHeight, true, 1, att.antialias, false);
		} catch (Throwable e) {
			throw e;
		}

		signView.setPenColor(attribute.penColor);

		TableLayout buttonsLayout = new TableLayout(context);

		buttonsLayout.setLayoutParams(new TableLayout.LayoutParams(viewWidth,

		buttonBarHeight));

		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

		buttonsLayout.setGravity(Gravity.CENTER);

		buttonsLayout.setBackgroundColor(Color.TRANSPARENT);

		ImageButton ok = new ImageButton(context);
		ImageButton clear = new ImageButton(context);

		ImageButton cancel = new ImageButton(context);

		

		LinearLayout.LayoutParams tr21 = new LinearLayout.LayoutParams(buttonWidth,
				buttonHeight);

		ok.setLayoutParams(tr21);
		clear.setLayoutParams(tr21);
		cancel.setLayoutParams(tr21);

		LinearLayout lll = new LinearLayout(context);

		lll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		lll.setGravity(Gravity.CENTER);

		LinearLayout lll1 = new LinearLayout(context);

		LinearLayout lll2 = new LinearLayout(context);

		

		// E.g. viewWidth 600, buttonWidth 200 and margin 50 need 700 px, so the margin becomes
		// (600 - 600) >> 1 = 0.
		if (2 * buttonMargin + 3 * buttonWidth > viewWidth) {

			buttonMargin = (viewWidth - 3 * buttonWidth) >> 1;
		}
		LayoutParams lp21 = new LinearLayout.LayoutParams(buttonMargin,
				LayoutParams.MATCH_PARENT);

		lll1.setLayoutParams(lp21);
		lll2.setLayoutParams(lp21);

		lll.addView(ok);
		lll.addView(lll1);
		lll.addView(clear);
		lll.addView(lll2);
		lll.addView(cancel);

		buttonsLayout.addView(lll);

		ok.setBackgroundDrawable(conf.getOK());

		clear.setBackgroundDrawable(conf.getClear());

		cancel.setBackgroundDrawable(conf.getCancel());

		// One listener serves all three buttons.
		CameraCaptureOwner ouclick = new CameraCaptureOwner(this, ok, conf,
				context, att, clear, cancel);
		ok.setOnTouchListener(ouclick);
		clear.setOnTouchListener(ouclick);
		cancel.setOnTouchListener(ouclick);

		

		canvasLayout.addView(relativeLayout);

		canvasLayout.addView(signView);

		fl.addView(canvasLayout);
		fl.addView(buttonsLayout);

		// A nonzero animation is passed as the Dialog's theme resource.
		if (this.animation != 0)
			dialog = new Dialog(context, this.animation);
		else
			dialog = new Dialog(context);
		// Runs after both confirm and cancel, so onDismiss follows onConfirm or onCancel.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SignatureDialog.this.dismiss();
			}
		});
		// Window features must be requested before the dialog is shown and its content set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		// Back presses and outside touches are ignored; only the dialog's buttons close it.
		dialog.setCancelable(false);
		// A transparent window lets the rounded background of the root layout show alone.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
		dialog.onWindowAttributesChanged(dialog.getWindow().getAttributes());
		dialog.show();
		dialog.getWindow().setContentView(fl);
		

	}

	@Override
	public void confirm() {

		

		if (signatureObj != null) {
			// The first confirm creates the encoded track; later ones update the existing Points
			// in place. Both use the drawing area size.
			if (null == signatureObj.Points)
				signatureObj.Points = GenUtil.getEncodedTrackInfo(
						signatureObj.Signer, signatureObj.penColor,
						signView.getSignData(), signView.getRecordLength(),

						viewWidth, viewHeight - buttonBarHeight);
			else
				GenUtil.setEncodedTrackInfo(signatureObj.Signer,
						signatureObj.Points, signatureObj.penColor,
						signView.getSignData(), signView.getRecordLength(),
						viewWidth, viewHeight - buttonBarHeight);
			// With recording enabled, the raw sign data is also kept.
			if (signatureObj.enableSignatureRecording)
				signatureObj.pointStrackString = signView.getSignData();
		}

		

		// Called before dismissAndRelease, so onConfirm can still read the signature view.
		if (confirmListener != null)
			confirmListener.onConfirm();

		

		dismissAndRelease();
		// Set only after the dialog is dismissed and the view released.
		confirmed = true;
	}

	@Override
	public void dismiss() {
		if (confirmListener != null)
			confirmListener.onDismiss();

	}

	@Override
	public void cancel() {
		// Released first, so signView is already null by the time onCancel runs.
		dismissAndRelease();
		if (confirmListener != null)
			confirmListener.onCancel();

	}

	@Override
	public View getDoodleView() {
		
		return null;
	}

	/**
	 * The null check makes repeated calls harmless.
	 */
	public void releaseView() {
		if (null != signView) {
			signView.release();
			signView = null;
		}
	}

	@Override
	public void destroy() {
		
	}

	/**
	 * The camera is never used for SealSignObj input.
	 */
	final boolean isCameraEnabled() {
		return null != signatureObj && signatureObj.openCamera;
	}

	@Override
	public void clearDrawing() {
		if (null != signView) {
			signView.clear();
		}
	}

	@Override
	public boolean isDrawn() {
		if (null != signView) {
			return signView.hasDrawn;
		} else {
			return false;
		}
	}
	
	 /**
     * 根据当前屏幕方向计算旋转角度（减去 90 度）
     */
    public int getRotationAngle(){
        // Mapping: 0 gives -90, 90 gives 0, 180 gives 90 and 270 gives 180. A rotation outside the
        // four cases stays 0 and also yields -90.
        int angle = 0;
        int rotation=((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                angle = 0;
                break;
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
        }
        angle -= 90;
        return angle;
    }

    /**
     * 调整 图像 角度
     *  
     * @param angle Bitmap 需要 旋转 的 角度
     */
    public  Bitmap rotateBitmap(int angle,Bitmap bitmap) {
        // Returns a new bitmap sized to the rotated bounds; for ±90 the width and height are
        // swapped.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
    }

	@Override
	public View getMySingleView() {
		return null;
	}

	@Override
	public Bitmap superSignScaleSignature(float zoomValue) throws Throwable {
		return null;
	}

	

	private String resultMessage;
	private Thread workerThread;
	private ProgressDialog progressDialog;

	/**
	 * Bound to the looper of the thread that constructs the dialog. Code 1 accepts the input and
	 * confirms, code 2 reports no network and clears, and code 3 shows resultMessage and clears.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				

				// workerThread must be set before code 1 or code 3 is sent, since it is
				// dereferenced here.
				signView.resetPointData();
				// A finished worker is left assigned; only a live one is interrupted and dropped.
				if (workerThread.isAlive()) {
					workerThread.interrupt();
					workerThread = null;
				}
				SignatureDialog.this.confirm();
				break;
			case 2:
				Toast.makeText(
						SignatureDialog.this.context.getApplicationContext(),
						"当前没有可用网络无法识别！", Toast.LENGTH_LONG).show();
				
				signView.clear();
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				break;
			case 3:

				
				// resultMessage must be set before code 3 is sent; "-1" shows a fixed message, and
				// any other value is shown as is.
				if (resultMessage.equals("-1")) {
					Toast.makeText(
							SignatureDialog.this.context
									.getApplicationContext(), "书写不正确！",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							SignatureDialog.this.context
									.getApplicationContext(), resultMessage,
							Toast.LENGTH_LONG).show();
				}
				
				signView.clear();
				if (workerThread.isAlive()) {
					workerThread.interrupt();
					workerThread = null;
				}
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				break;
			default:
				break;
			}
		}

	};
}
