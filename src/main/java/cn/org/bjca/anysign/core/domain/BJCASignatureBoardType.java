/*
 * Defines a three-constant enum of handwritten signature board kinds, with no behaviour.
 */
package cn.org.bjca.anysign.core.domain;

/**
 * 手签印的类型
 */
public enum BJCASignatureBoardType {
	BJCAAnySignWordNumberTransformType,
	BJCAAnySignSinglePageType,
	/**
	 * 多字签
	 */
	BJCAAnySignMultiwordType
}
