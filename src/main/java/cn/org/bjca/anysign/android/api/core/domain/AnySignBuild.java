/*
 * Compile-time constants added to BJCAAnySignAnySignBuild: RSA as the default certificate
 * algorithm for normal and seal signing, and 150 for default grid width, grid height and
 * whiteboard sign height.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import cn.org.bjca.anysign.core.domain.BJCAAnySignAnySignBuild;

/**
 * 编译期常量
 */
public class AnySignBuild extends BJCAAnySignAnySignBuild {

    public static final String Default_Cert_EncAlg = "RSA";

    public static final String SealSign_Default_Cert_EncAlg = "RSA";

    public static final int DEFAULT_GRID_SIGN_GRID_WIDTH = 150;

    public static final int DEFAULT_GRID_SIGN_GRID_HEIGHT = 150;

    public static final int DEFAULT_WB_SIGN_HEIGHT = 150;
}
