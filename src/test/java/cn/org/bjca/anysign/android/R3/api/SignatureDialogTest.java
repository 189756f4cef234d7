/*
 * Robolectric tests of the single-signature dialog that SignatureAPI.showInputDialog opens, driven
 * through real touch events on its views. Host is both the result listener and the record-status
 * listener, and it logs every callback as a string in events, so tests can assert the exact order
 * of calls. Host sets the template, then showDialog adds the object, commits and shows the dialog,
 * and dialogRulesThrow checks what is thrown when a step is missing. signAndOpen signs, confirms,
 * drains the main looper and parses the upload datagram so a test can inspect the stored signature
 * entry.
 */
package cn.org.bjca.anysign.android.R3.api;

import static cn.org.bjca.anysign.android.api.core.SignRequestTest.sha1Hex;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.await;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.find;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.hasInk;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.stroke;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.R3.api.listener.LocationHelper;
import cn.org.bjca.anysign.android.R3.api.view.ColorWheelView;
import cn.org.bjca.anysign.android.R3.api.view.SignatureView;
import cn.org.bjca.anysign.android.api.plugin.CameraActivityTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The single-signature dialog as SignatureAPI.showInputDialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class SignatureDialogTest {

    /**
     * Test double that records each reported event, plus the last image, track and photo bytes, so
     * tests can compare the whole event sequence with one toString.
     */
    static class Host extends RecordStatusListener implements OnSignatureResultListener {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SignatureAPI api = new SignatureAPI(activity, null, "WS001");
        final List<String> events = new ArrayList<String>();
        Bitmap image;
        String track;

        byte[] photo;

        Host() throws Exception {
            api.setOnSignatureResultListener(this);
            api.setRecordStatusListener(this);
            // Without a template, showInputDialog throws DocumentNotSpecifiedException (see
            // dialogRulesThrow), so every Host sets one before any object is added.
            api.setTemplate(10, "%PDF-1.4".getBytes("UTF-8"), "WO-1");
        }

        /**
         * Only the callbacks the tests assert on append to events; the empty ones keep the event
         * lists short, for example "[result 20, track 20, dismiss 20]".
         */
        public void onSignatureResult(int id, Bitmap bitmap) { events.add("result " + id); image = bitmap; }
        public void onDialogCancel(int id) { events.add("cancel " + id); }
        public void onDialogDismiss(int id) { events.add("dismiss " + id); }
        public void onBufferSaved(boolean ok) { }
        public void onDataDeleted(int id, boolean result) { }
        public void onLowMemory() { events.add("lowMemory"); }
        public void onSignTrack(int id, String signtrack) { events.add("track " + id); track = signtrack; }
        public void onStartRecording(int result) { }
        public void onStopRecording(int pressed) { }
        public void onPermissionDenied(int code) { events.add("denied " + code); }
        /**
         * The cast expects byte data; the photo test receives JPEG bytes here and later compares
         * them with the hash and the stored Base64.
         */
        public void onDataSaved(int id, Object data, BioType type) { events.add("data " + type); photo = (byte[]) data; }
        public void onGeoObtained(int id, int index, Location location) { events.add("geo " + id); }
    }

    /** Signs with one stroke and presses OK; returns the opened package's signature 20. */
    static JsonObject signAndOpen(Host host, View root) throws Exception {
        // The helper draws from (100, 100) to (160, 150) in ten move steps and then lifts the pen.
        stroke(find(root, SignatureView.class, null), 100, 100);
        // find returns the first ImageButton in tree order, which is the button these tests use as
        // OK.
        tap(find(root, ImageButton.class, null));
        // Callbacks are posted to the main looper, so they must run before events is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.events.toString(), host.events.contains("result 20"));
        // getUploadDataGram is cast to String and parsed by the datagram test's helper; byCid then
        // picks the USignArray entry whose Cid is 20.
        JsonObject form = SignatureAPIDataGramTest.open((String) host.api.getUploadDataGram());
        return SignatureAPIDataGramTest.byCid(form.getAsJsonArray("USignArray"), 20);
    }

    /**
     * A Signer is set before the object is added, which is why slotAddedWithoutSignerSigns goes
     * through addSignatureObj directly to test the no-signer case.
     */
    static View showDialog(Host host, SignatureObj obj, SignatureObj.Parameters parameters) throws Exception {
        obj.Signer = new Signer("张三", "110101199001010011");
        host.api.addSignatureObj(obj);
        host.api.commit();
        // A null parameters argument selects the one-argument showInputDialog overload, so both
        // entry points are covered.
        if (parameters == null)
            host.api.showInputDialog(obj.Cid);
        else
            host.api.showInputDialog(obj.Cid, parameters);
        // The decor view of the dialog that was just shown is the root used by find to reach its
        // views.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void signatureEndsInListenerWithImageAndTrack() throws Exception {
        Host host = new Host();
        SignatureObj obj = new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        obj.enableSignatureRecording = true;
        View root = showDialog(host, obj, null);

        stroke(find(root, SignatureView.class, null), 100, 100);
        tap(find(root, ImageButton.class, null));
        shadowOf(Looper.getMainLooper()).idle();

        // The result comes first, then the track, then the dismiss, all for Cid 20.
        assertEquals("[result 20, track 20, dismiss 20]", host.events.toString());
        assertTrue(hasInk(host.image));
        // The first move event of the stroke lands at (100 + 60/10, 100 + 50/10) = (106, 105), and
        // the track is expected to begin with exactly those coordinates.
        assertTrue(host.track, host.track.startsWith("106,105,"));
        assertNotNull(obj.Image);
    }

    @Test
    public void slotAddedWithoutSignerSigns() throws Exception {
        Host host = new Host();
        host.api.addSignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        host.api.commit();
        JsonObject signature = null;
        for (int i = 0; i < 2; i++) { // signing again refills the Points of the first time
            host.api.showInputDialog(20);
            signature = signAndOpen(host, ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        JsonObject certOID = signature.getAsJsonObject("Points").getAsJsonObject("CertOID");
        // No Signer was set on this slot, so the certificate section carries no IDNumber while the
        // script data is still filled.
        assertFalse(certOID.has("IDNumber"));
        assertTrue(certOID.getAsJsonObject("BioFeature").getAsJsonObject("Script").has("Data"));
    }

    @Test
    public void okWithoutInkIsRefusedAndCancelReports() throws Exception {
        Host host = new Host();
        View root = showDialog(host, new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1), null);
        // Collects every ImageButton in tree order; index 0 acts as OK and index 2 as Cancel in
        // this dialog.
        List<ImageButton> buttons = find(root, ImageButton.class, null, new ArrayList<ImageButton>());
        tap(buttons.get(0));
        // OK with an empty pad only shows a toast, and no listener event is logged before Cancel.
        assertEquals("请输入签名信息", ShadowToast.getTextOfLatestToast());
        tap(buttons.get(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel 20, dismiss 20]", host.events.toString());
        // Cancel reports no image at all.
        assertNull(host.image);
    }

    @Test
    public void cancelRemovesPhotoHashesByTheirIds() throws Exception {
        SignatureObj obj = new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        obj.addPhotoEvidence(1000, "hash", BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT);
        // With the single id 1000 given as both arguments, the one photo hash added above is
        // removed and the array is left empty.
        obj.removePhotoEvidence(1000, 1000); // as Cancel does after one photo
        assertTrue(obj.Points.CertOID.BioFeature.PhotoArray.isEmpty());
    }

    @Test
    public void colorWheelReportsTheColorConfirmedInItsCenter() throws Exception {
        List<Integer> colors = new ArrayList<Integer>();
        // The wheel starts at blue and reports through colors::add; a down and up at the same
        // point (50, 50), with no drag, is expected to report that starting color.
        ColorWheelView wheel = new ColorWheelView(new Host().activity, colors::add, Color.BLUE);
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("[" + Color.BLUE + "]", colors.toString());
    }

    @Test
    public void dialogRulesThrow() throws Exception {
        Host host = new Host();
        // A fresh API without setTemplate gives the document error before any other check.
        SignatureAPI noTemplate = new SignatureAPI(host.activity, null, "WS001");
        assertThrows(DocumentNotSpecifiedException.class, () -> noTemplate.showInputDialog(20));
        host.api.addSignatureObj(new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1));
        // The object was added but not committed yet.
        assertThrows(ApiNotInitializedException.class, () -> host.api.showInputDialog(20));
        host.api.commit();
        // Only Cid 20 exists, so 21 is a wrong context id.
        assertThrows(WrongContextIdException.class, () -> host.api.showInputDialog(21));
        // Parameters ask for a photo on OK, and there is no camera
        assertThrows(BadFormatException.class, () -> host.api.showInputDialog(20, new SignatureObj.Parameters()));
        // None of the failed calls above left a dialog on screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void geoFixLandsInTheScript() throws Exception {
        // Clearing the static field makes the helper bind again to this test's application and
        // location manager.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null); // an earlier test's application
        Host host = new Host();
        // Both the location permission and an enabled GPS provider are needed before the shadow
        // manager delivers the simulated fix.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SignatureObj obj = new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        obj.geoEnabled = true;
        View root = showDialog(host, obj, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(manager).simulateLocation(fix);
        // Drains the main looper so the fix reaches the dialog, and onGeoObtained fires, before
        // the user signs.
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject geo = signAndOpen(host, root).getAsJsonObject("Points").getAsJsonObject("CertOID")
                .getAsJsonObject("BioFeature").getAsJsonObject("Script").getAsJsonObject("Geoloca");
        // Compared with a 1e-9 tolerance because the values pass through JSON as doubles.
        assertEquals(39.9, geo.get("Latitude").getAsDouble(), 1e-9);
        assertEquals(116.4, geo.get("Longitude").getAsDouble(), 1e-9);
        assertTrue(host.events.contains("geo 20"));
    }

    @Test
    @Config(shadows = CameraActivityTest.ReddishCamera.class)
    public void photoOnConfirmLandsAsEvidenceAndPrivateObject() throws Exception {
        // Registers a front-facing camera as id 0 so the dialog's preview has a camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Host host = new Host();
        SignatureObj.Parameters parameters = new SignatureObj.Parameters();
        // Face detection off and saving on, so the reddish test picture is accepted and handed to
        // onDataSaved.
        parameters.setOpenFaceDetection(false);
        parameters.setSavePicture(true);
        View root = showDialog(host, new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1), parameters);
        CameraPreview preview = find(root, CameraPreview.class, null);
        // The test raises the surface callback itself on the preview found in the dialog.
        preview.surfaceCreated(preview.getHolder());

        JsonObject signature = signAndOpen(host, root);
        // The photo data is delivered before the signature result and the dismiss.
        assertEquals("[data PHOTO_SIGNER_IDENTITY_CARD_FRONT, result 20, dismiss 20]", host.events.toString());
        JsonObject evidence = signature.getAsJsonObject("Points").getAsJsonObject("CertOID")
                .getAsJsonObject("BioFeature").getAsJsonArray("PhotoArray").get(0).getAsJsonObject();
        // The evidence hash must equal sha1Hex of the exact bytes the listener received.
        assertEquals(sha1Hex(host.photo), evidence.get("Hash").getAsString());
        JsonObject form = SignatureAPIDataGramTest.open((String) host.api.getUploadDataGram());
        // The photo itself is stored in DataArray under Cid 70 as NO_WRAP Base64 of the same
        // bytes.
        JsonObject stored = SignatureAPIDataGramTest.byCid(form.getAsJsonArray("DataArray"), 70);
        assertEquals(Base64.encodeToString(host.photo, Base64.NO_WRAP), stored.get("Data").getAsString());
    }

    @Test
    @Config(shadows = CameraActivityTest.ReddishCamera.class)
    public void photoWithoutFaceIsRejectedAndTheDialogStays() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Host host = new Host();
        SignatureObj obj = new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        // Default Parameters, so the shot is checked for a face and the reddish picture fails.
        View root = showDialog(host, obj, new SignatureObj.Parameters()); // face check on by default
        Dialog signing = ShadowDialog.getLatestDialog();
        CameraPreview preview = find(root, CameraPreview.class, null);
        preview.surfaceCreated(preview.getHolder());
        stroke(find(root, SignatureView.class, null), 100, 100);
        tap(find(root, ImageButton.class, null));
        // The face check finishes asynchronously, so the test waits until the no-face toast
        // appears.
        await(() -> UiStrings.noFaceMsg.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(UiStrings.noFaceMsg, ShadowToast.getTextOfLatestToast());
        // A rejected photo fires no listener callbacks, keeps the dialog open and leaves Points
        // unset.
        assertTrue(host.events.isEmpty());
        assertTrue(signing.isShowing());
        assertNull(obj.Points);
    }

    @Test
    public void localKeyPairPutsItsPublicKeyInThePackage() throws Exception {
        Host host = new Host();
        SignatureObj obj = new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        // With a local key pair requested, KeyPair is filled asynchronously after the dialog
        // opens, so the test waits for it before signing.
        obj.useLocalKeyPair = true;
        View root = showDialog(host, obj, null);
        await(() -> obj.KeyPair != null);

        JsonObject keyPair = signAndOpen(host, root).getAsJsonObject("KeyPair");
        assertEquals("RSA", keyPair.get("algorithm").getAsString());
        byte[] publicKey = Base64.decode(keyPair.get("encoding").getAsString(), Base64.DEFAULT);
        assertEquals(2, publicKey[0]); // modulus and public exponent
        assertEquals(128, publicKey[1] & 0xFF); // a 1024-bit modulus
    }
}
