/*
 * Broadcast receiver base class that reacts only to the SDK's USB request action and then calls
 * the subclass hook onPermissionResult, whether or not permission was granted. Broadcasts without
 * an action or with another action are ignored.
 */
package cn.org.bjca.anysign.android.R3.api.usb.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressLint("NewApi")
public abstract class UsbPermissionReceiver extends BroadcastReceiver{
	public abstract void onPermissionResult();
	
	 @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action == null) {
				return;
			}
	        if (action.equals("cn.org.bjca.anysign.request.usb")) {
	            // 读取设备与授权结果，结果未被使用
	            synchronized (this) {
	                intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE);
	                intent.getBooleanExtra(android.hardware.usb.UsbManager.EXTRA_PERMISSION_GRANTED, false);
	            }
	            onPermissionResult();
	        }

	    }
}
