/*
 * Selects how StrokeRenderer draws each stroke sample: as plain paint points or as a bitmap pen
 * cap.
 */
package cn.org.bjca.anysign.core.core.render;

public enum PenMode {
	/** 画笔 */
	PAINT,
	/**
	 * 圆画笔
	 * */
	AAROUND;
}
