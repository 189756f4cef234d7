/*
 * Runs photo capture and audio recording for callers and reports results through a single
 * OnRecordStatusListener. The constructor checks permissions and manifest activities once and
 * publishes the gaps to PermissionList and ActivityList, which takePicture and startAudioRecording
 * later consult. Two flags, pictureInProgress and audioRecording, keep the two operations mutually
 * exclusive: each is set when an operation starts and cleared by the wrapped callbacks when it
 * ends. After release, takePicture, startAudioRecording and stopAudioRecording all return
 * ERROR_API_NOT_INITED.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ActivityList;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.pcore.audio.AudioRecordManager;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCallbackHolder;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraHelper;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.control.CameraStateListener;
import cn.org.bjca.anysign.android.api.plugin.recorder.MatrixZoomHelper;

import java.sql.Timestamp;
import java.util.ArrayList;

public class PluginController {
	private String tag;
	
	private ConfigManager configManager;
	private boolean initialized = false;
	private boolean pictureInProgress = false;
	private boolean audioRecording = false;
	private OnRecordStatusListener statusListener;
	private AudioRecordManager audioRecorder;	
	private AudioObj audioObj;
	
	private Context context;
	
	public PluginController(Context context) {
		this.context = context;

        configManager = ConfigManager.getInstance(context);
        configManager.clearBuffer();

		//权限检测
        final ArrayList<String> disabledPermissionList = configManager.getUnsupportedPermissions();
		if (disabledPermissionList != null && disabledPermissionList.size() != 0) {
			AnySignLogger.w("--------------------------------------------------------");
			String logContent = "";
			// Each row is left-justified to 55 columns and closed with a bar, so the warnings
			// print as a boxed table.
			AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires permissions:"));
			AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
			AnySignLogger.w("--------------------------------------------------------");
			// Missing entries are gathered into one string so the same text can be both logged and
			// handed to saveLogIfDebug.
			for (String s : disabledPermissionList) {
				logContent = logContent + String.format("%-55s|\n", "| " + s);
			}
			AnySignLogger.w(logContent);
			AnySignLogger.w("--------------------------------------------------------");

			AnySignLogger.saveLogIfDebug(logContent, true);
		}
		// Stored even when the list is null or empty; takePicture and startAudioRecording read it
		// back through PermissionList.hasPermission.
		PermissionList.setUnsupportedList(disabledPermissionList);

		//Activity配置检测
		ArrayList<String> undeclaredActivityList = configManager.getUndeclaredActivities();
		if (undeclaredActivityList != null && undeclaredActivityList.size() != 0) {
			AnySignLogger.w("--------------------------------------------------------");
			String logContent = "";
			AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires activities in manifest:"));
			AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
			AnySignLogger.w("--------------------------------------------------------");
			for (String s : undeclaredActivityList) {
				logContent = logContent + String.format("%-55s|\n", "| " + s);
			}
			AnySignLogger.w(logContent);
			AnySignLogger.w("--------------------------------------------------------");

			AnySignLogger.saveLogIfDebug(logContent, true);
		}
		ActivityList.setUnsupportedList(undeclaredActivityList);

		// Only set here; the no-argument constructor leaves it false, so an instance built that
		// way rejects every capture and recording call with ERROR_API_NOT_INITED.
		initialized = true;
	}
	
	/**
	 * Checks run in a fixed order and the first failure decides the code: not initialised, null
	 * config, an operation already running, a non-Activity context, missing camera permission,
	 * then an undeclared CameraActivity. On success the photo arrives later through
	 * statusListener.
	 */
	public final int takePicture(final PhotoObj photoObj) {
		if (!initialized) {
			return SignPluginAPI.ERROR_API_NOT_INITED;
		}
		
		if (photoObj == null) {
			return SignPluginAPI.ERROR_TAKEPIC_CONFIG_NULL;
		}
		
		if (pictureInProgress || audioRecording) {
			return SignPluginAPI.ERROR_TAKEPIC_IS_REPEAT_CALL;
		}
		
		if (!(context instanceof Activity)) {
			return SignPluginAPI.ERROR_TAKEPIC_WRONG_CONTEXT;
		}
		
		if (!PermissionList.hasPermission(Manifest.permission.CAMERA)){
			return SignPluginAPI.ERROR_TAKEPIC_WRONG_PERMISSION_CONFIG;
		}

		if (!ActivityList.hasActivity(CameraActivity.class.getName())){
			return SignPluginAPI.ERROR_TAKEPIC_WRONG_MANIFESTACTIVITY_CONFIG;
		}
		
		CameraStateListener cameraStateListener = new CameraStateListener() {
			
			@Override
			public final void setPreviewEnabled(boolean enabled) {
				// True reports that capture has started; false is reported as a permission denial
				// and ends the operation so a new call is accepted.
				if (enabled) {
					if (null != statusListener) {
						statusListener.onStartRecording();
					}
				} else {
					if (null != statusListener) {
						statusListener.onPermissionDenied();
					}
					pictureInProgress=false;
				}
				
			}
			
			@Override
			public final void setFlashEnabled(boolean enabled) {
				// True means a bitmap was captured: it is fetched from CameraHelper, JPEG-encoded
				// at photoObj.quality and delivered as MEDIA_TYPE_PHOTO; a null bitmap is skipped
				// without any data callback.
				if (enabled) {
	            	CameraHelper cameraHelper = CameraHelper.getInstance(context); //得到 拍照/录像 处理对象.
					
					Bitmap bitmapPic = cameraHelper.loadCapturedBitmap();//用上面讲到的 helper 取到 截图.
					
			        if(bitmapPic != null) {
			        	byte[] bmpBytes = MatrixZoomHelper.toJpegBytes(photoObj.quality, bitmapPic);
			        	if (null != statusListener) {
							statusListener.onDataSaved(MediaType.MEDIA_TYPE_PHOTO, bmpBytes);
						}
					}

				}
				// Sent whether or not a photo was delivered, and the flag is cleared so the next
				// takePicture is not rejected as a repeat call.
				if (null != statusListener) {
					statusListener.onStopRecording();
				}
				pictureInProgress=false;
			}
		};
		
		// The callback is registered and the photo settings stored before the activity is
		// launched, so both are in place when the camera activity reports back.
		CameraCallbackHolder.getInstance().setCallback(cameraStateListener);
		
		CameraHelper.getInstance(context);
		CameraHelper.setPendingPhoto(photoObj);
		
		CameraHelper.getInstance(context).launchCameraActivity((Activity) context);
		// Set after launching; until a callback clears it, both takePicture and
		// startAudioRecording return their repeat-call errors.
		pictureInProgress=true;
		
		return SignPluginAPI.SUCCESS;
	}
	
	public final int startAudioRecording(AudioObj audioObj) {
		if (!initialized) {
			return SignPluginAPI.ERROR_API_NOT_INITED;
		}
		
		if (audioObj == null) {
			return SignPluginAPI.ERROR_AUDIO_CONFIG_NULL;
		}
		
		if (pictureInProgress || audioRecording) {
			return SignPluginAPI.ERROR_AUDIO_IS_REPEAT_CALL;
		}
		
		if (!PermissionList.hasPermission(Manifest.permission.RECORD_AUDIO)){
            return SignPluginAPI.ERROR_AUDIO_WRONG_PERMISSION_CONFIG;
		}
		
		// Kept so stopAudioRecording can pass the same settings to finishRecording.
		this.audioObj = audioObj;
		if (audioRecorder == null) {
			audioRecorder = AudioRecordManager.getInstance();
		}
		
		// The wrapper forwards to statusListener and clears audioRecording on stop, data saved or
		// denial; saved data is always tagged MEDIA_TYPE_AUDIO whatever type the recorder passes.
		audioRecorder.setStatusListener(new OnRecordStatusListener() {
			
			@Override
			public final void onStartRecording() {
				if (null != statusListener) {
					statusListener.onStartRecording();
				}
			}
			
			@Override
			public final void onStopRecording() {
				if (null != statusListener) {
					statusListener.onStopRecording();
				}
				audioRecording=false;
			}
			
			@Override
			public final void onDataSaved(MediaType type, Object data) {
				if (null != statusListener) {
					statusListener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, data);
				}
				audioRecording=false;
			}
			
			@Override
			public final void onPermissionDenied() {
				if (null != statusListener) {
					statusListener.onPermissionDenied();
				}
				audioRecording=false;
			}
		});
		
		// The flag follows the start result, so a failed start leaves nothing marked as running
		// and returns ERROR_AUDIO_OCCUPIED.
		boolean started = audioRecorder.startRecording(context, this.audioObj);
		audioRecording = started;
		if (started) {
			return SignPluginAPI.SUCCESS;
		}
		
        return SignPluginAPI.ERROR_AUDIO_OCCUPIED; //录音资源被占用
	}
	
	public final int stopAudioRecording() {
		if (!initialized) {
			return SignPluginAPI.ERROR_API_NOT_INITED;
		}
		// Checked before the recorder null check, so once a callback has cleared the flag the
		// caller gets ERROR_AUDIO_RECORDING_IS_OVER.
		if (!audioRecording) {
			return SignPluginAPI.ERROR_AUDIO_RECORDING_IS_OVER;
		}
		if(audioRecorder == null) {
			return SignPluginAPI.ERROR_AUDIO_MEDIARECORDER_NULL;
		}

		// A false result from finishRecording maps to ERROR_AUDIO_OCCUPIED; audioRecording is not
		// changed here and is left to the recorder callbacks.
		if(audioRecorder.finishRecording(audioObj)) {
			return SignPluginAPI.SUCCESS;
		}
		
        return SignPluginAPI.ERROR_AUDIO_OCCUPIED; //录音资源被占用
	}

	/**
	 * One listener at a time; a later call replaces it, and null silences every callback because
	 * each forward is null-checked.
	 */
	public final void setOnRecordStatusListener(OnRecordStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public final void setContext(Context context) {
		// A null context is ignored and the previous one kept; a new one is also passed on to
		// configManager, and takePicture still requires it to be an Activity.
		if (context != null) {
			this.context = context;
			if (configManager != null) {
				configManager.setContext(context);
			}
		} 
	}

	/**
	 * Resets the flags and drops all references; initialized stays false afterwards, so this
	 * instance cannot be used again.
	 */
	public final void release() {
		initialized = false;
		pictureInProgress=false;
		audioRecording=false;
		statusListener = null;
		audioRecorder = null;
		audioObj = null;
		context = null;
		if (configManager != null) {
			configManager.recycle();
		}
	}

	public static String getVersion() {
		return "AnySign_V1.3.1_Plugin_1.0.3.28399";
	}

	public PluginController() {
	}

	/**
	 * Splits milliseconds into whole minutes and leftover whole seconds joined by a dot, e.g.
	 * 125000 gives 2 and 5, so "02.05"; leftover milliseconds are dropped.
	 */
	public static String formatMillis(int millseconds) {
		int minutes = millseconds / 60000;
		int seconds = (millseconds - minutes * 60000) / 1000;
		String minutes_Str = toTwoDigits(minutes);
		String seconds_Str = toTwoDigits(seconds);
		return minutes_Str + "." + seconds_Str + "";
	}
	
	/**
	 * Same as formatMillis but takes a count of seconds and joins with a colon, e.g. 75 gives
	 * "01:15".
	 */
	private static String formatMinutesSeconds(int time) {
		int minutes = time / 60;
		int seconds = time - minutes * 60;
		String minutes_Str = toTwoDigits(minutes);
		String seconds_Str = toTwoDigits(seconds);
		return minutes_Str + ":" + seconds_Str + "";
	}

	/**
	 * Pads values below 10 with one leading zero: 7 becomes "07", while 123 stays "123".
	 */
	public static String toTwoDigits(int num) {
		return (num >= 10) ? "" + num : "0" + num;
	}

	/**
	 * Returns the current epoch time in milliseconds as decimal text; wrapping it in a Timestamp
	 * leaves the value unchanged.
	 */
	private static String currentTimestamp() {
		Timestamp stamp = new Timestamp(System.currentTimeMillis());
		return String.valueOf(stamp.getTime());
	}

}
