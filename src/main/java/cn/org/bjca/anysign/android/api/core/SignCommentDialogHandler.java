/*
 * Handles messageHandler's codes for a single SignCommentDialog, reaching into its package-private
 * views. It turns a captured glyph into a DialogPage span inside editText and keeps the span
 * indexes in order. It also redraws the neighbouring glyphs on the pad, shows status toasts, and,
 * for MSG_DISTINGUISH, checks the strokes and network before starting OcrThreadAlt or passing
 * control to the dialog's resultHandler.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.core.UI.DialogPage;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

/**
 * Handles messages for SignCommentDialog on that class's MSG_ codes. Text positions are
 * divided by SPAN_MARKER_LENGTH to get character indexes.
 */
@SuppressLint("HandlerLeak")
class SignCommentDialogHandler extends Handler {


	final SignCommentDialog owner;

	SignCommentDialogHandler(SignCommentDialog dialog) {
		// The no-argument constructor binds this handler to the looper of the thread that creates
		// the dialog.
		super();
		this.owner = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (null == msg) {
			return;
		}

		// 每个图片span在文本中占4个字符
		switch (msg.what) {
			// msg.obj is the bitmap from captureBitmap, which may be null. The span is attached to
			// the four-character placeholder so it takes up SPAN_MARKER_LENGTH positions in the
			// text.
			case SignCommentDialog.MSG_CAPTURE_MASS_IMAGE:

				DialogPage span = new DialogPage(owner.context,
						(Bitmap) msg.obj);

				SpannableString buffer = new SpannableString("face");

				int position = owner.editText.getAlignedCursor();
				int origin = owner.editText.getSelectionStart();

				Editable spannable = owner.editText.getEditableText();
				DialogPage[] spans = null;

				// position / SPAN_MARKER_LENGTH equal to wordCount - 1 means this capture is the last
				// character.
				if ((position / SignCommentDialog.SPAN_MARKER_LENGTH) == owner.wordCount - 1) {
					owner.commitmentLabel.setText("输入完成！");
				}

				// A cursor inside the text inserts at that glyph slot and first shifts later spans
				// up by one. Example: spans 0, 1 and 2 with the cursor at offset 4 give index 1,
				// so the old 1 and 2 become 2 and 3. A cursor at the end appends instead.
				if (origin >= 0 && origin < owner.editText.length()) {
					span.index = position / SignCommentDialog.SPAN_MARKER_LENGTH;

					spans = spannable.getSpans(0, spannable.length(),
							DialogPage.class);

					for (int i = 0; i < spans.length; i++) {
						if (spans[i].index >= span.index) {
							spans[i].index++;
						}
					}

					buffer.setSpan(span, 0, SignCommentDialog.SPAN_MARKER_LENGTH,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					owner.editText.insertText(position, buffer);

					owner.updateHint();
				} else {
					span.index = position / SignCommentDialog.SPAN_MARKER_LENGTH;
					buffer.setSpan(span, 0, SignCommentDialog.SPAN_MARKER_LENGTH,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					owner.editText.appendText(buffer);
				}

				// Starts the pad's scroll and then clears it for the next character.
				owner.handwritingView.startScroll();
				owner.handwritingView.clear();

				break;
			// 重绘光标两侧的图片
			case SignCommentDialog.MSG_REDRAW_SPAN_ICONS:
				// msg.obj is an Integer text offset. After sorting, index 0 passes only the right
				// neighbour and index equal to the span count passes only the left one. Otherwise
				// both are passed, so with 3 spans, offset 8 passes spans[1] and spans[2].
				position = (Integer) msg.obj;

				spannable = owner.editText.getEditableText();
				spans = spannable.getSpans(0, spannable.length(),
						DialogPage.class);
				// 排序
				for (int i = 0; i < spans.length; i++) {
					for (int j = i; j < spans.length; j++) {
						if (spans[j].index < spans[i].index) {
							DialogPage temp = spans[i];
							spans[i] = spans[j];
							spans[j] = temp;
						}
					}
				}

				int index = position / SignCommentDialog.SPAN_MARKER_LENGTH;
				if (spans.length == 0) {
					break;
				}
				// 更新图片

				if (index == 0) {
					owner.updateSpanImages(null, spans[0]);
				} else if (index == spans.length) {
					owner.updateSpanImages(spans[(position / SignCommentDialog.SPAN_MARKER_LENGTH) - 1],
							null);
				} else {
					owner.updateSpanImages(spans[index - 1],
							spans[index]);
				}

				break;
			case SignCommentDialog.MSG_IS_EMPTY:
				owner.handwritingView.clear();
				Toast.makeText(owner.context, "请在输入框内输入", Toast.LENGTH_LONG).show();
				break;
			case SignCommentDialog.MSG_TEXT_COMPLETED:
				Toast.makeText(owner.context, "您已输入完毕", Toast.LENGTH_LONG).show();
				owner.handwritingView.clear();
				owner.backgroundTextView.setText("");
				break;
			case SignCommentDialog.MSG_INPUT_INCOMPLETE:

				Toast.makeText(owner.context, "请您将确认信息输入完毕", Toast.LENGTH_LONG).show();
				break;

			case SignCommentDialog.MSG_DISTINGUISH:
				// 获取末尾的位置以及文本长度
				int tl = owner.editText.getAlignedCursor() / SignCommentDialog.SPAN_MARKER_LENGTH;
				StringBuilder dis = owner.handwritingView.getPointData();
				// No recorded points means nothing was written, so the pad is cleared with a hint
				// toast instead of running recognition.
				if (dis.length() == 0) {
					sendEmptyMessage(SignCommentDialog.MSG_IS_EMPTY);
					break;
				}
				dis.append("-1,").append("0,").append("-1").append(",")
						.append("-1");

				boolean isConnected = BJCAAnySignOCRObj.getSingleton()
						.isNetworkAvailable(owner.context);
				if (!isConnected) {
					owner.resultHandler.sendEmptyMessage(SignCommentDialog.MSG_NO_NETWORK);
					break;
				}
				String distinguish_text = owner.commentText.subSequence(tl, tl + 1)
						.toString();
				String trans = GenUtil.format(distinguish_text);
				// When the formatted character is empty, recognition is skipped and the dialog
				// goes straight to capture or completion.
				if (trans.equals("")) {
					owner.resultHandler.sendEmptyMessage(SignCommentDialog.MSG_RECOGNIZE);
					break;
				}

				// The OCR thread receives this handler along with the point data and the expected
				// character.
				OcrThreadAlt t = new OcrThreadAlt(this, dis,
						distinguish_text);
				t.start();
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}

}
