/*
 * Uncaught-exception handler that turns a crash into text: the message, its stack frames, then one
 * level of cause, in the same layout AppLogger.logThrowable uses. It writes that text to logcat
 * and appends it to the last-crash file on external storage. It then hands the crash on to the
 * default handler that existed when the instance was built, or ends the process itself.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

import android.os.Environment;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.net.HttpResult;
import cn.org.bjca.anysign.android.R3.api.view.ColorListener;

/**
 *
 * 系统崩溃错误处理器
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String LAST_CRASH_PATH=Environment.getExternalStorageDirectory() + "/AnySign/lastCrash.txt";
	public static final String LOG_PATH=Environment.getExternalStorageDirectory() + "/AnySign/log.txt";
	private ColorListener reporter=null;
	/**
	 * Read once when the instance is created, so it holds the default handler in place at that
	 * moment; installing this instance later does not change it.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	@Override
	public final void uncaughtException(Thread arg0, Throwable arg1) {
		// 记录错误信息
		String msg="";
		msg+=arg1.getMessage();
		for(StackTraceElement r: arg1.getStackTrace()){
			msg+= "at:"+r.getClassName()+"."+r.getMethodName()+ "(" + r.getFileName()+ ":"+r.getLineNumber()+")"+"\n";
		}
		
		msg+="Caused by:";

		if(arg1.getCause()!=null){
			msg+=arg1.getCause().getMessage()+"\n";
			for(StackTraceElement r: arg1.getCause().getStackTrace()){
				msg+= "at:"+r.getClassName()+"."+r.getMethodName()+ "(" + r.getFileName()+ ":"+r.getLineNumber()+")"+"\n";
			}
		}else{
			msg+="null pointer exception" ;
		}
		
		Log.e("AnySignLogger", msg);
		HttpResult.appendString(msg, LAST_CRASH_PATH, true);
		if (previousHandler != null) {
			previousHandler.uncaughtException(arg0, arg1);
		} else {
			// With no earlier handler, the process is killed here, and exit status 10 is the
			// fallback.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}

	}

	private ColorListener getReporter() {
		return reporter;
	}

	private void setReporter(ColorListener reporter) {
		this.reporter = reporter;
	}
}
