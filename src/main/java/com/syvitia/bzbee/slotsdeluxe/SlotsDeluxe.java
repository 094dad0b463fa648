/*
 * Hosts the Cocos2dx game in a landscape activity. It loads the native game library, starts
 * Tapjoy, purges stale cached asset files, and owns the platform-bind, other-platform-login, web
 * and logo dialogs plus a lazily built loading spinner. onCreate must finish before any show or
 * start method runs, because it creates the dialogs those methods use. Lifecycle hooks forward to
 * shared singletons: onResume and onPause pair wake-lock acquire/release and Tapjoy resume/pause,
 * and onActivityResult offers results to billing first.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.syvitia.bzbee.slotsdeluxe.utils.FBUtils;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.io.File;
import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class SlotsDeluxe extends Cocos2dxActivity{
	public static final String TAG = "SlotsDeluxe";
	public static final String APP_ID = "YOUR_TAPJOY_APP_ID";
	public static final String SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	/**
	 * Age limit in milliseconds for cached asset files: 267840000 ms is 3.1 days.
	 */
	public static final long FILES_CACHE_TIME = 267840000L;

	private DialogPlatformBind m_dlgPlatformBind = null;
	private DialogOtherPlatformLogin m_dlgOtherPlatformLogin = null;
	private DialogLogo m_dlgLogo = null;
	private DialogWebView m_dlgWebView = null;
	private ProgressDialog m_dlgLoading = null;
	
	static{
		// Runs once when the class loads, so the native game library is loaded before onCreate or
		// any native call.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // FBUtils and the initializer's pre-step run before super.onCreate, ahead of the Cocos2dx
	    // base setup.
	    FBUtils.init();
		
		Initializer.getInstance().preInitialize(this);
		
		super.onCreate(savedInstanceState);
		
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE only exists from API 9, so older devices skip this
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
		  
		// Logging is enabled through the options table, and both notifier callbacks are empty, so
		// the connect outcome does not change startup.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), APP_ID, SECRET_KEY, new Hashtable<String, Object>() { { put("enable_logging", "true"); } }, new TapjoyConnectNotifier() {
			@Override
			public void connectSuccess() {
			}

			@Override
			public void connectFail() {
			}
		});	
		
		String filePath = Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ getApplicationInfo().packageName
				+ "/files/assets/igg/";
		// Stale cached files are removed before Initializer.initialize runs.
		removeFilesOutOfDate(filePath, FILES_CACHE_TIME);
		Initializer.getInstance().initialize(SlotsDeluxe.this);

		// The dialogs are built here, and startPlatformBind, startOtherPlatformLogin, showWeb,
		// closeWeb, onResume and the renderer callbacks use them without null checks.
		m_dlgPlatformBind = new DialogPlatformBind(this);
		m_dlgOtherPlatformLogin = new DialogOtherPlatformLogin(this);
		m_dlgWebView = new DialogWebView(this);
		m_dlgLogo = new DialogLogo(SlotsDeluxe.this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		HandlerBilling.getInstance().terminate();
		
    	if(m_dlgPlatformBind!=null && m_dlgPlatformBind.isShowing())
    		m_dlgPlatformBind.cancel();
    	if(m_dlgOtherPlatformLogin!=null && m_dlgOtherPlatformLogin.isShowing())
    		m_dlgOtherPlatformLogin.cancel();
    	if(m_dlgWebView!=null && m_dlgWebView.isShowing())
    		m_dlgWebView.cancel();
    	if(m_dlgLogo!=null && m_dlgLogo.isShowing())
    		m_dlgLogo.cancel();
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		Log.d(TAG, "onActivityResult");
        // Billing sees the result first; only when it returns false do the base class and then
        // FBUtils get it.
        if (!HandlerBilling.getInstance().onActivityResult(requestCode, resultCode, data)) {
        	super.onActivityResult(requestCode, resultCode, data);
        	FBUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        }  
		
	} 
	
	@Override 
	protected void onStart() {  
		super.onStart();  
		clearNotifications();
	}  
	
	private void clearNotifications(){
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the push notification each time the activity becomes visible.
		nm.cancel(GcmBroadcastReceiver.NOTIFICATION_ID);
	}
	
	@Override 
	protected void onStop() {  
		super.onStop();  
	}  
	
	@Override
	protected void onResume() {  
		super.onResume();  
		// The logo dialog is shown on every resume; the renderer's onHideDialog callback is what
		// hides it.
		m_dlgLogo.show();
		
		TapjoyConnect.getTapjoyConnectInstance().appResume();
		
		HandlerMisc.getInstance().acquireWakeLock();
	} 
	
	@Override 
	protected void onPause() {  
		super.onPause();  
		
		TapjoyConnect.getTapjoyConnectInstance().appPause();
		
		// Releases the wake lock on pause; onResume calls acquireWakeLock on the same helper.
		HandlerMisc.getInstance().releaseWakeLock();
	}  
	
	@Override
	public Cocos2dxRenderer createCocos2dxRenderer() {
		// Each listener callback posts its dialog change through runOnUiThread, since dialogs must
		// be touched on the UI thread.
		return new Cocos2dxRenderer(new Cocos2dxRenderer.OnLogoDialogListener() {
			@Override
			public void onShowDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_dlgLogo.show();
					}
				});
			}
			
			@Override
			public void onHideDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_dlgLogo.hide();
					}
				});
			}
		});
	}

	// 弹出平台绑定界面
	public void startPlatformBind(String strUrl, boolean showDialog, DialogPlatformBind.OnDialogPlatformBindListener objOnDialogPlatformBindListener, boolean bClearLoginCookie){
		// When showDialog is false, showing then hiding creates the dialog window without leaving
		// it visible while the URL loads.
		m_dlgPlatformBind.show();
        
        if (!showDialog) {
        	m_dlgPlatformBind.hide();
        }
        
        m_dlgPlatformBind.startLoad(strUrl, objOnDialogPlatformBindListener, bClearLoginCookie);
	}
	
	// 弹出其他平台登录界面
	public void startOtherPlatformLogin(String strUrl, DialogOtherPlatformLogin.OnDialogOtherPlatformLoginListener objOnDialogOtherPlatformLoginListener, boolean bClearLoginCookie){
		m_dlgOtherPlatformLogin.show();
		m_dlgOtherPlatformLogin.startLoad(strUrl, objOnDialogOtherPlatformLoginListener, bClearLoginCookie);
	}
	
	// 显示Web界面
	public void showWeb(String strUrl){
		m_dlgWebView.show();
		m_dlgWebView.startLoad(strUrl);
	}
	
	// 隐藏Web界面
	public void closeWeb(){
		m_dlgWebView.dismiss();
	}
	
	public void showLoading(){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// The spinner is created on first use and reused afterwards; it is indeterminate
				// and the user cannot cancel it.
				if (m_dlgLoading == null) {
					m_dlgLoading = new ProgressDialog(SlotsDeluxe.this);
					m_dlgLoading.setIndeterminate(true);
					m_dlgLoading.setCancelable(false);
				}
				m_dlgLoading.show();
			}
		});
	}
	
	public void hideLoading(){
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A hide before any showLoading does nothing, because the dialog is still null.
				if (m_dlgLoading != null)
					m_dlgLoading.dismiss();
			}
		});
	}
	
	/**
	 * The (View) signature matches a layout onClick handler; it only closes the web dialog.
	 */
	public void close_click(View view){
		closeWeb();
	}
	
	private void removeFilesOutOfDate(String strDir, long timeOut) {
		File dir = new File(strDir);
		File[] files = dir.listFiles();

		if (files != null) {
			for (File f : files) {
				long lastmodified = f.lastModified();
				// Example: with the 267840000 ms limit, a file last modified four days ago
				// (345600000 ms) is deleted and one from three days ago (259200000 ms) is kept; a
				// missing directory gives null and nothing is removed.
				if ((lastmodified + timeOut) < System.currentTimeMillis()) {
					f.delete();
				}
			}
		}
	}
}
