package cn.org.bjca.anysign.android.api.Interface;

import android.content.Context;

import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

/**
 * 拍照/录音插件接口
 */
public interface ISignPluginAPI {

	int takePicture(PhotoObj photoObj);

	int startAudioRecording(AudioObj audioObj);

	int stopAudioRecording();

	void setOnRecordStatusListener(OnRecordStatusListener statusListener);

	void setContext(Context context);

	void finalizeAPI();

	String getAPIVersion();
}
