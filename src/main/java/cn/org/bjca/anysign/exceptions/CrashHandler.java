/*
 * Builds a text report of an uncaught throwable (its message, its stack frames, and those of its
 * direct cause), sends it to the logger and saves it to log.txt under external storage. It then
 * passes the throwable on to the handler that was the default when this instance was created, or
 * ends the process if there was none.
 */
package cn.org.bjca.anysign.exceptions;

import android.os.Environment;

import cn.org.bjca.anysign.core.UI.SignatureView;

/**
 * Logs each uncaught exception to logcat and writes it to log.txt under external storage.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static String lastCrashPath;
	private static String logFilePath;
	private SignatureView.SignatureOperations uiHandler;
	/**
	 * This is read once when the instance is created, so uncaughtException forwards to whatever
	 * default handler was installed before this one.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	static {
		new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/AnySign/lastCrash.txt");
		logFilePath = Environment.getExternalStorageDirectory() + "/AnySign/log.txt";
	}
	
	@Override
	public final void uncaughtException(Thread thd, Throwable ex) {
		String strToLog = "";
		strToLog += ex.getMessage();
		
		StackTraceElement[] elements = ex.getStackTrace();
		
		for (StackTraceElement el : elements){
			// Each frame becomes a line like at:Cls.method(File.java:42). The top message gets no
			// newline, so the first frame follows it on the same line.
			strToLog += "at:"+el.getClassName()+"."+el.getMethodName()+"("+el.getFileName()+":"+el.getLineNumber()+")\n";
		}
		
		strToLog += "Caused by:";
		
		// Only one level of cause is included.
		if (null != ex.getCause())
		{
			strToLog += ex.getCause().getMessage()+"\n";
			
			for (StackTraceElement e : ex.getCause().getStackTrace()){
				strToLog += "at:"+e.getClassName()+"."+e.getMethodName()+"("+e.getFileName()+":"+e.getLineNumber()+")\n";
			}
		}else{
			strToLog += "null pointer exception";
		}
		BJCAAnySignAnySignLogger.e(strToLog);
		// saveStringToPath deletes the old file first, so log.txt keeps only the most recent
		// crash.
		BJCAAnySignFileManager.saveStringToPath(strToLog, logFilePath);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thd, ex);
		} else {
			// With no earlier handler the process is killed, and System.exit runs only if
			// killProcess has not already ended it.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	
	private SignatureView.SignatureOperations getUiHandler(){
		return uiHandler;
	}

	private void setUiHandler(SignatureView.SignatureOperations uiHandler) {
		this.uiHandler = uiHandler;
	}
	
}
