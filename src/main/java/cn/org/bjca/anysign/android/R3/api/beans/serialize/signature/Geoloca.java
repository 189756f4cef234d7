/*
 * Copies latitude, longitude, accuracy, time, provider, altitude and speed out of an Android
 * Location into plain fields for serialization; later changes to that Location do not reach this
 * copy.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import android.location.Location;

import com.google.gson.annotations.Expose;

/**
 * GPS信息结构体
 */
public class Geoloca {
	@Expose public double Latitude;
	@Expose public double Longitude;
	@Expose public float Accuracy;
	@Expose public long Time;
	@Expose public String Provider;
	@Expose public double Altitude;
	@Expose public float Speed;

	public Geoloca(Location loca) {
		this.Latitude = loca.getLatitude();
		this.Longitude = loca.getLongitude();
		this.Accuracy = loca.getAccuracy();
		// Time is the fix time in milliseconds since the Unix epoch, as Location.getTime reports
		// it.
		this.Time = loca.getTime();
		this.Provider = loca.getProvider();
		this.Altitude = loca.getAltitude();
		this.Speed = loca.getSpeed();
	}
}
