/*
 * Sets up a host activity whose SignatureAPI has a channel, an HTML document and one
 * keyword-placed field, then signs that field through the real SignatureActivity that the API
 * starts. Host registers itself as the listener and keeps the last SignResult and the cancelled
 * index. open() shows the dialog and builds the activity from the intent the host started, and
 * sign() strokes the pad and taps the confirm label. SignRequestTest reuses host(), sign() and
 * close() through an instance of this class, so they must work outside these tests too.
 */
package cn.org.bjca.anysign.android.api.core;

import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.find;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.hasInk;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.stroke;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;


import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.UI.SignatureView;

@RunWith(RobolectricTestRunner.class)
public class SignatureAPITest {

	/** The host app: an activity, the API set up with channel, document and one signature field. */
	static class Host implements OnSignatureResultListener {
		/**
		 * Each Host builds its own activity, so the intent started by showSignatureDialog can be
		 * read from that activity's shadow.
		 */
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SignatureAPI api = new SignatureAPI(activity);
		/**
		 * The one field, index 1; tests change its public fields directly (nessesary, title,
		 * titleSpanToOffset) to steer later API calls.
		 */
		final SignatureObj obj = field(1);
		SignResult result;
		/**
		 * Starts at -1, so a test can tell a cancel of field 1 from no cancel at all.
		 */
		int cancelled = -1;

		/**
		 * Every set-up call must return SUCCESS here, so a bad configuration fails at construction
		 * rather than at a later, less clear assertion.
		 */
		Host() {
			api.setOnSignatureResultListener(this);
			assertEquals(SignatureAPI.SUCCESS, api.setChannel("999999"));
			assertEquals(SignatureAPI.SUCCESS, api.setOrigialContent(
					new OriginalContent(OriginalContent.CONTENT_TYPE_HTML, "<html>合同</html>".getBytes(), "contract.html")));
			assertEquals(SignatureAPI.SUCCESS, api.addSignatureObj(obj));
		}

		public void onSignResult(SignResult signResult) { result = signResult; }
		public void onCancel(int index, SignatureType type) { cancelled = index; }
		public void onDismiss(int index, SignatureType type) { }
	}

	/**
	 * Builds a complete field with recording on; tests then null out Signer or replace SignRule on
	 * the copy they get, to reach each configuration error.
	 */
	static SignatureObj field(int index) {
		SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		rule.setKWRule(new SignRule.KWRule("签名", 0, 0, 1, 1));
		SignatureObj obj = new SignatureObj(index, rule, new Signer("张三", "110101199001011234"));
		obj.enableSignatureRecording = true;
		return obj;
	}

	ActivityController<SignatureActivity> pad;
	Host host;

	/**
	 * The host is also kept in a field because close() finalises host.api, so every test must call
	 * host() before it ends.
	 */
	Host host() {
		return host = new Host();
	}

	@After
	public void close() {
		// pad exists only when open() ran; it is driven through pause, stop and destroy before the
		// API is finalised.
		if (pad != null) pad.pause().stop().destroy();
		host.api.finalizeAPI();
	}

	/** Shows the field's dialog and builds the activity that the API started. */
	View open(Host host) {
		// Robolectric records the started intent instead of launching it, so the next statement
		// builds SignatureActivity from that intent by hand.
		assertEquals(SignatureAPI.SUCCESS, host.api.showSignatureDialog(1));
		pad = Robolectric.buildActivity(SignatureActivity.class,
				Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
		return pad.get().getWindow().getDecorView();
	}

	/** Signs field 1 through the real activity and the signature pad. */
	static void sign(SignatureAPITest test, Host host) {
		View root = test.open(host);
		// A single stroke is enough for confirm to succeed, and it yields more than ten lines in
		// pointStack, which capturedSignatureIsStoredAndReported relies on.
		stroke(find(root, SignatureView.class, null), 40, 40);
		tap(find(root, TextView.class, "确认"));
	}

	@Test
	public void capturedSignatureIsStoredAndReported() {
		Host host = host();
		sign(this, host);
		assertNotNull(host.result);
		assertEquals(SignatureAPI.SUCCESS, host.result.resultCode);
		assertEquals(1, host.result.signIndex);
		assertEquals(SignatureType.SIGN_TYPE_SIGN, host.result.signType);
		assertTrue(hasInk(host.result.signature));
		// pointStack is text here; splitting on newlines and finding over ten lines shows that the
		// stroke's track reached the result.
		assertTrue(host.result.pointStack.split("\n").length > 10);
		// The image is checked in three places: the result bitmap, the field's Base64 PNG and
		// getSignatureBitmap(1).
		byte[] png = Base64.decode(host.obj.Image, Base64.NO_WRAP);
		assertTrue(hasInk(BitmapFactory.decodeByteArray(png, 0, png.length)));
		assertNotNull(host.obj.Points.CertOID.BioFeature.Script.Data);
		assertTrue(hasInk(host.api.getSignatureBitmap(1)));
		assertTrue(pad.get().isFinishing());
	}

	@Test
	public void cancelReportsTheField() {
		Host host = host();
		View root = open(host);
		// Cancel calls onCancel with the field index, sends no result and leaves the field without
		// a bitmap.
		tap(find(root, TextView.class, "取消"));
		assertEquals(1, host.cancelled);
		assertNull(host.result);
		assertNull(host.api.getSignatureBitmap(1));
	}

	@Test
	public void setUpCallsReturnTheirCodes() {
		Host host = host();
		SignatureAPI api = host.api;
		// channel: 1 to 20 characters, no letters
		assertEquals(SignatureAPI.ERROR_NULL_CHANNEL, api.setChannel(""));
		// A letter makes the channel illegal even at four characters; the next value has 21
		// digits, one over the limit.
		assertEquals(SignatureAPI.ERROR_ILLEGAL_CHANNEL, api.setChannel("12a4"));
		assertEquals(SignatureAPI.ERROR_ILLEGAL_CHANNEL, api.setChannel("123456789012345678901"));
		// the document is set once
		assertEquals(SignatureAPI.ERROR_NULL_BUSSINESSID, new SignatureAPI(host.activity).setOrigialContent(null));
		// The host's API already holds the HTML document, so even a valid PDF is refused.
		assertEquals(SignatureAPI.ERROR_ORIGINAL_ALREADY_SET, api.setOrigialContent(
				new OriginalContent(OriginalContent.CONTENT_TYPE_PDF, new byte[]{1}, "a.pdf")));
		// signer, rule and index range
		SignatureObj noSigner = field(2);
		// field(2) is complete apart from the one part removed, so each add fails on just that
		// part.
		noSigner.Signer = null;
		assertEquals(SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER, api.addSignatureObj(noSigner));
		SignatureObj noRule = field(2);
		noRule.SignRule = null;
		assertEquals(SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE, api.addSignatureObj(noRule));
		// field(100) is otherwise complete, so only its index is rejected.
		assertEquals(SignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX, api.addSignatureObj(field(100)));
		SignatureObj noKeyword = field(2);
		// A keyword-rule instance with no KWRule set passes the null-rule check but fails on the
		// missing keyword rule.
		noKeyword.SignRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		assertEquals(SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_KWRULE, api.addSignatureObj(noKeyword));
		// dialogs: unknown field, title span out of the title
		assertEquals(SignatureAPI.ERROR_WRONG_SIGNINDEX, api.showSignatureDialog(7));
		// The title has three characters, so an end offset of 3 counts as out of the title; the
		// dialog is refused before any activity starts, which the next assertion checks.
		host.obj.title = "请签名";
		host.obj.titleSpanToOffset = 3;
		assertEquals(SignatureAPI.ERROR_SIGNATURE_title_WRONG_SPAN, api.showSignatureDialog(1));
		assertNull(Shadows.shadowOf(host.activity).getNextStartedActivity());
		// the field is not signed yet
		assertEquals(SignatureAPI.ERROR_GENREQUEST_WRONG_CONFIG, api.isReadyToGen());
		// a reset session takes a document again
		api.resetAPI();
		assertEquals(SignatureAPI.SUCCESS, api.setOrigialContent(
				new OriginalContent(OriginalContent.CONTENT_TYPE_PDF, new byte[]{1}, "a.pdf")));
		// finalizeAPI ends the API for good: afterwards even setChannel returns
		// ERROR_API_NOT_INITED, unlike after resetAPI, which left it usable.
		api.finalizeAPI();
		assertEquals(SignatureAPI.ERROR_API_NOT_INITED, api.setChannel("1"));
	}
}
