/*
 * Handles messages from the game's message manager and turns them into Android intents,
 * ad-tracking events, wake-lock changes and replies back to the game. The eager singleton's
 * constructor registers each handler method for its message id, and each handler decodes its
 * payload from the RawDataInputStream before acting. Most handlers use m_Activity, so initialize
 * must run before those messages arrive. onRoleInfo stores the current ids that billing and
 * referral reporting read later, and the static game id comes from sendGameIdToJava. Replies and
 * in-game navigation requests go out through MsgMgr.sendMessage.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.syvitia.bzbee.slotsdeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgIds;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgAddAssets;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgConnectTapjoy;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgGetTargetAppInfo;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgGetTargetAppInfoResponse;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgInGameNavigate;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgNotEmailTool;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformNotifyFirstLogin;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformNotifyLoginDay;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgRoleInfo;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgSendEmail;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgShowLoading;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgShowView;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgUpdateRequest;
import com.syvitia.bzbee.slotsdeluxe.utils.DeviceUtil;
import com.syvitia.bzbee.slotsdeluxe.utils.NetTool;
import com.syvitia.bzbee.slotsdeluxe.utils.PreferencesMgr;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.tapjoy.TapjoyConnect;

import java.net.URLEncoder;
import java.util.List;

import org.cocos2dx.lib.AssetsMgr;
import org.cocos2dx.lib.Cocos2dxHelper;

public class HandlerMisc extends IMsgHandler
{
    public static final String TAG = "HandlerMisc"; 
    /**
     * Preference key for the epoch-millisecond time of the first launch.
     */
    private static final String KEY_FIRST_LOGIN_TIME = "first_login_time";
    /**
     * Created when the class loads, so the registrations in the constructor happen once, at that
     * point.
     */
    private static HandlerMisc s_Instance = new HandlerMisc();
    private SlotsDeluxe m_Activity = null;   
    /**
     * Static so sendGameIdToJava can set it without an instance; it stays null until then, and
     * onRoleInfo and the referral thread read it.
     */
    private static String m_GameId = null;
 
    /**
     * Read from preferences in initialize, or set to the current time there when nothing was
     * stored.
     */
    private long m_FirstLoginTime = 0;
    
    /**
     * Both ids stay null until onRoleInfo receives a mask with bit 1 or bit 4.
     */
    private String m_currIggId = null;
    private String m_currUserId = null;
    
    /**
     * Null until acquireWakeLock creates a lock.
     */
    private PowerManager.WakeLock m_WakeLock = null;
    
    public HandlerMisc()
    {
        // Handlers are named here as strings, so renaming a method below also means changing its
        // string.
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_ADD_ASSETS, this, "onAddAsset");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_UPDATE_REQUEST, this, "onUpdateRequest");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_SHOW_VIEW, this, "onShowView");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_NOTIFY_FIRST_LOGIN, this, "onNotifyFirstLogin");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_LOGIN_DAY, this, "onLoginDay");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_SHOW_LOADING, this, "onShowLoading");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_ROLE_INFO, this, "onRoleInfo");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_RESTORE, this, "onRestore");
    	MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_SHOW_OFFER_LIST, this, "onShowOffer");
    	MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_CONNECT_TAPJOY, this, "onConnectTapjoy");
    	MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_START_ACTIVITY, this, "onStartActivity");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_SEND_EMAIL, this, "onSendEmail");
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_GET_TARGET_APP_INFO, this, "getTargetAppInfo");
    }
    
    public static HandlerMisc getInstance()
    {
        return s_Instance;
    }
    
    /**
     * Stores the activity the handlers use, then loads the first-login time. A stored 0, which is
     * also the default when the key is absent, is replaced by the current time and saved, so later
     * launches keep the first value.
     */
    public boolean initialize(SlotsDeluxe activity)
    {
    	m_Activity = activity;
    	m_FirstLoginTime = PreferencesMgr.getInstance().getLong(KEY_FIRST_LOGIN_TIME,            
																0L); // Initial value if key is not found
          if (m_FirstLoginTime == 0)
          {
              m_FirstLoginTime = System.currentTimeMillis();
              PreferencesMgr.getInstance().setLong(KEY_FIRST_LOGIN_TIME, m_FirstLoginTime);
          }
        return true;
    }
     
    public void terminate()
    {
    }
     
    public String getCurrentIggId()
    {
        return m_currIggId;
    }

    public String getCurrentUserId()
    {
    	return m_currUserId;
    }	    
    
    public void onAddAsset(int msgId, RawDataInputStream dataReader)
    {
        MsgAddAssets msg = new MsgAddAssets(dataReader);        
        AssetsMgr.getInstance().addZipPath(msg.strPath);
    }

    public void onUpdateRequest(int msgId, RawDataInputStream dataReader)
    {
    	MsgUpdateRequest msg = new MsgUpdateRequest(dataReader);
    	// The new-task flag is set, and the process is terminated right after the launch, so the
    	// game exits once the update page has been handed off.
    	Uri uri = Uri.parse(msg.strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_Activity.startActivity(intent);
        Cocos2dxHelper.terminateProcess();
    }

    public void onShowView(int msgId, RawDataInputStream dataReader)
    {
        MsgShowView msg = new MsgShowView(dataReader);

        navigateToUrl(msg.strUrl);
    }

    public void navigateToUrl(String strUrl)
    {
        if (strUrl.length() > 0)
        {
            if (strUrl.startsWith("market://"))
            {
                Uri uri = Uri.parse(strUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                m_Activity.startActivity(intent);
            }
            else if(strUrl.startsWith("mailto:"))
            {
                Uri uri = Uri.parse(strUrl);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                m_Activity.startActivity(intent);
            }
            else
            {
                m_Activity.showWeb(strUrl);
            }
        }
     }

    public void onStartActivity(int msgId, RawDataInputStream dataReader)
    {
        // Reads the same payload layout as an update request, but it neither sets the new-task
        // flag nor ends the process, and it ignores an empty URL.
        MsgUpdateRequest msg = new MsgUpdateRequest(dataReader);
        if (msg.strUrl.length() > 0)
        {
            Uri uri = Uri.parse(msg.strUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            m_Activity.startActivity(intent);
        }
    }
    
    public void onSendEmail(int msgId, RawDataInputStream dataReader)
    {
        // Checks for an email app before reading the payload. When there is none, the payload is
        // left unread and MsgNotEmailTool goes back to the game.
        List<ResolveInfo> list = getShareEmail(m_Activity);
        
        if (!list.isEmpty())
        {
            MsgSendEmail msg = new MsgSendEmail(dataReader);
            if (msg.strUrl.length() > 0)
            {
                Uri uri = Uri.parse(msg.strUrl);
                // Opens the URL with ACTION_VIEW and attaches the subject and body as extras.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
                intent.putExtra(Intent.EXTRA_SUBJECT, msg.strTitle);
                intent.putExtra(Intent.EXTRA_TEXT, msg.strContent);
                m_Activity.startActivity(intent);
            }
        }
        else
        {
            MsgNotEmailTool msg = new MsgNotEmailTool();
            MsgMgr.getInstance().sendMessage(msg);
        }
    }

    /**
     * Lists the activities that accept an ACTION_SEND of type message/rfc822, which is used to
     * tell whether any email app is installed.
     */
    private List<ResolveInfo> getShareEmail(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_SEND,null);
        intent.setType("message/rfc822");
        PackageManager packageManager=activity.getPackageManager();
        return packageManager.queryIntentActivities(intent,0);
    }
        
    public void onNotifyFirstLogin(int msgId, RawDataInputStream dataReader)
    {
    	// The message is decoded only to consume the payload, and the signup event carries the
    	// device id.
    	MsgPlatformNotifyFirstLogin msg = new MsgPlatformNotifyFirstLogin(dataReader);
    	AdXConnect.getAdXConnectEventInstance(m_Activity.getApplicationContext(), "signup", DeviceUtil.getDeviceId(m_Activity), "");
    	Log.d("AdXAppTracker", "Signup" + DeviceUtil.getDeviceId(m_Activity));
    }
        
    public void onLoginDay(int msgId, RawDataInputStream dataReader)
    {
    	MsgPlatformNotifyLoginDay msg = new MsgPlatformNotifyLoginDay(dataReader);
    	// The event name is built from the day number, so unDay 3 gives "Day3Login".
    	AdXConnect.getAdXConnectEventInstance(m_Activity.getApplicationContext(), "Day" + Integer.toString(msg.unDay)+"Login", "", "");
    	Log.d("AdXAppTracker", "Send Day" + msg.unDay + "Login event to ADX and flurry");	
    }   
    
    public void onShowLoading( int msgId, RawDataInputStream dataReader )
    {
        MsgShowLoading msg = new MsgShowLoading(dataReader);
        
        // Flag 1 shows the loading view, flag 2 hides it, and any other value is ignored.
        switch( msg.m_nShowingFlag )
        {
            case 1:
                m_Activity.showLoading();
                break;
            case 2:
                m_Activity.hideLoading();
                break;
            default:
                break;
        }
        
    }
    
    public void onRoleInfo(int msgId, RawDataInputStream dataReader)
    {
        // fieldMask bits are tested separately: 1 carries the IGG id, 2 the notification setting,
        // 4 the user id. Mask 5, for example, sets both ids and leaves notifications as they are.
        MsgRoleInfo msg = new MsgRoleInfo(dataReader);
        // IGG id present
        if ( (msg.fieldMask & 1) == 1 )
        {
            m_currIggId = msg.strIggId;
            // The push-notification handler is initialized only once an IGG id has arrived.
            HandlerGcm.getInstance().initialize(m_Activity);
        }
        // notification setting present
        if ( (msg.fieldMask & 2) == 2 )
        {
            HandlerGcm.getInstance().enableNotify( msg.notifyEnabled );
        }

        // user id present
    	if ( (msg.fieldMask & 4) == 4 )
    	{
    	    m_currUserId = msg.strUserId;
            // m_GameId is passed as it stands here, so a game id not yet sent is passed as null
            // both to the referral submission and to billing.
            getAdxChannelInfo();
            
            HandlerBilling.getInstance().updateIggPayment( m_GameId , m_currUserId, msg.strAndroidPaymentKey );    	 
    	}
    }
    
    /**
     * Registers with the AdX library and logs a Launch event on the caller's thread. The referral
     * fetch and upload then run on a new thread, and every exception on either side is swallowed.
     */
    private void getAdxChannelInfo() {
    	try {
    		AdXConnect.getAdXConnectInstance(m_Activity,false,0);
    		AdXConnect.getAdXConnectEventInstance(m_Activity, "Launch", "", "");
		    new Thread(new Runnable() {
				@Override
				public void run() {
			        try
			        {
				        // Runs on the background thread, so m_currUserId is read when the thread
				        // runs, not when it was started.
				        String strRef = AdXConnect.getAdXReferral(m_Activity,30);        
				        if ( strRef.length() > 0)
				        {
				                // The referral is URL-encoded so it can go into the query string
				                // built from Config.SUBMIT_ADX_CHANNEL with the game id and user
				                // id.
				                String channel = URLEncoder.encode(strRef, "UTF-8");
				                String strUrl = String.format(Config.SUBMIT_ADX_CHANNEL, 
                                        m_GameId, m_currUserId, channel);
				                NetTool.getHtml( strUrl,"UTF-8");
				        }
			        } catch (Exception e) {} 
				}		                	
		    }).start();
        } catch (Exception e) {}
    }
      
    public void onShowOffer(int msgId, RawDataInputStream dataReader) 
    {
        TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", false);
    }
    
    public void onConnectTapjoy(int msgId, RawDataInputStream dataReader) 
    {
    	MsgConnectTapjoy info = new MsgConnectTapjoy(dataReader);
    	// Passes the user id from the payload to Tapjoy.
    	TapjoyConnect.getTapjoyConnectInstance().setUserID(info.strUserId);
    }
    
    /**
     * Registered for MSG_LOC_RESTORE but does nothing and does not read the payload.
     */
    public void onRestore( int msgId, RawDataInputStream dataReader )
    {
    }
    
    public void openPaymentPage()
    {
        // The navigation requests below send codes to the game: 100 payment page, 101 theme with
        // its id as the second value, 102 tournament, 103 store, 104 gem purchase.
        MsgInGameNavigate msg = new MsgInGameNavigate( 100, 0 );
        MsgMgr.getInstance().sendMessage(msg);
    }
    
    public void enterTournament()
    {
        MsgInGameNavigate msg = new MsgInGameNavigate( 102, 0 );
        MsgMgr.getInstance().sendMessage(msg);
    }
    
    public void enterTheme( int nThemeId )
    {
    	MsgInGameNavigate msg = new MsgInGameNavigate( 101, nThemeId );
    	MsgMgr.getInstance().sendMessage(msg);
    }
    
    public void openPlayStore()
    {
        MsgInGameNavigate msg = new MsgInGameNavigate( 103, 0 );
        MsgMgr.getInstance().sendMessage(msg);
    }
    
    public void openPayGems()
    {
        MsgInGameNavigate msg = new MsgInGameNavigate( 104, 0 );
        MsgMgr.getInstance().sendMessage(msg);    
    }
    
    /**
     * Tries the first URL and falls back to the second only when no activity handles the first. If
     * neither can be handled, nothing happens.
     */
    public void navigateDoubleUrls( String strUrl1, String strUrl2 )
    {
        try
        {
            Uri uri = Uri.parse(strUrl1);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            m_Activity.startActivity(intent);
        }
        catch( ActivityNotFoundException ex1 )
        {
            try
            {
                Uri uri = Uri.parse(strUrl2);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                m_Activity.startActivity(intent);          
            }
            catch( ActivityNotFoundException ex2 )
            {
                
            }
        }      
    }
    
    public void closeWeb()
    {
        m_Activity.closeWeb();
    }
    
	public static String getGameId()
	{
		return m_GameId;
	}
	
	public static void sendGameIdToJava( String gameid )
	{
		m_GameId = gameid;
	}
	
	/**
	 * Creates a screen-bright lock tagged "HandlerMisc" and stores it. The field holds only the
	 * most recently created lock, and that is the lock releaseWakeLock releases.
	 */
	public void acquireWakeLock()
	{
	    PowerManager pm = (PowerManager)m_Activity.getSystemService(Context.POWER_SERVICE);
	    m_WakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "HandlerMisc");
	    m_WakeLock.acquire();
	}
	
	public void releaseWakeLock()
	{
	    // A no-op when acquireWakeLock was never called.
	    if ( m_WakeLock != null )
	    {
	        m_WakeLock.release();
	    }
	}
	
    public void getTargetAppInfo(int msgId, RawDataInputStream dataReader) 
    {
        MsgGetTargetAppInfo msg = new MsgGetTargetAppInfo(dataReader);
        String appPackageName = msg.appPackageName;
        PackageManager packageManager = m_Activity.getPackageManager();
        String appName = null;

        try
        {
            // A package that is not installed throws NameNotFoundException, which leaves appName
            // null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        getTargetAppInfoResponse(appName);
    }

    /**
     * A null name is reported as INSTALLED_STATE_NO and anything else as INSTALLED_STATE_YES, and
     * the reply goes back through MsgMgr.
     */
    public void getTargetAppInfoResponse(String strAppName)
    {
        int state_installed = MsgGetTargetAppInfoResponse.INSTALLED_STATE_YES;
        
        if (strAppName == null)
        {
            state_installed = MsgGetTargetAppInfoResponse.INSTALLED_STATE_NO;
        }

        MsgGetTargetAppInfoResponse response = new MsgGetTargetAppInfoResponse(state_installed);
        MsgMgr.getInstance().sendMessage(response);
    }
}
