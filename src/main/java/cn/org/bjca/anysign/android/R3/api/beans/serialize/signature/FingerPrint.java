/*
 * Pairs a Device description with a Format label and a Data string.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class FingerPrint {
	@Expose public Device Device;
	@Expose public String Format;
	@Expose public String Data;
}
