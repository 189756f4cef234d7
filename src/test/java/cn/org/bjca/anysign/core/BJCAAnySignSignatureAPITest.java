/*
 * Robolectric tests of BJCAAnySignSignatureAPI and its signing activity, together with touch and
 * view helpers that other test classes import. open adds the signature object, asks for the dialog
 * and builds the started BJCAAnySignSignatureActivity in pad, which the @After method tears down.
 * find, stroke and tap drive the pad through dispatched MotionEvents, and await drains the main
 * looper while polling, because the pad reports written characters through a timer. assertSigned
 * checks the listener's result, the PNG stored on the object and the point track. The tests cover
 * the normal pad, writing several characters into one image, deleting characters, clear and
 * cancel, and rejected configurations.
 */
package cn.org.bjca.anysign.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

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
import java.util.function.BooleanSupplier;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;
import cn.org.bjca.anysign.core.UI.BJCAAnySignCustomizedEditText;
import cn.org.bjca.anysign.core.UI.IndexedImageSpan;
import cn.org.bjca.anysign.core.UI.SignInputEditText;
import cn.org.bjca.anysign.core.UI.SignatureView;
import cn.org.bjca.anysign.core.domain.BJCAAnySignSignResult;

@RunWith(RobolectricTestRunner.class)
public class BJCAAnySignSignatureAPITest {

	/** The host app's part: an activity, a listener and a signature object. */
	static class Host implements BJCAAnySignOnSignatureResultListener {
		/**
		 * Each Host builds its own activity, API and object, so tests share no state apart from
		 * pad.
		 */
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final BJCAAnySignSignatureAPI api = new BJCAAnySignSignatureAPI(activity);
		final BJCAAnySignSignatureObj obj = new BJCAAnySignSignatureObj();
		BJCAAnySignSignResult result;
		boolean cancelled;

		Host(String signName) {
			api.setOnSignatureResultListener(this);
			obj.signName = signName;
			// Recording is enabled so the result carries a pointStack for assertSigned to check.
			obj.enableSignatureRecording = true;
		}

		public void onSignResult(BJCAAnySignSignResult message) { result = message; }
		public void onCancel() { cancelled = true; }
		public void onClear() { }
	}

	/**
	 * Kept so closePad can pause, stop and destroy the activity; it stays null in tests that never
	 * open the pad.
	 */
	private ActivityController<BJCAAnySignSignatureActivity> pad;

	@After
	public void closePad() {
		if (pad != null) pad.pause().stop().destroy();
	}

	/** Adds the object, shows the dialog and builds the activity the API started. */
	private View open(Host host) {
		assertEquals(BJCAAnySignSignatureAPI.SUCCESS, host.api.addSignatureObj(host.obj));
		// The API only starts an activity; the test has to build it from the started intent
		// itself.
		assertEquals(BJCAAnySignSignatureAPI.SUCCESS, host.api.showSignatureDialog());
		pad = Robolectric.buildActivity(BJCAAnySignSignatureActivity.class,
				Shadows.shadowOf(host.activity).getNextStartedActivity()).setup();
		return pad.get().getWindow().getDecorView();
	}

	/**
	 * Depth-first search that checks a view before its children, so the list is in tree order. A
	 * non-null text casts the view to TextView, so it may only be used with TextView types, and
	 * the match is on the exact text.
	 */
	public static <T extends View> List<T> find(View v, Class<T> type, String text, List<T> out) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, text, out);
		return out;
	}

	public static <T extends View> T find(View root, Class<T> type, String text) {
		// get(0) throws IndexOutOfBoundsException when nothing matches, which makes a missing view
		// fail the test.
		return find(root, type, text, new ArrayList<T>()).get(0);
	}

	/** One pen stroke from (x, y) to (x + 60, y + 50), then pen up. */
	public static void stroke(View view, float x, float y) {
		stroke(view, x, y, 60, 50);
	}

	/** One pen stroke from (x, y) down and to the right by (w, h), then pen up. */
	public static void stroke(View view, float x, float y, float w, float h) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten move events at fractions i/10 of the offset, 20 ms apart; with the default 60 × 50
		// from (40, 40) they run from (46, 45) to (100, 90), and the pen lifts at 220 ms.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + w * i / 10, y + h * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + w, y + h, 0));
	}

	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and up 10 ms apart at (1, 1) in the view's own coordinates, enough for a click
		// without a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Runs the pad's handlers until done, 5 s at most: the pad's timer reports a written character after 1 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 50 rounds of 100 ms = 5 s; it returns quietly even if the condition never holds,
		// so callers assert afterwards.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Any pixel with an alpha above 0 counts as ink, and the scan stops at the first one.
	 */
	public static boolean hasInk(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (Color.alpha(bitmap.getPixel(x, y)) > 0) return true;
		return false;
	}

	static void assertSigned(Host host) {
		assertNotNull(host.result);
		assertEquals(BJCAAnySignSignatureAPI.SUCCESS, host.result.resultCode);
		assertTrue(hasInk(host.result.signature));
		assertEquals("image/png", host.obj.ImageFMT);
		// The stored image is NO_WRAP Base64 of a PNG that has to decode to a bitmap with ink.
		byte[] png = Base64.decode(host.obj.Image, Base64.NO_WRAP);
		assertTrue(hasInk(BitmapFactory.decodeByteArray(png, 0, png.length)));
		assertTrue(host.result.pointStack.length > 10);
		// Each track entry is expected to hold four comma-separated fields.
		assertEquals(4, host.result.pointStack[0].split(",").length);
	}

	@Test
	public void normalPadReturnsSignatureAndTrack() {
		Host host = new Host("张三");
		View root = open(host);
		stroke(find(root, SignatureView.class, null), 40, 40);
		tap(find(root, TextView.class, "确认"));
		assertSigned(host);
		assertTrue(pad.get().isFinishing());
	}

	@Test
	public void superSignJoinsCharactersIntoImageAndTrack() throws InterruptedException {
		Host host = new Host("一二三四五");
		View root = open(host);
		SignatureView board = find(root, SignatureView.class, null);
		// the watermark shows the next character to write
		TextView watermark = find(root, TextView.class, "一");
		stroke(board, 40, 40);
		await(() -> watermark.getText().toString().equals("二"));
		stroke(board, 60, 30);
		await(() -> watermark.getText().toString().equals("三"));
		stroke(board, 50, 50);
		await(() -> watermark.getText().toString().equals("四"));
		// delete takes the third character out again
		tap(find(root, ImageButton.class, null));
		assertEquals("三", watermark.getText().toString());
		tap(find(root, TextView.class, "确认"));
		assertSigned(host);
		// two characters side by side (each is the pad in one word cell, wider than high), and
		// their two tracks of 11 points each
		assertTrue(host.result.signature.getWidth() > host.result.signature.getHeight());
		assertTrue(host.result.signature.getWidth() < 3 * host.result.signature.getHeight());
		assertEquals(22, host.result.pointStack.length);
	}

	@Test
	public void superSignKeepsTheInputLineOrderAfterWritingInTheMiddle() throws InterruptedException {
		Host host = new Host("一二三四五");
		View root = open(host);
		SignatureView board = find(root, SignatureView.class, null);
		SignInputEditText input = find(root, SignInputEditText.class, null);
		// four characters, each in its own corner of the pad: two at the end, then two with the
		// cursor put back between the first two
		stroke(board, 20, 20, 40, 40);
		// Each written character adds 4 to the input line's length, so 4, 8, 12 and 16 mark one to
		// four characters.
		await(() -> input.length() == 4);
		stroke(board, 120, 20, 40, 40);
		await(() -> input.length() == 8);
		// Position 4 puts the cursor after the first character, so the next character goes in
		// between.
		input.setSelection(4);
		stroke(board, 20, 120, 40, 40);
		await(() -> input.length() == 12);
		stroke(board, 120, 120, 40, 40);
		await(() -> input.length() == 16);
		tap(find(root, TextView.class, "确认"));
		assertSigned(host);
		// the image holds the characters in the order that the input line shows them
		Editable line = input.getEditableText();
		for (IndexedImageSpan span : line.getSpans(0, line.length(), IndexedImageSpan.class)) {
			Bitmap cell = ((BitmapDrawable) span.getDrawable()).getBitmap();
			// Each character takes 4 positions, so the span start divided by 4 is its slot, and
			// the slot times the cell width gives its x offset in the joined image; a span
			// starting at 8 lands at 2 × width.
			int left = line.getSpanStart(span) / 4 * cell.getWidth();
			for (int x = 0; x < cell.getWidth(); x++)
				for (int y = 0; y < cell.getHeight(); y++)
					assertEquals(cell.getPixel(x, y), host.result.signature.getPixel(left + x, y));
		}
	}

	@Test
	public void backspaceInsideASymbolDeletesThatSymbol() {
		BJCAAnySignCustomizedEditText edit = new BJCAAnySignCustomizedEditText(new Host("张三").activity);
		edit.appendSpan("abcd");
		edit.appendSpan("efgh");
		// Position 5 falls inside the second 4-character symbol, which covers positions 4 to 8, so
		// the backspace removes the whole "efgh".
		edit.setSelection(5);
		assertTrue(edit.delete());
		assertEquals("abcd", edit.getEditableWithoutLineBreak().toString());
	}

	@Test
	public void clearEmptiesThePadAndCancelReportsToTheHost() {
		Host host = new Host("张三");
		View root = open(host);
		stroke(find(root, SignatureView.class, null), 40, 40);
		// Here the first ImageButton clears the pad, so the following confirm finds no ink, logs
		// no result and shows the toast.
		tap(find(root, ImageButton.class, null));
		tap(find(root, TextView.class, "确认"));
		assertNull(host.result);
		assertEquals("签名板上无有效签名数据", ShadowToast.getTextOfLatestToast());
		tap(find(root, TextView.class, "取消"));
		assertTrue(host.cancelled);
		assertTrue(pad.get().isFinishing());
	}

	@Test
	public void apiRejectsBadTitleSpanAndRepeatedObject() {
		Host host = new Host("张三");
		host.obj.title = "请签名";
		// A span offset of 3 on the 3-character title is expected to be rejected only once the
		// dialog is asked for.
		host.obj.titleSpanToOffset = 3;
		// the span is checked when the dialog is asked for
		assertEquals(BJCAAnySignSignatureAPI.SUCCESS, host.api.addSignatureObj(host.obj));
		assertEquals(BJCAAnySignSignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX, host.api.showSignatureDialog());
		// The rejected dialog request starts no activity.
		assertNull(Shadows.shadowOf(host.activity).getNextStartedActivity());
		// an object already added carries a shifted context id
		assertEquals(BJCAAnySignSignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX, host.api.addSignatureObj(host.obj));
	}
}
