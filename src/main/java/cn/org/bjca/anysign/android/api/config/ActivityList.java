/*
 * Holds a shared, settable list of unsupported activity class names, null until setUnsupportedList
 * runs, and checks names against it.
 */
package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

public class ActivityList {
	
	public static final String[] activities = {};
	
	private static ArrayList<String> unsupportedList;
	
	public static void setUnsupportedList(ArrayList<String> list) {
		
		unsupportedList = list;
		
	}
	
	public static ArrayList<String> getUnsupportedList() {
		
		return unsupportedList;
		
	}
	
	/**
	 * 检测activity是否不在不支持列表中
	 * 
	 * @param activity
	 *            Activity类名
	 * @return 列表未设置或包含该activity时返回false，否则返回true
	 */
	public static boolean hasActivity(String activity) {
		
		if (null == unsupportedList) {
			
			return false;
			
		}
		
		for (String act: unsupportedList) {
			
			// A null activity throws NullPointerException here if the list has entries; an empty
			// list skips the loop and yields true.
			if (activity.equals(act)) {
				
				return false;
				
			}
			
		}
		
		return true;
		
	}
	
}
