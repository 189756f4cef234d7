/*
 * Wraps the original bytes for a seal: Data holds their Base64 text, CompAlg the given compression
 * name, and hashBase64 a Base64 digest of the raw bytes, chosen by AnySignBuild's default seal
 * algorithm: sha1Base64 for RSA, sm3Base64 for SM2.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.http.wsecx.CryptoHelper;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;

import com.google.gson.annotations.Expose;

public class SealOriginal {
    @Expose
    public String Data;
    @Expose
    public String CompAlg;
    /**
     * Stays null when that algorithm matches neither RSA nor SM2, ignoring case.
     */
    public String hashBase64;

    public SealOriginal(byte[] originalData, String compAlg) {
        this.CompAlg = compAlg;
        // NO_WRAP keeps the Base64 text on one line.
        Data = Base64.encodeToString(originalData, Base64.NO_WRAP);
        if (AnySignBuild.SealSign_Default_Cert_EncAlg.equalsIgnoreCase("RSA") ||
                AnySignBuild.SealSign_Default_Cert_EncAlg == "RSA") {
            this.hashBase64 = CryptoHelper.sha1Base64(originalData);
        } else if (AnySignBuild.SealSign_Default_Cert_EncAlg.equalsIgnoreCase("SM2")
                ||
                AnySignBuild.SealSign_Default_Cert_EncAlg == "SM2") {
            this.hashBase64 = CryptoHelper.sm3Base64(originalData);
        }
    }
}
