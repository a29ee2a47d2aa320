package com.drarolio.sirclepos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.database.PaymentAdapter;
import com.drarolio.database.PaymentType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.Terminal;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only payment screen (PaymentFragment is a skeleton in this branch): the amount field, tender
 * buttons and rows PaymentFragmentListener works on, wired as the screen wires them. To be replaced by
 * the real payment screen once it is merged.
 */
public class CardPaymentHost {
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final ArrayList<PaymentType> payments = new ArrayList<PaymentType>();
	public final EditText amount = new EditText(activity);
	public BigDecimal finished;
	final PaymentFragmentListener listener;

	public CardPaymentHost(String balance) {
		final Button button = new Button(activity);
		PaymentFragment screen = new PaymentFragment() {
			@Override public Button getFive() { return button; }
			@Override public Button getTen() { return button; }
			@Override public Button getTwenty() { return button; }
			@Override public Button getFifty() { return button; }
			@Override public Button getRoundup() { return button; }
			@Override public Button getCash() { return button; }
			@Override public Button getDebit() { return button; }
			@Override public Button getCredit() { return button; }
			@Override public Button getGiftCard() { return button; }
			@Override public Button getEbt() { return button; }
			@Override public Button getAccount() { return button; }
		};
		screen.roundup = button;
		screen.balanceRemaine = new TextView(activity);
		screen.amount = new TextView(activity);
		KeyPadFragment keypad = new KeyPadFragment() {
			@Override public EditText getEdittext() { return amount; }
		};
		amount.setText(PaymentFragmentListener.getBalanceText(new BigDecimal(balance)));
		listener = new PaymentFragmentListener(activity, new BigDecimal(balance), keypad, screen,
				(done, bal, cash) -> finished = bal, payments,
				new PaymentAdapter(activity, payments, new ListView(activity)), 1, "Guest Customer");
	}

	/** Clicks the Debit or Credit button (R.id.debit / R.id.credit) with the amount field as it is. */
	public void click(int id) {
		Button b = new Button(activity);
		b.setId(id);
		b.setOnClickListener(listener);
		b.performClick();
	}

	/** Clicks, then runs the main looper until a row or an alert comes back. */
	public void pay(int id) {
		click(id);
		waitFor(() -> !payments.isEmpty() || alert() != null);
	}

	/** The alert's message shown after the click, or null. */
	public static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog ? null : shadowOf(d).getMessage().toString();
	}

	/** Lets HTTPS trust the terminal stand-in's certificate, as a run does with these properties. */
	public static void trustTerminal() {
		System.setProperty("javax.net.ssl.trustStore", "stubs/data/terminal.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", Terminal.KEYSTORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** Idles the main looper until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
