package com.drarolio.sirclepos;

import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import standin.StoreServer;

/**
 * Store-area test support: the stand-in store server with the app's settings pointing at it, and
 * a wait for replies of background requests.
 */
public class StoreTestSupport {

	public static StoreServer startServer(File dataDir) throws IOException {
		StoreServer server = new StoreServer(0, dataDir);
		pointAt(server.url(), server.url());
		return server;
	}

	/** Sets the Url and BackupUrl preferences and the store's credentials, and reloads them. */
	public static void pointAt(String url, String backupUrl) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Url", url).putString("BackupUrl", backupUrl)
				.putString("email_id", "owner@cornerstore.example").putString("password", "corner123")
				.putString("StoreId", "1").putString("StationId", "1").commit();
		((CornerStorePOS) RuntimeEnvironment.getApplication()).loadSettings();
	}

	/** A URL on a port nothing listens on. */
	public static String closedUrl() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return "http://127.0.0.1:" + port + "/";
	}

	/** Runs the main looper until done holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
