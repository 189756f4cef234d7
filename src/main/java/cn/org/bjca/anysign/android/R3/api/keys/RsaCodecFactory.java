/*
 * Returns a new RsaKeyCodec when the name is "RSA" in any letter case, otherwise null.
 */
package cn.org.bjca.anysign.android.R3.api.keys;

public final class RsaCodecFactory {
	public final static RsaKeyCodec create(String algorithm) {
		if (algorithm.equalsIgnoreCase("RSA") == true) {
			return new RsaKeyCodec();
		} else {
			return null;
		}
	}
}
