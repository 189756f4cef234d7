/*
 * Turns byte arrays into CRC32, SHA-1, SM3 and MD5 digests, shown as hex or Base64, encrypts with
 * Triple-DES, and holds one lazily created WSecXInterfaceImpl. Only that instance is shared; each
 * digest call builds its own digest object, so calls are independent.
 */
package cn.org.bjca.anysign.android.R3.api.http.wsecx;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.wsecx.WSecXInterfaceImpl;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class CryptoHelper {
	private static WSecXInterfaceImpl mWSecX = null;
	
	/**
	 * The first caller's context builds the instance under the class lock, and later context
	 * arguments are ignored.
	 */
	public static WSecXInterfaceImpl getWSecX(Context context) {
		synchronized(CryptoHelper.class) {
			if(mWSecX == null) {
				mWSecX = new WSecXInterfaceImpl(context);
			}
		}
		
		return mWSecX;
	}
	
	public static final String crc32Hex(byte[] plain) {
	    CRC32 cr = new CRC32();
		cr.update(plain);
		long c = cr.getValue();
		// There is no zero padding, so the result is 1 to 8 characters; a checksum of 0x0A1B2C3D
		// yields "A1B2C3D".
		String c_hex = Long.toHexString(c);
		return c_hex.toUpperCase();
	}
	
	public static String sha1Base64(byte data[]) {
		if(data == null) {
			return null;
		}

		byte digest[] = new byte[20];
		SHA1Digest mSha1Digest = new SHA1Digest();
		mSha1Digest.update(data, 0, data.length);
		mSha1Digest.doFinal(digest, 0);	
		// With no line breaks, the 20-byte digest becomes 28 Base64 characters.
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}

	public static String sm3Base64(byte data[]) {
		if(data == null) {
			return null;
		}

		byte digest[] = new byte[32];
		SM3Digest mSm3Digest = new SM3Digest();
		mSm3Digest.update(data, 0, data.length);
		mSm3Digest.doFinal(digest, 0);
		// The 32-byte digest encodes to 44 characters.
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}

	public static String sha1Hex(byte data[]) {
		if(data == null) {
			return null;
		}

		byte digest[] = new byte[20];
		SHA1Digest mSha1Digest = new SHA1Digest();
		mSha1Digest.update(data, 0, data.length);
		mSha1Digest.doFinal(digest, 0);
		
		// Upper-case hex, two digits per byte
		StringBuilder sb = new StringBuilder("");
		for(int i = 0; i < digest.length; i ++) {
			int v = digest[i] & 0xFF;
			String bs = Integer.toHexString(v);
			// A byte 0x0A gives "a", is padded to "0a" and later becomes "0A", so the result is
			// always 40 characters.
			if(bs.length()<2) sb.append(0);
			sb.append(bs);
		}

		return sb.toString().toUpperCase();
	}
	
	public static byte[] tripleDesEncrypt(byte[] data, byte[] key) {
		byte[] encrypted = null;
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keySpec = new DESedeKeySpec(key);
			SecretKey secretKey = factory.generateSecret(keySpec);
		
			// PKCS5 padding always adds 1 to 8 bytes, so 10 input bytes give 16 output bytes and
			// 16 give 24.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encrypted = cipher.doFinal(data);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return encrypted;
	}
	
	
	/**
	 * Unlike the public digests there is no null check, so data must be non-null; it returns the
	 * raw 16-byte digest.
	 */
	private static byte[] md5(byte []data) {
		MD5Digest mMd5Digest = new MD5Digest();
		mMd5Digest.update(data, 0, data.length);
		
		byte[] c = new byte[16];
		mMd5Digest.doFinal(c, 0);

		return c;
	}
}
