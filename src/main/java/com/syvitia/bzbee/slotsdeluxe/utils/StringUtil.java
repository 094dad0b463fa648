/*
 * Conversions between Java strings and fixed-size byte buffers, either zero-terminated single-byte
 * text or little-endian 16-bit characters, plus image URL normalization, XOR over Base64 data and
 * directory creation. Each method is static and stands alone, sharing no state.
 */
package com.syvitia.bzbee.slotsdeluxe.utils;

import android.util.Log;

import com.syvitia.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringUtil {

	static public String formatImageUrl(String imageUrl) {
		if (imageUrl != null && imageUrl.length() > 0) {
			if (imageUrl.endsWith(".gif")) {
				return "";
			}
			if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
				return imageUrl.replace("https://", "http://");
			} else {
				return "http:" + imageUrl;
			}
		} else {
			return "";
		}

	}

    static public String convertBytesToString(byte[] bytesIn)
    {
        int i = 0;
        // Stops at the first zero byte, so {0x41, 0x42, 0, 0x43} decodes with the default charset
        // to "AB".
        for (i = 0; i < bytesIn.length && bytesIn[i] != 0; ++i);
        
        return new String(bytesIn, 0, i);
    }
    
    /**
     * Copies at most bytesOut.length bytes and writes a 0 terminator only if room remains; a
     * 4-byte buffer given "abcdef" gets "abcd", no terminator, and a return of 4.
     */
    static public int convertStringToBytes(byte[] bytesOut, String strMessage)
    {
        byte[] bytes = strMessage.getBytes();
        int i;
        for (i = 0; i < bytesOut.length && i < bytes.length; ++i)
        {
            bytesOut[i] = bytes[i];
        }
        if (i < bytesOut.length)
        {
            bytesOut[i] = 0;
        }
        
        return i;
    }
    
    static public String convertUtf8BytesToString(byte[] bytesIn)
    {    
        try {
        	int i = 0;
            for (i = 0; i < bytesIn.length && bytesIn[i] != 0; ++i);
        	return new String(bytesIn, 0, i, "utf-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        return new String("");
    }
    
    static public String convertWideCharBytesToString(byte[] bytesIn)
    {
    	// Each character is two bytes, low byte first; an empty or odd-length array returns ""
    	// without decoding.
    	if (bytesIn.length <= 0 || bytesIn.length % 2 != 0) return "";
    	
    	String strValue = new String();
    	for (int i = 0; i < bytesIn.length; i += 2)
    	{
	    	char value = 0;
    		value |= bytesIn[i + 0] & 0xFF; 
    		value |= (bytesIn[i + 1] & 0xFF) << 8; 
    		strValue += value;
    		// The zero character is appended before breaking, and the trim below removes it along
    		// with other edge characters at or below a space.
    		if (value == 0) break;
    	}
        
        return strValue.trim();
    }
    
    static public int convertStringToWideCharBytes(byte[] bytesOut, String strMessage)
    {
    	char[] chars = strMessage.toCharArray();
    	
    	// Writes nothing and returns 0 when the buffer is too small; otherwise "Hi" fills
    	// 'H',0,'i',0 and returns 4, with no terminator added.
    	if (bytesOut.length < 2 * chars.length) return 0;
    	
    	for (int i = 0; i < chars.length ; ++i)
        {
    		bytesOut[i * 2 + 0] = (byte)(chars[i] & 0xFF);
    		bytesOut[i * 2 + 1] = (byte)((chars[i] >> 8) & 0xFF);
        }
        
        return 2 * chars.length;
    }
    

    static public String xorBase64String(String strEncoded, String key) {
        // Decode the Base64 input and take the key as UTF-8 bytes
        try
        {
        	byte[] secret = Base64.decode(strEncoded);
        	byte[] keyArray = key.getBytes("UTF-8");
        	
        	// XOR each byte in the secret array with the corresponding byte in the key array
        	for (int i = 0; i < secret.length; i++) {
        		// The key repeats cyclically over the data, and applying the method twice with the
        		// same key gives back the original encoded bytes.
        		secret[i] ^= keyArray[i % keyArray.length];
        	}
            return Base64.encode(secret);
        }catch( Exception e ) {
        	Log.e("Exception", "convert base64 failed" + e.toString());
        	// Any failure, in decoding or during the XOR, yields null.
        	return null;
        }
    }
    
	public static void mkdir(String sFilePath) {
		File fd;
		try {
			fd = new File(sFilePath);
			if (!fd.exists()) {
				// Creates missing parent directories as well; a false result from mkdirs is
				// ignored, and exceptions are only printed.
				fd.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
