/*
 * Previews a sample inventory CSV and can import it into the store. onCreateView downloads the
 * rows and waits for them, checks the header against HEADERS, fills empty fields with defaults,
 * then builds CSVProduct objects and shows the rows in a list. Submit first asks the server how
 * many products the store already has. Only if that count plus the new rows stays within 6000 does
 * it post the import, and both replies arrive in TaskFinished callbacks. Finish either closes the
 * host and opens Settings, or calls goBack on a host that implements goBack.
 */
package com.drarolio.sirclepos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarolio.WCFAccess.GetSampleCSV;
import com.drarolio.initsetup.PostSaveSample;
import com.drarolio.initsetup.TaskFinished;
import com.john.beans.CSVProduct;
import com.john.beans.StoreDetail;
import com.john.file.DirChooserDialog;
import com.john.file.FileAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewFragment extends Fragment implements View.OnClickListener{
    private String url;
    /**
     * Rows from the sample file. After the header row is removed, it holds data rows only and also
     * backs the list adapter.
     */
    private ArrayList<ArrayList<String>> result;
    private FileAdapter m_adapter;
    private ListView list;
    protected DirChooserDialog dlg;
    boolean full = false;
    /**
     * Product count the server reports for the store. It stays 0 until the count reply from Submit
     * is parsed.
     */
    private int productCount;
    private String webResult;
    private ConnectivityManager connManager;
    private NetworkInfo mWifi;
    private Context context;
    /**
     * Expected header row in order. The column indexes normalised in onCreateView follow this
     * order: 2 cost, 3 price, 4 item_stock, 5 to 7 tax rates, 8 department_name, 9 re_order_level.
     */
    protected static final String[] HEADERS = {"item_no", "item_name",
            "cost", "price", "item_stock", "tax_rate1", "tax_rate2", "tax_rate3",
            "department_name", "re_order_level" };
    /**
     * Products built from result and sent by Submit. It stays null if the download or normalising
     * fails, which Submit checks for.
     */
    private ArrayList<CSVProduct> csvlist;
    private boolean setup;
    /**
     * Both paths are appended to CornerStorePOS.Url when posting.
     */
    protected static final String ADD_URL = "InventoryImport/ImportService.svc/importinventory";
    protected static final String GET_URL = "InventoryImport/ImportService.svc/getproductscount";

    /**
     * Needed only when setup is true. Finish casts the host activity to this type, so a host that
     * does not implement it throws ClassCastException there.
     */
    public interface goBack {

        public void goBack();

    }

    /**
     * For the system, which recreates the fragment with its arguments.
     */
    public PreviewFragment() {
    }

    /**
     * setup decides whether Finish opens Settings or calls goBack on the host. Both are kept in
     * the arguments, so they survive the fragment's re-creation.
     */
    public PreviewFragment(String url, boolean setup){

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("setup", setup);
        setArguments(args);

    }
    private Button exit;
    private Button save;

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_csv_import, container, false);
        url = getArguments().getString("url");
        setup = getArguments().getBoolean("setup");

        Button open = (Button)v.findViewById(R.id.opencsv);
        open.setVisibility(View.GONE);
        exit = (Button)v.findViewById(R.id.finish);
        save = (Button)v.findViewById(R.id.submit);

        exit.setOnClickListener(this);
        save.setOnClickListener(this);

        this.list = (ListView) v.findViewById(R.id.csvlistview);
        View categoriesHeader = inflater.inflate(R.layout.csvfilegrid_header, null);
        this.list.addHeaderView(categoriesHeader);
        context = getActivity();
        try {
            // get() waits for the download task on the calling thread, so the view is not returned
            // until the sample has arrived or failed.
            result = new GetSampleCSV(url, getActivity()).execute().get();
            // A failed download gives no rows at all.
            if (result.isEmpty()) {
                Toast.makeText(context, "Cannot get the sample file.", Toast.LENGTH_SHORT).show();
                return v;
            }
            // The first row is the header. It is removed below so result holds data rows only.
            ArrayList<String> headers = result.get(0);
            // A wrong header only shows a warning. The rows are still processed using the fixed
            // column positions.
            if (headers.size() != HEADERS.length) {
                Toast.makeText(context, "Data is not in correct format.", Toast.LENGTH_SHORT).show();
            }
            for (int i = 0, length = Math.min(headers.size(), HEADERS.length); i < length; i++) {
                if (!headers.get(i).equals(HEADERS[i])) {

                    Toast.makeText(context, "Data is not in correct format.", Toast.LENGTH_SHORT).show();
                }
            }
            result.remove(0);
            try {
                for (ArrayList<String> item : result) {

                    if (item.get(0).isEmpty() || item.get(1).isEmpty()) {

                    }

                    // Empty cost, price and stock become "0.00". Empty tax rates become true,
                    // false and false, and an empty department becomes "none".
                    if (item.get(2).isEmpty()) {

                        item.set(2, "0.00");

                    }

                    if (item.get(3).isEmpty()) {

                        item.set(3, "0.00");

                    }

                    if (item.get(4).isEmpty()) {

                        item.set(4, "0.00");

                    }

                    if (item.get(5).isEmpty()) {

                        item.set(5, "true");

                    }

                    if (item.get(6).isEmpty()) {

                        item.set(6, "false");

                    }

                    if (item.get(7).isEmpty()) {

                        item.set(7, "false");

                    }

                    if (item.get(8).isEmpty()) {

                        item.set(8, "none");

                    }

                    // A 9-column row gets a reorder level of "10", so every row that passes has 10
                    // columns before the date is added as the 11th. A row that already has 10
                    // keeps its own level.
                    if (item.size() == 9) {

                        item.add("10");
                    }

                    // Time of the preview in the "/Date(milliseconds)/" form, added to every row
                    // as its last field.
                    item.add("/Date(" + System.currentTimeMillis() + ")/");

                }
                csvlist = new ArrayList<CSVProduct>();
                for(ArrayList<String> item : result) {

                    try {

                        // A row that CSVProduct rejects is left out of csvlist but still appears
                        // in the list, because the adapter is given result.
                        csvlist.add(new CSVProduct(item));

                    } catch (Exception e) {


                        Toast.makeText(context, "Data is not in correct format.", Toast.LENGTH_SHORT).show();

                    }
                }

                m_adapter = new FileAdapter(context, result);
                list.setAdapter(m_adapter);

                // The 6000-product limit counts products already in the store plus the new rows.
                // The store's count comes with Submit; until then productCount is 0, so this
                // warning counts the new rows alone.
                if (csvlist.size() + productCount > 6000) {

                    Toast.makeText(context, "Product list cannot more than 6000", Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {

                // Any failure while normalising rows, such as a row short of columns, returns the
                // view with no adapter set.
                Toast.makeText(context, "Data is not in correct format.", Toast.LENGTH_SHORT).show();
                return v;

            }

        } catch (InterruptedException e1) {
            // If the task was interrupted or failed, the view comes back with no adapter and
            // csvlist stays null.
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return v;
    }
    /**
     * Body of the import request. Gson serialises it using its field names as the JSON keys.
     */
    class CSVRequest {
        StoreDetail storedetail;
        ArrayList<CSVProduct> inventorylist;

        public CSVRequest(StoreDetail storedetail, ArrayList<CSVProduct> inventorylist)
        {
            this.storedetail = storedetail;
            this.inventorylist = inventorylist;

        }
    }
    /**
     * Body of the count request, carrying only the store details.
     */
    private class GetProductCountRequest {

        StoreDetail storedetail;

        public GetProductCountRequest(StoreDetail storedetail)
        {
            this.storedetail = storedetail;
        }

    }


    @Override
    public void onClick(View v) {

        switch(v.getId()){

            // The import is chained after the count: the second post is sent only from inside the
            // count callback.
            case R.id.submit:

                // Nothing to import when the sample could not be read.
                if (csvlist == null || csvlist.isEmpty()) {
                    Toast.makeText(context, "Data is not in correct format.", Toast.LENGTH_SHORT).show();
                    break;
                }
                PostSaveSample postTask = new PostSaveSample(new TaskFinished() {

                    @Override
                    public void onTaskEnded(String result) {

                        try {

                            // If the reply is not a number, the limit can't be checked and
                            // nothing is imported.
                            productCount = Integer.parseInt(result);
                            Log.d("Product", Integer.toString(productCount));

                        } catch (Exception e) {

                            Toast.makeText(context, result + "Cannot get products number.", Toast.LENGTH_SHORT).show();
                            return;

                        }

                        // For example, 5990 existing products plus 20 new rows gives 6010, so
                        // nothing is sent and full is set.
                        if (csvlist.size() + productCount > 6000) {

                            full = true;
                            Toast.makeText(context, "Product list cannot more than 6000", Toast.LENGTH_SHORT).show();

                        } else {

                            Gson gsons = new Gson();
                            PostSaveSample postTasks = new PostSaveSample(new TaskFinished() {

                                @Override
                                public void onTaskEnded(String result) {
                                    try {

                                        // The import reply must be a JSON object with a boolean
                                        // "result". A reply that is not JSON, or lacks that key,
                                        // is reported as a failed import.
                                        JSONObject object = new JSONObject(result);

                                        boolean imported = object.getBoolean("result");

                                        if (imported) {

                                            Toast.makeText(context, "CSV File Import Successful!", Toast.LENGTH_SHORT).show();

                                        } else {

                                            Toast.makeText(context, "CSV File Import Failed!", Toast.LENGTH_SHORT).show();

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "CSV File Import Failed!", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, getActivity());
                            // csvlist is known to be non-empty here because of the check at the
                            // start of Submit.
                            Log.d("APP", csvlist.get(0).getItem_name());
                            // Store details come from the application object. Both requests use
                            // them, so the count and the import apply to the same store.
                            CornerStorePOS app = (CornerStorePOS) ((Activity) context).getApplication();
                            CSVRequest csvrequest = new CSVRequest(app.storedetail,csvlist);
                            String[] temp = {CornerStorePOS.Url + ADD_URL, gsons.toJson(csvrequest)};

                            postTasks.execute(temp);


                        }
                    }
                }, getActivity());

                Gson gson = new Gson();
                CornerStorePOS app = ((CornerStorePOS)((Activity)context).getApplication());
                GetProductCountRequest getcountrequest = new GetProductCountRequest(app.storedetail);
                Log.d("getCount", gson.toJson( getcountrequest));
                String[] temp = {CornerStorePOS.Url + GET_URL, gson.toJson( getcountrequest)};

                postTask.execute(temp);

                break;
            case R.id.finish:

                // Outside setup, the host is finished before Settings starts. During setup,
                // control goes back to the host through goBack.
                if (!setup) {

                    getActivity().finish();
                    Intent i = new Intent(getActivity(), Settings.class);
                    startActivity(i);

                } else {

                    goBack gb = (goBack)getActivity();
                    gb.goBack();

                }
                break;

        }

    }
}
