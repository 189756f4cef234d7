/*
 * Stand-in for the maker's crypto library (cn.org.bjca.wsecx), which cannot be had. It holds only
 * the members that the upload-package code calls and does their work with the JDK's crypto:
 * random keys, Base64, RSA key wrapping with a certificate's public key, and certificate details.
 */
package cn.org.bjca.wsecx;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;

public class WSecXInterfaceImpl {

    private final SecureRandom random = new SecureRandom();

    public WSecXInterfaceImpl(Context context) {
    }

    /** Base64 of len random bytes. */
    public String genRandom(int len) {
        byte[] bytes = new byte[len];
        random.nextBytes(bytes);
        return Base64Encode(bytes);
    }

    public String Base64Encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public byte[] Base64Decode(String data) {
        return data == null ? null : Base64.getMimeDecoder().decode(data);
    }

    /**
     * Encrypts data with the public key of the Base64 (DER) certificate, RSA with PKCS#1 v1.5
     * padding, and returns the Base64 of the result; null when the certificate or the key fails.
     */
    public String RSAPubKeyEncrypt(byte[] data, String certB64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, certificate(certB64).getPublicKey());
            return Base64Encode(cipher.doFinal(data));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A field of the Base64 (DER) certificate; the callers ask only for type 2, the serial number
     * in hex. Null for other types or a bad certificate.
     */
    public String getCertInfo(String certB64, byte type) {
        try {
            return type == 2 ? certificate(certB64).getSerialNumber().toString(16) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private X509Certificate certificate(String certB64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64Decode(certB64)));
    }
}
