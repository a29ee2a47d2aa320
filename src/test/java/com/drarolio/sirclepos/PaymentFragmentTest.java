package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.database.Order;
import com.drarolio.database.PaymentAdapter;
import com.drarolio.database.PaymentType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import standin.StoreServer;

/**
 * The payment screen as the register's Pay button opens it, one test per tender job.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {
	/** The register, keeping the sale as it stood when the payment finished. */
	public static class Register extends RegisterTablet {
		ArrayList<Order> paidSale;

		@Override
		public void onPaymentFinished(boolean finished, BigDecimal balance, boolean cash) {
			paidSale = new ArrayList<Order>(getSale());
			super.onPaymentFinished(finished, balance, cash);
		}
	}

	private StoreServer server;
	private Register register;
	private PaymentFragment pay;
	private SharedPreferences prefs;
	private View screen;

	@Before
	public void setUp() throws Exception {
		server = new StoreServer(0, new File("stubs/data"));
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("Url", server.url()).putString("email_id", "owner@cornerstore.example")
				.putString("password", "corner123").putString("StoreId", "1").putString("StationId", "1").commit();
		((CornerStorePOS) RuntimeEnvironment.getApplication()).loadSettings();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the register with one item of that price on the sale. */
	private void ring(String price) {
		register = Robolectric.buildActivity(Register.class).setup().get();
		long end = SystemClock.uptimeMillis() + 10000;
		CornerStorePOS app = (CornerStorePOS) register.getApplication();
		while (app.PList.isEmpty() && SystemClock.uptimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("product_id", "99");
		item.put("item_name", "Test item");
		item.put("price", price);
		register.addItem(item);
	}

	private void pay() {
		register.findViewById(R.id.okPay).performClick();
		ShadowLooper.idleMainLooper();
		pay = (PaymentFragment) register.getSupportFragmentManager().findFragmentById(R.id.frag_container);
		screen = pay.getView();
	}

	/** Clicks the payment screen's buttons or keys in turn. */
	private void click(int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	private EditText field() {
		return (EditText) screen.findViewById(R.id.totalbalance);
	}

	private String rows() {
		StringBuilder s = new StringBuilder();
		for (PaymentType p : ((PaymentAdapter) ((ListView) screen.findViewById(R.id.payment_listview))
				.getAdapter()).getData()) {
			s.append(p.type).append(' ').append(p.amount).append(';');
		}
		return s.toString();
	}

	private String change() {
		return ((TextView) register.findViewById(R.id.change)).getText().toString();
	}

	@Test
	public void billsPayAndShowChange() {
		ring("12.37");
		pay();
		assertEquals("12.37", field().getText().toString());
		assertEquals("12.37", pay.balanceRemaine.getText().toString());
		assertEquals("13", pay.roundup.getText().toString());
		click(R.id.twentydollar);
		assertEquals("Cash 12.37;", rows());
		assertEquals("Change: 7.63", change());
		assertFalse(pay.getCash().isEnabled());
	}
}
