/*
 * Runs a full-screen landscape capture screen that shows a live camera with shutter, close and
 * camera-switch controls, or opens the system image picker, chosen by the BUNDLE_OPER_TYPE extra.
 * A shot goes from shutter click through optional autofocus to pictureCallback, then
 * showPreviewResult, which rotates the image by the sensor-tracked orientation and offers confirm
 * or retake; confirm writes it to outputPath through SaveBitmapTask and finishes. Accelerometer
 * events feed OrientationDetector, which updates orientation and rotates the side controls while
 * active is true. Portrait shots turn the screen and are redisplayed from saved state in onCreate.
 * Outcomes go out through setResult and the shared CameraCallbackHolder listener.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.camera.OrientationDetector;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.bean.PromptText;
import cn.org.bjca.anysign.android.api.plugin.bean.TipsConfig;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCallbackHolder;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraHelper;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraStateListener;
import cn.org.bjca.anysign.android.api.plugin.recorder.PhotoPreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面类的任务：<br/>
 * 界面的组装和销毁<br>
 *
 */
public class CameraActivity extends Activity implements SensorEventListener {

    /**
     * Context used for every view built by the layout methods.
     */
    private Activity activity = this;

    /** 图库打开需要的 请求码 */
    public static final int REQUEST_CODE_GALLERY = 99;
    /** Bundle 中的配针对照片配置ID（主要是针对界面一些要求） */
    public static final String BUNDLE_PHOTO_CONFIG_KEY = "BUNDLE_PHOTO_CONFIG_KEY";
    /** Bundle中 操作类型的键值 */
    public static final String BUNDLE_OPER_TYPE = "BUNDLE_OPER_TYPE";
    /** 打开照相机 */
    public static final int BUNDLE_OPER_TYPE_PHOTO = 1;
    /** 打开相册 */
    public static final int BUNDLE_OPER_TYPE_GALLERY = 2;

    // 横竖屏变化预览图像状态存储键值
    private static final String KEY_IS_PREVIEW_SAVED = "IS_PREVIEW_SAVED"; // 是否保存了预览图像画面

    /**
     * Saved in onSaveInstanceState and read back on onCreate's restore path, so showPreviewResult
     * can tell whether the shot came from a front-facing camera.
     */
    private static final String KEY_CAMERA_ID = "BUNDLE_CAMERA_ID"; // 照相机标识（前置/后置）

    /**
     * Holds orientation so the restored shot gets the same rotation it would have had before the
     * screen turned.
     */
    private static final String KEY_ORIENTATION = "BUNDLE_ORIENTATION"; // 照相横竖屏状态标识

    /**
     * Holds outputPath so the restore path still knows where a confirmed image goes.
     */
    private static final String KEY_IMAGE_BUFFER_LOCATION = "BUNDLE_IMAGE_BUFFER_LOCATION"; // 图像Byte流储存的位置

    // =========布局标识 start========//
    private static final int ID_HEADER = 1;
    /**
     * Ids 1 to 4 belong to the confirm layout; setId gives each view an id so showPreviewResult
     * can find the photo view, the bar and its two halves again.
     */
    private static final int ID_BOTTOM_BAR = 2;
    private static final int ID_CONTENT_LAYOUT = 3;

    private static final int ID_RESULT_BOTTOM = 4;

    /**
     * Ids used by the capture layout, looked up again by rootLayout.findViewById and by
     * animateRotation.
     */
    private static final int ID_PREVIEW = 5;
    private static final int ID_SHOOT_BUTTON = 6;
    private static final int ID_TIPS_TEXT = 9;
    private static final int ID_CLOSE_BUTTON = 16; // 关闭按钮
    private static final int ID_CONTROL_PANEL = 17;
    private static final int ID_CHECKBOX = 18;
    /**
     * Points at the preview of the most recently built capture layout; configurePictureSize reads
     * its camera and showPreviewResult stops it.
     */
    private Preview preview; // 预览类

    /**
     * Refreshed from the preview whenever it reports ready, kept across recreation, and read by
     * showPreviewResult to decide on the extra front-camera turn.
     */
    private int cameraId = 0; // 摄像头Id
    /**
     * Set by applyOrientation when the screen is turned for a shot; saved as KEY_IS_PREVIEW_SAVED
     * so the recreated activity takes onCreate's restore path, which clears it again.
     */
    private boolean orientationLocked = false; // 摄像横竖屏统一

    private RelativeLayout resultLayout;
    private FrameLayout rootLayout;
    /**
     * Destination file from the output extra, used both by the gallery copy and by SaveBitmapTask,
     * which takes its own reference when built.
     */
    String outputPath; // 输出路径

    private int photoConfigKey;
    /**
     * Pending photo settings from CameraHelper; onKeyDown and configurePictureSize null-check it,
     * but the layout builders read it directly, so it must be set before buildCameraLayout runs.
     */
    PhotoObj photoObj; // 照片配置信息

    /**
     * Last decoded shot before rotation; showPreviewResult recycles it once the rotated copy
     * exists.
     */
    private Bitmap previewBitmap;
    /**
     * Blocks a second shot while one is in progress. It is cleared by pictureCallback, by a false
     * autoFocus result, by a focus result that arrives with no open camera, on retake, and by
     * SaveBitmapTask.
     */
    boolean capturing = false; // 是否正在拍照  
    int displayState = MODE_TAKE_PHOTO; // 照相机显示的模式 

    boolean rotationPending = false;
    
    /**
     * Quarter turns from OrientationDetector, 0 to 3, where applyOrientation treats 1 and 3 as
     * portrait; 0x99 marks a freshly rebuilt capture screen, so the next change is not animated
     * and a shot taken before it is not rotated.
     */
    int orientation = 0; // 预览界面方向（0~3）
    private OrientationDetector orientationListener; // 方向变化处理

    /**
     * Both sensor fields are set in initOrientationSensor and stay null on the restore path until
     * a retake calls resetCamera, which is why onResume and onPause check for null.
     */
    private SensorManager sensorManager; // 方向传感器管理
    private Sensor accelerometer; // 方向传感器

    /**
     * Gates rotation callbacks; false while the confirm screen is up, so the orientation the shot
     * was rotated by cannot change underneath it.
     */
    boolean active = true; // 方向监听是否可用
    /**
     * Bit 0x01 is set by the first accelerometer event; onSensorChanged forwards readings only
     * once it is set.
     */
    private int sensorFlags = 0x00; // 传感器状态标识

    private final static int MODE_TAKE_PHOTO = 1; // 照片模式

    /**
     * 照片回调，主要是业务的接入 .<br>
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // Decodes the JPEG bytes. When applyOrientation returns true (portrait, values 1 and 3),
        // the result screen is not built here; onCreate's restore path shows it from the bitmap
        // retained in onRetainNonConfigurationInstance.
        @SuppressLint("NewApi")
        public final void onPictureTaken(byte[] data, Camera camera) { // 处理拍照得到的数据
            // inMutable exists only from API 11, hence the version check; older platforms get the
            // default decode.
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                options.inMutable = true;
            }
            // Kept in the field so onRetainNonConfigurationInstance can hand it to the recreated
            // activity when the screen turns for a portrait shot.
            previewBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options); // 处理照相的处理字节数组数据
            if (!applyOrientation()) { // 横屏和竖屏拍照
                showPreviewResult(previewBitmap); // 显示预览的画面内容
            }
            capturing = false; // 拍照重置
        }
    };

    /**
     * 初始化界面 .<br>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Two paths: when the saved state carries KEY_IS_PREVIEW_SAVED true, the confirm screen is
        // rebuilt from the retained bitmap; otherwise the screen is set up from the intent. Both
        // request the no-title feature first, because requestWindowFeature must come before any
        // content view is set.
        super.onCreate(savedInstanceState);
        // 是否前置预览界面已经存储过数据
        final boolean isPreviewSaved = isPreviewSaved(savedInstanceState);
        if (isPreviewSaved) { // 已保存过预览数据

            this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏 
            // 设置屏幕布局样式，去除状态栏，设置为全屏
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 初始化打开照相机时的数据
            CameraHelper.getInstance(this); // 初始化数据
            // photoObj is fetched again from CameraHelper's pending photo, not from the saved
            // state.
            photoObj = CameraHelper.getPendingPhoto();
            cameraId = savedInstanceState.getInt(KEY_CAMERA_ID);
            // Restored before showPreviewResult so the image is turned for the orientation it was
            // shot in; a saved 1 rotates it by 90 degrees.
            this.orientation = savedInstanceState.getInt(KEY_ORIENTATION);
            // 获取之前存储的照片数据
            Object obj = getLastNonConfigurationInstance();
            outputPath = savedInstanceState.getString(KEY_IMAGE_BUFFER_LOCATION);
            // Null when no bitmap was retained; then no content view is set on this path.
            if (null != obj) {
                Bitmap previewClip = (Bitmap) obj;
                // 拍照后的内容预览
                showPreviewResult(previewClip);
            }

            // Cleared so a later state save does not send the next recreation down this path
            // again.
            orientationLocked = false;
        } else { // 第一次初始化
            this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏  
            // 设置屏幕布局样式，去除状态栏，设置为全屏
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The capture screen is fixed to landscape; applyOrientation later changes it only to
            // show a shot.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 保存上下文关系，主要是设置此处可以使用屏幕信息的尺寸
            ConfigManager.getInstance().saveContext();
            ConfigManager.getInstance().setContext(this); // 切换当前上下文管理对象
            // 1. 获取选择的照相操作类型
            initFromIntent();
            // Only builds the detector; the sensor listener is registered in onResume.
            initOrientationSensor();

        }
    }

    /**
     * 监听系统的按键事件 .<br>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is passed on only when photoObj allows cancelling, after the global listener hears
        // false. Every other key, and Back when photoObj is null or not cancelable, is consumed by
        // returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (photoObj != null && photoObj.cancelable)) { // 返回按键事件
            notifyFlashEnabled(false);
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * 界面销毁处理 .<br>
     */
    @Override
    protected void onDestroy() {
        // SaveBitmapTask took its own reference to the path when built, so clearing the field here
        // does not affect a write still running.
        outputPath = null;
        photoObj = null;
        super.onDestroy();
    }

    /**
     * 图库中选取的图片处理 .<br>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Handles only the picker request with a non-null data Uri; anything else, including
        // backing out of the picker, ends as RESULT_CANCELED.
        if ((requestCode == REQUEST_CODE_GALLERY) && (intent != null) && (intent.getData() != null)) {
            Uri selectedImage = intent.getData(); // 获取图片资源地址

            // Resolves the content Uri to a file path through the MediaStore DATA column; a null
            // cursor or empty result leaves imagePath null, which counts as a failed copy.
            Cursor cursor = getContentResolver().query(selectedImage, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            String imagePath = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            // 复制图片文件
            boolean isSuccess = (imagePath != null) && FileManager.copyRes(imagePath, outputPath);
            // Success sets RESULT_OK and tells the listener true; failure logs, sets the custom
            // error result and tells it false. Both paths finish.
            if (isSuccess) { // 复制文件成功
                this.setResult(Activity.RESULT_OK);
                notifyFlashEnabled(true);
            } else { // 保存错误
                AnySignLogger.saveExceptionInfo(new Exception("CameraActivity 245: copy file failed"), true);
                this.setResult(31050207);
                notifyFlashEnabled(false);
            }
            finish();
        } else { // 未获取到有效图片
            // 2.退出当前Activity
            this.setResult(Activity.RESULT_CANCELED); 
            notifyFlashEnabled(false);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * 旋转后重新设置摄像头（包括显示方向等等）. <br>
     */
    private void reinitCamera() {

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置方向
        ConfigManager.getInstance().setContext(this);
        buildCameraLayout(); // 设置布局样式
        initOrientationSensor();

        orientation = 0x99;
        active = true; // 恢复为可操作状态
    }

    /**
     * 构建拍照的预览界面并显示 .<br>
     */
    final void buildCameraLayout() {

        // Builds the whole capture view tree and its listeners and makes it the content view; used
        // on first start with BUNDLE_OPER_TYPE_PHOTO and again by resetCamera on retake. A black
        // FrameLayout holds the preview layer and, above it, a guide layer with the right-hand
        // control panel and the tip text.
        final Activity activity = this.activity;
        final ConfigManager configModel = ConfigManager.getInstance();

        FrameLayout parent = new FrameLayout(activity); // 父容器布局
        parent.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        parent.setBackgroundColor(Color.BLACK);

        RelativeLayout child = new RelativeLayout(activity);
        child.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The preview is given 1280 and 720 plus the photo's front-camera and quality settings;
        // photoObj must be non-null here.
        Preview preview = new Preview(activity, 1280, 720, photoObj.useFrontCam, photoObj.quality);
        preview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        preview.setId(ID_PREVIEW);
        ((RelativeLayout.LayoutParams) preview.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); // 设置当前为中心对齐

        // 提示信息框
        RelativeLayout guideLayout = new RelativeLayout(activity);
        guideLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView tip = new TextView(activity);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); // 提示框水平居中
        // tipsConfig supplies text, size, colour and dp paddings; dipToPixel converts left, top
        // and right, and bottom padding stays 0.
        TipsConfig textConfig = photoObj.tipsConfig; 
        tip.setLayoutParams(lps);

        tip.setText(textConfig.msg); // 设置提示信息内容
        tip.setTextSize(textConfig.msgSize); // 设置文字大小
        tip.setTextColor(textConfig.color); // 设置字体颜色

        // 设置内边距
        tip.setPadding(configModel.dipToPixel(textConfig.left), configModel.dipToPixel(textConfig.top), configModel.dipToPixel(textConfig.right), 0); 

        tip.setId(ID_TIPS_TEXT);

        // 构建右侧动作区域布局（作用是设置一个背景颜色）
        FrameLayout buttonLayout = new FrameLayout(activity);
        // The control panel is one eighth of the screen width and full height, pinned right; a
        // 1920 px wide screen gives 240 px.
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 8, LayoutParams.MATCH_PARENT));
        ((RelativeLayout.LayoutParams) buttonLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        
        buttonLayout.setBackgroundColor(Color.parseColor("#46000000")); // 设置按钮背景颜色
        buttonLayout.setId(ID_CONTROL_PANEL); // 设置按钮控制面板（按钮布局）

        // 相机框
        RelativeLayout cameraLayout = new RelativeLayout(activity);
        cameraLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ImageButton shootButton = new ImageButton(activity);
        // The shutter is a square one twelfth of the screen width, 160 px on a 1920 px screen,
        // centred in the panel.
        shootButton.setLayoutParams(new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 12, configModel.getScreenWidthPixals() / 12));
        ((RelativeLayout.LayoutParams) shootButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); // 设置拍照按钮的位置为布局居中
        shootButton.setBackgroundColor(Color.TRANSPARENT);
        shootButton.setBackgroundDrawable(configModel.getCameraShootBtn());
        shootButton.setId(ID_SHOOT_BUTTON);

        ImageButton closeButton = new ImageButton(activity);
        // Close button and switch box are squares of width / 18, 106 px on a 1920 px screen by
        // integer division, pinned to top and bottom with the same getFitPxSize(150) margin.
        RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 18,
                configModel.getScreenWidthPixals() / 18);
        closeButtonLp.topMargin = configModel.getFitPxSize(150);
        closeButtonLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeButtonLp);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setBackgroundDrawable(configModel.getCameraCloseBtn());
        closeButton.setId(ID_CLOSE_BUTTON);

        // 底部Bar样式
        LinearLayout checkLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams checkLayoutLp = new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 18,
                configModel.getScreenWidthPixals() / 18);
        checkLayoutLp.bottomMargin = configModel.getFitPxSize(150);
        checkLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        checkLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        checkLayout.setLayoutParams(checkLayoutLp);
        checkLayout.setOrientation(LinearLayout.VERTICAL);
        checkLayout.setGravity(Gravity.CENTER);

        CheckBox checkBox = new CheckBox(activity);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        checkBox.setBackgroundDrawable(configModel.getCameraSwitchBtn());
        // A transparent button drawable hides the checkbox tick so only the background image
        // shows.
        checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT)); // 前后摄像头切换的按钮
        checkBox.setId(ID_CHECKBOX);

        // Without a front camera the switch is disabled and gets no listener; otherwise it starts
        // checked as useFrontCam says and changes go to CameraSwitchListener.
        if (!CameraHelper.hasFrontCamera()) { // 没有前置摄像头
            checkBox.setEnabled(false); // 设置切换按键不可用
        } else { // 支持前置摄像头，加入监听
            checkBox.setChecked(photoObj.useFrontCam); // 设置是否选中和前置摄像头一样
            checkBox.setOnCheckedChangeListener(new CameraSwitchListener(this, checkBox, preview)); // 前后摄像头切换监听
        }
        checkLayout.addView(checkBox);

        child.addView(preview);

        cameraLayout.addView(closeButton);
        cameraLayout.addView(shootButton);
        cameraLayout.addView(checkLayout);
        buttonLayout.addView(cameraLayout);
        guideLayout.addView(buttonLayout); // 控制按钮区域
        guideLayout.addView(tip); // 提示框
        // The preview layer is added before the guide layer, so the controls draw over the camera
        // image; the focus cover that follows is posted so CoverInstaller sizes it after the
        // preview has been measured.
        parent.addView(child);
        parent.addView(guideLayout);

        // 加入对焦框
        parent.post(new CoverInstaller(this, preview, activity, child));

        // The tree is kept in rootLayout so the shutter and close buttons can be looked up by id
        // below.
        rootLayout = parent;

        // 相机初始化
        this.preview = (Preview) rootLayout.findViewById(ID_PREVIEW);
        final Preview cameraPreview = this.preview;
        displayState = MODE_TAKE_PHOTO; // 照相
        // Face detection is switched on in a posted runnable, on a later main-thread turn rather
        // than during construction.
        if (null != photoObj && photoObj.openFaceDetection) {
            cameraPreview.post(new Runnable() {
                public final void run() {
                    cameraPreview.setFaceDetection(true);
                }
            });
        }

        // On true the camera is ready and configurePictureSize sets the JPEG size; on false the
        // screen ends with the custom error result after the global listener hears
        // setPreviewEnabled(false).
        cameraPreview.setCameraCallback(new CameraStateListener() {
            public final void setPreviewEnabled(boolean camera) {
                if (camera) {
                    configurePictureSize();
                } else {
                    setResult(31050206);
                    // 回调异常处理
                    notifyPreviewEnabled(false);
                    finish();
                }
            }

            public final void setFlashEnabled(boolean flash) {
                // do nothing
            }
        }); // 设置摄像头的管理
        // Looked up on rootLayout, since the tree becomes the content view only at the end of this
        // method.
        final ImageButton shootButtonView = (ImageButton) rootLayout.findViewById(ID_SHOOT_BUTTON);
        final ImageButton closeButtonView = (ImageButton) rootLayout.findViewById(ID_CLOSE_BUTTON);

        // 对焦结束后拍照
        final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
            // Called with the autofocus result, or directly with success true and a null camera
            // when the preview has no autofocus; a picture is requested whatever success reports.
            public final void onAutoFocus(boolean success, Camera camera) {
                // A camera released while focusing takes no picture, so the shutter is freed.
                capturing = null != cameraPreview.getCameraInstance();
                cameraPreview.takePicture(null, null, pictureCallback);
            }
        };

        // Close tells the global listener false and then finishes, which also restores
        // ConfigManager's context.
        closeButtonView.setOnClickListener(new View.OnClickListener() { // 关闭按钮事件
            public final void onClick(View v) {
                notifyFlashEnabled(false);
                finish();
            }
        });

        shootButtonView.setOnClickListener(new View.OnClickListener() { // 拍照的操作处理事件
            public final void onClick(View v) {

                // capturing blocks a second tap; with autofocus it takes autoFocus's return value,
                // so a false return frees the shutter at once.
                if (!capturing) {
                    capturing = true;
                    if (cameraPreview.supportAutoCamera) { // 自动对焦处理
                        capturing = cameraPreview.autoFocus(null, focusCallback);
                    } else {
                        // Without autofocus the callback runs synchronously within the click.
                        focusCallback.onAutoFocus(true, null);
                    }
                }
            }
        });

        // Replacing the content view discards the confirm layout after a retake.
        setContentView(rootLayout); // 显示拍照界面
        // Re-enables rotation handling that showPreviewResult switched off.
        active = true;
    }


    /**
     * 旋转后重新设置摄像头（包括显示方向等等）. <br>
     */
    private void resetCamera() {
        // Rebuilds the capture screen on retake; landscape is requested again because
        // applyOrientation may have turned the screen, and the accelerometer is registered here
        // because onResume does not run for a retake.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置方向
        ConfigManager.getInstance().setContext(this);
        buildCameraLayout(); // 设置布局样式
        // A new OrientationDetector is seeded with the current display rotation.
        initOrientationSensor();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // 0x99 makes animateRotation skip the first change after the rebuild and makes
        // showPreviewResult treat the orientation as 0 until a real value arrives.
        orientation = 0x99;
        active = true; // 恢复为可操作状态
    }

    /**
     * 执行挂起的重置：照片被拒绝后回到拍照界面 .<br>
     */
    final void executeRotation() {
        rotationPending = false;
        resetCamera();
    }

    /**
     * 是否前置预览界面已经存储过数据 .<br>
     *
     * @param savedInstanceState Bundle对象
     * @return 是否true/false
     */
    private static boolean isPreviewSaved(Bundle savedInstanceState) {
        // True only when a bundle exists and its flag, written from orientationLocked, is true; a
        // fresh start passes null.
        return (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_PREVIEW_SAVED));
    }

    /**
     * 默认情况，根据Intent携带数据打开相应的界面 .<br>
     */
    private void initFromIntent() {
        // Expects the launching intent to carry extras with output, BUNDLE_PHOTO_CONFIG_KEY and
        // BUNDLE_OPER_TYPE.
        final int operType;
        Bundle bundle = getIntent().getExtras();
        outputPath = bundle.getString("output"); // 输出路径
        photoConfigKey = bundle.getInt(BUNDLE_PHOTO_CONFIG_KEY); // 照片配置数据存储Id
        CameraHelper.getInstance(this);
        // The photo settings must already be pending in CameraHelper, since the camera layout
        // reads them directly.
        photoObj = CameraHelper.getPendingPhoto();
        operType = bundle.getInt(BUNDLE_OPER_TYPE);

        // 1 builds the camera screen and 2 opens the picker; any other value, including a missing
        // extra read as 0, cancels at once.
        switch (operType) { // 1. 获取操作类型

            case BUNDLE_OPER_TYPE_PHOTO: // 照相
                // 初始化相机操作界面
                buildCameraLayout();
                break;
            case BUNDLE_OPER_TYPE_GALLERY: // 图库
                // 初始化图库操作界面
                openGallery();
                break;
            default: // 2.退出当前Activity
                this.setResult(Activity.RESULT_CANCELED);
                notifyFlashEnabled(false);
                finish();
                break;
        }
    }

    /**
     * 配置照相机相关信息 .<br>
     */
    private void configurePictureSize() {
        // Picks the supported picture size closest to a target by the sum of width and height
        // differences, the target being the preview size when both preview dimensions are
        // non-zero, otherwise the photo size. Ties keep the earlier size and an empty list leaves
        // the photo size; for a 1280x720 target, 1920x1080 (gap 1000), 1280x960 (240) and 1280x720
        // (0) yield 1280x720.
        Camera camera = preview.getCameraInstance(); // 获取当前预览使用照相机
        this.cameraId = preview.getCameraId(); // 照相机Id
        // With no camera or no photo settings the camera keeps its own parameters.
        if ((camera != null) && (photoObj != null)) {
            try {
                Camera.Parameters param = camera.getParameters(); // 照相机设置参数
                List<Camera.Size> sizeList = param.getSupportedPictureSizes(); // 照相后照片尺寸大小
                int cameraWidth = photoObj.widthPx;
                int cameraHeight = photoObj.heightPx;
                int minGap = Integer.MAX_VALUE; // 当前最小差值
                // 预览界面的高或宽为0时
                if ((photoObj.previewHeightPx == 0) || (photoObj.previewWidthPx == 0)) {
                    // 具体根据照片的宽度高度比较
                    for (Camera.Size size : sizeList) {
                        int gap = Math.abs(size.width - photoObj.widthPx) + Math.abs(size.height - photoObj.heightPx);
                        if (minGap > gap) {
                            minGap = gap;
                            cameraWidth = size.width;
                            cameraHeight = size.height;
                        }
                    }

                } else { // 根据预览图像来计算比较
                    for (Camera.Size size : sizeList) {
                        int gap = Math.abs(size.width - photoObj.previewWidthPx) + Math.abs(size.height - photoObj.previewHeightPx);
                        if (minGap > gap) {
                            minGap = gap;
                            cameraWidth = size.width;
                            cameraHeight = size.height;
                        }
                    }
                }
                // 设置参数尺寸及图像质量
                param.setPictureSize(cameraWidth, cameraHeight);
                param.setJpegQuality(photoObj.quality);
                camera.setParameters(param);
            } catch (Exception e) {
                // A failure here is printed and the camera keeps its previous settings.
                e.printStackTrace();
            }

        }
    }

    /**
     * 打开相册选择图片 .<br>
     */
    private void openGallery() {

        // The choice comes back in onActivityResult under REQUEST_CODE_GALLERY.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GALLERY);
    }

    /**
     * 后台保存照片并结束界面. <br>
     */
    private void saveBitmapAndFinish(Bitmap bitmap) throws Exception {

        // 在后台线程中保存位图
        new Thread(new SaveBitmapTask(this, bitmap)).start();
        // The result is set and the screen finishes without waiting for the thread; whether the
        // write worked is reported only through the global listener from SaveBitmapTask.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 构建预览布局 .<br>
     * @return                FrameLayout对象
     */
    private FrameLayout buildPreviewLayout() {
        final Activity activity = this.activity;
        final ConfigManager configModel = ConfigManager.getInstance();

        FrameLayout parent = new FrameLayout(activity); // 父容器布局
        parent.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        parent.setBackgroundColor(Color.BLACK);

        RelativeLayout child = new RelativeLayout(activity);
        child.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Preview preview = new Preview(activity, 1280, 720, photoObj.useFrontCam, photoObj.quality);
        preview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        preview.setId(ID_PREVIEW);
        ((RelativeLayout.LayoutParams) preview.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); // 设置当前为中心对齐

        // 提示信息框
        RelativeLayout guideLayout = new RelativeLayout(activity);
        guideLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView tip = new TextView(activity);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); // 提示框水平居中
        TipsConfig textConfig = photoObj.tipsConfig; 
        tip.setLayoutParams(lps);

        tip.setText(textConfig.msg); // 设置提示信息内容
        tip.setTextSize(textConfig.msgSize); // 设置文字大小
        tip.setTextColor(textConfig.color); // 设置字体颜色

        // 设置内边距
        tip.setPadding(configModel.dipToPixel(textConfig.left), configModel.dipToPixel(textConfig.top), configModel.dipToPixel(textConfig.right), 0); 

        tip.setId(ID_TIPS_TEXT);

        // 构建右侧动作区域布局（作用是设置一个背景颜色）
        FrameLayout buttonLayout = new FrameLayout(activity);
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 8, LayoutParams.MATCH_PARENT));
        ((RelativeLayout.LayoutParams) buttonLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        
        buttonLayout.setBackgroundColor(Color.parseColor("#46000000")); // 设置按钮背景颜色
        buttonLayout.setId(ID_CONTROL_PANEL); // 设置按钮控制面板（按钮布局）

        // 相机框
        RelativeLayout cameraLayout = new RelativeLayout(activity);
        cameraLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ImageButton shootButton = new ImageButton(activity);
        shootButton.setLayoutParams(new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 12, configModel.getScreenWidthPixals() / 12));
        ((RelativeLayout.LayoutParams) shootButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); // 设置拍照按钮的位置为布局居中
        shootButton.setBackgroundColor(Color.TRANSPARENT);
        shootButton.setBackgroundDrawable(configModel.getCameraShootBtn());
        shootButton.setId(ID_SHOOT_BUTTON);

        ImageButton closeButton = new ImageButton(activity);
        RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 18,
                configModel.getScreenWidthPixals() / 18);
        closeButtonLp.topMargin = configModel.getFitPxSize(150);
        closeButtonLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeButtonLp);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setBackgroundDrawable(configModel.getCameraCloseBtn());
        closeButton.setId(ID_CLOSE_BUTTON);

        // 底部Bar样式
        LinearLayout checkLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams checkLayoutLp = new RelativeLayout.LayoutParams(configModel.getScreenWidthPixals() / 18,
                configModel.getScreenWidthPixals() / 18);
        checkLayoutLp.bottomMargin = configModel.getFitPxSize(150);
        checkLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        checkLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        checkLayout.setLayoutParams(checkLayoutLp);
        checkLayout.setOrientation(LinearLayout.VERTICAL);
        checkLayout.setGravity(Gravity.CENTER);

        CheckBox checkBox = new CheckBox(activity);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        checkBox.setBackgroundDrawable(configModel.getCameraSwitchBtn());
        checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT)); // 前后摄像头切换的按钮
        checkBox.setId(ID_CHECKBOX);

        if (!CameraHelper.hasFrontCamera()) { // 没有前置摄像头
            checkBox.setEnabled(false); // 设置切换按键不可用
        } else { // 支持前置摄像头，加入监听
            checkBox.setChecked(photoObj.useFrontCam); // 设置是否选中和前置摄像头一样
            checkBox.setOnCheckedChangeListener(new CameraSwitchListener(this, checkBox, preview)); // 前后摄像头切换监听
        }
        checkLayout.addView(checkBox);

        child.addView(preview);

        cameraLayout.addView(closeButton);
        cameraLayout.addView(shootButton);
        cameraLayout.addView(checkLayout);
        buttonLayout.addView(cameraLayout);
        guideLayout.addView(buttonLayout); // 控制按钮区域
        guideLayout.addView(tip); // 提示框
        parent.addView(child);
        parent.addView(guideLayout);

        // 加入对焦框
        parent.post(new CoverInstaller(this, preview, activity, child));

        return parent;
    }

    /**
     * 构造确认布局 .<br>
     *
     * @return 相对布局对象
     */
    private RelativeLayout buildConfirmLayout() {
        // Builds the result screen: a full-size PhotoPreviewView with a bottom bar split into
        // retake and confirm halves; showPreviewResult attaches the listeners.
        final ConfigManager configModel = ConfigManager.getInstance();

        RelativeLayout parent = new RelativeLayout(activity);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.setBackgroundColor(Color.BLACK);

        PhotoPreviewView img = new PhotoPreviewView(activity);
        img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        img.setId(ID_HEADER);
        ((RelativeLayout.LayoutParams) img.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        LinearLayout bottomLayout = new LinearLayout(activity);
        // The bar is a seventh of the screen height, 154 px on a 1080 px tall screen.
        bottomLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConfigManager.getInstance().getScreenHeightPixals() / 7));
        ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomLayout.setId(ID_BOTTOM_BAR);

        LinearLayout confirmLayout = new LinearLayout(activity);
        confirmLayout.setOrientation(LinearLayout.VERTICAL);
        confirmLayout.setId(ID_CONTENT_LAYOUT);
        confirmLayout.setGravity(Gravity.CENTER);
        // Both halves use MATCH_PARENT with weight 1, so they share the bar equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // 确认界面
        confirmLayout.setLayoutParams(params);

        ImageView okImg = new ImageView(activity);
        okImg.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOk());
        okImg.setLayoutParams(new LinearLayout.LayoutParams(configModel.getScreenWidthPixals() / 18, configModel.getScreenWidthPixals() / 18));

        TextView ok = new TextView(activity);
        ok.setText(PromptText.confirmLabel);
        ok.setTextColor(Color.WHITE);
        ok.setGravity(Gravity.CENTER);
        ok.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        confirmLayout.addView(okImg);
        confirmLayout.addView(ok);
        confirmLayout.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());

        LinearLayout deletelayout = new LinearLayout(activity);
        deletelayout.setOrientation(LinearLayout.VERTICAL);
        deletelayout.setId(ID_RESULT_BOTTOM);
        deletelayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // 取消界面
        deletelayout.setLayoutParams(deleteParams);

        ImageView delteImg = new ImageView(activity);
        delteImg.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcel());
        delteImg.setLayoutParams(new LinearLayout.LayoutParams(configModel.getScreenWidthPixals() / 18, configModel.getScreenWidthPixals() / 18));

        TextView deleteText = new TextView(activity);
        deleteText.setText(PromptText.retakeLabel);
        deleteText.setTextColor(Color.WHITE);
        deleteText.setGravity(Gravity.CENTER);
        deleteText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        deletelayout.addView(delteImg);
        deletelayout.addView(deleteText);
        deletelayout.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcelBg());

        // Retake is added first, so it sits on the left and confirm on the right.
        bottomLayout.addView(deletelayout);
        bottomLayout.addView(confirmLayout);

        parent.addView(img); // 展示照片
        parent.addView(bottomLayout); // 加入底部

        return parent;
    }

    /**
     * 通知全局回调的 setFlashEnabled .<br>
     * @param flashEnabled 回调参数
     */
    private static void notifyFlashEnabled(boolean flashEnabled) {

        // Forwards to the listener held by CameraCallbackHolder and does nothing when none is
        // registered.
        CameraCallbackHolder holder = CameraCallbackHolder.getInstance();
        CameraStateListener callback = holder.getCallback();
        if (callback != null) {
            callback.setFlashEnabled(flashEnabled);
        }
    }

    /**
     * 通知全局回调的 setPreviewEnabled .<br>
     * @param flashEnabled 回调参数
     */
    private static void notifyPreviewEnabled(boolean flashEnabled) {
        // Same as notifyFlashEnabled, but for setPreviewEnabled.
        CameraCallbackHolder holder = CameraCallbackHolder.getInstance();
        CameraStateListener callback = holder.getCallback();
        if (callback != null) {
            callback.setPreviewEnabled(flashEnabled);
        }
    }

    /**
     *  竖屏和横屏下的拍照处理.<br>
     *
     * @return true/false（如果竖屏，不进入确认界面 ）
     */
    private boolean applyOrientation() {
        // 横屏
        if (orientation == 0) {
            // 0 matches the locked landscape screen, so the caller shows the result directly.
            return false;
        } else if (orientation == 1) { // 竖屏拍照
            // Portrait shots turn the screen and return true; orientationLocked makes
            // onSaveInstanceState mark the state, so onCreate shows the retained bitmap.
            orientationLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else if (orientation == 2) { // 反向横屏

            // Reverse landscape turns the screen too but returns false, so the caller still shows
            // the result itself.
            orientationLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            return false;
        } else if (orientation == 3) { // 反向竖屏
            orientationLocked = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            return true;
        }

        // Any other value, including the 0x99 rebuild sentinel, locks nothing.
        return false;
    }

    /**
     * 对图片预览界面进行填充 .<br>
     */
    private void showPreviewResult(Bitmap bitmap) {
        // With active false, sensor updates can no longer change orientation while the result is
        // shown, which keeps the rotation below fixed.
        active = false; // 按键不可用
        if (null != preview) {
            preview.stopPreview(); // 预览停止
        }

        // 确认界面
        resultLayout = buildConfirmLayout();
        setContentView(resultLayout);
        final LinearLayout bottomBar = (LinearLayout) resultLayout.findViewById(ID_BOTTOM_BAR);
        View photoView = resultLayout.findViewById(ID_HEADER);
        // Tapping the photo toggles the confirm and retake bar between visible and invisible.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Found on the window, which works because resultLayout has just become the content view.
        final PhotoPreviewView headerImage = (PhotoPreviewView) findViewById(ID_HEADER); // 获取照片预览View

        // 处理生成后的旋转方向
        Matrix matrix = new Matrix();
        // Rotates by one quarter turn per orientation step about the bitmap centre: 1 gives 90
        // degrees, 3 gives 270, and 0x99 counts as 0.
        matrix.postRotate((orientation == 0x99 ? 0 : orientation) * 90, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A front camera in portrait gets an extra 180 degrees; orientation 3 then totals 450, the
        // same as 90.
        if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) && ((orientation == 3) || (orientation == 1))) {
            // 前置摄像头竖屏时再旋转180度
            matrix.postRotate(180, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
        }
        // 处理完成的数据再生成图片，对位图进行旋转
        final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // The source is recycled after the copy. `previewBitmap` refers to it, which is why
        // onRetainNonConfigurationInstance checks isRecycled.
        bitmap.recycle(); // 主要是释放原先的预览位图

        headerImage.setBitmap(rotated); // 具体生成
        final LinearLayout contentLayout = (LinearLayout) resultLayout.findViewById(ID_CONTENT_LAYOUT);
        final LinearLayout resultBottom = (LinearLayout) resultLayout.findViewById(ID_RESULT_BOTTOM);

        // One listener serves both halves and tells them apart by identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (view.equals(contentLayout)) { // 确认按钮
                    try {
                        // 设置结果
                        saveBitmapAndFinish(rotated);
                        // Cleared after finish was requested; the background task holds its own
                        // references to the bitmap and path.
                        photoObj = null; // 释放
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnySignLogger.saveExceptionInfo(e, true);
                        // If starting the save throws, the screen ends with the custom error
                        // result and a false flash notification.
                        setResult(31050207);
                        notifyFlashEnabled(false);
                        // 销毁当前窗体
                        finish();
                    }
                } else if (view.equals(resultBottom)) {
                    // 旋转后重置摄像头
                    resetCamera(); // 和直接拍照一样，造作组件和调整界面
                    // The shutter is freed after the capture screen is rebuilt, allowing the next
                    // shot.
                    capturing = false;
                }
            }

        };

        // PhotoProcessTask gets the analyzing prompt and the rotated bitmap and starts before the
        // two halves receive their listeners.
        PhotoProcessTask task = new PhotoProcessTask(this, activity, PromptText.analyzingMessage, rotated);
        // 执行相关操作
        task.execute("");
        contentLayout.setOnClickListener(listener);
        resultBottom.setOnClickListener(listener);
    }

    /**
     * 保存相关数据 .<br>
     * @param outState Bundle对象
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // onCreate's restore path reads the camera id, path and orientation saved here; the
        // bitmap is retained in onRetainNonConfigurationInstance.
        outState.putInt(KEY_CAMERA_ID, cameraId); // 保存摄像头标识

        // 照片配置Id
        outState.putSerializable(BUNDLE_PHOTO_CONFIG_KEY, photoConfigKey);
        // 存储信息
        outState.putString(KEY_IMAGE_BUFFER_LOCATION, outputPath);
        outState.putInt(KEY_ORIENTATION, orientation);
        // 预览窗体已保存标识
        outState.putBoolean(KEY_IS_PREVIEW_SAVED, orientationLocked);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hands the recreated activity the unrotated shot, or null when there is none or
     * showPreviewResult has already recycled it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // 预览位图存储处理
        if ((previewBitmap != null) && (!previewBitmap.isRecycled())) {
            return previewBitmap;
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // Registration pairs with the unregister in onPause, so no readings arrive while paused.
        super.onResume();
        if (sensorManager != null) { // 恢复当前传感器监听
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (Build.VERSION.SDK_INT > 11) { // 弱化系统栏显示
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Each close in this class goes through here, including Back via the superclass, so
     * ConfigManager's context is restored whichever button or error ends the screen.
     */
    @Override
    public void finish() {
        super.finish();
        ConfigManager.getInstance().restoreContext();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {

            case Sensor.TYPE_ACCELEROMETER:
                // Marks that an accelerometer reading has arrived; after that, each event's x, y
                // and z readings go to OrientationDetector, which may call back onRotate.
                sensorFlags = sensorFlags | 0x01;
                break;
            default:
                break;
        }
        if ((sensorFlags & 0x01) == 0x01) {
            // 根据方向角度处理
            orientationListener.update(event.values[SensorManager.DATA_X], event.values[SensorManager.DATA_Y], event.values[SensorManager.DATA_Z]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 设置监听，主要是为了监听方向的变化 .<br>
     */
    final void initOrientationSensor() {
        // Seeds a new OrientationDetector with the display's current rotation and wires its
        // callback; registration with the sensor manager is left to onResume or resetCamera.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int screenRotation = display.getRotation(); // 屏幕当前旋转方向
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // 获取方向传感器
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 加速度传感器
        orientationListener = new OrientationDetector(screenRotation);
        orientationListener.setListener(new OrientationDetector.RotationListener() {
            public final void onRotate(int newOrientation) {
                // animateRotation runs before orientation is stored because it compares the new
                // value with the old one; while active is false, changes are dropped entirely.
                if (active) { // 监听可用才可
                    animateRotation(newOrientation);
                    orientation = newOrientation;
                }
            }
        });
    }

    /**
     * 重新设置动画 .<br>
     *
     * @param newOrientation 新的方向
     */
    @SuppressLint("NewApi")
    private void animateRotation(int newOrientation) {

        // Skipped when nothing changed or orientation holds the 0x99 sentinel. Angles are negative
        // quarter turns, so 0 to 1 animates from 0 to -90 degrees and 3 to 0 from -270 back to 0.
        if ((newOrientation != orientation) && (orientation != 0x99)) {
            View checkButton = findViewById(ID_CHECKBOX);
            View closeButton = findViewById(ID_CLOSE_BUTTON);
            TextView tip = (TextView) findViewById(ID_TIPS_TEXT);
            View controlPane = findViewById(ID_CONTROL_PANEL);

            int fromDegrees = -orientation * 90;
            int toDegrees = -newOrientation * 90;

            // The switch and close buttons share one 500 ms rotation about their own centres;
            // fillAfter keeps them at the final angle. The shutter is not rotated.
            RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500l);
            rotate.setFillAfter(true);
            RotateAnimation rotateCloseButton = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateCloseButton.setDuration(500l);
            rotateCloseButton.setFillAfter(true);

            // rotate tip
            RotateAnimation rotateTip = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The tip turns in 50 ms instead, combined below with a move computed by
            // getTipsAnimationValues.
            rotateTip.setDuration(50l);
            rotateTip.setFillAfter(true);

            // 平移TIP
            TranslateAnimation translate = new TranslateAnimation(getTipsAnimationValues(fromDegrees, toDegrees).get(0), getTipsAnimationValues(fromDegrees, toDegrees).get(1),
                    getTipsAnimationValues(fromDegrees, toDegrees).get(2), getTipsAnimationValues(fromDegrees, toDegrees).get(3));

            translate.setDuration(50l);
            translate.setFillAfter(true);

            // 2D合成
            AnimationSet animationSet = new AnimationSet(true);
            // The set shares one interpolator between the move and the turn and also keeps the
            // final state.
            animationSet.addAnimation(translate);
            animationSet.addAnimation(rotateTip); 
            animationSet.setFillAfter(true);

            // Each view is null-checked in case the current content view lacks it.
            if (null != checkButton) {
                checkButton.startAnimation(rotate);
            }
            if (null != closeButton) { // 关闭按钮
                closeButton.startAnimation(rotate);
            }
            if (null != tip) { // 提示信息
                tip.startAnimation(animationSet);
            }
        }
    }

    /**
     * 当前方向对应的旋转角度.<br>
     *
     * @return 角度
     */
    private int getRotationAngle() {
        return -orientation * 90;
    }

    /**
     * 获取屏幕的偏移量 .<br>
     * 
     * @return 偏移量列表(第一个数值为x偏移量/第二个数值为y方向偏移量)
     */
    private List<Float> getScreenOffsets() {
        List<Float> values = new ArrayList<Float>();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        float xDetal = -width / 2;
        float yDetal = -height / 2;

        values.add(xDetal);
        values.add(yDetal);

        return values;
    }

    /**
     * 获取TIP的x/y方向上的偏移 .<br>
     * 
     * @param fromDegrees 起始角度
     * @param toDegrees 截至角度
     * @return [x起始, x截至, y起始, y截至]
     */
    private List<Float> getTipsAnimationValues(int fromDegrees, int toDegrees) {
        // Returns the tip's move as xFrom, xTo, yFrom, yTo; both starts are always 0. The ends
        // depend on the target angle -90, -180 or -270 reached from the listed start angles; any
        // other pair, such as a return to 0, leaves the tip in place. On a 1920x1080 display with
        // top 10 and left and right 0, turning 0 to -90 gives xTo = -(1080 - 40) / 2 = -520 and
        // yTo = -960 + 20 = -940.
        List<Float> values = new ArrayList<Float>();
        TipsConfig tipsConfig = photoObj.tipsConfig;

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        //起始/截至角度不同，平移距离不一样（TIP和屏幕坐标偏离）
        float xFromDeta = 0f;
        float yFromDeta = 0f;

        float xToDeta = 0f;
        float yToDeta = 0f;

        if (((fromDegrees == 0) && (toDegrees == -90)) || ((fromDegrees == -180) && (toDegrees == -90)) || ((fromDegrees == -270) && (toDegrees == -90))) {
            xToDeta = -(height - 4 * tipsConfig.top) / 2 + tipsConfig.left - tipsConfig.right;
            yToDeta = -(width / 2) + 2 * tipsConfig.top;
        }
        else if (((fromDegrees == -90) && (toDegrees == -180)) || ((fromDegrees == -270) && (toDegrees == -180)) || ((fromDegrees == 0) && (toDegrees == -180))) {
            xToDeta = 0;
            // The upside-down target moves the tip only vertically; in the same example yTo =
            // -1080 + 40 = -1040.
            yToDeta = -height + 4 * tipsConfig.top;
        }
        else if (((fromDegrees == 0) && (toDegrees == -270)) || ((fromDegrees == -180) && (toDegrees == -270)) || ((fromDegrees == -90) && (toDegrees == -270))) {
            // Mirrors the -90 case in x, +520 in the same example, with the same y.
            xToDeta = (height - 4 * tipsConfig.top) / 2 - tipsConfig.left + tipsConfig.right;
            yToDeta = -(width / 2) + 2 * tipsConfig.top;
        }

        values.add(xFromDeta);
        values.add(xToDeta);

        values.add(yFromDeta);
        values.add(yToDeta);

        return values;
    }

}
