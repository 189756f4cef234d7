package cn.org.bjca.anysign.android.api.plugin.pcore.audio;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音器：MediaAudioRecorder(3gp) 与 WaveAudioRecorder(wav) 的共同接口，录制结束后可回放录音文件
 */
public interface AudioRecorder {

	/**
	 * @see MediaRecorder#reset()
	 */
	void reset();

	/**
	 * @see MediaRecorder#release()
	 */
	void release();

	/**
	 * @see MediaRecorder#stop()
	 */
	void stop();

	/**
	 * 录音达到最大时长或最大文件大小时回调
	 */
	void setOnInfoListener(MediaRecorder.OnInfoListener listener);

	/**
	 * 回放录音文件
	 */
	void play() throws IOException;

	/**
	 * 停止回放
	 */
	void stopPlaying();

	/**
	 * @return 回放中的录音时长(毫秒)
	 */
	int getDuration();

	/**
	 * @see MediaRecorder#getMaxAmplitude()
	 */
	int getMaxAmplitude();
}
