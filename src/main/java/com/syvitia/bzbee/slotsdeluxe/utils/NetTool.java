/*
 * Static HTTP helpers built on HttpURLConnection: GET text, GET image bytes or streams,
 * form-encoded POSTs and a JSON-checked upload call, each blocking the calling thread until the
 * exchange ends. readStream is the shared reader that drains and closes a response body into a
 * byte array, and the GET helpers route through it. The three httpPost overloads funnel Map and
 * List parameters into the String[] version, and uploadFile builds on that result. getHtml and
 * registerGcmFromPost retry only on timeouts, up to REPEAT_COUNT attempts.
 */
package com.syvitia.bzbee.slotsdeluxe.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class NetTool {

	// 超时时最多重试50次，超过后抛出超时异常
	public static final int REPEAT_COUNT = 50;
	/**
	 * Log tag used by every log line in this class.
	 */
	public static final String TAG = "NetTool";

	// 连接超时时间
	public static final int CONNECTION_TIME_OUT = 5000;
	/**
	 * Fetches the URL as UTF-8 text through getHtml and turns any thrown exception, including the
	 * one raised after all retries time out, into a null return.
	 */
	static public String submitAdxChannel(String url) {
		try {
			return getHtml(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Each loop pass opens a new connection, so a timeout restarts the whole request; with
     * REPEAT_COUNT 50, the 50th consecutive timeout is rethrown. Other exceptions, such as an
     * unknown host, escape on the first attempt with no retry.
     */
    static public String getHtml(final String path,String code) throws Exception {
    	int triesLeft = REPEAT_COUNT;
    	String strResult = null;
    	while(triesLeft > 0) {
    		try{
	            Log.d(TAG,path);
	            URL url = new URL(path); 
	            // 建立一个远程连接句柄，此时尚未真正连接  
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	            // 设置连接超时时间为5秒  
	            conn.setRequestMethod("GET");  
	            conn.setConnectTimeout(CONNECTION_TIME_OUT);  
	            conn.setReadTimeout(CONNECTION_TIME_OUT);
	            // 发送GET请求  
	            if (conn.getResponseCode() == 200) {//200是正常
	                // 得到输入流  
	                InputStream inputStream = conn.getInputStream();  
	                // 获取字节数组  
	                byte[] data = NetTool.readStream(inputStream);
	                // The body is decoded with the caller-supplied charset name, so an unknown
	                // name throws here instead of returning text.
	                strResult = new String(data,code);
	                break;
	            }else{
	            	// A non-200 reply ends the loop without retrying and leaves strResult null, so
	            	// callers get null for both a missing page and a server error.
	            	break;
	            }
    		}catch(TimeoutException e) {
    			triesLeft--;
    			if(triesLeft <= 0) {
    				throw e;
    			}
    		}catch(SocketTimeoutException e) {
    			triesLeft--;
    			if(triesLeft <= 0) {
    				throw e;
    			}
    		}
    	}
    	// String.valueOf logs the word "null" instead of throwing when no body was read.
    	Log.d(TAG,String.valueOf(strResult));
    	return strResult;
    } 
    
    /**
     * Sends the six values as an application/x-www-form-urlencoded body and returns the reply
     * text, or null when the status is not 200; like getHtml, only timeouts trigger another
     * attempt.
     */
    static public String registerGcmFromPost(final String path,String iggid, String g_id, String d_type, String d_regid, String tz_timezone, String d_country) throws Exception
    {
    	int triesLeft = REPEAT_COUNT;
    	String strResult = null;
    	while(triesLeft > 0) {
    		try{
	            Log.d(TAG,path);
	            URL url = new URL(path);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setRequestMethod("POST");
	            conn.setUseCaches(false);
	            conn.setConnectTimeout(CONNECTION_TIME_OUT);
	            conn.setReadTimeout(CONNECTION_TIME_OUT);
	            conn.connect();
	            // 以表单形式发送注册参数
	            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	            // Each name and value is URL-encoded in UTF-8 so that '&', '=' and spaces inside a
	            // value cannot split or corrupt the form fields.
	            String postContent = URLEncoder.encode("iggid", "UTF-8") + "=" + URLEncoder.encode(iggid, "UTF-8")
	            		+ "&" + URLEncoder.encode("g_id", "UTF-8") + "=" + URLEncoder.encode(g_id, "UTF-8")
	            		+ "&" + URLEncoder.encode("d_type", "UTF-8") + "=" + URLEncoder.encode(d_type, "UTF-8")
	            		+ "&" + URLEncoder.encode("d_regid", "UTF-8") + "=" + URLEncoder.encode(d_regid, "UTF-8")
	            		+ "&" + URLEncoder.encode("tz_timezone", "UTF-8") + "=" + URLEncoder.encode(tz_timezone, "UTF-8")
	            		+ "&" + URLEncoder.encode("d_country", "UTF-8") + "=" + URLEncoder.encode(d_country, "UTF-8");
	            dos.write(postContent.getBytes());
	            dos.flush();
	            dos.close();
	            if (conn.getResponseCode() == 200) {//200是正常
	                InputStream inputStream = conn.getInputStream();
	                byte[] data = NetTool.readStream(inputStream);
	                strResult = new String(data, "UTF-8");
	            }
	            // Any completed exchange stops retrying, whatever the status code.
	            break;
    		}catch(TimeoutException e) {
    			triesLeft--;
    			if(triesLeft <= 0) {
    				throw e;
    			}
    		}catch(SocketTimeoutException e) {
    			triesLeft--;
    			if(triesLeft <= 0) {
    				throw e;
    			}
    		}
    	}
    	Log.d(TAG,String.valueOf(strResult));
    	return strResult;
    }
    
    /**
     * Returns null when the server does not answer 200; BitmapFactory also returns null when the
     * bytes are not a decodable image.
     */
    static public Bitmap getBitmap(final String urlPath) throws Exception{
    	byte[] data = getImage(urlPath);	     
    	if (data == null) {
    		return null;
    	}
	    return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    // 下载并获取图片字节数组  
    static public byte[] getImage(final String urlpath) throws Exception {  
        // Single attempt with no retry loop; any connection error propagates to the caller.
        URL url = new URL(urlpath);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        // 设置连接超时时间为5秒  
        conn.setRequestMethod("GET");  
        conn.setConnectTimeout(CONNECTION_TIME_OUT);  
        // 发送GET请求  
        if (conn.getResponseCode() == 200) {//200是正常  
            // 得到输入流  
            InputStream inputStream = conn.getInputStream();  
            // 获取字节数组  
            return NetTool.readStream(inputStream);  
        }  
        // Null, not an empty array, marks a non-200 response, which getBitmap depends on.
        return null;  
    } 
    
    //下载图片得到InputStream
    static public InputStream getImageInputStream(final String urlpath) throws Exception{
    	// The caller owns the returned stream and must close it; the connection is left open for
    	// it to read.
    	URL url = new URL(urlpath);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        // 设置连接超时时间为5秒  
        conn.setRequestMethod("GET");  
        conn.setConnectTimeout(CONNECTION_TIME_OUT);  
        // 发送GET请求  
        if (conn.getResponseCode() == 200) {//200是正常  
            // 得到输入流  
            return conn.getInputStream();
        } 
    	// Null marks a non-200 response.
    	return null;
    }
    
    /* 
     * 从InputStream中读取数据，转换成byte[] 
     */  
    static public byte[] readStream(InputStream inStream) throws Exception {  
        // Reads in 1024-byte chunks until read returns -1; an empty stream yields a zero-length
        // array.
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        try {
            while ((len = inStream.read(buffer)) != -1) {  
                outstream.write(buffer, 0, len);  
            }   
        } finally {
            // The input is closed in finally so a failed read still releases the connection's
            // stream.
            inStream.close();  
        }
        outstream.close();  
        return outstream.toByteArray();  
    } 
    
    /** 
     * post方式提交表单
     * @param actionUrl 上传路径(注：避免使用localhost或127.0.0.1这样的路径测试，因为它会指向手机模拟器，你可以使用http://10.0.2.2访问到电脑本机） 
     * @param params  请求参数  key为名字value为值  
     */  
    static public String httpPost(String actionUrl, Map<String, String> params) {  
    	
    	// A null map is treated as empty so the POST still goes out with an empty body.
    	if(null == params)
    		params = new HashMap<String, String>();
    	
    	String[] paramsStr = new String[params.size()];
    	int i = 0;
    	// Pairs follow the map's key iteration order, which a HashMap does not fix; each key and
    	// value is escaped with Uri.encode before joining.
    	for(String key : params.keySet()) {
    		paramsStr[i++] = Uri.encode(key) + "=" + Uri.encode(params.get(key));
    	}
    	
    	return httpPost(actionUrl, paramsStr);
	}
    
    /**
     * Entries must already be in key=value form; a null list becomes an empty body.
     */
    static public String httpPost(String actionUrl, List<String> params) {
    	
    	if(null == params)
    		params = new ArrayList<String>();
    	
    	// Returns whatever the String[] overload returns, including an empty string on failure.
    	return httpPost(actionUrl, params.toArray(new String[0]));
    }
    
    /** 
     * post方式提交表单
     * @param actionUrl 上传路径(注：避免使用localhost或127.0.0.1这样的路径测试，因为它会指向手机模拟器，你可以使用http://10.0.2.2访问到电脑本机） 
     * @param params  请求参数  每项形如 key=value  
     */ 
    static public String httpPost(String actionUrl, String[] params) { 
    	
		// An IOException is logged and swallowed, so the caller receives whatever text was read
		// before it, often an empty string, never null.
		HttpURLConnection con = null;
		BufferedReader in = null; 
	    StringBuffer result = new StringBuffer(); 
	    try { 
	      URL url = new URL(actionUrl);
	      con = (HttpURLConnection) url.openConnection();
	      con.setUseCaches(false);
	      con.setDoOutput(true);
	      con.setConnectTimeout(CONNECTION_TIME_OUT);
	      con.setReadTimeout(CONNECTION_TIME_OUT);

	      con.setRequestMethod("POST");
	      
	      // Null or blank entries are skipped and every kept entry is prefixed with '&'; for
	      // example {"a=1", " ", "b=2"} yields "&a=1&b=2".
	      String paramsTemp = "";
	      for (String param : params) {
	    	  if (param == null || "".equals(param.trim())) {
	    		  continue;
	    	  }
	    	  paramsTemp += "&" + param;
	      }
	      
	      byte[] b = paramsTemp.getBytes(); 
	      con.getOutputStream().write(b, 0, b.length); 
	      con.getOutputStream().flush(); 
	      con.getOutputStream().close();
	      in = new BufferedReader(new InputStreamReader(con
	          .getInputStream()));
	      String line = null;
	      
	      // Lines are appended with no separator, so a multi-line reply comes back joined into one
	      // string.
	      while ((line = in.readLine()) != null) { 
	        result.append(line); 
	      } 
	    } catch (IOException e) {
	    	Log.d(TAG, "httpPost exception: " + e.toString());
	      e.printStackTrace(); 
	    } finally { 
	      try { 
	        if (in != null) { 
	          in.close(); 
	        } 
	        if (con != null) { 
	          con.disconnect();
	        } 
	      } catch (IOException e) {
	      	Log.d(TAG, "httpPost exception: " + e.toString());
	        e.printStackTrace(); 
	      } 
	    } 
	    return result.toString();
     } 
    
    /**
     * Callback for uploadFile: onComplete on success, onError with the server's errCode or 999
     * when the reply cannot be read.
     */
    static public interface UploadFileListener {
    	public void onComplete();
    	public void onError(int errCode);
    }
    
    /** 
     * 上传文件
     * @param actionUrl 上传路径(注：避免使用localhost或127.0.0.1这样的路径测试，因为它会指向手机模拟器，你可以使用http://10.0.2.2访问到电脑本机） 
     * @param params  请求参数  key为名字value为值 
     * @param callback 上传结果回调 
     */ 
    static public void uploadFile(String actionUrl, Map<String, String> params, UploadFileListener callback) { 
    	// The reply is expected as JSON with result."0".return holding a numeric string and
    	// errCode at the top level.
    	String sRes = httpPost(actionUrl, params);
    	
    	try {
    		JSONObject jsonParent = new JSONObject(sRes);
        	// getString then Integer.valueOf means a non-numeric return value throws
        	// NumberFormatException, which lands in the catch below and reports 999.
        	int iRet = Integer.valueOf(jsonParent.getJSONObject("result")
        										.getJSONObject("0")
        										.getString("return")).intValue();
        	// Only a return value of 0 counts as failure; every other number, negative ones
        	// included, calls onComplete.
        	if(0 == iRet) {
        		int iErrCode = jsonParent.getInt("errCode");
        		if(null != callback) {
        			callback.onError(iErrCode);
        		}
        		return;
        	} else {
        		if(null != callback) {
        			callback.onComplete();
        		}
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    		if(null != callback) {
        		// Also reached when httpPost failed and returned an empty string, since that is
        		// not valid JSON.
        		callback.onError(999);
        	}
    	}
    } 
    
	// 获取HttpGet方式链接网照内容
	static public String executeHttpGet(final String url) throws Exception{
		// Uses a 3000 ms connect timeout and a 5000 ms read timeout.
		return executeHttpGet(url, 3000,5000);
	}
	
	// 获取HttpGet方式链接网照内容
	static public String executeHttpGet(final String url,int timeoutConnection,int timeoutSocket) throws Exception{
		// Returns an empty string for a non-200 status; exceptions are printed and rethrown, and
		// the connection is disconnected in every case.
		BufferedReader in = null;
		String result = "";
		HttpURLConnection httpUrlConn = null;
		try {
			URL urlObj = new URL(url);
  	      	httpUrlConn = (HttpURLConnection) urlObj.openConnection();
  			
			httpUrlConn.setRequestMethod("GET"); 
			httpUrlConn.setConnectTimeout(timeoutConnection);
			httpUrlConn.setReadTimeout(timeoutSocket);

			// 判断是否请求成功
			if (httpUrlConn.getResponseCode() == 200) {
				// 获取返回的数据（得到结果）
				try {
					in = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream()));
					
				  	httpUrlConn.getInputStream();
					
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						// Every line, the last included, gets the platform line separator, so a
						// non-empty result always ends with one.
						sb.append(line + NL);
					}
					in.close();
					result = sb.toString();
				} finally {
					if(in != null){
					    try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally{
			if(httpUrlConn != null){
				httpUrlConn.disconnect();
			}
		}
		return result;
	}
	
		// 获取HttpGet方式链接网照内容
	
		static public String executeHttpGet1(final String url) throws Exception{
			// Same behaviour as executeHttpGet(url), with the 3000 ms and 5000 ms timeouts written
			// inline.
			BufferedReader in = null;
			String result = "";
			HttpURLConnection httpUrlConn = null;
			try {
				URL urlObj = new URL(url);
	  	      	httpUrlConn = (HttpURLConnection) urlObj.openConnection();
	  	      //设置连接请求方式
				httpUrlConn.setRequestMethod("GET"); 
				httpUrlConn.setConnectTimeout(3000);
				httpUrlConn.setReadTimeout(5000);

				// 判断是否请求成功
	  	      	if (httpUrlConn.getResponseCode() == 200) {
					// 获取返回的数据（得到结果）
					try {
						in = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream()));
						
					  	httpUrlConn.getInputStream();
						
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						while ((line = in.readLine()) != null) {
							sb.append(line + NL);
						}
						in.close();
						result = sb.toString();
					} finally {
						if(in != null){
						    try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally{
				if(httpUrlConn != null){
					httpUrlConn.disconnect();
				}
			}
			return result;
		}
	
}
