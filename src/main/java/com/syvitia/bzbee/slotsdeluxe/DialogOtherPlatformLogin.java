/*
 * Full-screen dialog with a WebView that runs a third-party login page and hands the resulting key
 * to a listener. m_webView is created in onCreate, which runs when the dialog is first shown, so
 * startLoad must be called only after that. The inner client inspects each finished page; once a
 * URL starts with Config.SIGNED_URL_START, it passes the rest of the URL to notifyResult.
 * notifyResult and onBackPressed both clear m_listener after calling it, so each startLoad yields
 * at most one callback.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.bzbee.slotsdeluxe_de.R;

@SuppressLint("SetJavaScriptEnabled")
public class DialogOtherPlatformLogin extends Dialog {

	/**
	 * Result codes passed to onResult; key is non-null only on the success path, and msg is set
	 * only for the back-button cancel.
	 */
	public interface OnDialogOtherPlatformLoginListener {
		int SUCCESS = 0;
		int FAILED = 1;
		int USER_CANCEL = 2;

		/**
		 * 
		 * @param result
		 *            0: succeeded. 1: failed 2: user canceled
		 */
		public void onResult(String key, int result, String msg);
	}

	/**
	 * Holds its parent dialog explicitly so it can route detected results through notifyResult.
	 */
	public class WebViewClientOtherPlatformLogin extends WebViewClient {

		private static final String TAG = "WebViewClientOtherPlatformLogin";

		private DialogOtherPlatformLogin m_dlgParent = null;

		public WebViewClientOtherPlatformLogin(
				DialogOtherPlatformLogin dlgParent) {
			m_dlgParent = dlgParent;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancelling stops the page load on a certificate error, and no result is reported to
			// the listener in that case.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Log.d(TAG, url);

			// Because of the startsWith check, indexOf returns 0, so the key is everything after
			// the prefix; for example, a URL of SIGNED_URL_START + "abc123" gives the key
			// "abc123". If the page finishes again, notifyResult finds m_listener null and sends
			// no second callback.
			if (url.startsWith(Config.SIGNED_URL_START)) {
				String key = url.substring(url.indexOf(Config.SIGNED_URL_START)
						+ Config.SIGNED_URL_START.length(), url.length());
				m_dlgParent.notifyResult(key,
						OnDialogOtherPlatformLoginListener.SUCCESS);

			}
		}
	}

	private WebView m_webView = null;
	private OnDialogOtherPlatformLoginListener m_listener = null;

	public DialogOtherPlatformLogin(Context context) {
		super(context, R.style.myDialogTheme);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_web_view);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// A 1080x1920 display gives 972x1728. onStart runs after this on every show and replaces
		// both values with MATCH_PARENT.
		p.height = (int) (d.getHeight() * 0.9);
		p.width = (int) (d.getWidth() * 0.9);
		dialogWindow.setAttributes(p);

		m_webView = this.findViewById(R.id.webView1);
		// Set User Agent to fit the page for Chrome version.
		m_webView.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new WebViewClientOtherPlatformLogin(this));
	}

	@Override
	protected void onStart() {
		super.onStart();

		WindowManager.LayoutParams p = getWindow().getAttributes(); // To set
																	// its size
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);

	}

	@Override
	public void onBackPressed() {
		// The base implementation cancels the dialog. The listener is then told USER_CANCEL and
		// cleared, so a later notifyResult cannot report as well.
		super.onBackPressed();

		if (null != m_listener) {
			m_listener.onResult(null,
					OnDialogOtherPlatformLoginListener.USER_CANCEL,
					"user canceled login");
			m_listener = null;
		}
	}

	/**
	 * The new listener replaces any earlier one without notifying it. With clearCache set, every
	 * cookie in the app's shared CookieManager is removed and the WebView cache is emptied, so the
	 * provider page cannot reuse an earlier session.
	 */
	public void startLoad(String strUrl,
			OnDialogOtherPlatformLoginListener listener, boolean clearCache) {
		m_listener = listener;
		m_webView.clearView();

		// Clear the cached data.
		if (clearCache) {
			CookieSyncManager.createInstance(this.getContext());
			CookieManager cookieManager = CookieManager
					.getInstance();
			cookieManager.removeAllCookie();

			m_webView.clearCache(true);
		}

		m_webView.loadUrl(strUrl);
	}

	/**
	 * The dialog is dismissed before the callback. Clearing m_listener afterwards turns repeated
	 * calls into dismiss-only no-ops.
	 */
	public void notifyResult(String key, int result) {
		this.dismiss();
		if (null != m_listener) {
			m_listener.onResult(key, result, null);
			m_listener = null;
		}
	}
}
