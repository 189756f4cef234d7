/*
 * Tracks a scale and a translation alongside an android.graphics.Matrix, updating the float fields
 * with each post-scale or post-translate applied to it. setBaseTransform sets a base transform,
 * and applyMatrix rebuilds the matrix from it, dropping any zoom or pan posted since. Separate
 * static helpers write messages to Android's log under one tag or append them to files named by
 * CrashHandler through HttpResult.appendString. The no-argument constructor leaves the matrix null
 * and every float zero, so the transform methods need the Matrix constructor.
 */
package cn.org.bjca.anysign.android.R3.api.view;

import android.graphics.Matrix;
import android.os.Debug;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.database.SignatureStore;
import cn.org.bjca.anysign.android.R3.api.exceptions.CrashHandler;
import cn.org.bjca.anysign.android.R3.api.net.HttpResult;

import java.util.Date;

public class ZoomMatrix {

	/**
	 * Current total scale; the zoom methods multiply it and applyMatrix resets it to baseScale.
	 */
	private float scale;
	private float translateX;
	private float translateY;
	/**
	 * Base translation set by setBaseTransform; applyMatrix copies it into translateX and
	 * translateY.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Product of all factors passed to setBaseTransform.
	 */
	private float baseScale;
	private Matrix matrix;
	/**
	 * Pivot of the last zoomAt or zoomTo call; zoom leaves it unchanged.
	 */
	public float pivotX;
	public float pivotY;

	public final Matrix getMatrix() {
		return matrix;
	}

	public ZoomMatrix(Matrix matrix) {
		scale = 1.0f;
		translateX = 0.0f;
		translateY = 0.0f;
		lastX = 0.0f;
		lastY = 0.0f;
		baseScale = 1.0f;
		this.matrix = matrix;
	}

	public final void applyMatrix() {
		Matrix matrix = this.matrix;
		translateX = lastX;
		translateY = lastY;
		scale = baseScale;
		// The matrix is rebuilt as scale then translate, so the translation is not scaled. For
		// example, base scale 2 and base (10, 20) map point (5, 5) to (20, 30).
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
	}

	public final void setBaseTransform(float x, float y, float factor) {
		lastX = x;
		lastY = y;
		// Factors compound across calls, so two calls with 2 leave a base scale of 4, while x and
		// y are replaced.
		baseScale *= factor;
		applyMatrix();
	}

	public final boolean translate(float deltaX, float deltaY) {
		translateX += deltaX;
		translateY += deltaY;
		// Returns what Matrix.postTranslate returns.
		return matrix.postTranslate(deltaX, deltaY);
	}

	@SuppressWarnings("unused")
	private boolean translateTo(float x, float y) {
		// Posts only the difference from the tracked translation, then records the target.
		boolean result = matrix.postTranslate(x - translateX, y - translateY);
		translateX = x;
		translateY = y;
		return result;
	}

	public final void zoomAt(float factor, float px, float py) {
		// factor is relative to the current scale, and the point px, py stays fixed under the
		// scale.
		scale *= factor;
		matrix.postScale(factor, factor, px, py);
		pivotX = px;
		pivotY = py;
	}

	public final void zoomTo(float newScale, float px, float py) {
		// Turns the absolute target into a relative factor, e.g. scale 2 and newScale 3 give 1.5.
		// A scale of zero makes the factor infinite or NaN.
		float factor = newScale / scale;
		matrix.postScale(factor, factor, px, py);
		scale = newScale;
		pivotX = px;
		pivotY = py;
	}

	public final void zoom(float factor) {
		scale *= factor;
		// Scales about the origin.
		matrix.postScale(factor, factor);
	}

	public final float getScale() {
		return scale;
	}

	public final float getRelativeScale() {
		// Scale relative to the base, e.g. 3 over 1.5 gives 2.
		return scale / baseScale;
	}

	public final float getBaseScale() {
		return baseScale;
	}

	public final float getTranslateY() {
		return translateY;
	}

	public final float getTranslateX() {
		return translateX;
	}

	public final float getLastY() {
		return lastY;
	}

	public final float getLastX() {
		return lastX;
	}

	public ZoomMatrix() {}

	/**
	 * Gates logException and the private debug, verbose, warn and info helpers.
	 */
	private static final boolean DEBUG = true;
	private static String TAG = "AnySignLogger";
	public static void logError(String msg) {
		Log.e(TAG, msg);
	}
	private static void logDebug(String msg) {
		Log.d(TAG,msg);
	}
	private static void logVerbose(String msg) {
		Log.v(TAG,msg);
	}
	public static void logWarning(String msg) {
		Log.w(TAG,msg);
	}
	public static void logWarningTrace(String msg) {
		msg += "\n";
		// Appends every frame of the current thread's stack, including the frames of this call
		// itself.
		for (StackTraceElement stacktrace : Thread.currentThread().getStackTrace()) {
			if (stacktrace != null) {
				msg += "at:" + stacktrace.getClassName() + "." + stacktrace.getMethodName()
						+ "(" + stacktrace.getFileName() + ":" + stacktrace.getLineNumber() + ")\n";
			}
		}
		Log.w(TAG,msg);
	}
	private static void logInfo(String msg) {
		Log.i(TAG,msg);
	}
	public static void logException(Exception e,String msg) {
		if (DEBUG) {
			// Only the top frame is used; an exception with an empty stack trace makes index 0
			// throw ArrayIndexOutOfBoundsException.
			final StackTraceElement stacktrace = e.getStackTrace()[0];
			logError( stacktrace.getClassName() + "." + stacktrace.getMethodName()
					+ "():" + stacktrace.getLineNumber() + " :" +msg);
		}
	}
	private static void debug(String msg) {
		if (DEBUG) logDebug(msg);
	}
	private static void verbose(String msg) {
		if (DEBUG) logVerbose(msg);
	}
	private static void warn(String msg) {
		if (DEBUG) logWarning(msg);
	}
	private static void info(String msg) {
		if (DEBUG) logInfo(msg);
	}
	public static void logThrowable(Throwable throwable,boolean isKeika) {
		String Error;
		// Concatenating with an empty string turns a null message into the text null.
		String errorType = "" + throwable.getMessage();
		StackTraceElement[] trace = throwable.getStackTrace();
		Throwable cause = throwable.getCause();
		for (StackTraceElement temp : trace) {
			errorType += "at:" + temp.getClassName() + "." +
					temp.getMethodName() + "(" + temp.getFileName()
					+ ":" + temp.getLineNumber() + ")\n";
		}
		// The message and its frames are followed by Caused by: and either the cause's message and
		// frames or a fixed text. The whole is logged at error level and appended to
		// CrashHandler.LAST_CRASH_PATH.
		Error = errorType + "Caused by:";
		if (cause != null) {
			Error += throwable.getCause().getMessage() + "\n";
			for (StackTraceElement temp : cause.getStackTrace()) {
				Error += "at:" + temp.getClassName() + "." +
						temp.getMethodName() + "(" + temp.getFileName()
						+ ":" + temp.getLineNumber() + ")\n";
			}
		} else {
			Error += "null pointer exception";
		}
		logError(Error);
		HttpResult.appendString(
				Error, CrashHandler.LAST_CRASH_PATH, true);
	}
	public static void log(String logContent,boolean isKeika) {
		// Always passes true on to writeLog, whatever isKeika is.
		writeLog(logContent,true);
	}
	public static void writeLog(String logContent,boolean isKeika) {
		Date infDate = new Date();
		String time = null;
		String logStr;
		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
		// The frame at index 2 becomes class:line, and %30s right-aligns it in 30 characters, e.g.
		// a.B:12 gets 24 leading spaces.
		if (stElements != null && stElements.length >= 3) {
			String className = stElements[2].getClassName();
			int lineNumber = stElements[2].getLineNumber();
			time = String.format("%s:%d", className, lineNumber);
		}
		if (time != null)
			time = String.format(":%30s", time);
		logStr = infDate.toGMTString() + time;
		// The concatenation above is never null, so the written line is the location, a
		// tab-colon-tab separator and the content. With no frame found, the location prints as
		// null.
		if (logStr != null)
			logStr = time + "\t:\t" + logContent;
		else
			logStr = "";

		// isKeika is passed through to HttpResult.appendString, together with
		// CrashHandler.LOG_PATH.
		HttpResult.appendString(logStr, CrashHandler.LOG_PATH,isKeika);
	}

	private static int getCallerLineNumber() {
		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
		int lineNumber = 0;
		if (stElements.length >= 2) {
			if (stElements[2] != null) {
				lineNumber = stElements[2].getLineNumber();
			}
		}
		// 0 when the frame at index 2 is null.
		return lineNumber;
	}

	public static String getCallerLocation() {
		String result = null;
		String time;
		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
		if (stElements != null && stElements.length >= 3) {
			String className = stElements[2].getClassName();
			int lineNumber = stElements[2].getLineNumber();
			time = String.format("%s:%d", className, lineNumber);
			result = time;
		}
		// Null when the stack has fewer than three frames; otherwise the class:line of the frame
		// at index 2.
		return result;
	}

	private static void logMemoryUsage() {
		// Shifting right by 10 divides by 1024, turning byte counts into the KB the labels show.
		Log.i("AnySignLogger", String.format("Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB", SignatureStore.getHeapSize()>>10,SignatureStore.getUsedMemory()>>10, SignatureStore.getMaxMemory()>>10));
		Log.i("AnySignLogger", String.format("Memory usage native : native heap allocated: %d KB, free: %d KB",Debug.getNativeHeapAllocatedSize()>>10,Debug.getNativeHeapFreeSize() >>10));
	}

	private static String appendStackTrace(String logContent) {
		String callers = "";
		logContent = logContent + "\n";
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElement : stack) {
			if (stackTraceElement != null) {
				// Uses the same at:class.method(file:line) format as logWarningTrace, but the text
				// is returned instead of logged.
				callers = "at:" + stackTraceElement.getClassName() + "."
						+ stackTraceElement.getMethodName() + "("
						+ stackTraceElement.getFileName() + ":"
						+ stackTraceElement.getLineNumber() + ")\n";
				logContent += callers;
			}
		}

		return logContent;
	}

}
