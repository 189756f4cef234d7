/*
 * Lays text out in fixed cells, each as wide as the text size, so a line holds width divided by
 * text size characters. It draws the text line by line, with each baseline advancing by text size
 * plus line spacing. When the text carries a span, the first one is treated as a RelativeSizeSpan
 * whose character is drawn enlarged. That character reserves extra cells on its line, or starts
 * the next line when it does not fit.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;

/**
 * A view that draws a spannable string line by line, with an enlarged
 * character for a {@link RelativeSizeSpan} and tunable line spacing.
 */
public final class SpannableTextView extends View {

	private SpannableString text;
	private Paint paint = new Paint();
	private int width, height, lineCount;
	private float lineSpacing, extraSpacing;
	private static final float
	/** Default extra space between lines. */
	DEFAULT_SPACING_ADD = 0.0f,
			/** Default extra spacing multiplier. */
			DEFAULT_SPACING_MULT = 0.0f;

	@Override
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		float factor = 0.0f;
		Object[] objects = text.getSpans(0, text.length(), Object.class);
		if (objects.length == 0) {
			// Characters per line. A width below the text size makes this zero, and the next
			// division throws ArithmeticException. For example, width 300 and size 30 give 10, so
			// 23 characters draw two full lines and a 3-character tail.
			int l = (int) (width / paint.getTextSize());
			int lineNumber = text.length() / l;
			int left = text.length() - lineNumber * l;
			int j = 0;
			for (int i = 0; i < lineNumber; i++) {
				canvas.drawText(text, j, j + l, 0,
						factor += paint.getTextSize() + lineSpacing, paint);
				j += l;
			}
			if (left > 0) {
				// The tail's baseline is one step below the last full line, and factor is not
				// advanced.
				canvas.drawText(text, j, j + left, 0, factor
						+ (paint.getTextSize() + lineSpacing), paint);
			}
		} else {
			// Any span other than RelativeSizeSpan makes this cast throw ClassCastException.
			RelativeSizeSpan span = (RelativeSizeSpan) objects[0];
			int start = text.getSpanStart(span);
			int l = (int) (width / paint.getTextSize());
			// Cells the enlarged character reserves; a size change of 2 gives 3.
			int len = (int) (1 + span.getSizeChange());
			// Index of the line that holds the span's character.
			int d = start / l;
			// start of the last full line drawn before the span's line
			int j = 0;
			for (int i = 0; i < d; i++) {
				j = i * l;
				canvas.drawText(text, j, j + l, 0, factor += paint.getTextSize() + lineSpacing,
						paint);
			}
			if (start % l + len <= l) {
				canvas.drawText(
						text,
						d * l,
						start,
						0, factor += paint.getTextSize() + lineSpacing,
						paint);
				float sz = paint.getTextSize();
				paint.setTextSize(sz * span.getSizeChange());
				float left = (start - d * l) * sz;
				// Drawn on the same baseline as the preceding characters; the size is then
				// restored for the rest.
				canvas.drawText(text, start, start + 1, left, factor, paint);
				paint.setTextSize(sz);
				int l2 = text.length() - start - 1;
				int w_left = l - len - (start - d * l);
				left += span.getSizeChange() * paint.getTextSize();
				int length = Math.min(l2, w_left);
				if (length > 0) {
					int begin = start + 1;
					int end = start + 1 + length;
					canvas.drawText(text, begin, end, left, factor, paint);

				}
				if ((length = (text.length() - (d + 1) * l + len)) > 0) {
					int begin = (d + 1) * l - len + 1;
					for (int i = 0, end = 0; i < length / l + 1; i++) {
						end = begin + l > text.length() ? text.length() : begin
								+ l;
						canvas.drawText(text, begin, end, 0,
								factor += paint.getTextSize() + lineSpacing, paint);
						begin = end;
					}
				}
			} else {
				// No room case: the line is drawn up to the span, then the enlarged character
				// starts the next line at x=0. Up to l-len characters follow it, offset by len
				// cells.
				int begin = d * l;
				int end = begin + start % l;
				canvas.drawText(text, begin, end, 0,
						factor += paint.getTextSize() + lineSpacing, paint);
				float sz = paint.getTextSize();
				paint.setTextSize(sz * span.getSizeChange());
				factor += sz + lineSpacing;
				canvas.drawText(text, end, end + 1, 0, factor, paint);
				paint.setTextSize(sz);
				int left = l - len, length = text.length() - (end + 1);
				end += 1;
				int min = Math.min(length, left);
				canvas.drawText(text, end, end + min, 0 + len
						* paint.getTextSize(), factor, paint);
				int length2 = text.length() - (end + min);
				begin = end + min;
				for (int i = 0, e = 0; i < length2 / l + 1; i++) {
					e = begin + l > text.length() ? text.length() : begin + l;
					canvas.drawText(text, begin, e, 0,
							factor += paint.getTextSize() + lineSpacing, paint);
					begin = e;
				}
			}

		}
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Always reports the size given to the constructor, ignoring the measure specs.
		setMeasuredDimension(width, height);
	}

	/**
	 * Instantiates a new spannable text view with a fixed size.
	 */
	public SpannableTextView(Context context, final int w, final int h) {
		super(context);
		width = w;
		height = h;
		paint.setAntiAlias(true);
	}

	/**
	 * Sets the spannable text.
	 */
	public final void setText(final CharSequence t) {
		// Strings are wrapped; any other CharSequence must already be a SpannableString or the
		// cast throws. text stays null until this is called, so it must run before the first draw.
		if (t instanceof String)
			text = new SpannableString(t);
		else
			text = (SpannableString) t;
		// postInvalidate queues a redraw and may be called off the UI thread.
		postInvalidate();
	}

	/**
	 * Sets the text color.
	 */
	public final void setTextColor(final int color) {
		paint.setColor(color);
	}

	/**
	 * Sets the extra space added between lines; the multiplier is ignored.
	 */
	public final void setLineSpacing(final float add, final float mult) {
		lineSpacing = add;
	}

	/**
	 * Sets the text size.
	 */
	public final void setTextSize(final float size) {
		paint.setTextSize(size);
	}

	/**
	 * Gets the text.
	 */
	public final CharSequence getText() {
		return text;
	}

}
