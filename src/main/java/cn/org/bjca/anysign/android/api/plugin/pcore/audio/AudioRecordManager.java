/*
 * Drives audio recording through a shared manager that picks a recorder by the AudioObj's format:
 * "3gp" selects MediaAudioRecorder, any other value WaveAudioRecorder. startRecording installs
 * limit handlers, an "audioRecord" output file in the app cache, a max duration and a 2 MiB size
 * cap. It then either shows an AudioRecordDialog holding this manager or starts at once.
 * finishRecording stops, and without the dialog, saveRecording passes the file's bytes to the
 * listener and discards the recorder. A static recording flag blocks a second start until
 * finishRecording, saveRecording, release or a limit handler clears it.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.recorder.AudioRecordDialog;

public class AudioRecordManager {
    /**
     * Created lazily by getInstance; the constructor is public too, and every instance shares the
     * static recording flag.
     */
    private static AudioRecordManager instance;
    /**
     * A MediaAudioRecorder or a WaveAudioRecorder, chosen by format; null before startRecording,
     * after saveRecording or release, and after a failed wave creation.
     */
    private AudioRecorder recorder;
    /**
     * Static and package-visible, so it spans all instances; startRecording refuses to run while
     * it is true.
     */
    static boolean recording = false;
    private AudioRecordDialog recordDialog;
    /**
     * May be null; every callback is null-checked. Without it, saveRecording delivers nothing, and
     * the duration-limit handler stops the recorder but never calls saveRecording.
     */
    OnRecordStatusListener statusListener;
    /**
     * context and audioObj are written only by the start paths and are required by startRecorder;
     * context is also required by saveRecording.
     */
    private Context context;
    private AudioObj audioObj;
    private String audioFormat;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, applied to both recorder types.
     */
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    public AudioRecordManager() {
    }
    public static AudioRecordManager getInstance() {
        // The recording flag is cleared only when the singleton is first created, so a running
        // recording still makes the next startRecording be refused.
        synchronized (AudioRecordManager.class){
            // The class lock makes the null check and construction atomic, so concurrent first
            // callers get one instance.
            if (AudioRecordManager.instance == null) {
                recording = false;
                AudioRecordManager.instance = new AudioRecordManager();
            }
        }
        // Read outside the lock; this field is never set back to null.
        return AudioRecordManager.instance;
    }

    /**
     * Set this before startRecording: with the dialog, the listener's value at that moment is
     * handed to AudioRecordDialog, while the other callbacks read the field when they fire.
     */
    public final void setStatusListener(OnRecordStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Returns false at once, with no callback, while the recording flag is set. formatOf calls
     * equals on getAudioFormat(), so a null format throws NullPointerException.
     */
    public final boolean startRecording(Context context, AudioObj audioObj) {
        if (AudioRecordManager.recording) {
            return false;
        }
        switch (FormatSelector.formatOf(audioObj)) {
            case 1: {
                this.context = context;
                this.audioObj = audioObj;

                /* Ensure that the MediaRecorder is initialized. */
                if (this.recorder == null) {
                    this.recorder = new MediaAudioRecorder(context, audioObj);
                } else if ( ! (this.recorder instanceof MediaAudioRecorder )) {
                    // The old wave recorder is reset before it is replaced.
                    this.recorder.reset();
                    this.recorder = new MediaAudioRecorder(context, audioObj);
                } else {
                    // Reuse path: the recorder is only reset, so it keeps the context and AudioObj
                    // from its constructor; the settings below are applied again each time.
                    this.recorder.reset();
                }
                // Every branch above leaves a MediaAudioRecorder in the field, so this cast holds.
                final MediaAudioRecorder mediaRecorder = (MediaAudioRecorder)this.recorder;
                // 音频录制完成就会触发 Listener 回调, 在回调方法中处理逻辑
                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public final void onInfo(MediaRecorder mr, int what, int extra) {
                        try{
                            switch (what) {
                                // Duration limit: without the dialog, stop here, and if a listener
                                // exists, notify it and save, which also resets and releases the
                                // recorder; with the dialog, only the flag is cleared.
                                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                                    if(!audioObj.isShowAudioUI()){
                                        mediaRecorder.stop();
                                        if(null != statusListener){
                                            statusListener.onStopRecording();
                                            saveRecording();
                                        }
                                    }
                                    recording = false;
                                    break;
                                // Size limit: the recorder is stopped and the listener told, but
                                // nothing is saved here in either mode.
                                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                                    mediaRecorder.stop();
                                    if (null != statusListener) {
                                        statusListener.onStopRecording();
                                    }
                                    recording = false;
                                    break;
                            }
                        }catch(IllegalStateException e){
                            // An IllegalStateException from stop is logged and the flag cleared,
                            // so a later startRecording is not blocked.
                            e.printStackTrace();
                            AnySignLogger.e(e, "Recorder stopped before start().");
                            recording = false;
                        }
                    }
                });
                /* Set the output recording file. */
                mediaRecorder.setOutputFile(FileManager.getAppCacheDir(context) + "audioRecord");
                /* Set the maximum duration of audio records. */
                mediaRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
                /* Set the maximum file size of audio records (in bytes). */
                mediaRecorder.setMaxFileSize(MAX_FILE_SIZE);
                // With the dialog, the recorder is not started here, yet the flag is set, so
                // another startRecording is refused while the dialog is open.
                boolean result = true;
                if (audioObj.isShowAudioUI()){
                    showRecordDialog(context,audioObj,statusListener);
                    recording = true;
                }else{
                    result = startRecorder();
                    if(result){
                        recording = true;
                    }
                }
                // Any startRecorder failure, including a prepare or start exception, is reported
                // as onPermissionDenied; with the dialog, result stays true.
                if (!result && statusListener != null) {
                    statusListener.onPermissionDenied();
                }
                return result;
            }

            // Any format other than exactly "3gp" lands here.
            case 2: {
                this.context = context;
                this.audioObj = audioObj;

                /* Ensure that the WaveRecorder is initialized. */
                if (this.recorder == null) {
                    // If create returns null, onPermissionDenied fires and false is returned with
                    // the flag untouched.
                    this.recorder = WaveAudioRecorder.create(false); // 环境支持的情况下，初始化 AudioRecord 录音器
                    if (this.recorder == null) {
                        AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                        if (statusListener != null) {
                            statusListener.onPermissionDenied();
                        }
                        return false;
                    }
                } else if ( ! (this.recorder instanceof WaveAudioRecorder )) {
                    // The old 3gp recorder is reset before being replaced; if creation then fails,
                    // the field is left null.
                    this.recorder.reset();
                    this.recorder = WaveAudioRecorder.create(false); // 环境支持的情况下，初始化 AudioRecord 录音器
                    if (this.recorder == null) {
                        AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                        if (statusListener != null) {
                            statusListener.onPermissionDenied();
                        }
                        return false;
                    }
                } else {
                    // Reuse path: reset only; the settings below are applied again.
                    this.recorder.reset();
                }
                // Every surviving branch leaves a WaveAudioRecorder in the field, so this cast
                // holds.
                final WaveAudioRecorder waveRecorder = (WaveAudioRecorder)this.recorder;
                // 音频录制完成就会触发 Listener 回调, 在回调方法中处理逻辑
                waveRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public final void onInfo(MediaRecorder mr, int what, int extra) {
                        try{
                            switch (what) {
                                // Same limit handling as the 3gp path: only the duration limit
                                // without the dialog saves, and only when a listener exists.
                                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                                    if(!audioObj.isShowAudioUI()){
                                        waveRecorder.stop();
                                        if(null != statusListener){
                                            statusListener.onStopRecording();
                                            saveRecording();
                                        }
                                    }
                                    recording = false;
                                    break;
                                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                                    waveRecorder.stop();
                                    if (null != statusListener) {
                                        statusListener.onStopRecording();
                                    }
                                    recording = false;
                                    break;
                            }
                        }catch(IllegalStateException e){
                            e.printStackTrace();
                            AnySignLogger.e(e, "Recorder stopped before start().");
                            recording = false;
                        }
                    }
                });
                // Same "audioRecord" cache file as the 3gp path, which saveRecording reads back;
                // the duration is getMaxDuration() * 1000, e.g. 30 becomes 30000.
                waveRecorder.setOutputPath(FileManager.getAppCacheDir(context) + "audioRecord");
                /* Set the maximum duration of audio records. */
                waveRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
                /* Set the maximum file size of audio records (in bytes). */
                waveRecorder.setMaxFileSize(MAX_FILE_SIZE);

                // Without the dialog, a failed startRecorder returns false before the flag is set.
                if (audioObj.isShowAudioUI()){
                    showRecordDialog(context,audioObj,statusListener); // 显示录音界面，外界不知道录音进度情况
                }else{
                    if(!startRecorder()){
                        return false;
                    }
                }
                // Reached with the dialog shown or after startRecorder succeeded, which has
                // already set the flag itself.
                recording = true;
                break;
            }
            default: {
                return false;
            }
        }
        // Only the wave path breaks to here; the other cases return inside the switch.
        return true;
    }

    public final boolean finishRecording(AudioObj audioObj) {
        // Stops through stopRecorder, then clears the flag whether or not the stop worked. A
        // failed stop returns false and leaves the recorder neither saved nor released.
        boolean result = stopRecorder();
        recording = false;
        if (result) {
            if(!audioObj.isShowAudioUI()){// with the audio UI shown, the recording is not saved here
                saveRecording();
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Needs context, audioObj and recorder from an earlier startRecording. After saveRecording or
     * release the recorder is null, so this returns false until startRecording runs again. A
     * failure fires no callback and leaves the flag unchanged.
     */
    public final boolean startRecorder() {
        if (this.context == null) {
            AnySignLogger.w("recorder could not be started, Context is null.");
            return false;
        }
        if (this.audioObj == null) {
            AnySignLogger.w("recorder could not be started, AudioObj is null.");
            return false;
        }
        if (this.recorder == null) {
            AnySignLogger.w("recorder could not be started, MediaRecorder is null.");
            return false;
        }
        // 3gp: prepare must succeed before start; each step is caught and logged separately.
        if(this.recorder instanceof MediaAudioRecorder){
            MediaAudioRecorder mediaRecorder = (MediaAudioRecorder)this.recorder;
            try {
                /* Prepare the media recorder. */
                mediaRecorder.prepare();
            } catch (Exception e) {
                AnySignLogger.e(e, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                return false;
            }
            try {
                /* Start recording. */
                mediaRecorder.start();
            } catch (Exception e) {
                AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
                return false;
            }
        }
        // Wave: prepareRecording, then start, caught together.
        if(this.recorder instanceof WaveAudioRecorder){
            WaveAudioRecorder waveRecorder = (WaveAudioRecorder)this.recorder;
            try{
                waveRecorder.prepareRecording();
                waveRecorder.start();
            } catch (Exception e) {
                AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
                return false;
            }
        }
        // Reached only when no start step threw; this is where onStartRecording fires and the flag
        // turns true.
        if (this.statusListener != null) {
            this.statusListener.onStartRecording();
        }
        recording = true;
        return true;
    }

    public final boolean stopRecorder() {
        // Neither clears the recording flag nor saves; finishRecording adds both. onStopRecording
        // fires only after a stop that did not throw.
        if (this.recorder == null) {
            AnySignLogger.w("Wave recorder could not be stoped, MediaRecorder is null.");
            return false;
        }

        try{
            // The info listener is cleared before stop, so the limit handlers from startRecording
            // are no longer attached when the recorder stops.
            recorder.setOnInfoListener(null);
            recorder.stop();
        } catch(Exception e){
            AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
            return false;
        }

        if (this.statusListener != null) {
            this.statusListener.onStopRecording();
        }
        return true;
    }

    public final boolean saveRecording(){
        // A null context returns false before anything else, leaving the flag and the recorder
        // untouched.
        if (this.context == null) {
            AnySignLogger.w("Wave recorder could not be saved, Context is null.");
            return false;
        }
        if(statusListener!=null) {
            // The file name must match the "audioRecord" name the start paths give the recorder's
            // output. A null read is delivered as null data and logged.
            byte[] data = FileManager.readBytesFromAppCache(context, "audioRecord", true);
            if(data != null) {
                statusListener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, data);
            } else {
                statusListener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, null);
                String logLine = "onMediaStopPlaying():read media failed";
                AnySignLogger.saveLog(logLine,true);
            }
        }
        // Runs even without a listener, so the recorder is reset, released and dropped either way.
        // false here means no recorder remained, though data may already have been delivered.
        recording = false;
        if(recorder != null) {
            resetRecorder();
        } else {
            return false;
        }
        return true;
    }

    public final boolean playRecording() {
        // Needs the recorder, so playback must come before saveRecording or release, which null
        // it. Any exception becomes false.
        if (this.recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return false;
        }

        try {
            recorder.play();
        } catch(Exception e){
            AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
            return false;
        }
        return true;
    }

    public final boolean stopPlayback() {
        // Same precondition as playRecording; any exception from stopPlaying becomes false.
        if (this.recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return false;
        }

        try {
            recorder.stopPlaying();
        } catch(Exception e){
            AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
            return false;
        }
        return true;
    }

    public final int getDuration() {
        // 0 when no recorder exists; otherwise whatever the recorder reports.
        if (this.recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return 0;
        }

        return recorder.getDuration();
    }

    public final int getAmplitude() {
        // 0 when no recorder exists; otherwise the recorder's maximum amplitude.
        if (this.recorder == null) {
            AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
            return 0;
        }

        return this.recorder.getMaxAmplitude();
    }

    public final void release() {
        // Resets and releases the recorder first, while the field still holds it, then clears
        // every field and the static flag. The instance itself stays, so getInstance returns this
        // object again and the listener must be set anew.
        this.resetRecorder();
        this.statusListener = null;
        this.audioObj = null;
        recording = false;
        this.recorder = null;
        this.context = null;
        this.audioObj = null;
        this.recordDialog = null;
    }


    // ==================== Helper Methods ====================
    private void resetRecorder() {
        // Does nothing when the recorder is already null, so repeated calls are harmless.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 显示录音界面
     */
    private void showRecordDialog(Context ctx, AudioObj aud, OnRecordStatusListener stu) {
        // 释放已创建的界面实例
        if (recordDialog != null){
            recordDialog = null;
        }
        // The dialog gets this manager plus the AudioObj and listener as passed. It cannot be
        // dismissed by an outside touch or by cancel, and its window background is transparent.
        this.recordDialog = new AudioRecordDialog(ctx,this,aud,stu);
        this.recordDialog.setCanceledOnTouchOutside(false);
        this.recordDialog.setCancelable(false);
        this.recordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.recordDialog.show();
    }

    /************** MediaAudioRecord method ***************/
    private boolean startMediaRecording(Context context, AudioObj audioObj) {
        // Same setup as the 3gp case of startRecording, but the recording flag is not checked, and
        // a failed startRecorder returns false without onPermissionDenied.
        this.context = context;
        this.audioObj = audioObj;
        /* Ensure that the MediaRecorder is initialized. */
        if (this.recorder == null) {
            this.recorder = new MediaAudioRecorder(context, audioObj);
        } else if ( ! (this.recorder instanceof MediaAudioRecorder )) {
            this.recorder.reset();
            this.recorder = new MediaAudioRecorder(context, audioObj);
        } else {
            this.recorder.reset();
        }
        final MediaAudioRecorder mediaRecorder = (MediaAudioRecorder)this.recorder;
        // 音频录制完成就会触发 Listener 回调, 在回调方法中处理逻辑
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public final void onInfo(MediaRecorder mr, int what, int extra) {
                try{
                    switch (what) {
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                            if(!audioObj.isShowAudioUI()){
                                mediaRecorder.stop();
                                if(null != statusListener){
                                    statusListener.onStopRecording();
                                    saveRecording();
                                }
                            }
                            recording = false;
                            break;
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                            mediaRecorder.stop();
                            if (null != statusListener) {
                                statusListener.onStopRecording();
                            }
                            recording = false;
                            break;
                    }
                } catch(IllegalStateException e){
                    e.printStackTrace();
                    AnySignLogger.e(e, "Recorder stopped before start().");
                    recording = false;
                }
            }
        });
        /* Set the output recording file. */
        mediaRecorder.setOutputFile(FileManager.getAppCacheDir(context) + "audioRecord");
        /* Set the maximum duration of audio records. */
        mediaRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
        /* Set the maximum file size of audio records (in bytes). */
        mediaRecorder.setMaxFileSize(MAX_FILE_SIZE);

        if (audioObj.isShowAudioUI()){
            showRecordDialog(context,audioObj,statusListener);
            recording = true;
        }else{
            if(!startRecorder()){
                return false;
            }
            recording = true;
        }
        return true;
    }

    /************** WaveAudioRecord method ***************/
    private boolean startWaveRecording(Context context, AudioObj audioObj) {
        // Same setup as the wave case of startRecording, but the flag is not checked, no
        // onPermissionDenied is sent, and recording is set and true returned on both branches
        // below.
        this.context = context;
        this.audioObj = audioObj;

        /* Ensure that the WaveRecorder is initialized. */
        if (this.recorder == null) {
            this.recorder = WaveAudioRecorder.create(false); // 环境支持的情况下，初始化 AudioRecord 录音器
            // When create returns null, false is returned with no callback.
            if (this.recorder == null) {
                AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                return false;
            }
        } else if ( ! (this.recorder instanceof WaveAudioRecorder )) {
            this.recorder.reset();
            this.recorder = WaveAudioRecorder.create(false); // 环境支持的情况下，初始化 AudioRecord 录音器
            if (this.recorder == null) {
                AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
                return false;
            }
        } else {
            this.recorder.reset();
        }
        final WaveAudioRecorder waveRecorder = (WaveAudioRecorder)this.recorder;
        // 音频录制完成就会触发 Listener 回调, 在回调方法中处理逻辑
        waveRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public final void onInfo(MediaRecorder mr, int what, int extra) {
                try{
                    switch (what) {
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                            if(!audioObj.isShowAudioUI()){
                                waveRecorder.stop();
                                if(null != statusListener){
                                    statusListener.onStopRecording();
                                    saveRecording();
                                }
                            }
                            recording = false;
                            break;
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                            waveRecorder.stop();
                            if (null != statusListener) {
                                statusListener.onStopRecording();
                            }
                            recording = false;
                            break;
                    }
                }catch(IllegalStateException e){
                    e.printStackTrace();
                    AnySignLogger.e(e, "Recorder stopped before start().");
                    recording = false;
                }
            }
        });
        waveRecorder.setOutputPath(FileManager.getAppCacheDir(context) + "audioRecord");
        /* Set the maximum duration of audio records. */
        waveRecorder.setMaxDuration(audioObj.getMaxDuration() * 1000);
        /* Set the maximum file size of audio records (in bytes). */
        waveRecorder.setMaxFileSize(MAX_FILE_SIZE);

        if (audioObj.isShowAudioUI()){
            showRecordDialog(context,audioObj,statusListener); // 显示录音界面，外界不知道录音进度情况
        }else{
            startRecorder();
        }
        recording = true;
        return true;
    }

    /**
     * Maps an AudioObj to the case labels in startRecording: exactly "3gp" (case-sensitive) gives
     * 1, anything else, such as "wav" or "3GP", gives 2.
     */
    static final class FormatSelector {
        /**
         * These must keep the values 1 and 2, because startRecording switches on those literals
         * rather than on these fields.
         */
        private static int FORMAT_3GP = 1;
        private static int FORMAT_WAVE = 2;

        private FormatSelector() {}

        protected static final int formatOf(AudioObj ao) {
            if (ao.getAudioFormat().equals("3gp")) {
                return FORMAT_3GP;
            } else {
                return FORMAT_WAVE;
            }
        }
    }
}
