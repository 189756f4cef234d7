/*
 * Exercises SealSignAPI through a Host that holds an activity, the API registered as its own
 * OnSealSignResultListener, and one SealSignObj at index 0. A plain seal is signed in a
 * SignatureActivity built from the intent the API starts, while comment seals and remarks are
 * written in a dialog shown on the host. Each delivered result is then checked against the JSON
 * request that genSignRequest builds and SignatureAPIDataGramTest.open unpacks, with hashes
 * compared to sha1Hex of the image or evidence bytes. Further tests cover OCR recognition and its
 * timeout, the one-dialog-at-a-time rule, the session cache, and the error code each set-up step
 * returns.
 */
package cn.org.bjca.anysign.android.api.core;

import static cn.org.bjca.anysign.android.api.core.SignRequestTest.sha1Hex;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.await;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.find;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.hasInk;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.stroke;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;

import cn.org.bjca.anysign.android.R3.api.SignatureAPIDataGramTest;
import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.core.UI.MaskedEditText;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView2;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.core.UI.SignatureView;
import cn.org.bjca.anysign.stubs.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class SealSignAPITest {

	/** The host app's part: an activity, the API, a listener and one seal signature. */
	static class Host implements OnSealSignResultListener {
		/**
		 * Each Host has its own activity, so sign reads only the intent that this host's API
		 * started.
		 */
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SealSignAPI api = new SealSignAPI(activity);
		/**
		 * Index 0 is the one every showSignatureDialog(0) and addEvidence(0, ...) call in these
		 * tests refers to.
		 */
		final SealSignObj obj = new SealSignObj(0, new Signer("张三", "11010119900101001X"));
		SealSignResult result;
		/**
		 * -1 until onCancel reports an index.
		 */
		int cancelled = -1;

		Host() {
			api.setSealSignResultListener(this);
		}

		public void onSignResult(SealSignResult result) { this.result = result; }
		public void onCancel(int index, SignatureType type) { cancelled = index; }
		public void onDismiss(int index, SignatureType type) { }
	}

	private ActivityController<SignatureActivity> pad;
	private RecognitionServer server;

	@After
	public void close() {
		// pad is built only on the SignatureActivity path in sign; the dialog-based tests leave it
		// null.
		if (pad != null) pad.pause().stop().destroy();
		if (server != null) server.stop();
	}

	/** Signs the seal on the signature pad in the SignatureActivity that the API starts. */
	private void sign(Host host) {
		// For SIGN_TYPE_SIGN the API starts a SignatureActivity from the host, and the test builds
		// that activity from the recorded intent.
		assertEquals(SealSignAPI.SUCCESS, host.api.showSignatureDialog(0));
		pad = Robolectric.buildActivity(SignatureActivity.class,
				Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
		View root = pad.get().getWindow().getDecorView();
		// This pad is the core UI SignatureView imported at the top, not the api.core.UI one that
		// the comment dialogs use; the confirm button is found by its text.
		stroke(find(root, SignatureView.class, null), 40, 40);
		tap(find(root, TextView.class, "确认"));
	}

	/**
	 * Walks Points.CertOID.BioHash and returns the first entry whose HashType equals type. If
	 * there is none the test fails with an error naming that type.
	 */
	static JsonObject hash(JsonObject seal, String type) {
		JsonArray all = seal.getAsJsonObject("Points").getAsJsonObject("CertOID").getAsJsonArray("BioHash");
		for (int i = 0; i < all.size(); i++)
			if (type.equals(all.get(i).getAsJsonObject().get("HashType").getAsString()))
				return all.get(i).getAsJsonObject();
		throw new AssertionError("no " + type);
	}

	@Test
	public void sealSignatureGoesIntoEachPackage() throws Exception {
		Host host = new Host();
		// An all-digit channel is accepted; setUpChecksReturnTheirCodes shows that an empty,
		// lettered or 21-digit channel is refused.
		assertEquals(SealSignAPI.SUCCESS, host.api.setChannel("1001"));
		// RawHash in the request is checked below against the SHA-1 of these bytes, Base64-encoded
		// without line breaks.
		assertEquals(SealSignAPI.SUCCESS, host.api.setOrigialContent("%PDF-1.4".getBytes("UTF-8")));
		assertEquals(SealSignAPI.SUCCESS, host.api.addSignatureObj(host.obj, SignatureType.SIGN_TYPE_SIGN));
		byte[] photo = {1, 2, 3, 4};
		assertEquals(SealSignAPI.SUCCESS, host.api.addEvidence(0, 1, photo, DataType.IMAGE_JPEG));
		sign(host);

		assertEquals(SignatureType.SIGN_TYPE_SIGN, host.result.signType);
		assertEquals(SealSignAPI.SUCCESS, host.result.resultCode);
		assertTrue(hasInk(host.result.signature));
		assertTrue(pad.get().isFinishing());
		// the image is taken: no more evidence for it
		assertEquals(SealSignAPI.ERROR_SIGNATURE_HAVE_CONTENT, host.api.addEvidence(0, 2, photo, DataType.IMAGE_JPEG));
		// With a channel, an original and the required seal signed, the request can be built;
		// setUpChecksReturnTheirCodes shows the codes returned when any of these is missing.
		assertEquals(SealSignAPI.SUCCESS, host.api.isReadyToGen());

		// The no-argument genSignRequest returns an Object that is a String here, and open turns
		// it into the request's JSON.
		JsonObject form = SignatureAPIDataGramTest.open((String) host.api.genSignRequest());
		assertEquals("1001", form.get("Channel").getAsString());
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest("%PDF-1.4".getBytes("UTF-8")), Base64.NO_WRAP),
				form.get("RawHash").getAsString());
		JsonObject seal = form.getAsJsonArray("USignArray").get(0).getAsJsonObject();
		// SIGN_TYPE_SIGN is written as "0", while the comment seal in sealAndRemark is written as
		// "1".
		assertEquals("0", seal.get("SignType").getAsString());
		// Content is the Base64 PNG of the seal; decoding it proves it carries the drawn ink, and
		// hash/script must be the SHA-1 hex of those same bytes.
		byte[] png = Base64.decode(seal.get("Content").getAsString(), Base64.DEFAULT);
		assertTrue(hasInk(BitmapFactory.decodeByteArray(png, 0, png.length)));
		assertEquals(sha1Hex(png), hash(seal, "hash/script").get("Content").getAsString());
		JsonObject evidence = hash(seal, "hash/evidence");
		assertEquals(sha1Hex(photo), evidence.get("Content").getAsString());
		assertEquals("image/jpeg", evidence.get("Format").getAsString());

		// one package per original, each with its own
		ArrayList<byte[]> originals = new ArrayList<byte[]>();
		originals.add(new byte[]{1});
		originals.add(new byte[]{2});
		// The list overload builds one request per original, in order. Each carries its own
		// original under Original.Data, and all of them carry the same seal image hash.
		ArrayList<String> grams = host.api.genSignRequest(originals);
		assertEquals(2, grams.size());
		for (int i = 0; i < 2; i++) {
			form = SignatureAPIDataGramTest.open(grams.get(i));
			assertEquals(Base64.encodeToString(originals.get(i), Base64.NO_WRAP),
					form.getAsJsonObject("Original").get("Data").getAsString());
			seal = form.getAsJsonArray("USignArray").get(0).getAsJsonObject();
			assertEquals(sha1Hex(png), hash(seal, "hash/script").get("Content").getAsString());
		}
	}

	/** The dialog's layout: its last row holds the buttons, OK first and cancel last. */
	static ViewGroup dialog() {
		// Pending main-looper tasks run first, so the dialog that showSignatureDialog or
		// showCommentDialog opened is shown before its layout is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	static View button(ViewGroup root, boolean ok) {
		ViewGroup row = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
		return row.getChildAt(ok ? 0 : row.getChildCount() - 1);
	}

	/** Writes each of the characters in the dialog's mode and taps OK. */
	static void write(ViewGroup root, CommentInputType type, int characters) throws InterruptedException {
		// In Normal mode each character is stroked right of the split, and the next stroke waits
		// until the row reaches four times the count so far; the third character, for example,
		// waits for a length of 12.
		if (type == CommentInputType.Normal) {
			cn.org.bjca.anysign.android.api.core.UI.SignatureView pad =
					find(root, cn.org.bjca.anysign.android.api.core.UI.SignatureView.class, null);
			MaskedEditText row = find(root, MaskedEditText.class, null);
			for (int i = 1; i <= characters; i++) {
				stroke(pad, pad.splitX * 4 / 3, 20, 30, 40);
				// A fresh final copy is taken so the lambda can capture the target length of this
				// round.
				int length = 4 * i;
				await(() -> row.length() == length && !pad.scrolling);
			}
		} else {
			// In other modes one stroke goes into every SignatureView2 found, whether grid cells
			// or a board; characters is ignored here, which is why those callers pass 0.
			for (SignatureView2 cell : find(root, SignatureView2.class, null, new ArrayList<SignatureView2>()))
				stroke(cell, cell.getWidth() / 4, cell.getHeight() / 3, cell.getWidth() / 3, cell.getHeight() / 3);
		}
		tap(button(root, true));
	}

	/** A comment seal, then a remark on it, both in the given mode, and the package with both. */
	private static void sealAndRemark(Host host, CommentInputType type, int remarkCharacters) throws Exception {
		host.api.setChannel("1001");
		host.api.setOrigialContent(new byte[]{1});
		// The mode is set on the object before it is added, and it decides the layout that
		// dialog() then finds.
		host.obj.mass_dlg_type = type;
		assertEquals(SealSignAPI.SUCCESS, host.api.addSignatureObj(host.obj, SignatureType.SIGN_TYPE_SIGN_COMMENT));
		assertEquals(SealSignAPI.SUCCESS, host.api.showSignatureDialog(0));
		// The seal itself is always written as two characters.
		write(dialog(), type, 2);
		assertEquals(SignatureType.SIGN_TYPE_SIGN_COMMENT, host.result.signType);
		assertTrue(hasInk(host.result.signature));
		// getContentBytes holds the PNG whose SHA-1 appears later as hash/script.
		assertTrue(hasInk(image(host.obj.getContentBytes())));

		// The remark belongs to seal 0 at comment index 1, matching showCommentDialog(0, 1) and
		// the commentIndex asserted below; setUpChecksReturnTheirCodes shows that index 0 is
		// refused.
		SealCommentObj remark = new SealCommentObj(0, 1);
		remark.mass_dlg_type = type;
		assertEquals(SealSignAPI.SUCCESS, host.api.addCommentObj(remark));
		assertEquals(SealSignAPI.SUCCESS, host.api.showCommentDialog(0, 1));
		write(dialog(), type, remarkCharacters);
		assertEquals(SignatureType.SIGN_TYPE_COMMENT, host.result.signType);
		assertEquals(1, host.result.commentIndex);
		assertTrue(hasInk(host.result.signature));
		assertTrue(hasInk(image(remark.decodeContent())));

		JsonObject seal = SignatureAPIDataGramTest.open((String) host.api.genSignRequest())
				.getAsJsonArray("USignArray").get(0).getAsJsonObject();
		// A comment seal is written as "1". Its RemarkArray carries the remark's Content, and the
		// hashes cover the decoded remark bytes and the seal image separately.
		assertEquals("1", seal.get("SignType").getAsString());
		assertEquals(remark.Content, seal.getAsJsonArray("RemarkArray").get(0).getAsJsonObject().get("Content").getAsString());
		assertEquals(sha1Hex(remark.decodeContent()), hash(seal, "hash/remark").get("Content").getAsString());
		assertEquals(sha1Hex(host.obj.getContentBytes()), hash(seal, "hash/script").get("Content").getAsString());
	}

	static Bitmap image(byte[] png) {
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void whiteBoardSealAndRemark() throws Exception {
		sealAndRemark(new Host(), CommentInputType.WhiteBoard, 0);
	}

	@Test
	public void scrollableSealAndRemarkFillEveryCell() throws Exception {
		sealAndRemark(new Host(), CommentInputType.Scrollable, 0);
	}

	/** The seal copies its signer's name, each character recognised; the remark, without a text, 40 places. */
	@Test
	public void normalSealAndRemarkGoCharacterByCharacter() throws Exception {
		// The server must exist before its url is handed to the OCR capture.
		server = new RecognitionServer();
		Host host = new Host();
		host.obj.isdistinguish = true;
		host.api.startOCR(ocr(server.url(), "张三"));
		sealAndRemark(host, CommentInputType.Normal, 40);
	}

	static BJCAAnySignOCRCapture ocr(String url, String text) {
		BJCAAnySignOCRCapture capture = new BJCAAnySignOCRCapture();
		capture.IPAddress = url;
		capture.text = text;
		return capture;
	}

	@Test
	public void recognitionGivesUpAfterFiveSeconds() throws Exception {
		// Port 0 lets the system pick a free port; the socket is bound but never accepts or
		// answers, which drives recognition into its timeout, and try-with-resources closes it.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Host host = new Host();
			host.obj.isdistinguish = true;
			host.obj.mass_dlg_type = CommentInputType.Normal;
			host.api.startOCR(ocr("http://127.0.0.1:" + silent.getLocalPort() + "/", "张三"));
			host.api.addSignatureObj(host.obj, SignatureType.SIGN_TYPE_SIGN_COMMENT);
			host.api.showSignatureDialog(0);
			ViewGroup root = dialog();
			cn.org.bjca.anysign.android.api.core.UI.SignatureView pad =
					find(root, cn.org.bjca.anysign.android.api.core.UI.SignatureView.class, null);
			stroke(pad, pad.splitX * 4 / 3, 20, 30, 40);
			for (int i = 0; i < 2; i++)
				await(() -> ShadowToast.shownToastCount() > 0);
			// On timeout a fixed toast text is shown, the row gets no character and the listener
			// gets no result.
			assertEquals("网络超时，请重新抄写！", ShadowToast.getTextOfLatestToast());
			assertEquals(0, find(root, MaskedEditText.class, null).length());
			assertNull(host.result);
		}
	}

	@Test
	public void openDialogBlocksAnotherUntilCancelled() throws Exception {
		Host host = new Host();
		host.api.addSignatureObj(host.obj, SignatureType.SIGN_TYPE_SIGN_COMMENT);
		assertEquals(SealSignAPI.SUCCESS, host.api.showSignatureDialog(0));
		ViewGroup root = dialog();
		// While the dialog is showing, a second request returns ERROR_DIALOG_IS_REPEAT_CALL; once
		// cancel closes it, the same call succeeds again.
		assertEquals(SealSignAPI.ERROR_DIALOG_IS_REPEAT_CALL, host.api.showSignatureDialog(0));
		tap(button(root, true));
		// nothing written: OK leaves the dialog open
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tap(button(root, false));
		assertEquals(0, host.cancelled);
		assertNull(host.result);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(SealSignAPI.SUCCESS, host.api.showSignatureDialog(0));
	}

	@Test
	public void cacheSavesReadsBackAndDeletes() throws Exception {
		Host host = new Host();
		// nothing signed: nothing to save
		assertEquals(31000902, host.api.saveCacheDataWithSessionId("s1", "key"));
		host.obj.mass_dlg_type = CommentInputType.WhiteBoard;
		host.api.addSignatureObj(host.obj, SignatureType.SIGN_TYPE_SIGN_COMMENT);
		host.api.showSignatureDialog(0);
		// A whiteboard stroke gives the seal content, so the save below has something to store.
		write(dialog(), CommentInputType.WhiteBoard, 0);
		assertEquals(SealSignAPI.SUCCESS, host.api.saveCacheDataWithSessionId("s1", "key"));
		assertTrue(host.api.hasBufferedRecord("s1"));

		// A fresh Host with its own API reads the record back: a wrong key returns 31000903, while
		// the right key restores the seal, whose Content and script hash match the first host's.
		Host again = new Host();
		assertEquals(31000903, again.api.readCacheDataWithSessionId("s1", "wrong key"));
		assertEquals(SealSignAPI.SUCCESS, again.api.readCacheDataWithSessionId("s1", "key"));
		// The channel and original are set on the new API after the read and before the request is
		// built.
		again.api.setChannel("1001");
		again.api.setOrigialContent(new byte[]{1});
		JsonObject seal = SignatureAPIDataGramTest.open((String) again.api.genSignRequest())
				.getAsJsonArray("USignArray").get(0).getAsJsonObject();
		assertEquals(host.obj.Content, seal.get("Content").getAsString());
		assertEquals(sha1Hex(host.obj.getContentBytes()), hash(seal, "hash/script").get("Content").getAsString());

		// Deleting by sub-session id and deleting by session id both remove a record, as
		// hasBufferedRecord confirms each time.
		assertEquals(SealSignAPI.SUCCESS, again.api.deleteCacheDataWithSubSessionId("s1"));
		assertFalse(again.api.hasBufferedRecord("s1"));
		assertEquals(SealSignAPI.SUCCESS, host.api.saveCacheDataWithSessionId("s2", "key"));
		assertEquals(SealSignAPI.SUCCESS, host.api.deleteCacheDataWithSessionId("s2"));
		assertFalse(host.api.hasBufferedRecord("s2"));
	}

	@Test
	public void setUpChecksReturnTheirCodes() throws Exception {
		Host host = new Host();
		// Channel checks: an empty string gives ERROR_NULL_CHANNEL, while a letter or a 21-digit
		// string gives ERROR_ILLEGAL_CHANNEL.
		assertEquals(SealSignAPI.ERROR_NULL_CHANNEL, host.api.setChannel(""));
		assertEquals(SealSignAPI.ERROR_ILLEGAL_CHANNEL, host.api.setChannel("A1"));
		assertEquals(SealSignAPI.ERROR_ILLEGAL_CHANNEL, host.api.setChannel("123456789012345678901"));
		assertEquals(SealSignAPI.ERROR_NULL_ORIGINAL_CONTENT, host.api.setOrigialContent(new byte[0]));
		assertEquals(SealSignAPI.SUCCESS, host.api.setOrigialContent(new byte[]{1}));
		// The original can be set only once per API; an empty array is refused before that with a
		// code of its own.
		assertEquals(SealSignAPI.ERROR_ORIGINAL_ALREADY_SET, host.api.setOrigialContent(new byte[]{1}));
		assertEquals(SealSignAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER,
				host.api.addSignatureObj(new SealSignObj(0, null), SignatureType.SIGN_TYPE_SIGN));
		assertEquals(SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX, host.api.addCommentObj(new SealCommentObj(0, 0)));
		// Nothing has been added at index 0 yet, so the dialog request fails with
		// ERROR_WRONG_SIGNINDEX.
		assertEquals(SealSignAPI.ERROR_WRONG_SIGNINDEX, host.api.showSignatureDialog(0));
		host.obj.title = "请盖章";
		host.obj.titleSpanToOffset = 3;
		assertEquals(SealSignAPI.SUCCESS, host.api.addSignatureObj(host.obj, SignatureType.SIGN_TYPE_SIGN));
		// a title span past the title: the seal family's code, no pad
		assertEquals(SealSignAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX, host.api.showSignatureDialog(0));
		// The rejected request started no SignatureActivity.
		assertNull(Shadows.shadowOf(host.activity).getNextStartedActivity());
		// the seal is required and has no image yet; there is no channel either
		assertEquals(SealSignAPI.ERROR_NULL_CHANNEL, host.api.isReadyToGen());
		host.api.setChannel("1001");
		// Once the channel is set, the still-empty required seal gives
		// ERROR_GENREQUEST_WRONG_CONFIG and genSignRequest returns null. Marking the seal optional
		// turns this into ERROR_GENREQUEST_NULL_SIGN.
		assertEquals(SealSignAPI.ERROR_GENREQUEST_WRONG_CONFIG, host.api.isReadyToGen());
		assertNull(host.api.genSignRequest());
		host.obj.nessesary = false;
		assertEquals(SealSignAPI.ERROR_GENREQUEST_NULL_SIGN, host.api.isReadyToGen());
		// After finalizeAPI the API refuses further calls, and setChannel returns
		// ERROR_API_NOT_INITED.
		host.api.finalizeAPI();
		assertEquals(SealSignAPI.ERROR_API_NOT_INITED, host.api.setChannel("1001"));
	}
}
