package com.drarolio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user that a To Account tender needs a customer account chosen first.
 */
public class SelectAccountFirst extends DialogFragment {
	public static SelectAccountFirst newInstance() {
		return new SelectAccountFirst();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("Select an account")
				.setMessage("Choose a customer account first, then charge the sale to it.")
				.setPositiveButton("OK", null)
				.create();
	}
}
