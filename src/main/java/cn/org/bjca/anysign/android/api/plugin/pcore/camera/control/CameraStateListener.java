package cn.org.bjca.anysign.android.api.plugin.pcore.camera.control;

/**
 * 相机对象状态变化监听器-当相机暂停和恢复预览时调用
 */
public interface CameraStateListener {
	/**
	 * 相机预览是否可用
	 * 
	 * @param enable
	 *            true:可用 false:不可用
	 */
	void setPreviewEnabled(boolean enable);

	/**
	 * 是否启用闪光灯
	 * 
	 * @param enable
	 *            true:启用 false:不启用
	 */
	void setFlashEnabled(boolean enable);
}
