package com.drarolio.sirclepos;

import android.support.v4.app.FragmentActivity;

public class BundleOffers extends FragmentActivity {
}
