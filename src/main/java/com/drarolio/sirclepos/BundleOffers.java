/*
 * Shows a full-screen ViewPager whose pages BundlePagerAdapter supplies through the support
 * fragment manager.
 */
package com.drarolio.sirclepos;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * The bundle offers, one page each, opened from Settings.
 */
public class BundleOffers extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the pager is looked up inside it.
		setContentView(R.layout.activity_fullscreen);
		((ViewPager) findViewById(R.id.bundlesViewPager)).setAdapter(new BundlePagerAdapter(getSupportFragmentManager()));
	}
}
