/*
 * Collects the device manufacturer, OS level and build identifier from android.os.Build into a
 * bean and renders it as an XML-like string.
 */
package cn.org.bjca.anysign.android.R3.api.beans;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
	
	/**
	 * 设备制造商
	 */
	private String deviceMF;
	
	/**
	 * 设备操作系统（包含版本号等具体信息）
	 */
	private String deviceOS;
	
	private String deviceSN;

	public String getDeivceMF() {
		return deviceMF;
	}

	public void setDeivceMF(String deivceMF) {
		this.deviceMF = deivceMF;
	}

	public String getDeivceOS() {
		return deviceOS;
	}
	
	/**
	 * Reads Build.VERSION.SDK_INT live on each call and ignores the stored deviceOS string, so
	 * setDeivceOS has no effect on this result.
	 */
	public int getDeviceOSInt() {
		return Build.VERSION.SDK_INT;
	}

	public void setDeivceOS(String deivceOS) {
		this.deviceOS = deivceOS;
	}

	public String getDeiviceSN() {
		return deviceSN;
	}

	public void setDeiviceSN(String deiviceSN) {
		this.deviceSN = deiviceSN;
	}
	
	@Override
	public String toString(){
		// Unset fields print as the text null inside their tags, and values are appended without
		// any escaping.
		StringBuffer sb = new StringBuffer();
		sb.append("<DeviceInfo>");
		sb.append("<DeviceMF>"+this.deviceMF+"</DeviceMF>");
		sb.append("<DeivceOS>"+this.deviceOS+"</DeivceOS>");
		sb.append("<DeiviceSN>"+this.deviceSN+"</DeiviceSN>");
		sb.append("</DeviceInfo>");
		return sb.toString();
	}

	
	/**
	 * 获取系统信息
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		// The context argument is not read, and the SN slot is filled with Build.ID.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDeiviceSN(android.os.Build.ID);
		deviceInfo.setDeivceOS(android.os.Build.VERSION.SDK);
		deviceInfo.setDeivceMF(android.os.Build.MANUFACTURER);
		return deviceInfo;
	}
}
