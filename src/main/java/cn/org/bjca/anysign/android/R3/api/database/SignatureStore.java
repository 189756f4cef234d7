package cn.org.bjca.anysign.android.R3.api.database;

import android.content.Context;
import android.os.Debug;

import java.lang.ref.SoftReference;

/**
 *    存储类
 */
public class  SignatureStore {

    /**
     * Each suffix is appended to a caller prefix to name one table. For example, prefix "doc"
     * gives "doc_signature", and RecordStore then adds its own underscore to make
     * "_doc_signature".
     */
    private static final  String    SIGNATURE_SUFFIX= "_signature";
    private static final  String    EXTRAS_SUFFIX="_extras";
    private static final  String    VARIABLES_SUFFIX="_variables";
    private static final  String     TEMPLATES_SUFFIX = "_templates";
    private static final  String    CACHETS_SUFFIX  ="_cachets";
    private static final  String    SUCCESS_TAG_SUFFIX  ="_success_tag";
    private  Context           context;
    /**
     * This store handle is shared across calls. writeRecord and appendRecord with create false
     * reuse whatever table it last held, so an earlier call must have left it open.
     */
    private  RecordStore        store;
	private static SignatureStore instance;

	/**
	 * Returns one shared instance. The context from the first call is kept and later contexts are
	 * not used.
	 */
	public static SignatureStore getInstance(Context context){
	  		if(null == instance){
		 		instance = new SignatureStore(context);
		  	}
		return instance;
	}

    private  SignatureStore(Context    context){
	  		this.context = context;
	}



    /**
     *          删除下列存储库或数据库： $$_prefix_signature  $$_prefix_extras $$_prefix_variables $$_prefix_templates $$_prefix_cachets $$_prefix_success_tag
     *
     */
    public final boolean verifyEntry(String prefix, boolean    firstSigner, boolean    secondSigner){
        // Drops are chained with &&, so after the first failed drop the remaining tables are left
        // in place.
        try{
            store = RecordStore.open(prefix+SIGNATURE_SUFFIX, context,true);
            boolean   success=  store.dropCurrentTable();
              success = success && store.dropTable(prefix+EXTRAS_SUFFIX, true);
              success = success && store.dropTable(prefix+VARIABLES_SUFFIX, true);
              success = success && store.dropTable(prefix+TEMPLATES_SUFFIX, true);
              success = success && store.dropTable(prefix+CACHETS_SUFFIX, true);
              success = success && store.dropTable(prefix+SUCCESS_TAG_SUFFIX, true);
          // The store stays open unless secondSigner is true.
          if(secondSigner){  store.close();      }
            return  success;
        }catch(Exception  ex){ex.printStackTrace();}
        return  false;
    }


    /**
     * 删除名称中包含 prefix 的所有存储库
     */
    public final  boolean checkEntriesFor(String prefix){
            try{
                boolean  success  = true;
                // Matching is by substring, so any table whose name contains prefix anywhere is
                // dropped, not only those starting with it.
                String[]    tableNames=  RecordStore.listTables(context);
                 for(String  tableName: tableNames){
                     if(tableName.contains(prefix)){
                        // Names from listTables are already full names, so no prefix is added.
                        store = RecordStore.open(tableName, context,false);
                         // After the first failed drop, && skips the drop for later matches, but
                         // those tables are still opened and closed.
                         success = success && store.dropCurrentTable();
                         store.close();
                     }
                 }
                return success;
            }catch(Exception   ex){ex.printStackTrace();}
            return  false;
    }



    /**
     *
     * @param prefix             标签
     * @param hasFailure         状态
     * @param batch              模式
     * @param second             标识
     */
    public final  boolean   writeSuccessTag(String  prefix,  boolean    hasFailure,boolean batch, boolean second){
        // Stores "0" on failure and "1" otherwise as record 1, replacing any earlier tag.
        if(hasFailure){
           return  writeRecord(prefix+SUCCESS_TAG_SUFFIX, "0".getBytes(), batch, true);
        }
    return  writeRecord(prefix+SUCCESS_TAG_SUFFIX, "1".getBytes(), batch, true);
}

     private  boolean   hasFailureTag(String  prefix){
        byte[]   record=  getFirstRecord(prefix+SUCCESS_TAG_SUFFIX);
       // A missing tag counts as no failure. Any stored value other than "1" counts as failure.
       if(null!=  record&&(! new String(record).equals("1"))){     return  true;   }
         return false;
    }


     /**
     * @param prefix
     * @param signature
     */
    private  boolean   insertSignature(String  prefix,  String   signature, boolean batch, boolean second){
        long    id=  appendRecord(prefix+SIGNATURE_SUFFIX, signature.getBytes(), batch, second);
        if(-1L!=id){  return  true; } return  false;
   }



    /**
     * @param prefix
     * @param index
     * @param romance
     */
     public final   boolean     putExtra(String  prefix, int   index, String   romance,  boolean batch, boolean second){
         boolean    successIndex=  false;
         boolean    successRomance=false;
         // Each extra takes two consecutive records: the encoded index, then the text. Uses the
         // store already open (create false) and leaves it open.
         long    fileSize  = appendRecord(prefix+EXTRAS_SUFFIX, DBAdapter.encodeInt(index) ,false,false);
         // If the index write fails the text is not written. If only the text fails, the index
         // record stays behind.
         if(-1L!= fileSize){     successIndex=true;}else{ return false;    }
         fileSize  = appendRecord(prefix+EXTRAS_SUFFIX, romance.getBytes() ,false,false);
         if(-1L!= fileSize){     successRomance=true;}
         return   successRomance;

     }



    /**
     * @param prefix
     * @param index
     * @param signature
     * @param batch
     * @param second
     */
    public final   boolean putSignature(String  prefix, int  index, byte[]  signature,  boolean batch, boolean second){
         boolean    successIndex=  false;
         boolean    successSignature=false;
         // Same two-record layout as putExtra: the index record, then the signature bytes.
         long    fileSize  = appendRecord(prefix+SIGNATURE_SUFFIX, DBAdapter.encodeInt(index) ,false,false);
         if(-1L!= fileSize){     successIndex=true;}else{ return false;    }
         fileSize  = appendRecord(prefix+SIGNATURE_SUFFIX, signature ,false,false);
         if(-1L!= fileSize){     successSignature=true;}
         return   successSignature;
     }

    /**
     * @param prefix
     * @param variables
     * @param batch
     * @param second
     */
    public final  boolean  putVariable(String   prefix, String   variables,boolean batch, boolean second){
         // Overwrites record 1, so only the latest variables string is kept.
         return writeRecord(prefix+VARIABLES_SUFFIX, variables.getBytes(), false, false);
    }
    /**
     * @param prefix
     * @param cachetline
     * @param batch
     * @param second
     */
    public final  boolean  putCachet(String  prefix, String   cachetline,boolean    batch, boolean second){
        // Overwrites record 1, so only the latest cachet line is kept.
        return writeRecord(prefix+CACHETS_SUFFIX, cachetline.getBytes(), false, false);
    }
    /**
     * @param prefix
     * @param template
     * @param batch
     * @param second
     */
    public final   boolean  putTemplate(String   prefix, String   template,boolean    batch, boolean second){
         // Appends, so each call adds another template record.
         long  one = appendRecord(prefix+TEMPLATES_SUFFIX, template.getBytes(), false, false);
         if(-1L!=   one){ return    true;}
        return   false;
    }



    /**
     * 获取存储库中的签名
     * @param prefix
     */
    public final  byte[][]  getSignatures(String  prefix){
       // Null, not an empty array, when the table has no records.
       return readRecords(prefix+SIGNATURE_SUFFIX);
    }

    /**
     * 获取存储库中的 关于  印章的额外信息
     * 
     * @param prefix
     */
    public final  byte[][]  getExtras(String   prefix){

         return readRecords(prefix+EXTRAS_SUFFIX);
    }
  
    /**
     * 获取存储库中的变量信息
     *
     * @param prefix
     */
    public final   byte[]  getVariable(String   prefix){
        return getFirstRecord(prefix+VARIABLES_SUFFIX);
    }
    /**
     * 获取存储库中的模板
     *
     * @param prefix
     */
    public final   byte[][]   getTemplates(String   prefix){
         return readRecords(prefix+TEMPLATES_SUFFIX);
    }

    /**
     * 获取存储库中的印章
     * 
     * @param prefix
     */
    private  byte[][]   getCachets(String   prefix){
        return readRecords(prefix+CACHETS_SUFFIX);
    }

    /**
     * 获取存储库的第一条记录
     * @param table
     */
    public final byte[] getFirstRecord(String table ){
        // Opens and closes its own store. Returns null when no record has _id 1.
        store= RecordStore.open(table,context,true);
        byte[]   data= store.readRecord(1);
        store.close();
        return data;
    }

    /**
     * 根据指定的record_id 读取一条记录
     * @param table 
     * @param id
     */
    private byte[]  getRecord(String table ,int  id){
       store= RecordStore.open(table,context,true);
        byte[]  data =  store.readRecord(id);
        store.close();
      return    data;

    }


    /**
     * 修改一条记录  总是修改第一条记录
     * @param table
     * @param data
     * @param create
     * @param second
     */
      public final  boolean writeRecord(String  table,byte[] data,boolean    create, boolean second){

          // With create false the current store must already be open. setName only switches its
          // table, creating that table if it is missing.
          if(create){
              this.store = RecordStore.open(table, context,true);
          }else{
              this.store.setName(table, true);
          }
          boolean  success =false;
          // The first write inserts and later writes overwrite record 1, so the table holds a
          // single value.
          if(store.readRecord(1)==null){
              // Insert gives -1 on failure, so a positive id means the row was stored.
              success= store.appendRecord(data, 0 , data.length ) > 0L;
          }else{
              success=store.writeRecord(1, data, 0 , data.length );
          }
          // Closed only when second is true. Otherwise the store stays open for a following call
          // with create false.
          if(second){ store.close();  }
        return    success;
    }
    /**
     * 
     *
     * @param table
     * @param data
     * @param create
     * @param second
     */
     public final long   appendRecord(String table,byte[] data,boolean    create, boolean  second){

          if(create){
          this.store = RecordStore.open(table, context,true);
          }else{
           this.store.setName(table, true);
            }
          // The new row id, or -1 if the insert failed.
          long   id = store.appendRecord(data, 0 , data.length );
          if(second){store.close();  }
           return id;
      }

      /**
       * 
       * @param prefix
       */
      public final  boolean  hasRecords(String  prefix){
           // True if any table whose name contains prefix holds at least one record.
           String[]    tableNames=  RecordStore.listTables(context);
            for(String  name: tableNames){
                if(name.contains(prefix)){
                    store= RecordStore.open(name,context,false);
                    byte[][]   data=  store.readAllRecords();
                     store.close();
                      if(null!=  data&& data.length>0){  return  true;}
                }
            }
        return false;
     }

      /**
       * prefix 自己的签名存储库是否有记录
       */
      public final  boolean  hasSignatures(String  prefix){
           // Only the table getSignatures reads; a missing table is not created.
           for(String  name: RecordStore.listTables(context)){
                if(name.equals("_"+prefix+SIGNATURE_SUFFIX)){  return  null!=  loadRecords(name);  }
           }
        return false;
     }

    private byte[][]  loadRecords(String  table ){
         store= RecordStore.open(table,context,false);
         byte[][]  datas=   store.readAllRecords();
         store.close();
         return  datas;
    }

    /**
     * 获取存储库中的所有存储信息
     * @param table
     */
    public final byte[][]  readRecords(String table){
        // The store prefix is added to table here.
        store= RecordStore.open(table,context,true);
        byte[][]  datas=   store.readAllRecords();
         store.close();
        return  datas;
    }

    /***
     * 删除存储库中的记录
     * @param table
     * @param id
     */
    private boolean   removeRecord(String table, int id){
        store= RecordStore.open(table,context,true);
        boolean    success=   store.deleteRecord(id);
         store.close();
        return  success;
    }


	public SignatureStore(){}

	/**
	 * The cached reference to the runtime.
	 */
	public static SoftReference<Runtime> runtimeRef;

	/**
	 * Gets the total amount of heap source memory allocated.
	 * 
	 * @return total heap memory size
	 */
	public static long getHeapSize(){
		ensureRuntime();
		return runtimeRef.get().totalMemory();
	}

	/**
	 * Gets the amount of heap source memory actually used.
	 * 
	 * @return used memory size
	 */
	public static long getUsedMemory(){
		ensureRuntime();
		Runtime runtime;
		// Used memory is total minus free. For example, 64 MB total with 20 MB free gives 44 MB.
		return (runtime = runtimeRef.get()).totalMemory() - runtime.freeMemory();
	}

	/**
	 * Gets the maximum amount of memory available for allocation. This value may change over time depending on the
	 * implementation.
	 * 
	 * @return maximum available memory for allocation
	 */
	public static long getMaxMemory(){
		ensureRuntime();
		return runtimeRef.get().maxMemory();
	}

	/**
	 * Gets the native/c heap allocated memory size.
	 * 
	 * @return c heap memory size allocated.
	 */
	public static long getNativeHeapAllocated(){
		return Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * Gets the native/c heap free memory size.
	 * 
	 * @return c heap free memory size.
	 */
	public static long getNativeHeapFree(){
		return Debug.getNativeHeapFreeSize();
	}

	/**
	 * Ensures the cached runtime isn't null.
	 */
	public static void ensureRuntime(){
		// The Runtime is fetched again if the soft reference was cleared.
		if(runtimeRef == null || runtimeRef.get() == null){
			runtimeRef = new SoftReference<Runtime>(Runtime.getRuntime());
		}
	}

}
