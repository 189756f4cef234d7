/*
 * Checks takePicture and takePictureEvidence end to end on Robolectric's camera, with
 * ReddishCamera shadowing the device so that shot frames come out red. setUp registers one back
 * camera and clears the LocationHelper singleton before each test. shoot follows the
 * started-activity intent into CameraActivity, opens the preview, feeds one preview frame and
 * presses the shutter by view id. shootAndConfirm then presses OK and waits until the listener
 * hears the stop. Listening extends the shared Host so the start and stop callbacks also land in
 * events, next to the data and geo entries the Host records. The last test shows the
 * BadFormatException checks for context, permission and manifest entry.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest;
import static cn.org.bjca.anysign.android.api.core.SignRequestTest.sha1Hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.HashEvidenceObj;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.listener.LocationHelper;
import cn.org.bjca.anysign.android.api.plugin.CameraActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** takePicture and takePictureEvidence through the R3 API's CameraActivity on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.ReddishCamera.class)
public class SignatureAPICameraTest {

    /** A host that also hears the start and the stop. */
    static class Listening extends SignatureDialogTest.Host {
        /**
         * An empty body is enough, but the declared exception is needed because the Host
         * constructor can throw.
         */
        Listening() throws Exception {
        }

        /**
         * Entries read "start <id>" and "stop <id>" so assertions can compare the whole event list
         * as one string.
         */
        public void onStartRecording(int id) { events.add("start " + id); }
        public void onStopRecording(int id) { events.add("stop " + id); }
    }

    @Before
    public void setUp() {
        // A back-facing camera at index 0 gives CameraActivity a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null); // an earlier test's application
    }

    /** Opens the camera screen the API asked for and shoots; the review screen is up. */
    static CameraActivity shoot(SignatureDialogTest.Host host) throws Exception {
        // The API started CameraActivity for a result from the host activity, and that intent is
        // replayed to build the screen.
        Intent intent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // The ids come from CameraActivity's layout: 5 is the preview, 6 the shutter, 3 OK and 4
        // retake, as this class uses them.
        CameraPreview preview = (CameraPreview) camera.findViewById(5);
        // The surface callback is invoked by hand so the preview opens its camera before frames
        // are fed.
        preview.surfaceCreated(preview.getHolder());
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[0]); // first frame: picture size set
        camera.findViewById(6).performClick(); // shutter
        // Waits until no dialog is showing, which means the photo check has ended and the review
        // screen is up.
        BJCAAnySignSignatureAPITest.await(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return camera; // the check of the photo (a ProgressTask) has ended
    }

    static void shootAndConfirm(Listening host) throws Exception {
        CameraActivity camera = shoot(host);
        camera.findViewById(3).performClick(); // OK
        // OK on an accepted photo finishes the camera screen straight away.
        assertTrue(camera.isFinishing());
        // Delivery to the listener ends asynchronously, so the test polls for the stop event
        // rather than asserting at once.
        BJCAAnySignSignatureAPITest.await(() -> host.events.toString().contains("stop"));
    }

    @Test
    public void takePictureDeliversJpegIntoPhotoObjAndListener() throws Exception {
        Listening host = new Listening();
        PhotoObj photo = new PhotoObj(60, true);
        // The requested 320x240 size is checked against the decoded JPEG below.
        photo.widthPx = 320;
        photo.heightPx = 240;
        host.api.addPhotoObj(photo);
        host.api.commit();
        assertTrue(host.api.takePicture(60));
        shootAndConfirm(host);

        // takePicture reports its data with a null type, then stop for id 60, and nothing else.
        assertEquals("[data null, stop 60]", host.events.toString());
        // photo.Data holds exactly the delivered bytes as Base64 without line breaks.
        assertEquals(Base64.encodeToString(host.photo, Base64.NO_WRAP), photo.Data);
        Bitmap bitmap = BitmapFactory.decodeByteArray(host.photo, 0, host.photo.length);
        assertEquals(320, bitmap.getWidth());
        int pixel = bitmap.getPixel(160, 120);
        // The center pixel must be clearly red, at least 100 more red than green, which is what
        // the ReddishCamera frames produce.
        assertTrue(Color.red(pixel) > Color.green(pixel) + 100);
    }

    @Test
    public void aRetakenPhotoIsNotTurned() throws Exception {
        Listening host = new Listening();
        PhotoObj photo = new PhotoObj(60, true);
        photo.widthPx = 320;
        photo.heightPx = 240;
        host.api.addPhotoObj(photo);
        host.api.commit();
        host.api.takePicture(60);
        CameraActivity camera = shoot(host);
        // Retake builds a new preview, which must be reopened and fed a frame like the first one.
        camera.findViewById(4).performClick(); // retake: a new camera screen, no rotation seen yet
        CameraPreview preview = (CameraPreview) camera.findViewById(5);
        preview.surfaceCreated(preview.getHolder());
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[0]);
        camera.findViewById(6).performClick();
        // OK may not exist until the new shot has been checked, so the wait covers both the view
        // and the dialog.
        BJCAAnySignSignatureAPITest.await(() -> camera.findViewById(3) != null && !ShadowDialog.getLatestDialog().isShowing());
        camera.findViewById(3).performClick();
        BJCAAnySignSignatureAPITest.await(() -> host.events.toString().contains("stop"));

        Bitmap bitmap = BitmapFactory.decodeByteArray(host.photo, 0, host.photo.length);
        assertEquals(320, bitmap.getWidth());
        // The retaken photo keeps 320x240 and is not turned to 240x320.
        assertEquals(240, bitmap.getHeight());
    }

    @Test
    public void photoTheListenerRefusesStaysOnTheReviewScreen() throws Exception {
        Listening host = new Listening() {
            @Override
            public boolean onInterceptRecordedData(Object data, Object biodata, BioType type) {
                // Refusing the data must keep the user on the review screen.
                return false;
            }
        };
        host.api.addPhotoObj(new PhotoObj(60, true));
        host.api.commit();
        host.api.takePicture(60);
        CameraActivity camera = shoot(host);
        camera.findViewById(3).performClick(); // OK

        // The refusal shows the noFaceMsg alert, the activity stays open and the listener hears
        // nothing, not even stop.
        assertEquals(UiStrings.noFaceMsg, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(camera.isFinishing());
        assertTrue(host.events.isEmpty());
    }

    /** The gallery: one picture, found by its file path. */
    public static class Gallery extends ContentProvider {
        static String path;
        public boolean onCreate() { return true; }
        /**
         * Returns the stored path whatever the URI or selection; MatrixCursor rejects the row
         * unless projection has exactly one column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryPictureIsCopiedAndScaled() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        // A 1280x960 blue JPEG on disk is larger than the default size, so scaling can be seen.
        Bitmap big = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picked);
        big.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Listening host = new Listening();
        PhotoObj photo = new PhotoObj(61, true);
        photo.openFromGallary = true;
        host.api.addPhotoObj(photo);
        host.api.commit();
        host.api.takePicture(61);
        Intent intent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // With openFromGallary set, CameraActivity opens a chooser itself instead of showing the
        // camera.
        Intent chooser = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returning the picked URI completes the flow without any shutter press.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));

        assertTrue(camera.isFinishing());
        assertEquals("[data null, stop 61]", host.events.toString());
        Bitmap bitmap = BitmapFactory.decodeByteArray(host.photo, 0, host.photo.length);
        // 1280 wide is scaled down to 640, the width of the default 640x480.
        assertEquals(640, bitmap.getWidth()); // into the default 640x480
        // The source file is still there after the copy.
        assertTrue(picked.exists());
    }

    @Test
    public void takePictureEvidencePutsHashAndLocationOnTheSignature() throws Exception {
        Listening host = new Listening();
        // Location needs both the granted permission and an enabled GPS provider before the fix
        // can reach the API.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SignatureObj obj = new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        host.api.addSignatureObj(obj);
        host.api.commit();
        PhotoObj photo = new PhotoObj(60, true);
        photo.effect = PhotoObj.Effect.mono;
        // The signature object 20 must already be committed before evidence can be attached to it.
        assertTrue(host.api.takePictureEvidence(20, photo, 2, BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK, true));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // The fix is simulated before the shot, and it becomes the geo event and the evidence's
        // location.
        shadowOf(manager).simulateLocation(fix);
        shootAndConfirm(host);

        // Geo, data with its bio type, then stop, all for signature 20 and in that order.
        assertEquals("[geo 20, data PHOTO_SIGNER_IDENTITY_CARD_BACK, stop 20]", host.events.toString());
        HashEvidenceObj evidence = obj.Points.CertOID.BioFeature.PhotoArray.get(0);
        // The evidence hash is the SHA-1 hex of exactly the bytes the listener received, and
        // photo.PointHash repeats it.
        assertEquals(sha1Hex(host.photo), evidence.Hash);
        assertEquals(BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK.ordinal(), evidence.BioType);
        assertEquals(31.2, evidence.Geoloca.Latitude, 1e-9);
        assertEquals(evidence.Hash, photo.PointHash);
        assertEquals(Base64.encodeToString(host.photo, Base64.NO_WRAP), photo.Data);
        int pixel = BitmapFactory.decodeByteArray(host.photo, 0, host.photo.length).getPixel(100, 100);
        // The mono effect makes red and green nearly equal even though the frames were red.
        assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) < 8); // grey, as asked
    }

    @Test
    public void cameraNeedsActivityPermissionAndDeclaredActivity() throws Exception {
        SignatureAPI plain = new SignatureAPI(RuntimeEnvironment.getApplication(), null, "WS001");
        plain.addPhotoObj(new PhotoObj(60, true));
        plain.commit();
        // An application context is refused, because the camera needs an Activity to start from.
        assertTrue(assertThrows(BadFormatException.class, () -> plain.takePicture(60)).getMessage().contains("not instance of Activity"));

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        String[] permissions = info.requestedPermissions;
        ActivityInfo[] activities = info.activities;
        // The package's permissions are copied without CAMERA, so a new Host sees the permission
        // as undeclared.
        ArrayList<String> noCamera = new ArrayList<String>(Arrays.asList(permissions));
        noCamera.remove(Manifest.permission.CAMERA);
        info.requestedPermissions = noCamera.toArray(new String[0]);
        SignatureDialogTest.Host host = new SignatureDialogTest.Host();
        host.api.addPhotoObj(new PhotoObj(60, true));
        host.api.commit();
        assertTrue(assertThrows(BadFormatException.class, () -> host.api.takePicture(60)).getMessage().contains("CAMERA"));

        // The permissions are put back first, so that only the missing activity declaration causes
        // the next failure.
        info.requestedPermissions = permissions;
        info.activities = new ActivityInfo[0];
        SignatureDialogTest.Host undeclared = new SignatureDialogTest.Host();
        undeclared.api.addPhotoObj(new PhotoObj(60, true));
        undeclared.api.commit();
        assertTrue(assertThrows(BadFormatException.class, () -> undeclared.api.takePicture(60)).getMessage().contains("<activity>"));
        // The activities are restored so the package info is left as it was found.
        info.activities = activities;
    }
}
