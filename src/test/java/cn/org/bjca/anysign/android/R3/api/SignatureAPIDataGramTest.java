/*
 * Tests that SignatureAPI's upload package can be decrypted with the server's private key into a
 * form carrying the work-order number, channel, signature image, evidence hashes and the raw
 * template and evidence bytes. open undoes the envelope step by step, and the dialog and core
 * tests reuse it. ink supplies a bitmap with known size and colour, and byCid picks entries out of
 * the form's arrays. Each test configures the API, commits, supplies signature data, then decrypts
 * and inspects the package. In batch mode the package is a list with one envelope per template.
 */
package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.fenvavia.xinshoushu.utils.EncryptEngine;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

/** The upload package as the server opens it with the private key of SERVER_CERT. */
@RunWith(RobolectricTestRunner.class)
public class SignatureAPIDataGramTest {
    /**
     * No test here shows any UI, so the application context is enough to build the API.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Checks the envelope and returns the decrypted FormInfo. */
    public static JsonObject open(String datagram) throws Exception {
        // The envelope fields are checked before anything is decrypted, so a wrong version or
        // digest fails without touching the key.
        JsonObject root = JsonParser.parseString(datagram).getAsJsonObject();
        assertEquals("4.7", root.get("Version").getAsString());
        String encData = root.get("EncData").getAsString();
        CRC32 crc = new CRC32();
        crc.update(encData.getBytes());
        // The digest is CRC32 over the bytes of the Base64 EncData text, written as uppercase hex
        // without zero padding: a CRC of 0x00A1B2C3 must appear as A1B2C3.
        assertEquals(Long.toHexString(crc.getValue()).toUpperCase(),
                root.getAsJsonObject("Digest").get("Value").getAsString());
        // getResourceAsStream returns null when the resource is absent, so a missing key file
        // fails on the next line with a NullPointerException.
        InputStream in = SignatureAPIDataGramTest.class.getResourceAsStream("/server_key.pem");
        // Removing the BEGIN/END lines and all whitespace leaves the bare Base64 body of the
        // PKCS#8 key.
        String pem = new String(in.readAllBytes(), "US-ASCII").replaceAll("-----[A-Z ]+-----|\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        // EncKey is the RSA-wrapped symmetric key. Unwrapping it with PKCS#1 padding gives the key
        // bytes that EncryptEngine needs to decrypt EncData.
        byte[] k = rsa.doFinal(Base64.decode(root.get("EncKey").getAsString(), Base64.DEFAULT));
        byte[] form = EncryptEngine.decryptData(Base64.decode(encData, Base64.DEFAULT), k);
        // The decrypted bytes are UTF-8 JSON, the FormInfo that the assertions read.
        return JsonParser.parseString(new String(form, "UTF-8")).getAsJsonObject();
    }

    /**
     * A 40×20 all-blue bitmap gives the test a width and a pixel colour it can check after the
     * image has passed through the package.
     */
    static Bitmap ink() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    /**
     * Linear search by Cid. A missing id throws AssertionError, so the test fails with the id
     * named instead of on a null.
     */
    static JsonObject byCid(JsonArray array, int cid) {
        for (int i = 0; i < array.size(); i++)
            if (array.get(i).getAsJsonObject().get("Cid").getAsInt() == cid)
                return array.get(i).getAsJsonObject();
        throw new AssertionError("no Cid " + cid);
    }

    @Test
    public void singleTemplateWithImageAndEvidence() throws Exception {
        // Template 10, signature 30 and data object 60 are the context ids this test uses.
        SignatureAPI api = new SignatureAPI(context, null, "WS001");
        api.setTemplate(10, "%PDF-1.4".getBytes("UTF-8"), "WO-1");
        api.addSignatureObj(30, SignatureAPIRulesTest.rule("t1"), "本人已阅读");
        api.addDataObj(new DataObj(60, true));
        api.commit();
        api.setData(30, ink());
        byte[] photo = {1, 2, 3, 4};
        // The photo becomes evidence for signature 30. Through the last argument, 60, it is also
        // stored as the data of DataObj 60.
        api.setEvidence(30, 1, BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK, photo, true, 60);
        assertTrue(api.isReadyToUpload());

        // With a single template, getUploadDataGram returns one envelope string.
        JsonObject form = open((String) api.getUploadDataGram());
        assertEquals("WO-1", form.get("WONo").getAsString());
        // WOHash is Base64 of SHA-1 over the work-order number, while the evidence Hash below is
        // uppercase hex SHA-1; the two fields use different encodings.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest("WO-1".getBytes()), Base64.NO_WRAP),
                form.get("WOHash").getAsString());
        assertEquals("WS001", form.get("Channel").getAsString());
        JsonObject sig = byCid(form.getAsJsonArray("USignArray"), 30);
        assertEquals("t1", sig.getAsJsonObject("SignRule").get("Tid").getAsString());
        byte[] png = Base64.decode(sig.get("Image").getAsString(), Base64.DEFAULT);
        // The image travels as Base64. Decoding it back must keep the 40-pixel width and the blue
        // fill.
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(40, image.getWidth());
        assertEquals(Color.BLUE, image.getPixel(5, 5));
        JsonObject evidence = sig.getAsJsonObject("Points").getAsJsonObject("CertOID").getAsJsonObject("BioFeature")
                .getAsJsonArray("PhotoArray").get(0).getAsJsonObject();
        assertEquals(BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK.ordinal(), evidence.get("BioType").getAsInt());
        // Builds the uppercase hex SHA-1 of the photo two digits per byte, so a digest byte 0x0a
        // becomes 0A.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(photo))
            hex.append(String.format("%02X", b));
        assertEquals(hex.toString(), evidence.get("Hash").getAsString());
        // DataArray carries both the template bytes under id 10 and the photo under id 60.
        JsonArray data = form.getAsJsonArray("DataArray");
        assertEquals(Base64.encodeToString("%PDF-1.4".getBytes("UTF-8"), Base64.NO_WRAP),
                byCid(data, 10).get("Data").getAsString());
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), byCid(data, 60).get("Data").getAsString());
    }

    @Test
    public void batchGivesOneEnvelopePerTemplateWithItsRule() throws Exception {
        SignatureAPI api = new SignatureAPI(context, null, "WS001");
        // A TemplateList passed to setTemplates, together with a BatchSignatureObj, puts the API
        // in batch mode.
        TemplateList list = new TemplateList();
        list.addTemplate(new Template(10, new byte[]{1}, "WO-A", null));
        list.addTemplate(new Template(12, new byte[]{2}, "WO-B", null));
        api.setTemplates(list);
        ArrayList<SignRule> rules = new ArrayList<SignRule>();
        rules.add(SignatureAPIRulesTest.rule("pA"));
        rules.add(SignatureAPIRulesTest.rule("pB"));
        // Rules pA and pB pair with templates 10 and 12 in list order, as the loop below checks.
        BatchSignatureObj batch = new BatchSignatureObj(30, rules, "title", 0, 1);
        batch.commitment = "c";
        api.addBatchSignatureObj(batch);
        api.commit();
        api.setData(30, ink());

        @SuppressWarnings("unchecked")
        ArrayList<String> grams = (ArrayList<String>) api.getUploadDataGram();
        assertEquals(2, grams.size());
        String[] wo = {"WO-A", "WO-B"}, tid = {"pA", "pB"};
        int[] cid = {10, 12};
        for (int i = 0; i < 2; i++) {
            JsonObject form = open(grams.get(i));
            assertEquals(wo[i], form.get("WONo").getAsString());
            assertEquals(tid[i], byCid(form.getAsJsonArray("USignArray"), 30)
                    .getAsJsonObject("SignRule").get("Tid").getAsString());
            // Each envelope holds only its own template: DataArray has one entry, and byCid throws
            // if that entry does not carry the template's id.
            assertEquals(1, form.getAsJsonArray("DataArray").size());
            byCid(form.getAsJsonArray("DataArray"), cid[i]);
        }
    }
}
