/*
 * Width, Format, RefWidth and RefHeight start at fixed defaults, the rest stay null;
 * BioFeature.setScriptGeo fills Geoloca.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class Script {

	@Expose public String Width = "180";
	@Expose public String Color;
	@Expose public String Format = "zip";
	@Expose public String Count;
	@Expose public int RefWidth = 99999;
	@Expose public int RefHeight = 99999;
	@Expose public String Data;
	@Expose public Device Device;
	@Expose public Geoloca Geoloca;
}
