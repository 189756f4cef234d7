/*
 * Robolectric tests of SignPluginAPI.takePicture that run the real CameraActivity on a shadowed
 * camera. ReddishCamera answers the shutter at once with a solid reddish JPEG of the current
 * picture size, and BusyCamera makes every open fail. setUp registers one back camera, builds a
 * host activity and logs the listener's callbacks as strings in events. openCamera checks that
 * takePicture succeeds, takes the started intent, builds CameraActivity from it and raises the
 * preview surface. shootAndConfirm feeds a preview frame, presses shutter and Confirm, and polls
 * until "stop" is logged. Views are looked up by numeric id: 5 preview, 6 shutter, 3 Confirm, 4
 * Retake, 16 close.
 */
package cn.org.bjca.anysign.android.api.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.bean.PromptText;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCallbackHolder;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Photo capture of SignPluginAPI, through the real CameraActivity on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ReddishCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera, whose shutter hands over a reddish JPEG of the set picture size. */
    @Implements(Camera.class)
    public static class ReddishCamera extends ShadowCamera {
        /**
         * The shutter and raw callbacks are ignored; only the JPEG callback is called,
         * synchronously and with a null camera.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The size comes from the current parameters, so the picture size the camera code
            // chose earlier sets the JPEG dimensions.
            Camera.Size size = getParameters().getPictureSize();
            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            // Red 220 against green 40 leaves a gap of 180, which survives JPEG compression and
            // passes the red-over-green checks of more than 100.
            bitmap.eraseColor(Color.rgb(220, 40, 30));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** A camera that is held by another app. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // Every open call throws, which CameraActivity has to turn into a failed result.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Callback log shared by all tests; photo keeps the bytes from the last onDataSaved.
     */
    private final List<String> events = new ArrayList<>();
    private byte[] photo;
    private Activity host;
    private SignPluginAPI api;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing so CameraActivity finds a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SignPluginAPI(host);
        api.setOnRecordStatusListener(new OnRecordStatusListener() {
            public void onStartRecording() { events.add("start"); }
            public void onStopRecording() { events.add("stop"); }
            public void onDataSaved(MediaType type, Object data) { events.add("data " + type); photo = (byte[]) data; }
            public void onPermissionDenied() { events.add("denied"); }
        });
    }

    /** Starts the camera screen the way the host's startActivityForResult would, with the surface up. */
    private CameraActivity openCamera(PhotoObj photoObj) {
        assertEquals(SignPluginAPI.SUCCESS, api.takePicture(photoObj));
        // Takes the intent that takePicture started for a result, so it can be replayed into a
        // real CameraActivity.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        Preview preview = (Preview) camera.findViewById(5);
        // The test raises the surface callback itself, then drains the main looper so posted setup
        // work runs.
        preview.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private void shootAndConfirm(CameraActivity camera) throws InterruptedException {
        Preview preview = (Preview) camera.findViewById(5);
        shadowOf(preview.getCameraInstance()).invokePreviewCallback(new byte[0]); // first frame: picture size set
        camera.findViewById(6).performClick(); // shutter
        camera.findViewById(3).performClick(); // Confirm on the review screen
        // Polls for up to 100 × 50 ms = 5 s, because the confirmed photo is delivered from another
        // thread.
        for (int i = 0; i < 100 && !events.contains("stop"); i++) {
            Thread.sleep(50); // the JPEG is written on a worker thread
        }
    }

    @Test
    public void confirmDeliversJpegScaledIntoAskedSize() throws Exception {
        PhotoObj photoObj = new PhotoObj();
        // The 320x240 picture is fitted into a 320x200 box: the scale is min(320/320, 200/240) ≈
        // 0.833, so 320 × 0.833 = 266.7 becomes a width of 266 and 240 × 0.833 a height of 200, as
        // asserted below.
        photoObj.widthPx = 320; // camera picks 320x240, the nearest size; only the height differs
        photoObj.heightPx = 200;
        shootAndConfirm(openCamera(photoObj));

        assertEquals("[data MEDIA_TYPE_PHOTO, stop]", events.toString());
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(266, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        int pixel = bitmap.getPixel(100, 100);
        // The scaled JPEG still has to carry the camera's reddish color.
        assertTrue(Color.red(pixel) > Color.green(pixel) + 100);
    }

    @Test
    public void askedBoxAsWideAsThePictureKeepsIt() throws Exception {
        PhotoObj photoObj = new PhotoObj();
        // With a 320x480 box the scale is min(1, 2) = 1, so the 240-pixel height stays as it is.
        photoObj.widthPx = 320; // camera picks 320x240; the taller box gives a scale of 1
        photoObj.heightPx = 480;
        shootAndConfirm(openCamera(photoObj));

        assertNotNull(photo); // a recycled picture gave no JPEG
        assertEquals(240, BitmapFactory.decodeByteArray(photo, 0, photo.length).getHeight());
    }

    @Test
    public void unreadablePhotoEndsWithoutData() throws Exception {
        assertEquals(SignPluginAPI.SUCCESS, api.takePicture(new PhotoObj()));
        // The camera screen's output path; three bytes written there cannot be decoded as an
        // image.
        String output = shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra("output");
        FileOutputStream file = new FileOutputStream(output);
        file.write(new byte[] {1, 2, 3});
        file.close();
        CameraCallbackHolder.getInstance().getCallback().setFlashEnabled(true); // the screen's report of a saved photo

        // An unreadable file ends the capture with only "stop" and no data.
        assertEquals("[stop]", events.toString());
        assertNull(photo);
    }

    @Test
    public void monoPicGivesGreyImage() throws Exception {
        PhotoObj photoObj = new PhotoObj();
        photoObj.widthPx = 320;
        photoObj.heightPx = 240;
        photoObj.monoPic = true;
        shootAndConfirm(openCamera(photoObj));

        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(320, bitmap.getWidth());
        int pixel = bitmap.getPixel(160, 120);
        // In a grey pixel the three channels stay within 8 of each other, which leaves room for
        // JPEG error.
        assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) < 8);
        assertTrue(Math.abs(Color.blue(pixel) - Color.green(pixel)) < 8);
    }

    @Test
    public void photoWithoutFaceIsRejectedBackToCamera() throws Exception {
        PhotoObj photoObj = new PhotoObj();
        photoObj.openFaceDetection = true;
        CameraActivity camera = openCamera(photoObj);
        camera.findViewById(6).performClick(); // shutter: the reddish picture holds no face

        Dialog dialog = null;
        // ProgressDialog extends AlertDialog, so it is excluded to wait for the face-failure
        // alert; the loop polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && !(dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)); i++) {
            Thread.sleep(20); // the face check runs on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals(PromptText.faceFailMessage, shadowOf((AlertDialog) dialog).getMessage().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(camera.findViewById(6)); // the shutter is back
        assertNull(camera.findViewById(3));
        assertTrue(events.isEmpty());
    }

    @Test
    public void shotRightAfterRetakeIsNotTurned() throws Exception {
        PhotoObj photoObj = new PhotoObj();
        photoObj.widthPx = 320;
        photoObj.heightPx = 240;
        CameraActivity camera = openCamera(photoObj);
        Preview preview = (Preview) camera.findViewById(5);
        shadowOf(preview.getCameraInstance()).invokePreviewCallback(new byte[0]);
        camera.findViewById(6).performClick(); // shutter
        // Retake replaces the preview, so the preview is looked up again and its surface raised
        // again before the next shot.
        camera.findViewById(4).performClick(); // Retake, before any rotation report
        preview = (Preview) camera.findViewById(5);
        preview.surfaceCreated(preview.getHolder());
        shootAndConfirm(camera);

        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // A landscape 320x240 result shows the retaken shot was not turned to 240x320.
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
    }

    @Test
    public void shutterWorksAgainWhenSurfaceReturnsDuringFocus() throws Exception {
        // With the autofocus feature reported, the shutter asks for focus first and the picture is
        // taken in the focus callback.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        CameraActivity camera = openCamera(new PhotoObj());
        Preview preview = (Preview) camera.findViewById(5);
        shadowOf(preview.getCameraInstance()).invokePreviewCallback(new byte[0]);
        camera.findViewById(6).performClick(); // shutter: focusing starts
        preview.surfaceDestroyed(preview.getHolder()); // the user leaves before focus ends
        preview.surfaceCreated(preview.getHolder()); // and comes back
        shadowOf(preview.getCameraInstance()).invokePreviewCallback(new byte[0]);
        camera.findViewById(6).performClick(); // shutter again
        // After the surface returned, the second shutter press must request focus again.
        assertTrue(shadowOf(preview.getCameraInstance()).hasRequestedAutoFocus());
        shadowOf(preview.getCameraInstance()).invokeAutoFocusCallback(true, preview.getCameraInstance());

        // The focus success callback finished the shot, since the review screen with Confirm is
        // up.
        assertNotNull(camera.findViewById(3)); // the review screen is up
    }

    @Test
    public void closeDeliversNoData() {
        CameraActivity camera = openCamera(new PhotoObj());
        // The close button finishes the screen with only "stop" and no photo, and releases the
        // busy state so a new takePicture succeeds.
        camera.findViewById(16).performClick();

        assertTrue(camera.isFinishing());
        assertEquals("[stop]", events.toString());
        assertNull(photo);
        assertEquals(SignPluginAPI.SUCCESS, api.takePicture(new PhotoObj())); // no longer busy
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatFailsToOpenEndsInPermissionDenied() {
        CameraActivity camera = openCamera(new PhotoObj());

        assertTrue(camera.isFinishing());
        // A camera that cannot be opened finishes the screen with the camera-init error code and
        // reports it to the listener as a denied permission.
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_CAMERA_INIT_FAILED, shadowOf(camera).getResultCode());
        assertEquals("[denied]", events.toString());
    }

    @Test
    public void guardsReturnTheirCodes() {
        // A null PhotoObj gives the config-null code.
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_CONFIG_NULL, api.takePicture(null));
        // An API built on the application context instead of an activity gives the wrong-context
        // code.
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_WRONG_CONTEXT,
                new SignPluginAPI(RuntimeEnvironment.getApplication()).takePicture(new PhotoObj()));
        assertEquals(SignPluginAPI.SUCCESS, api.takePicture(new PhotoObj()));
        // While one capture is pending, a second takePicture is refused, and so is audio
        // recording.
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_IS_REPEAT_CALL, api.takePicture(new PhotoObj()));
        assertEquals(SignPluginAPI.ERROR_AUDIO_IS_REPEAT_CALL, api.startAudioRecording(new AudioObj()));
        api.finalizeAPI();
        // After finalizeAPI every call reports the API as not initialized.
        assertEquals(SignPluginAPI.ERROR_API_NOT_INITED, api.takePicture(new PhotoObj()));
        // The successful call above did start the camera screen for a result.
        assertNotNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
