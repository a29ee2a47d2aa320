/*
 * Drives the SampleImport screen under Robolectric against a local store server started from a
 * data folder. It checks the CSV preview the screen builds and what a submit adds to the server's
 * product list. rows() unwraps the list's header adapter to reach the parsed rows, and
 * productNames() reads the server's products back after an import, so each assertion compares the
 * screen with what the server really holds.
 */
package com.drarolio.sirclepos;

import static com.drarolio.sirclepos.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.john.file.FileAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SampleImportTest {
	/**
	 * A fresh folder for each test, deleted afterwards; the malformed-sample test serves its own
	 * CSV files from it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StoreServer server;

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The list carries a header view, so getAdapter returns a HeaderViewListAdapter, and the
	 * FileAdapter holding one list of column strings per CSV row is the adapter it wraps.
	 */
	private FileAdapter rows(SampleImport activity) {
		ListView list = (ListView) activity.findViewById(R.id.csvlistview);
		return (FileAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Reads the item_name of every product the server holds at call time, so it reflects imports
	 * made through the app.
	 */
	private List<String> productNames() {
		List<String> names = new ArrayList<String>();
		for (JsonElement p : server.data().getAsJsonArray("products")) {
			names.add(p.getAsJsonObject().get("item_name").getAsString());
		}
		return names;
	}

	@Test
	public void previewsAndImportsSample() throws Exception {
		// Serves the checked-in stubs/data folder, whose sample CSV the screen fetches during
		// setup.
		server = StoreTestSupport.startServer(new File("stubs/data"));
		ActivityController<SampleImport> controller = Robolectric.buildActivity(SampleImport.class).setup();
		SampleImport activity = controller.get();
		FileAdapter rows = rows(activity);
		// Six sample rows; each row's strings follow the header's column order, with item_no
		// first.
		assertEquals(6, rows.getCount());
		assertEquals(Arrays.asList("1002", "Butter", "1.80", "0.00", "25", "true", "false"), rows.getItem(1).subList(0, 7));
		assertEquals(Arrays.asList("0.00", "true", "false", "false"), rows.getItem(2).subList(4, 8));
		assertEquals("none", rows.getItem(3).get(8));
		assertEquals("10", rows.getItem(4).get(9));
		// one header label over each column of a row
		ListView list = (ListView) activity.findViewById(R.id.csvlistview);
		// Position 0 of the wrapping adapter is the header view, so its number of labels must
		// equal the number of fields in a data row.
		assertEquals(rows.getItem(1).size(), ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildCount());

		activity.findViewById(R.id.submit).performClick();
		// The import runs in the background; waitFor pumps the main looper until the success toast
		// shows.
		waitFor(() -> "CSV File Import Successful!".equals(ShadowToast.getTextOfLatestToast()));
		List<String> names = productNames();
		// The stub data starts with 9 products, and 5 of the 6 sample rows are added.
		assertEquals(9 + 5, names.size());
		assertTrue(names.containsAll(Arrays.asList("Milk 1 Gallon", "Butter", "Cheddar Cheese", "Bananas", "Dish Soap")));
		// Sponges appears as row 5 of the preview yet is not among the products after the import.
		assertFalse(names.contains("Sponges"));
		assertEquals("Sponges", rows.getItem(5).get(1));
		// turned, the screen comes back with the same preview
		assertEquals(6, rows(controller.recreate().get()).getCount());
	}

	/** Opens the preview on the sample, first serving csv as it when csv is not null. */
	private SampleImport preview(File dir, String csv) throws Exception {
		if (csv != null) {
			// Overwrites the file the server serves, so each pass of the caller's loop previews a
			// different CSV.
			Files.write(new File(dir, "sample_inventory.csv").toPath(), csv.getBytes("UTF-8"));
		}
		// Clears earlier toasts, so the caller's showedToast check only sees what this activity's
		// setup produced.
		ShadowToast.reset();
		return Robolectric.buildActivity(SampleImport.class).setup().get();
	}

	@Test
	public void malformedOrMissingSamplesAreReportedAndNotImported() throws Exception {
		File dir = tmp.newFolder();
		Files.copy(new File("stubs/data/store.json").toPath(), new File(dir, "store.json").toPath());
		// The server's folder holds only a copy of store.json, so the sample is whatever preview
		// writes there, or nothing.
		server = StoreTestSupport.startServer(dir);
		// The ten columns the import expects, in order.
		String header = "item_no,item_name,cost,price,item_stock,tax_rate1,tax_rate2,tax_rate3,department_name,re_order_level";
		// a column misnamed, an extra column, a row short of its department
		SampleImport activity = null;
		// Every case must show the format toast on setup; the loop keeps the last activity, whose
		// preview holds the short row, for the submit below.
		for (String csv : new String[] {header.replace("item_no", "sku") + "\n2001,Green Tea,1.00,2.00,5,true,false,false,Drinks,4\n",
				header + ",notes\n2001,Green Tea,1.00,2.00,5,true,false,false,Drinks,4,new\n",
				header + "\n2001,Green Tea,1.00,2.00,5,true,false,false\n"}) {
			activity = preview(dir, csv);
			assertTrue(csv, ShadowToast.showedToast("Data is not in correct format."));
		}
		ShadowToast.reset();
		// Submitting that malformed preview must report the format error again instead of
		// importing.
		activity.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.showedToast("Data is not in correct format."));

		// Url now names a closed port while BackupUrl still names the live server, and the screen
		// still reports that it cannot get the sample.
		StoreTestSupport.pointAt(StoreTestSupport.closedUrl(), server.url());
		activity = preview(dir, null);
		assertEquals("Cannot get the sample file.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		activity.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.showedToast("Data is not in correct format."));
		// None of these failures added anything: the copied store.json still has its 9 products.
		assertEquals(9, productNames().size());
	}
}
