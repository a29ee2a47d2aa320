/*
 * Lists invoices with id, grand total, payment type, date and status, and filters them by a
 * substring of the invoice id. final_data holds the full list, and data holds a shallow copy that
 * the list shows. InvoiceFilter builds its matches from final_data. publishResults then refills
 * data and stores the query in searchString so getView can highlight the match. updateStatusCode
 * edits an invoice through data, which shares its objects with final_data, so the change survives
 * later filters.
 */
package com.drarolio.database;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drarolio.sirclepos.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class InvoicesListViewAdapter extends BaseAdapter implements Filterable{
	private LayoutInflater inflater;
	private ListItemHolder holder;
	private ArrayList<InvoiceParcelable> data;
	private ArrayList<InvoiceParcelable> final_data;
	private Context context;
	private Filter filter;
	/**
	 * Indexed by payment type minus one: type 1 is "Split Invoice", 2 is "Cash", and 8 is "Check";
	 * a type outside 1 to 8 throws in getView.
	 */
	private static String[] PAYMENT_TYPE={"Split Invoice","Cash","Credit","Debit","Gift Card","EBT","To Account","Check"};
	private String searchString;
	
	public ArrayList<InvoiceParcelable> getData() {
		return data;
	}

	/**
	 * Like the constructor, keeps the given list as the filter source and shows a copy, so
	 * clearing data in publishResults never empties the source.
	 */
	public void setData(ArrayList<InvoiceParcelable> data) {
		this.final_data=data;
		this.data = (ArrayList<InvoiceParcelable>) data.clone();
	}

	public InvoicesListViewAdapter(Context ctx, ArrayList<InvoiceParcelable> items_)
	{
		final_data=items_;
		this.data = (ArrayList<InvoiceParcelable>) items_.clone();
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
		View v = inflater.inflate(R.layout.invoicelist_item,null);
		holder = new ListItemHolder();
		holder.invoice_id = (TextView)v.findViewById(R.id.invoice_id);
		holder.grand_total = (TextView)v.findViewById(R.id.grand_total);
		holder.payment_type = (TextView)v.findViewById(R.id.payment_type);
		holder.whole_invoice_discount = (TextView)v.findViewById(R.id.whole_invoice_discount);
		holder.status = (TextView)v.findViewById(R.id.status);
		int start,end;
		
		// Lower-cased with the default locale to match how performFiltering compares ids.
		String invoiceID=String.valueOf(data.get(pos).getInvoice().getKey().getInvoice_id()).toLowerCase(Locale.getDefault());
		if(searchString==null)
			holder.invoice_id.setText(data.get(pos).getInvoice().getKey().getInvoice_id() + "");
		else if(invoiceID.contains(searchString))
		{	
			// highlight the matched part of the invoice id
			start=invoiceID.indexOf(searchString);
	    	// For id 4512 and search "51", start is 1 and end is 3, so "51" gets the yellow
	    	// background.
	    	end=start+searchString.length();
	    	Spannable spanText=Spannable.Factory.getInstance().newSpannable(String.valueOf(data.get(pos).getInvoice().getKey().getInvoice_id()));
			spanText.setSpan(new BackgroundColorSpan(Color.YELLOW),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.invoice_id.setText(spanText,TextView.BufferType.SPANNABLE);
			
		}
		holder.grand_total.setText(data.get(pos).getInvoice().getKey().getGrand_total().setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
		holder.payment_type.setText(PAYMENT_TYPE[data.get(pos).getInvoice().getKey().getPayment_type()-1]);
		// The view held in whole_invoice_discount shows the invoice date.
		holder.whole_invoice_discount.setText(data.get(pos).getInvoice().getKey().getInvoice_date() + "");
		holder.status.setText(data.get(pos).getInvoice().getKey().getStatus());
		return v;
	}
	
	@Override
	public Filter getFilter() {
		// Created once and reused for every later query.
		if(filter == null)
			filter=new InvoiceFilter();
		return filter;
	}
	
	public class InvoiceFilter extends Filter {
	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {
	        
	        String keyword=constraint == null ? null : constraint.toString();
	        // Filter runs performFiltering on a worker thread; searchString, which getView reads,
	        // is set with the results on the UI thread.
	        FilterResults result= new FilterResults();
	        // The length check sends an empty query to the unfiltered branch, so clearing the
	        // search restores every invoice.
	        if (keyword != null && keyword.length() > 0) 
	        {
	            // create a temporary list to hold the filtered results
	            ArrayList<InvoiceParcelable> Filtered_data = new ArrayList<InvoiceParcelable>();
	 
	            int len=final_data.size();
	            for (int i = 0; i < len; i++) 
	            {
	                // get item information
	                InvoiceParcelable item =  final_data.get(i);
	                String s;
	                // A keyword of "12" keeps ids such as 112 and 1205; the keyword itself is not
	                // lower-cased here.
	                s=""+item.getInvoice().getKey().getInvoice_id();
	                // use the query to find matches
	                if (s.toLowerCase(Locale.getDefault()).contains(keyword))
	                {
	                    // add matches to the temporary list
	                    
	                	Filtered_data.add(item);
	                }
	            }
	            // send out the results of filtered list
	            result.values = Filtered_data;
	            result.count = Filtered_data.size();
	        }
	        else 
	        {
	            // no keyword: fall back to the original data set
	        	synchronized (this) {
					result.values = final_data;
		            result.count = final_data.size();
				}
	        }
	 
	        return result;
	    }
	    
	    @Override
	    protected void publishResults(CharSequence constraint,FilterResults results) 
	    {

	        // retrieve the new data from filter results
	    	searchString = constraint == null || constraint.length() == 0 ? null : constraint.toString();
	    	// data is cleared before refilling; results.values is either final_data or a new list,
	    	// never data itself, so the loop below still has items to add.
	    	data.clear();
	        
	    	notifyDataSetChanged();
	    	
	    	ArrayList<InvoiceParcelable> newData = (ArrayList<InvoiceParcelable>) results.values;
	 
	        for (InvoiceParcelable ip : newData) 
	        {
	            data.add(ip);
	        }
	        // notify the adapter of the filter results
	        notifyDataSetChanged();
	        
	    }
	}


	public final  class ListItemHolder
	{
		TextView invoice_id;
		TextView grand_total;
		TextView payment_type;
		TextView whole_invoice_discount;
		TextView status;
	}

	/**
	 * index is 1-based into the shown rows, so index 1 edits data.get(0); the invoice object is
	 * shared with final_data through the shallow copy, so the new status still shows after the
	 * filter changes.
	 */
	public void updateStatusCode(int index,String status_str) {
		data.get(index-1).getInvoice().getKey().setStatus(status_str);
		notifyDataSetChanged();
	}
}
