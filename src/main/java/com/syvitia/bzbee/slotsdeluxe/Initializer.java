/*
 * Runs app startup in two steps. preInitialize picks a writable cache directory for dump files,
 * installs a default uncaught-exception handler, gathers device facts into DataLayer and starts
 * the message manager. initialize then starts crash reporting, preferences and the handler
 * singletons, adds a launcher shortcut and registers the AdX library. m_initialized is set only at
 * the end of initialize, so preInitialize repeats its work on every call until initialize has
 * finished. m_Activity, stored by preInitialize, is needed by the cache-directory and
 * advertising-id helpers.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.slotsdeluxe.utils.DeviceUtil;
import com.syvitia.bzbee.slotsdeluxe.utils.FBUtils;
import com.syvitia.bzbee.slotsdeluxe.utils.PreferencesMgr;
import com.syvitia.bzbee.slotsdeluxe.utils.ShortcutUtil;
import com.syvitia.bzbee.slotsdeluxe.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class Initializer
{
    public static final String TAG = "Initializer";
    /**
     * Preference flag saved after the first AdX registration, so later launches register with true
     * instead of false.
     */
    public static final String KEY_RUN_BEFORE  = "run_before";
    public static final String KEY_DEVICE_ID     = "device_id";

    private static Initializer s_Instance = new Initializer();
    private boolean m_initialized = false;
    private SlotsDeluxe m_Activity = null;
    
    public static Initializer getInstance()
    {
        return s_Instance;
    }
    
    public boolean preInitialize(SlotsDeluxe activity)
    {
        if (m_initialized == false)
        {
            m_Activity = activity;

            // The external cache is used only when storage is mounted writable and
            // getExternalCacheDirectory returns a path. Otherwise strDumpPath stays null and the
            // internal cache is used.
            String strDumpPath = null;
            boolean isReadOnly = false;

            boolean isExternalStorageAvailable = IsExternalStorageAvailable();
            if(isExternalStorageAvailable)
            {
                isReadOnly = IsExternalStorageReadOnly();
                if(!isReadOnly)
                {
                    strDumpPath = getExternalCacheDirectory();
                }
            }
            
            if(strDumpPath == null)
            {
                strDumpPath = getInternalCacheDirectory();
            }
            
            StringUtil.mkdir(strDumpPath);
            
            // Installed before the rest of setup, so later failures print their stack trace and
            // then call CrashReporter.crashMeHandler.
            Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler()  
                
                {  
                    @Override  
                    public void uncaughtException(Thread thread, Throwable e)  
                    {  
                        e.printStackTrace();
                        CrashReporter.crashMeHandler();
                    }
                });
            
            DataLayer.setDumpFilePath(strDumpPath);
            
            // Preferences are started here so later reads work; initialize starts them again.
            PreferencesMgr.getInstance().initialize(activity);                

            String strEsVersion = DeviceUtil.getGlEsVersion(activity);
            Log.d(TAG, "gles version: " + strEsVersion);
                         
            String device_id = getDeviceId(activity);
            Log.d(TAG, device_id);
            DataLayer.setDeviceId(device_id);
            
            String device_model = Build.MODEL;
            Log.d(TAG, device_model);
            DataLayer.setDeviceModel(device_model);
 
            String strVersion = DeviceUtil.getApkVersionName(activity);
            Log.d(TAG, strVersion);
            DataLayer.setVersionName(strVersion);
            
            String strCpuType = getCpuType();
            DataLayer.setCUPType(strCpuType);      
            
            String strMacAddress = DeviceUtil.getLocalMacAddress(activity);
            DataLayer.setLocalMacAddress(strMacAddress);
            
            String strAndroidId = DeviceUtil.getAndroidId(activity);
            DataLayer.setAndroidId(strAndroidId);
            
            DataLayer.setPackageName(activity.getApplicationInfo().packageName);
            
            // The advertising id is fetched asynchronously, so DataLayer lacks it until the
            // background task completes.
            setGoogleAdvertisingId();
            
            MsgMgr.getInstance().initialize();
            
        }

        return true;
    }
    
    /**
     * Expects preInitialize to have run with the same activity. The handlers start in the order
     * listed, after crash reporting and preferences.
     */
    public boolean initialize(SlotsDeluxe activity)
    {
        // initialize crash reporter
        CrashReporter.initialize(activity);
        
        // initialize preferences
        PreferencesMgr.getInstance().initialize(activity);                
         
        // initialize login handler
        HandlerLogin.getInstance().initialize( activity );
        
        // initialize misc handler
        HandlerMisc.getInstance().initialize( activity );
        
        // initialize billing
        HandlerBilling.getInstance().initialize( activity );
        
        // initialize loadfile handler
        HandlerLoadFile.getInstance().initialize( activity );
        
        //add shortcut if shortcut does not exist
        if( !ShortcutUtil.checkShortcut(activity) )
            ShortcutUtil.addShortcut(activity);
        
        //init facebook message
        FBUtils.getInstance().initialize(activity);
        
        //init ADX
        try 
        {
    		// On the first run the library is registered with false and the flag is saved. Later
    		// runs pass true, and any exception is printed without stopping startup.
    		if(PreferencesMgr.getInstance().getBoolean(KEY_RUN_BEFORE, false))
    		{
    		AdXConnect.getAdXConnectInstance(activity.getApplicationContext(),true,0);
    		}
    		else
    		{
    		AdXConnect.getAdXConnectInstance(activity.getApplicationContext(),false,0); 
    		PreferencesMgr.getInstance().setBoolean(KEY_RUN_BEFORE, true);
    		}
        } catch (Exception e) {e.printStackTrace();}     
        
        // From here on, preInitialize skips its body.
        m_initialized = true;
        return true;
    }
    
    public void terminate()
    {
    }
    
    public String getDeviceId(Activity activity)
    {
        return DeviceUtil.getDeviceId( activity.getApplicationContext() );
    }
    
    /**
     * Reads the first line of /proc/cpuinfo, splits it at the first colon followed by whitespace,
     * and returns the text after it. "Processor\t: X" gives "X". A missing file, or a line without
     * that separator (which leaves no second part), is caught and logged, and "" is returned.
     */
    public static String getCpuType()
    {
        String strCpuType = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String[] cpuInfoParts;
            cpuInfoParts = br.readLine().split(":\\s+", 2);
            if (cpuInfoParts.length >= 1)
            {
                strCpuType = cpuInfoParts[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        finally
        {
            // Closes the buffered reader first, then the file reader; close errors are only
            // logged.
            try {
                if(br != null)
                    br.close();
                if(fr != null)
                    fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return strCpuType;
    }
    
    /**
     * Calls DeviceUtil.getAdid off the main thread through an AsyncTask. On failure the error is
     * printed and no id is stored.
     */
    public void setGoogleAdvertisingId()
    {
        AsyncTask<Object,Object,Object> task = new AsyncTask<Object, Object, Object>()
        {

            @Override
            protected Object doInBackground(Object... params)
            {
                 try
                 {
                     String strAdId = DeviceUtil.getAdid( m_Activity );
                     DataLayer.setGoogleAdvertisingID(strAdId);                   
                 }
                 catch(Exception e)
                 {
                     e.printStackTrace();
                 }
                return null;
            }
            
        };
        task.execute(null,null,null);
    }
    
    /**
     * True only when the state is MEDIA_MOUNTED, so read-only media count as unavailable.
     */
    public boolean IsExternalStorageAvailable()
    {
        boolean bAvailable = false;
        String externalStorageState = Environment.getExternalStorageState();
        if( Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {
            bAvailable = true;
        }
        
        return bAvailable;
    }
    
    
    /**
     * True only for MEDIA_MOUNTED_READ_ONLY.
     */
    public boolean IsExternalStorageReadOnly()
    {
        boolean bReadOnly = false;
        String externalStorageState = Environment.getExternalStorageState();
        if( Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState))
        {
            bReadOnly = true;
        }
        
        return bReadOnly;
    }
    
    /**
     * Returns the path, or null when the activity reports no cache directory.
     */
    public String getInternalCacheDirectory()
    {
        String strCacheDir = null;
        
        File cacheDir = m_Activity.getCacheDir();
        if(cacheDir != null)
        {
            strCacheDir = cacheDir.getPath();
        }
        
        return strCacheDir;
    }
    
    /**
     * Returns null when external storage has no cache directory, which sends preInitialize to the
     * internal cache.
     */
    public String getExternalCacheDirectory()
    {
        String strCacheDir = null;
        
        File cacheDir = m_Activity.getExternalCacheDir();
        if(cacheDir != null)
        {
            strCacheDir = cacheDir.getPath();
        }
        
        return strCacheDir;
    }
}
