package com.drarolio.dialogs;

import android.support.v4.app.DialogFragment;

public class Accounts extends DialogFragment {
	public interface addCustomer {
		public void setCustomerID(int id);

		public void setName(String name);
	}
}
