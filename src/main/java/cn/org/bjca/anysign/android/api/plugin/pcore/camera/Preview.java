/*
 * Shows a live camera feed on its surface and controls that camera. surfaceCreated opens a camera
 * (front only when asked and present), sets flash off, auto focus and JPEG when listed as
 * supported, sets JPEG quality and display orientation, sizes itself to the preview's aspect
 * ratio, and starts the preview; surfaceDestroyed or a camera switch releases it. The
 * CameraStateListener hears false on any open failure and true once the first preview frame
 * arrives. Auto focus requests run one at a time, and face detection results go to the attached
 * CameraCoverListener.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraController;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraCoverListener;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraStateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览Camera对象实时录制的控件
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, CameraController {

    /**
     * 预览实际尺寸宽
     */
    public int mWidth = 0;
    /**
     * 预览实际尺寸高
     */
    public int mHeight = 0;

    /**
     * Camera对象的Callback接口
     */
    private CameraStateListener cameraCallback;
    /**
     * Camera对象本身
     */
    private Camera camera;
    /**
     * 本实例自身持有的SurfaceHolder对象
     */
    private SurfaceHolder holder;
    /**
     * 设备是否支持自动对焦
     */
    public boolean supportAutoCamera = false;
    /**
     * 标记是否打开前置摄像头
     */
    private boolean frontCamera = false;
    /**
     * Default 100, replaced only by a constructor quality in 1..100.
     */
    private int jpegQuality = 100;
    /**
     * -1 until openCamera picks a camera index; computeDisplayOrientation and FocusView use the
     * chosen index.
     */
    private int cameraId = -1;
    /**
     * Set while an autoFocus request is pending, so overlapping requests are refused. It is
     * cleared in the focus result callback, on failure, or when the camera is released; a
     * released camera sends no result, so the pending callback then gets a failure report.
     */
    private boolean autoFocusing = false;
    /**
     * Kept so that releasing the camera can report failure to whoever is still waiting for a focus
     * result.
     */
    private Camera.AutoFocusCallback pendingFocusCallback;
    private Context context;
    /**
     * Receives face detection results once setFaceDetection has registered its listener.
     */
    private CameraCoverListener cameraCover;
    /**
     * Target picture size, 1280x720 unless the constructor gives positive values; configureSizes
     * picks the closest supported picture size to it.
     */
    private int preferredWidth = 1280;
    private int preferredHeight = 720;

    /**
     * 创建指定请求分辨率、是否采用前置摄像头的Camera对象录制的Preview
     */
    public Preview(Context context, int width, int height, boolean front, int quality) {
        super(context);
        // Out-of-range values such as 0 or 150 leave the quality at 100.
        if (quality > 0 && quality <= 100) {
            this.jpegQuality = quality;
        }
        this.context = context;
        this.frontCamera = front;
        holder = getHolder();
        // Registering here makes the surface lifecycle drive opening and releasing the camera.
        holder.addCallback(this);
        setWillNotDraw(false);
        // Zero or negative width or height keeps the 1280x720 default.
        if (width > 0) {
            preferredWidth = width;
        }
        if (height > 0) {
            preferredHeight = height;
        }
    }

    /**
     * 创建非Java代码指定镜头、分辨率的Preview实例
     */
    public Preview(Context context, AttributeSet attrs) {
        // A view built from XML keeps the defaults: back camera, quality 100, preferred picture
        // size 1280x720.
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        setWillNotDraw(false);
    }

    /**
     * Preview创建时的初始化工作，调用openCamera()
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A front camera is opened only when one was requested and the device has one; otherwise
        // the back camera is used.
        openCamera(frontCamera && CameraHelper.hasFrontCamera());
    }

    /**
     * 处理Preview的销毁事宜
     */
    @SuppressLint("NewApi")
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (this.camera != null) {
            // The preview callback is cleared and face detection stopped before release; any
            // exception from stopping face detection is only printed, so release still happens.
            this.camera.setPreviewCallback(null);
            try {
                // 关闭人脸识别
                if (Build.VERSION.SDK_INT >= 14) {
                    this.camera.stopFaceDetection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            if (autoFocusing) {
                autoFocusing = false;
                pendingFocusCallback.onAutoFocus(false, null);
            }
        }
    }

    /**
     * 什么都不做
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 什么也不做
    }

    /**
     * Zeroing the layout size makes configureSizes measure against the screen instead of the size
     * set for the previous camera.
     */
    public boolean switchToCamera(boolean front) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = 0;
            lp.width = 0;
        }
        return openCamera(front);
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    /**
     * 打开前置或后置摄像头，找不到对应朝向时使用最后一个摄像头
     *
     * @param front 是否打开前置摄像头
     * @return 是否打开成功
     */
    @SuppressLint("NewApi")
    private boolean openCamera(boolean front) {

        // Any open camera is torn down in the same order as surfaceDestroyed before another is
        // opened.
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            try {
                // 关闭人脸识别
                if (Build.VERSION.SDK_INT >= 14) {
                    this.camera.stopFaceDetection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            if (autoFocusing) {
                autoFocusing = false;
                pendingFocusCallback.onAutoFocus(false, null);
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            int numberOfCameras = Camera.getNumberOfCameras();
            this.cameraId = -1;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The first camera with the requested facing wins; non-matching cameras still update
            // cameraId, so with no match the last index is used. Example: cameras 0 and 1 both
            // face back and front is requested, so cameraId ends at 1.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);

                if (!front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    this.cameraId = i;
                    break;
                } else if (front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    this.cameraId = i;
                    break;
                } else {
                    this.cameraId = i;
                }
            }

            try {
                this.camera = Camera.open(this.cameraId);
            } catch (Exception e) {
                if (cameraCallback != null) {
                    cameraCallback.setPreviewEnabled(false);
                }
                return false;
            }
        } else {
            try {
                // On old platforms the no-argument open is used and cameraId is left unchanged.
                this.camera = Camera.open();
            } catch (Exception e) {
                if (cameraCallback != null) {
                    cameraCallback.setPreviewEnabled(false);
                }
                return false;
            }
        }
        // A null camera is treated like a failed open: the listener is told the preview is
        // disabled.
        if (this.camera == null) {
            if (this.cameraCallback != null) {
                cameraCallback.setPreviewEnabled(false);
            }
            return false;
        }

        Camera.Parameters parameters = this.camera.getParameters();
        List<String> flashModeList = parameters.getSupportedFlashModes();
        if (flashModeList != null) {
            // Flash is set to off only when the device lists that mode; focus mode and picture
            // format below follow the same rule.
            for (String flashMode : flashModeList) {

                if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
        }
        List<String> focusModeList = parameters.getSupportedFocusModes();
        if (focusModeList != null) {
            for (String focusMode : focusModeList) {

                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
        }
        List<Integer> formats = parameters.getSupportedPictureFormats();
        if (formats != null) {
            for (int f : formats) {

                if (f == ImageFormat.JPEG) {
                    parameters.setPictureFormat(ImageFormat.JPEG);
                }
            }
        }
        parameters.setJpegQuality(jpegQuality);
        PackageManager pm = context.getPackageManager();
        // CameraPhotoTaker reads this flag to decide whether to focus before taking a picture.
        supportAutoCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        // The returned angle has already been applied as the display orientation; 90 or 270 means
        // the preview is shown rotated, so configureSizes swaps width and height.
        int degree = computeDisplayOrientation(getContext(), cameraId, camera);

        configureSizes(parameters, degree == 90 || degree == 270);
        try {

            // A rejected parameter set is only printed, and opening continues.
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Bind the camera to the Surface
            this.camera.setPreviewDisplay(holder);
            final Camera c = this.camera;
            if (null != c) {
                c.startPreview();
                // This one-shot callback fires on the first preview frame, which is when the
                // listener is told the preview is enabled.
                c.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public final void onPreviewFrame(byte[] data, Camera camera) {
                        if (null != cameraCallback) {
                            cameraCallback.setPreviewEnabled(true);
                        }
                    }
                });
            }
        } catch (IOException e) {
            this.camera.release();
            this.camera = null;
            e.printStackTrace();
            if (cameraCallback != null) {
                cameraCallback.setPreviewEnabled(false);
            }
            return false;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public CameraStateListener getCameraCallback() {
        return cameraCallback;
    }

    /**
     * 处理预览尺寸——根据宽高比进行自动适应
     *
     * @param parameters camera.getParameters()
     * @param reverse    预览是否旋转了90度或270度，需交换宽高
     */
    @SuppressLint("NewApi")
    private void configureSizes(Camera.Parameters parameters, boolean reverse) {
        // Measures the available space, picks the tallest supported preview size, resizes the view
        // to that aspect ratio inside the space, and picks the picture size nearest the preferred
        // one.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        Point spaceSize = new Point();
        // Display.getSize is used above HONEYCOMB_MR1; older platforms read the width and height
        // directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            disp.getSize(spaceSize);
        } else {
            spaceSize.x = disp.getWidth();
            spaceSize.y = disp.getHeight();
        }
        // 扣除系统栏占用的高度
        spaceSize.y = spaceSize.y - ConfigManager.getInstance().getSystemBarHeight();
        int widthDst = 0;
        int heightDst = 0;
        int similar = Integer.MAX_VALUE;
        // 取高度最大的预览尺寸

        int wid = 0;
        int hei = 0;
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        // Keeps the first size with the greatest height; later sizes of equal height do not
        // replace it.
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.height > hei) {
                wid = size.width;
                hei = size.height;
            }
        }
        // When the display is rotated 90 or 270 degrees, width and height are swapped. The swapped
        // pair is what mWidth and mHeight hold; setPreviewSize receives the listed size unswapped.
        if (reverse) {
            widthDst = hei;
            heightDst = wid;
        } else {
            widthDst = wid;
            heightDst = hei;
        }

        parameters.setPreviewSize(wid, hei);

        // A layout that already has a positive width and height becomes the space, instead of the
        // screen minus the system bar.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width > 0 && params.height > 0) {
            spaceSize.x = params.width;
            spaceSize.y = params.height;
        }
        // Fits to the width when the preview's height/width ratio is not taller than the space,
        // otherwise fits to the height. Example: a rotated 1920x1080 preview gives 1080x1920; in a
        // 1080x2200 space, 1.78 <= 2.04, so the view becomes 1080 wide and 1080*1920/1080 = 1920
        // high.
        if (heightDst <= spaceSize.y && widthDst <= spaceSize.x) {
            if ((float) heightDst / widthDst <= (float) spaceSize.y / spaceSize.x) {
                params.width = spaceSize.x;
                params.height = (int) ((float) spaceSize.x * heightDst / widthDst);
                setLayoutParams(params);
            } else {
                params.width = (int) ((float) spaceSize.y * widthDst / heightDst);
                params.height = spaceSize.y;
                setLayoutParams(params);
            }
        } else if (heightDst > spaceSize.y && widthDst > spaceSize.x) {
            if ((float) heightDst / widthDst <= (float) spaceSize.y / spaceSize.x) {
                params.width = spaceSize.x;
                params.height = (int) ((float) spaceSize.x * heightDst / widthDst);
                setLayoutParams(params);
            } else {
                params.width = (int) ((float) spaceSize.y * widthDst / heightDst);
                params.height = spaceSize.y;
                setLayoutParams(params);
            }
        } else {
            // Exactly one side overflows and that side is fitted. Example: 1080x1920 in a
            // 1000x2000 space overflows only in width, giving 1000 wide and 1000*1920/1080 = 1777
            // high.
            if (heightDst > spaceSize.y) {
                params.width = (int) ((float) spaceSize.y * widthDst / heightDst);
                params.height = spaceSize.y;
                setLayoutParams(params);
            } else {
                params.width = spaceSize.x;
                params.height = (int) ((float) spaceSize.x * heightDst / widthDst);
                setLayoutParams(params);
            }

        }

        mWidth = widthDst;
        mHeight = heightDst;
        // The surface buffer uses the rotated preview size, which mWidth and mHeight also record.
        holder.setFixedSize(widthDst, heightDst);
        // The parent must be a RelativeLayout for this cast.
        RelativeLayout.LayoutParams imgViewParams = (RelativeLayout.LayoutParams) getLayoutParams();
        imgViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


        // 选取与期望分辨率最接近的照片尺寸
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        for (Camera.Size size : supportedPictureSizes) {
            // The width and height differences are added before taking the absolute value.
            // Example: for a 1280x720 target, 1920x1080 gives |-640 - 360| = 1000 and 640x480
            // gives |640 + 240| = 880, so 640x480 is chosen.
            int absDiff = Math.abs(preferredWidth - size.width + preferredHeight - size.height);
            if (absDiff < similar) {
                similar = absDiff;
                heightDst = size.height;
                widthDst = size.width;
            }
        }
        parameters.setPictureSize(widthDst, heightDst);

    }

    /**
     * Camera操作的Callback接口
     *
     * @param cameraCallbak
     */
    public void setCameraCallback(CameraStateListener cameraCallbak) {
        // The listener is consulted on each open failure and on the first preview frame, so it
        // must be set before the surface is created to hear the first result.
        this.cameraCallback = cameraCallbak;
    }

    /**
     * 触发自动对焦功能
     *
     * @param focus    对焦区域，为null时不设置对焦区域
     * @param callback 自动对焦完毕后的Callback回调实现
     * @return 是否成功发起对焦
     */
    @Override
    @SuppressLint("NewApi")
    public boolean autoFocus(android.graphics.Rect focus, final Camera.AutoFocusCallback callback) {
        // A request made while another is pending returns false without invoking its callback.
        if (autoFocusing) {
            return false;
        }
        autoFocusing = true;
        // Stored before any check so that surfaceDestroyed or openCamera can send a failure if the
        // camera is released mid-focus.
        pendingFocusCallback = callback;
        final Camera tempCamera = this.camera;
        if (tempCamera == null) {
            // With no camera the callback gets failure at once, on the caller's thread.
            callback.onAutoFocus(false, tempCamera);
            autoFocusing = false;
            return false;
        }
        Camera.Parameters parameters = null;
        // A focus area is set only on API 14 or later, with a non-null rect, and when the device
        // supports at least one area; otherwise focusing runs without an area.
        if (Build.VERSION.SDK_INT >= 14 && null != focus) {
            // 对焦区域
            parameters = tempCamera.getParameters();
            int maxAreaCount = parameters.getMaxNumFocusAreas();
            if (maxAreaCount > 0) {
                try {
                    List<Camera.Area> setAreas = parameters.getFocusAreas();
                    if (null == setAreas) {
                        setAreas = new ArrayList<>();
                    }
                    setAreas.clear();
                    // A single area replaces any earlier ones, with 1000 as its weight;
                    // Camera.Area expects the rect in the camera's -1000..1000 coordinate space.
                    setAreas.add(new Camera.Area(focus, 1000));
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(setAreas);
                    tempCamera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the area cannot be applied, failure is reported and no focus is started.
                    callback.onAutoFocus(false, tempCamera);
                    autoFocusing = false;
                    return false;
                }
            }
        }
        try {
            tempCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public final void onAutoFocus(boolean success, Camera camera) {
                    // The caller's callback runs before the flag is cleared, so an autoFocus call
                    // made from inside that callback is refused.
                    callback.onAutoFocus(success, camera);
                    autoFocusing = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onAutoFocus(false, tempCamera);
            autoFocusing = false;
            return false;
        }
        return true;
    }

    @Override
    public void setCameraCover(CameraCoverListener cover) {
        this.cameraCover = cover;
    }

    @Override
    public Camera getCameraInstance() {
        return camera;
    }

    /**
     * 人脸识别支持，用于对焦区域设置
     */
    @Override
    @SuppressLint("NewApi")
    public void setFaceDetection(boolean enabled) {
        // Works only with an open camera on API 14 or later, and only when the camera can detect
        // at least one face.
        if (null != camera && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Camera.Parameters params = camera.getParameters();
            int max = params.getMaxNumDetectedFaces();

            if (max > 0) {

                // The listener is registered before detection starts so the first results are
                // forwarded to cameraCover; a failure to start is only printed.
                camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                    @Override
                    public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
                        if (null != cameraCover) {
                            cameraCover.onFacesDetected(faces);
                        }
                    }
                });
                try {
                    camera.startFaceDetection();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public int getMaximumSupportedDetectableFaces() {
        // Returns 0 when no camera is open or the platform is below API 14.
        if (null != camera && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Camera.Parameters params = camera.getParameters();
            return params.getMaxNumDetectedFaces();
        }
        return 0;
    }

    @Override
    public void stopPreview() {
        // Both this and takePicture do nothing when no camera is open.
        if (null != camera) {
            camera.stopPreview();
        }
    }

    @Override
    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
        if (null != camera) {
            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    }

    /**
     * 根据屏幕旋转角度和摄像头朝向计算并设置预览方向。
     *
     * @return The rotation angle in degrees relative to the orientation of the camera. This value can be passed to {@link Camera#setDisplayOrientation(int)} and {@link Camera.Parameters#setRotation(int)}.
     */
    private static int computeDisplayOrientation(Context ctx, int cameraId, Camera camera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        // Maps the display's rotation constant to degrees; other values leave 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // compute the rotation angle for the camera.
        int result;
        // A front camera's preview is mirrored, so its offset is negated. Example: front sensor at
        // 270 with rotation 0 gives (360 - 270) % 360 = 90; a back sensor at 90 with rotation 0
        // gives (90 - 0 + 360) % 360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        // Applying the orientation here is a side effect that openCamera relies on; the caller
        // only uses the returned angle to size the view.
        camera.setDisplayOrientation(result);
        return result;
    }
}
