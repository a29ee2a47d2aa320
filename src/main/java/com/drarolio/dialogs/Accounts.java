package com.drarolio.dialogs;

import android.support.v4.app.DialogFragment;

public class Accounts extends DialogFragment {
	public static Accounts newInstance(int selectedCustId) {
		return new Accounts(); // TODO
	}

	public interface addCustomer {
		public void setCustomerID(int id);

		public void setName(String name);
	}
}
