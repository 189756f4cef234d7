/*
 * Runs SignatureR3Core, built here with an app id and a channel, over android.api's SignatureAPI
 * and the plugin's camera. Here showInputDialog starts a SignatureActivity instead of a dialog.
 * sign() therefore builds that activity from the started intent, draws a stroke and taps the
 * confirm text. The tests decrypt the package with SignatureAPIDataGramTest.open and check that R3
 * field 20 comes out under Cid 220, along with the channel and the template bytes. They also check
 * that batch mode yields one package per template and that camera evidence captured through
 * CameraActivity joins the signature. After each test the signing screen is torn down and the core
 * is reset.
 */
package cn.org.bjca.anysign.android.R3.api;

import static cn.org.bjca.anysign.android.api.core.SignRequestTest.sha1Hex;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.find;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.stroke;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import cn.org.bjca.anysign.android.R3.api.bean.BatchSignatureObj;
import cn.org.bjca.anysign.android.R3.api.bean.Template;
import cn.org.bjca.anysign.android.R3.api.bean.TemplateList;
import cn.org.bjca.anysign.android.R3.api.core.SignatureR3Core;
import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureActivity;
import cn.org.bjca.anysign.android.api.plugin.CameraActivity;
import cn.org.bjca.anysign.android.api.plugin.CameraActivityTest;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest;
import cn.org.bjca.anysign.core.UI.SignatureView;

/** Layer B: the R3 calls of SignatureR3Core run on android.api's SignatureAPI and the plugin's SignPluginAPI. */
@RunWith(RobolectricTestRunner.class)
public class SignatureR3CoreTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The third argument becomes the Channel field of the package.
     */
    private final SignatureR3Core core = new SignatureR3Core(host, "app", "1001");
    private final List<String> events = new ArrayList<String>();
    /**
     * The signing activity from the last sign() call, kept so close can destroy it.
     */
    private ActivityController<?> screen;

    @After
    public void close() {
        // The screen is only set when sign() ran, hence the null check before it is torn down.
        if (screen != null) screen.pause().stop().destroy();
        core.reset();
    }

    /**
     * The same server-configured rule as SignatureAPIRulesTest.rule, but built from android.api's
     * SignRule type, which the core takes.
     */
    static SignRule rule(String tid) {
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
        rule.setServerConfigRule(tid);
        return rule;
    }

    /** Asks for the dialog of field 20, writes one stroke on the signature pad and confirms. */
    private void sign() throws Exception {
        // 0 means success, and the request becomes an activity start rather than a dialog.
        assertEquals(0, core.showInputDialog(20));
        // Robolectric records the started intent, and building SignatureActivity from it gives the
        // screen the core asked for.
        screen = Robolectric.buildActivity(SignatureActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        View root = screen.get().getWindow().getDecorView();
        stroke(find(root, SignatureView.class, null), 40, 40);
        // The confirm control is a TextView, found by its label text.
        tap(find(root, TextView.class, "确认"));
        assertTrue(core.isReadyToUpload());
    }

    /**
     * True when the package's Base64 image decodes to a bitmap that has ink.
     */
    static boolean hasInk(JsonObject signature) {
        byte[] png = Base64.decode(signature.get("Image").getAsString(), Base64.DEFAULT);
        return BJCAAnySignSignatureAPITest.hasInk(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    @Test
    public void padSignatureReachesTheListenerAndTheDatagram() throws Exception {
        core.setOnSignatureResultListener(new cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener() {
            public void onSignatureResult(int id, Bitmap bitmap) { events.add("signed " + id); }
            public void onDialogCancel(int id) { }
            public void onDialogDismiss(int id) { }
            public void onBufferSaved(boolean ok) { }
            public void onDataDeleted(int id, boolean result) { }
            public void onLowMemory() { }
            public void onSignTrack(int id, String signtrack) { }
        });
        core.setTemplate(10, "%PDF-1.4".getBytes("UTF-8"), "WO-1");
        // 0 is the success code of the R3 add call.
        assertEquals(0, core.addSignatureObj(20, rule("t1"), "请签名", 0, 1));
        sign();
        assertEquals("[signed 20]", events.toString());

        JsonObject form = SignatureAPIDataGramTest.open((String) core.getUploadDataGram());
        assertEquals("WO-1", form.get("WONo").getAsString());
        // The channel comes from the core's constructor.
        assertEquals("1001", form.get("Channel").getAsString());
        // R3 field 20 is found in the package under Cid 220.
        JsonObject signature = SignatureAPIDataGramTest.byCid(form.getAsJsonArray("USignArray"), 220);
        assertEquals("t1", signature.getAsJsonObject("SignRule").get("Tid").getAsString());
        assertTrue(hasInk(signature));
        assertEquals(Base64.encodeToString("%PDF-1.4".getBytes("UTF-8"), Base64.NO_WRAP),
                SignatureAPIDataGramTest.byCid(form.getAsJsonArray("DataArray"), 10).get("Data").getAsString());
    }

    @Test
    public void batchGivesOneDatagramPerTemplateWithItsRule() throws Exception {
        TemplateList templates = new TemplateList();
        // Both templates share id 10 and the work order and differ only in bytes and name, so the
        // bytes are what tell the packages apart.
        templates.addTemplate(new Template(10, "<a/>".getBytes(), "WO-1", "T-A"));
        templates.addTemplate(new Template(10, "<b/>".getBytes(), "WO-1", "T-B"));
        core.setTemplates(templates);
        ArrayList<SignRule> rules = new ArrayList<SignRule>();
        rules.add(rule("pA"));
        rules.add(rule("pB"));
        // Two rules for two templates, paired in list order.
        assertEquals(0, core.addBatchSignatureObj(new BatchSignatureObj(20, rules, "请签名", 0, 1)));
        sign();

        @SuppressWarnings("unchecked")
        List<String> grams = (List<String>) core.getUploadDataGram();
        assertEquals(2, grams.size());
        String[] tid = {"pA", "pB"}, data = {"<a/>", "<b/>"};
        for (int i = 0; i < 2; i++) {
            JsonObject form = SignatureAPIDataGramTest.open(grams.get(i));
            JsonObject signature = SignatureAPIDataGramTest.byCid(form.getAsJsonArray("USignArray"), 220);
            assertEquals(tid[i], signature.getAsJsonObject("SignRule").get("Tid").getAsString());
            assertTrue(hasInk(signature));
            assertEquals(Base64.encodeToString(data[i].getBytes(), Base64.NO_WRAP),
                    SignatureAPIDataGramTest.byCid(form.getAsJsonArray("DataArray"), 10).get("Data").getAsString());
        }
    }

    @Test
    @Config(shadows = CameraActivityTest.ReddishCamera.class)
    public void photoFromThePluginCameraBecomesEvidenceOfTheSignature() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A one-element array lets the anonymous listener hand the photo bytes back to the test.
        final byte[][] photo = new byte[1][];
        core.setRecordStatusListener(new OnRecordStatusListener() {
            public void onStartRecording() { }
            public void onStopRecording() { events.add("stop"); }
            public void onDataSaved(MediaType type, Object data) { photo[0] = (byte[]) data; }
            public void onPermissionDenied() { }
        });
        core.setTemplate(10, "%PDF-1.4".getBytes("UTF-8"), "WO-1");
        core.addSignatureObj(20, rule("t1"), "请签名", 0, 1);
        PhotoObj photoObj = new PhotoObj();
        photoObj.widthPx = 320;
        photoObj.heightPx = 240;
        // Asks the plugin camera for a photo as evidence for field 20; true means the camera
        // screen was requested.
        assertTrue(core.takePictureEvidence(20, photoObj, 0, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, false));

        // the camera screen that the plug-in started: first frame, shutter, confirm
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The preview is found by view id, and its surface callback is called by hand because
        // Robolectric creates no surface.
        Preview preview = (Preview) camera.findViewById(5);
        preview.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers one empty preview frame before the shutter is pressed.
        shadowOf(preview.getCameraInstance()).invokePreviewCallback(new byte[0]);
        camera.findViewById(6).performClick();
        camera.findViewById(3).performClick();
        // The photo is saved away from the test's flow, so the loop polls up to 100 × 50 ms, five
        // seconds, for onStopRecording.
        for (int i = 0; i < 100 && !events.contains("stop"); i++) Thread.sleep(50);
        // Signing comes after the photo, so the stored evidence is part of the signature's Points.
        sign();

        JsonObject signature = SignatureAPIDataGramTest.byCid(
                SignatureAPIDataGramTest.open((String) core.getUploadDataGram()).getAsJsonArray("USignArray"), 220);
        JsonObject evidence = signature.getAsJsonObject("Points").getAsJsonObject("CertOID")
                .getAsJsonObject("BioFeature").getAsJsonArray("PhotoArray").get(0).getAsJsonObject();
        // The evidence hash is the SHA-1 hex of the bytes the listener received, and the plugin's
        // photo is labelled as JPEG.
        assertEquals(sha1Hex(photo[0]), evidence.get("Hash").getAsString());
        assertEquals("image/jpeg", evidence.get("Format").getAsString());
    }
}
