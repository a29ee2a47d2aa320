package com.drarolio.sirclepos;

import android.support.v4.app.Fragment;
import android.widget.EditText;

public class KeyPadFragment extends Fragment {
	public String str = "0.00";
	private EditText edittext;

	public EditText getEdittext() {
		return edittext;
	}
}
