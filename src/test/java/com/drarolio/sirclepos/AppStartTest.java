/*
 * Checks start-up screens and receivers under Robolectric: the login popup's size for two screen
 * configurations, the What's New and About dialogs, the password reset layout, the overlay picked
 * by its UI extra and closed by a touch, and the Wi-Fi receiver's stored flag and toast. Each test
 * builds its own activity or broadcast.
 */
package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.drarolio.global.AboutDialog;
import com.drarolio.login.WhatsNewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs the app does from its start: the login screen, password reset, the overlay and the
 * Wi-Fi receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * The popup appears after posted work, so the main looper is idled before the latest popup
	 * window is read from the application's shadow.
	 */
	private PopupWindow loginPopup() {
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	@Config(qualifiers = "en-rUS-w1280dp-h752dp-mdpi")
	public void loginPopupOnThe1280x752Screen() {
		Robolectric.buildActivity(EmployeeLogin.class).setup();
		PopupWindow popup = loginPopup();
		// At 1280x752 dp and mdpi the popup is 430 by 360 pixels, and no dialog is shown in its
		// place.
		assertEquals(430, popup.getWidth());
		assertEquals(360, popup.getHeight());
		assertTrue(popup.isShowing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(qualifiers = "fr-rFR-w800dp-h600dp-ldpi")
	public void loginPopupInAnotherLocaleAtLowDensity() {
		Robolectric.buildActivity(EmployeeLogin.class).setup();
		PopupWindow popup = loginPopup();
		// At 800x600 dp, ldpi and a French locale the popup is 310 by 330.
		assertEquals(310, popup.getWidth());
		assertEquals(330, popup.getHeight());
	}

	@Test
	public void whatsNewOnUpdateAndAboutFromTheMenu() {
		Intent update = new Intent(RuntimeEnvironment.getApplication(), EmployeeLogin.class).putExtra("has_update", true);
		EmployeeLogin login = Robolectric.buildActivity(EmployeeLogin.class, update).setup().get();
		// The has_update extra makes the login screen open What's New first; the About menu item
		// then opens a dialog titled for help.
		assertTrue(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
		shadowOf(login).clickMenuItem(login.ABOUT);
		AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you need Help?", shadowOf(about).getTitle());
	}

	@Test
	public void passwordResetShowsItsLayout() {
		PasswordReset reset = Robolectric.buildActivity(PasswordReset.class).setup().get();
		ViewGroup content = (ViewGroup) reset.findViewById(android.R.id.content);
		// The title is the first child of the layout's root, which is the first child of the
		// content frame.
		TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("Reset your password", title.getText().toString());
	}

	@Test
	public void overlayPerUiAndClosesOnTouch() {
		int[] overlays = {R.drawable.overlay, R.drawable.overlay2, R.drawable.overlay3, R.drawable.overlay4};
		// Each UI value 0 to 3 selects the drawable at the same index of overlays, and one
		// ACTION_DOWN at (1, 1) must finish the overlay.
		for (int ui = 0; ui < 4; ui++) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), OverlayActivity.class).putExtra("UI", ui);
			OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, i).setup().get();
			assertEquals(overlays[ui], shadowOf(overlay.findViewById(R.id.overlayLayout).getBackground()).getCreatedFromResId());
			assertFalse(overlay.isFinishing());
			long now = SystemClock.uptimeMillis();
			overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertTrue(overlay.isFinishing());
		}
	}

	@Test
	public void wifiReceiverRecordsTheState() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Intent change = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		change.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(true));
		// the broadcast's state counts, before the connectivity service has recorded it
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(false));
		app.sendBroadcast(change);
		ShadowLooper.idleMainLooper();
		// Each default is the opposite of the expected value, so the check fails when the receiver
		// writes no "wifi" key: false here, true below.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wifi", false));
		assertEquals(app.getString(R.string.WIFION), ShadowToast.getTextOfLatestToast());

		// The same intent with the two states swapped must turn the flag off and show the Wi-Fi
		// off message.
		change.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(true));
		app.sendBroadcast(change);
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wifi", true));
		assertEquals(app.getString(R.string.WIFIOFF), ShadowToast.getTextOfLatestToast());

		// Cleared so the null check sees only this call; a connectivity broadcast without Wi-Fi
		// network info shows no toast.
		ShadowToast.reset();
		new MyWiFiStateListener().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(ShadowToast.getLatestToast());
	}

	/**
	 * A Wi-Fi NetworkInfo whose detailed state and state are both connected or both disconnected,
	 * with subtype 0 and marked available.
	 */
	private static NetworkInfo wifi(boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}
}
