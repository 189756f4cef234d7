/*
 * Maps between integer type codes and the two packaged signature classes in both directions, so a
 * stored code can be turned back into a class and a class into its code. Codes other than 0 and 1
 * give null, and classes other than the two listed give CLASS_UNKNOWN.
 */
package cn.org.bjca.anysign.android.api.core.core.bean;

import cn.org.bjca.anysign.android.api.core.SealSignObjList;
import cn.org.bjca.anysign.android.api.core.SignCommentHolder;

/**
 * 电子签名对象描述
 */
public class DataObjDescripter {
    public static final int CLASS_UNKNOWN = -1;//未定义对象
    public static final int CLASS_ANYSIGNMEMCACHE_OBJ = 0;//电子批注打包对象
    public static final int CLASS_SEALMEMCACHE_OBJ = 1;//电子印章打包对象

    /**
     * 描述信息获取Class类型
     *
     * @param description 描述配置类型
     * @return Class {@link java.lang.Class}
     */
    public static final Class<?> getClassFromDescription(int description) {
        switch (description) {
            case CLASS_ANYSIGNMEMCACHE_OBJ:
                return SignCommentHolder.class;
            case CLASS_SEALMEMCACHE_OBJ:
                return SealSignObjList.class;
            default:
                return null;
        }
    }

    /**
     * Class类型获取描述信息
     *
     * @param objClz {@link java.lang.Class}
     * @return 描述配置类型
     */
    public static final int getDescriptionFromClass(Class<?> objClz) {
        if (objClz == null) return CLASS_UNKNOWN;
        // Compares by identity, so a subclass of either class also yields CLASS_UNKNOWN; e.g.
        // SealSignObjList.class gives 1, which getClassFromDescription maps back to
        // SealSignObjList.class.
        if (objClz == SignCommentHolder.class) {
            return CLASS_ANYSIGNMEMCACHE_OBJ;
        } else if (objClz == SealSignObjList.class) {
            return CLASS_SEALMEMCACHE_OBJ;
        } else {
            return CLASS_UNKNOWN;
        }
    }
}
