/*
 * Holds CertSN and Cert strings; Device carries one as its CertInfo.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class CertInfo {
	@Expose public String CertSN;
	@Expose public String Cert;
}
