package cn.org.bjca.anysign.android.R3.api.view;

/**
 * Listener type of the color wheel, and of the crash handler's reporter field; only the wheel
 * calls it, with the color confirmed in its center.
 */
public interface ColorListener {
	void colorChanged(int color);
}
