/*
 * Top-level handwriting recognition request that wraps service identifiers and a nested info
 * object.
 */
package cn.org.bjca.anysign.core.ocr;

public class BJCAAnySignHWRRoot {
	
	public String version;
	public String transID;
	public String serviceID;
	public String userID;
	public String encKey;
	public BJCAAnySignHWRInfo	hwrInfo;

}
