/*
 * Holds one Android Cursor that is supplied from outside through setCursor. Its count falls back
 * to 0 when no cursor is set, and a counter starting at 1 hands out increasing indexes.
 */
package cn.org.bjca.anysign.android.R3.api.database;

import android.database.Cursor;

/**
 * 
 * 游标保持类
 * 
 *
 */
public final class CursorHolder{

	public CursorHolder(){
	}

	private int getCount(){
		if(cursor != null)
			return cursor.getCount();
		else
			return 0;
	}

	/**
	 * Returns the counter's value before the increment, so the first call gives 1 and the second
	 * gives 2.
	 */
	private int nextIndex(){
		counter++;
		return counter - 1;
	}

	private void closeCursor(){
		cursor.close();
	}

	public final void setCursor(Cursor cursor){
		this.cursor = cursor;
	}

	private Cursor getCursor(){
		return cursor;
	}

	private Cursor cursor  = null;
	private int    counter = 1;

}
