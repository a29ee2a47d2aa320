package com.drarolio.sirclepos;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolio.database.PaymentAdapter;
import com.drarolio.database.PaymentType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import standin.StoreServer;

/**
 * A cashier at the register against the store server stand-in: rings items, opens the payment
 * screen with Pay and presses its buttons.
 */
public class Checkout {
	public final StoreServer server;
	public RegisterTablet register;
	public PaymentFragment pay;
	public View screen;

	public Checkout() throws IOException {
		server = StoreTestSupport.startServer(new File("stubs/data"));
	}

	/** Opens a new register and waits for its products. */
	public void open() throws InterruptedException {
		register = Robolectric.buildActivity(RegisterTablet.class).setup().get();
		StoreTestSupport.waitFor(() -> !((CornerStorePOS) register.getApplication()).PList.isEmpty());
	}

	/** Rings an item of that price into the sale, opening the register first. */
	public void ring(String price) throws InterruptedException {
		if (register == null) {
			open();
		}
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("product_id", price);
		item.put("item_name", "Test item");
		item.put("price", price);
		register.addItem(item);
	}

	/** Presses Pay. */
	public void pay() {
		register.findViewById(R.id.okPay).performClick();
		ShadowLooper.idleMainLooper();
		pay = (PaymentFragment) register.getSupportFragmentManager().findFragmentById(R.id.frag_container);
		screen = pay.getView();
	}

	/** A new sale of one item at that price, on the payment screen. */
	public void sale(String price) throws InterruptedException {
		open();
		ring(price);
		pay();
	}

	/** Clicks the payment screen's buttons or keys in turn. */
	public void click(int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	public EditText field() {
		return (EditText) screen.findViewById(R.id.totalbalance);
	}

	public ArrayList<PaymentType> payments() {
		return ((PaymentAdapter) ((ListView) screen.findViewById(R.id.payment_listview)).getAdapter()).getData();
	}

	/** The payment list's rows as "type amount;" each. */
	public String rows() {
		StringBuilder s = new StringBuilder();
		for (PaymentType p : payments()) {
			s.append(p.type).append(' ').append(p.amount).append(';');
		}
		return s.toString();
	}

	public String change() {
		return ((TextView) register.findViewById(R.id.change)).getText().toString();
	}

	public String remaining() {
		return pay.balanceRemaine.getText().toString();
	}
}
