package cn.org.bjca.anysign.android.api.plugin.pcore.camera.control;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 相机窗口中如未发现人脸,则需要将该区域映射至人脸区域,确保聚焦
 */
public interface FocusAreaMapper {

	/**
	 * 将该区域映射至聚焦屏幕当中
	 * 
	 * @param canvas
	 *            画布属性构造聚焦屏幕
	 * @return X-Y轴区域
	 */
	Rect mapToFocusRect(Canvas canvas);

	/**
	 * 调用资源释放方法
	 */
	void release();
}
