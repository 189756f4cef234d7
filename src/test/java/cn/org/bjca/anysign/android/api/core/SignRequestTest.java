/*
 * Drives a full signing session through SignatureAPITest's host and pad, then checks the request
 * that genSignRequest builds and the codes returned by the add and readiness calls. The first test
 * adds an evidence photo before signing and a picture attachment after it. It then opens the
 * datagram with SignatureAPIDataGramTest.open and follows the form down to the signature image,
 * the biometric script, the photo's SHA-1 and the attachment. The second test moves the one field
 * through unsigned, optional and signed states to get each readiness code.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

import cn.org.bjca.anysign.android.R3.api.SignatureAPIDataGramTest;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

@RunWith(RobolectricTestRunner.class)
public class SignRequestTest {

	/**
	 * One SignatureAPITest instance per test owns the host and any pad activity, so close() can
	 * tear both down after each test.
	 */
	private final SignatureAPITest capture = new SignatureAPITest();

	@After
	public void close() {
		capture.close();
	}

	/**
	 * Two upper-case hex digits per byte, with the leading zero kept by %02X, so the 20-byte SHA-1
	 * digest gives 40 characters, the form the evidence Hash is compared in.
	 */
	public static String sha1Hex(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02X", b));
		return sb.toString();
	}

	@Test
	public void packageOpensWithTheServerKey() throws Exception {
		SignatureAPITest.Host host = capture.host();
		byte[] photo = "photo of the id card".getBytes();
		byte[] attachment = "scanned contract".getBytes();
		// Evidence has to go in before signing: once field 1 holds a signature, addEvidence
		// returns ERROR_SIGNATURE_HAVE_CONTENT, as the second test shows.
		assertEquals(SignatureAPI.SUCCESS, host.api.addEvidence(1, 0, photo, DataType.IMAGE_JPEG));
		SignatureAPITest.sign(capture, host);
		// A picture attachment is still accepted after the field is signed, unlike evidence.
		assertEquals(SignatureAPI.SUCCESS, host.api.addPicAttach(0, attachment, DataType.IMAGE_PNG));
		assertEquals(SignatureAPI.SUCCESS, host.api.isReadyToGen());

		// genSignRequest returns Object; when the session is ready it is the JSON datagram as a
		// String, and null otherwise.
		String datagram = (String) host.api.genSignRequest();
		JsonObject root = JsonParser.parseString(datagram).getAsJsonObject();
		assertEquals("1a2b3c4d", root.get("EncCertSN").getAsString());
		assertEquals("CRC32", root.getAsJsonObject("Digest").get("Alg").getAsString());
		// the upload server's side: the private key of the test certificate in XSS.config
		JsonObject form = SignatureAPIDataGramTest.open(datagram);
		assertEquals("999999", form.get("Channel").getAsString());
		assertEquals("contract.html", form.get("WONo").getAsString());

		// Only field 1 was configured, so the first USignArray entry is its signature, and Image
		// holds Base64 PNG text.
		JsonObject signature = form.getAsJsonArray("USignArray").get(0).getAsJsonObject();
		byte[] png = Base64.decode(signature.get("Image").getAsString(), Base64.NO_WRAP);
		assertTrue(BJCAAnySignSignatureAPITest.hasInk(BitmapFactory.decodeByteArray(png, 0, png.length)));
		JsonObject bio = signature.getAsJsonObject("Points").getAsJsonObject("CertOID").getAsJsonObject("BioFeature");
		assertTrue(bio.getAsJsonObject("Script").get("Data").getAsString().length() > 0);
		JsonObject evidence = bio.getAsJsonArray("PhotoArray").get(0).getAsJsonObject();
		// The evidence entry carries the photo's SHA-1 rather than its bytes, so Hash must equal
		// sha1Hex of the same array, and Format is the MIME type for DataType.IMAGE_JPEG.
		assertEquals(sha1Hex(photo), evidence.get("Hash").getAsString());
		assertEquals("image/jpeg", evidence.get("Format").getAsString());

		// The attachment's position in DataArray is not fixed, so the loop looks for the entry
		// with Cid 500, and the flag proves that such an entry was found at all.
		boolean attached = false;
		for (com.google.gson.JsonElement e : form.getAsJsonArray("DataArray")) {
			JsonObject data = e.getAsJsonObject();
			if (data.get("Cid").getAsInt() == 500) {
				attached = true;
				assertEquals(java.util.Base64.getEncoder().encodeToString(attachment), data.get("Data").getAsString());
			}
		}
		assertTrue(attached);
	}

	@Test
	public void addMethodsAndReadinessReturnTheirCodes() {
		SignatureAPITest.Host host = capture.host();
		SignatureAPI api = host.api;
		// Host adds only field 1, so index 2 gives ERROR_WRONG_SIGNINDEX; the next two calls use
		// the right index and fail on empty content instead.
		assertEquals(SignatureAPI.ERROR_WRONG_SIGNINDEX, api.addEvidence(2, 0, new byte[]{1}, DataType.IMAGE_PNG));
		assertEquals(SignatureAPI.ERROR_ADD_EVIDENCE_NULL_CONTENT, api.addEvidence(1, 0, new byte[0], DataType.IMAGE_PNG));
		assertEquals(SignatureAPI.ERROR_ADD_EVIDENCE_HASH_NULL_CONTENT, api.addEvidenceHash(1, 0, "", DataType.IMAGE_PNG));
		assertEquals(SignatureAPI.ERROR_ADDPHOTO_WRONG_INDEX, api.addPicAttach(100, new byte[]{1}, DataType.IMAGE_PNG));
		// a needed field without a signature, then no field at all
		assertEquals(SignatureAPI.ERROR_GENREQUEST_WRONG_CONFIG, api.isReadyToGen());
		// While isReadyToGen reports an error, no datagram is built.
		assertNull(api.genSignRequest());
		// Making the field optional moves the failure from the configuration error to
		// ERROR_GENREQUEST_NULL_SIGN, since no field carries a signature yet.
		host.obj.nessesary = false;
		assertEquals(SignatureAPI.ERROR_GENREQUEST_NULL_SIGN, api.isReadyToGen());
		SignatureAPITest.sign(capture, host);
		assertEquals(SignatureAPI.ERROR_SIGNATURE_HAVE_CONTENT, api.addEvidence(1, 0, new byte[]{1}, DataType.IMAGE_PNG));
		assertEquals(SignatureAPI.SUCCESS, api.isReadyToGen());
	}
}
