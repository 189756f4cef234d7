/*
 * An EditText whose visible text is rebuilt from a separate content buffer, which appendText,
 * insertText and deleteLast change; each of them clears the view's Editable, refills it with a
 * copy of content and then notifies the OnChangeListener. Text and key events sent through the
 * input method connection are swallowed, so the user's only edit is deleting one chunkSize block
 * before the cursor. Deleting away from the end switches to STATE_DELETE, hides the keyboard and
 * records a pending edit; insertText fills these gaps and, once none remain, moves the cursor to
 * the end and returns to STATE_EDIT. Context menus and text selection are switched off.
 */
package cn.org.bjca.anysign.core.UI;

import android.content.Context;
import android.text.Editable;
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

public final class SignInputEditText extends EditText {

    // 键盘管理器
    private InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    // 编辑状态
    public enum EditState {
        /**
         * STATE_DELETE is entered by the first deletion away from the end and left when insertText
         * brings pendingEdits back to zero.
         */
        STATE_EDIT, STATE_DELETE
    }
    // 当前编辑状态
    private EditState state = EditState.STATE_EDIT;

    /**
     * Read only by getPageCount; setPageSize ignores values of zero or less, so the division there
     * never sees zero.
     */
    private int pageSize = 9; // 每页的字符数

    // 内容项数，每个内容项长度为chunkSize
    private int editCount = 0;
    /**
     * Length of one block: deleteLast removes exactly this many characters, and getAlignedCursor
     * rounds the cursor to its multiples.
     */
    private int chunkSize = 4;

    // 缓存的字符串
    private Editable content = Editable.Factory.getInstance().newEditable("");

    // 监听事件监听器
    private OnChangeListener listener;
    // 编辑缓冲数
    private int pendingEdits = 0;

    /**
     * Set only through setTextLength and read only by getPageCount; it is not tied to the length
     * of the shown text.
     */
    private int textLength = 0;

    private int cursorMark;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Wraps the platform connection so that input method calls go through
        // DeleteInputConnection instead of editing the text directly.
        return  new DeleteInputConnection(connection,false);
    }

    /**
     * Swallows committed and composing text and every key event. Only a delete key release or a
     * deleteSurroundingText call does anything: it removes one chunk before the cursor.
     */
    final class DeleteInputConnection extends InputConnectionWrapper {

        public DeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, false);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return true;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Any positive before-length, however large, removes a single chunk; afterLength is
            // ignored.
            if (beforeLength > 0) {
                deleteLast();
            }
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_SPACE)) {
                return true;
            }
            // Acting only on ACTION_UP makes one press and release of the delete key remove one
            // chunk rather than two.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                deleteLast();
                return true;
            }
            return true;
        }
    }

    private static boolean isCutEnabled() {
        return false;
    }

    private static boolean isCopyEnabled() {
        return false;
    }

    private static boolean isPasteEnabled() {
        return false;
    }

    private static boolean isUndoEnabled() {
        return false;
    }

    private static boolean isRedoEnabled() {
        return false;
    }

    private static boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Consuming every menu id without acting keeps the context menu from cutting, copying,
        // pasting or selecting.
        return true;
    }

    public SignInputEditText(Context context) {
        super(context);
        setGravity(Gravity.TOP);
        setImeOptions(33554432);
        setLongClickable(false);
        // Together with setLongClickable(false) and the action-mode callback below, this stops the
        // user from selecting text.
        setTextIsSelectable(Boolean.valueOf(false));
        setFocusable(true);
        // Returning false from onCreateActionMode stops the selection action mode from starting.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {}
        });
    }

    private void setPageSize(int p) {
        if (p > 0) {
            pageSize = p;
        }
    }

    /**
     * Sets only gravity and IME options, without the selection and action-mode restrictions that
     * the public constructor applies.
     */
    private SignInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.TOP);
        setImeOptions(33554432);
    }

    private EditState getState() {
        return state;
    }

    private void setState(EditState state) {
        this.state = state;
    }

    /**
     * Appends at the end of content and counts one item whatever the text length, then forces
     * STATE_EDIT.
     */
    public Editable appendText(CharSequence text) {
        editCount++;
        state = EditState.STATE_EDIT;
        content.append(text);
        // A fresh copy is appended so that the view's Editable and content stay separate objects.
        Editable newEdit = copyContent();
        // Clearing and then appending edits the view's existing Editable in place instead of
        // replacing it.
        getEditableText().delete(0, getEditableText().length());
        getEditableText().append(newEdit);
        notifyListener();
        return getEditableText();
    }

    /**
     * Inserts at cursor, which must lie within content; editCount grows by whole chunks, so 8
     * characters with chunkSize 4 add 2. Each call uses up one pending edit left by deleteLast;
     * called with none pending, pendingEdits goes to -1 and the cursor stays after the inserted
     * text.
     */
    public Editable insertText(int cursor, CharSequence text) {
        editCount = editCount + text.length() / chunkSize;
        content.insert(cursor, text);
        getEditableText().delete(0, getEditableText().length());
        Editable newEdit = copyContent();
        getEditableText().append(newEdit);
        pendingEdits--;
        // When the last pending edit is filled, the cursor jumps to the end; otherwise it sits
        // just after the inserted text, for example cursor 4 with 4 characters gives 8.
        if (pendingEdits == 0) {
            state = EditState.STATE_EDIT;
            setSelection(length());
        } else {
            setSelection(cursor + text.length());
        }
        notifyListener();
        return getEditableText();
    }

    /**
     * Removes the chunkSize characters that end at the aligned cursor, and returns false without
     * changing anything when fewer than chunkSize precede it. With chunkSize 4 and 12 characters,
     * a cursor at 5 aligns to 8, so characters 4 to 7 are removed and the cursor lands on 4.
     */
    public boolean deleteLast() {
        int cursor = getAlignedCursor();
        int delCount = cursor - chunkSize;
        if (delCount < 0) {
            return false;
        }

        editCount--;
        // A deletion that is not at the end leaves a gap: the first one switches to STATE_DELETE
        // and hides the keyboard, and each one adds a pending edit for insertText to fill.
        if (cursor != length()) {
            if (state == EditState.STATE_EDIT) {
                state = EditState.STATE_DELETE;
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 2);
            }
            pendingEdits++;
        }

        // The range comes from the view's cursor but is cut from content, so both must hold the
        // same text.
        content.delete(delCount, cursor);
        Editable newEdit = copyContent();
        getEditableText().delete(0, getEditableText().length());
        getEditableText().append(newEdit);
        setSelection(delCount);
        notifyListener();
        return true;
    }

    private Editable copyContent() {
        return Editable.Factory.getInstance().newEditable(content);
    }

    /**
     * Returns the live buffer, not a copy; changing it directly leaves the visible text out of
     * step until the next append, insert or delete.
     */
    public Editable getContent() {
        return content;
    }

    /**
     * Rounds an off-boundary selection up to the next multiple of chunkSize, capped at the text
     * length: with chunkSize 4, 5 becomes 8 and 8 stays 8.
     */
    public int getAlignedCursor() {
        int cur = this.getSelectionStart();
        cur = cur % chunkSize != 0 ? (cur / chunkSize + 1) * chunkSize : cur;
        // The cap matters when the length is not a multiple of chunkSize: with 6 characters and
        // the cursor at 6, rounding gives 8 and the result is 6, so deleteLast removes characters
        // 2 to 5.
        return Math.min(cur, length());
    }

    /**
     * Runs once at the end of each appendText, insertText and successful deleteLast, after the
     * visible text has been rebuilt.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    private OnChangeListener getListener() {
        return listener;
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private int getEditCount() {
        return editCount;
    }

    public interface OnChangeListener {
        void onChanged();
    }

    private void setTextLength(int l) {
        textLength = l;
    }

    /**
     * Divides textLength by pageSize and rounds up, except below one full page: 20 with pageSize 9
     * gives 3, but 5 gives 0.
     */
    private int getPageCount() {
        int even = textLength / pageSize;
        if (textLength % pageSize != 0 && even != 0) {
            even = even + 1;
        }
        return even;
    }

}
