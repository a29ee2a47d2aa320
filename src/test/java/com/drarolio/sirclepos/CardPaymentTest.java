/*
 * Pays sales from the checkout screen through each card processor that the payment_gateway setting
 * selects, using a local Terminal for the terminal protocols and the standin.swipe system property
 * for the swiped ones. Each test picks the processor with use, rings a sale and presses Debit or
 * Credit with pay, then checks the single payment row, the change or remaining amount, or the
 * alert or toast for declines and setting errors.
 */
package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.drarolio.database.PaymentType;
import com.drarolio.paymentprocessing.usaepay;
import com.john.beans.Employee;
import com.usaepay.sdk.classes.TransactionResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import standin.Terminal;

/**
 * Debit and credit from the payment screen through each processor, against the terminal and SDK
 * stand-ins deciding from stubs/data/cards.csv.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
	/**
	 * As the tests below show, VISA is approved in full, MC20 only up to 20.00, and EMPTY is
	 * declined for insufficient funds.
	 */
	static final String VISA = "4111111111111111", MC20 = "5454545454545454", EMPTY = "6011000990139424";
	private Terminal terminal;
	private Checkout c;

	@Before
	public void start() throws Exception {
		c = new Checkout();
	}

	@After
	public void stop() throws Exception {
		if (terminal != null) {
			terminal.stop();
		}
		c.server.stop();
		// The swipe property is global, so it is cleared to keep one test's card out of the next.
		System.clearProperty("standin.swipe");
	}

	/** Points the gateway setting at the processor and, for a terminal, starts it with the card. */
	private void use(String gateway, String protocol, String card) throws Exception {
		// The previous terminal is stopped first, so switching cards within a test keeps one
		// terminal running; with no protocol the port is written as 0.
		if (terminal != null) {
			terminal.stop();
		}
		terminal = protocol == null ? null : new Terminal(protocol, 0, card);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("payment_gateway", gateway).putString("terminal_ip", "127.0.0.1")
				.putString("terminal_port", terminal == null ? "0" : "" + terminal.port())
				.putString("list_bluetooth_card_reader", "00:11:22:33:44:55").commit();
	}

	/** A new sale of that amount, paid with the Debit or Credit button; waits for a row or an alert. */
	private Checkout pay(String balance, int button) throws Exception {
		c.sale(balance);
		c.click(button);
		StoreTestSupport.waitFor(() -> !c.payments().isEmpty() || alert() != null);
		return c;
	}

	/** The alert's message shown after the click, or null. */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is an AlertDialog too, so it is skipped; otherwise the busy dialog
		// would be returned as the alert.
		return d == null || d instanceof ProgressDialog ? null : shadowOf(d).getMessage().toString();
	}

	private static void assertRow(Checkout h, String type, String amount, String lastFour) {
		assertEquals(1, h.payments().size());
		PaymentType row = h.payments().get(0);
		assertEquals(type, row.type);
		// BigDecimal equality counts the scale, so "12.5" and "12.50" differ; the expected strings
		// also check how each processor scales its amount.
		assertEquals(new BigDecimal(amount), row.amount);
		assertEquals(lastFour, row.last_four);
	}

	@Test
	public void dejavooCreditSaleApprovedPartialDeclined() throws Exception {
		use("dejavooemv", "dejavoo", VISA);
		Checkout h = pay("12.50", R.id.credit);
		assertRow(h, "Credit", "12.50", "1111");
		assertEquals(6, h.payments().get(0).auth_code.length());
		assertEquals(20, h.payments().get(0).ref_no.length());
		assertEquals("Change: 0.00", h.change());

		use("dejavooemv", "dejavoo", MC20);
		h = pay("30.00", R.id.credit);
		// Only 20.00 of 30.00 is approved, so the amount field shows the 10.00 still owed.
		assertRow(h, "Credit", "20.00", "5454");
		assertEquals("10.00", h.field().getText().toString());

		use("dejavooemv", "dejavoo", EMPTY);
		h = pay("5.00", R.id.credit);
		assertTrue(h.payments().isEmpty());
		assertEquals("Declined: insufficient funds", alert());
	}

	@Test
	public void dejavooDebitPartialSaleAndReturnOfNegativeAmount() throws Exception {
		use("dejavooemv", "dejavoo", MC20);
		assertRow(pay("30.00", R.id.debit), "Debit", "20.00", "5454");
		use("dejavooemv", "dejavoo", VISA);
		// A negative balance is a return; the row records its size, 5.00, and the change stays
		// 0.00.
		Checkout h = pay("-5.00", R.id.debit);
		assertRow(h, "Debit", "5.00", "1111");
		assertEquals("Change: 0.00", h.change());
	}

	@Test
	public void velocityEmvSaleAndReturn() throws Exception {
		use("velocityemv", "velocityemv", VISA);
		assertRow(pay("12.50", R.id.credit), "Credit", "12.50", "1111");
		assertRow(pay("-7.25", R.id.debit), "Debit", "7.25", "1111");
		use("velocityemv", "velocityemv", "4000000000000002");
		Checkout h = pay("-7.25", R.id.debit);
		assertTrue(h.payments().isEmpty());
		assertEquals("Declined: card not on file", alert());
	}

	@Test
	public void chaseSaleAndReturn() throws Exception {
		use("chasepaymentech", "chase", VISA);
		Checkout h = pay("12.50", R.id.credit);
		// Chase rows keep the scale of their amount: 12.50 becomes 12.5, and the 3.00 return below
		// becomes 3.
		assertRow(h, "Credit", "12.5", "1111");
		assertEquals(6, h.payments().get(0).auth_code.length());
		assertRow(pay("-3.00", R.id.credit), "Credit", "3", "1111");
		// a typed negative amount is a return, recorded as a negative row
		c.sale("12.50");
		c.click(R.id.keypad_1, R.id.keypad_00, R.id.keypad_signal, R.id.credit);
		StoreTestSupport.waitFor(() -> !c.payments().isEmpty() || alert() != null);
		assertRow(c, "Credit", "-1", "1111");
		// The keys enter an amount the row records as -1, so the remaining balance rises: 12.50 -
		// (-1) = 13.50.
		assertEquals("13.50", c.remaining());
		use("chasepaymentech", "chase", EMPTY);
		h = pay("12.50", R.id.credit);
		assertTrue(h.payments().isEmpty());
		assertEquals("Declined: insufficient funds", alert());
	}

	@Test
	public void velocityCreditAfterSwipe() throws Exception {
		// No terminal is started for Velocity; the payment runs with employee 7 set on the app and
		// the card read from the swipe property.
		use("velocity", null, null);
		((CornerStorePOS) RuntimeEnvironment.getApplication()).employee = new Employee("7", "Ann", "Lee");
		System.setProperty("standin.swipe", ";" + VISA + "=2512101?");
		Checkout h = pay("12.50", R.id.credit);
		// Swiped payments record "0" as their last four digits; here the auth code is 32 uppercase
		// hex characters.
		assertRow(h, "Credit", "12.50", "0");
		assertTrue(h.payments().get(0).auth_code.matches("[0-9A-F]{32}"));

		System.setProperty("standin.swipe", ";" + MC20 + "=2512101?");
		assertRow(pay("30.00", R.id.credit), "Credit", "20.00", "0");
		h = pay("-15.00", R.id.credit);
		assertRow(h, "Credit", "15.00", "0");
		assertEquals("Change: 0.00", h.change());
		// a reader that can't be set up ends in an alert, not in a wait for a swipe
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("list_bluetooth_card_reader", "reader").commit();
		h = pay("12.50", R.id.credit);
		assertTrue(h.payments().isEmpty());
	}

	@Test
	public void usaepayCreditAfterSwipe() throws Exception {
		use("usaepay", null, null);
		// This swipe carries both tracks; the later swipes carry only the second.
		System.setProperty("standin.swipe", "%B" + VISA + "^LEE/ANN^2512101?;" + VISA + "=2512101?");
		Checkout h = pay("12.50", R.id.credit);
		assertRow(h, "Credit", "12.50", "0");
		assertTrue(h.payments().get(0).ref_no.length() > 0);
		System.setProperty("standin.swipe", ";" + EMPTY + "=2512101?");
		h = pay("12.50", R.id.credit);
		assertTrue(h.payments().isEmpty());
		assertEquals("Declined: insufficient funds", alert());

		// a void goes to the gateway as a void, which needs the earlier sale's reference number
		System.setProperty("standin.swipe", ";" + VISA + "=2512101?");
		List<String> results = new ArrayList<String>();
		// Calls usaepay directly for a void with no earlier sale behind it; the listener takes the
		// result text from the "result" TransactionResponse.
		new usaepay(h.register, new ProgressDialog(h.register), (request, code, data) -> results.add(
				((TransactionResponse) data.getParcelable("result")).getResult())).runTransaction("void", new BigDecimal("12.50"));
		StoreTestSupport.waitFor(() -> !results.isEmpty());
		assertEquals("Error: no reference number to void", results.get(0));
	}

	@Test
	public void cardReaderSettingErrors() throws Exception {
		use("usaepay", null, null);
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_bluetooth_card_reader", "").commit();
		c.sale("12.50");
		c.click(R.id.credit);
		// showedToast finds any toast shown so far, not only the latest: an empty reader setting
		// gives cantBTC, and "reader" gives manInvalid with no payment.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.cantBTC)));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_bluetooth_card_reader", "reader").commit();
		System.setProperty("standin.swipe", ";" + VISA + "=2512101?");
		Checkout h = c;
		h.sale("12.50");
		h.click(R.id.credit);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.manInvalid)));
		assertTrue(h.payments().isEmpty());
	}

	@Test
	public void extractResponseTakesTheCardTypeFromTheReply() throws Exception {
		char fs = 0x1c;
		// The reply's fields are joined by the 0x1c separator; the loop then writes each character
		// as two hex digits, as "41" for 'A'.
		String reply = "10000" + fs + "101APPROVED" + fs + "1091250" + fs + "30000" + fs + "400A1B2C3" + fs
				+ "500************4242";
		StringBuilder hex = new StringBuilder();
		for (char c : reply.toCharArray()) {
			hex.append(String.format("%02x", (int) c));
		}
		Checkout h = c;
		// After the sale, the reply goes straight to the Credit button's listener; the row still
		// comes out as Debit, so the card type is taken from the reply.
		h.sale("20.00");
		((PaymentFragmentListener) shadowOf((View) h.screen.findViewById(R.id.credit)).getOnClickListener()).extract_response(hex.toString());
		ShadowLooper.idleMainLooper();
		assertRow(h, "Debit", "12.5", "4242");
		assertEquals("A1B2C3", h.payments().get(0).auth_code);
		// The remaining amount is 20.00 - 12.5 = 7.50.
		assertEquals("7.50", h.field().getText().toString());
	}
}
