/*
 * Holds a handwriting recognition reply: transaction ID, error code and result strings.
 */
package cn.org.bjca.anysign.core.ocr;

public class BJCAAnySignHWRResult {
	
	public String transID;
	public String errCode;
	public String[] result;
	
}
