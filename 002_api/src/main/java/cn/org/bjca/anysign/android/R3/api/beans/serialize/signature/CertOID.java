package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * ClientOS and Version are filled in when the object is created. BioFeature stays null until it is
 * assigned.
 */
public class CertOID {
	@JsonField public String IDType;
	@JsonField public String IDNumber;
	@JsonField public ClientOS ClientOS = new ClientOS();
	@JsonField public String Version = "3.2";
	@JsonField public String RawHash;
	@JsonField public BioFeature BioFeature;
}
