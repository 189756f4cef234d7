/*
 * Pairs a digest algorithm with its value for the seal envelope.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;

public class SealDigest {

	@Expose
	public String Alg;

	@Expose
	public String Value;
}
