package cn.org.bjca.anysign.android.R3.api.recorder;

/**
 * Common surface of CompatMediaRecorder and WaveRecorder, so the manager can hold either one in a
 * single field and stop, reset or release it.
 */
public interface MediaRecorderControl {

	/**
	 * @see MediaRecorder#setMaxDuration(int)
	 */
	void setMaxDuration(int maxDuration);

	/**
	 * @see MediaRecorder#setMaxFileSize(long)
	 */
	void setMaxFileSize(long maxFilesize);

	/**
	 * @see MediaRecorder#getMaxAmplitude()
	 */
	int getMaxAmplitude();

	/**
	 * @see MediaRecorder#stop()
	 */
	void stop();

	/**
	 * @see MediaRecorder#start()
	 */
	void start();

	/**
	 * @see MediaRecorder#release()
	 */
	void release();

	/**
	 * @see MediaRecorder#reset()
	 */
	void reset();

	/**
	 * Set the event listener.
	 */
	void setEventListener(RecorderEventListener listener);

}
