/*
 * Declares status codes 0 to 7 for request outcomes, which HttpPostTask passes as the first
 * constructor argument, along with a payload. The rest of the class is static file helpers:
 * writing, overwriting or appending bytes or strings, copying files or raw resources, and reading
 * and writing files in the app cache directory. These helpers share no state. Each catches its own
 * exceptions, prints the stack trace and reports failure through its return value.
 */
package cn.org.bjca.anysign.android.R3.api.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpResult {
	/**
	 * HttpPostTask uses these codes as follows: 0 body bytes, 1 no data, 2 HTTP error, 3 read
	 * timeout, 4 connect timeout, 5 other exception, 6 network unreachable, 7 connection refused.
	 */
	private static int STATUS_OK = 0;
	private static int STATUS_NO_DATA = 1;
	private static int STATUS_HTTP_ERROR = 2;
	private static int STATUS_READ_TIMEOUT = 3;
	private static int STATUS_CONNECT_TIMEOUT = 4;
	private static int STATUS_EXCEPTION = 5;
	private static int STATUS_NETWORK_UNREACHABLE = 6;
	private static int STATUS_CONNECTION_REFUSED = 7;

	private int status;
	/**
	 * HttpPostTask passes a byte[] for status 0 and a message String for the other codes.
	 */
	private Object payload;

	public HttpResult(int status, Object payload) {
	}

	public HttpResult() {
	}

	private static boolean saveBitmap(Bitmap bmp, String picName) {
		boolean result = false;
		try {
			// The file goes in the external storage root under picName. The result is that of the
			// JPEG compression at quality 100, and it is false on any exception.
			File file = new File(Environment.getExternalStorageDirectory() + "/" + picName);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static boolean writeStringFile2(String string, String filePath) {
		// String.getBytes uses the platform default charset, which is UTF-8 on Android.
		return writeBytes(string.getBytes(), filePath);
	}

	public static boolean writeBytes(byte bytes[], String filePath) {
		boolean flag = false;
		try {
			File file = new File(filePath);
			// The result is true only when the file was newly created; an existing file is still
			// truncated and rewritten, but the method returns false.
			flag = file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean writeStringFile(String string, String filePath) {
		return overwriteBytes(string.getBytes(), filePath);
	}

	public static boolean overwriteBytes(byte bytes[], String filePath) {
		boolean flag = false;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			// The mkdirs result is replaced by createNewFile, which is normally true because any
			// existing file was deleted first. A bare file name has no parent, so the exception
			// handler returns false.
			flag = file.getParentFile().mkdirs();
			flag = file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	private static boolean ensureDirectory(String filePath) {
		try {
			File file = new File(filePath);
			// This returns true whenever the path exists, even if it is a regular file.
			if (file.exists()) {
				return true;
			} else {
				return file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean appendString(String string, String filePath, boolean append) {
		return appendBytes(string.getBytes(), filePath, append);
	}

	public static boolean appendBytes(byte contents[], String filePath, boolean append) {
		boolean flag = false;
		try {
			File file = new File(filePath);
			// A file over 10 MB (10485760 bytes) is deleted, so the next write starts a fresh
			// file.
			if (file.length() > 1024 * 1024 * 10) {
				file.delete();
			}
			ensureDirectory(file.getParent());
			// The result is true only when the file had to be created. Appending to an existing 2
			// MB file writes the bytes but returns false.
			flag = file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file, append);
			fos.write(contents);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	private static boolean copyRawResource(Context c, int resId, String destFilePath) throws IOException {
		try {
			File file = new File(destFilePath);
			if (file.exists()) {
				file.delete();
			}
			file.getParentFile().mkdirs();
			boolean flag = file.createNewFile();
			InputStream is = c.getResources().openRawResource(resId);
			FileOutputStream fos = new FileOutputStream(file);
			// Copies with a 32 KB buffer (1024 << 5). The result is that of createNewFile, and it
			// is false on any exception.
			byte buffer[] = new byte[1024 << 5];
			int count = 0;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			is.close();
			fos.close();
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static final long MAX_FILE_SIZE = 1024 * 1024 * 10;

	public static boolean copyFile(String srcFilePath, String destFilePath) {
		boolean flag = false;
		try {
			File src = new File(srcFilePath);
			// A missing source, or one that is not a regular file, returns false before the
			// destination is touched.
			if (!(src.exists() && src.isFile())) {
				return flag;
			}
			File des = new File(destFilePath);
			des.createNewFile();
			if (!des.canWrite()) {
				return false;
			}
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(des);
			int len = -1;
			byte buffer[] = new byte[1024 << 1];
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			fis.close();
			// The result becomes true only after every byte has been copied.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static String getCacheDirPath(Context context) {
		// The trailing slash lets callers append a file name directly.
		return context.getCacheDir() + "/";
	}

	private static Uri writeCacheFile(Context context, String fileName, byte contents[]) {
		try {
			// Any existing file of that name is replaced. The method returns its file Uri, or null
			// on failure.
			String filePath = context.getCacheDir() + "/" + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			file.getParentFile().mkdirs();
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(contents);
			fos.flush();
			fos.close();
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] readCacheFile(Context context, String fileName, boolean isClear) {
		try {
			String srcFilePath = context.getCacheDir() + "/" + fileName;
			File file = new File(srcFilePath);
			if (!file.exists()) {
				return null;
			}
			FileInputStream fis = new FileInputStream(file);
			// available() only sets the initial buffer size; the loop still reads to the end of
			// the file.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(fis.available());
			int count = -1;
			byte buffer[] = new byte[1024 << 1];
			while ((count = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			bos.flush();
			bos.close();
			fis.close();
			// With isClear set, reading consumes the file: it is deleted after each successful read.
			if (isClear) {
				file.delete();
			}
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
