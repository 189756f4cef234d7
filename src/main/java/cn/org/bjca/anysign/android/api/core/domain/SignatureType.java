/*
 * Tells whether an input produced a signature, a signature with comment, or a comment only.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * 签名类型：签名、签名批注、批注
 */
public enum SignatureType {
    SIGN_TYPE_SIGN,
    SIGN_TYPE_SIGN_COMMENT,
    SIGN_TYPE_COMMENT
}
