/*
 * Opens the named database file at schema version 1 through SQLiteOpenHelper. It creates no tables
 * itself, leaving that to DBAdapter, and on a version upgrade it drops only a table named 'titles'
 * before calling onCreate.
 */
package cn.org.bjca.anysign.android.R3.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * 实现打开、创建 、更新数据库操作
 */
public final class DBOpenHelper extends SQLiteOpenHelper{
	public DBOpenHelper(Context context, String DBName){
		super(context, DBName, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db){
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS titles");//删除数据库中的表 
		onCreate(db);
	}
}
