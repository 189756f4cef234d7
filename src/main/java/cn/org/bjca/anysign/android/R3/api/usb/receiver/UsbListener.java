/*
 * Declares one notification hook, onUsbEvent, taking no arguments and returning nothing.
 */
package cn.org.bjca.anysign.android.R3.api.usb.receiver;

public interface UsbListener {
	
	void onUsbEvent();
}
