/*
 * Build constants for R3 key and signing setup: the key pair type (RSA_1024 by default), RSA as
 * the default certificate signing algorithm, the seal-sign and point version strings, and SHA1 for
 * point signing. keyPairType is the only field that is not final, so it can be reassigned at run
 * time.
 */
package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.KeyPair;
import cn.org.bjca.anysign.core.domain.BJCAAnySignAnySignBuild;

/**
 * 编译期常量; the image and face-detection settings come from BJCAAnySignAnySignBuild.
 */
public class AnySignBuild extends BJCAAnySignAnySignBuild {

    public static KeyPair.Type keyPairType = KeyPair.Type.RSA_1024;

    public static final String Default_Cert_Signing_Alg = "RSA";

    public static final String sealSign_Version = "4.7";

    public static final String sealSign_Point_version = "3.2";

    public static final String sealSign_Point_Signalg_SHA1 = "SHA1";

    public static final String sealSign_Default_Cert_Signing_Alg = "RSA";
}
