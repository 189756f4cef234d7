/*
 * Each request registers its own Request object as both the GPS LocationListener and the timeout
 * Runnable. Whichever of location update, disabled provider or timeout comes first calls end(),
 * which removes both registrations before the GpsListener is told.
 */
package cn.org.bjca.anysign.android.R3.api.listener;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One-shot GPS fixes: the first fix goes to onLocation, a disabled provider to onStatus, and no fix
 * within the timeout to onComplete. Each request ends after one of the three.
 */
public final class LocationHelper {

	/**
	 * Built on the application context, so the singleton holds no Activity, and the first caller's
	 * Context decides the LocationManager.
	 */
	private static LocationHelper instance;

	private final LocationManager manager;
	/**
	 * Updates are also delivered on the main looper, so location updates, provider changes and the
	 * timeout all run on the main thread and never overlap.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationHelper(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LocationHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void requestLocation(GpsListener listener, long timeoutMs) {
		// A new Request per call keeps simultaneous requests apart: each removes only its own
		// updates and timeout.
		Request request = new Request(listener);
		try {
			// With GPS off, the listener hears onStatus at once and no updates or timeout are
			// registered.
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				listener.onStatus(LocationManager.GPS_PROVIDER);
				return;
			}
			// Zero minimum time and distance, so the first location update that arrives ends the
			// request.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, request, Looper.getMainLooper());
		} catch (SecurityException e) {
			// ACCESS_FINE_LOCATION not granted
			listener.onStatus(LocationManager.GPS_PROVIDER);
			return;
		}
		// Posted only after registration succeeded; with timeoutMs 10000 and no update, run()
		// fires after 10 s, removes the updates and calls onComplete.
		handler.postDelayed(request, timeoutMs);
	}

	private final class Request implements LocationListener, Runnable {
		private final GpsListener listener;

		Request(GpsListener listener) {
			this.listener = listener;
		}

		/**
		 * Removing both registrations makes whichever event fires first cancel the other; an
		 * update after 3 s drops the pending 10 s timeout.
		 */
		private void end() {
			manager.removeUpdates(this);
			handler.removeCallbacks(this);
		}

		@Override
		public void onLocationChanged(Location location) {
			end();
			listener.onLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			end();
			listener.onStatus(provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		/** the timeout */
		@Override
		public void run() {
			end();
			listener.onComplete();
		}
	}
}
