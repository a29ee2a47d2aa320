/*
 * Shows the lines of one invoice as rows numbered from 1, each with quantity, description and line
 * total. The constructor keeps a shallow copy of the given list in data, which getCount, getItem
 * and getView read. setData swaps that list in directly without copying it.
 */
package com.drarolio.database;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.drarolio.sirclepos.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class InvoiceItemListViewAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ListItemHolder holder;
	private ArrayList<Order> data;
	private final ArrayList<Order> final_data;
	private Context context;
	private Filter filter;

	public ArrayList<Order> getData() {
		return data;
	}

	public void setData(ArrayList<Order> data) {
		this.data = data;
	}

	public InvoiceItemListViewAdapter(Context ctx, ArrayList<Order> items_)
	{
		final_data=items_;
		this.data = (ArrayList<Order>) items_.clone();
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View v = inflater.inflate(R.layout.invoiceitemlist_item,null);
		holder = new ListItemHolder();
		holder.item_no = (TextView)v.findViewById(R.id.item_no);
		holder.item_qty = (TextView)v.findViewById(R.id.item_qty);
		holder.item_desc = (TextView)v.findViewById(R.id.item_desc);
		holder.item_price = (TextView)v.findViewById(R.id.item_price);
		holder.item_no.setText("" + (pos+1));
		holder.item_qty.setText("" + data.get(pos).getQty_ordered());
		holder.item_desc.setText(data.get(pos).getItem_desc() + "");
		// Lines with a nonzero row id get a red description.
		if(data.get(pos).getRow_id() != 0)
			holder.item_desc.setTextColor(Color.RED);
		// Line total is the price after the whole-invoice discount times quantity, rounded
		// half-even to 2 places: 1.125 × 2 = 2.250 shows as 2.25, and 0.125 × 1 shows as 0.12.
		holder.item_price.setText(""  + data.get(pos).getCurrent_price_after_wholeinvoicediscount().multiply(data.get(pos).getQty_ordered()).setScale(2, BigDecimal.ROUND_HALF_EVEN));
		return v;
	}
	
	public  final class ListItemHolder
	{
		TextView item_no;
		TextView item_qty;
		TextView item_desc;
		TextView item_price;
	}
}
