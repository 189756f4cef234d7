package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Each BioFeature list holds at most one of these per index.
 */
public class HashEvidenceObj {
	@JsonField public String Hash;
	@JsonField public String Format;
	@JsonField public int BioType;
	// lookup key within an evidence list; not serialized
	public int index;
	@JsonField public Geoloca Geoloca;
	@JsonField public String Code;
}
