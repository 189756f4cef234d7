/*
 * Captures a photo with the camera, or lets the user pick one from the gallery, and delivers the
 * image to the file path passed as the "output" extra. On a fresh launch, onCreate reads the
 * extras and either builds the camera screen or opens a gallery chooser. The shutter runs
 * autofocus and then takePicture, and the decoded JPEG goes to a confirmation screen; if the
 * device is held in a portrait pose, the screen orientation is switched first, and the bundle and
 * retained bitmap let onCreate bring the capture back when the activity is recreated. Confirming
 * writes the rotated bitmap on a background thread, and outcomes reach the caller through
 * setResult and the listener held by ControllerHolder. Accelerometer events feed
 * OrientationDetector, which keeps the orientation field current and rotates the on-screen
 * controls.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.net.HttpResult;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.camera.CameraHelper;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.camera.ControlListener;
import cn.org.bjca.anysign.android.R3.api.camera.ControllerHolder;
import cn.org.bjca.anysign.android.R3.api.camera.FocusOverlayView;
import cn.org.bjca.anysign.android.R3.api.camera.OrientationDetector;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoConfig;
import cn.org.bjca.anysign.android.api.plugin.recorder.PhotoPreviewView;
import cn.org.bjca.anysign.android.R3.api.view.ProgressTask;
import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements SensorEventListener {
	/**
	 * Context used for every view built in code and for the face-analysis progress task.
	 */
	private Activity hostActivity = this;
	/**
	 * Only results arriving with this request code and a data URI are handled as a gallery pick;
	 * anything else cancels.
	 */
	public static final int REQUEST_CODE_GALLERY = 99;
	public static final String BUNDLE_PHOTO_CONFIG_KEY = "BUNDLE_PHOTO_CONFIG_KEY";
	/**
	 * Read by readIntentExtras: the photo value builds the camera screen, the gallery value opens
	 * the chooser, and any other value finishes the activity as cancelled.
	 */
	public static final String BUNDLE_OPER_TYPE = "BUNDLE_OPER_TYPE";
	public static final int BUNDLE_OPER_TYPE_PHOTO = 0x01;
	public static final int BUNDLE_OPER_TYPE_GALLERY = 0x02;

	/**
	 * Saved-state keys, written by onSaveInstanceState and read back by the restore path in
	 * onCreate.
	 */
	private static final String IS_PREVIEW_SAVED =  "IS_PREVIEW_SAVED";	
	private static final String BUNDLE_CAMERA_ID= "BUNDLE_CAMERA_ID";
	private static final String BUNDLE_ORIENTATION = "BUNDLE_ORIENTATION";
	private static final String BUNDLE_IMAGE_BUFFER_LOCATION= "BUNDLE_IMAGE_BUFFER_LOCATION";
	
	/**
	 * Ids for views created in code, so that findViewById can locate them again after
	 * setContentView.
	 */
	private static final int PHOTO_PREVIEW_ID = 0x01;	
	private static final int PREVIEW_FRAME_ID = 0x02;
	private static final int OK_BUTTON_ID = 0x03;
	private static final int RETAKE_BUTTON_ID = 0x04;
	private static final int CAMERA_PREVIEW_ID = 0x05;
	private static final int SHUTTER_BUTTON_ID = 0x06;
	private static final int HINT_TOP_ID = 0x07;
	private static final int HINT_BOTTOM_ID = 0x08;
	private static final int TIPS_TEXT_ID = 0x09;
	
	private CameraPreview preview;
	/**
	 * Refreshed from the preview once it starts; showPreview uses it to tell whether the front
	 * camera took the picture.
	 */
	private int cameraId = 0;
	/**
	 * Set by applyOrientation when a capture requests a new screen orientation; its saved value
	 * makes onCreate take the restore path, which clears it again.
	 */
	private boolean previewSaved = false;
	private RelativeLayout previewLayout;
	private FrameLayout cameraLayout;	
	/**
	 * Destination file for both the gallery copy and the saved JPEG.
	 */
	String outputPath;
	private int photoConfigKey;
	/**
	 * Looked up from CameraHelper by key; set to null once the user confirms, and onKeyDown treats
	 * null as not cancelable.
	 */
	PhotoConfig photoConfig;
	/**
	 * Last decoded capture. showPreview recycles it after making a rotated copy, which is why
	 * onRetainNonConfigurationInstance checks isRecycled.
	 */
	private Bitmap previewBitmap;
    /**
     * Guards the shutter against repeated presses while a capture is in flight; cleared when the
     * picture arrives, on retake, or by the save thread.
     */
    boolean capturing = false;
    /**
     * Serves as the maximum face count passed to FaceDetector and is then overwritten with the
     * number found, so 0 means detection ran and found none.
     */
    int faceCount = 1;
    /**
     * True when the listener's isSupported check rejected the confirmed bitmap.
     */
    boolean faceRejected = false;
    
    /**
     * Quarter-turn index reported by OrientationDetector; applyOrientation acts on 0 to 3, and
     * resetState sets 0x99, which animateRotation skips and showPreview treats as no rotation.
     */
    private int orientation = 0;
    private OrientationDetector orientationDetector;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * When false, detector callbacks neither animate nor update orientation; showPreview turns it
     * off so the confirmation screen stays fixed.
     */
    private boolean orientationEnabled = true;
    /**
     * Bit set of sensor types that have delivered at least one event.
     */
    private int sensorFlags = 0;
    private static final int SENSOR_TYPE_ACCELEROMETER = 0x01;

	/**
	 * Takes one of two paths: restoring a capture after an orientation-triggered recreation, or a
	 * normal launch that locks landscape, swaps the ConfigManager context and reads the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Restore path: the previous instance saved previewSaved as true because applyOrientation
		// changed the screen orientation after a capture.
		if (isPreviewSaved(savedInstanceState)) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);		
			CameraHelper.getInstance(this);
			photoConfig = CameraHelper.getConfig(savedInstanceState
					.getInt(BUNDLE_PHOTO_CONFIG_KEY));
			
		
			// get camera id
			cameraId = savedInstanceState.getInt(BUNDLE_CAMERA_ID);			

			// get orientation
			orientation = savedInstanceState.getInt(BUNDLE_ORIENTATION);
			
			// This is the bitmap handed back by onRetainNonConfigurationInstance; when none was
			// retained, no content view is set on this path.
			Object previewImage = getLastNonConfigurationInstance();
			outputPath = savedInstanceState.getString(BUNDLE_IMAGE_BUFFER_LOCATION); 
		
			if (previewImage != null) {
				showPreview((Bitmap) previewImage);
			}
			// Cleared so that a later save does not send the next recreation down this path again.
			previewSaved = false;			
			return;
		}


		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The camera layout is built for landscape; applyOrientation later requests other
		// orientations only once a picture exists.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The current context is saved before this activity is installed, so that restoreContext
		// in finish can put the previous one back.
		ConfigManager.getInstance(this, null).saveContext();
		ConfigManager.getInstance(this, null).setContext(this);			
		
		// readIntentExtras may build the camera layout, and initOrientationListener then creates
		// the sensor manager that onResume registers.
		readIntentExtras();
		initOrientationListener();
	}

	/**
	 * Back leaves only when the config allows cancelling, after telling the listener the outcome
	 * is false; every other key, and back when not cancelable, is consumed by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (photoConfig == null || !photoConfig.isCancelable())
				return true;
			notifyResult(false);
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Cleared on destroy. The save thread works on a copy taken before it starts.
		outputPath = null;
		super.onDestroy();
	}

	/**
	 * A pick is copied from its media path into outputPath; any other request code, a missing
	 * result or a missing URI is reported as cancelled, and every branch finishes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REQUEST_CODE_GALLERY) && (data != null) && (data.getData() != null)) {
			Uri uri = data.getData();
			// Resolves the content URI to a file path through the media DATA column, reading only
			// the first row.
			Cursor cursor = this.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			String selectedImagePath = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst())
						selectedImagePath = cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
			// Success needs both a resolved path and a successful copy; a URI with no DATA row
			// falls into the failure branch.
			if (selectedImagePath != null && HttpResult.copyFile(selectedImagePath, outputPath)) {
				this.setResult(Activity.RESULT_OK);
				notifyResult(true);
			} else {
				ZoomMatrix.logThrowable(new Exception("CameraActivity 245: copy file failed"), true);
				this.setResult(301000104);
				notifyResult(false);
			}
			finish();
		} else {
			this.setResult(Activity.RESULT_CANCELED);
			notifyResult(false);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

	private void restart() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ConfigManager.getInstance(this, null).setContext(this);
		buildCameraLayout();
		initOrientationListener();
		orientation = 0x99;
		orientationEnabled = true;
	}
	
	private void buildCameraLayout() {
		final Activity host = hostActivity;
		ConfigManager config = ConfigManager.getInstance(this, null);

		// Three layers: the camera preview centred in a black frame, a translucent strip along the
		// right edge with the shutter and switch, and a tips text at the top centre.
		FrameLayout frameLayout = new FrameLayout(hostActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		frameLayout.setLayoutParams(params);
		frameLayout.setBackgroundColor(Color.BLACK);

		RelativeLayout previewLayout = new RelativeLayout(hostActivity);
		previewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The preview is created at 1280x720 with the configured camera facing and JPEG quality;
		// the picture size itself is chosen later in configurePictureSize.
		final CameraPreview preview = new CameraPreview(
				hostActivity, 1280, 720, photoConfig.isUseFrontCam(), photoConfig.getQuality(), false);
		
		preview.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		preview.setId(CAMERA_PREVIEW_ID);
		RelativeLayout.LayoutParams cameraPreviewParams = (RelativeLayout.LayoutParams) preview
				.getLayoutParams();
		cameraPreviewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		
		// camera preview of tips
		RelativeLayout cameraPreviewTipsLayout = new RelativeLayout(hostActivity);
		cameraPreviewTipsLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// shutter button parent
		FrameLayout elementsLayout = new FrameLayout(hostActivity);
		// The right-hand strip is one eighth of the screen width; on a 1920-pixel-wide screen that
		// is 240 pixels.
		LayoutParams p = new RelativeLayout.LayoutParams(
				(int)(config.getScreenWidthPixals() * 1/8f),
				LayoutParams.MATCH_PARENT);
		elementsLayout.setLayoutParams(p);
		((RelativeLayout.LayoutParams) elementsLayout.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
		elementsLayout.setBackgroundColor(Color.parseColor("#46000000"));
		
		RelativeLayout elementsTipsLayout = new RelativeLayout(hostActivity);
		elementsTipsLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		ImageButton shutterButton = new ImageButton(hostActivity);
		shutterButton.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) shutterButton.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
		shutterButton.setBackgroundColor(Color.TRANSPARENT);
		shutterButton.setImageDrawable(config.getPhotoShoot());
		shutterButton.setId(SHUTTER_BUTTON_ID);
		
		// camera preview TextView of tips
		TextView tipsText = new TextView(hostActivity);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Text, size, colour and padding come from the config's tips settings; the padding values
		// pass through dipToPixel, and the bottom padding is always 0.
		TipsConfig tipsSetting = photoConfig.getTipsConfig();
		
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		tipsText.setLayoutParams(param);
		tipsText.setText(tipsSetting.msg);
		tipsText.setTextSize(tipsSetting.msgSize);
		tipsText.setTextColor(tipsSetting.color);
		tipsText.setPadding(
				config.dipToPixel(tipsSetting.left),
				config.dipToPixel(tipsSetting.top), 
				config.dipToPixel(tipsSetting.right),
				0);
		
		tipsText.setId(TIPS_TEXT_ID);
		
		
		
		// Vertical column of top hint, camera switch and bottom hint, kept 40 fitted pixels above
		// the bottom of the strip.
		LinearLayout shutterButtonTipsLayout = new LinearLayout(hostActivity);
		RelativeLayout.LayoutParams tipsParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipsParam.bottomMargin = config.getFitPxSize(40);
		tipsParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		tipsParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		shutterButtonTipsLayout.setLayoutParams(tipsParam);
		shutterButtonTipsLayout.setOrientation(LinearLayout.VERTICAL);
		shutterButtonTipsLayout.setGravity(Gravity.CENTER);
		
		
		
		TextView hintTop = new TextView(hostActivity);
		hintTop.setId(HINT_TOP_ID);
		hintTop.setTextSize(15);
		hintTop.setTextColor(Color.WHITE);
		hintTop.setText(UiStrings.beforeText);
		LinearLayout.LayoutParams hintTopParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintTopParams.bottomMargin = config.dipToPixel(5);
		hintTop.setLayoutParams(hintTopParams);

		
		TextView hintBottom = new TextView(hostActivity);
		hintBottom.setId(HINT_BOTTOM_ID);
		hintBottom.setTextSize(15);
		hintBottom.setTextColor(Color.WHITE);
		hintBottom.setText(UiStrings.afterText);
		LinearLayout.LayoutParams hintBootomParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintBootomParams.topMargin = config.dipToPixel(5);
		hintBottom.setLayoutParams(hintBootomParams);
		
		
		
		// The check box carries only its background drawable; the button glyph is replaced by a
		// transparent drawable.
		CheckBox ckbSwitch = new CheckBox(hostActivity);
		ckbSwitch.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ckbSwitch.setBackgroundDrawable(config.getCameraSwitchBg());
		ckbSwitch.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Without a front camera the switch stays disabled and gets no listener.
		if(!CameraHelper.hasFrontCamera()) {
			ckbSwitch.setEnabled(false);
		}
		else {
			ckbSwitch.setChecked(photoConfig.isUseFrontCam());
			ckbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(
						CompoundButton buttonView,
						final boolean isChecked) {
					// Disabled while resetCamera runs so that the box cannot be toggled again
					// mid-switch; when the switch fails, the box is set back to its previous
					// state.
					buttonView.setEnabled(false);
					// Face detection is re-enabled after a successful switch, posted so that it
					// runs after the view has processed the reset.
					if(preview.resetCamera(isChecked)) {
						if(CameraActivity.this.photoConfig != null && CameraActivity.this.photoConfig.isOpenFaceDetection()) {
							preview.post(new Runnable() {
								@Override
								public void run() {
									preview.setFaceDetection(CameraActivity.this.photoConfig.isFaceDetectionMatrix());
								}
							});
						}
					}
					else
						buttonView.setChecked(!isChecked);
					buttonView.setEnabled(true);							
				}
			});
		}
		
		shutterButtonTipsLayout.addView(hintTop);
		shutterButtonTipsLayout.addView(ckbSwitch);
		shutterButtonTipsLayout.addView(hintBottom);
		

		
		previewLayout.addView(preview); // preview layer		
		elementsTipsLayout.addView(shutterButton); // shutter button
		elementsTipsLayout.addView(shutterButtonTipsLayout); // switch check box
		elementsLayout.addView(elementsTipsLayout); // parent of shutterbutton and checkbox
		cameraPreviewTipsLayout.addView(elementsLayout); // align right
		cameraPreviewTipsLayout.addView(tipsText); // align center horizontal
		
		frameLayout.addView(previewLayout); //save the preview board
		frameLayout.addView(cameraPreviewTipsLayout); //save the tipslayer, three layer at all
		
		// Posted so that it runs after layout, when the preview has a measured size; the focus
		// overlay is sized to exactly that size and centred over it.
		frameLayout.post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout.LayoutParams cameraPreviewParams = 
						new RelativeLayout.LayoutParams(preview.getMeasuredWidth(), preview.getMeasuredHeight());
				cameraPreviewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				FocusOverlayView camerFaceOverlay = new FocusOverlayView(host);
				camerFaceOverlay.setController(preview);
				preview.setFaceListener(camerFaceOverlay);
				previewLayout.addView(camerFaceOverlay, cameraPreviewParams);
			}
		});
		
		// start of adding to camera layer
		cameraLayout = frameLayout;
		// Same object as the local preview built above; the field is what showPreview restarts.
		this.preview = (CameraPreview) cameraLayout.findViewById(CAMERA_PREVIEW_ID);
		final CameraPreview previewRef = this.preview;
		// FaceDetector later looks for at most this many faces, so each new camera screen searches
		// for one.
		faceCount = 1;
		if(photoConfig != null && photoConfig.isOpenFaceDetection()) {
			previewRef.post(new Runnable() {
				@Override
				public void run() {
					previewRef.setFaceDetection(photoConfig.isFaceDetectionMatrix());	
				}
			});
		}
		// When the preview starts, the picture size is configured; when it does not, the activity
		// reports the failure code, notifies the listener and finishes.
		previewRef.setPreviewListener(new ControlListener() {
			@Override
			public void onPreviewStateChanged(boolean started) {
				if (started) {
					configurePictureSize();
				} else {
					setResult(301000103);
					notifyFinished(false);
					finish();
				}
			}
			@Override
			public boolean isSupported(Object data) {
				return true;
			}
			@Override
			public void onFocusResult(boolean result) {}
		});
		ImageButton shutter = (ImageButton) cameraLayout.findViewById(SHUTTER_BUTTON_ID);		
		// Shoots whether or not focusing succeeded.
		final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				previewRef.takePicture(null, null, pictureCallback);
			}
		};
		shutter.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) { 
				// A press while a capture is pending is ignored.
				if(capturing)
		            return;
		        capturing = true;
		        // autoFocus's return value replaces the flag, so when focusing could not start the
		        // shutter is free again; without autofocus support the callback runs at once.
		        if(previewRef.autoFocusSupported)
		            capturing = previewRef.autoFocus(null, autoFocusCallback);
		        else 
		            autoFocusCallback.onAutoFocus(true, null);
			}
		});
		
		// Orientation callbacks resume with the new widgets in place.
		setContentView(cameraLayout);
		orientationEnabled = true;
	}
	
	
	/**
	 * Retake path: rebuilds the camera screen and sensor listener, and sets orientation to 0x99 so
	 * that the next detector callback records the pose without animating the freshly built,
	 * unrotated controls.
	 */
	private void resetState() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ConfigManager.getInstance(this, null).setContext(this);		
		buildCameraLayout();
		initOrientationListener();
		// initOrientationListener creates a new sensor manager, so registration happens here
		// rather than waiting for onResume.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		orientation = 0x99;
		orientationEnabled = true;
	}

	/**
	 * A null bundle counts as not saved.
	 */
	private static boolean isPreviewSaved(Bundle bundle) {
		if (bundle != null && bundle.getBoolean(IS_PREVIEW_SAVED))
			return true;
		return false;
	}

	/**
	 * Reads the output path and config key from the launching intent and dispatches on the
	 * operation type.
	 */
	private void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		outputPath = bundle.getString("output");
		photoConfigKey = bundle.getInt(BUNDLE_PHOTO_CONFIG_KEY);
		// getInstance runs before getConfig, as in the restore path of onCreate.
		CameraHelper.getInstance(this);
		photoConfig = CameraHelper.getConfig(photoConfigKey);
		switch (bundle.getInt(BUNDLE_OPER_TYPE)) {
		case BUNDLE_OPER_TYPE_PHOTO:
			buildCameraLayout();
			break;
		case BUNDLE_OPER_TYPE_GALLERY:
			openGallery();
			break;
		default:
			setResult(Activity.RESULT_CANCELED);
			notifyResult(false);
			finish();
			break;
		}
	}
	
	/**
	 * Picks the supported picture size nearest to the configured preview size, or to the
	 * configured picture size when either preview dimension is 0, and applies it with the JPEG
	 * quality. Distance is |dw|+|dh|: for target 1280x720, 1920x1080 scores 1000 and 1280x960
	 * scores 240, so 1280x960 wins. Ties keep the earlier size, and an empty list leaves the
	 * configured width and height.
	 */
	@SuppressLint("NewApi") 
	private void configurePictureSize() {
		Camera camera = preview.getCamera();
		cameraId = preview.getCameraId();
		// Runs from the preview-started callback; without a camera or config, nothing is changed
		// beyond recording the camera id.
		if (camera == null || photoConfig == null)
			return;
		try {
			Camera.Parameters params = camera.getParameters();  
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			int width = photoConfig.getWidth(); 
			int height = photoConfig.getHeight();
			int distance = Integer.MAX_VALUE;			
			
			if (photoConfig.getPreviewWidth() == 0 || photoConfig.getPreviewHeight() == 0) {
				for (Camera.Size size : pictureSizes) {
					int dis = Math.abs(size.width - photoConfig.getWidth())
                            + Math.abs(size.height - photoConfig.getHeight());
					if (distance > dis) {
						distance = dis;
						width = size.width;
						height = size.height;
					}
				}
			} else {
				for (Camera.Size size : pictureSizes) {
					int dis = Math.abs(size.width - photoConfig.getPreviewWidth())
							+ Math.abs(size.height - photoConfig.getPreviewHeight());
					if (distance > dis) {
						distance = dis;
						width = size.width;
						height = size.height;
					}
				}
			}
			
			params.setPictureSize(width, height);
			// Any exception from reading or applying parameters is printed and the camera keeps
			// its previous settings.
			params.setJpegQuality(photoConfig.getQuality());  
			camera.setParameters(params);
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the JPEG; when applyOrientation has requested a portrait orientation, the preview is
	 * left to the recreated instance, which receives the bitmap through the retained instance.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
        public final void onPictureTaken(byte[] jpeg, Camera camera) {					
			
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A mutable bitmap is requested only where the option exists (API 11 and later).
            if (Build.VERSION.SDK_INT >= 11) 
                options.inMutable = true;
            previewBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
			
            if(!applyOrientation())
                showPreview(previewBitmap);
			
			capturing = false;
        }
	};
	
	/**
	 * Uses a chooser over ACTION_GET_CONTENT limited to image types; the result returns to
	 * onActivityResult.
	 */
	private void openGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		this.startActivityForResult(
				Intent.createChooser(intent, "Select Picture"),
				REQUEST_CODE_GALLERY);
	}
	
	/**
	 * Finishes with RESULT_OK at once, without waiting for the write; the listener's
	 * onFocusResult(true or false) is the signal that the file has been written or has failed.
	 */
	private void saveBitmapAndFinish(final Bitmap croppedBitmap) throws Exception {
		final String savePath = outputPath;
		Thread saveBitmapThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				File saveFile;
				try {
					saveFile = new File(savePath); 
					saveFile.createNewFile();
					FileOutputStream ostream = new FileOutputStream(saveFile);
					// Written at JPEG quality 100 regardless of the quality in the config.
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
					ostream.flush();
					ostream.close();
					// Cleared only after a successful write; the listener is then told the result.
					capturing = false;
					ControlListener controlListener = 
							ControllerHolder.getInstance().getListener();
					if(controlListener == null) {
						return;
					}
					controlListener.onFocusResult(true);
				} catch (Exception e) {
					e.printStackTrace();
					ControlListener controlListener = 
							ControllerHolder.getInstance().getListener();
					if(controlListener != null) {
						controlListener.onFocusResult(false);
					}
				}
			}
		});
		saveBitmapThread.start();
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private FrameLayout createCameraLayout() {
		final Activity host = hostActivity;
		ConfigManager config = ConfigManager.getInstance(this, null);

		FrameLayout frameLayout = new FrameLayout(hostActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		frameLayout.setLayoutParams(params);
		frameLayout.setBackgroundColor(Color.BLACK);

		RelativeLayout previewLayout = new RelativeLayout(hostActivity);
		previewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		final CameraPreview preview = new CameraPreview(hostActivity,
				1280, 720, photoConfig.isUseFrontCam(), photoConfig.getQuality(), false);
		preview.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		preview.setId(CAMERA_PREVIEW_ID);
		RelativeLayout.LayoutParams cameraPreviewParams = (RelativeLayout.LayoutParams) preview
				.getLayoutParams();
		cameraPreviewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		
		
		RelativeLayout cameraPreviewTipsLayout = new RelativeLayout(hostActivity);
		cameraPreviewTipsLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		FrameLayout elementsLayout = new FrameLayout(hostActivity);
		LayoutParams p = new RelativeLayout.LayoutParams(
				(int)(config.getScreenWidthPixals() / 8f),
				LayoutParams.MATCH_PARENT);
		elementsLayout.setLayoutParams(p);
		((RelativeLayout.LayoutParams) elementsLayout.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
		elementsLayout.setBackgroundColor(Color.parseColor("#46000000"));
		
		RelativeLayout elementsTipsLayout = new RelativeLayout(hostActivity);
		elementsTipsLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		ImageButton shutterButton = new ImageButton(hostActivity);
		shutterButton.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) shutterButton.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
		shutterButton.setBackgroundColor(Color.TRANSPARENT);
		shutterButton.setImageDrawable(config.getPhotoShoot());
		shutterButton.setId(SHUTTER_BUTTON_ID);
		
		TextView tipsText = new TextView(hostActivity);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TipsConfig tipsSetting = photoConfig.getTipsConfig();
		
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		tipsText.setLayoutParams(param);
		tipsText.setText(tipsSetting.msg);
		tipsText.setTextSize(tipsSetting.msgSize);
		tipsText.setTextColor(tipsSetting.color);
		tipsText.setPadding(
				config.dipToPixel(tipsSetting.left),
				config.dipToPixel(tipsSetting.top), 
				config.dipToPixel(tipsSetting.right),
				0);
		
		tipsText.setId(TIPS_TEXT_ID);
		
		LinearLayout shutterButtonTipsLayout = new LinearLayout(hostActivity);
		RelativeLayout.LayoutParams tipsParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipsParam.bottomMargin = config.getFitPxSize(40);
		tipsParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		tipsParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		shutterButtonTipsLayout.setLayoutParams(tipsParam);
		shutterButtonTipsLayout.setOrientation(LinearLayout.VERTICAL);
		shutterButtonTipsLayout.setGravity(Gravity.CENTER);
		
		
		TextView hintTop = new TextView(hostActivity);
		hintTop.setId(HINT_TOP_ID);
		hintTop.setTextSize(15);
		hintTop.setTextColor(Color.WHITE);
		hintTop.setText(UiStrings.beforeText);
		LinearLayout.LayoutParams hintTopParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintTopParams.bottomMargin = config.dipToPixel(5);
		hintTop.setLayoutParams(hintTopParams);

		
		TextView hintBottom = new TextView(hostActivity);
		hintBottom.setId(HINT_BOTTOM_ID);
		hintBottom.setTextSize(15);
		hintBottom.setTextColor(Color.WHITE);
		hintBottom.setText(UiStrings.afterText);
		LinearLayout.LayoutParams hintBootomParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintBootomParams.topMargin = config.dipToPixel(5);
		hintBottom.setLayoutParams(hintBootomParams);
		
		
		
		CheckBox ckbSwitch = new CheckBox(hostActivity);
		ckbSwitch.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		ckbSwitch.setBackgroundDrawable(config.getCameraSwitchBg());
		ckbSwitch.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		if(!CameraHelper.hasFrontCamera()) {
			ckbSwitch.setEnabled(false);
		}
		else {
			ckbSwitch.setChecked(photoConfig.isUseFrontCam());
			ckbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(
						CompoundButton buttonView,
						final boolean isChecked) {
					buttonView.setEnabled(false);
					if(preview.resetCamera(isChecked)) {
						if(CameraActivity.this.photoConfig != null && CameraActivity.this.photoConfig.isOpenFaceDetection()) {
							preview.post(new Runnable() {
								@Override
								public void run() {
									preview.setFaceDetection(CameraActivity.this.photoConfig.isFaceDetectionMatrix());
								}
							});
						}
					}
					else
						buttonView.setChecked(!isChecked);
					buttonView.setEnabled(true);							
				}
			});
		}
		
		shutterButtonTipsLayout.addView(hintTop);
		shutterButtonTipsLayout.addView(ckbSwitch);
		shutterButtonTipsLayout.addView(hintBottom);
		

		
		previewLayout.addView(preview);
		elementsTipsLayout.addView(shutterButton);
		elementsTipsLayout.addView(shutterButtonTipsLayout);
		elementsLayout.addView(elementsTipsLayout);
		cameraPreviewTipsLayout.addView(elementsLayout);
		cameraPreviewTipsLayout.addView(tipsText);
		
		frameLayout.addView(previewLayout);
		frameLayout.addView(cameraPreviewTipsLayout);
		
		frameLayout.post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout.LayoutParams cameraPreviewParams = 
						new RelativeLayout.LayoutParams(preview.getMeasuredWidth(), preview.getMeasuredHeight());
				cameraPreviewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				FocusOverlayView camerFaceOverlay = new FocusOverlayView(host);
				camerFaceOverlay.setController(preview);
				preview.setFaceListener(camerFaceOverlay);
				previewLayout.addView(camerFaceOverlay, cameraPreviewParams);
			}
		});
		
		return frameLayout;
	}

	private RelativeLayout createConfirmLayout() {
		RelativeLayout mainLayout = new RelativeLayout(hostActivity);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setBackgroundColor(Color.BLACK);

		PhotoPreviewView previewView = new PhotoPreviewView(
				hostActivity);
		previewView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		previewView.setId(PHOTO_PREVIEW_ID);
		RelativeLayout.LayoutParams previewViewParams = (RelativeLayout.LayoutParams) previewView
				.getLayoutParams();
		previewViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		FrameLayout buttonFrameLayout = new FrameLayout(hostActivity);
		buttonFrameLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, ConfigManager.getInstance(this, null)
								.getScreenHeightPixals() / 7));
		buttonFrameLayout.setId(PREVIEW_FRAME_ID);

		LinearLayout buttonLayout = new LinearLayout(hostActivity);
		buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button okButton = new Button(hostActivity);
		okButton.setId(OK_BUTTON_ID);
		okButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		okButton.setText("\u786e\u5b9a");
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());
		
		Button retakeButton = new Button(hostActivity);
		retakeButton.setId(RETAKE_BUTTON_ID);
		retakeButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		retakeButton.setText("\u91cd\u65b0\u62cd\u7167");
		retakeButton.setTextColor(Color.WHITE);
		retakeButton.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcelBg());

		buttonLayout.addView(okButton);
		buttonLayout.addView(retakeButton);
		buttonFrameLayout.addView(buttonLayout);

		mainLayout.addView(previewView);
		mainLayout.addView(buttonFrameLayout);

		return mainLayout;
	}
	
	/**
	 * Forwards a result to the listener registered in ControllerHolder; nothing happens when none
	 * is registered.
	 */
	private static void notifyResult(boolean result) {
		ControlListener controlListener = 
				ControllerHolder.getInstance().getListener();
		if(controlListener != null) {
			controlListener.onFocusResult(result);
		}
	}
	
	/**
	 * Reports through onPreviewStateChanged rather than onFocusResult; used when the camera
	 * preview fails to start.
	 */
	private static void notifyFinished(boolean result) {
		ControlListener controlListener = 
				ControllerHolder.getInstance().getListener();
		if(controlListener != null) {
			controlListener.onPreviewStateChanged(result);   
		}
	}
	
	/**
	 * Returns true only when a portrait orientation has been requested, meaning the preview must
	 * wait for the recreated instance. Orientation 2 also requests reverse landscape and sets
	 * previewSaved but returns false, so the preview is shown immediately; 0, 0x99 and any other
	 * value change nothing.
	 */
	private boolean applyOrientation() {
        if(orientation == 0)
            return false;
        if(orientation == 1) {  //portrait
            previewSaved = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        if(orientation == 2) { 
            previewSaved = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            return false;
        }
        if(orientation == 3) { 
            previewSaved = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            return true;
        }
        return false;
    }

	
	/**
	 * Swaps in the confirmation screen, rotates the capture to the device pose, starts face
	 * analysis in the background and wires the confirm and retake buttons.
	 */
	private void showPreview(Bitmap originalBitmap) {
		// Stops rotation updates so that orientation keeps the value the rotation below was
		// computed with.
		orientationEnabled = false;
		
		// On the restore path no camera layout was built, so the field is null and this is
		// skipped.
		if(preview != null)
			preview.startPreview();
		
		//초기화부분
		final Activity host = hostActivity;

		RelativeLayout mainLayout = new RelativeLayout(host);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setBackgroundColor(Color.BLACK);

		PhotoPreviewView previewView = new PhotoPreviewView(
				host);
		previewView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		previewView.setId(PHOTO_PREVIEW_ID);
		RelativeLayout.LayoutParams previewViewParams = (RelativeLayout.LayoutParams) previewView
				.getLayoutParams();
		previewViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// The button bar is one seventh of the screen height; 1080 pixels gives 154. Its two
		// buttons share the width equally by weight.
		FrameLayout buttonFrameLayout = new FrameLayout(host);
		buttonFrameLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, ConfigManager.getInstance(this, null)
								.getScreenHeightPixals() / 7));
		buttonFrameLayout.setId(PREVIEW_FRAME_ID);

		LinearLayout buttonLayout = new LinearLayout(host);
		buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button okButton = new Button(host);
		okButton.setId(OK_BUTTON_ID);
		okButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		okButton.setText("\u786e\u5b9a");
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());
		
		Button retakeButton = new Button(host);
		retakeButton.setId(RETAKE_BUTTON_ID);
		retakeButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		retakeButton.setText("\u91cd\u65b0\u62cd\u7167");
		retakeButton.setTextColor(Color.WHITE);
		retakeButton.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcelBg());

		buttonLayout.addView(okButton);
		buttonLayout.addView(retakeButton);
		buttonFrameLayout.addView(buttonLayout);

		mainLayout.addView(previewView);
		mainLayout.addView(buttonFrameLayout);

		previewLayout = mainLayout;
		
		setContentView(previewLayout);

		final FrameLayout bottomBar = (FrameLayout) previewLayout
				.findViewById(PREVIEW_FRAME_ID);
		View frameTouchListener = previewLayout
				.findViewById(PHOTO_PREVIEW_ID);
		// Tapping the photo toggles the button bar between visible and invisible.
		frameTouchListener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBar.getVisibility() == View.INVISIBLE) {
					bottomBar.setVisibility(View.VISIBLE);
				} else
					bottomBar.setVisibility(View.INVISIBLE);
			}
		});

		//end of confirm layout
		
		
		
		
		View view = findViewById(PHOTO_PREVIEW_ID);
		// This local preview view shadows the camera preview field for the rest of the method.
		PhotoPreviewView preview = (PhotoPreviewView) view;

		// Rotates by 90 degrees per quarter turn about the bitmap's centre; orientation 3 gives
		// 270 degrees, and 0x99 gives 0.
		Matrix matrix = new Matrix();		
		// rotate the bitmap to match the device orientation
		matrix.postRotate(90 * (orientation == 0x99 ? 0 : orientation), originalBitmap.getWidth() >> 1,
				originalBitmap.getHeight() >> 1);
        
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    Camera.getCameraInfo(cameraId, cameraInfo);
	    // Front-camera captures in the two portrait poses (1 and 3) get an extra half turn.
	    if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if(orientation == 3 || orientation == 1) 
            	matrix.postRotate(180f, originalBitmap.getWidth() >> 1,	originalBitmap.getHeight() >> 1);
        }

		// The rotated copy is the bitmap that is analysed and saved; the decoded original is
		// recycled right after.
		final Bitmap croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
				originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
		originalBitmap.recycle();
		preview.setBitmap(croppedBitmap);
		
		
		final Button okView = (Button) previewLayout.findViewById(OK_BUTTON_ID);
		final Button retakeView = (Button) previewLayout.findViewById(RETAKE_BUTTON_ID);

		final View.OnClickListener buttonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming is refused with a dialog when face detection is on, no faces were
				// found and the config forces rejection, or when the listener rejected the image;
				// otherwise the image is saved and the activity finishes.
				if (v.equals(okView)) {
					try {
						PhotoConfig photoConfig = CameraActivity.this.photoConfig;
						if(photoConfig.isOpenFaceDetection() && faceCount == 0 && photoConfig.isForceRejectWhenNoFaces()) {
							AlertDialog dialog = new AlertDialog.Builder(CameraActivity.this)
								.setMessage(CameraActivity.this.photoConfig.getRejectInform())
								.setPositiveButton(UiStrings.confirmText, null)
								.show();
							((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
							return;
						}
						if(faceRejected) {
							AlertDialog dialog = new AlertDialog.Builder(CameraActivity.this)
								.setMessage(CameraActivity.this.photoConfig.getRejectInform())
								.setPositiveButton(UiStrings.confirmText, null)
								.show();
							((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
							return;
						}
						
						saveBitmapAndFinish(croppedBitmap);
						
			        	// Nulling the config after saving makes onKeyDown treat back as not
			        	// cancelable from here on.
			        	CameraActivity.this.photoConfig = null;
						
					} catch (Exception e) {
						e.printStackTrace();
						ZoomMatrix.logThrowable(e, true);
						// A failure to start the save is reported with this result code and a
						// false listener result.
						setResult(301000104);
						notifyResult(false);
						finish();
					}
				} else if (v.equals(retakeView)) {
					// Rebuilds the camera screen; capturing is reset afterwards so that the new
					// shutter accepts presses.
					resetState();
                    capturing = false;
				}
			}
		};
		
		// Runs the analysis off the main thread with an analysing message; it writes faceRejected
		// and faceCount, which the confirm handler reads.
		ProgressTask<String, String, String> progressTask = new ProgressTask<String, String, String>(hostActivity,
				UiStrings.analyzingMsg) {
			@Override
			protected String doInBackground(String... arg0) {
				// With no listener, faceRejected keeps its previous value.
				ControlListener controlListener = 
						ControllerHolder.getInstance().getListener(); 
				if(controlListener != null) {
					faceRejected = !controlListener.isSupported(croppedBitmap);
				}
				
				// The built-in detector runs only when the config enables face detection and the
				// build-wide built-in detection flag is set.
				if(photoConfig.isOpenFaceDetection()  && AnySignBuild.useSysBuiltInFaceDetecion) {
					// Android's FaceDetector works on RGB_565 bitmaps, hence the converted copy.
					Bitmap bmpSrc = croppedBitmap.copy(Bitmap.Config.RGB_565, true);
					FaceDetector.Face[] faces = new FaceDetector.Face[faceCount];
	
					FaceDetector fd = new FaceDetector(
							bmpSrc.getWidth(),
							bmpSrc.getHeight(), 
							faceCount);
					// findFaces returns how many faces it found, at most the faceCount passed in
					// (1 after a fresh build), so the result is 0 or 1 there.
					faceCount = fd.findFaces(bmpSrc, faces);
				}
				return null;
			}
		};
		// The button listeners are attached only after the task has been started.
		progressTask.execute("");
		okView.setOnClickListener(buttonClick);
		retakeView.setOnClickListener(buttonClick);
	}

	/**
	 * Stores what the restore path of onCreate reads; previewSaved decides whether that path is
	 * taken.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_CAMERA_ID, cameraId);		
		
		outState.putSerializable(BUNDLE_PHOTO_CONFIG_KEY, photoConfigKey);
		
		outState.putString(BUNDLE_IMAGE_BUFFER_LOCATION, outputPath);
		
		outState.putInt(BUNDLE_ORIENTATION, orientation);
		outState.putBoolean(IS_PREVIEW_SAVED, previewSaved);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// A bitmap already rotated and recycled by showPreview is skipped. Only the undecorated
		// capture that was held back for a portrait recreation is retained.
		if (previewBitmap != null && !previewBitmap.isRecycled())
			return previewBitmap;
		return null;
	}
	
	/**
	 * Registers the accelerometer only when initOrientationListener has run, which the restore
	 * path skips, and dims the system bars with low-profile mode.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if(sensorManager != null)
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
	/**
	 * Unregisters every sensor registration made with this activity as listener.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(sensorManager != null)
			sensorManager.unregisterListener(this);		
	}
	
	/**
	 * Every exit that goes through finish restores the ConfigManager context saved in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		ConfigManager.getInstance(this, null).restoreContext();
	}
	
    /**
     * Marks the accelerometer as seen and feeds its x, y and z values to the detector, whose
     * listener may animate and update orientation.
     */
    public void onSensorChanged(SensorEvent evt) {
        switch(evt.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            sensorFlags |= SENSOR_TYPE_ACCELEROMETER;
            break;
        }
            
        if((sensorFlags & SENSOR_TYPE_ACCELEROMETER) == SENSOR_TYPE_ACCELEROMETER)
        	orientationDetector.update(evt.values[0], evt.values[1], evt.values[2]);
    }
    
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
    /**
     * Seeds the detector with the current display rotation; its callback animates before
     * assigning, because animateRotation compares the new value with the old one.
     */
    private void initOrientationListener() {
        WindowManager winManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int rotation = winManager.getDefaultDisplay().getRotation();
        sensorManager = (SensorManager)getSystemService(Activity.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationDetector = new OrientationDetector(rotation);
        orientationDetector.setListener(new OrientationDetector.RotationListener() {
			@Override
			public void onRotate(int newOrientation) {
				if(orientationEnabled) {
		            animateRotation(newOrientation);
		            orientation = newOrientation;
				}
			}
		});
    }
    
    /**
     * Rotates the shutter and hints from the old pose to the new one and moves the tips text;
     * nothing happens when the pose is unchanged or after a retake (0x99).
     */
    private void animateRotation(int newOrientation) {
    	if (newOrientation == orientation || orientation == 0x99)
    		return;
		View shutter = findViewById(SHUTTER_BUTTON_ID);
		View hintTop = findViewById(HINT_TOP_ID);
		View hintBottom = findViewById(HINT_BOTTOM_ID);
		TextView tips = (TextView) findViewById(TIPS_TEXT_ID);
		
		// Angles are negative quarter turns: going from orientation 0 to 1 animates from 0 to -90
		// degrees.
		int fromDegrees = -orientation * 90;
		int toDegrees = -newOrientation * 90;
		
		// 500 ms rotation about the view's own centre; fill-after keeps the final angle once the
		// animation ends.
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);

		// One animation object is started on both hint views.
		RotateAnimation rotateAnimationLinearLayout = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimationLinearLayout.setDuration(500);
		rotateAnimationLinearLayout.setFillAfter(true);
		
		// The tips text rotates and translates together in a 50 ms set, so it jumps almost at once
		// to its new side.
		RotateAnimation lastAnimation = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		lastAnimation.setDuration(50);
		lastAnimation.setFillAfter(true);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				computeTranslation(fromDegrees, toDegrees).get(0), 
				computeTranslation(fromDegrees, toDegrees).get(1), 
				computeTranslation(fromDegrees, toDegrees).get(2), 
				computeTranslation(fromDegrees, toDegrees).get(3));
		
		translateAnimation.setDuration(50);
		translateAnimation.setFillAfter(true);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(lastAnimation);
		animationSet.setFillAfter(true);
		
		if (shutter != null) 
			shutter.startAnimation(rotateAnimation);
		if (hintTop != null)
			hintTop.startAnimation(rotateAnimationLinearLayout);
		if (hintBottom != null)
			hintBottom.startAnimation(rotateAnimationLinearLayout);
		if (tips != null)
			tips.startAnimation(animationSet);
    }
    
	
	/**
	 * Returns fromX, toX, fromY and toY for the tips translation; the from values are always 0,
	 * and the to values depend only on the target angle, with -90 and -270 mirrored in X.
	 */
	private List<Float> computeTranslation(int fromDegrees, int toDegrees) {
		float fromX = 0.0f;
		float toX = 0.0f;
		float fromY = 0.0f;
		float toY = 0.0f;
		
		
		TipsConfig tipsSetting = photoConfig.getTipsConfig();
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		int height = wm.getDefaultDisplay().getHeight();
		
		
		// Target -90: with a 1920x1080 display and tips top 10, left 0, right 0, toX =
		// -(1080-40)/2 = -520 and toY = -960+20 = -940; top << 2 is top times 4 and top << 1 is
		// top times 2.
		if ( (fromDegrees == 0   && toDegrees == -90 ) ||
			 (fromDegrees == -180 && toDegrees == -90 ) ||
			 (fromDegrees == -270 && toDegrees == -90 )) {
			toX = -(height - (tipsSetting.top << 2))/2 + tipsSetting.left - tipsSetting.right;
			toY = -(width / 2) + (tipsSetting.top << 1);
		} else if (( fromDegrees == -90  && toDegrees == -180 ) ||
				   ( fromDegrees == -270 && toDegrees == -180 ) ||
				   ( fromDegrees == 0    && toDegrees == -180 )  ){
			// Target -180 moves the text straight up by the height less four times the top
			// padding.
			toX = 0.0f;
			toY = -height + (tipsSetting.top << 2);
		} else if((fromDegrees == 0   && toDegrees == -270 ) ||
				  (fromDegrees == -180 && toDegrees == -270 ) ||
				  (fromDegrees == -90  && toDegrees == -270 )) {
			toX = (height - (tipsSetting.top << 2)) / 2 - tipsSetting.left + tipsSetting.right;
			toY = -(width / 2) + (tipsSetting.top << 1);
		}
		
		
		// A target of 0 matches none of the cases, so all four values are 0 and the text goes back
		// to its laid-out position.
		List<Float> list = new ArrayList<Float>();
		list.add(fromX);
		list.add(toX);
		list.add(fromY);
		list.add(toY);
		
		return list;
	}
}
