/*
 * Public facade that builds one PluginController from the given context and forwards each call to
 * it, returning its result codes unchanged. The constants are those codes: 0 for success, 310501xx
 * for initialisation, 310502xx for photo capture and 310503xx for audio. finalizeAPI releases the
 * controller, after which the capture and recording calls report ERROR_API_NOT_INITED.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.ISignPluginAPI;
import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;

public class SignPluginAPI implements ISignPluginAPI{
	public static final int SUCCESS = 0;
	
	public static final int ERROR_API_NOT_INITED = 31050101;//API没有完成初始化，或者已经被释放了。
	
	public static final int ERROR_TAKEPIC_CONFIG_NULL = 31050201;//传入的拍照配置为NULL
	public static final int ERROR_TAKEPIC_IS_REPEAT_CALL = 31050202;//正在录音/拍照
	public static final int ERROR_TAKEPIC_WRONG_CONTEXT = 31050203;//传入的Context不是Activity
	public static final int ERROR_TAKEPIC_WRONG_PERMISSION_CONFIG = 31050204;//AndroidManifest.xml中没有权限：Camera权限
	public static final int ERROR_TAKEPIC_WRONG_MANIFESTACTIVITY_CONFIG = 31050205;//AndroidManifest.xml中没有入口Activity：CameraActivity
	public static final int ERROR_TAKEPIC_CAMERA_INIT_FAILED = 31050206;
	public static final int ERROR_TAKEPIC_NATIVE_EXCEPTION = 31050207;
	public static final int ERROR_TAKEPIC_PERMISSION_DENIED = 31050208;
	
	public static final int ERROR_AUDIO_CONFIG_NULL = 31050301;//传入的录音配置为NULL
	public static final int ERROR_AUDIO_IS_REPEAT_CALL = 31050302;//正在录音/拍照
	public static final int ERROR_AUDIO_MEDIARECORDER_NULL = 31050303;//试图停止录音，但是之前并未开始录音
	public static final int ERROR_AUDIO_WRONG_PERMISSION_CONFIG = 31050304;//AndroidManifest.xml中没有权限：录音权限
	public static final int ERROR_AUDIO_OCCUPIED = 31050305;//录音资源被占用
	public static final int ERROR_AUDIO_RECORDING_IS_OVER = 31050306;//录音已经停止
	public static final int ERROR_AUDIO_PERMISSION_DENIED = 31050307;
	
	private PluginController controller;
	
	
	/**
	 * All permission and manifest checks run inside this constructor through PluginController, so
	 * they reflect the context given here.
	 */
	public SignPluginAPI(Context context) {
		controller = new PluginController(context);
	}
	
	public int takePicture(PhotoObj photoObj) {
		return 	controller.takePicture(photoObj);
	}
	
	public int startAudioRecording(AudioObj audioObj) {
		return 	controller.startAudioRecording(audioObj);
	}
	
	public int stopAudioRecording() {
		return 	controller.stopAudioRecording();
	}

	
	public void setOnRecordStatusListener(OnRecordStatusListener statusListener) {
		controller.setOnRecordStatusListener(statusListener);
	}
	
	public void setContext(Context context) {
		controller.setContext(context);
	}
	
	/**
	 * Cannot be undone for this instance; a new SignPluginAPI is needed to capture or record
	 * again.
	 */
	public void finalizeAPI() {
		controller.release();
	}

	/**
	 * Same literal as PluginController.getVersion but written separately, so both must be changed
	 * together.
	 */
	public String getAPIVersion() {
		return "AnySign_V1.3.1_Plugin_1.0.3.28399";
	}
}
