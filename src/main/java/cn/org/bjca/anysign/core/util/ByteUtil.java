/*
 * Private static helpers that render bytes as uppercase hex with two digits per byte, split an int
 * into two bytes, combine two bytes into an int, and format an int as hex.
 */
package cn.org.bjca.anysign.core.util;

public final class ByteUtil {
	private static String bytesToHex(byte[] in) {
		StringBuilder sb = new StringBuilder("");
		// Null or empty input gives null rather than an empty string.
		if (in == null || in.length <= 0)
			return null;
		String temp;
		for (int i = 0; i < in.length; i++) {
			int v = in[i] & 0xFF;
			temp = Integer.toHexString(v);
			if (temp.length() < 2) {
				sb.append(0);
			}
			sb.append(temp);
		}
		return sb.toString().toUpperCase();
	}
	
	private static int combineBytes(byte[] bytes) {
		return bytes[0] | (bytes[1] << 4);
	}
	
	private static byte[] splitToBytes(int i) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte)(i);
		bytes[1] = (byte)(i >> 4);
		return bytes;
	}
	
	private static String intToHex(int i) {
		return Integer.toHexString(i);
	}

}
