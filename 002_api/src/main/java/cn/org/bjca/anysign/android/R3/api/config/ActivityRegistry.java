package cn.org.bjca.anysign.android.R3.api.config;

import cn.org.bjca.anysign.android.R3.api.CameraActivity;

import java.util.ArrayList;

/**
 * Lists activities that must be declared in the host manifest. The undeclared list is stored by
 * reference.
 */
public final class ActivityRegistry {

	public static final String[] ACTIVITY_NAMES = {
		CameraActivity.class.getName()
	};
	
	private static ArrayList<String> activityList;
	
	public static void setActivityList(ArrayList<String> unsupportActivities) {
		activityList = unsupportActivities;
	}
	
	private static ArrayList<String> getActivityList() {
		return activityList;
	}
	
	public static boolean isDeclared(String a) {
		// Returns false when no list has been set.
		if(activityList == null) return false;
		for(String _a : activityList) {
			if(a.equals(_a)) {
				return false;
			}
		}
		return true;
	}
}
