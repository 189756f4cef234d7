/*
 * Copies a platform Location into plain fields for JSON output.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import android.location.Location;

import com.google.gson.annotations.Expose;

public class Geoloca {
    @Expose
    public double Latitude, Longitude;
    @Expose
    public double Elevation;
    @Expose
    public long Time;
    @Expose
    public float Accuracy, Speed;
    @Expose
    public String Provider;

    /**
     * Reads every value once, so later changes to l are not reflected here; a null l throws
     * NullPointerException. Elevation is taken from getAltitude.
     */
    public Geoloca(Location l) {
        Latitude = l.getLatitude();
        Longitude = l.getLongitude();
        Accuracy = l.getAccuracy();
        Time = l.getTime();
        Provider = l.getProvider();
        Elevation = l.getAltitude();
        Speed = l.getSpeed();
    }

}
