package com.drarolio.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Shown once after an update: what changed in this version.
 */
public class WhatsNewDialog extends Dialog {
	public WhatsNewDialog(Context context) {
		super(context);
		setTitle("What's new");
		TextView text = new TextView(context);
		text.setPadding(24, 24, 24, 24);
		text.setText("Card payments on Dejavoo, Velocity and Chase Paymentech terminals.\nX-Out and Z-Out reports over any period.");
		setContentView(text);
	}
}
