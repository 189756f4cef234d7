/*
 * Holds audio-recording settings used by PluginController.startAudioRecording and finishRecording:
 * an output format defaulting to 3gp, a maximum duration defaulting to 10, and whether the
 * recording UI is shown.
 */
package cn.org.bjca.anysign.android.api.plugin;

public class AudioObj {
	
	public static final int RECORD_DURATION_LIMIT = 50;
	public static final String MEDIA_FORMAT_MPEG4 = "mpeg4";
	public static final String MEDIA_FORMAT_3GP = "3gp";
	public static final String MEDIA_FORMAT_WAV = "wav";
	
	protected String audioFormat = MEDIA_FORMAT_3GP;
	
	protected int max_duration = 10;
	
	private boolean showAudioUI = true;
	
	public boolean isShowAudioUI() {
		return showAudioUI;
	}
	
	public void setShowAudioUI(boolean showAudioUI) {
		this.showAudioUI = showAudioUI;
	}
	
	public int getMaxDuration() {
		return max_duration;
	}
	
	/**
	 * 设置录音文件的最大允时长，超出 (0, RECORD_DURATION_LIMIT] 范围的值被忽略
	 * 
	 * @param max_duration 时长
	 */
	public void setMaxDuration(int max_duration) {
		// Out-of-range values leave the previous duration untouched, e.g. 0 or 60 are ignored
		// while 50 is accepted.
		if (max_duration > 0 && max_duration <= RECORD_DURATION_LIMIT) {
			this.max_duration = max_duration;
		}
	}
	
	/**
	 * 获得录制的录音文件输出格式
	 * 
	 * @return 文件格式的拓展名，如“3gp”
	 */
	public String getAudioFormat() {
		return audioFormat;
	}
}
