/*
 * File helpers for writing, appending, copying and reading bytes on device storage, plus
 * cache-directory files addressed by name. Methods that open files here catch any exception, print
 * its stack trace and report failure through their return value, so callers see false or null
 * instead of an exception. Several write methods return File.createNewFile's result, which means a
 * new file was created, not that the data was written. The text variants convert with the platform
 * default charset and delegate to the matching HttpResult methods.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cn.org.bjca.anysign.android.R3.api.net.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 文件操作工具类
 *
 */
public final class FileUtil {
	
	/**
	 * Append size limit: 10 * 1024 * 1024 = 10,485,760 bytes; appendBytes deletes a larger file
	 * before writing.
	 */
	private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;
	  
	/**
	 * 将位图保存到指定路径.
	 * @param bitmap
	 * 位图
	 * @param path
	 * 路径
	 * @return
	 * 是否保存成功
	 */
	private static boolean saveBitmap(Bitmap bitmap, String path) {
        boolean result = false;
        try {  
            // path is relative to the external storage root, e.g. "a.jpg" becomes that root plus
            // "/a.jpg"; parent folders are not created.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + path);//保存的文件名
            file.createNewFile();  
            FileOutputStream fileOutputStream = null;
            fileOutputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; compress's result is what the method
            // returns, and it stays false when an exception is thrown earlier.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);  
            fileOutputStream.flush();  
        } catch (Exception e) {
            e.printStackTrace();  
        }
        return result;
    }
  
	
	private static boolean writeTextQuietly(String text, String path){
		return HttpResult.writeBytes(text.getBytes(), path);
	}
	
   
	/**
	 * 将字节数组写至指定路径.
	 * @param data
	 * 字节数组
	 * @param path
	 * 保存路径
	 * @return
	 * 是否新建了文件
	 */
	public static boolean writeBytes(byte[] data, String path) {
		// The return value is createNewFile's result, true only if the file did not exist, so
		// overwriting an existing file still writes the data but returns false.
		boolean result = false;
		
        try {
            File file = new File(path);//保存的文件名
            result = file.createNewFile();
            
            FileOutputStream fileOutputStream = null;
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            
            fileOutputStream.flush();  
            fileOutputStream.close(); 
        } catch (Exception e) {
            e.printStackTrace();  
        }
        return result;
	}
	
	/**
	 * 将文本数据保存至指定路径.
	 * @param text
	 * 文本字符串
	 * @param path
	 * 保存路径
	 * @return
	 * 是否保存成功
	 */
	public static boolean writeTextFile(String text, String path) {
		// Delegates to HttpResult.overwriteBytes with the text's default-charset bytes and returns
		// whatever that method reports.
		return HttpResult.overwriteBytes(text.getBytes(), path);
	}
	
	/**
	 * 将数据覆盖至指定路径.
	 * @param data
	 * 数据
	 * @param path
	 * @return
	 * 是否新建了文件
	 */
	public static boolean overwriteBytes(byte[] data, String path) {
		boolean result = false;
		
        try {
            File file = new File(path);//保存的文件名
            // Deleting first lets createNewFile below return true even when the path already
            // existed.
            if(file.exists()){
                file.delete();            	
            }
            
            // This result is replaced on the next line; the call only creates missing parent
            // folders, and a path with no parent makes getParentFile null, so the method returns
            // false without writing.
            result = file.getParentFile().mkdirs();
            result = file.createNewFile();
            
            FileOutputStream fileOutputStream = null;
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            
            fileOutputStream.flush();  
            fileOutputStream.close(); 
        } catch (Exception e) {
            e.printStackTrace();  
        }
        return result;
	}
	
	
	/**
	 * 确保存在指定路径，如果不存在，则创建.
	 * @param dirPath
	 * @return
	 */
	private static boolean ensureDirectory(String dirPath) {
		try {
			File file = new File(dirPath);
			if (file.exists()) {
				return true;
			}
			return file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * 追加字符串数据至指定路径.
	 * @param text 
	 * 字符串
	 * @param path 
	 * 保存路径
	 * @param append 
	 * @return 
	 */
	public static boolean appendText(String text, String path, boolean append) {
		// Delegates to HttpResult.appendBytes with the text's default-charset bytes.
		return HttpResult.appendBytes(text.getBytes(), path, append);
	}
	
	/**
	 * 追加数据到指定路径，文件超过10MB时先删除.
	 * @param data
	 * @param path
	 * @return
	 */
	public static boolean appendBytes(byte[] data, String path, boolean append) {
		boolean result = false;
		
        try {
            File file = new File(path);//保存的文件名
            // File.length() is 0 for a missing file, so only an existing file over the limit is
            // removed; e.g. a 10,485,761-byte file is deleted and writing starts on an empty file.
            if(file.length() > MAX_FILE_SIZE){
                file.delete();            	
            }
            // True only when the file is new, either missing before or just deleted for size.
            result = file.createNewFile();
            
            FileOutputStream fileOutputStream = null;
            // With append true the data goes to the end of the file; with false the file is
            // truncated first.
            fileOutputStream = new FileOutputStream(file, append);
            fileOutputStream.write(data);
            
            fileOutputStream.flush();  
            fileOutputStream.close(); 
        } catch (Exception e) {
            e.printStackTrace();  
        }
        return result;
	}
	
	/**
	 * 将RAW资源复制至指定路径.
	 * @param context
	 * 上下文对象
	 * @param resourceId
	 * 资源流ID
	 * @param destPath
	 * 保存路径
	 * @return
	 * 是否复制成功
	 * @throws IOException
	 */
	private static boolean copyRawResource(Context context, int resourceId, String destPath) throws IOException {
		try {
			File file = new File(destPath);//保存的文件名
            if(file.exists()){
                file.delete();            	
            }
            
            // The old file is deleted and parent folders are created so the resource is written
            // from scratch; the method returns createNewFile's result.
            file.getParentFile().mkdirs();
            boolean result = file.createNewFile();
            
			InputStream inputStream = context.getResources().openRawResource(resourceId);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// Copies in 32 KB blocks until read returns -1; any exception leads to false.
			byte[] block = new byte[32768];
			int n = 0;
			while ((n = inputStream.read(block)) != -1) {
				fileOutputStream.write(block, 0, n);
			}
			inputStream.close();
			fileOutputStream.close(); 
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * 将文件复制至指定路径.
	 * @param sourceFilePath
	 * 源文件路径
	 * @param destFilePath
	 * 目标路径
	 * @return
	 * 是否复制成功
	 */
	public static boolean copyFile(String sourceFilePath , String destFilePath) {
		try {
			File srcFile = new File(sourceFilePath);
			// Returns false at once when the source is missing or is not a regular file.
			if (!(srcFile.exists() && srcFile.isFile())) {
				return false;
			}
			File destFile = new File(destFilePath);
			// Creating the destination first lets canWrite check a path that did not exist yet; an
			// existing destination is truncated by the output stream.
			destFile.createNewFile();
			if (!destFile.canWrite()) {
				return false;
			}

			FileInputStream fileInputStream = new FileInputStream(srcFile);
			FileOutputStream fileOutputStream = new FileOutputStream(destFile);
			byte[] block = new byte[2048];
			int n = 0;
			while ((n = fileInputStream.read(block)) != -1) 
			{
				fileOutputStream.write(block, 0, n);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			fileInputStream.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * 取得缓存目录路径.
	 * @param context
	 * @return
	 */
	public static String getCacheDirPath(Context context) {
		// The trailing slash lets callers append a file name directly.
		return context.getCacheDir() + "/";
	}
	
	
	/**
	 * 将数据保存或替换至指定路径.
	 * @param context
	 * @param fileName
	 * @param data
	 * @return
	 */
	private static Uri saveCacheFile(Context context, String fileName, byte[] data) {
		try {
			String path = context.getCacheDir() + "/" + fileName;
			File file = new File(path);//保存的文件名
            if(file.exists()){
                file.delete();            	
            }
            
            // fileName may contain subfolders, e.g. "a/b.bin"; mkdirs creates them under the cache
            // directory.
            file.getParentFile().mkdirs();
            file.createNewFile();
            
            FileOutputStream fileOutputStream = null;
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            
            fileOutputStream.flush();  
            fileOutputStream.close(); 
            
            // Returns a file Uri for the saved file, or null on any failure.
            return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 读取缓存文件数据，读取后删除缓存文件.
	 * @param context
	 * 上下文对象
	 * @param fileName
	 * 文件名
	 * @param deleteAfter
	 * @return
	 * 读取到的数据
	 */
	public static byte[] readCacheFile(Context context, String fileName, boolean deleteAfter) {
		try {
			String path = context.getCacheDir() + "/" + fileName;
			
			File file = new File(path);
            if(!file.exists()){
                return null;            	
            }
			
			FileInputStream fileInputStream = new FileInputStream(file);
			// available() only sizes the buffer's starting capacity; the loop reads until end of
			// stream regardless.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(fileInputStream.available());
			byte[] block = new byte[2048];
			int n = 0;
			while ((n = fileInputStream.read(block)) != -1) {
				outputStream.write(block, 0, n);
			}
			outputStream.flush();
			outputStream.close(); 
			fileInputStream.close();
			
			// With deleteAfter set, the file is removed after a full read, so a second call with
			// the same name returns null.
			if (deleteAfter) {
				file.delete();
			}
			
			return outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
