package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Templname and Channel start with fixed defaults. The other fields stay null until a caller sets
 * them.
 */
public class P10Data {
	@JsonField public String Templname = "3";
	@JsonField public String Channel = "10000";
	@JsonField public String IDType;
	@JsonField public String IDNumber;
	@JsonField public String Value;
	@JsonField public String ValueType;
	@JsonField public String Dn;
	@JsonField public String P10SignValue;
	@JsonField public String Hash;
	@JsonField public String RawHash;
	@JsonField public String Hashalg;
}
