/*
 * Sends a UTF-8 JSON body by HTTP POST and returns the response text, or null when anything fails.
 * post configures the connection, writes the body with a fixed length, and passes the response
 * stream to readStream. readStream joins the lines into one string. All exceptions are caught and
 * printed, and callers only see null.
 */
package cn.org.bjca.anysign.core.ocr;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BJCAAnySignHttpUtil {
	
	public static Object post(String url, String postData){

		Object result = null;
		
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		
    	try {
    		// Encoding first gives the exact byte count that setFixedLengthStreamingMode needs
    		// below. A null postData throws here, the exception is caught, and post returns null.
    		byte[] data = postData.getBytes("UTF-8");
    		URL httpurl = new URL(url);
			conn = (HttpURLConnection) httpurl.openConnection();
			conn.setConnectTimeout(5000);// 设置连接建立的超时时间
			conn.setReadTimeout(20000);// 设置网络报文收发超时时间
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("accept", "*/*");
			conn.setDoOutput(true);
			conn.setDoInput(true);  
	        conn.setRequestMethod("POST");  
	        conn.setUseCaches(false);
	        conn.setRequestProperty("content-type", "application/json; charset=UTF-8");
			
			// This must be called before getOutputStream. The bytes written must match this length
			// exactly, or the write fails.
			conn.setFixedLengthStreamingMode(data.length);
			os = conn.getOutputStream();
			os.write(data);
			os.flush();
			
			is = conn.getInputStream();// 接收服务端返回的数据
			// getInputStream throws IOException for status codes 400 and above, so an error reply
			// yields null instead of the error body.
			String resp = readStream(is);
			result = resp;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(is != null){
					is.close();
				}
				if(os != null){
					os.close();
				}
				if(conn != null){
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
        
    }
	
	/**
	 * Returns null if reading fails.
	 */
	private static String readStream(InputStream inputStream) {
		String result="";
		BufferedInputStream bufferedInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			bufferedInputStream = new BufferedInputStream(inputStream);
			inputStreamReader = new InputStreamReader(bufferedInputStream, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);
			String inputLine = "";
			StringBuffer sb = new StringBuffer();
			// readLine strips line breaks, so a body of "a\nb" comes back as "ab".
			while ((inputLine = bufferedReader.readLine()) != null) {
				sb.append(inputLine);
			}
			result = sb.toString();
		} catch (Exception e) {
			// A read error turns into null, which post returns unchanged as its result.
			result = null;
		} finally {
			try {
				if (bufferedInputStream != null)
				{
					bufferedInputStream.close();
				}
				if (inputStreamReader != null)
				{
					inputStreamReader.close();
				}
				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
			} catch (IOException e) {
				
			}
		}
		return result;
	}
	
}
