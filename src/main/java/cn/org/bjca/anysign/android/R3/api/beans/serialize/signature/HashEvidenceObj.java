package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

/**
 * Each BioFeature list holds at most one of these per index.
 */
public class HashEvidenceObj {
	@Expose public String Hash;
	@Expose public String Format;
	@Expose public int BioType;
	// lookup key within an evidence list; not serialized
	public int index;
	@Expose public Geoloca Geoloca;
	@Expose public String Code;
}
