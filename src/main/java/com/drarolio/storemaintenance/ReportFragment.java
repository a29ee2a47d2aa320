/*
 * Shows an X-out or Z-out sales report as a swipeable set of pages of up to 15 days each, gathers
 * every page's totals into shared lists, and prints the combined report on the receipt printer
 * chosen in preferences. onCreateView works out the report period and page count, builds one Zout
 * page per span with a matching dot button, and leaves Print disabled until recvData has heard
 * from every page. Each onStart connects the printer on a background task. onClick then builds a
 * ZoutReport from the merged lists, sends it through the branch for the printer type, and asks the
 * host activity to remove this fragment. For a Z-out, it also resets the stored start time when
 * printing succeeded. The report lists, page count and serial port are static, so they are shared
 * by every instance and reset in onCreate and onCreateView.
 */
package com.drarolio.storemaintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolio.mysharedpreferences.CSSharedPreferences;
import com.drarolio.mysharedpreferences.StartTime;
import com.drarolio.sirclepos.EmployeeLogin;
import com.drarolio.sirclepos.MyFragmentPagerAdapter;
import com.drarolio.sirclepos.R;
import com.drarolio.sirclepos.RegisterTablet;
import com.john.bluetoothprinter.helper.PrintDataService;
import com.john.bluetoothprinter.helper.PrinterCommands;
import com.john.bluetoothprinter.helper.ZoutReport;
import com.partner.pt100.printer.PrinterApiContext;
import com.partner.pt100.printer.PrinterManage;
import com.semtom.shangtongyin.tools.STSerialPort;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.starioextmanager.StarIoExtManager;
import com.starmicronics.starioextension.starioextmanager.StarIoExtManagerListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The host activity must implement OnRemoveFragmentListener, or onAttach throws; every button path
 * ends by calling it.
 */
public class ReportFragment extends Fragment implements View.OnClickListener{
	//for XZ Reports
	private Button print;
	private Button cancel;
	private Button close;
	/**
	 * Seven printed payment totals in fixed slot order: Cash, Credit, Debit, Gift Card, EBT, To
	 * Account, Check.
	 */
	private String[] payTypes;
	/**
	 * When true, Print and Cancel open EmployeeLogin after the fragment is removed.
	 */
	private boolean logout;
	/**
	 * True for a Z-out: Close stays visible, and a successful print resets the stored start time.
	 */
	private boolean zout;
	private CheckBox printBreakDown;
	private PrinterApiContext printApiContext;
	/**
	 * Static, so a port left open and connected by an earlier instance is reused by
	 * ConnectPrinter; Cancel closes it and sets it back to null.
	 */
	private static STSerialPort mSerialPortPrinter = null;
	private PrintDataService printDataService = null;
	
	/**
	 * Merged totals from all pages, filled by recvData and read by onClick; nulled in onCreate and
	 * recreated in onCreateView.
	 */
	private static ArrayList<SalesTotal> salesTotalValues;
	private static ArrayList<SalesTotal> departTotalValues;
	private static ArrayList<SalesTotal> paymentValues;
	/**
	 * Page count from the report period; Print is enabled once count reaches it.
	 */
	private static int pages = 0;
	/**
	 * Number of recvData calls that completed without an exception.
	 */
	private static int count = 0;
	private String start, end;
	private static boolean mStarPrinterConnected = false;
	/**
	 * Result of the last serial connect; checked both before reopening the port and before
	 * printing.
	 */
	private static boolean mSerialPrinterConnected = false;
	private Context context;
	private Handler handler;
	private StarIoExtManager mStarIoExtManager;
	private Star star;
	private View viewMain = null;
	
	private ViewPager viewPager;
	private MyFragmentPagerAdapter adapter = null;
	private ArrayList<Fragment> fragmentsList;
	TextView title;
	LinearLayout linearLayout;
	 private RadioGroup dotGroupButton = null;
	
    /**
     * The flags travel in the arguments bundle under "log" and "zout", so onCreate can read them
     * back even when the fragment is re-created.
     */
    public static ReportFragment newInstance(boolean log, boolean zout) {
    	ReportFragment f = new ReportFragment();

        Bundle args = new Bundle();
        args.putBoolean("log", log);
        args.putBoolean("zout", zout);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static fields would otherwise carry a previous report's page count and totals into
        // this one.
        pages = 0;
        count = 0;
        salesTotalValues = null;
        departTotalValues = null;
        paymentValues = null;
        logout = getArguments().getBoolean("log");
        zout = getArguments().getBoolean("zout");
             
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState) {
		// Created before the pages exist, so recvData always has lists to add into.
		salesTotalValues = new ArrayList<SalesTotal> ();
		departTotalValues = new ArrayList<SalesTotal> ();
		paymentValues = new ArrayList<SalesTotal> ();
        handler = new Handler();
        Date startDate = null, endDate = null;
        
        viewMain = inflater.inflate(R.layout.report_fragment, container, false);
        
        title = (TextView)viewMain.findViewById(R.id.titleRow);

        title.setGravity(Gravity.CENTER);
        context = getActivity();
        
    	getResources().getIdentifier("titleDivider", "id", "android");
    	
    	StartTime startTime = CSSharedPreferences.loadStartTime();
    	CSSharedPreferences.loadEndTime();
    	CSSharedPreferences.loadPrevTime();
    	
        SimpleDateFormat startsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat endsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        print = (Button)viewMain.findViewById(R.id.PrintZout);
        cancel = (Button)viewMain.findViewById(R.id.Cancel);
        close = (Button)viewMain.findViewById(R.id.Close);
        
        linearLayout = (LinearLayout)viewMain.findViewById(R.id.reportLinearLayout);
        
        printBreakDown = (CheckBox)viewMain.findViewById(R.id.Print);
        // Print stays disabled until every page has reported through recvData.
        print.setEnabled(false);
        print.setOnClickListener(this);
        cancel.setOnClickListener(this);
        close.setOnClickListener(this);

        // Every slot starts at "0.00", so a payment type with no row still prints a zero.
        payTypes = new String[7];
        for(int i = 0; i < payTypes.length; i++)
        	payTypes[i] = "0.00";
        
    	
    	// Both modes use the same start and end; the X-out only relabels, hides Close, and sets a
    	// weight sum of 2 so the two remaining buttons fill the row.
    	if(zout) {
    		start = startTime.getTime();
    		print.setText("Print & Reset");
    		end = endsdf.format(new Date());
    	}
    	else {
    		title.setText("X-Out Report");
    		close.setVisibility(View.GONE);
    		linearLayout.setWeightSum(2);
        	start = startTime.getTime();
        	end = endsdf.format(new Date());
    	}
    	
    	try {
    		// The stored start time has minute precision, while the end time has seconds. Each
    		// string must use its matching format or parse fails. The end is parsed first, so a
    		// start that fails leaves a report with no pages.
    		endDate = endsdf.parse(end);
    		startDate = startsdf.parse(start);
    		long diff = endDate.getTime() - startDate.getTime();
    		
    		// one page per started 15-day span
    		pages = ((int) (diff / (1000 * 60 * 60 * 24))/15) + 1;
    		
    	}
    	catch(ParseException pe) {
    		pe.printStackTrace();
    	}
    	    	
    	viewPager = (ViewPager) viewMain.findViewById(R.id.testViewPager);
        // A limit equal to the page count lets the pager create and keep every page, not just
        // neighbours of the visible one, which is what lets count reach pages.
        viewPager.setOffscreenPageLimit(pages);
        
        dotGroupButton = (RadioGroup) viewMain.findViewById(R.id.dotGroupButton);
        
        fragmentsList = new ArrayList<Fragment>();
         
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        // Walks backwards from the end in 15-day steps, so page 0 is the newest span. With start
        // at day 0 and end at day 20: page 0 runs from day 5 to day 20, and page 1 would start at
        // day -10, which is clamped to day 0, and ends at day 5.
        for (int i = 0; i < pages; i++){
        	
            Date mDate = cal.getTime(); 

            cal.add(Calendar.DATE, -15);
            String pageStart = endsdf.format(cal.getTime());
            String pageEnd = endsdf.format(mDate);
        	
            if(cal.getTime().compareTo(startDate) < 0)  {
        		// A clamped start is written in the minute pattern it was read with, so a page can
        		// receive either pattern as its start.
        		pageStart = startsdf.format(startDate);
        	}
        	
            Zout mFragment = Zout.newInstance(logout, zout, pageStart, pageEnd);
        	
            final RadioButton dotButton = new RadioButton(getActivity().getBaseContext());
            // The id and tag both equal the page index, so the tag used here and
            // getChildAt(position) in onPageSelected refer to the same page.
            dotButton.setId(i);
            dotButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)); 
            dotButton.setPadding(20, 0, 20, 0);
            dotButton.setButtonDrawable(R.drawable.dot_bg);
            dotButton.setTag(i);
            dotButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                  
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){                       
                        viewPager.setCurrentItem((Integer)dotButton.getTag(),true);
                    }
                }
            });
            dotGroupButton.addView(dotButton);
            // Marks the first page's dot as selected; after the first pass the call finds it
            // already checked.
            dotGroupButton.check(0);
            fragmentsList.add(mFragment);
        }
        
        adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList); 
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // Keeps the dots in step with swiping. setChecked fires the dot's own listener, which asks
        // for the page that is already current.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                RadioButton mRadioButton =(RadioButton) dotGroupButton.getChildAt(position);
                mRadioButton.setChecked(true);
            }
        });
        
        return viewMain;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, because onStop disconnects the Star printer.
		new ConnectPrinter().execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart connects the Star printer again
		if(mStarIoExtManager != null) {
			mStarIoExtManager.disconnect();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Set true only by a branch that actually sent the report; it decides whether a Z-out
		// resets the start time.
		boolean success = false;
		switch(v.getId()) {
		case R.id.PrintZout:
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			// The type strings below must match the stored preference value exactly.
			String printerType = settings.getString("printerType", "");
			
			// The other types go on to their own branch checks. The Bluetooth path needs
			// printDataService, which getSharedReference leaves non-null only after a successful
			// connect.
			if(printerType.equals("Partner Tech") || printerType.equals("Star mPop") || printerType.equals("All-In-One") 
					|| printDataService != null) {
		        ByteArrayOutputStream output = new ByteArrayOutputStream();
		        
				try {
					
					// Maps each payment row by name to its fixed slot. Names not listed are not
					// printed, and a repeated name would overwrite, although recvData already
					// merges rows of the same name.
					for (int i = 0; i < paymentValues.size(); i++) {
						if (paymentValues.get(i).getSales().equals(
								"Cash")) {
							payTypes[0] = paymentValues.get(i).getTotal();
						} else if (paymentValues.get(i).getSales().equals(
								"Credit")) {
							payTypes[1] = paymentValues.get(i).getTotal();
						} else if (paymentValues.get(i).getSales().equals(
								"Debit")) {
							payTypes[2] = paymentValues.get(i).getTotal();
						}
						else if (paymentValues.get(i).getSales().equals(
								"Gift Card")) {
							payTypes[3] = paymentValues.get(i).getTotal();
						}
						else if (paymentValues.get(i).getSales().equals(
								"EBT")) {
							payTypes[4] = paymentValues.get(i).getTotal();
						}
						else if (paymentValues.get(i).getSales().equals(
								"To Account")) {
							payTypes[5] = paymentValues.get(i).getTotal();
						}
						else if (paymentValues.get(i).getSales().equals(
								"Check")) {
							payTypes[6] = paymentValues.get(i).getTotal();
						}
					}

					// "15" becomes "15.00", while "12.5" stays as it is because it already has a
					// dot.
					for (int i = 0; i < payTypes.length; i++) {
						if (!payTypes[i].contains("."))
							payTypes[i] += ".00";
					}
					
					String title = "";
					
					if(zout) title = "ZOUT REPORT";
					else title = "XOUT REPORT";
					
					// Each printout row holds the text at index 0 and a formatting code at index
					// 1. Only the All-In-One and Bluetooth branches use the code.
					zprint = new ZoutReport(getActivity(), salesTotalValues,
							departTotalValues, payTypes,
							printBreakDown.isChecked(), true, title,
							start, end);
						
					if(printerType.equals("Star mPop")) {
						// The manager and star are assigned in the same UI runnable, so a non-null
						// manager means star exists. connectResult stays false until the connect
						// task has finished.
						if(mStarIoExtManager != null && star.connectResult) {
							for (ArrayList<String> data : zprint.printout) {
								output.write(data.get(0).getBytes());
							}

							// Feed and cut go into the same buffer, so the report is sent in one
							// writePort call.
							output.write(PrinterCommands.STARFEED_PAPER_AND_CUT);
							success = star.sendCommands(output.toByteArray(), mStarIoExtManager.getPort(), context);
						}
						else {
							displayMessage(getString(R.string.failed_to_connect_to_printer));
							success = false;
						}	
					}
					else if(printerType.equals("Partner Tech")) { //call to print pt-100
						if(printApiContext != null) {
							for (ArrayList<String> data : zprint.printout) {
								printApiContext.printData(data.get(0).getBytes(), data.get(0).getBytes().length);
							}
							
							printApiContext.feedLines(2);
							success = true;
						}
						else {
							displayMessage(getString(R.string.failed_to_connect_to_printer));
							success = false;
						}	
					}
					else if(printerType.equals("All-In-One")){ //call to print all-in-one
						
						if(mSerialPortPrinter != null && mSerialPrinterConnected) {
							OutputStream op = mSerialPortPrinter.getOutputStream();
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							
							for(ArrayList<String> data : zprint.printout) {
								try {
									// The code indexes byteCommands. A row whose code is not a
									// number is skipped entirely, because parsing fails before
									// anything is written.
									int boldOption = Integer.parseInt(data.get(1));
									out.write(PrintDataService.byteCommands[boldOption]);
									out.write(data.get(0).getBytes("UTF-8"));
									if (boldOption == 16) {
										out.write(PrintDataService.byteCommands[17]);
									}

									if (boldOption == 14) {
										out.write(PrintDataService.byteCommands[18]);
									}
								}
								catch (NumberFormatException number) {
									number.printStackTrace();
								}
								catch (IOException io) {
									io.printStackTrace();
								}
							}
							
							// success becomes true only if the port write completes. A failed
							// write leaves it false, so a Z-out is not reset.
							if(op != null) {
								try {
									op.write(out.toByteArray());
									op.write(PrinterCommands.FEED_LINE);
									op.write(PrinterCommands.FEED_LINE);
									op.write(PrinterCommands.FEED_LINE);
									success = true;
								}
								catch(IOException io) {
									io.printStackTrace();
								}	
							}
						}
						else {
							displayMessage(getString(R.string.failed_to_connect_to_printer));
							success = false;
						}
						
					}
					else {
						// isConnected is checked again after the bytes are built. If the link
						// dropped, break leaves the switch before removeFrag, so the fragment
						// stays and nothing is reset.
						if (printDataService.isConnected) {
							for (ArrayList<String> data : zprint.printout) {
								output.write(printDataService.sendwithCommand(data.get(0),
										Integer.parseInt(data.get(1))));
							}

							if (!printDataService.isConnected) {
								Toast.makeText(getActivity(),
										getString(R.string.printer_not_connected),
										Toast.LENGTH_SHORT).show();
								break;
							}

							printDataService.sendByteArray(output
									.toByteArray());
							printDataService.sendFeedCutCommand();
							// disconnect is static and acts through the class, not this instance.
							PrintDataService.disconnect();
							success = true;
						}
						else {
							displayMessage(getString(R.string.failed_to_connect_to_printer));
							success = false;
						}
					}
					
					// Removal happens whether or not printing succeeded; only the start-time reset
					// depends on success.
					mListener.removeFrag();

					
					// After a failed print, the stored start is kept, so the next Z-out covers the
					// same period again.
					if(zout && success) {
						RegisterTablet.setPreferenceStartTime();
					}
						
					if (logout) {
						Intent i = new Intent(getActivity(), EmployeeLogin.class);
						startActivity(i);
					}
					

				} catch (IOException e) {
					// An IOException while building the buffer skips the removal, the reset and
					// the login screen.
					e.printStackTrace();
				}
			}
			else {
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.cannot_find_bluetooth_printer), Toast.LENGTH_SHORT).show();
			}

			break;
		
		// Only shown for a Z-out. It resets the start time without printing anything.
		case R.id.Close:
			RegisterTablet.setPreferenceStartTime();
			if(printDataService != null) {
				PrintDataService.disconnect();
			}
			mListener.removeFrag();
			break;
			
		// Unlike Close, Cancel leaves the start time alone. It nulls the serial port so the next
		// ConnectPrinter opens it afresh.
		case R.id.Cancel:
			if(printDataService != null) {
				PrintDataService.disconnect();
			}
			if(mSerialPortPrinter != null) {
				
				if(mSerialPrinterConnected) {
					mSerialPortPrinter.close();
				}
				mSerialPortPrinter = null;
			}
			
			mListener.removeFrag();
			if(logout) {
				Intent i = new Intent(getActivity(), EmployeeLogin.class);
				startActivity(i);
			}
			break;
		}
	}
	
	 /**
	  * Runs on ConnectPrinter's background thread, so every message goes through displayMessage,
	  * which posts to the UI thread.
	  */
	 private void getSharedReference() {
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	     String printerMac = settings.getString("list_bluetooth_printer", "");
	        
	     if("".equals(printerMac)) {
	      	  printDataService = null;
	      	  displayMessage(getString(R.string.cannot_find_bluetooth_printer));
	        }
	        
	        else {
				printDataService = new PrintDataService(getActivity()
						.getApplicationContext(), printerMac);

				boolean result = printDataService.connect();

				if (!result) {
					displayMessage(getString(R.string.ErrorTitle),
							getString(R.string.GenericPrinterError));
				} 
				else {
					displayMessage("Connect to printer successful!");
				}

				// Leaves the field non-null only while connected, which onClick's printer check
				// relies on.
				if (!printDataService.isConnected) {
					printDataService = null;
				}
	        }
	    }
		
		/**
		 * The handler is created in onCreateView on the UI thread, so these helpers can be called
		 * from background threads once the view exists.
		 */
		private void displayMessage(final String title, final String message) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setTitle(title);
					dialogBuilder.setMessage(message);
					dialogBuilder.setPositiveButton("OK", null);
					dialogBuilder.show();
				}
			});
		}
		
		private void displayMessage(final String message) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();

				}
			});		
		}
		
		/**
		 * Each page calls this once. The first call copies its lists. Later calls add the first 15
		 * sales totals by position, so every page must return at least 15 rows in the same order.
		 * Department rows are appended. A payment row is added to the earlier row of the same name,
		 * because onClick prints one total per payment name.
		 */
		public void recvData(ArrayList<SalesTotal> salesTotal, ArrayList<SalesTotal> TotalDepartment, ArrayList<SalesTotal> payTotal) {
			// Any exception, such as a page with fewer than 15 sales rows or a total that is not a
			// number, is swallowed before count++. count then never reaches pages, so Print stays
			// disabled.
			try {
				if(count != 0) {
					for(int i=0; i<15; i++) {
						// Totals are summed exactly, as BigDecimal, so "12.5" + "3" becomes "15.5",
						// not "15.50", and counts stay whole.
						BigDecimal newSales = new BigDecimal(salesTotal.get(i).getTotal()).add(new BigDecimal(salesTotalValues.get(i).getTotal()));
						salesTotalValues.get(i).setTotal(newSales.toPlainString());
					}
					departTotalValues.addAll(TotalDepartment);
					for (SalesTotal pay : payTotal) {
						SalesTotal same = null;
						// Merging keeps payment names unique, so at most one earlier row matches.
						// For example, Cash "10.00" plus Cash "5.5" becomes "15.50".
						for (SalesTotal earlier : paymentValues) {
							if (earlier.getSales().equals(pay.getSales()))
								same = earlier;
						}
						if (same != null)
							same.setTotal(new BigDecimal(same.getTotal()).add(new BigDecimal(pay.getTotal())).toPlainString());
						else
							paymentValues.add(pay);
					}
				}
				else {
					salesTotalValues.addAll(salesTotal);
					departTotalValues.addAll(TotalDepartment);
					paymentValues.addAll(payTotal);
				}
				count++;

				// Every page reports once, so equality happens only on the last page's call.
				if(count == pages)
					print.setEnabled(true);
			}
			catch (Exception ex) {
			}
		}
		
		/**
		 * Report built by the last Print click; its printout rows are sent to the printer.
		 */
		private ZoutReport zprint;
		
		/**
		 * Shows a blocking spinner while the printer connects. When the "switch_printer"
		 * preference is false, nothing connects, and Print later reports that no printer was
		 * found.
		 */
		private class ConnectPrinter extends AsyncTask<Void, Void, Void> {
			ProgressDialog progressBar;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar = new ProgressDialog(getActivity());
				progressBar.setCancelable(false);
				progressBar.setMessage(
						"Connecting to printer ...");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				boolean useAutoPrint = preferences.getBoolean("switch_printer", false);
				
				if(useAutoPrint) {
					
				    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
					String printerType = settings.getString("printerType", "");
					
					if (printerType.equals("Partner Tech")) {
				        try {
							printApiContext = new PrinterManage();
							printApiContext.open();
							printApiContext.initPrinter();
						} 
				        catch (NoClassDefFoundError | UnsatisfiedLinkError | RuntimeException error) {
							displayMessage(getString(R.string.ErrorTitle),
									getString(R.string.PartnerTechPrinterError));
						}
				        catch (Exception e) {
							displayMessage(getString(R.string.ErrorTitle),
									getString(R.string.PartnerTechPrinterError));
						}
					}
					else if(printerType.equals("Star mPop")){
						try {
							// The manager is built and the connect task started on the UI thread,
							// where AsyncTask.execute must be called. runOnUiThread returns at
							// once, so this task's spinner closes while Star shows its own.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									String id = "BT:" + settings.getString("list_bluetooth_printer", "");
									mStarIoExtManager = new StarIoExtManager(
												StarIoExtManager.Type.WithBarcodeReader, id, "",
												10000, getActivity());
						    		        		
						    		
						    		star = new Star(mStarIoExtManager, getActivity());
						    		mStarIoExtManager.setListener(star.mStarIoExtManagerListener);
									star.starIoExtManagerConnect();
								}
							});
						}
								catch(RuntimeException runtime) {
									displayMessage(getString(R.string.ErrorTitle),
									getString(R.string.StarmPOPPrinterError));
									}
								catch (Exception e) {
									displayMessage(getString(R.string.ErrorTitle),
									getString(R.string.StarmPOPPrinterError));
								}
					}
					else if(printerType.equals("All-In-One")) {
						// The port is opened only if no earlier instance left one open and connected.
						if(mSerialPortPrinter == null || !mSerialPrinterConnected) {
							String path = "/dev/ttyS1";
							int baudrate = 9600;
					
							try {
							    mSerialPortPrinter = new STSerialPort();
								mSerialPrinterConnected = mSerialPortPrinter.connect(new File(path), baudrate, 0);
								
								if(!mSerialPrinterConnected) {
					    			displayMessage(getString(R.string.ErrorTitle),
											getString(R.string.AllInOnePrinterError));
					    		}
							} 
							catch (SecurityException | IOException exception) {
					    		displayMessage(getString(R.string.ErrorTitle),
										getString(R.string.AllInOnePrinterError));
					    	}
							catch (Exception e) {
				    			displayMessage(getString(R.string.ErrorTitle),
			    						getString(R.string.AllInOnePrinterError));
							}
						}
					}
					else {
						// Any other printer type is treated as a Bluetooth printer found by the
						// stored MAC address.
						getSharedReference();
					}
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressBar.dismiss();
			}

		}
		
		//Activity creating the fragment must implement this interface
		private OnRemoveFragmentListener mListener;
		/**
		 * Called after printing, Close and Cancel, so the host can take the fragment off screen.
		 */
		public interface OnRemoveFragmentListener {
			public void removeFrag();
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			try {
				mListener = (OnRemoveFragmentListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ "must implement OnMyButtonClickListener();");
			}
		}

		/**
		 * Wraps the Star connection. connectResult is read by onClick, and the listener only logs
		 * events.
		 */
		private class Star {
			public boolean connectResult;
			private StarIoExtManager mStarIoExtManager;
			private Context context;
			
			public Star(StarIoExtManager mStarIoExtManager, Context context) {
				this.mStarIoExtManager = mStarIoExtManager;
				this.context = context;	
			}
			
			public StarIoExtManagerListener mStarIoExtManagerListener = new StarIoExtManagerListener() {
		            @Override
		            public void didBarcodeDataReceive(byte[] barcodeDataBuffer) {
		            }

		            @Override
		            public void didBarcodeReaderImpossible() {
		               Log.d("bar", "didBarcodeReaderImpossible");
		            }

		            @Override
		            public void didBarcodeReaderConnect() {
		            	Log.d("bar", "c0nnect");
		            }

		            @Override
		            public void didBarcodeReaderDisconnect() {
		            }

		            @Override
		            public void didAccessoryConnectSuccess() {
		            	Log.d("bar", "c0nnect");
		            }

		            @Override
		            public void didAccessoryConnectFailure() {
		            	Log.d("bar", "didBarcodeReaderImpossible21");
		            }

		            @Override
		            public void didAccessoryDisconnect() {
		            }

		            @Override
		            public void didPrinterImpossible() {
		                Log.d("print", "Printer Impossible.");
		            }

		            @Override
		            public void didPrinterOnline() {
		                Log.d("print", "Printer Online.");
		            }
		        };
			
			/**
			 * Connects on a background thread behind its own spinner, then reports the result as a
			 * message.
			 */
			public void starIoExtManagerConnect() {
				AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
		
					ProgressDialog progressBar;
					
					@Override
					protected void onPreExecute() {
		
						progressBar = new ProgressDialog(context);
						progressBar.setCancelable(false);
						progressBar.setMessage(
								"Connecting to Star mPOP ...");
						progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressBar.show();
					}
		
					@Override
					protected Boolean doInBackground(Void... params) {
						// Disconnecting first means a reconnect after onStop starts from a closed
						// state.
						mStarIoExtManager.disconnect();
		
						return mStarIoExtManager.connect();
					}
		
					@Override
					protected void onPostExecute(Boolean result) {
						// Stored before the dialog closes; a Print click before this point takes
						// the failure path.
						connectResult = result;	
						progressBar.dismiss();
		
						if (!result) {
		        			displayMessage(context.getString(R.string.ErrorTitle),
									context.getString(R.string.StarmPOPPrinterError));
						} else {
							displayMessage("Connected to Star mPOP successfully");
						}
					}
				};
		
				asyncTask.execute();
			}
		
			/**
			 * Returns false, and tells the user, when the write fails.
			 */
			public boolean sendCommands(byte[] data, StarIOPort port, Context context) {
				try {
					port.writePort(data, 0, data.length);
					return true;
				} catch (StarIOPortException e) {
					displayMessage(context.getString(R.string.printer_not_connected));
					return false;
				}
			}
		}
}
