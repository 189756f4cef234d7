/*
 * Holds global build flags and tuning values; the final ones are compile-time constants, while the
 * others can be changed at runtime.
 */
package cn.org.bjca.anysign.core.domain;

public class BJCAAnySignAnySignBuild {
    public static final boolean debug = false;
    public static final boolean openMemoryMonitor=false;
    public static boolean useSysBuiltInFaceDetecion = false;

    public static final int MAX_DETECTED_FACES_STATIC_PHOTO = 1;
    public static int DEFAULT_IMG_QUALITY = 70;
    public static float SIG_SCALE_RATIO = 1.5f;

}
