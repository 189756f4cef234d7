/*
 * Records microphone audio as AMR-NB in a 3GP file through MediaRecorder itself and plays it back
 * with a MediaPlayer. The overridden setters remember the output file and the limits, so stop()
 * can apply them again after configure(), while reset() forgets them. getMaxAmplitude and
 * setOnInfoListener come straight from MediaRecorder.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.plugin.AudioObj;

import java.io.IOException;

/**
 * 3gp录音器：MediaRecorder 自行设置音源、输出格式和编码，reset()与stop()之后重新设置，
 * 以便再次 prepare()；回放使用 MediaPlayer
 */
public final class MediaAudioRecorder extends MediaRecorder implements AudioRecorder {

	private String outputFile;
	private int maxDurationMs;
	private long maxFileSize;
	private MediaPlayer player;

	/**
	 * Only the "3gp" format selects this recorder, so the format does not depend on audioObj.
	 */
	public MediaAudioRecorder(Context context, AudioObj audioObj) {
		super();
		configure();
	}

	/**
	 * MediaRecorder needs the source set before the output format and the encoder set after it, so
	 * this order must stay.
	 */
	private void configure() {
		setAudioSource(MediaRecorder.AudioSource.MIC);
		setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}

	@Override
	public void setOutputFile(String path) {
		outputFile = path;
		super.setOutputFile(path);
	}

	@Override
	public void setMaxDuration(int maxDurationMs) {
		this.maxDurationMs = maxDurationMs;
		super.setMaxDuration(maxDurationMs);
	}

	@Override
	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
		super.setMaxFileSize(maxFileSize);
	}

	/**
	 * A stopped MediaRecorder is back in its initial state; the settings are applied again so the
	 * next prepare() records to the same file with the same limits.
	 */
	@Override
	public void stop() {
		super.stop();
		configure();
		if (outputFile != null) {
			super.setOutputFile(outputFile);
		}
		// Zero means never set, so only limits given since the last reset are applied again.
		if (maxDurationMs > 0) {
			super.setMaxDuration(maxDurationMs);
		}
		if (maxFileSize > 0) {
			super.setMaxFileSize(maxFileSize);
		}
	}

	@Override
	public void reset() {
		stopPlaying();
		super.reset();
		// Because these are cleared, setOutputFile must be called again before the next prepare()
		// or play().
		outputFile = null;
		maxDurationMs = 0;
		maxFileSize = 0;
		configure();
	}

	@Override
	public void release() {
		stopPlaying();
		super.release();
	}

	@Override
	public void play() throws IOException {
		// Any earlier playback is released first, so at most one player exists.
		stopPlaying();
		player = new MediaPlayer();
		player.setDataSource(outputFile);
		player.prepare();
		player.start();
	}

	@Override
	public void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public int getDuration() {
		// Returns 0 when nothing is playing.
		return (player != null) ? player.getDuration() : 0;
	}
}
