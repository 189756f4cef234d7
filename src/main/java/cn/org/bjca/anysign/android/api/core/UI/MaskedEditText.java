/*
 * Keeps the field's real text in its own buffer and copies it into the visible text after every
 * change, so keyboard input cannot edit the field directly. Key events and committed text are
 * consumed by the input-connection wrapper. A backspace removes one chunk of chunkLength
 * characters ending at the cursor, which is first rounded up to a chunk boundary. Content arrives
 * through appendText or insertText, and both notify the listener. A delete away from the end
 * switches to delete state, hides the keyboard and counts a pending request that later inserts pay
 * off.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.annotation.SuppressLint;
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

@SuppressLint("AppCompatCustomView")
public class MaskedEditText extends EditText {
	
	/**
	 * Consumes input instead of passing it to the wrapped connection. Only a backspace has any
	 * effect.
	 */
	private class MaskInputConnection extends InputConnectionWrapper {
		
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// 获取用户的输入事件
			if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
				// Returning true without calling super stops the key, like every other key here,
				// from reaching the target.
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				// Acting only on ACTION_UP makes one press delete one chunk, not two.
				deleteChar();// 处理退格删除事件
				// 退格事件不向下传
				return true;
			}
			return true;
		}

		// 某些输入法的联想功能所打的字会走这里
		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// Reports success without committing, so text typed through the input method never
			// reaches the field.
			return true;
		}

		public MaskInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new MaskInputConnection(super.onCreateInputConnection(outAttrs),
				false);
	}

	private InputMethodManager inputMethodManager = (InputMethodManager) getContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
	private EditState state = EditState.STATE_EDIT;
	
	public MaskedEditText(Context context){
		super(context);
		setGravity(Gravity.TOP);
		// 设置不全屏
		this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		this.setLongClickable(false);
		this.setTextIsSelectable(false);
		this.setFocusable(true);
		this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode,
					MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}
	
	/**
	 * Used only by getBlockCount. The setter ignores zero and negative values, which keeps that
	 * division from being by zero.
	 */
	private int blockSize = 9;
	
	public void setBlockSize(int blockSize) {
		if(blockSize > 0){
			this.blockSize = blockSize;
		}
	}

	public MaskedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.TOP);
		// 设置不全屏
		this.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	public EditState getState() {
		return state;
	}

	public void setState(EditState state) {
		this.state = state;
	}

	public enum EditState {
		STATE_EDIT, STATE_DELETE
	}

	private int editCount = 0;
	private int chunkLength = 4;
	private Editable content = Editable.Factory.getInstance().newEditable("");
	private ContentChangeListener changeListener;
	/**
	 * Goes up for each delete made away from the end and down for each insertText call.
	 */
	private int pendingCount = 0;// 排队删除请求
	public int textLength = 0 ;
	int reservedValue = 0;

	/**
	 * 在内容尾部追加一段字符串
	 */
	public Editable appendText(CharSequence str) {
		editCount++;
		state = EditState.STATE_EDIT;
		content.append(str);
		// Clears the visible text and refills it from the buffer, so the display always matches
		// content.
		getEditableText().delete(0, getEditableText().length());
		getEditableText().append(this.copyContent());
		notifyChanged();
		return this.getEditableText();
	}

	/**
	 * 在指定位置插入一段字符串
	 */
	public Editable insertText(int where, CharSequence str) {
		// Counts whole chunks only: with chunkLength 4, an 8-character insert adds 2 and a
		// 3-character insert adds 0.
		editCount += (str.length() / chunkLength);
		content.insert(where, str);
		getEditableText().delete(0, getEditableText().length());
		Editable newCopy = this.copyContent();
		getEditableText().append(newCopy);
		pendingCount--;
		// After the last pending gap is refilled, edit state returns and the cursor goes to the
		// end. Otherwise the cursor sits after the inserted text.
		if (pendingCount == 0) {
			state = EditState.STATE_EDIT;
			setSelection(length());
		} else {
			setSelection(where + str.length());
		}
		notifyChanged();
        return this.getEditableText();
    }
	
	/**
	 * 删除光标前最近的一次输入
	 */
	public boolean deleteChar() {
		int curPos = getAlignedCursor();
		// Example: a cursor at 6 aligns to 8 and removes 4..8. A cursor at 2 aligns to 4 and
		// removes 0..4. A cursor at 0 returns false and changes nothing.
		if (curPos - chunkLength < 0)
			return false;
		editCount--;
		// 如果不在尾部删除则收起键盘
		if (curPos != this.length()) {
			// Only the first delete away from the end hides the keyboard. Later ones just add to
			// pendingCount.
			if (state == EditState.STATE_EDIT) {
				state = EditState.STATE_DELETE;
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			pendingCount++;
		}

		content.delete(curPos - chunkLength, curPos);
		Editable newCopy = this.copyContent();
		getEditableText().delete(0, getEditableText().length());
		getEditableText().append(newCopy);
		 setSelection(curPos - chunkLength);
		notifyChanged();
		return true;
	}

	private Editable copyContent() {
		return Editable.Factory.getInstance().newEditable(content);
	}

	public Editable getContent() {
		return content;
	}

	/**
	 * 获取当前对齐过的光标
	 */
	public int getAlignedCursor() {
		int cursor = this.getSelectionStart();
		// Rounds up to the next multiple of chunkLength: with chunkLength 4, 5 becomes 8 and 8
		// stays 8.
		if (cursor % chunkLength != 0) {
			cursor += chunkLength - cursor % chunkLength;
		}
		return cursor;
	}

	public void notifyChanged() {
		if (null != changeListener)
			changeListener.onContentChanged();
	}

	public ContentChangeListener getChangeListener() {
		return changeListener;
	}

	public void setChangeListener(ContentChangeListener listener) {
		this.changeListener = listener;
	}

	public int getEditCount(){
		return editCount;
	}
	
    public void setTextLength(int newText) {
		textLength = newText;
	}

	public int getBlockCount(){
    	
    	int blockCount = textLength / blockSize;
    	// Example: textLength 20 with blockSize 9 gives 2, and the remainder raises it to 3. A
    	// textLength of 5 gives 0 and stays 0, because the raise needs a nonzero quotient.
    	if (textLength % blockSize != 0 && blockCount != 0) {
			blockCount++;
		}
    	
    	return blockCount;
    }
	
	public interface ContentChangeListener {
		public void onContentChanged();
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		return true;
	}

	boolean canCut() {
		return false;
	}

	boolean canCopy() {
		return false;
	}

	boolean canPaste() {
		return false;
	}

	boolean canSelectAll() {
		return false;
	}

	boolean canUndo() {
		return false;
	}

	boolean canRedo() {
		return false;
	}
}
