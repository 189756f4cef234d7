/*
 * EditText whose content is rebuilt from a private Editable, text, after every change. Faces are
 * fixed runs of faceLength characters. appendText and insertText add them, and deleteFace removes
 * the run ending at the cursor rounded up to a face boundary. Input from the soft keyboard is
 * swallowed by FaceInputConnection, except that a delete key release calls deleteFace. A delete
 * made away from the end switches to STATE_DELETE, hides the keyboard and adds to pendingEdits.
 * Each insertText consumes one pending edit, and the last one restores STATE_EDIT and moves the
 * cursor to the end. The change listener is notified after each edit.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public final class FaceEditText extends EditText {

	public enum EditState {
		STATE_EDIT, STATE_DELETE,

	}

	public interface ChangeListener {
		void onChanged();
	}

	private ChangeListener changeListener;
	// Field initializers run after the superclass constructor, so getContext is available here.
	private InputMethodManager inputMethodManager = (InputMethodManager) getContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);

	private Context context;
	private InputFilter[] faceFilters = { new FaceFilter() };

	// Becomes STATE_DELETE after a delete made away from the end, and returns to STATE_EDIT when
	// pendingEdits reaches zero or on appendText.
	private EditState state = EditState.STATE_EDIT;
	private int pageSize = 9;
	private int faceCount = 0;
	// Characters per face; counting, alignment and deletion all assume this width.
	private int faceLength = 4;

	// Holds the content; the widget's editable is cleared and refilled from this after every edit.
	private Editable text = Editable.Factory.getInstance().newEditable("");
	// Counts mid-text deletes still waiting for a matching insertText.
	private int pendingEdits = 0;
	public int totalCount = 0;
	private int spare;
	private int reserved;

	private EditState getState() {
		return state;
	}

	private void setState(EditState state) {
		this.state = state;
	}

	public final Editable appendText(CharSequence s) {
		// Counts one face per call, whatever the length of s, unlike insertText.
		faceCount++;
		state = EditState.STATE_EDIT;
		text.append(s);
		// Clears the widget and refills it with a fresh Editable built from text, so the two never
		// share one object.
		this.getEditableText().delete(0, this.getEditableText().length());
		getEditableText().append(snapshotText());
		notifyChanged();
		return this.getEditableText();
	}

	public final Editable insertText(int p, CharSequence s) {
		// Integer division: 8 characters add 2 faces, and 5 characters add 1.
		faceCount += s.length() / faceLength;
		text.insert(p, s);
		this.getEditableText().delete(0, this.getEditableText().length());
		Editable t = snapshotText();
		this.getEditableText().append(t);
		// With pendingEdits at 1, it drops to 0, edit state returns and the cursor jumps to the
		// end. Otherwise the cursor lands right after the inserted text. A call made at 0 drops to
		// -1 and takes the else branch.
		if (--pendingEdits == 0) {
			state = EditState.STATE_EDIT;
			setSelection(length());
		} else {
			setSelection(p + s.length());
		}
		notifyChanged();
		return this.getEditableText();
	}

	public final boolean deleteFace() {
		// For example, a cursor at 6 aligns to 8, so characters 4..8 are removed and the cursor
		// moves to 4. An aligned position below 4 returns false and changes nothing.
		int selection = getAlignedSelection();
		if (selection - faceLength < 0) {
			return false;
		}
		faceCount--;
		// A delete that is not at the end enters delete state once, hiding the keyboard, and
		// leaves a pending edit for insertText to consume.
		if (selection != this.length()) {
			if (state == EditState.STATE_EDIT) {
				state = EditState.STATE_DELETE;
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			pendingEdits++;
		}
		text.delete(selection - faceLength, selection);
		Editable newText = snapshotText();
		this.getEditableText().delete(0, this.getEditableText().length());
		this.getEditableText().append(newText);
		this.setSelection(selection - faceLength);
		notifyChanged();
		return true;
	}

	private Editable snapshotText() {
		return Editable.Factory.getInstance().newEditable(this.text);
	}

	private boolean isBoundary(int position) {
		if (position % (pageSize * faceLength + 1) == 0) {
			return true;
		}
		return false;
	}

	public final Editable getFaceText() {
		return text;
	}

	// Rounds the start up to the next multiple of faceLength: 5 becomes 8, 8 stays 8.
	public final int getAlignedSelection() {
		int selection = getSelectionStart();
		if (selection % faceLength != 0) {
			selection += faceLength - selection % faceLength;
		}
		return selection;
	}

	public final void setPageSize(int pageSize) {
		// Zero or negative sizes are ignored, keeping the previous value, which starts at 9.
		if (pageSize > 0) {
			this.pageSize = pageSize;
		}
	}

	@Override
	public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		// The mutable argument is not used; the wrapper is always built with false.
		FaceInputConnection faceinputConnection = new FaceInputConnection(ic,
				false);
		return faceinputConnection;
	}

	private void notifyChanged() {
		if (changeListener != null) {
			changeListener.onChanged();
		}
	}

	private ChangeListener getChangeListener() {
		return changeListener;
	}

	public final void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public final int getFaceCount() {
		return faceCount;
	}

	public final void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	private int getPageCount() {
		int pageCount = totalCount / pageSize;
		if (totalCount % pageSize != 0 && pageCount != 0) {
			pageCount += 1;
		}
		return pageCount;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public FaceEditText(Context context) {
		super(context);

		setGravity(Gravity.TOP);
		// IME_FLAG_NO_EXTRACT_UI keeps the full-screen extract editor from replacing the field.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
		setLongClickable(false);
		setTextIsSelectable(false);
		// Returning false from onCreateActionMode stops the text-selection action mode from
		// starting.
		this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
				return false;
			}

			public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}

			public void onDestroyActionMode(ActionMode arg0) {

			}

			public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}
		});

		// Clears any touch listener, so touches go to the view's own handling.
		this.setOnTouchListener(null);

	}

	// Layout constructor; it sets only gravity and IME flags, without the selection and long-click
	// settings above.
	private FaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		setGravity(Gravity.TOP);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
	}

	final class FaceInputConnection extends InputConnectionWrapper {

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			return true;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
				return true;
			}
			// Only the key-up triggers a delete, so one press removes one face rather than one on
			// down and one on up. Every other key is consumed and dropped.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				deleteFace();
				return true;
			}
			return true;
		}

		public FaceInputConnection(final InputConnection target,
				final boolean mutable) {
			super(target, false);
		}
	}

	final class FaceFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source.toString().equals("face")) {
				return null;
			}
			return source.subSequence(start, start);
		}
	}
}
