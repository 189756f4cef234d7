/*
 * Static logging helpers that write to logcat under one tag, and append text to files at
 * CrashHandler paths through FileManager. Exception overloads of e() add the throwing frame.
 * saveExceptionInfo flattens a throwable and its first cause into one string, logs it, then writes
 * it to the crash file. saveLog stamps each entry with a GMT date and a caller frame.
 * printMemoryUsage logs Java heap and native heap figures from MemoryMonitor.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

import android.util.Log;

import cn.org.bjca.anysign.android.api.system.MemoryMonitor;

import java.util.Date;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;

public class AnySignLogger {
	public static final String TAG = "AnySignLogger";
	/**
	 * Compile-time constant; the Exception overloads of d, v, w and i and saveLogIfDebug check it
	 * before logging.
	 */
	private static final boolean debug = true;

	public static final void e(String message) {
		Log.e(TAG, message);
	}

	public static final void d(String message) {
		Log.d(TAG, message);
	}

	public static final void v(String message) {
		Log.v(TAG, message);
	}

	public static final void w(String message) {
		Log.w(TAG, message);
	}

	/**
	 * Logs the message followed by every frame of the current thread's stack, including this
	 * logger's own frames.
	 */
	public static final void w_full(String message) {
		Log.w(TAG, getFullTraceMsg(message));
	}

	public static final void i(String message) {
		Log.i(TAG, message);
	}

	public static final void e(Exception e, String message) {
		// Uses only the innermost frame, so the log shows where the exception was created, such as
		// "a.B.run():42 :msg".
		final StackTraceElement stacktrace = e.getStackTrace()[0];

		Log.e(
				TAG,
				stacktrace.getClassName() + "." + stacktrace.getMethodName()
						+ "():" + stacktrace.getLineNumber() + " :" + message);
	}

	/**
	 * The exception argument is ignored here and in the v, w and i overloads; only the message is
	 * logged.
	 */
	public static final void d(Exception e, String message) {
		if (debug)
			Log.d(TAG, message);
	}

	public static final void v(Exception e, String message) {
		if (debug)
			Log.v(TAG, message);
	}

	public static final void w(Exception e, String message) {
		if (debug)
			Log.w(TAG, message);
	}

	public static final void i(Exception e, String message) {
		if (debug)
			Log.i(TAG, message);
	}

	/**
	 * Only the direct cause is expanded; deeper causes are not walked.
	 */
	public static final void saveExceptionInfo(Throwable e, boolean append) {

		String res = "";
		res += e.getMessage();
		StackTraceElement[] elements = e.getStackTrace();
		Throwable cause = e.getCause();

		for (StackTraceElement obj : elements) {
			res += ("at:" + obj.getClassName() + "." + obj.getMethodName()
					+ "(" + obj.getFileName() + ":" + obj.getLineNumber() + ")\n");
		}

		res += "Caused by:";

		if (null != cause) {
			res += (e.getCause().getMessage() + "\n");

			elements = cause.getStackTrace();
			for (StackTraceElement obj : elements) {
				res += ("at:" + obj.getClassName() + "." + obj.getMethodName()
						+ "(" + obj.getFileName() + ":" + obj.getLineNumber() + ")\n");
			}
		} else {
			// When there is no cause, this fixed text follows "Caused by:".
			res += "null pointer exception";
		}

		// Logs to logcat first, then writes the LAST_CRASH_PATH file, passing append through.
		e(res);

		FileManager
				.saveStringToDefaultSdPath(res, CrashHandler.LAST_CRASH_PATH, append);
	}

	public static final void saveLogIfDebug(String content, boolean append) {
		if (debug)
			saveLog(content, append);
	}

	public static final void saveLog(String content, boolean append) {
		Date date = new Date();

		String line = getClsAndLineStr();
		if (null != line) {
			// Right-aligns the caller in 30 characters after a colon, so "Foo:12" becomes ":" plus
			// 24 spaces plus "Foo:12".
			line = String.format(":%30s", line);
		}

		// The entry has no trailing newline, so separate calls are not split into lines by this
		// method.
		FileManager.saveStringToDefaultSdPath(date.toGMTString() + (line == null ? "" : line) + "\t:\t" + content,
				CrashHandler.LOG_PATH, append);
	}

	public static final int getLineNumber() {
		final StackTraceElement[] arr = Thread.currentThread().getStackTrace();

		if (arr.length >= 2) {
			final StackTraceElement obj = arr[2];

			if (null != obj) {
				return obj.getLineNumber();
			}
		}

		return 0;
	}

	public static final String getClsAndLineStr() {
		final StackTraceElement[] elements = Thread.currentThread()
				.getStackTrace();

		// Index 2 of the current thread's trace is taken as the caller frame; with fewer than
		// three frames, null is returned and saveLog omits the location.
		if (null != elements && elements.length >= 3) {
			return String.format("%s:%d", elements[2].getClassName(),
					elements[2].getLineNumber());
		}

		return null;
	}
	
	public static final void printMemoryUsage() {
		
		// Each shift by 10 divides by 1024, so 2097152 becomes 2048 in the text labeled KB.
		String print = String.format(
				"Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
				MemoryMonitor.getTotalMemory() >> 10,
				MemoryMonitor.getAllocatedMemory() >> 10,
				MemoryMonitor.getHeapSizeLimit() >> 10);
		Log.i(TAG, print);
		
		print = String.format(
				"Memory usage native : native heap allocated: %d KB, free: %d KB",
				MemoryMonitor.getNativeHeapAllocatedSize() >> 10,
				MemoryMonitor.getNativeHeapFreeSize() >> 10);
		Log.i(TAG, print);
	}
	private static final String getFullTraceMsg(String msg) {
		String ret = msg + "\n";

		StackTraceElement[] arr = Thread.currentThread().getStackTrace();

		for (StackTraceElement obj : arr) {
			if (null != obj) {
				ret += ("at:" + obj.getClassName() + "." + obj.getMethodName()
						+ "(" + obj.getFileName() + ":" + obj.getLineNumber() + ")\n");
			}
		}

		return ret;
	}
}
