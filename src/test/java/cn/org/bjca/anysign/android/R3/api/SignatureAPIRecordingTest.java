/*
 * Exercises audio recording through SignatureAPI on Robolectric's AudioRecord, fed by the
 * Microphone fake from AudioRecordTest. The host supplies the API and records each listener
 * callback as a string. Each test therefore compares the order of start, stop, data and denied
 * events, and reads the WAV bytes the listener received. A recording starts after commit with
 * startMediaRecording or startMediaRecordingEvidence. It ends through stopMediaRecording, a
 * maximum duration, or silence, and the tests check whether the recorder is free again afterwards.
 * The microphone source is installed before each test and cleared after it.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest;
import static cn.org.bjca.anysign.android.api.core.SignRequestTest.sha1Hex;
import static cn.org.bjca.anysign.android.api.plugin.AudioRecordTest.assertWaveOfSamples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;
import cn.org.bjca.anysign.android.R3.api.recorder.AudioRecorderManager;
import cn.org.bjca.anysign.android.R3.api.view.RecordingDialog;
import cn.org.bjca.anysign.android.api.plugin.AudioRecordTest.Microphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** startMediaRecording, stopMediaRecording and startMediaRecordingEvidence with Robolectric's AudioRecord. */
@RunWith(RobolectricTestRunner.class)
public class SignatureAPIRecordingTest {

    /**
     * Microphone(false) is the source that yields samples; the silence test installs
     * Microphone(true) instead.
     */
    private final Microphone microphone = new Microphone(false);
    private final SignatureAPICameraTest.Listening host;

    public SignatureAPIRecordingTest() throws Exception {
        ReflectionHelpers.setStaticField(AudioRecorderManager.class, "instance", null); // an earlier test's recorder
        host = new SignatureAPICameraTest.Listening();
    }

    @Before
    public void setUp() {
        // Installed for each test so that Robolectric's AudioRecord reads from this test's
        // microphone.
        ShadowAudioRecord.setSource(microphone);
    }

    @After
    public void tearDown() {
        // Clearing the source keeps it from reaching the next test in the same runner.
        ShadowAudioRecord.clearSource();
    }

    /**
     * WAV output is the format that assertWaveOfSamples and the header read in
     * maxDurationEndsTheRecording expect.
     */
    private static MediaObj wav(int cid) {
        MediaObj media = new MediaObj(cid, true);
        media.setMediaFormat(MediaObj.MEDIA_FORMAT_WAV);
        return media;
    }

    private void awaitSamples() throws InterruptedException {
        // Stopping before the microphone has handed out samples would leave the recording empty,
        // so the test waits for given first.
        BJCAAnySignSignatureAPITest.await(() -> microphone.given);
        Thread.sleep(50); // written by the recorder's thread
    }

    @Test
    public void wavRecordingWithDialogEndsAsBase64InMediaObjAndListener() throws Exception {
        MediaObj media = wav(62);
        host.api.addMediaObj(media);
        host.api.commit();
        // true asks for the RecordingDialog, which the next lines find open.
        assertTrue(host.api.startMediaRecording(62, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordingDialog && dialog.isShowing());
        awaitSamples();
        assertTrue(host.api.stopMediaRecording(62));

        assertFalse(dialog.isShowing());
        // Data saved for a plain media object reports a null BioType, and every event carries the
        // media's own cid.
        assertEquals("[start 62, stop 62, data null]", host.events.toString());
        assertWaveOfSamples(host.photo);
        // The same WAV bytes are kept on the MediaObj as Base64 without line breaks, labelled as
        // wave media.
        assertEquals(Base64.encodeToString(host.photo, Base64.NO_WRAP), media.Data);
        assertEquals("media/wave", media.Format);
        assertFalse(host.api.stopMediaRecording(62)); // nothing is recording any more
    }

    @Test
    public void maxDurationEndsTheRecording() throws Exception {
        ShadowAudioRecord.clearSource(); // a microphone that never waits
        MediaObj media = wav(62);
        // A maximum duration of one second ends the recording without a stop call, so the test
        // waits for the listener's bytes instead.
        media.setMaxDuration(1);
        host.api.addMediaObj(media);
        host.api.commit();
        assertTrue(host.api.startMediaRecording(62, false));
        BJCAAnySignSignatureAPITest.await(() -> host.photo != null);

        assertEquals("[start 62, stop 62, data null]", host.events.toString());
        // Byte 28 of the 44-byte WAV header is the little-endian byte rate, so one second of audio
        // is the header plus exactly that many bytes. For example, 16000 Hz 16-bit mono gives 44 +
        // 32000 = 32044.
        int bytesPerSecond = ByteBuffer.wrap(host.photo).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
        assertEquals(44 + bytesPerSecond, host.photo.length);
        // A recording that ended on its own leaves nothing for stopMediaRecording to stop.
        assertFalse(host.api.stopMediaRecording(62));
    }

    @Test
    public void evidenceRecordingPutsItsHashOnTheSignature() throws Exception {
        SignatureObj obj = new SignatureObj(20, SignatureAPIRulesTest.rule("t1"), "请签名", 0, 1);
        host.api.addSignatureObj(obj);
        host.api.commit();
        MediaObj media = wav(63);
        // Records as evidence for signature 20, but stopMediaRecording takes the media's own cid,
        // 63.
        assertTrue(host.api.startMediaRecordingEvidence(20, media, false, 1, BioType.SOUND_SIGNER_RETELL, false));
        awaitSamples();
        assertTrue(host.api.stopMediaRecording(63));

        // Start, stop and data are reported under the owning signature's id 20, with the BioType
        // given at start.
        assertEquals("[start 20, stop 20, data SOUND_SIGNER_RETELL]", host.events.toString());
        assertWaveOfSamples(host.photo);
        // One SHA-1 hex of the WAV bytes links the signature's SoundArray entry and the media's
        // PointHash, and OwnerCid points the media back to signature 20.
        String hash = sha1Hex(host.photo);
        assertEquals(hash, obj.Points.CertOID.BioFeature.SoundArray.get(0).Hash);
        assertEquals("wav", obj.Points.CertOID.BioFeature.SoundArray.get(0).Format);
        assertEquals(hash, media.PointHash);
        assertEquals(20, media.OwnerCid);
    }

    @Test
    public void silenceCancelsTheRecordingAndClosesTheDialog() throws Exception {
        // The silent microphone replaces the one installed by setUp.
        ShadowAudioRecord.setSource(new Microphone(true));
        host.api.addMediaObj(wav(62));
        host.api.commit();
        host.api.startMediaRecording(62, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cancel comes from the recorder's side, so the test polls until a second event
        // arrives.
        BJCAAnySignSignatureAPITest.await(() -> host.events.size() > 1);

        // Silence reports denied with the media id, and no stop or data event follows.
        assertEquals("[start 62, denied 62]", host.events.toString());
        assertFalse(dialog.isShowing());
        assertFalse(host.api.stopMediaRecording(62));
        // After the cancel the same cid can record again, and this time stopping succeeds.
        assertTrue(host.api.startMediaRecording(62, false)); // free again
        assertTrue(host.api.stopMediaRecording(62));
    }

    @Test
    public void recordingRulesThrow() throws Exception {
        host.api.addMediaObj(wav(62));
        // Adding objects is allowed before commit, but recording is not.
        assertThrows(ApiNotInitializedException.class, () -> host.api.startMediaRecording(62, false));
        host.api.commit();
        // 63 has no media object and 21 has no signature, so both calls fail on the id.
        assertThrows(WrongContextIdException.class, () -> host.api.startMediaRecording(63, false));
        assertThrows(WrongContextIdException.class, () -> host.api.startMediaRecordingEvidence(21, null, false, 0, BioType.SOUND_SIGNER_OTHER, false));

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        String[] permissions = info.requestedPermissions;
        // The package requests only CAMERA while the Host is built; the original list is restored
        // right after, so the rest of the run sees it unchanged.
        info.requestedPermissions = new String[] {Manifest.permission.CAMERA};
        SignatureDialogTest.Host deaf = new SignatureDialogTest.Host();
        info.requestedPermissions = permissions;
        deaf.api.addMediaObj(wav(62));
        deaf.api.commit();
        // The deaf API still refuses after the list is restored, and the BadFormatException
        // message names RECORD_AUDIO.
        assertTrue(assertThrows(BadFormatException.class, () -> deaf.api.startMediaRecording(62, false)).getMessage().contains("RECORD_AUDIO"));
        // deaf has no signature 20, yet BadFormatException is what surfaces, not an id error.
        assertThrows(BadFormatException.class, () -> deaf.api.startMediaRecordingEvidence(20, null, false, 0, BioType.SOUND_SIGNER_OTHER, false));
        // None of the failed starts reached the host's listener.
        assertTrue(host.events.isEmpty());
    }
}
