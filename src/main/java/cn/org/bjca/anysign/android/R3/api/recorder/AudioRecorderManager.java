/*
 * Shared recorder that records one media item at a time into the app cache, in a file named by the
 * item's Cid. start picks the path from the format: "wav" goes to a WaveRecorder, anything else to
 * a CompatMediaRecorder. Both paths apply the same duration limit and 2 MB size limit, can show a
 * RecordingDialog, and report to a RecordStatusListener. The recorder, the dialog and the
 * recording flag are also changed by the limit callbacks (the onInfo listener here and
 * RecorderStopCallback), which end a recording without stopRecording or cancelRecording.
 */
package cn.org.bjca.anysign.android.R3.api.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.net.HttpResult;
import cn.org.bjca.anysign.android.R3.api.view.RecordingDialog;
import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;

public class AudioRecorderManager {

	/**
	 * Package-visible so RecorderStopCallback can dismiss and clear it when a limit stops a wave
	 * recording.
	 */
	RecordingDialog dialog;

	/**
	 * Package-visible and read by RecorderStopCallback; when null, every notification is skipped.
	 */
	RecordStatusListener statusListener;

	/**
	 * 2 * 1024 * 1024 = 2097152 bytes, passed to setMaxFileSize for both recorder kinds.
	 */
	private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

	/**
	 * Assigned only after a start succeeds; stopRecording and cancelRecording read its Cid for
	 * their notifications.
	 */
	private MediaObj currentMedia;

	/**
	 * Kept between recordings and reused when the next start needs the same kind; release() sets
	 * it to null.
	 */
	private MediaRecorderControl recorder;

	private static AudioRecorderManager instance;

	/**
	 * Makes start refuse a second recording while one runs; cleared by stop, cancel, the limit
	 * callbacks and the stop error paths.
	 */
	boolean recording = false;

	private boolean showDialog = false;

	private AudioRecorderManager() {

	}

	/**
	 * Creates the manager lazily under the class lock; after startWaveRecorder sets instance to
	 * null, the next call returns a fresh manager with no listener and showDialog false.
	 */
	public static AudioRecorderManager getInstance() {
		synchronized (AudioRecorderManager.class) {
			if (instance == null) {
				instance = new AudioRecorderManager();
			}
		}
		return instance;
	}

	public final void setStatusListener(RecordStatusListener listener) {
		this.statusListener = listener;
	}

	public final void setShowDialog(boolean show) {
		this.showDialog = show;
	}

	/**
	 * Returns false at once while recording. Every failure of the chosen path is reported through
	 * onPermissionDenied with the media's Cid, e.g. a format "ogg" with type "audio" fails in
	 * startMediaRecorder and ends up there.
	 */
	public final boolean start(final Context context, final MediaObj media) {
		if (recording) {
			return false;
		}
		// FormatCodes.formatCode returns only 2 (for "wav") or 1, so these two cases cover every
		// value it gives.
		switch (FormatCodes.formatCode(media)) {
		case 1: // default format
			if (!startMediaRecorder(context, media)) {
				if (statusListener != null) {
					statusListener.onPermissionDenied(media.Cid);
				}
			} else {
				return true;
			}
			break;
		case 2: // wav
			if (!startWaveRecorder(context, media)) {
				if (statusListener != null) {
					statusListener.onPermissionDenied(media.Cid);
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method will stop the recording and dismiss the dialog, call release()
	 * if any exception is caught, also the statusListener will be notified that
	 * the recording has stopped.
	 */
	public final boolean stopRecording() {
		// Without a recorder nothing is stopped and the listener is not notified.
		if (recorder == null) {
			return false;
		}
		try {
			recorder.stop();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			ZoomMatrix.logException(e, "Exception stopping MediaRecorder: " + e.getMessage());
			// On a failed stop the recorder is freed and set to null, so the next start builds a
			// new one.
			this.release();
			recording = false;
			return false;
		}
		// Reached only after a clean stop; the listener hears of the stop only in this case.
		if (statusListener != null) {
			statusListener.onStopRecording(currentMedia.Cid);
		}
		recording = false;
		return true;
	}

	/**
	 * This method will stop the recording and dismiss the dialog, call release()
	 * if any exception is caught, also the statusListener will be notified
	 * through onPermissionDenied().
	 */
	public final boolean cancelRecording() {
		// Same steps as stopRecording; only the notification sent on success differs.
		if (recorder == null) {
			return false;
		}
		try {
			recorder.stop();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			ZoomMatrix.logException(e, "Exception stopping MediaRecorder: " + e.getMessage());
			this.release();
			recording = false;
			return false;
		}
		if (statusListener != null) {
			// A successful cancel is reported as onPermissionDenied, not onStopRecording.
			statusListener.onPermissionDenied(currentMedia.Cid);
		}
		recording = false;
		return true;
	}

	/**
	 * Frees the recorder and drops the listener, so no later event is reported.
	 */
	private void reset() {
		release();
		statusListener = null;
	}

	/**
	 * Resets before releasing, then sets the field to null so the next start builds a new
	 * recorder.
	 */
	private void release() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Returns the recorder to its idle state without freeing it, unlike release().
	 */
	private void resetRecorder() {
		if (recorder != null) {
			recorder.reset();
		}
	}

	/**
	 * Any earlier dialog is dismissed first, so at most one is showing; the new one gets the
	 * current recorder and this manager.
	 */
	private void showDialog(final Context context, AudioRecorderManager manager) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new RecordingDialog(context, recorder, manager);
		dialog.show();
	}

	private static void init() {

	}

	/**
	 * Reuses an existing CompatMediaRecorder after reset; a recorder of another kind is reset and
	 * replaced.
	 */
	private boolean startMediaRecorder(final Context context, final MediaObj media) {
		if (recorder == null) {
			recorder = new CompatMediaRecorder();
		} else {
			if (!(recorder instanceof CompatMediaRecorder)) {
				/* Unknown type for recorder, create a new instance */
				recorder.reset();
				recorder = new CompatMediaRecorder();
			} else {
				recorder.reset();
			}
		}
		CompatMediaRecorder compatRec = (CompatMediaRecorder) recorder;
		// The platform calls this when a limit set below is hit; it stops the recorder, notifies,
		// dismisses the dialog and clears the flag, just as stopRecording does.
		compatRec.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			public final void onInfo(MediaRecorder mr, int what, int extra) {
				try {
					switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
						mr.stop();
						if (statusListener != null) {
							statusListener.onStopRecording(media.Cid);
						}
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						recording = false;
						break;
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
						mr.stop();
						if (statusListener != null) {
							statusListener.onStopRecording(media.Cid);
						}
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						recording = false;
						break;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					ZoomMatrix.logException(e, "Recorder stopped before start().");
					recording = false;
				}
			}

		});
		// Stays 0 for audio, so start() is called below; the video branch sets it to 1, which
		// skips that call.
		int start = 0;
		// Type 1 == audio
		// Type 2 == video
		int mediaType = media.getMediaType().equals("audio") ? 1
				: media.getMediaType().equals("video") ? 2 : 0;
		// "audio" maps to 1 and "video" to 2; any other type maps to 0 and returns false in the
		// default branch.
		String mediaFormat = media.getMediaFormat();
		switch (mediaType) {
		case 1:
			/* setting audio and encoder */
			try {
				// Audio accepts only the formats "3gp" and "mpeg4", each with the AMR_NB encoder;
				// any other format returns false.
				compatRec.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				if (mediaFormat.equals("3gp")) {
					compatRec.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				} else if (mediaFormat.equals("mpeg4")) {
					compatRec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				} else {
					return false;
				}
				compatRec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				break;
			} catch (Exception ex) {
				return false;
			}
		// Sets the audio and video sources and sets start to 1.
		case 2:
			/* setting audio and video source */
			try {
				compatRec.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				compatRec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				start = 1;
				break;
			} catch (Exception ex) {
				return false;
			}
		default:
			return false;
		}
		/* Setting output file */
		compatRec.setOutputFile(HttpResult.getCacheDirPath(context) + media.Cid);
		// The media's duration is multiplied by 1000 because setMaxDuration takes milliseconds,
		// e.g. 30 becomes 30000.
		compatRec.setMaxDuration(media.getMaxDuration() * 1000);
		compatRec.setMaxFileSize(MAX_FILE_SIZE);
		try {
			// A failed prepare frees the recorder, so the flag stays false and the next start
			// builds a new one.
			compatRec.prepare();
		} catch (Exception ex) {
			ZoomMatrix.logException(ex, "IllegalStateException preparing MediaRecorder: "
					+ ex.getMessage());
			this.release();
			return false;
		}
		if (start == 0) {
			try {
				compatRec.start();
			} catch (Exception ex) {
				ZoomMatrix.logException(ex, "IllegalStateException starting MediaRecorder: "
						+ ex.getMessage());
				this.release();
				return false;
			}
		}
		/* Show dialog */
		if (showDialog) {
			showDialog(context, this);
		}
		/* Notify listener that we have started recording */
		if (statusListener != null) {
			statusListener.onStartRecording(media.Cid);
		}
		// These are set only after every step above has succeeded, so any early return leaves
		// recording false.
		currentMedia = media;
		recording = true;
		return true;
	}

	/**
	 * WaveRecorder.create(false) may return null; that case is logged and reported as a failed
	 * start.
	 */
	private boolean startWaveRecorder(final Context context, final MediaObj media) {
		if (recorder == null) {
			recorder = WaveRecorder.create(false);
			if (recorder == null) {
				/* Was not able to create a wave recorder */
				Log.w("AnySignLogger", "Wave recorder could not be initialized, unsupported device.");
				return false;
			}
		} else {
			if (!(recorder instanceof WaveRecorder)) {
				/* Another recorder type is present, reset that and create wave recorder */
				recorder.reset();
				recorder = WaveRecorder.create(false);
				if (recorder == null) {
					/* Was not able to create a wave recorder */
					Log.w("AnySignLogger", "Wave recorder could not be initialized, unsupported device.");
					return false;
				}
			} else {
				recorder.reset();
			}
		}

		WaveRecorder wavRec = (WaveRecorder) recorder;
		// Limit events from the wave recorder go to RecorderStopCallback, which changes this
		// manager's dialog and flag directly.
		wavRec.setEventListener(new RecorderStopCallback(this, media));
		/* We only support audio in wave recording! */
		int mediaType = media.getMediaType().equals("audio") ? 1
				: media.getMediaType().equals("video") ? 2 : 0;
		// Only "audio" passes; "video" and unknown types return false after the listener is
		// already attached.
		switch (mediaType) {
		case 1:
			break;
		case 2:
			/* video is not supported */
			return false;
		default:
			return false;
		}
		/* Setting output file */
		wavRec.setOutputFile(HttpResult.getCacheDirPath(context) + media.Cid);
		wavRec.setMaxDuration(media.getMaxDuration() * 1000);
		wavRec.setMaxFileSize(MAX_FILE_SIZE);
		try {
			wavRec.prepare();
		} catch (Exception ex) {
			ZoomMatrix.logException(ex, "IllegalStateException preparing MediaRecorder: "
					+ ex.getMessage());
			this.release();
			return false;
		}
		try {
			wavRec.start();
		} catch (Exception ex) {
			ZoomMatrix.logException(ex, "IllegalStateException starting MediaRecorder: "
					+ ex.getMessage());
			this.release();
			return false;
		}
		// If start() returned without reaching RECORDING, the shared instance is set to null, so
		// the next getInstance() builds a new manager.
		if (wavRec.getState() != WaveRecorder.State.RECORDING) {
			instance = null;
			return false;
		}
		/* Show dialog */
		if (showDialog) {
			showDialog(context, this);
		}
		/* Notify listener that we have started recording */
		if (statusListener != null) {
			statusListener.onStartRecording(media.Cid);
		}
		this.currentMedia = media;
		this.recording = true;
		return true;
	}

}
