/*
 * Drives the report fragment that RegisterTablet opens from its X-out, Z-out and logout buttons,
 * against the local store server. Printer output goes either to a temp file named by a system
 * property or, for Bluetooth, to the output stream of a Robolectric socket. open() stores a
 * start_time some days back, reloads the settings and clicks a button, and waitForPrint() waits
 * until every page has loaded. The tests then press Print, Close or Cancel and check what was
 * printed, whether the fragment closed, and whether start_time moved to now or stayed.
 */
package com.drarolio.storemaintenance;

import static com.drarolio.sirclepos.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarolio.WCFAccess.JSONParser;
import com.drarolio.sirclepos.CornerStorePOS;
import com.drarolio.sirclepos.EmployeeLogin;
import com.drarolio.sirclepos.MyFragmentPagerAdapter;
import com.drarolio.sirclepos.R;
import com.drarolio.sirclepos.RegisterTablet;
import com.drarolio.sirclepos.StoreTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
	/**
	 * Bluetooth address the printer preference is set to; socket() builds the RFCOMM socket for
	 * this device, which the tests feed and check for connection.
	 */
	private static final String MAC = "00:11:22:33:AA:BB";
	/**
	 * Minute precision, the format start_time is stored in and the report request's start and end
	 * are sent in.
	 */
	private static final SimpleDateFormat MINUTES = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private StoreServer server;
	/**
	 * Where file printer output lands; setUp deletes the fresh temp file, so printed() reads as
	 * empty until something prints.
	 */
	private File printerFile;
	/**
	 * The start_time open() stored, compared after a report to tell whether it was reset.
	 */
	private String startTime;
	private RegisterTablet register;

	@Before
	public void setUp() throws Exception {
		server = StoreTestSupport.startServer(new File("stubs/data"));
		printerFile = File.createTempFile("printer", ".out");
		printerFile.delete();
		// Printer output is written to the path in this property; tearDown clears it so it does
		// not leak into other tests.
		System.setProperty("standin.printer.out", printerFile.getPath());
		prefs().edit().putString("store_name", "Corner Store").commit();
	}

	@After
	public void tearDown() {
		server.stop();
		printerFile.delete();
		System.clearProperty("standin.printer.out");
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens the register with the report period started days ago and clicks a report button. */
	private void open(int days, int button) {
		// The long literal keeps the product in long: as int arithmetic, 31 days is 2,678,400,000
		// ms, past Integer.MAX_VALUE, and would wrap negative.
		startTime = MINUTES.format(new Date(System.currentTimeMillis() - days * 86400000L));
		prefs().edit().putString("start_time", startTime).commit();
		((CornerStorePOS) RuntimeEnvironment.getApplication()).loadSettings();
		register = Robolectric.buildActivity(RegisterTablet.class).setup().get();
		register.findViewById(button).performClick();
		// Makes the fragment the click added present at once, so report() can find it.
		register.getSupportFragmentManager().executePendingTransactions();
	}

	private ReportFragment report() {
		return (ReportFragment) register.getSupportFragmentManager().findFragmentById(R.id.frag_container);
	}

	private View view(int id) {
		return report().getView().findViewById(id);
	}

	/** Waits until every page has reported and no "Connecting to ..." dialog is left. */
	private void waitForPrint() throws InterruptedException {
		// Print enabled means every page has reported; the second condition also waits until no
		// progress dialog is left showing.
		waitFor(() -> view(R.id.PrintZout).isEnabled()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	private void assertClosed() {
		register.getSupportFragmentManager().executePendingTransactions();
		// A closed report leaves no fragment in frag_container.
		assertNull(report());
	}

	private static void assertStartTimeIsNow() throws Exception {
		long start = MINUTES.parse(prefs().getString("start_time", "")).getTime();
		// Passes if start_time lies within two minutes of now, leaving room for the minute
		// truncation of the stored value.
		assertTrue(Math.abs(System.currentTimeMillis() - start) < 120000);
	}

	private ViewPager pager() {
		return (ViewPager) view(R.id.testViewPager);
	}

	private Zout page(int i) {
		// getItem returns the Zout fragment of a page; the tests read its view and its start and
		// end arguments.
		return (Zout) ((MyFragmentPagerAdapter) pager().getAdapter()).getItem(i);
	}

	private String printed() throws Exception {
		// No file means nothing was printed, which reads as the empty string.
		return printerFile.exists() ? text(Files.readAllBytes(printerFile.toPath())) : "";
	}

	/** The printout's text without the printer commands in front of its lines. */
	private static String text(byte[] printout) throws Exception {
		return new String(printout, "UTF-8").replaceAll("(?m)^.*[\\x00-\\x09\\x0B-\\x1F]", "");
	}

	/** The value at the end of the printout line that starts with name. */
	private static String printedValue(String printout, String name) {
		for (String line : printout.split("\n")) {
			// The name must be followed by a space, so "Cash" does not match a "Cashback" line;
			// the value is the text after the last space, so "Cash      22.93" gives "22.93".
			if (line.startsWith(name + " ")) {
				return line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		// A row that never appears fails with its name.
		throw new AssertionError(name + " not printed");
	}

	private BluetoothSocket socket() throws Exception {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	@Test
	public void xOutOverTenDaysIsOnePageThatEnablesPrintOnceItReports() throws Exception {
		open(10, R.id.xoutbtn);
		// Print stays disabled until the page's data has arrived.
		assertFalse(view(R.id.PrintZout).isEnabled());
		// X-out hides Close.
		assertEquals(View.GONE, view(R.id.Close).getVisibility());
		waitForPrint();
		assertEquals(1, pager().getAdapter().getCount());
		View page = page(0).getView();
		// The page shows 15 sales rows and 3 payment rows for the stub data.
		assertEquals(15, ((ViewGroup) page.findViewById(R.id.salesTotal)).getChildCount());
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.paymentTotals)).getChildCount());
	}

	@Test
	public void xOutOverTwentyDaysPrintsBothPagesSummedOnTheBluetoothPrinter() throws Exception {
		// Writes into a full pipe block, and the pipe is read only after Print returns, so its 1
		// << 16 = 65536-byte buffer must hold the whole printout.
		PipedInputStream sink = new PipedInputStream(1 << 16);
		// Anything printed to this socket goes into the pipe read below.
		shadowOf(socket()).setOutputStream(new PipedOutputStream(sink));
		prefs().edit().putBoolean("switch_printer", true).putString("list_bluetooth_printer", MAC).commit();
		// Invoice 10702, 16 days old, paid in cash: both pages have a Cash total.
		server.data().getAsJsonArray("invoices").get(5).getAsJsonObject().addProperty("payment_type", 2);
		// 20 days back makes two pages of up to 15 days each.
		open(20, R.id.xoutbtn);
		waitForPrint();
		assertEquals(2, pager().getAdapter().getCount());
		view(R.id.PrintZout).performClick();

		// Read straight after the click, so printing to the Bluetooth socket has to finish before
		// performClick returns.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		String printout = text(bytes);
		assertTrue(printout.contains("XOUT REPORT") && printout.contains("Corner Store"));
		// A report request for the whole range, from startTime to now, with the store credentials
		// the settings hold.
		String body = "{\"storedetail\":{\"email_id\":\"owner@cornerstore.example\",\"password\":\"corner123\",\"store_id\":\"1\","
				+ "\"station_id\":\"1\"},\"start\":\"" + startTime + "\",\"end\":\"" + MINUTES.format(new Date()) + "\"}";
		JSONObject whole = new JSONObject(JSONParser.post(server.url() + "ReportService.svc/getreport", body));
		// The pages' rows add up to the whole range's.
		JSONArray rows = whole.getJSONArray("sales");
		// Payment rows are appended to the sales rows so both kinds are checked in one loop.
		for (int i = 0; i < whole.getJSONArray("payments").length(); i++) {
			rows.put(whole.getJSONArray("payments").get(i));
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Each whole-range total must be the value printed under its name, which proves the
			// printout sums the two pages.
			assertEquals(row.getString("name"), row.getString("total"), printedValue(printout, row.getString("name")));
		}
		// Printing an X-out closes the report, drops the socket connection and keeps start_time.
		assertClosed();
		assertFalse(socket().isConnected());
		assertEquals(startTime, prefs().getString("start_time", ""));
	}

	@Test
	public void zOutPrintAndResetReachesEachPrinterAndMovesTheStartOnlyWhenPrinted() throws Exception {
		// Eggs at 3.00 make the Debit total a whole "3" from the server, printed as "3.00".
		server.data().getAsJsonArray("products").get(1).getAsJsonObject().addProperty("price", "3.00");
		// Three printer types on the same address, then one with an empty address.
		String[][] printers = {{"Star mPop", MAC}, {"Partner Tech", MAC}, {"All-In-One", MAC}, {"Star mPop", ""}};
		for (String[] printer : printers) {
			// Removes the previous pass's printout so each printer's output is checked on its own.
			printerFile.delete();
			prefs().edit().putBoolean("switch_printer", true).putString("printerType", printer[0])
					.putString("list_bluetooth_printer", printer[1]).commit();
			open(10, R.id.zoutbtn);
			waitForPrint();
			view(R.id.PrintZout).performClick();
			assertClosed();
			// With no address, printing fails with a toast, nothing is written and start_time
			// keeps its old value.
			if (printer[1].isEmpty()) {
				// The Star manager has no port name to connect to.
				ShadowLooper.idleMainLooper();
				assertEquals("Failed to connect to printer", ShadowToast.getTextOfLatestToast());
				assertEquals(startTime, prefs().getString("start_time", ""));
				assertEquals("", printed());
				continue;
			}
			// Printing here finishes after the click returns, so the loop polls the file for
			// "Check"; printed() throws checked exceptions, which are wrapped to fit
			// BooleanSupplier.
			waitFor(() -> {
				try {
					return printed().contains("Check");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			String printout = printed();
			assertTrue(printer[0], printout.contains("ZOUT REPORT") && printout.contains("Corner Store")
					&& printout.contains("Gross Sales"));
			// (?s) lets .* cross newlines; each total must sit on its own line as the name,
			// spaces, then the amount with two decimals.
			assertTrue(printer[0], printout.matches("(?s).*\nDebit +3\\.00\n.*") && printout.matches("(?s).*\nCash +22\\.93\n.*"));
			// A successful Z-out print resets start_time to now.
			assertStartTimeIsNow();
		}
	}

	@Test
	public void zOutCloseResetsTheStartWithoutPrintingAndCancelDisconnects() throws Exception {
		// No Bluetooth address is stored for this printer type.
		prefs().edit().putBoolean("switch_printer", true).putString("printerType", "All-In-One").commit();
		open(10, R.id.zoutbtn);
		waitForPrint();
		// Close ends the Z-out without printing and still resets start_time.
		view(R.id.Close).performClick();
		assertClosed();
		assertStartTimeIsNow();
		assertEquals("", printed());

		prefs().edit().putString("printerType", "Bluetooth").putString("list_bluetooth_printer", MAC).commit();
		open(10, R.id.zoutbtn);
		waitForPrint();
		// With a Bluetooth printer, opening the Z-out connects the socket before any button is
		// pressed; Cancel must disconnect it and keep start_time.
		assertTrue(socket().isConnected());
		view(R.id.Cancel).performClick();
		assertClosed();
		assertFalse(socket().isConnected());
		assertEquals(startTime, prefs().getString("start_time", ""));
	}

	@Test
	public void aPrinterThatFailsKeepsTheStartAndTheSerialPortIsOpenedAgainForTheNextReport() throws Exception {
		// the printer's output can't be opened: a folder stands where it would be
		assertTrue(printerFile.mkdir());
		// Printing fails because the output path is a folder; the report still closes and
		// start_time stays.
		prefs().edit().putBoolean("switch_printer", true).putString("printerType", "Star mPop")
				.putString("list_bluetooth_printer", MAC).commit();
		open(10, R.id.zoutbtn);
		waitForPrint();
		view(R.id.PrintZout).performClick();
		assertClosed();
		assertEquals(startTime, prefs().getString("start_time", ""));

		prefs().edit().putString("printerType", "All-In-One").commit();
		// Cancel and then Print, each on a fresh report with the next printer type; the output
		// path is still a folder, so start_time must not move.
		for (int button : new int[] {R.id.Cancel, R.id.PrintZout}) {
			open(10, R.id.zoutbtn);
			waitForPrint();
			view(button).performClick();
			assertClosed();
		}
		assertEquals(startTime, prefs().getString("start_time", ""));
		// With the folder gone, this print must succeed, so the port opens again after the earlier
		// failures.
		assertTrue(printerFile.delete());
		open(10, R.id.zoutbtn);
		waitForPrint();
		view(R.id.PrintZout).performClick();
		assertTrue(printed().contains("ZOUT REPORT"));
		assertStartTimeIsNow();
	}

	@Test
	public void aStoredStartInAnotherFormatOpensAReportWithNoPagesThatCloseResets() throws Exception {
		// A stored start_time in another format.
		prefs().edit().putString("start_time", "16/12/2026 08:00").commit();
		register = Robolectric.buildActivity(RegisterTablet.class).setup().get();
		register.findViewById(R.id.zoutbtn).performClick();
		register.getSupportFragmentManager().executePendingTransactions();
		// No pages are built and Print stays disabled, yet Close still closes the report and
		// stores a new start.
		assertEquals(0, pager().getAdapter().getCount());
		assertFalse(view(R.id.PrintZout).isEnabled());
		view(R.id.Close).performClick();
		assertClosed();
		assertStartTimeIsNow();
	}

	@Test
	public void aTapOnTheReportsTitleStaysOffTheRegisterButtonUnderIt() throws Exception {
		open(10, R.id.zoutbtn);
		waitForPrint();
		ReportFragment zout = report();
		int[] at = new int[2];
		register.findViewById(R.id.xoutbtn).getLocationInWindow(at);
		int[] title = new int[2];
		view(R.id.titleRow).getLocationInWindow(title);
		// The X-out button's top edge lies above the bottom of the title row, so a tap one pixel
		// inside the button falls within the title's height.
		assertTrue(at[1] + 1 < title[1] + view(R.id.titleRow).getHeight());
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// A down and up pair at the same point, sent through the decor view like a real tap.
			register.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 1, at[1] + 1, 0));
		}
		ShadowLooper.idleMainLooper();
		register.getSupportFragmentManager().executePendingTransactions();
		// The same Z-out fragment is still shown, so the tap started no X-out.
		assertSame(zout, report());
		assertEquals("Z-Out Report", ((TextView) view(R.id.titleRow)).getText().toString());
	}

	@Test
	public void afterLogoutBothPrintAndCancelGoToTheLoginScreen() throws Exception {
		prefs().edit().putBoolean("switch_printer", true).putString("printerType", "Partner Tech").commit();
		// After logout both Print and Cancel start the login screen.
		for (int button : new int[] {R.id.PrintZout, R.id.Cancel}) {
			open(10, R.id.logout_button);
			waitForPrint();
			view(button).performClick();
			assertEquals(EmployeeLogin.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		}
		// The Print pass left an X-out printout.
		assertTrue(printed().contains("XOUT REPORT"));
	}

	@Test
	public void withNoPrinterSetPrintSaysSoAndPrintsNothing() throws Exception {
		// Printing is switched on with no printer type or address stored.
		prefs().edit().putBoolean("switch_printer", true).commit();
		open(10, R.id.xoutbtn);
		waitForPrint();
		view(R.id.PrintZout).performClick();
		assertEquals("Cannot find bluetooth printer", ShadowToast.getTextOfLatestToast());
		register.getSupportFragmentManager().executePendingTransactions();
		// The report stays open after that toast.
		assertNotNull(report());
		assertEquals("", printed());
	}

	@Test
	public void pagesRunNewestFirstInFifteenDaySpansWithTheOldestClampedToTheStart() throws Exception {
		open(31, R.id.xoutbtn);
		waitForPrint();
		// 31 days splits into 3 pages: two full 15-day spans and one that holds the remaining day.
		assertEquals(3, pager().getAdapter().getCount());
		SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar bound = Calendar.getInstance();
		// Page 0's end is the anchor; each page starts 15 days before its end, and the next page
		// ends where it started.
		bound.setTime(seconds.parse(page(0).getArguments().getString("end")));
		for (int i = 0; i < 3; i++) {
			assertEquals(seconds.format(bound.getTime()), page(i).getArguments().getString("end"));
			bound.add(Calendar.DATE, -15);
			// The oldest page starts at startTime, not 45 days back.
			assertEquals(i < 2 ? seconds.format(bound.getTime()) : startTime, page(i).getArguments().getString("start"));
		}
	}

	@Test
	public void aPageWhoseDataFailsNeverEnablesPrint() throws Exception {
		// Invoice 10702, 16 days old, now names a product the server lacks: the older page fails.
		server.data().getAsJsonArray("invoices").get(5).getAsJsonObject().getAsJsonArray("orders").get(0)
				.getAsJsonObject().addProperty("product_id", "99");
		// Only the older page fails; the newer page still shows its 15 sales rows.
		open(20, R.id.xoutbtn);
		waitFor(() -> "Cannot load the report: Bad request: no product 99".equals(ShadowToast.getTextOfLatestToast())
				&& page(0).getView() != null && ((ViewGroup) page(0).getView().findViewById(R.id.salesTotal)).getChildCount() == 15);
		// One more looper pass, so any late enabling would already have happened before the check.
		ShadowLooper.idleMainLooper();
		assertFalse(view(R.id.PrintZout).isEnabled());
	}
}
