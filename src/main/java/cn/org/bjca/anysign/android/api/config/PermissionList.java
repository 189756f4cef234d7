/*
 * Lists the permissions whose presence ConfigManager checks in the manifest, and holds a settable
 * list of the ones found missing.
 */
package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

public class PermissionList {
    public static final String[] permissions = {
            "android.permission.INTERNET",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
    };

    private static ArrayList<String> unsupportedPermissions;

    public static void setUnsupportedList(ArrayList<String> UnsupportedList) {
        unsupportedPermissions = UnsupportedList;
    }

    public static ArrayList<String> getUnsupportedList() {
        return unsupportedPermissions;
    }

    /**
     * Returns false when no list has been set or when the permission is in the list, and true
     * otherwise.
     */
    public static boolean hasPermission(String permission) {
        if (null == unsupportedPermissions) {
            return false;
        }

        for (String str : unsupportedPermissions) {
            if (permission.equals(str)) {
                return false;
            }
        }
        return true;
    }
}
