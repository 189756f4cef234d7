/*
 * Manages one SQLite database file through DBOpenHelper and works on one current table at a time,
 * named by tableName. Each table's rows are an autoincrement _id plus a non-null blob record.
 * open() must run before the record and table methods, since they use the database it opens; open
 * and setTable create a missing table from the CREATE_TABLE_SQL template. A cached list of table
 * names is reread from sqlite_master only when tablesStale is set, which lets findTableState
 * answer most lookups without a query. Static helpers pack an int into two bytes and render 20
 * bytes as hex.
 */
package cn.org.bjca.anysign.android.R3.api.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBAdapter{

	/**
	 * Sets a default table name and the create-table template, whose placeholder name 'titles' is
	 * later replaced by the real table name. Marking the cache stale makes the first
	 * findTableState read sqlite_master. The database itself is not opened here.
	 */
	public DBAdapter(Context ctx, String DBName){
		tableName = "TestTable";
		CREATE_TABLE_SQL = "create table titles (_id integer primary key autoincrement, "
		                 + "record blob not null);";
		tablesStale = true;
		tableNames = new ArrayList<String>();
		this.context = ctx;
		helper = new DBOpenHelper(context, DBName);
	}

	/**
	 * 连接数据库并创建表
	 */
	public final DBAdapter open() throws android.database.SQLException{
		// Opening writable creates the database file if needed; DBOpenHelper.onCreate adds no
		// tables, so the scan below decides whether the current table must be created.
		database = helper.getWritableDatabase();
        Cursor cursor = queryTables();
        // This sentinel remains only when sqlite_master returns no rows. Otherwise, after the loop
        // the variable holds either the matching name or the last name scanned, and the check
        // below treats both non-matches the same way.
        String tableName = "TABLE_NOT_FOUND";
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            tableName = cursor.getString(cursor.getColumnIndex("name"));
            if(tableName.equals(this.tableName)){
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        if(!tableName.equals(this.tableName)){
            // Substitutes the table name into the template, so tableName '_abc' gives 'create
            // table _abc (...)'. The cache is marked stale so the new table appears on the next
            // lookup.
            database.execSQL(CREATE_TABLE_SQL.replace("titles", this.tableName));
            tablesStale = true;
        }
		return this;
	}

    /**
     * Switches the current table to the given name and creates the table first when findTableState
     * reports it missing. STATUS_CURRENT needs nothing, because tableName already equals the name.
     */
    public final void setTable(String table){
    switch(findTableState(table)){
            case STATUS_MISSING :
            {
                database.execSQL(CREATE_TABLE_SQL.replace("titles", table));
                tableName = table;
                tablesStale = true;
                break;
            }
            case STATUS_CURRENT :
            {
                break;
            }
            case STATUS_FOUND :
            case STATUS_REFRESHED :
            {
                tableName = table;
            }
        }
    }

    /**
     * 关闭数据库
     */
	public final void close(){
		database.close();
	}
 
	/**
	 * 插入一条新记录
	 */
	public final long insertRecord(byte[] data){
		ContentValues cv = new ContentValues();
        cv.put(RECORD_COLUMN, data);
		// insert returns the new row id, assigned by autoincrement, or -1 on failure.
		return database.insert(tableName, null, cv);
	}

    /**
     * Lists every table as a single 'name' column, including internal ones such as sqlite_sequence
     * that autoincrement tables create.
     */
    public final Cursor queryTables(){
        return database.query(
        "SQLITE_MASTER",
        new String[] {
            "name"
        }, 
        "type='table'",
        null,
        null,
        null,
        null);
    }

    /**
     * Returns 1 when the name is already tableName. When the cache is stale, it reloads the cache
     * from sqlite_master and returns 3 if the name is there. When the cache is fresh, it returns 2
     * if the cache holds the name. Every other case returns 0. A reload replaces the list and
     * clears tablesStale, so later lookups skip the query until a create or drop marks the cache
     * stale again.
     */
    private int findTableState(String table){
         ArrayList strings = (ArrayList)tableNames;
         boolean found = false;
    if(tableName != null && tableName.equals(table)){
        return 1;//STATUS_CURRENT
    }else if(tablesStale){
        Cursor cursor = queryTables();
        strings.clear();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            String s = cursor.getString(cursor.getColumnIndex("name"));
            tableNames.add(s);
            if(s.equals(table)){
                found = true;
            }
            cursor.moveToNext();
        }
        tablesStale = false;
        if(found){
            cursor.close();
            return 3;//STATUS_REFRESHED
        }else{
            cursor.close();
            return 0;//STATUS_MISSING
        }
    }else{

    // The cache is fresh, so this is a linear search over the names saved by the last reload.
    int i = 0;
    for(int size = strings.size(); i < size;i++){
        String name = (String)strings.get(i);
        if(name.equals(table)){
            return 2;//STATUS_FOUND
        }
      }
    }
   return 0;//STATUS_MISSING 
    }


    /**
     * Drops a table by name and marks the cache stale; a missing table returns at once. SQL errors
     * are printed and swallowed, so the result is true on every path.
     */
    public final boolean dropTable(String table){
        try{
            switch(findTableState(table)){
                case STATUS_MISSING :
                return true;
                case STATUS_CURRENT :
                // Clears tableName so the dropped name is no longer treated as current; with no
                // break, execution continues into the drop below.
                tableName = null;
                case STATUS_FOUND :
                case STATUS_REFRESHED :
                {
                    break;
                }
            }
            database.execSQL((new StringBuilder()).append("DROP TABLE ").append(table).toString());
            tablesStale = true;
        }catch(SQLException ex){
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * 删除指定记录，并将其后记录的 _id 依次减一
     */
    public final boolean deleteRecord(long _id){
        // Counts rows before deleting so the loop knows the highest _id to shift; this expects the
        // ids to run 1..count without gaps.
        Cursor cursor=queryRecords();
        long totalRecordNum=cursor.getCount();
        int    n =database.delete(tableName, (new StringBuilder()).append(ID_COLUMN).append("=").append(_id).toString(), null);
        // Moves each following row down by one in ascending order, so every target id has just
        // been freed: deleting 2 from rows 1..5 turns 3, 4, 5 into 2, 3, 4.
        for(long  i=_id+1;i< totalRecordNum+1;i++ ){
            ContentValues content1 = new ContentValues();
            content1.put("_id", i-1);
            database.update(tableName,content1, "_id=?", new String[] {String.valueOf(i)});
        }
        // Resets the autoincrement counter to the current maximum _id, or 0 when the table is
        // empty, so after deleting from 1..5 the next insert gets id 5.
        database.execSQL("UPDATE sqlite_sequence SET seq = (SELECT IFNULL(MAX(" + ID_COLUMN + "), 0) FROM " + tableName + ") WHERE name = ?", new Object[] {tableName});
        // The result reflects only whether a row matched _id; the shifts run either way.
        if(n> 0){   return true;}
        return false;
    }


	/**
	 * 获取所有存储信息
	 */
	public final Cursor queryRecords(){
		// No ordering is requested, so the row order is whatever SQLite returns.
		return database.query(tableName, new String[] {ID_COLUMN, RECORD_COLUMN}, null, null, null, null, null);
	}


	/**
	 * 根据指定的_ID参数获取存储信息
	 */
	public final Cursor queryRecord(long _id) throws SQLException{
		// A distinct query with the numeric id spliced into the selection; the cursor is moved to
		// the match, if there is one.
		Cursor mCursor = database.query(true, tableName, new String[] {ID_COLUMN, RECORD_COLUMN}, ID_COLUMN + "=" + _id,
				null, null, null, null, null);
		if(mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 更新一条存储信息
	 */
	public final boolean updateRecord(long _id, byte[] data){
		ContentValues cv = new ContentValues();
        cv.put(RECORD_COLUMN, data);
		// update returns the number of rows changed, so false means no row has that _id.
		if(database.update(tableName, cv, ID_COLUMN + "=" + _id, null) > 0){
			return true;
		}else{
			return false;
		}
	}

	private Context                context  = null;
	private DBOpenHelper           helper   = null;
	private SQLiteDatabase         database = null;

	/* ** 下面部分定义了关于创建数据库表格的属性或常量 ** */

	private static final int      STATUS_CURRENT           = 1;
    /**
     * These codes are the values findTableState returns and the ones setTable and dropTable switch
     * on.
     */
    private static final int      STATUS_FOUND             = 2;
    private static final int      STATUS_REFRESHED         = 3;
    private static final int      STATUS_MISSING           = 0;

   /**整型数转为十六进制字符串*/
    private static String      toHex(int i){     return Integer.toHexString(i);   }

    private static String                     ID_COLUMN                = "_id";
	private static String                     RECORD_COLUMN            = "record";
	/**
	 * The current table for every record method; RecordStore assigns it directly before calling
	 * open().
	 */
	public  String                            tableName;
	private String                            CREATE_TABLE_SQL;
	private static String                     TAG                      = "DBAdapter";
	private static int                        DATABASE_VERSION         = 1;
	/**
	 * True whenever tableNames may be missing a create or drop.
	 */
	private boolean                           tablesStale;
	private ArrayList<String>                 tableNames;
	private String                            pendingName;

	// 两字节编码：低字节为原值，高字节为右移4位后的值
	public static int decodeInt(byte[] buf){
	// Bytes are sign-extended when widened to int. For example, {53, 3} gives 53 | (3 << 4) = 53 |
	// 48 = 53, because the shifted bits overlap bits already in the low byte.
	return buf[0] | buf[1] << 4 ;
    }
    /**
     * Stores the low 8 bits and then the value shifted right by 4, so 53 becomes {53, 3} and 5
     * becomes {5, 0}.
     */
    public static byte[] encodeInt(int value){
         byte[] valArray = new byte[2];
     	 valArray[0] =(byte) value;
       	 valArray[1] = (byte)(value >> 4);
       return valArray;
    }

    /** 将前20个字节转为大写十六进制字符串 */
    public  static String toHexString(byte[]   digest){
      StringBuilder   builder = new StringBuilder();
      // Reads exactly the first 20 bytes, so a shorter array throws
      // ArrayIndexOutOfBoundsException. Each byte is masked to 0..255 and zero-padded, so 0x0A
      // becomes '0a' and then '0A'.
      for(int i = 0; i < 20; i++){
       	int k = digest[i] & 0xFF;
        String sHex = Integer.toHexString(k);
        if(sHex.length() < 2){  builder.append(0); }
        builder.append(sHex);
      }
     return builder.toString().toUpperCase();
   }

	/**
	 * helper and database stay null here, so open() and the record methods cannot run on an
	 * instance built this way.
	 */
	public DBAdapter(){
      
	}

}
