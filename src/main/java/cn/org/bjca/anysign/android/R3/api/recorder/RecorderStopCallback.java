/*
 * Handles limit events from a WaveRecorder by stopping it, then updating the AudioRecorderManager
 * passed in. It notifies the manager's listener with the media's Cid, dismisses and clears the
 * manager's dialog, and clears its recording flag. AudioRecorderManager creates one per wave
 * recording, bound to the item being recorded.
 */
package cn.org.bjca.anysign.android.R3.api.recorder;

import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;

class RecorderStopCallback implements RecorderEventListener {

    private final MediaObj media;
    
    private AudioRecorderManager manager;
    
    /**
     * Used only by formatCode, which gives 2 for "wav" and 1 otherwise, the same values as
     * FormatCodes.formatCode.
     */
    private static int codeOne = 1;
    private static int codeTwo = 2;
    
    RecorderStopCallback(AudioRecorderManager manager, MediaObj media) {
        this.manager = manager;
        this.media = media;
    }
    
    private RecorderStopCallback() {
        this(null, null);
    }
    
    protected static int formatCode(MediaObj media) {
       return media.getMediaFormat().equals("wav") ? codeTwo : codeOne;
    }

    @Override
    public final void onEvent(Object source, int what) {
        // source is cast to WaveRecorder, so events must come from one; codes other than the two
        // limits do nothing.
        try {
            switch (what) {
            case RecorderEventListener.STOP_MAX_DURATION:
                ((WaveRecorder)source).stop();
                if (manager.statusListener != null) {
                    manager.statusListener.onStopRecording(media.Cid);
                }
                if (manager.dialog != null) {
                    manager.dialog.dismiss();
                    manager.dialog = null;
                }
                manager.recording = false;
                break;
            case RecorderEventListener.STOP_MAX_FILESIZE:
                ((WaveRecorder)source).stop();
                if (manager.statusListener != null) {
                    manager.statusListener.onStopRecording(media.Cid);
                }
                if (manager.dialog != null) {
                    manager.dialog.dismiss();
                    manager.dialog = null;
                }
                manager.recording = false;
                break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ZoomMatrix.logException(e, "Recorder stopped before start().");
            manager.recording = false;
        }
    }

}
