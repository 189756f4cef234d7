/*
 * Presents one table in the 'BJCADB' database as a store of byte blobs addressed by _id and
 * delegates every SQL step to a DBAdapter. open builds the table name from the key, optionally
 * prefixed with '_', points the adapter at that table and opens the database, which creates the
 * table if it is absent. setName then switches tables without reopening. Reads, writes and deletes
 * act on the adapter's current table, and close releases the database.
 */
package cn.org.bjca.anysign.android.R3.api.database;

import android.content.Context;
import android.database.Cursor;

/**
 *   存储库
 */
public final class RecordStore{

	public static RecordStore open(String prefix, Context context,boolean addPrefix){

		RecordStore store = new RecordStore();

		if(addPrefix)
			prefix = RecordStore.PREFIX + prefix;

		store.adapter = new DBAdapter(context,"BJCADB");
		store.key = prefix;
		store.context = context;

		// Set before open() so that open checks for and creates this table instead of the
		// adapter's default one.
		store.adapter.tableName = prefix;

		store.adapter.open();

		return store;
	}

	public final void setName(String name, boolean b){

		String prefix = RecordStore.PREFIX + name;

		this.key = prefix;
		this.adapter.setTable(prefix);

	}

	private CursorHolder wrapCursor(){

		Cursor cursor = adapter.queryRecords();
		CursorHolder holder = new CursorHolder();
		holder.setCursor(cursor);
		return holder;

	}

	public final boolean dropTable(String name, boolean flag){

		String prefix = RecordStore.PREFIX + name;

		return adapter.dropTable(prefix);

	}

	public final boolean dropCurrentTable(){
	  //删除当前key的 存储表
		return adapter.dropTable(key);
	}

	public final byte[] readRecord(int i){
		Cursor cursor = adapter.queryRecord(i);
		byte[] record = null;

		// Leaves record null when no row has id i.
		if(cursor.moveToFirst()){
			record = cursor.getBlob(cursor.getColumnIndex("record"));
		}
         cursor.close();
         
		return record;
	}

	public final byte[][] readAllRecords(){
		byte[][] records;
		Cursor cursor = adapter.queryRecords();

		// An empty table yields null rather than an empty array; rows are copied in the cursor's
		// order.
		if(cursor.moveToFirst()){
			int count = cursor.getCount();
			int columnIndex = cursor.getColumnIndex("record");
			records = new byte[count][];

			for(int i = 0; i < count; i++){
				records[i] = cursor.getBlob(columnIndex);
				cursor.moveToNext();
			}
			cursor.close();
			return records;
		}
		cursor.close();
		return null;
	}

	public final boolean deleteRecord(int i){
		long offset = i;
		return adapter.deleteRecord(offset);
	}

	public static String[] listTables(Context context){
	 //获取所有的存储库
		RecordStore store = new RecordStore();
		store.adapter = new DBAdapter(context,"BJCADB");
		store.adapter.open();

		Cursor cursor = store.adapter.queryTables();
		// Sized from the row count so every name fits; the names include internal tables such as
		// sqlite_sequence.
		String[] names = new String[cursor.getCount()];
		int size = 0;

		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
			names[size++] = cursor.getString(cursor.getColumnIndex("name"));
		}

		store.adapter.close();

		cursor.close();
		return names;
	}

	public final void close(){
	  //关闭存储库
		adapter.close();
	}

	// 更新第 i 条记录
	public final boolean writeRecord(int i, byte[] data, int offset, int length){

		// 先截取byte[]数组
		byte[] buffer = new byte[length];

		// Copies length bytes from offset in data and updates _id i.
		System.arraycopy(data, offset, buffer, 0, length);

		// Replaces the blob of row i with the copied slice; returns false when no row has that id.
		return adapter.updateRecord(i, buffer);

	}

	public final long appendRecord(byte[] data, int offset, int length){
         if(null == data){  
             // A null array skips the copy and goes straight to insertRecord. The record column is
             // declared not null, so insert returns -1.
             return adapter.insertRecord((byte[])null);
         }
		byte[] buffer = new byte[length];

		// Stores only data[offset .. offset+length); the result is the new _id, or -1.
		System.arraycopy(data, offset, buffer, 0, length);
		return adapter.insertRecord(buffer);

	}

	// 存储表名前缀
	private final static String PREFIX = "_";
	private String              altKey;
	private DBAdapter           adapter;
	private String              key;
	private Context             context;

	private void setContext(Context context2){
		this.context = context2;
	}

	private Context getContext(){
		return this.context;
	}

}
