package cn.org.bjca.anysign.android.api.plugin.pcore.camera.control;

import android.hardware.Camera;

/**
 * 蒙版状态变化监听器
 */
public interface CameraCoverListener {

	/**
	 * 当相机窗口支持人脸检测时，执行人脸数组传递至当前方法
	 * 
	 * @param faces
	 *            人脸数组
	 */
	void onFacesDetected(Camera.Face[] faces);

	/**
	 * 将已管理的相机对象传递至蒙版，封装相机可触发拍照和自动聚焦等功能
	 * 
	 * @param con
	 *            相机对象
	 */
	void onCoverAttached(CameraController con);

}
