package com.drarolio.sirclepos;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

public class PaymentFragment extends Fragment {
	public Button roundup;
	public TextView balanceRemaine;
	public TextView amount;
	private Button five, ten, twenty, fifty, cash, debit, credit, giftcard, ebt, account;

	public static PaymentFragment newInstance(BigDecimal balance, int custId, String custName) {
		return new PaymentFragment(); // TODO
	}

	public interface OnPaymentFinishedListener {
		public void onPaymentFinished(boolean finished, BigDecimal balance, boolean cash);
	}

	public Button getFive() { return five; }
	public Button getTen() { return ten; }
	public Button getTwenty() { return twenty; }
	public Button getFifty() { return fifty; }
	public Button getRoundup() { return roundup; }
	public Button getCash() { return cash; }
	public Button getDebit() { return debit; }
	public Button getCredit() { return credit; }
	public Button getGiftCard() { return giftcard; }
	public Button getEbt() { return ebt; }
	public Button getAccount() { return account; }
}
