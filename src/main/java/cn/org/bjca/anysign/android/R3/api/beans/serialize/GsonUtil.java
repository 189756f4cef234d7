/*
 * getInstance must run before any conversion, because the private constructor is what assigns the
 * static gson field; the lock makes that first creation happen once.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Process-wide wrapper around Gson, shared by every bean's getJsonStr.
 */
public class GsonUtil {

    private static GsonUtil instance = null;

    /**
     * getInstance for GsonUtil
     */
    public final static GsonUtil getInstance() {
        synchronized (GsonUtil.class) {
            if (instance == null) {
                instance = new GsonUtil();
            }
            return instance;
        }
    }

    private static Gson gson = null;

    private GsonUtil() {
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
    }

    public final String getJsonStr(Object pbeanObj, Type objTyp) {

        return gson.toJson(pbeanObj, objTyp);
    }

    public final Object parseJsonStr(String jsonStr, Type typClz) {

        return gson.fromJson(jsonStr, typClz);
    }
}
