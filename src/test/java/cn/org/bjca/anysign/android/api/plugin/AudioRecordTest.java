/*
 * Records audio through SignPluginAPI with a Robolectric AudioRecord source that hands over one
 * fixed block of samples and then only zeros, and checks the WAV bytes passed to the listener.
 * Microphone's given flag is shared between the recording thread and the test. awaitSamples waits
 * on it so that stopping comes after the block is read, which makes the recorded data exactly
 * SAMPLES. The listener adds event names to a list, so tests can check both the order of the
 * callbacks and that data arrives only once.
 */
package cn.org.bjca.anysign.android.api.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Audio recording of SignPluginAPI, with Robolectric's AudioRecord as the microphone. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {

    /**
     * Both 16-bit extremes are included, so a wrong byte order or wrong sign handling in the WAV
     * data shows up as a mismatch.
     */
    public static final short[] SAMPLES = {1000, -2000, 32767, -32768, 5};

    /** Hands over SAMPLES once (or never, when silent), then zeros at a slow pace. */
    public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final boolean silent;
        /**
         * volatile because the recording thread sets it while the test thread polls it.
         */
        public volatile boolean given;

        public Microphone(boolean silent) {
            this.silent = silent;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // The sleep paces each read so a read loop does not spin; an interrupt is restored
            // rather than lost.
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Once the block is given, zeros are written but 0 is returned, so nothing more counts
            // as recorded; a silent microphone instead returns 10 zero samples on every read. Ten
            // slots are filled, so the buffer must hold ten shorts from offset.
            if (given || silent) {
                Arrays.fill(data, offset, offset + 10, (short) 0);
                return silent ? 10 : 0;
            }
            // The whole block is copied on the first read, which needs room for SAMPLES.length
            // shorts from offset.
            System.arraycopy(SAMPLES, 0, data, offset, SAMPLES.length);
            given = true;
            return SAMPLES.length;
        }
    }

    private final List<String> events = new ArrayList<>();
    private byte[] audio;
    private SignPluginAPI api;
    private final Microphone microphone = new Microphone(false);

    @Before
    public void setUp() {
        // The source is set before the API is built and cleared after each test, because
        // ShadowAudioRecord.setSource is static and would carry over into other tests.
        ShadowAudioRecord.setSource(microphone);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SignPluginAPI(host);
        api.setOnRecordStatusListener(new OnRecordStatusListener() {
            public void onStartRecording() { events.add("start"); }
            public void onStopRecording() { events.add("stop"); }
            public void onDataSaved(MediaType type, Object data) { events.add("data " + type); audio = (byte[]) data; }
            public void onPermissionDenied() { events.add("denied"); }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static AudioObj wav(boolean showUI) {
        AudioObj audioObj = new AudioObj();
        audioObj.audioFormat = AudioObj.MEDIA_FORMAT_WAV;
        audioObj.setShowAudioUI(showUI);
        return audioObj;
    }

    /**
     * Up to 100 polls, 10 ms apart, about one second; it returns either way, and a block that was
     * never read then fails the wave check.
     */
    private void awaitSamples() throws InterruptedException {
        for (int i = 0; i < 100 && !microphone.given; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Reads the 44-byte WAV header little-endian: the RIFF size is the file length minus 8, the
     * format tag sits at byte 20, bits per sample at 34, and the data size at 40, which for five
     * 16-bit samples is 10; the samples start at byte 44.
     */
    public static void assertWaveOfSamples(byte[] audio) {
        ByteBuffer wave = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(audio, 0, 4));
        assertEquals(audio.length - 8, wave.getInt(4));
        assertEquals("WAVEfmt ", new String(audio, 8, 8));
        assertEquals(1, wave.getShort(20)); // PCM
        assertEquals(16, wave.getShort(34)); // bits per sample
        assertEquals("data", new String(audio, 36, 4));
        assertEquals(2 * SAMPLES.length, wave.getInt(40));
        short[] recorded = new short[SAMPLES.length];
        for (int i = 0; i < recorded.length; i++) {
            recorded[i] = wave.getShort(44 + 2 * i);
        }
        assertArrayEquals(SAMPLES, recorded);
    }

    @Test
    public void wavRecordingDeliversRiffWaveOfTheSamples() throws Exception {
        assertEquals(SignPluginAPI.SUCCESS, api.startAudioRecording(wav(false)));
        awaitSamples();
        assertEquals(SignPluginAPI.SUCCESS, api.stopAudioRecording());

        // Stop comes before the data callback, and the data callback fires only once.
        assertEquals("[start, stop, data MEDIA_TYPE_AUDIO]", events.toString());
        assertWaveOfSamples(audio);
    }

    @Test
    public void dialogRecordStopSaveDeliversOnce() throws Exception {
        assertEquals(SignPluginAPI.SUCCESS, api.startAudioRecording(wav(true)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the audio UI on, startAudioRecording opens a dialog; the same view is clicked
        // twice, first to record and then to stop.
        dialog.findViewById(0x1f010000).performClick(); // record
        awaitSamples();
        dialog.findViewById(0x1f010000).performClick(); // stop
        dialog.findViewById(0x1f010001).performClick(); // save
        // Idling the main looper runs whatever the save click posted, before the dialog and events
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!dialog.isShowing());
        assertEquals(Arrays.asList("start", "stop", "data MEDIA_TYPE_AUDIO"), events);
        assertWaveOfSamples(audio);
    }

    @Test
    public void stopWithoutRecordingReturnsItsCode() {
        // Stopping with nothing running and starting with no configuration both return their codes
        // without firing any listener event.
        assertEquals(SignPluginAPI.ERROR_AUDIO_RECORDING_IS_OVER, api.stopAudioRecording());
        assertEquals(SignPluginAPI.ERROR_AUDIO_CONFIG_NULL, api.startAudioRecording(null));
        assertTrue(events.isEmpty());
    }
}
