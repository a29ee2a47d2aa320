package com.drarolio.paymentprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.drarolio.sirclepos.R;
import com.drarolio.sirclepos.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import standin.Terminal;

/**
 * What the terminal processors hand their listener: dejavooEMV's partial approval, and "failed"
 * when the terminal can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalResultTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Every processor in these tests is given the chaseResources string array.
	 */
	private final String[] resources = activity.getResources().getStringArray(R.array.chaseResources);
	private final List<String[]> results = new ArrayList<String[]>();

	/**
	 * commit writes at once, so the processor started next reads the new address and port.
	 */
	private void terminalPort(int port) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("terminal_ip", "127.0.0.1").putString("terminal_port", "" + port).commit();
	}

	@Test
	public void dejavooPartialApprovalCarriesTheApprovedAmount() throws Exception {
		// Port 0 lets the terminal take a free port, which port() reports; with this card the
		// requested 30.00 comes back partially approved at 20.00.
		Terminal terminal = new Terminal("dejavoo", 0, "5454545454545454");
		try {
			terminalPort(terminal.port());
			new dejavooEMV(activity, results::add, resources).execute("Credit", "Sale", "30.00");
			StoreTestSupport.waitFor(() -> !results.isEmpty());
		} finally {
			// Stopped in finally so a failed wait does not leave the terminal running.
			terminal.stop();
		}
		String[] r = results.get(0);
		assertArrayEquals(new String[] {"Partially approved", "20.00", "5454"}, new String[] {r[0], r[2], r[4]});
	}

	@Test
	public void unreachableTerminalEndsInFailed() throws Exception {
		int port;
		// Takes a free port and closes it at once, so nothing listens there and every connection
		// is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		terminalPort(port);
		new dejavooEMV(activity, results::add, resources).execute("Credit", "Sale", "5.00");
		new VelocityEMV(activity, results::add, resources).execute("CCR1", "credit", "5.00");
		new chasepaymentech(activity, results::add, resources).execute("purchase", "credit", new BigDecimal("5.00"));
		StoreTestSupport.waitFor(() -> results.size() == 3);
		// The wait ends at three results; each processor, speaking its own protocol, must end in
		// "failed".
		assertEquals(3, results.size());
		for (String[] r : results) {
			assertEquals("failed", r[0]);
		}
	}

	@Test
	public void dejavooRefusesATrustedCertificateMadeOutToAnotherHost() throws Exception {
		// the terminal at 127.0.0.1 answers with a trusted certificate for terminal.example
		String other = "src/test/resources/other-terminal.p12";
		System.setProperty(Terminal.KEYSTORE_PROPERTY, other);
		Terminal terminal = new Terminal("dejavoo", 0, "4111111111111111");
		// The property is cleared right after construction so only this terminal presents the
		// other certificate.
		System.clearProperty(Terminal.KEYSTORE_PROPERTY);
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(other)) {
			trusted.load(in, Terminal.KEYSTORE_PASSWORD.toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		SSLSocketFactory standard = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The default factory now trusts that certificate, so a refusal can come only from its
		// host name not matching 127.0.0.1.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		try {
			terminalPort(terminal.port());
			new dejavooEMV(activity, results::add, resources).execute("Credit", "Sale", "5.00");
			StoreTestSupport.waitFor(() -> !results.isEmpty());
		} finally {
			// Restored in finally because the default factory is process-wide and would reach
			// later tests.
			HttpsURLConnection.setDefaultSSLSocketFactory(standard);
			terminal.stop();
		}
		assertEquals("failed", results.get(0)[0]);
	}
}
