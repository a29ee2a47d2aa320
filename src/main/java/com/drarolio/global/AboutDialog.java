package com.drarolio.global;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The About dialog: the app's name, version and where to get help.
 */
public class AboutDialog extends Dialog {
	public AboutDialog(Context context) {
		super(context);
		TextView text = new TextView(context);
		text.setPadding(24, 24, 24, 24);
		text.setText("Corner Store POS 1.0\nFor help, call your reseller or write to your support address.");
		setContentView(text);
	}
}
