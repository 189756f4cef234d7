/*
 * Defines a two-constant stroke cap enum with no fields or methods.
 */
package cn.org.bjca.anysign.core.core.graphics;

public enum BJCAAnySignStrokeCap {

	PAINT,
	AAROUND
}
