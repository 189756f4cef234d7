/*
 * Puts the plug-in recorder behind MediaRecorderControl. Setup calls (output file, limits,
 * listener) go straight through, while prepare, start, stop and reset also move a State the
 * manager reads. Instances come only from create.
 */
package cn.org.bjca.anysign.android.R3.api.recorder;

import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.plugin.pcore.audio.WaveAudioRecorder;

import java.io.IOException;

/**
 * WAV recording for AudioRecorderManager. The plug-in's WaveAudioRecorder does the work (16-bit PCM
 * from the microphone into a RIFF/WAVE file); this keeps the state the manager checks and reports
 * the duration and size limits (800, 801) with this recorder as the source.
 */
public final class WaveRecorder implements MediaRecorderControl {

	/**
	 * create gives INITIALIZING, prepare READY, start RECORDING, stop STOPPED and reset
	 * INITIALIZING again; release leaves the state as it was.
	 */
	public enum State { INITIALIZING, READY, RECORDING, STOPPED }

	private final WaveAudioRecorder recorder;
	private State state = State.INITIALIZING;

	private WaveRecorder(WaveAudioRecorder recorder) {
		this.recorder = recorder;
	}

	/**
	 * Null when no AudioRecord can be set up on this device.
	 */
	public static WaveRecorder create(boolean stereo) {
		WaveAudioRecorder recorder = WaveAudioRecorder.create(stereo);
		return recorder == null ? null : new WaveRecorder(recorder);
	}

	public State getState() {
		return state;
	}

	public void setOutputFile(String path) {
		recorder.setOutputPath(path);
	}

	@Override
	public void setMaxDuration(int maxDuration) {
		recorder.setMaxDuration(maxDuration);
	}

	@Override
	public void setMaxFileSize(long maxFilesize) {
		recorder.setMaxFileSize(maxFilesize);
	}

	@Override
	public void setEventListener(final RecorderEventListener listener) {
		// A null listener clears the plug-in's listener. Otherwise the MediaRecorder argument and
		// extra are dropped, and the event goes on with this WaveRecorder and the what code.
		recorder.setOnInfoListener(listener == null ? null : new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				listener.onEvent(WaveRecorder.this, what);
			}
		});
	}

	public void prepare() throws IOException {
		recorder.prepareRecording();
		// Set only after prepareRecording returns, so an IOException leaves the state at
		// INITIALIZING.
		state = State.READY;
	}

	@Override
	public void start() {
		recorder.start();
		// Here and in stop, the state changes only once the plug-in call returns, so a call that
		// throws leaves the previous state.
		state = State.RECORDING;
	}

	@Override
	public void stop() {
		recorder.stop();
		state = State.STOPPED;
	}

	@Override
	public void reset() {
		recorder.reset();
		state = State.INITIALIZING;
	}

	@Override
	public void release() {
		recorder.release();
	}

	@Override
	public int getMaxAmplitude() {
		return recorder.getMaxAmplitude();
	}
}
