package cn.org.bjca.anysign.android.api.plugin.pcore.camera.control;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

/**
 * 拍照成功后的JPEG格式的图片数据对象-保存到文件系统
 */
public interface PhotoSaver {
	/**
	 * 保存到文件系统
	 * 
	 * @param p
	 *            图片对象
	 * @param callback
	 *            图片数据传递至该回调函数
	 */
	void savePhoto(PhotoObj p, Camera.PictureCallback callback);
}
