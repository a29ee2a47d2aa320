/*
 * Checks the bundle offers screen: its pager holds two pages whose Buy buttons each start a view
 * intent for their own product, and both pages come back after the activity is recreated.
 */
package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BundleOffersTest {
	@Test
	public void twoPagesEachBuyingItsOwnProduct() {
		ActivityController<BundleOffers> controller = Robolectric.buildActivity(BundleOffers.class).setup();
		BundleOffers offers = controller.get();
		ViewPager pager = (ViewPager) offers.findViewById(R.id.bundlesViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		String urls = "";
		for (int page = 0; page < 2; page++) {
			// BundleFragment gives each page's Buy button its page number as id.
			pager.findViewById(page).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads the one its
			// own click started; pages 0 and 1 give products 3330 and 3331.
			Intent i = shadowOf(offers).getNextStartedActivity();
			urls += i.getAction() + " " + i.getData().getQueryParameter("products_id") + ";";
		}
		assertEquals(Intent.ACTION_VIEW + " 3330;" + Intent.ACTION_VIEW + " 3331;", urls);
		// turned, the screen comes back with its pages
		offers = controller.recreate().get();
		assertEquals(2, ((ViewPager) offers.findViewById(R.id.bundlesViewPager)).getAdapter().getCount());
	}
}
