/*
 * Shows one of two product bundles in a pager page. The page index passed to newInstance is stored
 * in the arguments, read back in onCreate, and used in onCreateView to pick the text, the image
 * and the buy button's id. onClick then reads that id: id 0 opens one fixed store page through an
 * ACTION_VIEW intent, and any other id opens a second one.
 */
package com.drarolio.sirclepos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BundleFragment extends Fragment implements View.OnClickListener{


    private LinearLayout layout;
    private ImageView bundleImage;
    private TextView bundleText;
    private Button bundleBuy;


    /**
     * Page index from the arguments; 0 and 1 fill the page, and any other value leaves the
     * layout's defaults.
     */
    private int position;


    /**
     * Keeps the index in the arguments bundle, so it survives when the framework re-creates the
     * fragment through its no-argument constructor.
     */
    public static BundleFragment newInstance(int position){
        BundleFragment bundleFragment = new BundleFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        bundleFragment.setArguments(args);
        return bundleFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bundle_layout, container, false);
        layout = (LinearLayout) view.findViewById(R.id.bundleContainer);
        bundleImage = (ImageView) view.findViewById(R.id.imageBundle);
        bundleText = (TextView) view.findViewById(R.id.textBundle);
        bundleBuy = (Button) view.findViewById(R.id.buyBundle);
        bundleBuy.setOnClickListener(this);
        // Screen height is converted to dp; for example, 1200 px at density 2.0 gives 600 dp,
        // which takes the resized image below.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pxHeight = dm.heightPixels;
        float scaleFactor = dm.density;
        float dpH = pxHeight / scaleFactor;
        switch(position){
            case 0:
                // Replaces the layout id with the page index, so onClick can tell the two buttons
                // apart by id.
                bundleBuy.setId(0);
                bundleText.setText(Html.fromHtml(getResources().getString(R.string.TextmPOP)));
                break;
            case 1:
                bundleBuy.setId(1);
                 if(dpH<=600) //USE RESIZED VERSION
                 bundleImage.setImageDrawable(getResources().getDrawable(R.drawable.rsz_pat));
                 else
                 bundleImage.setImageDrawable(getResources().getDrawable(R.drawable.pat));
                bundleText.setText(Html.fromHtml(getResources().getString(R.string.TextPat)));
                break;

        }
        return view;
    }


    @Override
    public void onClick(View v) {
        // Id 0 is set only for page 0; every other id, including 1, opens the second store page.
        if(v.getId() ==0)
        {
            String mPOPUrl = "https://store.example/shop/catalog/product_info.php?products_id=3330&osCsid=SESSION_ID";


            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(mPOPUrl));
            startActivity(i);
        }

        else
        {
            String patUrl = "https://store.example/shop/catalog/product_info.php?products_id=3331&osCsid=SESSION_ID";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(patUrl));
            startActivity(intent);
        }

    }
}
