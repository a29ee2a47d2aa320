/*
 * Feeds a ViewPager with two pages, each a new BundleFragment built for its position.
 */
package com.drarolio.sirclepos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class BundlePagerAdapter extends FragmentStatePagerAdapter {

    private final int NUM_PAGES=2;
    public BundlePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Positions run from 0 to getCount() minus one, so only 0 and 1 reach newInstance.
     */
    @Override
    public Fragment getItem(int position) {
        return BundleFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
