package cn.org.bjca.anysign.android.R3.api.view;

/**
 * Listener type of the crash handler's reporter field; no member of it is called.
 */
public interface ColorListener {
}
