/*
 * Carries a certificate and its serial number as two string fields.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

public class CertInfo {
    @Expose
    public String Cert;
    @Expose
    public String CertSN;
}
