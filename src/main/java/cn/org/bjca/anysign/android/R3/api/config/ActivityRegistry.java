/*
 * Lists the activity class names that ConfigManager.getUndeclaredActivities looks for in the
 * manifest, and keeps a static list of names that isDeclared checks against.
 */
package cn.org.bjca.anysign.android.R3.api.config;

import cn.org.bjca.anysign.android.R3.api.CameraActivity;

import java.util.ArrayList;

public final class ActivityRegistry {

	public static final String[] ACTIVITY_NAMES = {
		CameraActivity.class.getName()
	};
	
	private static ArrayList<String> undeclaredActivities;
	
	public static void setActivityList(ArrayList<String> activities) {
		undeclaredActivities = activities;
	}
	
	private static ArrayList<String> getActivityList() {
		return undeclaredActivities;
	}
	
	/**
	 * Returns false when no list has been set, false when the name is in the list, and true
	 * otherwise; equals is called on activityName, so a null name throws once the list is
	 * non-empty.
	 */
	public static boolean isDeclared(String activityName) {
		if(undeclaredActivities == null) return false;
		for(String undeclared : undeclaredActivities) {
			if(activityName.equals(undeclared)) {
				return false;
			}
		}
		return true;
	}
}
