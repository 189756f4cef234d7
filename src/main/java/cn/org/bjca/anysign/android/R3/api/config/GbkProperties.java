/*
 * Properties.load(InputStream) reads bytes as ISO 8859-1, so getProperty turns each char back into
 * its byte and decodes the bytes as gb2312, restoring Chinese text.
 */
package cn.org.bjca.anysign.android.R3.api.config;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class GbkProperties extends Properties {

	/**
	 * Re-decodes property values as gb2312.
	 */
	@Override
	public final String getProperty(String key) {
		String v = super.getProperty(key);
		if(v == null) return null;
		try {
			v = new String(v.getBytes("ISO8859-1"), "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return v;
	}

}
