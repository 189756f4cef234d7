/*
 * Holds fixed build metadata as compile-time constants: build type, debug flag, flavor, version
 * code and name, and package name.
 */
package cn.org.bjca.anysign.android.api.build;

public final class BuildInfo {

    public static final String flavor = "";

    public static final String buildType = "release";

    public static final int versionCode = 51;

    public static final String versionName = "AnySign V2.0.0.Android.1.1.1";

    public static final boolean debug = false;

    public static final String packageName = "cn.org.bjca.anysign.android.api.sps";

}
