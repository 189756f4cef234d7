/*
 * Adapts the platform MediaRecorder to MediaRecorderControl; event listeners are ignored, because
 * limits arrive through onInfo.
 */
package cn.org.bjca.anysign.android.R3.api.recorder;

import android.media.MediaRecorder;

public final class CompatMediaRecorder extends MediaRecorder implements
		MediaRecorderControl {

	@Override
	public final void setEventListener(RecorderEventListener listener) {
		/* Not supported */
	}

}
