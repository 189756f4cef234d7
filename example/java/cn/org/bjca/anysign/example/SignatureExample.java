/*
 * Runs the signing flow as a host app would, under Robolectric. One SignatureAPI gets a result
 * listener, a channel, HTML content, a keyword-placed field and one evidence. showSignatureDialog
 * then starts SignatureActivity, which the test builds from the recorded Intent. Synthetic touch
 * events draw three strokes on the pad's SignatureView and tap its confirm text, and the listener
 * stores the SignResult. Last, the result's image size and point count are printed, and a request
 * is generated and parsed. The field and its evidence are added before the dialog opens, and
 * isReadyToGen and genSignRequest are called only after the result has arrived.
 */
package cn.org.bjca.anysign.example;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureActivity;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.UI.SignatureView;

/**
 * The host app's part, and nothing more: an Activity uses android.api's SignatureAPI to sign one field on the
 * real pad, adds an evidence and takes the encrypted upload package. Robolectric is the Android host.
 * Run: mvn -B -q process-test-classes exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureExample {

	/**
	 * Runs the test through JUnitCore so the example also works as a plain program; each failure's
	 * stack trace is printed, and the exit status is 0 only when every test passed.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(SignatureExample.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures())
			System.out.println("failed: " + failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Written by the listener's onSignResult and read after the confirm tap; if no result was
	 * delivered it stays null and the prints below throw NullPointerException.
	 */
	private SignResult signResult;

	@Test
	public void run() {
		// setup() takes the bare Activity through create, start and resume, so the API is given a
		// live host Context.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SignatureAPI api = new SignatureAPI(host);
		api.setOnSignatureResultListener(new OnSignatureResultListener() {
			public void onSignResult(SignResult result) { signResult = result; }
			public void onCancel(int index, SignatureType type) { System.out.println("cancelled " + index); }
			public void onDismiss(int index, SignatureType type) { }
		});
		// Each call returns an int that is only printed; the run goes on whatever the value is.
		System.out.println("setChannel: " + api.setChannel("999999"));
		System.out.println("setOrigialContent: " + api.setOrigialContent(new OriginalContent(
				OriginalContent.CONTENT_TYPE_HTML, "<html>合同 签名</html>".getBytes(), "contract.html")));
		// The keyword given to KWRule below also occurs in the HTML content set above.
		SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		rule.setKWRule(new SignRule.KWRule("签名", 0, 0, 1, 1));
		// The index 1 given here is the one that addEvidence and showSignatureDialog use below to
		// reach this field.
		SignatureObj field = new SignatureObj(1, rule, new Signer("张三", "110101199001011234"));
		field.enableSignatureRecording = true;
		System.out.println("addSignatureObj: " + api.addSignatureObj(field));

		// evidence goes onto the field before it is signed
		System.out.println("addEvidence: " + api.addEvidence(1, 0, "photo of the id card".getBytes(), DataType.IMAGE_JPEG));

		// the API starts SignatureActivity; the host's system would launch it
		System.out.println("showSignatureDialog: " + api.showSignatureDialog(1));
		// getNextStartedActivity returns the Intent that showSignatureDialog started, so
		// SignatureActivity is built and set up with exactly the Intent the API sent.
		ActivityController<SignatureActivity> pad = Robolectric.buildActivity(SignatureActivity.class,
				Shadows.shadowOf(host).getNextStartedActivity()).setup();
		View root = pad.get().getWindow().getDecorView();
		// The board is the first SignatureView in a depth-first walk of the pad's window; a null
		// text matches any instance.
		View board = find(root, SignatureView.class, null);
		// Three separate strokes, each one DOWN, ten MOVEs and one UP, starting at different
		// points.
		stroke(board, 40, 40);
		stroke(board, 60, 120);
		stroke(board, 120, 50);
		// The confirm control is found by its text; if no TextView carries that text, find returns
		// null and tap throws NullPointerException.
		tap(find(root, TextView.class, "确认"));

		// The point count is the number of newline-separated lines in pointStack; String.split
		// drops trailing empty strings, so a final newline does not add a point.
		System.out.println("onSignResult: resultCode " + signResult.resultCode + ", image "
				+ signResult.signature.getWidth() + "x" + signResult.signature.getHeight()
				+ ", track " + signResult.pointStack.split("\n").length + " points");
		System.out.println("isReadyToGen: " + api.isReadyToGen());
		// genSignRequest is declared to return Object; here it is cast to String and parsed as a
		// JSON object, so any other type or non-object JSON fails the test.
		String request = (String) api.genSignRequest();
		JsonObject requestJson = JsonParser.parseString(request).getAsJsonObject();
		System.out.println("genSignRequest: " + request.length() + " characters, fields " + requestJson.keySet());
		// The pad is taken through pause, stop and destroy before the API is finalized.
		pad.pause().stop().destroy();
		api.finalizeAPI();
	}

	/**
	 * Depth-first, pre-order search: it returns the first view that is an instance of type and,
	 * when text is given, whose text equals it. Children are tried in index order and the first
	 * hit ends the walk. A non-null text casts the view to TextView, so type must then be TextView
	 * or a subclass.
	 */
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) return found;
			}
		return null;
	}

	private static void tap(View view) {
		// Both events share one down time: a 10 ms press at (1, 1) in the view's coordinates, with
		// no movement.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** One pen stroke from (x, y), then pen up. */
	private static void stroke(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, one every 20 ms, each 6 px right and 5 px down of the last; for stroke(board,
		// 40, 40) the moves run from (46, 45) to (100, 90), and the UP at t + 220 lands on (100,
		// 90), the last move's point.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + 6 * i, y + 5 * i, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + 60, y + 50, 0));
	}
}
