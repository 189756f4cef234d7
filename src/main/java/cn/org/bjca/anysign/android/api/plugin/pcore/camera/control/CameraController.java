package cn.org.bjca.anysign.android.api.plugin.pcore.camera.control;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * 相机操作层抽象接口
 */
public interface CameraController {

	/**
	 * 相机自动聚焦功能
	 * 
	 * @param reg
	 *            聚焦区域
	 * @param clb
	 *            聚焦回调处理器-相机状态变化
	 * @return true:成功 false:失败
	 */
	boolean autoFocus(Rect reg, Camera.AutoFocusCallback clb);

	/**
	 * 相机停止预览
	 */
	void stopPreview();

	/**
	 * 触发拍照方法
	 * 
	 * @param shutterCallback
	 *            快门响应事件
	 * @param rawPictureCallback
	 *            原始图片数据-未压缩
	 * @param jpegPictureCallback
	 *            JPEG格式的图片数据对象
	 */
	void takePicture(Camera.ShutterCallback shutterCallback,
			Camera.PictureCallback rawPictureCallback,
			Camera.PictureCallback jpegPictureCallback);

	/**
	 * 设置相机蒙版状态监听器
	 * 
	 * @param cover
	 *            蒙版实例
	 */
	void setCameraCover(CameraCoverListener cover);

	/**
	 * 获取相机实例对象
	 * 
	 * @return 相机实例
	 */
	Camera getCameraInstance();

	/**
	 * 启用或关闭人脸检测功能
	 * 
	 * @param f
	 *            true:开启人脸效验 false:关闭人脸效验
	 */
	void setFaceDetection(boolean f);

	/**
	 * 获取设备支持的最大人脸检测数量
	 * 
	 * @return 人脸数
	 */
	public int getMaximumSupportedDetectableFaces();

	/**
	 * 获取当前操作的相机编号
	 * 
	 * @return 相机编号
	 */
	int getCameraId();

}
