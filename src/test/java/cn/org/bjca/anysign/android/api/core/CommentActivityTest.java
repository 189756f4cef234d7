/*
 * Drives the comment-writing screen end to end under Robolectric. Each test builds a Host that
 * owns an activity, a SignatureAPI registered as its own result listener, and one CommentObj. open
 * then registers the comment, asks the API for its dialog and builds CommentActivity from the
 * intent the API started. Strokes and taps go through the static helpers of
 * BJCAAnySignSignatureAPITest, and outcomes are read from the fields that the listener callbacks
 * fill. The Normal, Scrollable and WhiteBoard layouts are each checked for when OK is refused and
 * when it delivers, along with cancel and a recognition round trip against a local
 * RecognitionServer.
 */
package cn.org.bjca.anysign.android.api.core;

import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.await;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.find;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.hasInk;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.stroke;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.UI.MaskedEditText;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView2;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.stubs.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/** The host app's part: an activity, the API, a listener and one comment object. */
	static class Host implements OnSignatureResultListener {
		/**
		 * Each Host sets up its own plain Activity, so getNextStartedActivity in open sees only
		 * the intent that this host's API started.
		 */
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SignatureAPI api = new SignatureAPI(activity);
		final CommentObj obj;
		/**
		 * Only onSignResult sets this, so it stays null while OK is refused; the tests rely on
		 * that with assertNull.
		 */
		SignResult result;
		/**
		 * -1 means no cancel has been reported, which keeps it apart from the comment index 0 that
		 * onCancel passes in.
		 */
		int cancelled = -1;

		Host(CommentInputType type, String commitment) {
			SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
			// The rule is passed to the CommentObj at index 0, and that index is the one open
			// expects addCommentObj to accept and showCommentDialog to open.
			rule.setServerConfigRule("111");
			obj = new CommentObj(0, rule, new Signer("张三", "11010119900101001X"));
			// mass_dlg_type picks the layout the screen builds, and commitment is the text to be
			// copied; with the two-character text the tests expect two characters or two cells
			// before OK delivers, while WhiteBoard passes null.
			obj.mass_dlg_type = type;
			obj.commitment = commitment;
			// Registering the host is the only route by which result and cancelled get filled.
			api.setOnSignatureResultListener(this);
		}

		public void onSignResult(SignResult result) { this.result = result; }
		public void onCancel(int index, SignatureType type) { cancelled = index; }
		public void onDismiss(int index, SignatureType type) { }
	}

	private ActivityController<CommentActivity> screen;
	private RecognitionServer server;

	@After
	public void close() {
		// The activity is paused, stopped and destroyed in lifecycle order. Both fields are then
		// nulled, so recognising can call close mid-test and open a second screen and server
		// without the @After run tearing the first pair down twice.
		if (screen != null) screen.pause().stop().destroy();
		if (server != null) server.stop();
		screen = null;
		server = null;
	}

	/** Adds the comment, asks for its dialog and builds the activity the API started. */
	private ViewGroup open(Host host) {
		// The comment is added before its dialog is requested, and the dialog is requested by the
		// index 0 it was given; both calls return 0 when they succeed.
		assertEquals(0, host.api.addCommentObj(host.obj));
		assertEquals(0, host.api.showCommentDialog(0));
		// showCommentDialog starts an activity from the host, and the shadow records that intent;
		// building CommentActivity from it gives the screen under test.
		screen = Robolectric.buildActivity(CommentActivity.class,
				Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
		// The first child of the content frame is the layout root that find and button search.
		return (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Every layout ends with its button row: OK first, cancel last. */
	private static View button(ViewGroup root, boolean ok) {
		ViewGroup row = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
		return row.getChildAt(ok ? 0 : row.getChildCount() - 1);
	}

	/**
	 * A delivered comment means the listener received code 0 for index 0 with ink, the API now
	 * returns an inked bitmap for index 0, and OK has finished the screen.
	 */
	private void assertCommented(Host host) {
		assertNotNull(host.result);
		assertEquals(0, host.result.resultCode);
		assertEquals(0, host.result.signIndex);
		assertTrue(hasInk(host.result.signature));
		assertTrue(hasInk(host.api.getCommentBitmap(0)));
		assertTrue(screen.get().isFinishing());
	}

	/** Writes one character on the Normal pad, right of its split line, and waits for it to land. */
	private static void writeCharacter(SignatureView pad, MaskedEditText row) throws InterruptedException {
		// The length is read before the stroke, so the wait below detects growth rather than
		// merely a non-empty row, which matters for the second character.
		int before = row.length();
		// The x coordinate is four thirds of splitX, so a splitX of 300 gives 400, which is to the
		// right of the split line.
		stroke(pad, pad.splitX * 4 / 3, 20, 30, 40);
		// The character lands asynchronously; the wait also requires the pad to stop scrolling
		// before the test moves on.
		await(() -> row.length() > before && !pad.scrolling);
	}

	@Test
	public void normalCommentCopiesEachCharacterIntoTheRow() throws InterruptedException {
		Host host = new Host(CommentInputType.Normal, "同意");
		ViewGroup root = open(host);
		SignatureView pad = find(root, SignatureView.class, null);
		MaskedEditText row = find(root, MaskedEditText.class, null);
		writeCharacter(pad, row);
		// one character of two: OK only reminds
		tap(button(root, true));
		// No result has reached the listener, and since the screen is still open the second
		// character can be written.
		assertNull(host.result);
		writeCharacter(pad, row);
		// Each character adds four to the row's length: one character gives 4 and two give 8.
		assertEquals(8, row.length());
		tap(button(root, true));
		assertCommented(host);
		// two characters side by side
		assertTrue(host.result.signature.getWidth() > host.result.signature.getHeight());
	}

	@Test
	public void normalPadTakesAStrokeGivenToItsRow() throws InterruptedException {
		Host host = new Host(CommentInputType.Normal, "同意");
		ViewGroup root = open(host);
		SignatureView pad = find(root, SignatureView.class, null);
		MaskedEditText row = find(root, MaskedEditText.class, null);
		// the row hands the stroke on only where the pad lies
		stroke((View) pad.getParent(), pad.splitX * 4 / 3, 20, 30, 40);
		await(() -> row.length() > 0 && !pad.scrolling);
		assertEquals(4, row.length());
	}

	@Test
	public void scrollableCommentNeedsEveryCell() {
		Host host = new Host(CommentInputType.Scrollable, "同意");
		ViewGroup root = open(host);
		// The list overload collects every SignatureView2, which gives one cell per character of
		// the two-character commitment.
		List<SignatureView2> cells = find(root, SignatureView2.class, null, new ArrayList<SignatureView2>());
		assertEquals(2, cells.size());
		SignatureView2 cell = cells.get(0);
		// The stroke runs from a quarter to a third of the cell's width, a third of the way down,
		// so it stays inside the cell whatever size the layout gives it.
		stroke(cell, cell.getWidth() / 4, cell.getHeight() / 3, cell.getWidth() / 3, cell.getHeight() / 3);
		tap(button(root, true));
		assertNull(host.result);
		cell = cells.get(1);
		stroke(cell, cell.getWidth() / 4, cell.getHeight() / 3, cell.getWidth() / 3, cell.getHeight() / 3);
		tap(button(root, true));
		assertCommented(host);
	}

	@Test
	public void whiteBoardCommentIsFreeWriting() {
		// With no text to copy, only an empty board is refused; any single stroke lets OK deliver.
		Host host = new Host(CommentInputType.WhiteBoard, null);
		ViewGroup root = open(host);
		SignatureView2 board = find(root, SignatureView2.class, null);
		tap(button(root, true));
		assertNull(host.result);
		stroke(board, 40, 40, 100, 60);
		tap(button(root, true));
		assertCommented(host);
	}

	@Test
	public void cancelReportsTheIndex() {
		Host host = new Host(CommentInputType.WhiteBoard, null);
		ViewGroup root = open(host);
		tap(button(root, false));
		assertEquals(0, host.cancelled);
		assertNull(host.result);
		assertTrue(screen.get().isFinishing());
		// Unlike the OK path checked in assertCommented, cancelling stores no bitmap, so
		// getCommentBitmap(0) stays null.
		assertNull(host.api.getCommentBitmap(0));
	}

	/**
	 * Turns recognition on for a one-character commitment, points the OCR capture at a fresh local
	 * server, opens the Normal screen and writes one stroke to the right of the split.
	 */
	private void recognising(String recognised) throws Exception {
		server = new RecognitionServer();
		Host host = new Host(CommentInputType.Normal, "同");
		host.obj.isdistinguish = true;
		host.obj.distinguishErrorText = "请重新抄写";
		BJCAAnySignOCRCapture capture = new BJCAAnySignOCRCapture();
		capture.IPAddress = server.url();
		// The test treats capture.text as the recognised text and varies it between matching and
		// not matching the one-character commitment.
		capture.text = recognised;
		// OCR is started before the dialog is opened.
		host.api.startOCR(capture);
		ViewGroup root = open(host);
		SignatureView pad = find(root, SignatureView.class, null);
		MaskedEditText row = find(root, MaskedEditText.class, null);
		stroke(pad, pad.splitX * 4 / 3, 20, 30, 40);
		// The wait ends on either outcome, a character in the row or a toast, so the same helper
		// serves both the accepting and the rejecting round.
		await(() -> row.length() > 0 || ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void recognitionAcceptsTheMatchingCharacterOnly() throws Exception {
		recognising("同");
		// After the helper returns, the row is looked up through SignCommentDialog.getLayout for
		// the Normal type rather than through the screen.
		View root = SignCommentDialog.getLayout(CommentInputType.Normal);
		assertEquals(4, find(root, MaskedEditText.class, null).length());
		// close is called by hand between the rounds, stopping the first screen and server;
		// because it nulls the fields, the @After run only tears down the second pair.
		close();
		recognising("异");
		root = SignCommentDialog.getLayout(CommentInputType.Normal);
		// A mismatching character is kept out of the row, and the toast shows the object's
		// distinguishErrorText.
		assertEquals(0, find(root, MaskedEditText.class, null).length());
		assertEquals("请重新抄写", ShadowToast.getTextOfLatestToast());
	}
}
