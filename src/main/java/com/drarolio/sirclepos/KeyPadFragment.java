package com.drarolio.sirclepos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * The payment screen's keypad: digits shift into the amount field from the right as cents
 * ("0.00", "0.01", "0.12", "1.23"), 00 shifts two places, the sign key negates the amount and
 * clean starts again at "0.00". str holds the amount being typed.
 */
public class KeyPadFragment extends Fragment implements View.OnClickListener {
	public String str = "0.00";
	private EditText edittext;

	private static final int[] DIGITS = {R.id.keypad_0, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3,
			R.id.keypad_4, R.id.keypad_5, R.id.keypad_6, R.id.keypad_7, R.id.keypad_8, R.id.keypad_9};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.keypad_fragment, container, false);
		edittext = (EditText) v.findViewById(R.id.totalbalance);
		edittext.setText(str);
		// Only the keys fill the field: no keyboard input.
		edittext.setKeyListener(null);
		for (int id : DIGITS) {
			v.findViewById(id).setOnClickListener(this);
		}
		v.findViewById(R.id.keypad_00).setOnClickListener(this);
		v.findViewById(R.id.keypad_signal).setOnClickListener(this);
		v.findViewById(R.id.keypad_clean).setOnClickListener(this);
		return v;
	}

	public EditText getEdittext() {
		return edittext;
	}

	@Override
	public void onClick(View v) {
		BigDecimal amount = new BigDecimal(str);
		switch (v.getId()) {
			case R.id.keypad_clean:
				amount = BigDecimal.ZERO;
				break;
			case R.id.keypad_00:
				amount = amount.movePointRight(2);
				break;
			case R.id.keypad_signal:
				amount = amount.negate();
				break;
			default:
				for (int d = 0; d < DIGITS.length; d++) {
					if (DIGITS[d] == v.getId()) {
						BigDecimal cents = new BigDecimal(d).movePointLeft(2);
						amount = amount.movePointRight(1);
						amount = amount.signum() < 0 ? amount.subtract(cents) : amount.add(cents);
					}
				}
		}
		str = amount.setScale(2).toString();
		edittext.setText(str);
	}
}
