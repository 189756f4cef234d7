/*
 * Abstract contract for a USB device connection. Subclasses report permission, attachment, open
 * and ready states, and vendor and product ids, and return raw bytes for data, manufacturer,
 * descriptor and serial.
 */
package cn.org.bjca.anysign.android.R3.api.usb.receiver;

public abstract  class UsbState {
	private static String usbAction = "cn.org.bjca.anysign.request.usb";
	private static int lastError = -99;
	
	public abstract boolean hasPermission();
	public abstract byte[] readData();
	public abstract byte[] getManufacturer();
	public abstract byte[] getDescriptor();
	public abstract byte[] getSerial();
	public abstract boolean isReady();
	public abstract boolean isAttached();
	public abstract boolean isOpen();
	public abstract int getVendorId();
	public abstract int getProductId();
}
