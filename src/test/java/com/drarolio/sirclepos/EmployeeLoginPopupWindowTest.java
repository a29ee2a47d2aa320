/*
 * Tests the employee login popup against a store server started from stubs/data. Each test builds
 * a fresh EmployeeLogin activity, then types an access id into the popup and clicks login through
 * the login helper. A known id should start RegisterTablet, store the employee on the application
 * and close both the popup and the activity. An unknown id should show the server's message as a
 * toast and leave the popup up, and an empty id should be refused before any request. Request
 * outcomes are polled with waitFor rather than checked right after the click.
 */
package com.drarolio.sirclepos;

import static com.drarolio.sirclepos.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeLoginPopupWindowTest {
	private StoreServer server;
	private EmployeeLogin activity;

	@Before
	public void openLoginScreen() throws Exception {
		server = StoreTestSupport.startServer(new File("stubs/data"));
		activity = Robolectric.buildActivity(EmployeeLogin.class).setup().get();
		// Runs the work posted during setup, so the popup is already showing when
		// goodIdOpensRegister first checks it.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Only types and clicks without waiting, so callers poll for anything the request produces.
	 */
	private void login(String accessId) {
		((EditText) activity.layout.findViewById(R.id.accessid)).setText(accessId);
		activity.layout.findViewById(R.id.loginbutton).performClick();
	}

	@Test
	public void goodIdOpensRegister() throws Exception {
		assertTrue(activity.windows.isShowing());
		login("1234");
		// peek leaves the intent queued, so getNextStartedActivity on the next line still returns
		// it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterTablet.class.getName(), started.getComponent().getClassName());
		// The stub data must map access id 1234 to employee id 1.
		assertEquals("1", ((CornerStorePOS) activity.getApplication()).employee.employees_id);
		assertEquals("Ann", ((CornerStorePOS) activity.getApplication()).employee.first_name);
		assertFalse(activity.windows.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongIdShowsServerMessage() throws Exception {
		login("9999");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Access id not found", ShadowToast.getTextOfLatestToast());
		// Null means that no activity was started for the unknown id.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.windows.isShowing());
	}

	@Test
	public void emptyIdIsRefusedWithoutRequest() throws Exception {
		// a request would fail on these ports and show a second toast
		StoreTestSupport.pointAt(StoreTestSupport.closedUrl(), StoreTestSupport.closedUrl());
		login("");
		// Asserted with no wait, so the empty id is refused within the click itself.
		assertEquals("Please enter your access id", ShadowToast.getTextOfLatestToast());
		// The pause and idle give any stray request time to post its failure toast; a count of one
		// shows that none did.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
