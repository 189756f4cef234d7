/*
 * Reinterprets property values as GB2312 text: each value's chars are turned back into ISO-8859-1
 * bytes, and those bytes are decoded as GB2312.
 */
package cn.org.bjca.anysign.android.api.config;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class GbkProperties extends Properties {

    private static final long serialVersionUID = 1L;
	
    public GbkProperties() {}

	@Override
    public String getProperty(String key) {
        String str = super.getProperty(key);
        if(str == null) {
            return null;
        }
        else {
            try {
                // Missing keys still return null; if either charset is unsupported, the stack
                // trace is printed and the undecoded value is returned.
                str = new String(str.getBytes("ISO8859-1"),"gb2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

}
