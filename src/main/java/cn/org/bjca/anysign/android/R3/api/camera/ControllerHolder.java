/*
 * Process-wide singleton, created lazily under a class lock, holding one ControlListener; setting
 * replaces the previous one and getListener returns null until set.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

public class ControllerHolder {

	private static ControllerHolder instance;
	private ControlListener camControl;

	public static ControllerHolder getInstance() {
		synchronized (ControllerHolder.class) {
			if (instance == null) {
				instance = new ControllerHolder();
			}
			return instance;
		}
	}

	private ControllerHolder() {

	}

	public final void setListener(ControlListener listener) {
		camControl = listener;
	}

	public final ControlListener getListener() {
		return camControl;
	}
}
