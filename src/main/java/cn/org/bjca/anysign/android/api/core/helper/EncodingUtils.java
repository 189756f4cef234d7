/*
 * Compresses UTF-8 text with a zlib-wrapped deflate stream and Base64-encodes it without line
 * breaks; null input or a write failure returns null.
 */
package cn.org.bjca.anysign.android.api.core.helper;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * 笔迹数据编码：UTF-8文本经zip(deflate)压缩后转为Base64
 */
public class EncodingUtils {

    public static String encodeText(String scripts) {
        if (scripts == null) {
            return null;
        }
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // Try-with-resources closes the deflate stream before toByteArray runs, which finishes the
        // compressed output; reading bOut earlier would miss its trailing bytes.
        try (DeflaterOutputStream zOut = new DeflaterOutputStream(bOut)) {
            zOut.write(scripts.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return Base64.encodeToString(bOut.toByteArray(), Base64.NO_WRAP);
    }
}
