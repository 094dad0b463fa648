/*
 * Downloads one remote file to local storage on request from the native side and answers with
 * progress messages. The constructor subscribes requestLoaderFile to MSG_LOC_REQUEST_LOAD_FILE,
 * and each valid request gets its own thread running HandleNativeLoaderThread. That runnable is
 * driven by a blocking queue. The request URL starts the first attempt, and each attempt in
 * ProcessHttpRequest queues REQUEST_SUCCEED_EXIT or REQUEST_FAILED, which run turns into a stop or
 * a retry. Outcomes are reported as MsgFileLoaderProgressInfo through MsgMgr.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.bzbee.slotsdeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgFileLoaderProgressInfo;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgIds;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgRequestLoaderFile;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HandlerLoadFile extends IMsgHandler {
	/**
	 * Built when the class loads, which runs the constructor and so registers the message handler.
	 */
	private static HandlerLoadFile s_Instance = new HandlerLoadFile();

	private SlotsDeluxe m_Activity = null;

	public static HandlerLoadFile getInstance() {
		return s_Instance;
	}

    public HandlerLoadFile() {
        // Only the method name is passed as a string, so it must stay in step with
        // requestLoaderFile below.
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_REQUEST_LOAD_FILE, this, "requestLoaderFile");
    }

    public boolean initialize(SlotsDeluxe activity) {
        m_Activity = activity;

        return true;
    }

    public void requestLoaderFile( int msgId, RawDataInputStream stream ) {
        MsgRequestLoaderFile objMsg = new MsgRequestLoaderFile( stream );
        // Both fields are required: the URL to fetch and the id whose second '/' segment names the
        // saved file; without them no thread starts and a failure report goes out at once.
        if( objMsg.strFileRemoteUrl != null && objMsg.strFileId != null ) {
        	HandleNativeLoaderThread runnable = new HandleNativeLoaderThread();
        	runnable.initialize( objMsg );
        	new Thread(runnable).start();
        }
        else {
        	MsgFileLoaderProgressInfo response = new MsgFileLoaderProgressInfo( objMsg.strFileId, 0,0, 1, 2 );
        	MsgMgr.getInstance().sendMessage(response);
        }       
    }

    
    public class HandleNativeLoaderThread implements Runnable {
    	private MsgRequestLoaderFile m_msgRequest = null;
    	public static final String REQUEST_SUCCEED_EXIT = "REQUEST_SUCCEED_EXIT";
        public static final String REQUEST_FAILED = "REQUEST_FAILED";
        public static final String TAG = "HandlerLoadFile";
        
        /**
         * Holds the start token plus one outcome token per attempt; run is its only consumer, and
         * being unbounded, add never blocks for capacity.
         */
        public final BlockingQueue<String> SafeQueue = new LinkedBlockingQueue<String>();
        
    	public boolean initialize( MsgRequestLoaderFile msg ) {
    		m_msgRequest = msg;
    		// Seeds the queue so the first take in run starts an attempt; the value matters only
    		// in not being one of the two sentinels.
    		SafeQueue.add(m_msgRequest.strFileRemoteUrl);
    		
    		return true;
    	}
    	 
        @Override
        public void run() {
        	try {
	        	// Counts attempts, starting at one for the seeded try: three failures move it to
	        	// 2, 3 and 4, and 4 > 3 stops the loop, so at most three downloads are tried.
	        	int nRetryCount = 1;
	        	boolean bRequestSucceed;
	        	while (true) {
	                String str = SafeQueue.take();
	                // Reference comparison works because ProcessHttpRequest queues these exact
	                // constant objects.
	                if (str == REQUEST_SUCCEED_EXIT) {
	                	bRequestSucceed = true;
	                    break;
	                } else if (str == REQUEST_FAILED) {
	                	nRetryCount++;
	                	if ( nRetryCount > 3 ) {
	                		Log.e(TAG, "Retry Count=" + nRetryCount);
	                		bRequestSucceed = false;
	                		break;
	                	}
	                	ProcessHttpRequest(m_msgRequest.strFileRemoteUrl);
	                } else {
	                	ProcessHttpRequest(m_msgRequest.strFileRemoteUrl);
	                }
	                
	                // Pauses 500 ms between attempts; both exit paths break before reaching it.
	                Thread.sleep(500);
	            }
	        	
	        	// Sent once on giving up; a non-200 reply has already sent its own failure report
	        	// for that attempt, so the receiver may get several.
	        	if(bRequestSucceed != true) {
	        		Log.e(TAG, "m_bRequestSucceed = false");
	        		MsgFileLoaderProgressInfo response = new MsgFileLoaderProgressInfo( m_msgRequest.strFileId, 0,0, 1, 2 );
	                MsgMgr.getInstance().sendMessage(response);
	        	}
        	} catch (Exception e) {
        		// An exception here, such as an interrupt during take or sleep, is reported as a
        		// failure too.
        		e.printStackTrace();
        		MsgFileLoaderProgressInfo response = new MsgFileLoaderProgressInfo( m_msgRequest.strFileId, 0,0, 1, 2 );
                MsgMgr.getInstance().sendMessage(response);
        	}
        }
        
        /**
         * Resolves one temporary redirect (302) and otherwise returns the input unchanged, also on
         * any exception. HttpURLConnection follows same-protocol redirects by default, so a 302
         * reaches this check mainly when it switches between http and https.
         */
        public String getUsedPath(String strURL)
        {
        	HttpURLConnection connection = null;
        	try {  
                URL url = new URL(strURL);  
                connection = (HttpURLConnection)url.openConnection();  
                  
                int code = connection.getResponseCode();  
                if (code == HttpURLConnection.HTTP_MOVED_TEMP) {  
                    String location = connection.getHeaderField("Location");  
                    // Falls back to the lowercase header name; if both are missing, location is
                    // null, startsWith throws, and the catch below makes the method return strURL.
                    if(TextUtils.isEmpty(location)) {
                    	location = connection.getHeaderField("location");  
                    }
                      
                    if(!location.startsWith("http://") && !location.startsWith("https://")) {
                    	 // relative redirect: prefix it with the original protocol, host and port
                        URL orgUrl = new URL(strURL);  
                        location = orgUrl.getProtocol() + "://" + orgUrl.getHost() + ":" + orgUrl.getPort()  + location;  
                    }
                    
                    return location;
                }  
            } catch (MalformedURLException e) {  
                Log.w(TAG, "recursiveTracePath MalformedURLException");  
            } catch (IOException e) {  
            	Log.w(TAG, "recursiveTracePath IOException");  
            } catch (Exception e) {  
            	Log.w(TAG, "unknow exception"); 
            } finally {  
                if (connection != null) {  
                    connection.disconnect();  
                }  
            }
        	
        	return strURL;
        }
        
        /**
         * Makes one download attempt and queues one outcome token on each of its return and
         * exception paths, so the take in run gets an answer for every attempt.
         */
        public void ProcessHttpRequest(String strURL) {
            FileOutputStream fout = null;

            try {
                strURL = getUsedPath(strURL);
                URL url = new URL(strURL);

                HttpURLConnection connection;
                connection = (HttpURLConnection)url.openConnection();

                connection.connect();
                connection.getResponseCode();                
                // Any status other than 200 counts as failure and sends a failure report right
                // away, before queueing REQUEST_FAILED.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                	MsgFileLoaderProgressInfo response = new MsgFileLoaderProgressInfo( m_msgRequest.strFileId, 0,0, 1, 2 );
                    MsgMgr.getInstance().sendMessage(response);
                    SafeQueue.add(REQUEST_FAILED);
                    connection.disconnect();
                    return;
                }

                InputStream input = null;
                int totalSize = connection.getContentLength();

                // The body is read whatever its length; totalSize is -1 when the server sends
                // none, as with a chunked reply.
                input = connection.getInputStream();

                // Takes the second '/' segment of the id, e.g. "music/spin.ogg" gives "spin.ogg";
                // an id without '/' throws here and ends as REQUEST_FAILED.
                String strFileName = m_msgRequest.strFileId.split("/")[1];
                // Strips the file name from the local path to get its folder, e.g.
                // "/data/app/music/spin.ogg" becomes "/data/app/music/"; replace removes every
                // occurrence, not only the last.
                String strFileDir = m_msgRequest.fileLocalPath.replace(strFileName, "");
                File dir = new File( strFileDir );
                // mkdir creates only the last level, so parent folders must already exist for the
                // write to work.
                dir.mkdir();
                File file = new File( dir, strFileName );

                try {
                	fout = new FileOutputStream( file );
                    int nRead = 0;
                    byte[] data = new byte[4096];

                    while(true) {
                        nRead = input.read(data);
                        if(nRead == -1)
                            break;      
                        
                        fout.write(data, 0, nRead);
                    }
                    fout.close();
                } catch (Exception e) {
                	// A failed read or write deletes the partial file so a truncated copy is not
                	// kept, then rethrows to the outer catch, which queues REQUEST_FAILED.
                	if (fout != null) {
                		fout.close();
                	}
                	file.delete();
                	throw e;
                } finally {
                	if (fout != null) {
                		fout.close();
                	}
                	input.close();
                	connection.disconnect();
                }

                // totalSize fills both size fields and is -1 when the length was unknown; the last
                // argument is 1 here and 2 in every failure report.
                MsgFileLoaderProgressInfo response = new MsgFileLoaderProgressInfo(m_msgRequest.strFileId, totalSize, totalSize, 1, 1);
                MsgMgr.getInstance().sendMessage(response);
                SafeQueue.add(REQUEST_SUCCEED_EXIT);
            } catch (Exception e) {
            	SafeQueue.add(REQUEST_FAILED);
                e.printStackTrace();
            }
        }        
    }
}
