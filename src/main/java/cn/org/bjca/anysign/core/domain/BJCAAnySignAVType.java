/*
 * Defines a two-constant media type enum, photo or video, with no behaviour.
 */
package cn.org.bjca.anysign.core.domain;

public enum BJCAAnySignAVType {
	/**
	 * 图片
	 */
	BJCAAnySign_AVType_PHOTO,
	/**
	 * 视频
	 */
	BJCAAnySign_AVType_VIDEO,
	;
}
