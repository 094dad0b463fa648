/*
 * Shows the logo layout in a full-screen, untitled dialog over the game: the constructor sets the
 * window features, onCreate sets the content, and onStart stretches the window over the whole
 * screen.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.syvitia.bzbee.slotsdeluxe_de.R;

/**
 * The logo shown over the game while it loads.
 */
public class DialogLogo extends Dialog {

	public DialogLogo(Context context) {
		super(context, R.style.myDialogTheme);
		// Window features must be requested before any content is set, and that happens later in
		// onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_logo);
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
}
