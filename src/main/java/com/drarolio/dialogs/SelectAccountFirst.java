package com.drarolio.dialogs;

import android.support.v4.app.DialogFragment;

public class SelectAccountFirst extends DialogFragment {
	public static SelectAccountFirst newInstance() {
		return new SelectAccountFirst(); // TODO
	}
}
