/*
 * Flat set of string fields; Templname and Channel start with fixed default strings, and all
 * others stay null until callers fill them before serialization.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class P10Data {
	@Expose public String Templname = "3";
	@Expose public String Channel = "10000";
	@Expose public String IDType;
	@Expose public String IDNumber;
	@Expose public String Value;
	@Expose public String ValueType;
	@Expose public String Dn;
	@Expose public String P10SignValue;
	@Expose public String Hash;
	@Expose public String RawHash;
	@Expose public String Hashalg;
}
