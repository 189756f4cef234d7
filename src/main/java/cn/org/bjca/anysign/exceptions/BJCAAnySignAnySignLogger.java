/*
 * Thin wrapper over Android Log that sends every message under one tag and gates most calls on
 * LOG_ENABLED. Helpers turn the current thread's stack, or a Throwable and its direct cause, into
 * multi-line text "at:Class.method(File:line)". saveExceptionInfo routes that text through
 * e(String). printMemoryUsage reports Java heap figures from MemoryUtils and native heap figures
 * from Debug, and neither depends on the flag.
 */
package cn.org.bjca.anysign.exceptions;

import android.os.Debug;
import android.util.Log;

import cn.org.bjca.anysign.memory.MemoryUtils;

import java.util.Date;

public class BJCAAnySignAnySignLogger {
	
	public static final String TAG = "AnySignLogger";
	
	
	public static final void e(String msg){
		if (LOG_ENABLED)
			Log.e(TAG ,msg);
	}
	
	
	/**
	 * This is a compile-time constant, so setting it to false lets the compiler drop every guarded
	 * Log call. It can be declared after the methods that read it.
	 */
	private static final boolean LOG_ENABLED = 
		true;
		
	
	public static final void d(String msg){
		if (LOG_ENABLED)
			Log.d(TAG ,msg);
	}
	
	
	
	public static final void v(String msg){
		if (LOG_ENABLED)
			Log.v(TAG ,msg);
	}
	
	
	
	public static final void w(String msg){
		if (LOG_ENABLED)
			Log.w(TAG ,msg);
	}
	
	
	/**
	 * Logs whatever LOG_ENABLED is set to. The trace lists every frame of the current thread,
	 * including getStackTrace and w_full themselves as well as the callers.
	 */
	public static final void w_full(String str){
		String strToLog = str+"\n";
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (StackTraceElement el : elements){
			if (el != null){
				strToLog += "at:"+el.getClassName()+"."+el.getMethodName()+"("+el.getFileName()+":"+el.getLineNumber()+")\n";
			}
		}
		
	
		android.util.Log.w(TAG, strToLog);
	}
	
	
	public static final void i(String info){
		if (LOG_ENABLED)
			Log.i(TAG ,info);
		
	}
	
	
	
	/**
	 * Prefixes msg with the class, method and line of the exception's topmost frame, for example
	 * "com.x.Foo.run():42 :msg".
	 */
	public static final void e(Exception ex, String msg){
		if (LOG_ENABLED){
			StackTraceElement[] elements = ex.getStackTrace();
			StackTraceElement element = elements[0];
			
			Log.e(TAG ,element.getClassName()+"."+element.getMethodName()+"()"+":"+element.getLineNumber()+" :"+msg);
		}
	}
	
	
	/**
	 * The exception argument is not read here or in the v, w and i variants below; only msg is
	 * logged.
	 */
	public static final void d(Exception ex, String msg){
		if (LOG_ENABLED)
			Log.d(TAG ,msg);
	}
	

	public static final void v(Exception ex, String msg){
		if (LOG_ENABLED)
			Log.v(TAG ,msg);
		
	}
	

	public static final void w(Exception ex, String msg){
		if (LOG_ENABLED)
			Log.w(TAG ,msg);
		
	}

	
	public static final void i(Exception ex, String msg){
		if (LOG_ENABLED)
			Log.i(TAG , msg);
	}
	
		
	/**
	 * Builds the message, each frame, "Caused by:", and then the direct cause's message and
	 * frames. Deeper causes are not followed. With no cause, the fixed text "null pointer
	 * exception" is appended instead.
	 */
	public static final void saveExceptionInfo(Throwable ex, boolean ui_thread){
		String strToLog = "";
		strToLog += ex.getMessage();
		
		StackTraceElement[] elements = ex.getStackTrace();
		Throwable cause = ex.getCause();
		
		for (StackTraceElement el : elements){
			// Each frame ends with a newline, but the message just before the first frame does
			// not.
			strToLog += "at:"+el.getClassName()+"."+el.getMethodName()+"("+el.getFileName()+":"+el.getLineNumber()+")\n";
		}
		
		strToLog += "Caused by:";
		
		if (null != cause)
		{
			strToLog += ex.getCause().getMessage()+"\n";
			
			StackTraceElement[] els = cause.getStackTrace();
			for (StackTraceElement el : els){
				strToLog += "at:"+el.getClassName()+"."+el.getMethodName()+"("+el.getFileName()+":"+el.getLineNumber()+")\n";
			}
		}else{
			strToLog += "null pointer exception";
		}
		e(strToLog);
	}
	
	

	public static final void saveLogIfDebug(String str, boolean ui_thread){
		saveLog(str, ui_thread);
	}
	
	
	
	public static final void saveLog(String msg, boolean ui_thread){
		
	
		new Date();
		
		String method_line = getClsAndLineStr();
		
		String log = "";
		
		if (method_line != null){
			log = String.format(":%30s", method_line);
		}
		
		return;
	}
	

	public static final int getLineNumber(){
		int invoke_line = 0;
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if (elements.length >= 2 && elements[2] != null){
			invoke_line = elements[2].getLineNumber();
		}
		return invoke_line;
	}
	

	/**
	 * Formats the frame at index 2 as "class:line", for example "com.x.Foo:42". It returns null
	 * when the trace has fewer than three frames.
	 */
	public static final String getClsAndLineStr(){
		String cls_method = null;
		
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if (elements != null && elements.length >= 3){
			cls_method = String.format("%s:%d", elements[2].getClassName(), elements[2].getLineNumber());
		}
		return cls_method;
	}
	
	
	
	public static final void printMemoryUsage(){
		// sizes are reported in KB (bytes >> 10)
		Log.i(TAG,
				String.format("Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
						MemoryUtils.totalMemory() >> 10,
						MemoryUtils.usedMemory() >> 10,
						MemoryUtils.maxMemory() >> 10)
		);
		// The shift by 10 divides by 1024, so 3145728 native bytes print as 3072.
		Log.i(TAG,
				String.format("Memory usage native : native heap allocated: %d KB, free: %d KB",
						Debug.getNativeHeapAllocatedSize() >> 10,
						Debug.getNativeHeapFreeSize() >> 10)
		);
	}
	
	
	
	
	/**
	 * Builds the same text as w_full but returns it instead of logging it.
	 */
	private static final String buildStackTraceString(String msg){
		String strToLog = msg+"\n";
		
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (StackTraceElement el : elements){
			if (el != null){
				strToLog += "at:"+el.getClassName()+"."+el.getMethodName()+"("+el.getFileName()+":"+el.getLineNumber()+")\n";
			}
		}
		return strToLog;
	}
	
	
}
