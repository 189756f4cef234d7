package cn.org.bjca.anysign.android.R3.api.http.wsecx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest: update() feeds bytes, doFinal() writes the digest at outOff and starts over.
 */
public class Md5Digest {
	private final MessageDigest md;

	public Md5Digest() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] in, int inOff, int len) {
		md.update(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff) {
		byte[] digest = md.digest();
		System.arraycopy(digest, 0, out, outOff, digest.length);
		return digest.length;
	}
}
