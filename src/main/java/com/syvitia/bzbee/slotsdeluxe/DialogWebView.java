package com.syvitia.bzbee.slotsdeluxe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.bzbee.slotsdeluxe_de.R;

/**
 * Shows a web page inside the game. Its close button calls SlotsDeluxe.close_click.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DialogWebView extends Dialog {

	private WebView m_webView = null;

	/**
	 * The window feature and fullscreen flag are set here because requestFeature must come before
	 * setContentView in onCreate.
	 */
	public DialogWebView(Context context) {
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

		// m_webView exists only from here on, and onCreate runs on the first show, so startLoad
		// called earlier gets a null web view.
		m_webView = this.findViewById(R.id.webView1);
		m_webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this web view rather than in an outside browser.
		m_webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so the dialog fills the screen whatever size its theme gives.
		WindowManager.LayoutParams p = getWindow().getAttributes(); // To set
																	// its size
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
	}

	/**
	 * Loads the page; the dialog must have been shown once, since the web view is made then.
	 */
	public void startLoad(String strUrl) {
		m_webView.loadUrl(strUrl);
	}
}
