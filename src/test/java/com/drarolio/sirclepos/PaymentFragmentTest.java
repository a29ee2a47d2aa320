/*
 * Exercises the payment screen through Checkout. Each test rings items on a register, presses Pay,
 * clicks keypad keys and tender buttons, and then reads back the payment rows, the remaining
 * balance and the change text. Keypad keys build an amount in the totalbalance field for the next
 * tender button to record, while the bill buttons and roundup pay without keypad input. The
 * "nickel", "payment_gateway" and "express_checkout" preferences are written before ringing, so
 * the screen that pay() opens reads them.
 */
package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.database.Order;
import com.drarolio.dialogs.SelectAccountFirst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * The payment screen as the register's Pay button opens it, one test per tender job.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {
	private Checkout c;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Checkout's constructor only starts the server; the register opens on the first ring.
		c = new Checkout();
		// These are the application's default preferences, the same store the register and payment
		// screen read.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		c.server.stop();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void billsPayAndShowChange() throws Exception {
		c.ring("12.37");
		c.pay();
		// The field opens holding the full balance.
		assertEquals("12.37", c.field().getText().toString());
		// the field takes no keyboard input
		c.field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
		assertEquals("12.37", c.field().getText().toString());
		assertEquals("12.37", c.remaining());
		// Roundup offers the next whole dollar above 12.37.
		assertEquals("13", c.pay.roundup.getText().toString());
		// Of the $20 bill, only the 12.37 due is recorded as Cash, and 20 - 12.37 = 7.63 shows as
		// change.
		c.click(R.id.twentydollar);
		assertEquals("Cash 12.37;", c.rows());
		assertEquals("Change: 7.63", c.change());
		// Once the sale is fully paid, every tender button is disabled.
		for (Button b : new Button[] {c.pay.getFive(), c.pay.getTen(), c.pay.getTwenty(), c.pay.getFifty(), c.pay.getRoundup(),
				c.pay.getCash(), c.pay.getDebit(), c.pay.getCredit(), c.pay.getGiftCard(), c.pay.getEbt(), c.pay.getAccount()}) {
			assertFalse(b.isEnabled());
		}
	}

	@Test
	public void billWithNickelRoundingAddsTheRoundingToTheSale() throws Exception {
		// A nickel value of "1" turns on rounding of cash amounts to the nearest five cents.
		prefs.edit().putString("nickel", "1").commit();
		c.ring("3.37");
		c.pay();
		assertEquals("Amount Remaining/Cash Remaining:", c.pay.amount.getText().toString());
		// The 3.37 due is shown beside its cash amount rounded to the nickel, 3.35.
		assertEquals("      3.37/3.35", c.remaining());
		c.click(R.id.fivedollar);
		assertEquals("Cash 3.35;", c.rows());
		// The rounding difference, 3.35 - 3.37 = -0.02, is appended to the sale as its own line,
		// and the change is 5 - 3.35 = 1.65.
		Order last = c.register.getSale().get(c.register.getSale().size() - 1);
		assertEquals("Nickel Rounding", last.getItem_desc());
		assertEquals("-0.02", last.getCurrent_price_after_wholeinvoicediscount().toString());
		assertEquals("Change: 1.65", c.change());
		// a sale already on a nickel gets no rounding line
		c.ring("3.35");
		c.pay();
		c.click(R.id.fivedollar);
		// A size of one also shows that the finished sale's lines are gone from getSale.
		assertEquals(1, c.register.getSale().size());
	}

	@Test
	public void cashBelowTheBalanceLeavesTheRestDue() throws Exception {
		c.ring("12.37");
		c.pay();
		// 5 followed by 00 gives 5.00.
		c.click(R.id.keypad_5, R.id.keypad_00);
		assertEquals("5.00", c.field().getText().toString());
		c.click(R.id.cash);
		// 12.37 - 5.00 leaves 7.37, and roundup follows with 8.
		assertEquals("7.37", c.remaining());
		assertEquals("8", c.pay.roundup.getText().toString());
		// The sign key makes the entry negative, which cash refuses with enterPos while the
		// balance is positive, adding no row.
		c.click(R.id.keypad_2, R.id.keypad_signal, R.id.cash);
		assertEquals(c.register.getString(R.string.enterPos), toast());
		assertEquals("Cash 5.00;", c.rows());
		c.click(R.id.roundup);
		// Roundup records only the 7.37 due; the 0.63 left of 8 becomes change.
		assertEquals("Cash 5.00;Cash 7.37;", c.rows());
		assertEquals("Change: 0.63", c.change());
	}

	@Test
	public void cashWithNickelRoundingTakesFivesOnly() throws Exception {
		prefs.edit().putString("nickel", "1").commit();
		c.ring("12.37");
		c.pay();
		c.click(R.id.cash);
		// The field's full 12.37 does not end in 0 or 5, so cash is refused under nickel rounding.
		assertEquals("Cents need to end with a Zero or Five", toast());
		// Clearing the field leaves zero, which is refused in its turn.
		c.click(R.id.keypad_clean, R.id.cash);
		assertTrue(toast().startsWith("You cannot ring up Zero dollar"));
		assertEquals("", c.rows());
		// 2, 0 and 00 give 20.00; Cash records the rounded 12.35 due and 20.00 - 12.35 = 7.65 is
		// change.
		c.click(R.id.keypad_2, R.id.keypad_0, R.id.keypad_00, R.id.cash);
		assertEquals("Cash 12.35;", c.rows());
		assertEquals("Change: 7.65", c.change());
	}

	@Test
	public void giftCardThenCheckForTheRest() throws Exception {
		c.ring("12.37");
		c.pay();
		c.click(R.id.keypad_2, R.id.keypad_00, R.id.giftcard);
		assertEquals("10.37", c.remaining());
		// The ebt button records a Check, which must equal the remaining 10.37, so 5.00 is
		// refused.
		c.click(R.id.keypad_5, R.id.keypad_00, R.id.ebt);
		assertEquals("Checks must be equal to total balance!", toast());
		c.click(R.id.keypad_clean, R.id.keypad_1, R.id.keypad_0, R.id.keypad_3, R.id.keypad_7, R.id.ebt);
		// The matching amount opens a dialog for the check number; an empty number or one of 21
		// characters is refused.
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
		assertEquals("Gift Card 2.00;Check 10.37;", c.rows());
		// The check number is kept as the auth_code of the second payment.
		assertEquals("1001", c.payments().get(1).auth_code);
		assertEquals("Change: 0.00", c.change());
	}

	@Test
	public void toAccountNeedsAChosenCustomer() throws Exception {
		c.ring("12.37");
		c.pay();
		c.click(R.id.toaccount);
		// With no customer set, To Account opens SelectAccountFirst and records nothing.
		assertTrue(c.register.getSupportFragmentManager().findFragmentByTag("SelectAccountFirst") instanceof SelectAccountFirst);
		assertEquals("", c.rows());
		// Back leaves the payment screen for the register, the sale still rung, to pick the customer
		((SelectAccountFirst) c.register.getSupportFragmentManager().findFragmentByTag("SelectAccountFirst")).dismiss();
		c.register.onBackPressed();
		assertNull(c.register.getSupportFragmentManager().findFragmentById(R.id.frag_container));
		assertFalse(c.register.isFinishing());
		assertEquals(1, c.register.getSale().size());
		// Setting the customer id and name on the register is enough for To Account to take the
		// full 12.37 on the next Pay.
		c.register.setCustomerID(2);
		c.register.setName("John Smith");
		c.pay();
		c.click(R.id.toaccount);
		assertEquals("To Account 12.37;", c.rows());
		assertEquals("Change: 0.00", c.change());
	}

	@Test
	public void cardsWithoutProcessorAreRecordedAtOnce() throws Exception {
		c.ring("12.37");
		c.pay();
		// A negative card amount is refused with negval while the balance is positive.
		c.click(R.id.keypad_1, R.id.keypad_signal, R.id.credit);
		assertEquals(c.register.getString(R.string.negval), toast());
		c.click(R.id.keypad_clean, R.id.keypad_2, R.id.keypad_00, R.id.debit);
		// With no payment_gateway preference, debit records 2.00 at once.
		assertEquals("10.37", c.remaining());
		// With nothing typed after the debit, credit records the remaining 10.37.
		c.click(R.id.credit);
		assertEquals("Debit 2.00;Credit 10.37;", c.rows());
		assertEquals("Change: 0.00", c.change());
	}

	@Test
	public void cardsWithExpressCheckoutSkipTheProcessor() throws Exception {
		// With the dejavooemv gateway and express_checkout on, the same clicks record both cards
		// at once, as with no gateway.
		prefs.edit().putString("payment_gateway", "dejavooemv").putBoolean("express_checkout", true).commit();
		c.ring("12.37");
		c.pay();
		c.click(R.id.keypad_2, R.id.keypad_00, R.id.debit, R.id.credit);
		assertEquals("Debit 2.00;Credit 10.37;", c.rows());
		assertEquals("Change: 0.00", c.change());
	}

	@Test
	public void cardsCannotTakeMoreThanIsDue() throws Exception {
		c.ring("12.37");
		c.pay();
		c.click(R.id.keypad_2, R.id.keypad_0, R.id.keypad_00, R.id.credit);
		// 20.00 on a card exceeds the 12.37 due and is refused with cantProcess.
		assertEquals(c.register.getString(R.string.cantProcess), toast());
		// The -30.00 joins the same sale: 12.37 - 30.00 = -17.63, shown as (17.63).
		c.ring("-30.00");
		c.pay();
		assertEquals("(17.63)", c.remaining());
		// A 20.00 gift card exceeds the size of the 17.63 owed back, so it is refused too, and no
		// row is ever added.
		c.click(R.id.keypad_2, R.id.keypad_0, R.id.keypad_00, R.id.giftcard);
		assertEquals(c.register.getString(R.string.cantProcess), toast());
		assertEquals("", c.rows());
	}

	@Test
	public void refundRunsTheTendersTowardZero() throws Exception {
		c.ring("-24.37");
		// A customer is set so that To Account is allowed later in the refund.
		c.register.setCustomerID(2);
		c.register.setName("John Smith");
		c.pay();
		assertEquals("(24.37)", c.field().getText().toString());
		// For a refund, roundup shows the next whole dollar in size, 25, in parentheses.
		assertEquals("(25)", c.pay.roundup.getText().toString());
		c.click(R.id.fivedollar);
		// Unsigned keypad amounts are recorded with the balance's sign, so these become -5.00
		// each.
		c.click(R.id.keypad_5, R.id.keypad_00, R.id.cash);
		c.click(R.id.keypad_5, R.id.keypad_00, R.id.giftcard);
		// After three tenders of -5, 24.37 - 15 leaves (9.37).
		assertEquals("(9.37)", c.remaining());
		// An entry made negative with the sign key is also accepted during a refund.
		c.click(R.id.keypad_5, R.id.keypad_00, R.id.keypad_signal, R.id.toaccount);
		assertEquals("(4.37)", c.remaining());
		// With no entry, To Account pays the remaining -4.37.
		c.click(R.id.toaccount);
		assertEquals("Cash -5;Cash -5.00;Gift Card -5.00;To Account -5.00;To Account -4.37;", c.rows());
		ListView list = (ListView) c.screen.findViewById(R.id.payment_listview);
		// The bill row's amount is stored as -5 but shown in the list as -5.00.
		assertEquals("-5.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.payment_amount)).getText().toString());
		assertEquals("Change: 0.00", c.change());
	}
}
