/*
 * Mutable holder for a handwriting recognition request's settings, text and stroke strings.
 */
package cn.org.bjca.anysign.core.ocr;

public class BJCAAnySignHWRInfo {
	public int	hwrNum;
	public int	type;
	public int	similar;
	public String	lang;
	public String	text;

	public String[]	strokes;

}
