/*
 * Exercises handwriting recognition against RecognitionServer, directly through BJCAAnySignOCRObj
 * and through the signature pad. capture() builds OCR settings from the server's URL and a text,
 * and each test picks a match or a miss by that text, either through SignatureController.startOcr
 * or through the API's startOCR. Pad tests reuse BJCAAnySignSignatureAPITest's Host and gesture
 * helpers and poll with await, because the outcome is not there yet when a stroke or tap returns.
 * The super-sign tests check that each accepted character moves the watermark on and that only
 * accepted characters reach the result.
 */
package cn.org.bjca.anysign.core;

import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.await;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.find;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.stroke;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.org.bjca.anysign.core.UI.SignatureView;
import cn.org.bjca.anysign.stubs.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class BJCAAnySignOCRObjTest {

	private final RecognitionServer server = new RecognitionServer();
	private ActivityController<BJCAAnySignSignatureActivity> pad;

	/**
	 * The empty constructor only declares throws Exception, which lets the field initializer new
	 * RecognitionServer() throw a checked exception.
	 */
	public BJCAAnySignOCRObjTest() throws Exception {
	}

	@After
	public void stop() {
		server.stop();
		// pad is built only by tests that call open(), so it may be null here.
		if (pad != null) pad.pause().stop().destroy();
	}

	private static BJCAAnySignOCRCapture capture(String url, String text) {
		BJCAAnySignOCRCapture capture = new BJCAAnySignOCRCapture();
		capture.IPAddress = url;
		capture.text = text;
		return capture;
	}

	@Test
	public void recognitionThroughTheServer() {
		BJCAAnySignOCRObj ocr = BJCAAnySignOCRObj.getSingleton();
		SignatureController.startOcr(capture(server.url(), "张三"));
		// The track is comma-separated numbers ending in the marker -1,0,-1,-1; a match returns
		// "0" and a miss returns "-1".
		assertEquals("0", ocr.recognition(new StringBuilder("10,20,30,40,-1,0,-1,-1"), "张三"));
		assertEquals("-1", ocr.recognition(new StringBuilder("10,20,30,40,-1,0,-1,-1"), "李四"));
		// an empty pad sends only the end marker
		assertEquals("10002", ocr.recognition(new StringBuilder("-1,0,-1,-1"), "张三"));
		server.stop();
		// With the server stopped, input that matched before now returns "-1", the same as a miss.
		assertEquals("-1", ocr.recognition(new StringBuilder("10,20,30,40,-1,0,-1,-1"), "张三"));
	}

	/** Opens the pad with recognition on against the stand-in, which recognises serverText. */
	private View open(BJCAAnySignSignatureAPITest.Host host, String serverText) {
		host.obj.isdistinguish = true;
		assertEquals(BJCAAnySignSignatureAPI.SUCCESS, host.api.startOCR(capture(server.url(), serverText)));
		host.api.addSignatureObj(host.obj);
		host.api.showSignatureDialog();
		// As in SignatureAPITest, the started intent is read from the host's shadow and built into
		// the pad activity, which is kept for teardown.
		pad = Robolectric.buildActivity(BJCAAnySignSignatureActivity.class,
				Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
		return pad.get().getWindow().getDecorView();
	}

	private BJCAAnySignSignatureAPITest.Host signWithRecognition(String serverText) throws InterruptedException {
		BJCAAnySignSignatureAPITest.Host host = new BJCAAnySignSignatureAPITest.Host("张三");
		View root = open(host, serverText);
		stroke(find(root, SignatureView.class, null), 40, 40);
		tap(find(root, TextView.class, "确认"));
		// Waits for either a result or a toast, so one helper covers both the accepted and the
		// refused outcome.
		await(() -> host.result != null || ShadowToast.shownToastCount() > 0);
		return host;
	}

	@Test
	public void padConfirmsAfterAMatch() throws InterruptedException {
		BJCAAnySignSignatureAPITest.Host host = signWithRecognition("张三");
		assertEquals(BJCAAnySignSignatureAPI.SUCCESS, host.result.resultCode);
		assertTrue(pad.get().isFinishing());
	}

	@Test
	public void padRefusesAfterAMiss() throws InterruptedException {
		BJCAAnySignSignatureAPITest.Host host = signWithRecognition("李四");
		// On a miss no result is sent, a failure toast shows and the pad stays open for another
		// try.
		assertNull(host.result);
		assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pad.get().isFinishing());
	}

	@Test
	public void superSignTakesOnlyRecognisedCharacters() throws InterruptedException {
		BJCAAnySignSignatureAPITest.Host host = new BJCAAnySignSignatureAPITest.Host("一二三四五");
		View root = open(host, "一二三四五");
		// The watermark TextView is found by its first character and then held, so its text can be
		// watched as characters are taken.
		TextView watermark = find(root, TextView.class, "一");
		stroke(find(root, SignatureView.class, null), 40, 40);
		// the first character is taken: the watermark moves on
		await(() -> watermark.getText().toString().equals("二"));
		assertEquals("二", watermark.getText().toString());
		// Changing the controller's settings mid-session to the text X makes the next stroke a
		// miss.
		SignatureController.startOcr(capture(server.url(), "X"));
		stroke(find(root, SignatureView.class, null), 40, 40);
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("识别失败", ShadowToast.getTextOfLatestToast());
		// After the miss the watermark still shows the second character, so the failed stroke was
		// not taken.
		assertEquals("二", watermark.getText().toString());
		// the result holds the one recognised character: a live image and its 11 track points
		tap(find(root, TextView.class, "确认"));
		BJCAAnySignSignatureAPITest.assertSigned(host);
		assertEquals(11, host.result.pointStack.length);
	}

	@Test
	public void superSignTakesPunctuationWithoutTheServer() throws InterruptedException {
		View root = open(new BJCAAnySignSignatureAPITest.Host("，一二三四"), "一二三四");
		// With the server stopped before any stroke, the leading punctuation mark has to be taken
		// without recognition to move the watermark on.
		server.stop();
		TextView watermark = find(root, TextView.class, "，");
		stroke(find(root, SignatureView.class, null), 40, 40);
		await(() -> watermark.getText().toString().equals("一"));
		assertEquals("一", watermark.getText().toString());
	}
}
