/*
 * Starts the program here: the store server stand-in on 127.0.0.1, the app's settings pointed at
 * it, and the launcher activity EmployeeLogin under Robolectric, Android's stand-in host. It
 * prints what the screen shows. Not part of the app; see README.
 */
package standin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.EmployeeLogin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Launch {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Launch.class);
		if (!r.wasSuccessful()) {
			System.out.println(r.getFailures());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StoreServer server = new StoreServer(Integer.getInteger("standin.port", 0), new File("stubs/data"));
		CornerStorePOS app = (CornerStorePOS) RuntimeEnvironment.getApplication();
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		e.putString("Url", server.url()).putString("BackupUrl", server.url());
		e.putString("email_id", "owner@cornerstore.example").putString("password", "corner123");
		e.putString("StoreId", "1").putString("StationId", "1").putString("store_name", "Corner Store").commit();
		app.loadSettings();
		System.out.println("store server at " + server.url());
		Activity login = Robolectric.buildActivity(EmployeeLogin.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== " + login.getClass().getSimpleName() + " ==");
		print(login.getWindow().getDecorView(), "");
		PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("== popup " + popup.getWidth() + "x" + popup.getHeight() + " ==");
			print(popup.getContentView(), "");
		}
		server.stop();
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			System.out.println(indent + "[" + ((EditText) v).getText() + " | " + ((EditText) v).getHint() + "]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + (v.isClickable() ? "(" + ((TextView) v).getText() + ")" : ((TextView) v).getText()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
