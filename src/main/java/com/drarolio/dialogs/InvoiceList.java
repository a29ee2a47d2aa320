package com.drarolio.dialogs;

import android.support.v4.app.DialogFragment;

public class InvoiceList extends DialogFragment {
}
