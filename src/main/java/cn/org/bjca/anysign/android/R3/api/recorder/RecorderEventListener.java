/*
 * Callback for recorder stop events, with codes for the duration and file-size limits.
 */
package cn.org.bjca.anysign.android.R3.api.recorder;

public interface RecorderEventListener {

	public static final int STOP_MAX_DURATION = 800;

	public static final int STOP_MAX_FILESIZE = 801;

	public void onEvent(Object source, int what);

}
