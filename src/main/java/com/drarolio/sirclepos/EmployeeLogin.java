/*
 * Opens the home page with a login popup above it, sized from the system locale, the screen
 * density and the pixel size. If the launching intent has has_update set, the what's-new dialog is
 * shown as well. The options menu offers an About dialog, and onDestroy dismisses the popup if it
 * is still showing.
 */
package com.drarolio.sirclepos;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarolio.global.AboutDialog;
import com.drarolio.login.WhatsNewDialog;

public class EmployeeLogin extends Activity {
	EmployeeLoginPopupWindow windows;

	View layout;
	EditText AccessIdEditText;
	// add option
	public final int ABOUT = 0;
	Button[] btn = new Button[14];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);

		// Extras may be absent when the activity is started without them, hence the null check.
		Bundle im_bundle = this.getIntent().getExtras();
		if (im_bundle != null) {
			if (im_bundle.getBoolean("has_update") == true) {
				WhatsNewDialog wnp = new WhatsNewDialog(this);
				wnp.show();

			}
		}
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		Log.d("Size", dm.widthPixels + "x" + dm.heightPixels);
		layout = LayoutInflater.from(this).inflate(R.layout.employee_login,
				null);
		
		// Any locale other than en_US takes density-only sizes; en_US looks at the pixel size
		// instead, so a 1280x752 screen gets 430 by 360.
		if (!Resources
				.getSystem()
				.getConfiguration().locale.toString()
				.equals("en_US")) {
			int density = getResources().getDisplayMetrics().densityDpi;
			if (density == DisplayMetrics.DENSITY_LOW) {
				windows = new EmployeeLoginPopupWindow(this, layout, 310,
						330, true, false);
			} else {
				windows = new EmployeeLoginPopupWindow(this, layout, 410,
						450, true, false);
			}
		}
		else {
			if (dm.widthPixels == 1280 && dm.heightPixels == 752) {
				windows = new EmployeeLoginPopupWindow(this, layout, 430,
						360, true, false);
			} else if (dm.widthPixels < 1920 && dm.heightPixels < 1200) {

				int density = getResources().getDisplayMetrics().densityDpi;
				if (density == DisplayMetrics.DENSITY_LOW) {
					windows = new EmployeeLoginPopupWindow(this, layout, 310,
							250, true, false);
				} else {
					windows = new EmployeeLoginPopupWindow(this, layout, 400,
							340, true, false);
				}
			} else {
				windows = new EmployeeLoginPopupWindow(this, layout, 800, 720,
						true, false);
			}
		}
		windows.show();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ABOUT, 0, "About");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ABOUT:
			AboutDialog ad = new AboutDialog(this);
			ad.setTitle("Do you need Help?");
			ad.show();

			break;

		}
		return true;
	}

	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Every branch in onCreate assigns windows, so it is set here once onCreate has run.
		if(windows.isShowing())
			windows.dismiss();
		
	}
}
