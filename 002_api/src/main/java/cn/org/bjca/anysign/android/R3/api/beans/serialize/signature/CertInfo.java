package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Certificate serial number and certificate body, written out as JSON fields.
 */
public class CertInfo {
	@JsonField public String CertSN;
	@JsonField public String Cert;
}
