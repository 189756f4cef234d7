/*
 * Shows input as fixed-length spans, four characters each by default, which are added only through
 * appendSpan or insert and removed only by span-sized backspaces. The content lives in
 * editableWithoutLineBreak. Each edit changes that buffer, clears the view's text, appends a fresh
 * copy of the buffer and then notifies the listener through onMyTextChange. Keyboard text, paste
 * and the selection menu are swallowed, and the input connection turns a released delete key into
 * delete(). A delete away from the end sets STATE_DELETE, hides the keyboard and counts a pending
 * edit, which later insert calls count back down.
 */
package cn.org.bjca.anysign.core.UI;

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

import cn.org.bjca.anysign.core.UI.Interface.MyTextChangeListener;

/**
 * 定制化的 edittext，按固定长度的片段进行追加、插入和退格删除
 */

@SuppressLint("AppCompatCustomView")
public class BJCAAnySignCustomizedEditText extends EditText{

	private InputMethodManager inputMethodManager;
	/**
	 * STATE_DELETE is set by a delete away from the end and lasts until pendingEdits falls back to
	 * zero in insert.
	 */
	private EditState editState;
	/**
	 * Spans per row for getHang; setWordsInSingleLine keeps it above zero for the division there.
	 */
	private int wordsPerLine;
	/**
	 * Span count kept by appendSpan (plus one per call), insert (plus inserted length /
	 * spanLength) and delete (minus one).
	 */
	private int currentWordsNum;
	/**
	 * Characters per span; delete removes this many, and cursor positions are rounded up to
	 * multiples of it.
	 */
	private int spanLength;
	/**
	 * Backing content; every edit method changes this first and then rebuilds the view's text from
	 * a copy of it.
	 */
	private Editable editableWithoutLineBreak;
	private MyTextChangeListener myTextChangeListener;
	/**
	 * Deletes made before the end that are still waiting for an insert; insert decrements it and
	 * returns to STATE_EDIT at zero.
	 */
	private int pendingEdits;
	/**
	 * 已经填写的输入符总个数
	 */
	public int allNum;

	/**
	 * Consumes every context-menu action, such as cut, copy or paste, without performing it.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		return true;
	}

	private static boolean canPaste() {
		return false;
	}

	private static boolean canRedo() {
		return false;
	}

	private static boolean canUndo() {
		return false;
	}

	private static boolean canCopy() {
		return false;
	}

	private static boolean canCut() {
		return false;
	}

	private static boolean canSelectAll() {
		return false;
	}

    
	// 退格键相应的 InputConnection 
	final class DeleteKeyInputConnection extends InputConnectionWrapper {
		private BJCAAnySignCustomizedEditText editText;
		
		public DeleteKeyInputConnection(InputConnection target,
				boolean mutable) {
			super(target, false);
			editText=BJCAAnySignCustomizedEditText.this;
		}

		// 重写 sendKeyEvent 方法监听退格键
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// 监听退格键，并且进行相应操作
			if (KeyEvent.KEYCODE_DEL==event.getKeyCode())
			{
				// Only the key release deletes, so one press removes one span; the press itself is
				// still consumed.
				if(event.getAction()==KeyEvent.ACTION_UP)
				editText.delete();
				return true;
			}
			// 空格键直接忽略
			else if(KeyEvent.KEYCODE_SPACE==event.getKeyCode()){
				// Space and every other key are consumed by returning true, so none of them change
				// the text.
				return true;
			}
			// 其余按键同样不做处理
			return true;
		}
		
		/**
		 * Text committed by the keyboard is dropped, so typed characters never reach the content;
		 * only appendSpan and insert add text.
		 */
		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			return true;
		}
	}

	public BJCAAnySignCustomizedEditText(Context context) {
		super(context);
		this.inputMethodManager=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.editState=EditState.STATE_EDIT;
		this.wordsPerLine=9;		// 默认每行填写的数字符是 9
		this.currentWordsNum =0;		// 当前已经填写的有效输入符的总个数
		this.spanLength=4;		// 每个输入符占用的字符长度
		this.editableWithoutLineBreak=Editable.Factory.getInstance().newEditable("");
		this.pendingEdits=0;
		this.allNum=0;
		setGravity(Gravity.TOP);		// 顶部对齐
		setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN); // 不使用“全屏输入法”

		setLongClickable(false);				// 不可以长按 
		setTextIsSelectable(false);				// 不可以被选择  
		setFocusable(true);
		// Refusing to create the action mode keeps the selection toolbar from appearing.
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			private BJCAAnySignCustomizedEditText editText;
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) { }

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override 
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
	}


	public void setWordsInSingleLine(int i){
		// Values of zero or below are ignored, keeping wordsPerLine positive for the division in
		// getHang.
		if(i>0)
			this.wordsPerLine =i;
	}

	public BJCAAnySignCustomizedEditText(Context context,AttributeSet attrs){
		super(context,attrs);
		this.inputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.editState=EditState.STATE_EDIT;
		this.wordsPerLine=9;			// 默认一行填写的有效输入符个数是9个
		this.currentWordsNum =0;			// 当前已经填写的有效输入符个数
		this.spanLength=4;			// 每个输入符占用的字符长度
		this.editableWithoutLineBreak=Editable.Factory.getInstance().newEditable("");
		this.pendingEdits=0;
		setGravity(Gravity.TOP);				// 顶部对齐
		setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);// 不使用“全屏输入法”
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Wraps the default connection so key events and committed text pass through
		// DeleteKeyInputConnection.
		return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), false);
	}

	// 获取编辑状态
	public EditState getEditState(){
		return this.editState;
	}

	// 设置新编辑状态（方便从旧state重新编辑）
	public void setEditState(EditState newState){
		this.editState=newState;
	}

	// 行尾追加填写
	public Editable appendSpan(CharSequence text) {
		// Counts one span per call, whatever the length of text.
		currentWordsNum++;
		this.editState=EditState.STATE_EDIT;
		editableWithoutLineBreak.append(text);
		this.getEditableText().delete(0, getEditableText().length());
		this.getEditableText().append(this.copyEditable());
		onMyTextChange();
		return getEditableText();
	}

	// 向指定位置插入字符序列
	public Editable insert(int start,CharSequence text){
		// Only whole spans are counted, e.g. 8 inserted characters with spanLength 4 add 2, while
		// 6 add 1.
		currentWordsNum += (text.length())/spanLength;
		editableWithoutLineBreak.insert(start, text);
		getEditableText().delete(0, getEditableText().length());	
		Editable withLineBreak=copyEditable();
		getEditableText().append(withLineBreak);
		// Each insert settles one pending delete; at zero the cursor goes to the end, otherwise it
		// sits right after the inserted text, e.g. start 4 with 4 characters leaves it at 8.
		this.pendingEdits--;
		if(this.pendingEdits==0){
			this.editState=EditState.STATE_EDIT;
			this.setSelection(this.length());
		}else this.setSelection(start+text.length());
		onMyTextChange();
		return getEditableText();
	}

	// 退格删除一个数字（返回值是 true 表示成功）
	public boolean delete() {
		int selectionStartWithoutLineBreak;	
		int deleteDestinationStart, deleteDestinationEnd;	// 要删除的字符在 editableWithoutLineBreak 中的起始索引

		// Rounding up first means a cursor inside a span deletes that whole span: cursor 6 becomes
		// 8, so characters 4 to 8 go.
		selectionStartWithoutLineBreak = this.getSelectionStartWithoutLineBreak();
		deleteDestinationStart = selectionStartWithoutLineBreak - spanLength;
		// Cursor 0 gives -4; nothing is removed or counted, and false is returned.
		if (deleteDestinationStart < 0){		// 顶格无法删除
			return false;
		}
		deleteDestinationEnd = selectionStartWithoutLineBreak;
		this.currentWordsNum--;
		// A delete before the end hides the keyboard once per STATE_DELETE period and adds one
		// pending edit each time, expecting an insert later.
		if (selectionStartWithoutLineBreak!= this.length()) {
			if (editState==EditState.STATE_EDIT){			// 非末尾删除时进入删除状态并隐藏键盘
				this.editState=EditState.STATE_DELETE;
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);
			}
			this.pendingEdits++;
		}
		editableWithoutLineBreak.delete(deleteDestinationStart,
				deleteDestinationEnd);
		
		Editable withLineBreak=copyEditable();
		getEditableText().delete(0, getEditableText().length());	// 清空编辑框
		getEditableText().append(withLineBreak);
		// The cursor lands where the removed span began, e.g. 4 after deleting 4 to 8, so repeated
		// backspaces walk left.
		this.setSelection(deleteDestinationStart);				// 光标置于退格字符前
		onMyTextChange();
		return true;
	}

	// 复制一份原始编辑内容
	private Editable copyEditable(){
		// A new Editable is built, so the view's text and the backing buffer are separate objects
		// and clearing one leaves the other intact.
		return Editable.Factory.getInstance().newEditable(editableWithoutLineBreak);
	}
	
	// 获取原始编辑字符序列 Editable（过滤掉换行符）
	public Editable getEditableWithoutLineBreak() {
		// Returns the live buffer; changes made through it skip the counters, the view refresh and
		// the listener.
		return editableWithoutLineBreak;
	}
	
	// 获取对齐后的光标位置
	public int getSelectionStartWithoutLineBreak(){
		int selectionStartWithoutLineBreak;
		selectionStartWithoutLineBreak=this.getSelectionStart();
		// Rounds up to the next span boundary, so 5 and 7 become 8; positions already on a span
		// boundary are unchanged.
		if(selectionStartWithoutLineBreak%spanLength!=0)
			selectionStartWithoutLineBreak+=spanLength-selectionStartWithoutLineBreak%spanLength;
		return selectionStartWithoutLineBreak;
	}
	
	public void onMyTextChange(){
		// Does nothing when no listener has been set.
		if(this.myTextChangeListener!=null)
			this.myTextChangeListener.onMyTextChange();
	}
	
	public MyTextChangeListener getMyTextChangeListener() {
		return myTextChangeListener;
	}

	public void setMyTextChangeListener(MyTextChangeListener myTextChangeListener) {
		this.myTextChangeListener = myTextChangeListener;
	}
	public int getCurrentWordsNum() {
		return currentWordsNum;
	}
	/**
	 * STATE_EDIT means edits go at the end; STATE_DELETE follows a delete made away from the end.
	 */
	public enum EditState{
		STATE_EDIT,
		STATE_DELETE
	}

	/*首先要计算出已经填写的个数，再计算出个数占几行*/
	public void setAllNum(int allNum) {
		this.allNum = allNum;
	}
	public int getHang (){
		// Rows for allNum, which the edit methods never update; e.g. 20 at 9 per row gives 2, and
		// the remainder 2 raises it to 3.
		int hang = allNum/wordsPerLine;
		if(allNum%wordsPerLine!=0 && hang != 0){
			hang++;
		}
		return hang;
	}
}
