package cn.org.bjca.anysign.android.R3.api.codec;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * LZW over the UTF-8 bytes of a text: codes 0-255 stand for single bytes, each new sequence gets
 * the next code, and every code is written as two bytes, high byte first. The dictionary starts
 * over when the codes reach 65536.
 */
public final class LZWEncoder {

	public static String compressToBase64(String text) {
		if (text == null) {
			return null;
		}
		byte[] input;
		try {
			input = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HashMap<String, Integer> dict = new HashMap<String, Integer>();
		String w = "";
		for (byte b : input) {
			char c = (char) (b & 0xFF);
			String wc = w + c;
			if (wc.length() == 1 || dict.containsKey(wc)) {
				w = wc;
				continue;
			}
			write(out, code(dict, w));
			if (dict.size() + 256 == 65536) {
				dict.clear();
			}
			dict.put(wc, dict.size() + 256);
			w = String.valueOf(c);
		}
		if (w.length() > 0) {
			write(out, code(dict, w));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static int code(HashMap<String, Integer> dict, String w) {
		return w.length() == 1 ? w.charAt(0) : dict.get(w);
	}

	private static void write(ByteArrayOutputStream out, int code) {
		out.write(code >> 8);
		out.write(code);
	}
}
