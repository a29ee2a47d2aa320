package com.drarolio.sirclepos;

import android.app.Activity;
import android.view.View;

public class EmployeeLoginPopupWindow {
	public EmployeeLoginPopupWindow(Activity activity, View layout, int width, int height, boolean a, boolean b) {
	}

	public void show() {
	}

	public boolean isShowing() {
		return false;
	}

	public void dismiss() {
	}
}
