package com.drarolio.sirclepos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.StoreServer;

/**
 * Starts the store server stand-in and the register against it, as the register tests need.
 */
public class RegisterHarness {
	public StoreServer server;
	public RegisterTablet register;
	public CornerStorePOS app;

	public RegisterHarness() throws Exception {
		server = StoreTestSupport.startServer(new File("stubs/data"));
		app = (CornerStorePOS) RuntimeEnvironment.getApplication();
	}

	/** Opens the register and waits until the first department's items are on the pager. */
	public RegisterTablet open() {
		register = Robolectric.buildActivity(RegisterTablet.class).setup().get();
		waitFor(() -> pageButtons().size() > 0);
		return register;
	}

	/** Idles the main looper (and lets background replies and frames come) until cond holds. */
	public static void waitFor(Callable<Boolean> cond) {
		try {
			for (int i = 0; i < 500 && !cond.call(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
			if (!cond.call()) {
				throw new AssertionError("timed out");
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public ViewPager pager() {
		return (ViewPager) register.findViewById(R.id.test1ViewPager);
	}

	/** The item buttons of each page, in page order (pager -> frame -> group -> buttons). */
	public ArrayList<ArrayList<MyImageButton>> pages() {
		ArrayList<ArrayList<MyImageButton>> pages = new ArrayList<ArrayList<MyImageButton>>();
		ViewPager pager = pager();
		if (pager == null || pager.getAdapter() == null) {
			return pages;
		}
		for (int p = 0; p < pager.getAdapter().getCount(); p++) {
			// The page's view is the support library's frame around ItemsFragment's group.
			ViewGroup frame = (ViewGroup) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(p).getView();
			ArrayList<MyImageButton> buttons = new ArrayList<MyImageButton>();
			ViewGroup group = (ViewGroup) frame.getChildAt(0);
			for (int c = 0; c < group.getChildCount(); c++) {
				buttons.add((MyImageButton) group.getChildAt(c));
			}
			pages.add(buttons);
		}
		return pages;
	}

	public ArrayList<MyImageButton> pageButtons() {
		ArrayList<MyImageButton> all = new ArrayList<MyImageButton>();
		for (ArrayList<MyImageButton> p : pages()) {
			all.addAll(p);
		}
		return all;
	}
}
