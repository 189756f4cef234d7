package cn.org.bjca.anysign.android.R3.api.pen;

/**
 * <p>View对象生命周期</p>
 */
public interface ViewLifecycle {
	/***
	 * 组件销毁
	 */
	void destroy();

	/**
	 * 设备配置改变事件
	 */
	void adjustViewDip();
}
