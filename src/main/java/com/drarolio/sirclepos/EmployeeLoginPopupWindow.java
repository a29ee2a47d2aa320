/*
 * Signs an employee in from a popup: the login button reads the access id typed in, refuses an
 * empty one with a toast, and otherwise posts it with the store request fields to the login
 * service. The reply decides the next step. No reply means the server could not be reached. A true
 * "result" stores the returned employee on the application, closes the popup and replaces this
 * activity with the register. Anything else shows the server's "resultString". Nothing appears
 * until show() is called.
 */
package com.drarolio.sirclepos;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.drarolio.WCFAccess.MyListener;
import com.john.beans.Employee;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The employee_login popup over the start screen: the store server checks the access id, the
 * employee is kept in CornerStorePOS.employee and the register opens.
 */
public class EmployeeLoginPopupWindow {
	private static final String LOGIN_URL = "EmployeeService.svc/login";
	private Activity activity;
	private PopupWindow window;
	private EditText accessId;

	/**
	 * The last flag is not read; width, height and focusable go straight to the PopupWindow.
	 */
	public EmployeeLoginPopupWindow(Activity activity, View layout, int width, int height, boolean focusable, boolean unused) {
		this.activity = activity;
		window = new PopupWindow(layout, width, height, focusable);
		accessId = (EditText) layout.findViewById(R.id.accessid);
		Button login = (Button) layout.findViewById(R.id.loginbutton);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes an id of only spaces count as empty, so it is never sent.
				String id = accessId.getText().toString().trim();
				if (id.isEmpty()) {
					Toast.makeText(EmployeeLoginPopupWindow.this.activity, "Please enter your access id",
							Toast.LENGTH_SHORT).show();
				} else {
					login(id);
				}
			}
		});
	}

	/**
	 * Shows the popup in the middle of the activity once its window is attached.
	 */
	public void show() {
		final View decor = activity.getWindow().getDecorView();
		decor.post(new Runnable() {

			@Override
			public void run() {
				// The check runs when the posted task runs, not when it is posted, because the
				// activity may start finishing between the two.
				if (!activity.isFinishing()) {
					window.showAtLocation(decor, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void dismiss() {
		window.dismiss();
	}

	private void login(String id) {
		// Starts from the store's request parameters and adds the id; the LinkedHashMap keeps them
		// in insertion order.
		LinkedHashMap<String, Object> params = CornerStorePOS.storeRequest();
		params.put("access_id", id);

		CornerStorePOS.post(LOGIN_URL, params, new MyListener() {

			@Override
			public void onResult(JSONObject json) {
				if (json == null) {
					Toast.makeText(activity, "Cannot reach the store server", Toast.LENGTH_SHORT).show();
				} else if (json.optBoolean("result")) {
					JSONObject e = json.optJSONObject("employee");
					((CornerStorePOS) activity.getApplication()).employee = new Employee(e.optString("employees_id"),
							e.optString("first_name"), e.optString("last_name"));
					// The popup is dismissed before finish so its window does not outlive the
					// activity it belongs to.
					dismiss();
					activity.startActivity(new Intent(activity, RegisterTablet.class));
					activity.finish();
				} else {
					Toast.makeText(activity, json.optString("resultString"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
