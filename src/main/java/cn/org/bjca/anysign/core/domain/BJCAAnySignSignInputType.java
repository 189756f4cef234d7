/*
 * Lists the two signing input kinds: a normal signature and a super sign.
 */
package cn.org.bjca.anysign.core.domain;

public enum BJCAAnySignSignInputType {

    Normal,//签署签名
    SuperSign//超级签

}
