/*
 * Writes bytes, strings and bitmaps to files, copies raw resources and files, and stores or reads
 * byte arrays under the app cache directory. Most methods catch their own exceptions, print the
 * trace, and return false or null. String variants encode with the platform default charset and
 * delegate to the byte variants. The writers differ in whether they delete an existing file first,
 * create parent directories, or append, and most report createNewFile's result rather than whether
 * the write succeeded.
 */
package cn.org.bjca.anysign.exceptions;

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

public class BJCAAnySignFileManager {

    /**
     * 10 MiB (10 × 1024 × 1024 bytes). The appending writer starts the file over once the existing
     * file grows past this size.
     */
    private static final long MAX_FILE_SIZE = 10485760;
    
	
	public static boolean savePicToDefaultSdPath(Bitmap bitmap,String file){
		boolean suc = false;
		try{
			// The name is joined to the external storage root with a slash. createNewFile's result
			// is ignored, so an existing file is overwritten.
			File savePath = new File(Environment.getExternalStorageDirectory()+"/"+file);
			savePath.createNewFile();
			FileOutputStream fops = new FileOutputStream(savePath);
			// Quality 100 is the highest JPEG setting. The method returns what compress reports.
			suc = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fops); 
			fops.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return suc;
	}
	
	public static boolean saveStringToDefaultSdPath(String data, String relatedPath){
		return saveBytesToDefaultSdPath(data.getBytes(), relatedPath);
	}
	
	
	public static boolean saveBytesToDefaultSdPath(byte[] data, String relatedPath){
		boolean success = false;
		try {
			// relatedPath is used as given, so a relative path resolves against the process
			// working directory, not the storage root.
			File saveRootPath = new File(relatedPath);
			// success comes from createNewFile, so overwriting an existing file returns false even
			// though the data is written.
			success = saveRootPath.createNewFile();
			FileOutputStream fops = new FileOutputStream(saveRootPath);
			fops.write(data);
			fops.flush();
			fops.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	public static boolean saveStringToPath(String data, String relatedPath){
		return saveBytesToPath(data.getBytes(), relatedPath);
	}
	
	
	public static boolean saveBytesToPath(byte[] data, String relatedPath){
		boolean success = false;
		try {
			File saveRootPath = new File(relatedPath);
			// Deleting first lets createNewFile below return true for the fresh file.
			if (saveRootPath.exists()){
				saveRootPath.delete();
			}
			
			// mkdirs returns false when the parents already exist, and the next line overwrites
			// that value. A path with no parent makes getParentFile null, which ends in the catch
			// with false.
			success = saveRootPath.getParentFile().mkdirs();
			success = saveRootPath.createNewFile();
			
			FileOutputStream fops = new FileOutputStream(saveRootPath);
			fops.write(data);
			fops.flush();
			fops.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	/**
	 * Returns true for any existing path, even a regular file. Otherwise it returns the mkdirs
	 * result.
	 */
	public static boolean buildPath(String path){
		try {
			File root = new File(path);
			if (root.exists()){
				return true;
			}
			return root.mkdirs();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	public static boolean saveStringToDefaultSdPath(String data, String relatedPath, boolean append){
		return saveBytesToDefaultSdPath(data.getBytes(), relatedPath, append);
	}
	
	
	public static boolean saveBytesToDefaultSdPath(byte[] data, String relatedPath, boolean append){
		boolean success = false;
		try {
			File saveRootPath = new File(relatedPath);
			
			// length() is 0 for a missing file, so nothing is deleted on the first write. Past
			// MAX_FILE_SIZE the file is removed, and the write below starts a new one.
			if (saveRootPath.length() > MAX_FILE_SIZE){
				saveRootPath.delete();
			}
			
			// true only when this call created the file. Appending to an existing file returns
			// false even after a successful write.
			success = saveRootPath.createNewFile();
			FileOutputStream fops = new FileOutputStream(saveRootPath, append);
			fops.write(data);
			fops.flush();
			fops.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static boolean copyResourceFile(Context context, int resourceId, String relatedPath) throws IOException{
		boolean created = false;
		try {
			// Replaces any file at relatedPath with the raw resource's bytes, copied in 32 KB
			// chunks. It returns whether the file was newly created, or false on any exception.
			File out = new File(relatedPath);
			if (out.exists()){
				out.delete();
			}
			out.getParentFile().mkdirs();
			created = out.createNewFile();
	        InputStream in = context.getResources().openRawResource(resourceId);
	        FileOutputStream fops = new FileOutputStream(out);
	        byte[] buffer = new byte[1024 * 32];
	        int bytesRead;  
	        while((bytesRead = in.read(buffer)) != -1) {
	           fops.write(buffer, 0, bytesRead);  
	        }
		    in.close();
		    fops.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return created;
	}
	
	
	public static boolean copyRes(String oldPath, String newPath) {
		try {
			File oldFile = new File(oldPath);
			// Gives up when the source is missing or is a directory.
			if (!oldFile.exists() || !oldFile.isFile()){
				return false;
			}
			
			File newFile = new File(newPath);
			// Creates the target if it is absent. An existing target is truncated and overwritten
			// by the output stream below.
			newFile.createNewFile();
			if (!newFile.canWrite()){
				return false;
			}
			
			FileInputStream input = new FileInputStream(oldFile);
	        FileOutputStream output = new FileOutputStream(newFile);
	        byte[] buffer = new byte[2048];
	        int bytesRead;  
	        while((bytesRead = input.read(buffer)) != -1) {
	           output.write(buffer, 0, bytesRead);  
	        }
	        output.flush();
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	
	public static String getAppCacheDir(Context ctx) {
		// The trailing slash lets callers append a relative name directly.
		return ctx.getCacheDir() + "/";
	}
	
	
	public static Uri saveBytesToAppCache(Context ctx, String relatedPath, byte[] data){
		
		try{
			// relatedPath may include subfolders, and their directories are created below. The
			// method returns a file Uri, or null on failure.
			String fullPath = ctx.getCacheDir() + "/" + relatedPath;
			File destFile = new File(fullPath);
			if (destFile.exists()){
				destFile.delete();
			}
			destFile.getParentFile().mkdirs();
			destFile.createNewFile();
		
	        FileOutputStream fops = new FileOutputStream(destFile);
	        fops.write(data);
	        
	        fops.flush();
	        fops.close();
	        return Uri.fromFile(destFile);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	public static byte[] readBytesFromAppCache(Context ctx, String relatedPath, boolean delFile){
		
		try{
			String fullPath = ctx.getCacheDir() + "/" + relatedPath;
			File destFile = new File(fullPath);
			if (!destFile.exists()){
				return null;
			}
			
	        FileInputStream fops = new FileInputStream(destFile);
	        // available() only sizes the initial buffer. The loop keeps reading until end of
	        // stream.
	        ByteArrayOutputStream bops = new ByteArrayOutputStream(fops.available());
	        int bytesRead;  
	        byte[] buffer = new byte[2048];
	        while((bytesRead = fops.read(buffer)) != -1) {
	           bops.write(buffer, 0, bytesRead);  
	        }
	        
	        bops.flush();
	        bops.close();
	        fops.close();
	        
	        // The file is deleted only after a complete read, so a failed read leaves it in place.
	        if (delFile) {
	        	destFile.delete();
	        }
	        
	        // toByteArray still works here, because closing a ByteArrayOutputStream has no effect.
	        return bops.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

}
