package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.database.Order;
import com.drarolio.database.PaymentAdapter;
import com.drarolio.database.PaymentType;
import com.drarolio.dialogs.SelectAccountFirst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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

	/** Rings an item of that price into the register's sale, opening the register first. */
	private void ring(String price) throws InterruptedException {
		if (register == null) {
			register = Robolectric.buildActivity(Register.class).setup().get();
			long end = System.currentTimeMillis() + 10000;
			while (((CornerStorePOS) register.getApplication()).PList.isEmpty() && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		}
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("product_id", price);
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

	private ArrayList<PaymentType> payments() {
		return ((PaymentAdapter) ((ListView) screen.findViewById(R.id.payment_listview)).getAdapter()).getData();
	}

	/** The payment list's rows as "type amount;" each. */
	private String rows() {
		StringBuilder s = new StringBuilder();
		for (PaymentType p : payments()) {
			s.append(p.type).append(' ').append(p.amount).append(';');
		}
		return s.toString();
	}

	private String change() {
		return ((TextView) register.findViewById(R.id.change)).getText().toString();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String remaining() {
		return pay.balanceRemaine.getText().toString();
	}

	@Test
	public void billsPayAndShowChange() throws Exception {
		ring("12.37");
		pay();
		assertEquals("12.37", field().getText().toString());
		assertEquals("12.37", remaining());
		assertEquals("13", pay.roundup.getText().toString());
		click(R.id.twentydollar);
		assertEquals("Cash 12.37;", rows());
		assertEquals("Change: 7.63", change());
		for (Button b : new Button[] {pay.getFive(), pay.getTen(), pay.getTwenty(), pay.getFifty(), pay.getRoundup(),
				pay.getCash(), pay.getDebit(), pay.getCredit(), pay.getGiftCard(), pay.getEbt(), pay.getAccount()}) {
			assertFalse(b.isEnabled());
		}
	}

	@Test
	public void billWithNickelRoundingAddsTheRoundingToTheSale() throws Exception {
		prefs.edit().putString("nickel", "1").commit();
		ring("3.37");
		pay();
		click(R.id.fivedollar);
		assertEquals("Cash 3.35;", rows());
		Order last = register.paidSale.get(register.paidSale.size() - 1);
		assertEquals("Nickel Rounding", last.getItem_desc());
		assertEquals("-0.02", last.getCurrent_price_after_wholeinvoicediscount().toString());
		assertEquals("Change: 1.65", change());
	}

	@Test
	public void cashBelowTheBalanceLeavesTheRestDue() throws Exception {
		ring("12.37");
		pay();
		click(R.id.keypad_5, R.id.keypad_00);
		assertEquals("5.00", field().getText().toString());
		click(R.id.cash);
		assertEquals("7.37", remaining());
		assertEquals("8", pay.roundup.getText().toString());
		click(R.id.keypad_2, R.id.keypad_signal, R.id.cash);
		assertEquals(register.getString(R.string.enterPos), toast());
		assertEquals("Cash 5.00;", rows());
		click(R.id.roundup);
		assertEquals("Cash 5.00;Cash 7.37;", rows());
		assertEquals("Change: 0.63", change());
	}

	@Test
	public void cashWithNickelRoundingTakesFivesOnly() throws Exception {
		prefs.edit().putString("nickel", "1").commit();
		ring("12.37");
		pay();
		click(R.id.cash);
		assertEquals("Cents need to end with a Zero or Five", toast());
		click(R.id.keypad_clean, R.id.cash);
		assertTrue(toast().startsWith("You cannot ring up Zero dollar"));
		assertEquals("", rows());
		click(R.id.keypad_2, R.id.keypad_0, R.id.keypad_00, R.id.cash);
		assertEquals("Cash 12.35;", rows());
		assertEquals("Change: 7.65", change());
	}

	@Test
	public void giftCardThenCheckForTheRest() throws Exception {
		ring("12.37");
		pay();
		click(R.id.keypad_2, R.id.keypad_00, R.id.giftcard);
		assertEquals("10.37", remaining());
		click(R.id.keypad_5, R.id.keypad_00, R.id.ebt);
		assertEquals("Checks must be equal to total balance!", toast());
		click(R.id.keypad_clean, R.id.keypad_1, R.id.keypad_0, R.id.keypad_3, R.id.keypad_7, R.id.ebt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = (EditText) shadowOf(dialog).getView();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Check Number cannot be empty", toast());
		number.setText("123456789012345678901");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Check Number cannot be greater than 20", toast());
		number.setText("1001");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Gift Card 2.00;Check 10.37;", rows());
		assertEquals("1001", payments().get(1).auth_code);
		assertEquals("Change: 0.00", change());
	}

	@Test
	public void toAccountNeedsAChosenCustomer() throws Exception {
		ring("12.37");
		pay();
		click(R.id.toaccount);
		assertTrue(register.getSupportFragmentManager().findFragmentByTag("SelectAccountFirst") instanceof SelectAccountFirst);
		assertEquals("", rows());
		register.setCustomerID(2);
		register.setName("John Smith");
		pay();
		click(R.id.toaccount);
		assertEquals("To Account 12.37;", rows());
		assertEquals("Change: 0.00", change());
	}

	@Test
	public void cardsWithoutProcessorAreRecordedAtOnce() throws Exception {
		ring("12.37");
		pay();
		click(R.id.keypad_1, R.id.keypad_signal, R.id.credit);
		assertEquals(register.getString(R.string.negval), toast());
		click(R.id.keypad_clean, R.id.keypad_2, R.id.keypad_00, R.id.debit);
		assertEquals("10.37", remaining());
		click(R.id.credit);
		assertEquals("Debit 2.00;Credit 10.37;", rows());
		assertEquals("Change: 0.00", change());
	}

	@Test
	public void cardsWithExpressCheckoutSkipTheProcessor() throws Exception {
		prefs.edit().putString("payment_gateway", "dejavooemv").putBoolean("express_checkout", true).commit();
		ring("12.37");
		pay();
		click(R.id.keypad_2, R.id.keypad_00, R.id.debit, R.id.credit);
		assertEquals("Debit 2.00;Credit 10.37;", rows());
		assertEquals("Change: 0.00", change());
	}

	@Test
	public void cardsCannotTakeMoreThanIsDue() throws Exception {
		ring("12.37");
		pay();
		click(R.id.keypad_2, R.id.keypad_0, R.id.keypad_00, R.id.credit);
		assertEquals(register.getString(R.string.cantProcess), toast());
		ring("-30.00");
		pay();
		assertEquals("(17.63)", remaining());
		click(R.id.keypad_2, R.id.keypad_0, R.id.keypad_00, R.id.giftcard);
		assertEquals(register.getString(R.string.cantProcess), toast());
		assertEquals("", rows());
	}

	@Test
	public void refundRunsTheTendersTowardZero() throws Exception {
		ring("-24.37");
		register.setCustomerID(2);
		register.setName("John Smith");
		pay();
		assertEquals("(24.37)", field().getText().toString());
		assertEquals("(25)", pay.roundup.getText().toString());
		click(R.id.fivedollar);
		click(R.id.keypad_5, R.id.keypad_00, R.id.cash);
		click(R.id.keypad_5, R.id.keypad_00, R.id.giftcard);
		assertEquals("(9.37)", remaining());
		click(R.id.keypad_5, R.id.keypad_00, R.id.keypad_signal, R.id.toaccount);
		assertEquals("(4.37)", remaining());
		click(R.id.toaccount);
		assertEquals("Cash -5;Cash -5.00;Gift Card -5.00;To Account -5.00;To Account -4.37;", rows());
		assertEquals("Change: 0.00", change());
	}
}
