/*
 * Shows a live Android camera preview in a SurfaceView and fronts that camera for focus, face
 * detection and capture. Creating the surface opens the front or back camera. Opening sets flash,
 * focus mode, JPEG format and quality, display orientation, preview and picture sizes, then starts
 * preview and reports the first frame to the ControlListener. Destroying the surface releases the
 * camera, and resetCamera reopens it. The focusing flag and pendingFocusCallback allow one
 * autofocus request at a time, and every release path fails the pending request.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, CameraController
{
    /**
     * Receives detected faces only after setFaceDetection was called with detect set to true; it
     * may be null, and is then skipped.
     */
    private FaceOverlay faceListener;

    /**
     * The front camera is requested on surface creation only when this is true and
     * CameraHelper.hasFrontCamera() also returns true.
     */
    private boolean frontCamera = false;
    private int viewWidth;
    private int viewHeight;
    /**
     * Refreshed on each open that gets past Camera.open, from the device-wide autofocus feature
     * flag rather than from the opened camera's focus modes.
     */
    public boolean autoFocusSupported = false;
    /**
     * Stays -1 when the device reports no cameras; otherwise it holds the index chosen by the last
     * openCamera call.
     */
    private int cameraId = -1; // 摄像头序号

    private Camera camera = null;
    private SurfaceHolder holder;// 照像机的frame

    private Context context;

    /**
     * The desired size is used only to rank picture sizes, never preview sizes.
     */
    private int desiredWidth = 1280;
    private int desiredHeight = 720;
    private int jpegQuality = 100;
    /**
     * True from the moment autoFocus accepts a request until its result, a failure path or a
     * camera release clears it.
     */
    private boolean focusing = false;
    private Camera.AutoFocusCallback pendingFocusCallback;

    private ControlListener previewListener;

    /**
     * When true, the camera's preview size is left unchanged, but the view is still laid out from
     * the tallest supported preview size.
     */
    private boolean lockPreviewSize = false;

    /**
     * 初始化变量 SurfaceHolder 的作用:接口抽象类，获得长宽等参数 Camera相机
     */
    public CameraPreview(Context context, int desiredWidth, int desiredHeight, boolean frontCamera, int jpegQuality, boolean lockPreviewSize)
    {
        super(context);

        // A quality outside 1..100 keeps the default of 100; for example 0 or 150 both give 100.
        if (jpegQuality > 0 && jpegQuality <= 100)
        {
            this.jpegQuality = jpegQuality;
        }

        this.lockPreviewSize = lockPreviewSize;


        this.context = context;
        this.frontCamera = frontCamera;

        // Registering the callback defers opening the camera to surfaceCreated, so the constructor
        // itself never touches the camera.
        holder = getHolder();
        holder.addCallback(this);
        // A SurfaceView skips onDraw by default; clearing this flag lets draw and onDraw run.
        this.setWillNotDraw(false);

        // A width or height of zero or less keeps the 1280x720 default for that dimension only.
        if (desiredWidth > 0)
        {
            this.desiredWidth = desiredWidth;
        }

        if (desiredHeight > 0)
        {
            this.desiredHeight = desiredHeight;
        }
    }

    /**
     * SurfaceHolder 被创建的时候调用 这里实现打开相机
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0)
    {
        // The Surface has been created, acquire the camera and tell it where to draw.
        openCamera(frontCamera && CameraHelper.hasFrontCamera());
    }

    /**
     * SurfaceHolder被销毁的时候调用 关闭相机并释放相机资源 然后设置为null
     */
    @SuppressLint("NewApi")
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0)
    {
        // Teardown order: drop the frame callback, stop face detection (this throws if it was
        // never started, which is caught), stop preview, then release. Keep the same order in
        // openCamera.
        if (null != camera)
        {
            camera.setPreviewCallback(null);
            try
            {
                camera.stopFaceDetection();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            camera.stopPreview();
            camera.release();
            camera = null;
            // focusing is cleared before the pending callback gets its failure, so a new autoFocus
            // issued from inside that callback is accepted; it then finds no camera and fails too.
            if (focusing)
            {
                focusing = false;
                pendingFocusCallback.onAutoFocus(false, null);
            }
        }
    }

    /**
     * Nothing is resized here; the surface buffer size is fixed once in applyPreviewSize during
     * openCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
    {
    }

    /**
     * Zeroing the layout size makes applyPreviewSize size the view from the screen again instead
     * of from the previous camera's layout. The result is whatever openCamera returns.
     */
    public boolean resetCamera(boolean front)
    {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null)
        {
            params.height = 0;
            params.width = 0;
        }
        return openCamera(front);
    }

    @Override
    public int getCameraId()
    {
        return cameraId;
    }

    /**
     * 打开相机
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    private boolean openCamera(boolean front)
    {
        // A held camera is released first, because Camera.open cannot open a camera that is still
        // held, even by this view.
        if (null != camera)
        {
            camera.setPreviewCallback(null);
            try
            {
                camera.stopFaceDetection();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            camera.stopPreview();
            camera.release();
            camera = null;
            if (focusing)
            {
                focusing = false;
                pendingFocusCallback.onAutoFocus(false, null);
            }
        }

        int cameraCount = Camera.getNumberOfCameras();
        cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();

        // The first camera facing the wanted way wins. When none does, cameraId ends on the last
        // index checked; for example, two back cameras with front true give cameraId 1.
        for (int i = 0; i < cameraCount; i++)
        {
            Camera.getCameraInfo(i, info);
            if (front == false && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                cameraId = i;
                break;
            }
            else if (front && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                cameraId = i;
                break;
            }
            else
            {
                this.cameraId = i;
            }
        }

        // Open failures, whether thrown or a null result, report preview false to the listener and
        // return false, leaving camera null.
        try
        {
            camera = Camera.open(cameraId);
        }
        catch (Exception e)
        {
            if (previewListener != null)
            {
                previewListener.onPreviewStateChanged(false);
            }
            return false;
        }

        if (null == camera)
        {
            if (previewListener != null)
            {
                previewListener.onPreviewStateChanged(false);
            }
            return false;
        }

        Camera.Parameters params = camera.getParameters();

        // Each of these three loops changes a parameter only when the device lists the value as
        // supported; otherwise the device default stays.
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null)
        {
            for (String flashMode : flashModes)
            {
                if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
                {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
        }

        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null)
        {
            for (String focusMode : focusModes)
            {
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO))
                {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
        }

        List<Integer> formats = params.getSupportedPictureFormats();
        if (formats != null)
        {
            for (int format : formats)
            {
                if (format == ImageFormat.JPEG)
                {
                    params.setPictureFormat(ImageFormat.JPEG);
                }
            }
        }

        params.setJpegQuality(jpegQuality);

        autoFocusSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);

        // The orientation is applied to the camera before sizing. 90 or 270 means the landscape
        // sensor image is shown upright on a portrait screen, so layout uses width and height
        // swapped.
        int orientation = computeDisplayOrientation(getContext(), cameraId, camera);
        boolean swapVertical = orientation == 90 || orientation == 270;

        applyPreviewSize(params, swapVertical);

        // A rejected parameter set is only logged, and preview then starts with whatever
        // parameters the camera already had.
        try
        {
            camera.setParameters(params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 通过SurfaceView显示取景画面
        try
        {
            // An IOException from attaching the surface releases the camera and reports failure;
            // startPreview runs only after the display is attached.
            camera.setPreviewDisplay(holder);
            if (null != camera)
            {
                // 开始预览
                camera.startPreview();
                // The one-shot callback fires on the first frame only, so
                // onPreviewStateChanged(true) means frames are really arriving, once per
                // successful open.
                camera.setOneShotPreviewCallback(new Camera.PreviewCallback()
                {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera)
                    {
                        if (previewListener != null)
                        {
                            previewListener.onPreviewStateChanged(true);
                        }
                    }
                });
            }
            return true;
        }
        catch (IOException e)
        {
            camera.release();
            camera = null;
            e.printStackTrace();
            if (previewListener != null)
            {
                previewListener.onPreviewStateChanged(false);
            }
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }


    private ControlListener getPreviewListener()
    {
        return previewListener;
    }

    @SuppressLint("NewApi")
    private void applyPreviewSize(Camera.Parameters params, boolean swapVertical)
    {
        // The usable area is the screen size minus the system bar height reported by
        // ConfigManager.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        point.y = point.y - ConfigManager.getInstance(context, null).getSystemBarHeight();


        int bestWidth = 0, bestHeight = 0;

        int rankMaxValue = Integer.MAX_VALUE;

        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        // 设置白平衡模式
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

        // Picks the preview size with the greatest height; on equal heights the first listed wins,
        // and aspect ratio is not considered. From 1280x720 and 1920x1080 it picks 1920x1080.
        for (Camera.Size size : sizes)
        {
            if (size.height > bestHeight)
            {
                bestWidth = size.width;
                bestHeight = size.height;
            }
        }

        if (!lockPreviewSize)
        {
            // With lockPreviewSize the camera keeps its current preview size, but the view is
            // still laid out from the chosen size, which is swapped below for a turned display.
            params.setPreviewSize(bestWidth, bestHeight);
        }

        // For example 1920x1080 with orientation 90 becomes 1080x1920 for the portrait layout and
        // the fixed surface size.
        if (swapVertical)
        {
            int temp = 0;
            temp = bestWidth;
            bestWidth = bestHeight;
            bestHeight = temp;
        }

        // getLayoutParams must be non-null here, so the view has to be added to a layout before
        // its surface is created.
        ViewGroup.LayoutParams previewParams = this.getLayoutParams();


        // A view with a positive layout size of its own is fitted inside that size instead of the
        // screen.
        if (previewParams.width > 0 && previewParams.height > 0)
        {
            point.x = previewParams.width;
            point.y = previewParams.height;
        }

        // When the preview fits, or overflows in both directions, the aspect ratios decide. For
        // example, area 1080x1800 (ratio 1.667) and preview 1080x1920 (ratio 1.778) give height
        // 1800 and width 1800*1080/1920 = 1012.
        if (bestHeight <= point.y && bestWidth <= point.x)
        {
            float viewRatio = (float) point.y / (float) point.x;
            float screenRatio = (float) bestHeight / (float) bestWidth;

            if (screenRatio <= viewRatio)
            {
                previewParams.width = point.x;
                previewParams.height = (int) ((float) (point.x * bestHeight) / bestWidth);
                this.setLayoutParams(previewParams);
            }
            else
            {
                previewParams.width = (int) ((float) (point.y * bestWidth) / bestHeight);
                previewParams.height = point.y;
                this.setLayoutParams(previewParams);
            }
        }
        else if (bestHeight > point.y && bestWidth > point.x)
        {
            float viewRatio = (float) point.y / (float) point.x;
            float screenRatio = (float) bestHeight / (float) bestWidth;

            if (screenRatio <= viewRatio)
            {
                previewParams.width = point.x;
                previewParams.height = (int) ((float) (point.x * bestHeight) / bestWidth);
                this.setLayoutParams(previewParams);
            }
            else
            {
                previewParams.width = (int) ((float) (point.y * bestWidth) / bestHeight);
                previewParams.height = point.y;
                this.setLayoutParams(previewParams);
            }
        }
        else if (bestHeight > point.y)
        {
            previewParams.width = (int) ((float) (point.y * bestWidth) / bestHeight);
            previewParams.height = point.y;
            this.setLayoutParams(previewParams);
        }
        else
        {
            previewParams.width = point.x;
            previewParams.height = (int) ((float) (point.x * bestHeight) / bestWidth);
            this.setLayoutParams(previewParams);
        }

        // The surface buffer keeps the preview's own size, possibly swapped, and the view scales
        // it.
        holder.setFixedSize(bestWidth, bestHeight);
        // The cast requires a RelativeLayout parent; the view is centered in the space the fitting
        // above leaves.
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        sizes = params.getSupportedPictureSizes();
        for (Camera.Size size : sizes)
        {
            // Rank is the absolute value of the summed width and height differences, so opposite
            // differences offset. With 1280x720 desired, both 1280x720 and 1600x400 rank 0, and
            // the first listed wins.
            int rank = Math.abs(desiredWidth - size.width + desiredHeight - size.height);
            if (rank < rankMaxValue)
            {
                rankMaxValue = rank;
                bestWidth = size.width;
                bestHeight = size.height;
            }
        }

        // The picture size is chosen independently of the preview size and may have a different
        // aspect ratio.
        params.setPictureSize(bestWidth, bestHeight);
    }

    public void setPreviewListener(ControlListener listener)
    {
        previewListener = listener;
    }

    @Override
    @SuppressLint({"NewApi","InlinedApi"})
    public boolean autoFocus(Rect rect, final Camera.AutoFocusCallback callback)
    {
        // Only one focus request at a time. focusing is cleared on every failure path, in the
        // focus callback, and when the camera is released, which then reports a failure.
        if (focusing)
        {
            return false;
        }
        focusing = true;
        pendingFocusCallback = callback;

        if (camera == null)
        {
            callback.onAutoFocus(false, camera);
            focusing = false;
            return false;
        }

        // The rect is taken as-is for a Camera.Area, so it must be in the camera's -1000..1000
        // focus coordinate space. A null rect, or a camera without focus areas, focuses with the
        // current settings.
        if (rect != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0)
            {
                try
                {
                    // Any existing focus areas are cleared and replaced by this one area at the
                    // maximum weight of 1000, in auto focus mode.
                    List<Camera.Area> list = (ArrayList) parameters.getFocusAreas();
                    if (list == null)
                    {
                        list = new ArrayList<Camera.Area>();
                    }
                    list.clear();
                    final int FOCUS_AREA_SIZE = 1000;
                    Camera.Area area = new Camera.Area(rect, FOCUS_AREA_SIZE);

                    list.add(area);

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    parameters.setFocusAreas(list);
                    camera.setParameters(parameters);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    callback.onAutoFocus(false, camera);
                    focusing = false;
                    return false;
                }
            }
        }
        try
        {
            // The caller's callback runs before focusing is cleared, so an autoFocus issued from
            // inside it is rejected with false.
            camera.autoFocus(new Camera.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, Camera camera)
                {
                    callback.onAutoFocus(success, camera);
                    focusing = false;
                }
            });

            // True only means the request was started; the result arrives later through the
            // callback.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            callback.onAutoFocus(false, camera);
            focusing = false;
            return false;
        }
    }

    @Override
    public void setFaceListener(FaceOverlay overlay)
    {
        this.faceListener = overlay;
    }

    @Override
    public Camera getCamera()
    {
        return camera;
    }

    @Override
    @SuppressLint("NewApi")
    public void setFaceDetection(final boolean detect)
    {
        // Does nothing without a camera or when the camera reports no face detection support. With
        // detect false, detection still starts but faces are not forwarded.
        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumDetectedFaces() > 0)
            {
                camera.setFaceDetectionListener(new Camera.FaceDetectionListener()
                {
                    @Override
                    public void onFaceDetection(Camera.Face[] faces, Camera camera)
                    {
                        if (faceListener != null && detect)
                        {
                            faceListener.onFacesDetected(faces);
                        }
                    }
                });

                // Starting detection twice throws; that is caught and logged here.
                try
                {
                    camera.startFaceDetection();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public int getMaximumSupportedDetectableFaces()
    {
        // Reports 0 while no camera is open.
        if (camera == null)
        {
            return 0;
        }
        else
        {
            return camera.getParameters().getMaxNumDetectedFaces();
        }
    }

    @Override
    public void startPreview()
    {
        // Restarts the preview, which stops after a picture is taken.
        if (camera != null)
        {
            camera.startPreview();
        }
    }

    /**
     * 调用系统相机拍照，只使用 jpegCallback
     */
    @Override
    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback)
    {
        if (camera != null)
        {
            try
            {
                // The shutter and raw callbacks are ignored; only the JPEG callback is passed on.
                // Failures are only logged.
                camera.takePicture(null, null, jpegCallback);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置摄像头的角度
     */
    private static int computeDisplayOrientation(Context context, int cameraId, Camera camera)
    {
        // Computes and applies the rotation that shows the preview upright. If the display
        // rotation matches no case, degrees stays 0.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

        android.hardware.Camera.getCameraInfo(cameraId, info);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int rotation = display.getRotation();
        int degrees = 0;
        switch (rotation)
        {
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


        // Front example: sensor 270 with display 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
        // Back example: sensor 90 with display 0 gives (90-0+360)%360 = 90.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        { // compensate the mirror
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }
        else
        { // back-facing
            result = (info.orientation - degrees + 360) % 360;

        }
        camera.setDisplayOrientation(result);

        return result;
    }
}
