/*
 * Builds the payment screen from its arguments: the balance, the customer id and the customer
 * name. onCreateView finds the buttons, binds the list of tenders to its adapter and adds a
 * KeyPadFragment child only when none is there yet. onStart, once that child exists, makes the one
 * PaymentFragmentListener that every tender button shares. The listener gets the balance, the
 * keypad, this fragment, the host activity as finished listener, and the same payments list and
 * adapter. The host activity must implement OnPaymentFinishedListener.
 */
package com.drarolio.sirclepos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.database.PaymentAdapter;
import com.drarolio.database.PaymentType;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The payment screen over the register: the balance due, the keypad, the tender buttons and the
 * list of tenders taken. One PaymentFragmentListener handles every tender button; the host
 * activity hears when the sale is paid.
 */
public class PaymentFragment extends Fragment {
	public Button roundup;
	public TextView balanceRemaine;
	public TextView amount;
	private Button five, ten, twenty, fifty, cash, debit, credit, giftcard, ebt, account;
	private OnPaymentFinishedListener mListener;
	private PaymentFragmentListener listener;
	private PaymentAdapter adapter;
	private ArrayList<PaymentType> payments = new ArrayList<PaymentType>();

	public static PaymentFragment newInstance(BigDecimal balance, int custId, String custName) {
		PaymentFragment f = new PaymentFragment();
		Bundle args = new Bundle();
		// Stored as a string so the balance comes back as an exact BigDecimal with its scale, e.g.
		// "12.50" stays 12.50.
		args.putString("balance", balance.toString());
		args.putInt("custId", custId);
		args.putString("custName", custName);
		f.setArguments(args);
		return f;
	}

	public interface OnPaymentFinishedListener {
		public void onPaymentFinished(boolean finished, BigDecimal balance, boolean cash);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement the
		// interface.
		mListener = (OnPaymentFinishedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.payment_fragment, container, false);
		five = (Button) v.findViewById(R.id.fivedollar);
		ten = (Button) v.findViewById(R.id.tendollar);
		twenty = (Button) v.findViewById(R.id.twentydollar);
		fifty = (Button) v.findViewById(R.id.fiftydollar);
		roundup = (Button) v.findViewById(R.id.roundup);
		cash = (Button) v.findViewById(R.id.cash);
		debit = (Button) v.findViewById(R.id.debit);
		credit = (Button) v.findViewById(R.id.credit);
		giftcard = (Button) v.findViewById(R.id.giftcard);
		ebt = (Button) v.findViewById(R.id.ebt);
		account = (Button) v.findViewById(R.id.toaccount);
		amount = (TextView) v.findViewById(R.id.balance_remain_text);
		balanceRemaine = (TextView) v.findViewById(R.id.balance_remain);
		ListView list = (ListView) v.findViewById(R.id.payment_listview);
		// payments is the one list handed both to this adapter and, in onStart, to the listener.
		adapter = new PaymentAdapter(getActivity(), payments, list);
		list.setAdapter(adapter);
		// After a recreate the child fragment manager restores the old keypad, and adding another
		// would stack two in the same slot.
		if (getChildFragmentManager().findFragmentById(R.id.keypad_fragment) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.keypad_fragment, new KeyPadFragment()).commit();
		}
		return v;
	}

	/**
	 * The keypad's field exists once the child transaction has run, so the listener is made here,
	 * once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the screen; leaving early keeps the existing listener
		// instead of rebuilding it from the original balance.
		if (listener != null) {
			return;
		}
		// The keypad was added by an asynchronous commit; running pending transactions makes
		// findFragmentById return it.
		getChildFragmentManager().executePendingTransactions();
		KeyPadFragment keypad = (KeyPadFragment) getChildFragmentManager().findFragmentById(R.id.keypad_fragment);
		BigDecimal balance = new BigDecimal(getArguments().getString("balance"));
		listener = new PaymentFragmentListener(getActivity(), balance, keypad, this, mListener, payments, adapter,
				getArguments().getInt("custId"), getArguments().getString("custName"));
		// The same listener object is set on all eleven buttons.
		for (Button b : new Button[] {five, ten, twenty, fifty, roundup, cash, debit, credit, giftcard, ebt, account}) {
			b.setOnClickListener(listener);
		}
		// Called only after every button has its listener.
		listener.refresh();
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
