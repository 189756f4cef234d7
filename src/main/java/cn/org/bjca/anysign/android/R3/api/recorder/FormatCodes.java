package cn.org.bjca.anysign.android.R3.api.recorder;

import cn.org.bjca.anysign.android.R3.api.MediaObj;

final class FormatCodes {

	private FormatCodes() {

	}

	private static int defaultCode = 1;

	private static int wavCode = 2;

	/**
	 * Returns 2 for "wav" and 1 otherwise; AudioRecorderManager.start switches on these values.
	 */
	protected static final int formatCode(MediaObj media) {
		return media.getMediaFormat().equals("wav") ? wavCode : defaultCode;
	}

}
