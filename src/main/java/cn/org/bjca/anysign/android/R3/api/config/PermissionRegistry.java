/*
 * Lists the permissions that ConfigManager.getUnsupportedPermissions looks for in the manifest,
 * and keeps a static list of permission names that isPermissionGranted treats as not granted. Once
 * a list is set, any name absent from it counts as granted.
 */
package cn.org.bjca.anysign.android.R3.api.config;

import java.util.ArrayList;

public final class PermissionRegistry {

	public static final String[] REQUIRED_PERMISSIONS = {android.Manifest.permission.INTERNET, 
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, 
		android.Manifest.permission.RECORD_AUDIO,
		android.Manifest.permission.CAMERA,
		android.Manifest.permission.ACCESS_FINE_LOCATION};
	
	private static ArrayList<String> permissionList;
	
	public static void setPermissionList(ArrayList<String> unsupportAttrs) {
		permissionList = unsupportAttrs;
	}
	private static ArrayList<String> getPermissionList() {
		return permissionList;
	}
	public static boolean isPermissionGranted(String permission) {
		// Returns false when no list has been set, so nothing counts as granted before
		// setPermissionList is called.
		if(permissionList == null) return false;
		// A name found in the list returns false; equals is called on the argument, so a null
		// permission throws when the list is non-empty.
		for(String p : permissionList) {
			if(permission.equals(p)) {
				return false;
			}
		}
		return true;
	}
}
