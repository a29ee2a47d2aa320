/*
 * Runs the sale screen. onCreate wires the views and buttons, then asks the store server for
 * products with their departments and for customers, filling app.PList and app.CustomerList. A
 * department button shows the matching PList entries in an ItemLookupFragment. addItem grows the
 * sale's list of Order lines, and showSale hands a copy to the adapter and shows the total.
 * Payment and reports are put over the register in frag_container on the back stack, and
 * removeFrag pops them. The paid flag keeps a finished sale and its change on screen until the
 * next item is rung.
 */
package com.drarolio.sirclepos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolio.WCFAccess.MyListener;
import com.drarolio.database.InventoryParcelable;
import com.drarolio.database.InvoiceItemListViewAdapter;
import com.drarolio.database.Order;
import com.drarolio.dialogs.Accounts;
import com.drarolio.dialogs.InvoiceList;
import com.drarolio.mysharedpreferences.CSSharedPreferences;
import com.drarolio.storemaintenance.ReportFragment;
import com.john.beans.Customer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The register: department buttons, the chosen department's items in pages, the sale's lines
 * with its total, and the buttons that pay, pick a customer, list invoices, run reports and open
 * the settings.
 */
public class RegisterTablet extends FragmentActivity implements View.OnClickListener,
		ItemLookupFragment.OnRearrangeItems, PaymentFragment.OnPaymentFinishedListener,
		PaymentFragmentListener.NickelGrid, ReportFragment.OnRemoveFragmentListener, Accounts.addCustomer {
	/**
	 * Customer 1 named "Guest Customer" is the default, and addItem returns to it after a paid
	 * sale.
	 */
	public int custId = 1;
	public String custName = "Guest Customer";
	private CornerStorePOS app;
	private ArrayList<Order> sale = new ArrayList<Order>();
	/**
	 * Set by onPaymentFinished and cleared by the next addItem; while it is set, Pay is refused.
	 */
	private boolean paid = false;
	private InvoiceItemListViewAdapter saleAdapter;
	private TextView total;
	private TextView change;
	private TextView name;
	private LinearLayout departments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registertablet);
		app = (CornerStorePOS) getApplication();
		// The first time the register opens, the report period starts now.
		CSSharedPreferences.loadStartTime();
		total = (TextView) findViewById(R.id.grandtotal_amt);
		change = (TextView) findViewById(R.id.change);
		name = (TextView) findViewById(R.id.nameTextView);
		departments = (LinearLayout) findViewById(R.id.listofdepart);
		saleAdapter = new InvoiceItemListViewAdapter(this, sale);
		((ListView) findViewById(R.id.listviewItems)).setAdapter(saleAdapter);
		for (int id : new int[] {R.id.okPay, R.id.addCustomer, R.id.invoicelist, R.id.xoutbtn, R.id.zoutbtn,
				R.id.logout_button, R.id.settings_button}) {
			findViewById(id).setOnClickListener(this);
		}
		setName(custName);
		loadProducts();
		loadCustomers();
	}

	private void loadProducts() {
		CornerStorePOS.post("InventoryService.svc/getproducts", CornerStorePOS.storeRequest(), new MyListener() {
			@Override
			public void onResult(JSONObject json) {
				try {
					// With no connection json is null and this line throws, so the catch reports
					// "no connection"; a missing key throws too and shows the server's
					// resultString.
					JSONArray products = json.getJSONArray("products");
					// Clearing first makes a reload replace the catalog rather than append to it.
					app.PList.clear();
					for (int i = 0; i < products.length(); i++) {
						JSONObject p = products.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("product_id", p.getString("product_id"));
						map.put("department_id", p.getString("department_id"));
						map.put("item_name", p.getString("item_name"));
						map.put("price", p.getString("price"));
						app.PList.add(map);
					}
					JSONArray depts = json.getJSONArray("departments");
					departments.removeAllViews();
					for (int i = 0; i < depts.length(); i++) {
						// Each button's listener captures its own copy of the id, so each button
						// shows its own department.
						final String deptId = depts.getJSONObject(i).getString("department_id");
						MyImageButton b = new MyImageButton(RegisterTablet.this, true);
						b.setText(depts.getJSONObject(i).getString("department_name"));
						b.setTextColor(Color.WHITE);
						b.setBackgroundResource(R.color.button_color);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								refreshItems(deptId);
							}
						});
						departments.addView(b, new LinearLayout.LayoutParams(160, 80));
					}
					// The first department is shown at once so the item pages are not empty after
					// loading.
					if (depts.length() > 0) {
						refreshItems(depts.getJSONObject(0).getString("department_id"));
					}
				} catch (Exception e) {
					Toast.makeText(RegisterTablet.this, "Cannot load products: " + (json == null ? "no connection" : json.optString("resultString")),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void loadCustomers() {
		CornerStorePOS.post("CustomerMaintenence/CustomerService.svc/getcustomers", CornerStorePOS.storeRequest(), new MyListener() {
			@Override
			public void onResult(JSONObject json) {
				try {
					// As with products, a null reply or a missing field ends in the catch.
					JSONArray customers = json.getJSONArray("customers");
					app.CustomerList.clear();
					for (int i = 0; i < customers.length(); i++) {
						JSONObject c = customers.getJSONObject(i);
						app.CustomerList.add(new Customer(c.getInt("customer_id"), c.getString("first_name"),
								c.getString("last_name"), c.getDouble("account_balance")));
					}
				} catch (Exception e) {
					Toast.makeText(RegisterTablet.this, "Cannot load customers", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Shows the department's items, in app.PList's order.
	 */
	@Override
	public void refreshItems(Object deptId) {
		ArrayList<InventoryParcelable> list = new ArrayList<InventoryParcelable>();
		for (HashMap<String, Object> p : app.PList) {
			// Ids are compared as strings, so "3" in PList matches an Integer 3 passed in.
			if (p.get("department_id").toString().equals(deptId.toString())) {
				InventoryParcelable ip = new InventoryParcelable();
				ip.map = p;
				list.add(ip);
			}
		}
		// replace drops the previous department's fragment and adds no back stack entry, so Back
		// does not walk through departments.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_item_lookup, ItemLookupFragment.newInstance(list)).commit();
	}

	/**
	 * Rings one of the product into the sale: a second ring of the same product adds to its line.
	 * The first ring after a payment starts a new sale for the guest customer.
	 */
	public void addItem(HashMap<String, Object> product) {
		// The first ring after a payment starts a fresh sale: lines, customer and change are reset
		// before the item is added.
		if (paid) {
			paid = false;
			sale.clear();
			setCustomerID(1);
			setName("Guest Customer");
			change.setText("");
		}
		String id = product.get("product_id").toString();
		// Lines are matched by product id; ringing one product three times gives a single line
		// with quantity 3.
		for (Order o : sale) {
			if (id.equals(o.getProduct_id())) {
				o.setQty_ordered(o.getQty_ordered().add(BigDecimal.ONE));
				showSale();
				return;
			}
		}
		// The price is parsed from its string, so it keeps its decimal scale.
		sale.add(new Order(id, BigDecimal.ONE, product.get("item_name").toString(), 0,
				new BigDecimal(product.get("price").toString())));
		showSale();
	}

	public ArrayList<Order> getSale() {
		return sale;
	}

	/**
	 * The sum of the lines as the list shows them, each rounded half-even to cents.
	 */
	public BigDecimal getSaleTotal() {
		// Starting from 0.00 gives the total a scale of 2 even for an empty sale.
		BigDecimal sum = new BigDecimal("0.00");
		for (Order o : sale) {
			// Rounding each line before adding can differ from rounding the sum: two lines of
			// 0.333 give 0.33 + 0.33 = 0.66, where the sum 0.666 would round to 0.67.
			sum = sum.add(o.getCurrent_price_after_wholeinvoicediscount().multiply(o.getQty_ordered())
					.setScale(2, BigDecimal.ROUND_HALF_EVEN));
		}
		return sum;
	}

	private void showSale() {
		// The adapter gets a copy, so later changes to sale reach the list only through the next
		// showSale.
		saleAdapter.setData(new ArrayList<Order>(sale));
		saleAdapter.notifyDataSetChanged();
		total.setText(PaymentFragmentListener.getBalanceText(getSaleTotal()));
	}

	private void showOver(Fragment f) {
		// The back stack entry is what lets removeFrag return to the register.
		getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, f).addToBackStack(null).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.okPay:
				// An empty sale, or one already paid, cannot be paid.
				if (sale.isEmpty() || paid) {
					Toast.makeText(this, "Ring up an item first", Toast.LENGTH_SHORT).show();
				} else {
					showOver(PaymentFragment.newInstance(getSaleTotal(), custId, custName));
				}
				break;
			case R.id.addCustomer:
				Accounts.newInstance(custId).show(getSupportFragmentManager(), "accounts");
				break;
			case R.id.invoicelist:
				new InvoiceList().show(getSupportFragmentManager(), "invoices");
				break;
			case R.id.xoutbtn:
				// X-Out and Z-Out differ only in the second flag; logout sets only the first.
				showOver(ReportFragment.newInstance(false, false));
				break;
			case R.id.zoutbtn:
				showOver(ReportFragment.newInstance(false, true));
				break;
			case R.id.logout_button:
				showOver(ReportFragment.newInstance(true, false));
				break;
			case R.id.settings_button:
				startActivity(new Intent(this, Settings.class));
				break;
		}
	}

	/**
	 * The sale is paid: the payment screen closes and the change due is shown under the paid sale
	 * until the next item is rung.
	 */
	@Override
	public void onPaymentFinished(boolean finished, BigDecimal balance, boolean cash) {
		removeFrag();
		paid = true;
		// abs() shows the change without a sign, e.g. a balance of -2.50 shows "Change: 2.50".
		change.setText("Change: " + balance.abs().toString());
	}

	/**
	 * Adds a cash rounding that is not zero as its own line of the sale.
	 */
	@Override
	public void nickel(BigDecimal nickel) {
		if (nickel.signum() == 0) {
			return;
		}
		// The rounding line has a null product id, so addItem's id match never adds to it.
		sale.add(new Order(null, BigDecimal.ONE, "Nickel Rounding", 1, nickel));
		showSale();
	}

	@Override
	public void removeFrag() {
		// Pops the top back stack entry, which is the payment screen or report that showOver put
		// there.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void setCustomerID(int id) {
		custId = id;
	}

	@Override
	public void setName(String customerName) {
		custName = customerName;
		name.setText(customerName);
	}

	/**
	 * Starts a new report period now.
	 */
	public static void setPreferenceStartTime() {
		CSSharedPreferences.saveStartTime();
	}
}
