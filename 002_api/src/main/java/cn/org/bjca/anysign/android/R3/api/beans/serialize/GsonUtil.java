package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import cn.org.bjca.anysign.json.Serializer;
import cn.org.bjca.anysign.json.SerializerBuilder;

import java.lang.reflect.Type;

/**
 * Process-wide wrapper around the anysign json Serializer, shared by every bean's getJsonStr.
 */
public class GsonUtil {

    private static GsonUtil instance = null;

    /**
     * getInstance for GsonUtil
     */
    public final static GsonUtil getInstance() {
        // Locking on the class keeps lazy creation to a single instance across threads.
        synchronized (GsonUtil.class) {
            if (instance == null) {
                instance = new GsonUtil();
            }
            return instance;
        }
    }

    /**
     * Static, and set only by the private constructor, so it exists only after getInstance has run
     * once.
     */
    private static Serializer gson = null;

    private GsonUtil() {
        gson = new SerializerBuilder().withSettings().withFormatting().create();
    }

    public final String getJsonStr(Object pbeanObj, Type objTyp) {

        return gson.serialize(pbeanObj, objTyp);
    }

    public final Object parseJsonStr(String jsonStr, Type typClz) {

        return gson.deserialize(jsonStr, typClz);
    }
}
