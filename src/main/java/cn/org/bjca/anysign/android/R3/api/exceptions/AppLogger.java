/*
 * Static logging helpers that send messages to Android logcat under one shared tag and copy some
 * of them to files. The level methods pass text straight to Log, while logStackTrace and
 * formatStack append the current thread's stack frames to the message. logThrowable formats an
 * exception and its direct cause, logs it at error level and appends it to the crash file path
 * held by CrashHandler. logWithTimestamp prefixes the caller's class and line, read from the
 * current stack, and appends the result to CrashHandler's log path. File writes go through
 * HttpResult and ZoomMatrix helpers.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

import android.os.Debug;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.database.SignatureStore;
import cn.org.bjca.anysign.android.R3.api.net.HttpResult;
import cn.org.bjca.anysign.android.R3.api.view.ZoomMatrix;

import java.util.Date;

/**
 * 
 * 日志类，负责日志输出到logcat及其它文件
 *
 */
public final  class AppLogger {
	
	/**
	 * Shared logcat tag; CrashHandler writes its crash text under the same literal tag, so both
	 * appear together in logcat.
	 */
	private static String TAG = "AnySignLogger";
	
	private static final  boolean DEBUG_ENABLED = true;
	
	
	public static final  void logError(String msg){
		Log.e(TAG, msg);
		
	}
	private static final  void logDebug(String msg){
		Log.d(TAG, msg);
		
	}
	
	private static final  void logVerbose(String msg){
		Log.v(TAG, msg);
		
	}
	public static final  void logWarn(String msg){
		Log.w(TAG, msg);
		
	}
	/**
	 * Every non-null frame of the current thread's stack is appended one per line, including this
	 * logger's own frame.
	 */
	public static final  void logStackTrace(String msg){
		msg += "\n";
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		
		for (StackTraceElement r : stack) {
			if(r!=null)
			msg += "at:" + r.getClassName() + "." + r.getMethodName()+ "(" + r.getFileName()+ ":" + r.getLineNumber() + ")" + "\n";
		}
		Log.w(TAG, msg);
		
	}
	private static final  void logInfo(String msg){
		Log.i(TAG, msg);
		
	}
	/**
	 * Only the top frame of e's stack is used, giving class.method():line before msg; an exception
	 * with an empty stack trace makes stack[0] throw ArrayIndexOutOfBoundsException.
	 */
	public static final  void logException(Exception e,String msg){
		StackTraceElement[] stack = e.getStackTrace();
		StackTraceElement element = stack[0];
		
		Log.e(TAG,element.getClassName()+"."+element.getMethodName()+"():"+element.getLineNumber()+" :"+msg);
	}
	private static final  void logDebugLine(String msg){
		Log.d(TAG, msg);
	}
	
	private static final  void logVerboseLine(String msg){
		Log.v(TAG, msg);
		
	}
	private static final  void logWarnLine(String msg){
		Log.w(TAG, msg);
		
	}
	private static final  void logInfoLine(String msg){
		Log.i(TAG, msg);
	
	}
	
	/**
	 * Builds the exception message, its frames, then a "Caused by:" section for one level of cause
	 * only; deeper causes are not walked.
	 */
	public static final  void logThrowable(Throwable e, boolean isToConsole) {
		String msg = "";
		msg+=e.getMessage();
		StackTraceElement[] stack = e.getStackTrace();
		Throwable cause =e.getCause();
		for (StackTraceElement r : stack) {
			msg += "at:" + r.getClassName() + "." + r.getMethodName()+ "(" + r.getFileName()
			+ ":" + r.getLineNumber() + ")" + "\n";
		}
		
		msg += "Caused by:";
		
		if(cause!=null){
			msg+=e.getCause().getMessage()+"\n";
			StackTraceElement[] causeStack = cause.getStackTrace();
			for (StackTraceElement r : causeStack) {
				msg += "at:" + r.getClassName() + "." + r.getMethodName()+ "(" + r.getFileName()
				+ ":" + r.getLineNumber() + ")" + "\n";
			}
		}else{
			// Without a cause, a fixed placeholder text follows the "Caused by:" label.
			msg += "null pointer exception" ;
		}
		Log.e(TAG, msg);
		HttpResult.appendString(msg, CrashHandler.LAST_CRASH_PATH, true);
	}
	
	public static final  void logToFile(String msg,boolean append){
		ZoomMatrix.writeLog(msg, true);
	}
	
	public static final  void logWithTimestamp(String msg,boolean append){
		Date time = new Date();
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String location = null;
		// Frame index 2 is taken as the caller's location; with fewer than three frames the
		// location stays null.
		if(stack!=null && stack.length >= 3){
			location = String.format("%s:%d",stack[2].getClassName(),stack[2].getLineNumber());
		}
		if(location!=null){
			// Right-aligns the location in a 30-character field after a colon, e.g. "Foo:12" (6
			// characters) becomes a colon, 24 spaces and "Foo:12".
			location = String.format(":%"+30+"s",location);
		}
		String before = time.toGMTString();
		// 写入文件的内容为调用位置加消息，不含时间
		msg = (before + location) == null ? "" : location + "\t:\t" + msg;
		HttpResult.appendString(msg, CrashHandler.LOG_PATH,append);
	}
	
	private static final  int getCallerLine(){
		
		
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if(stack.length >= 2 && stack[2]!=null){
			return stack[2].getLineNumber();
		}
		return 0;
	}
	
	/**
	 * Returns "ClassName:line" for frame 2, the same frame logWithTimestamp reads, or null when
	 * the stack has fewer than three frames.
	 */
	public static final String getCallerLocation(){
		
		
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if(stack!=null && stack.length >= 3){
			return String.format("%s:%d",stack[2].getClassName(),stack[2].getLineNumber());
		}
		return null;
	}
	
	/**
	 * 打印JAVA虚拟机和本地Native堆内存状态到LogCat中。
	 */
	@SuppressWarnings("unused")
	private static void logMemoryUsage() {
		// Sizes are shifted right by 10 to report kilobytes, e.g. 3,145,728 bytes >> 10 = 3072 KB.
		long heapSize = SignatureStore.getHeapSize();
		long heapAllocated = SignatureStore.getUsedMemory();
		long heapLimit = SignatureStore.getMaxMemory();
		android.util.Log.i(
				TAG,
				String.format(
						"Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
						heapSize >> 10, heapAllocated >> 10, heapLimit >> 10));

		android.util.Log.i(
				TAG,
				String.format(
						"Memory usage native : native heap allocated: %d KB,"
								+ " free: %d KB",
						Debug.getNativeHeapAllocatedSize() >> 10,
						Debug.getNativeHeapFreeSize() >> 10));
	}
	
	/**
	 * Produces the same frame listing as logStackTrace, but returns it instead of logging it.
	 */
	private static final String formatStack(String msg){
		msg += "\n";
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		
		for (StackTraceElement r : stack) {
			if(r!=null)
			msg += "at:" + r.getClassName() + "." + r.getMethodName()+ "(" + r.getFileName()+ ":" + r.getLineNumber() + ")" + "\n";
		}
		
		return msg;
	}
}
