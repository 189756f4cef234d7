/*
 * Callback contract for location fixes, status text and a completion signal.
 */
package cn.org.bjca.anysign.android.R3.api.listener;

import android.location.Location;

public interface GpsListener {

	public void onLocation(Location location);
	
	public void onStatus(String statusString);
	
	public void onComplete();

}
