/*
 * These Robolectric tests open the comment input dialog through showInputDialog for object id 30
 * in each MassInputType. They drive the pads with synthetic strokes and button taps, then check
 * the listener events the host records and the PNG stored on the object. The show method sets the
 * type, adds and commits the object before opening the dialog. The showAgain method reopens it
 * without a new commit, so state kept between showings can be checked. Buttons are picked by their
 * order among the ImageButtons found in the dialog's view tree.
 */
package cn.org.bjca.anysign.android.R3.api;

import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.await;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.find;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.stroke;
import static cn.org.bjca.anysign.core.BJCAAnySignSignatureAPITest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.pen.SealCanvas;
import cn.org.bjca.anysign.android.R3.api.view.FaceEditText;
import cn.org.bjca.anysign.android.R3.api.view.SignatureView;
import cn.org.bjca.anysign.android.R3.api.view.SignatureView2;
import cn.org.bjca.anysign.android.R3.api.view.TaggedImageSpan;
import cn.org.bjca.anysign.android.R3.api.view.TwoScreenSignView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The mass (comment) dialog as SignatureAPI.showInputDialog opens it for a mass id. */
@RunWith(RobolectricTestRunner.class)
public class MassInputDialogTest {
    private final SignatureDialogTest.Host host;
    private final SignatureObj obj;

    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh host, API
     * and object 30 under rule t1.
     */
    public MassInputDialogTest() throws Exception {
        host = new SignatureDialogTest.Host();
        obj = new SignatureObj(30, SignatureAPIRulesTest.rule("t1"), "同意");
        obj.Signer = new Signer("张三", "110101199001010011");
    }

    private View show(MassInputType type) throws Exception {
        obj.mass_dlg_type = type;
        host.api.addSignatureObj(obj);
        host.api.commit();
        return showAgain();
    }

    /**
     * Idling the main looper lets layout run, so tests can read pad bitmaps sized to the dialog as
     * soon as this returns.
     */
    private View showAgain() throws Exception {
        host.api.showInputDialog(30);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle(); // layout: the pads get their size
        return dialog.getWindow().getDecorView();
    }

    /**
     * This counts pixels with nonzero alpha, so a blank transparent bitmap gives 0 and any drawn
     * ink gives a positive count.
     */
    static int ink(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) n++;
        return n;
    }

    /** OK ends in the listener, and the mass object holds the PNG it got. */
    private void assertStored() {
        assertEquals("[result 30, dismiss 30]", host.events.toString());
        // obj.Image holds Base64 text. Decoding it and matching its width against host.image shows
        // the stored PNG has the size of the bitmap the listener received.
        byte[] png = Base64.decode(obj.Image, Base64.DEFAULT);
        Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(host.image.getWidth(), stored.getWidth());
        assertTrue(ink(stored) > 0);
    }

    private List<ImageButton> buttons(View root) {
        return find(root, ImageButton.class, null, new ArrayList<ImageButton>());
    }

    @Test
    public void normalModeKeepsOneSpanPerCharacter() throws Exception {
        View root = show(MassInputType.Normal);
        SignatureView pad = find(root, SignatureView.class, null);
        FaceEditText faces = find(root, FaceEditText.class, null);
        ImageButton ok = buttons(root).get(1); // after the delete button
        int w = pad.getBitmap().getWidth(), h = pad.getBitmap().getHeight();
        for (int c = 1; c <= 2; c++) {
            // the right half of the pad is the writing box; a character ends after 0.5 s idle
            stroke(pad, w * 0.6f, h * 0.2f, w * 0.3f, h * 0.6f);
            final int count = c;
            // The wait lasts until the idle timer has turned the c-th stroke into the c-th face
            // span and the pad has stopped scrolling, so the next stroke starts on a settled pad.
            await(() -> faces.getFaceCount() == count && !pad.scrolling);
            // After only one character, OK must refuse with this toast instead of firing the
            // listener. The later exact check for [result 30, dismiss 30] confirms this tap
            // produced no event.
            if (c == 1) {
                tap(ok);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("请您将确认信息输入完毕", ShadowToast.getTextOfLatestToast());
            }
        }
        Editable text = faces.getEditableText();
        TaggedImageSpan[] spans = text.getSpans(0, text.length(), TaggedImageSpan.class);
        assertEquals(2, spans.length);
        tap(ok);
        shadowOf(Looper.getMainLooper()).idle();

        assertStored();
        // the two characters side by side
        assertEquals(2 * spans[0].getDrawable().getIntrinsicWidth(), host.image.getWidth());
    }

    @Test
    public void cancelEndsInOneDismiss() throws Exception {
        View root = show(MassInputType.Normal);
        tap(buttons(root).get(2)); // cancel, after the delete and OK buttons
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel 30, dismiss 30]", host.events.toString());
    }

    @Test
    public void destroyedPadEndsItsScrollAndTakesNoTouch() throws Exception {
        SignatureView pad = find(show(MassInputType.Normal), SignatureView.class, null);
        // Starting a scroll and destroying the pad at once checks that destroy stops the scroll
        // thread. The await gives the thread time to end.
        pad.startScrollAnimation();
        pad.destroy();
        await(() -> !pad.scrolling);
        assertFalse(pad.scrolling); // the scroll thread ended instead of failing on the recycled bitmap
        long t = SystemClock.uptimeMillis();
        // A destroyed pad must not consume a fresh ACTION_DOWN.
        assertFalse(pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void fixedPadEndsAStrokeLiftedLeftOfItsWindow() throws Throwable {
        // The pad is built directly rather than through the dialog, so it has a fixed 600 by 300
        // size without any layout pass.
        SignatureView pad = new SignatureView(host.activity, ConfigManager.getInstance(), 600, 300, true, 2, true, false);
        stroke(pad, 590, 100, -580, 50); // from the writing window to the pad's left edge
        // The recorded data doubles as the failure message. The test expects a -1 field between
        // commas, which closes the stroke that left the writing window.
        assertTrue(pad.getRecordedData(), pad.getRecordedData().contains(",-1,"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void twoScreenTextGrowsByPixels() throws Throwable {
        TwoScreenSignView view = new TwoScreenSignView(host.activity, new ViewGroup.LayoutParams(800, 600),
                ConfigManager.getInstance(), "同意", new SealCanvas.MassWordLayout(50, 50, 10));
        FaceEditText faces = find(view, FaceEditText.class, null);
        // The expected size is a default FaceEditText's size plus exactly 23, so an increase
        // scaled by the xhdpi density would fail this check.
        assertEquals(new FaceEditText(host.activity).getTextSize() + 23, faces.getTextSize(), 0.01f);
    }

    @Test
    public void scrollableModeStoresThePageAndKeepsItForTheNextShowing() throws Exception {
        View root = show(MassInputType.Scrollable);
        stroke(find(root, SignatureView2.class, null), 20, 20, 160, 180);
        tap(buttons(root).get(2)); // OK, after the page up and down buttons
        shadowOf(Looper.getMainLooper()).idle();
        assertStored();

        // The second showing must start with ink already on the page, proving the written page is
        // kept for the same object.
        SignatureView2 again = find(showAgain(), SignatureView2.class, null);
        assertTrue(ink(again.getBitmap()) > 0);
    }

    @Test
    public void whiteBoardModeErasesAndFitsTheWordHeight() throws Exception {
        View root = show(MassInputType.WhiteBoard);
        SignatureView2 pad = find(root, SignatureView2.class, null);
        List<ImageButton> buttons = buttons(root); // page up, page down, OK, eraser, cancel
        stroke(pad, 20, 20, 160, 180);
        int written = ink(pad.getBitmap());
        // The eraser button is tapped before and after the crossing stroke, so only that stroke
        // erases. A lower ink count afterwards shows it removed pixels.
        tap(buttons.get(3));
        stroke(pad, 20, 100, 160, 10);
        tap(buttons.get(3));
        assertTrue(ink(pad.getBitmap()) < written);
        tap(buttons.get(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertStored();
        assertEquals(obj.mass_word_height, host.image.getHeight()); // a tall stroke is fitted to one line
    }
}
