/*
 * Tests RegisterTablet's item pager through RegisterHarness. Tests may add products to the
 * server's JSON data before h.open() builds the register, then click a department and wait until
 * the pager holds the expected number of item buttons. The @Config screen gives pages of 36
 * buttons, which the page-count tests rely on. Drag tests call the pager's own OnDragListener
 * directly with built DragEvents and then poll the button order. The other tests ring items and
 * read the sale list, or record what an item button draws on a canvas.
 */
package com.drarolio.sirclepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The register's item pages, drag to reorder, ringing a sale and the item buttons' drawing,
 * against the store server stand-in on a 1280x800 screen (its pager fits 6 x 6 buttons).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class RegisterTabletTest {
	private RegisterHarness h;

	@Before
	public void setUp() throws Exception {
		// The harness starts the server from stubs/data, and tearDown stops it after each test.
		h = new RegisterHarness();
	}

	@After
	public void tearDown() {
		h.server.stop();
	}

	/** Adds count products to a department on the server. */
	private void addProducts(String dept, int count) {
		// Tests call this before h.open(), so the products are in place when the register loads.
		// Ids start at 100, clear of the stub products' ids 1 to 9.
		JsonArray products = h.server.data().getAsJsonArray("products");
		for (int i = 0; i < count; i++) {
			JsonObject p = new JsonObject();
			p.addProperty("product_id", "" + (100 + i));
			p.addProperty("department_id", dept);
			p.addProperty("item_name", "Item " + i);
			p.addProperty("price", "1.00");
			p.addProperty("taxable", false);
			products.add(p);
		}
	}

	/** Clicks a department button and waits until its pages hold total buttons. */
	private void chooseDepartment(int index, final int total) {
		((LinearLayout) h.register.findViewById(R.id.listofdepart)).getChildAt(index).performClick();
		// Waiting for an exact total keeps a count left over from the first department from ending
		// the wait early.
		RegisterHarness.waitFor(() -> h.pageButtons().size() == total);
	}

	private ArrayList<String> ids(ArrayList<MyImageButton> buttons) {
		ArrayList<String> ids = new ArrayList<String>();
		for (MyImageButton b : buttons) {
			ids.add(b.getUniqueID());
		}
		return ids;
	}

	private MyImageButton button(String productId) {
		for (MyImageButton b : h.pageButtons()) {
			if (b.getUniqueID().equals(productId)) {
				return b;
			}
		}
		throw new AssertionError("no button " + productId);
	}

	private void drag(int action, float x, float y, View local) {
		ViewPager pager = h.pager();
		// The pager's drag listener is reached through View's internal listener info by reflection
		// and called with the pager as the view, so the x and y given here reach it unchanged.
		Object info = ReflectionHelpers.callInstanceMethod(pager, "getListenerInfo");
		View.OnDragListener listener = ReflectionHelpers.getField(info, "mOnDragListener");
		DragEvent e = DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(local).build();
		listener.onDrag(pager, e);
	}

	@Test
	public void fortyItemsGiveTwoPagesWithDotsThatTurnThem() {
		addProducts("2", 36);
		h.open();
		// The department at index 1 has 4 stub items, ids 6 to 9; with 36 more that makes 40, so
		// 36 go on page one and 4 on page two.
		chooseDepartment(1, 40);
		assertEquals(36, h.pages().get(0).size());
		assertEquals(4, h.pages().get(1).size());
		RadioGroup dots = (RadioGroup) h.register.findViewById(R.id.dot1GroupButton);
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		// Clicking a dot turns the pager, and turning the pager checks the matching dot, so they
		// stay in step both ways.
		dots.getChildAt(1).performClick();
		assertEquals(1, h.pager().getCurrentItem());
		h.pager().setCurrentItem(0);
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		assertTrue(!((RadioButton) dots.getChildAt(1)).isChecked());
	}

	@Test
	public void dragReordersTheDepartmentAndADropOutsideShowsTheButtonAgain() {
		h.open();
		chooseDepartment(1, 4);
		MyImageButton d = button("9");
		// A long click starts the drag and hides the button.
		d.performLongClick();
		assertEquals(View.INVISIBLE, d.getVisibility());
		drag(DragEvent.ACTION_DRAG_ENTERED, 0, 0, d);
		drag(DragEvent.ACTION_DRAG_EXITED, 0, 0, d);
		// Ending without any location event leaves the order as it was and shows the button again.
		drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, d);
		assertEquals(View.VISIBLE, d.getVisibility());

		MyImageButton b = button("7");
		d.performLongClick();
		drag(DragEvent.ACTION_DRAG_ENTERED, 0, 0, d);
		// Dropping 9 over 7, which comes before it, places 9 ahead of 7.
		drag(DragEvent.ACTION_DRAG_LOCATION, b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2, d);
		drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, d);
		RegisterHarness.waitFor(() -> ids(h.pageButtons()).toString().equals("[6, 9, 7, 8]"));
		ArrayList<String> plist = new ArrayList<String>();
		for (HashMap<String, Object> p : h.app.PList) {
			plist.add(p.get("product_id").toString());
		}
		// The new order is also written to the application's product list, after the other
		// department's items 1 to 5.
		assertEquals("[1, 2, 3, 4, 5, 6, 9, 7, 8]", plist.toString());
	}

	@Test
	public void registerLoadsFromBackupWhenMainServerIsDown() throws Exception {
		// The main URL points at a closed port and the backup at the server, yet customers still
		// load.
		StoreTestSupport.pointAt(StoreTestSupport.closedUrl(), h.server.url());
		h.open();
		RegisterHarness.waitFor(() -> !h.app.CustomerList.isEmpty());
	}

	@Test
	public void ringingTwoItemsGivesTwoLinesAndTheirTotal() {
		for (com.google.gson.JsonElement p : h.server.data().getAsJsonArray("products")) {
			if (p.getAsJsonObject().get("product_id").getAsString().equals("1")) {
				p.getAsJsonObject().addProperty("price", "1.335");
			}
		}
		h.open();
		button("1").performClick();
		button("1").performClick();
		button("1").performClick();
		button("2").performClick();
		ListView list = (ListView) h.register.findViewById(R.id.listviewItems);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// 3 x 1.335 = 4.005, half-even to 4.00
		assertEquals("3 White Bread 4.00", text(row, R.id.item_qty) + " " + text(row, R.id.item_desc) + " " + text(row, R.id.item_price));
		// Product 2 costs 3.19, so the total is 4.00 + 3.19 = 7.19.
		assertEquals("3.19", text(list.getAdapter().getView(1, null, list), R.id.item_price));
		assertEquals("7.19", text(h.register.findViewById(R.id.grandtotal_amt), 0));
	}

	private String text(View v, int id) {
		// An id of 0 reads the given view itself.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	/** What the button draws: each text with its baseline. */
	private String drawn(MyImageButton b) {
		// ShadowCanvas records each drawText call, so every text is listed with its baseline y.
		Canvas canvas = new Canvas(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888));
		b.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text + "@" + (int) shadow.getDrawnTextEvent(i).y);
		}
		return texts.toString();
	}

	@Test
	public void itemButtonsDrawLabelAndPriceByTheUiAndPicturesPreferences() {
		h.open();
		MyImageButton peanuts = button("3");
		assertEquals(78, peanuts.getHeight());
		// Classic view: a 26-character label split in two about the middle, the price above it.
		assertEquals("[Peanut Butter@39,  Crunchy 16oz@49, 4.25@21]", drawn(peanuts));
		PreferenceManager.getDefaultSharedPreferences(h.app).edit().putBoolean("ui", true)
				.putBoolean("switch_pictures", true).commit();
		// "ui" view with pictures: no price, the lines placed by the screen width (1280 / 10).
		assertEquals("[Peanut Butter@115,  Crunchy 16oz@130]", drawn(peanuts));
	}

	@Test
	public void aDepartmentThatFillsOnePageExactlyGetsOnePage() {
		addProducts("2", 32);
		h.open();
		// 4 + 32 = 36 fills one page exactly, so there is no empty second page and no second dot.
		chooseDepartment(1, 36);
		assertEquals(1, h.pages().size());
		assertEquals(1, ((RadioGroup) h.register.findViewById(R.id.dot1GroupButton)).getChildCount());
	}

	@Test
	public void dragTurnsOnePageAMoveAtAnEdgeAndDropsOnlyOnTheButtonUnderThePointer() {
		addProducts("2", 70);
		h.open();
		// 4 + 70 = 74 buttons fill pages of 36, 36 and 2.
		chooseDepartment(1, 74);
		h.pager().setCurrentItem(1);
		MyImageButton d = h.pages().get(1).get(1);
		MyImageButton left = h.pages().get(1).get(2);
		MyImageButton target = h.pages().get(0).get(3);
		// Only d should move, to index 3, in front of the target; passing over its neighbour on
		// the way must not drop it there.
		ArrayList<String> expected = ids(h.pageButtons());
		expected.remove(d.getUniqueID());
		expected.add(3, d.getUniqueID());
		d.performLongClick();
		drag(DragEvent.ACTION_DRAG_ENTERED, 0, 0, d);
		drag(DragEvent.ACTION_DRAG_LOCATION, left.getX() + left.getWidth() / 2, left.getY() + left.getHeight() / 2, d);
		// Each location at an edge turns the pager by one page: left to page 0, right back to 1,
		// then left to 0 again.
		drag(DragEvent.ACTION_DRAG_LOCATION, h.pager().getLeft() + 1, 10, d);
		drag(DragEvent.ACTION_DRAG_LOCATION, h.pager().getRight() - 1, 10, d);
		assertEquals(1, h.pager().getCurrentItem());
		drag(DragEvent.ACTION_DRAG_LOCATION, h.pager().getLeft() + 1, 10, d);
		assertEquals(0, h.pager().getCurrentItem());
		drag(DragEvent.ACTION_DRAG_LOCATION, target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2, d);
		drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, d);
		RegisterHarness.waitFor(() -> ids(h.pageButtons()).equals(expected));
	}

	@Test
	public void draggingAnItemOntoALaterOneMovesItAfterIt() {
		h.open();
		chooseDepartment(1, 4);
		MyImageButton a = button("6");
		MyImageButton c = button("8");
		a.performLongClick();
		drag(DragEvent.ACTION_DRAG_ENTERED, 0, 0, a);
		drag(DragEvent.ACTION_DRAG_LOCATION, c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2, a);
		drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, a);
		// Dropping 6 onto 8, which comes after it, places 6 right after 8.
		RegisterHarness.waitFor(() -> ids(h.pageButtons()).toString().equals("[7, 8, 6, 9]"));
	}
}
