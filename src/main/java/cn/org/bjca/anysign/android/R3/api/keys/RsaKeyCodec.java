/*
 * Generates RSA key pairs as two Base64 strings and rebuilds java.security keys from such strings.
 * encodeKeyPair takes the key size from an RsaKeyConfig, gets raw component arrays from
 * EncryptEngine.genRSAKeyPair, and uses the BLOB_KEY_ index constants to put them into a private
 * layout of eight components and a public layout of two. Each layout is packed by encodeKeyBlobs.
 * decodeKeys unpacks the strings with decodeKeyBlobs and reads the components by position, so both
 * directions depend on the same component order.
 */
package cn.org.bjca.anysign.android.R3.api.keys;

import android.util.Base64;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA密钥对编/解码器。
 */
public class RsaKeyCodec {

	private static final String ALGORITHM = "RSA";

	/**
	 * 获取编/解码器算法
	 * @return 固定返回"RSA"
	 */
	public String getAlgorithm() {
		return ALGORITHM;
	}

	/**
	 * 编码密钥对
	 * @param cfg 密钥对配置
	 * @return 编码后字符串。第一个为私钥[0]，第二个为公钥[1]
	 */
	public String[] encodeKeyPair(Object cfg) {
		// instanceof is false for null, so a null config also yields null.
		if (!(cfg instanceof RsaKeyConfig)) {
			return null;
		}

		byte blobs[][];
		// The returned array is indexed by the BLOB_KEY_ constants; null means generation failed
		// and is passed on as null.
		if ((blobs = EncryptEngine.genRSAKeyPair(((RsaKeyConfig) cfg).getKeySize())) == null) {
			return null;
		}

		String[] pairs = new String[2];
		// The components follow the RSAPrivateCrtKeySpec argument order: modulus, public exponent,
		// private exponent, p, q, dP, dQ, CRT coefficient. decodeKeys reads them back as
		// privateBlobs[0] to [7].
		pairs[0] = encodeKeyBlobs(blobs[BLOB_KEY_MODULUS], blobs[BLOB_KEY_PUBLIC_EXPONENT], blobs[BLOB_KEY_PRIVATE_EXPONENT], blobs[BLOB_KEY_PRIME_P], blobs[BLOB_KEY_PRIME_Q], blobs[BLOB_KEY_PRIME_EXPONENT_P],
				blobs[BLOB_KEY_PRIME_EXPONENT_Q], blobs[BLOB_KEY_CRT_COEFFICIENT]);
		if (pairs[0] == null) {
			return null;
		}

		// The public string holds only the modulus and the public exponent, which are read back as
		// publicBlobs[0] and [1].
		pairs[1] = encodeKeyBlobs(blobs[BLOB_KEY_MODULUS], blobs[BLOB_KEY_PUBLIC_EXPONENT]);
		if (pairs[1] == null) {
			return null;
		}

		return pairs;
	}

	/**
	 * 获取密钥对生成的字符串
	 * @return null
	 */
	public String[] getKeyPairStrings() {
		return null;
	}

	/**
	 * 解码密钥对
	 * @param encryptedPrivateKeyInfo 私钥字符串
	 * @param subjectPublicKeyInfo 公钥字符串
	 * @return 密钥对。第一个为私钥[0]，第二个为公钥[1]
	 */
	public Key[] decodeKeys(String encryptedPrivateKeyInfo, String subjectPublicKeyInfo) {
		if (encryptedPrivateKeyInfo == null || subjectPublicKeyInfo == null) {
			return null;
		}

		try {
			KeyFactory factory = KeyFactory.getInstance(ALGORITHM);
			Key[] keys = new Key[2];
			byte publicBlobs[][], privateBlobs[][] = decodeKeyBlobs(encryptedPrivateKeyInfo);

			// BigInteger(1, bytes) reads each component as an unsigned big-endian magnitude, so a
			// leading byte of 0x80 or more does not make the value negative.
			RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(new BigInteger(1, privateBlobs[0]), new BigInteger(1, privateBlobs[1]), new BigInteger(1, privateBlobs[2]),
					new BigInteger(1, privateBlobs[3]), new BigInteger(1, privateBlobs[4]), new BigInteger(1, privateBlobs[5]), new BigInteger(1, privateBlobs[6]),
					new BigInteger(1, privateBlobs[7]));

			publicBlobs = decodeKeyBlobs(subjectPublicKeyInfo);
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(1, publicBlobs[0]), new BigInteger(1, publicBlobs[1]));
			keys[0] = factory.generatePrivate(privateKeySpec);
			keys[1] = factory.generatePublic(publicKeySpec);

			return keys;
		} catch (NoSuchAlgorithmException e) {
			// Any failure of the key factory prints the stack trace and falls through to the null
			// return.
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Positions of the key components in the array returned by EncryptEngine.genRSAKeyPair
	private static final int BLOB_KEY_MODULUS = 5;
	private static final int BLOB_KEY_PUBLIC_EXPONENT = 3;
	private static final int BLOB_KEY_PRIVATE_EXPONENT = 0;
	private static final int BLOB_KEY_PRIME_P = 6;
	private static final int BLOB_KEY_PRIME_Q = 7;
	private static final int BLOB_KEY_PRIME_EXPONENT_P = 1;
	private static final int BLOB_KEY_PRIME_EXPONENT_Q = 2;
	private static final int BLOB_KEY_CRT_COEFFICIENT = 4;

	/**
	 * 按 [个数][长度][内容][长度][内容]... 的格式拼接后进行Base64编码
	 */
	private static String encodeKeyBlobs(byte[]... keyBlobs) {
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			// write(int) keeps only the low 8 bits, so the count and each length take one byte. A
			// component round-trips only if it is shorter than 256 bytes; for example, a 128-byte
			// modulus is stored as the length byte 0x80 followed by its 128 bytes.
			outputStream.write(keyBlobs.length);
			for (byte[] keyBlob : keyBlobs) {
				outputStream.write(keyBlob.length);
				outputStream.write(keyBlob);
			}
			outputStream.flush();
			// NO_WRAP produces a single Base64 line with no line breaks.
			return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static byte[][] decodeKeyBlobs(String keyString) {
		ByteArrayInputStream inputStream = null;
		try {
			byte[] keyRaw = Base64.decode(keyString, Base64.NO_PADDING);
			inputStream = new ByteArrayInputStream(keyRaw);
			int len;
			// An empty decoded buffer has no count byte and returns null.
			if ((len = inputStream.read()) < 0) {
				return null;
			}
			byte[] keyBlobs[] = new byte[len][], tempKeyBlobItem;
			for (int i = 0, j; i < keyBlobs.length; i++) {
				// Each item's length is the next single byte, and read then fills the item from
				// the bytes that follow, mirroring encodeKeyBlobs.
				tempKeyBlobItem = new byte[j = inputStream.read()];
				inputStream.read(tempKeyBlobItem);
				keyBlobs[i] = tempKeyBlobItem;
			}
			return keyBlobs;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
