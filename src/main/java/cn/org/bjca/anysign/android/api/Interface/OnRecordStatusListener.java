package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

/**
 * 拍照/录音状态回调
 */
public interface OnRecordStatusListener {

	/**
	 * 开始录制
	 */
	void onStartRecording();

	/**
	 * 录制结束（保存、取消或失败之后）
	 */
	void onStopRecording();

	/**
	 * 数据已保存
	 * 
	 * @param type
	 *            数据类型
	 * @param data
	 *            JPEG/3GP/WAV 数据(byte[])，读取失败时为null
	 */
	void onDataSaved(MediaType type, Object data);

	/**
	 * 相机或录音设备无法打开
	 */
	void onPermissionDenied();
}
