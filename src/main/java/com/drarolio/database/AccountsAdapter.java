/*
 * Shows one row per customer with name, balance and id, and lets the user delete a customer from
 * the delete view on each row. When search is true, the part of the name that matches searchString
 * is highlighted. A delete click sends a delete request to the store service. On success the row
 * is removed from the adapter given by setAdapter. If the removed customer was the selected one,
 * the selection falls back to customer 1. In search mode the customer is also dropped from the
 * app-wide CustomerList. A reply that cannot be read triggers one retry against the backup URL.
 */
package com.drarolio.database;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolio.WCFAccess.JSONParser;
import com.drarolio.WCFAccess.MyListener;
import com.drarolio.dialogs.Accounts;
import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.R;
import com.john.beans.Customer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class AccountsAdapter extends ArrayAdapter<Customer>{

	private Context context;
	private ArrayList<Customer> data;
	/**
	 * When true, getView highlights searchString in names, and a successful delete also removes
	 * the customer from app.CustomerList, not only from this adapter.
	 */
	private boolean search;
	/**
	 * Matched against the lower-cased full name, so it is expected in lower case.
	 */
	private String searchString;
	/**
	 * Id of the currently selected customer; deleting that customer resets the addCustomer
	 * callback to customer 1.
	 */
	private int selectedCustId;
	private Accounts.addCustomer add;
	private CornerStorePOS app;
	/**
	 * Adapter whose rows a successful delete removes; setAdapter must be called before any delete
	 * reply arrives, since the reply handlers call remove on it.
	 */
	private AccountsAdapter adapter;

	public void setAdapter(AccountsAdapter adapter)
	{
		this.adapter=adapter;
	}
	
	
	public AccountsAdapter(Context context, int resourceId,
			ArrayList<Customer> data, int selectedCustId,boolean search,Accounts.addCustomer add,String searchString) {
		super(context, resourceId, data);
		this.context = context;
		this.data = data;
		this.selectedCustId=selectedCustId;
		this.search=search;
		this.add=add;
		this.searchString=searchString;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.accountlist, parent, false);
		TextView custId = (TextView) rowView.findViewById(R.id.custidlist);
		TextView balance = (TextView) rowView.findViewById(R.id.balance);
		TextView name = (TextView) rowView.findViewById(R.id.custnamelist);
		TextView delete=(TextView)rowView.findViewById(R.id.deleteAccount);
		String nameString;
		int start,end;
		
		if(search){
			nameString=(data.get(position).getFirst_name()+" "+data.get(position).getLast_name()).toLowerCase();
			if(nameString.contains(searchString))
			{	
		    	// Indices found in the lower-cased string are applied to the original-case name:
		    	// for "Ann Lee" and "lee", start is 4 and end is 7, so "Lee" gets the yellow
		    	// background.
		    	start=nameString.indexOf(searchString);
		    	end=start+searchString.length();
				Spannable spanText=Spannable.Factory.getInstance().newSpannable(data.get(position).getFirst_name()+" "+data.get(position).getLast_name());
				spanText.setSpan(new BackgroundColorSpan(Color.YELLOW),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(spanText,TextView.BufferType.SPANNABLE);
			}
		}else{
		name.setText(data.get(position).getFirst_name() + " "
				+ data.get(position).getLast_name());
		}
		// The balance uses Java's default double text, so 12.5 shows as "12.5", not "12.50".
		double bal = data.get(position).getAccount_balance();
		balance.setText("" + bal);
		// Kept final so the click listener can send it when the row is clicked later.
		final String id = String.valueOf(data.get(position).getCustomer_id());
		custId.setText(id);
		// Cached here because the delete reply handlers read app.CustomerList; it is always set
		// before a delete click, since the click comes from a row built here.
		app=(CornerStorePOS)((Activity) context).getApplication();
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// customer 1 is the default account and cannot be deleted
				if(data.get(position).getCustomer_id()!=1)
				deleteAccount(id,position,selectedCustId);
			}
		});
		return rowView;
	}

	/**
	 * Sends the store credentials and the customer id. If the deleted customer's id equals selectedCustId,
	 * the addCustomer callback falls back to customer 1, named from the first entry of
	 * app.CustomerList.
	 */
	private void deleteAccount(String id,final int pos,final int selectedCustId) {
		// the row's customer, since earlier deletes may shift the rows before this reply comes
		final Customer customer = data.get(pos);
		// The same params map goes to the primary URL and, on retry, to the backup URL, so it is
		// built once and kept final.
		final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		LinkedHashMap<String, Object> storedetail = new LinkedHashMap<String, Object>();
		storedetail.put("email_id", CornerStorePOS.email_id);
		storedetail.put("password", CornerStorePOS.password);
		storedetail.put("store_id", CornerStorePOS.StoreId);
		storedetail.put("station_id", CornerStorePOS.StationId);

		params.put("storedetail", storedetail);
		params.put("customer_id", id);

		JSONParser jParser = new JSONParser(new MyListener() {

			@Override
			public void onResult(JSONObject json) {
				try {
					// Any exception while reading the reply, such as a missing result field, drops
					// to the catch below and retries against the backup server.
					if (json.getBoolean("result")) {
						Toast.makeText(context, json.getString("resultString"),
								Toast.LENGTH_SHORT).show();
						// app.CustomerList must hold at least one entry here, or get(0) throws,
						// which in this handler would start the backup retry.
						if(customer.getCustomer_id()==selectedCustId){
							add.setCustomerID(1);
							add.setName(app.CustomerList.get(0).getFirst_name()+" "+app.CustomerList.get(0).getLast_name());
						}
						if(search){
							// The customer is removed from the app-wide list by matching its id,
							// and only the first match is removed.
							for(int i=0;i<app.CustomerList.size();i++){
								if(app.CustomerList.get(i).getCustomer_id()==customer.getCustomer_id()){
									app.CustomerList.remove(i);
									break;
								}
							}
							// remove acts on the adapter set by setAdapter, and
							// notifyDataSetChanged redraws the list.
							adapter.remove(customer);
							adapter.notifyDataSetChanged();
						}else{
						adapter.remove(customer);
						adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(context, json.getString("resultString"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

					// retry against the backup server
					JSONParser jParser = new JSONParser(new MyListener() {

						@Override
						public void onResult(JSONObject json) {
							try {
								if (json.getBoolean("result")) {
									Toast.makeText(context, json.getString("resultString"),
											Toast.LENGTH_SHORT).show();
									if(customer.getCustomer_id()==selectedCustId){
										add.setCustomerID(1);
										add.setName(app.CustomerList.get(0).getFirst_name()+" "+app.CustomerList.get(0).getLast_name());
									}
									if(search){
										// Here the app-wide list drops the entry by object
										// equality, not by id as in the primary handler.
										app.CustomerList.remove(customer);
									}
									adapter.remove(customer);
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(context, json.getString("resultString"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// A second failure only shows a message; no further retry is made.
								Toast.makeText(context, "Cannot delete the customer.", Toast.LENGTH_SHORT).show();
							}
						}
					});
					jParser.execute(CornerStorePOS.BackupUrl,
							"CustomerMaintenence/CustomerService.svc/deletecustomer", params);

				}

			}

		});
		// The primary URL is tried first; the backup request is made only from inside the reply
		// handler.
		jParser.execute(CornerStorePOS.Url,
				"CustomerMaintenence/CustomerService.svc/deletecustomer", params);
	
		
		
	}
}
