/*
 * Lays out a department's inventory items as pages of buttons in a ViewPager with a row of dot
 * radio buttons, and lets a button be dragged onto another to reorder the application's product
 * list. onCreate reads the list that newInstance stored, and onCreateView defers buildPages to the
 * first global layout, because page capacity depends on measured sizes. buildPages splits the
 * items into pages, one ItemsFragment each, linked both ways to the dots. MyDragListener
 * highlights the button under the pointer and, on drop, moves the dragged entry in app.PList, then
 * posts a refresh to the host activity.
 */
package com.drarolio.sirclepos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarolio.database.ButtonParam;
import com.drarolio.database.Department;
import com.drarolio.database.InventoryParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ItemLookupFragment extends Fragment{
	private static final String TAG = "123";
	private View viewMain = null;
	/**
	 * Button size in px, 105x68 by default; buildPages may scale and enlarge it before handing it
	 * to every ItemsFragment.
	 */
	public int btnWidth = 105;
	public int btnHeight = 68;
	private final static int BUTTON_MARGIN = 10;
	private final static int VIEW_MARGIN = 2;

	private MyFragmentPagerAdapter adapter = null;
	private ViewPager viewPager;
	private List<View> viewList;
	private ArrayList<ArrayList<ButtonParam>> btn_list;
	private RadioGroup dotGroupButton = null;
	private int itemsSize = 0;
	/**
	 * Items to show, read from the arguments; null means no pages are built.
	 */
	private ArrayList<InventoryParcelable> dept_itemlist = null;
	
	private Handler handler;
	
	/**
	 * Application object whose PList is the shared product list that the drag listener reorders.
	 */
	private CornerStorePOS app;
	
	/**
	 * Department of the last dragged item, set in the drag-end handling and passed to
	 * refreshItems; it is null until a drop finds the dragged item.
	 */
	private Object deptId;
	
	private List<Department> departmentList;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		app = (CornerStorePOS) getActivity().getApplication();
		viewMain = inflater.inflate(R.layout.item_lookup_fragment,container,false);

		dotGroupButton = (RadioGroup) viewMain.findViewById(R.id.dot1GroupButton);

//makes sure there is at least one dot
		RadioButton dotButton = new RadioButton(
				getActivity().getBaseContext());

		dotButton.setLayoutParams(new RadioGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		dotButton.setPadding(20, 0, 20, 0);
		dotButton.setButtonDrawable(R.drawable.dot_bg);
		dotGroupButton.addView(dotButton);
	
		
		// The view has no size yet, so page building waits for the first layout pass; the listener
		// removes itself first, so buildPages runs once per view.
		ViewTreeObserver observer = viewMain.getViewTreeObserver(); 
         observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
         @Override 
         public void onGlobalLayout() { 
                 // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
                 // use the deprecated name; @TargetApi silences the lint check for the newer call.
                 if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
                	 viewMain.getViewTreeObserver().removeGlobalOnLayoutListener(this); 	
                 }else{ 
             		viewMain.getViewTreeObserver().removeOnGlobalLayoutListener(this); 	
                 }

                 buildPages(); 
         }

}); 
         // The Handler binds to the UI thread's looper, on which the drag listener later posts
         // refreshRunnable.
         handler = new Handler();
		return viewMain;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			dept_itemlist = args.getParcelableArrayList("dept_itemlist");
		}

	}

	/**
	 * The list travels in the arguments. Without them dept_itemlist stays null and
	 * buildPages builds nothing.
	 */
	public static ItemLookupFragment newInstance(ArrayList<InventoryParcelable> mylist) {
		ItemLookupFragment itemlookupfragment = new ItemLookupFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("dept_itemlist", mylist);
		itemlookupfragment.setArguments(bundle);
		return itemlookupfragment;
	}

	/**
	 * Needs viewMain and dotGroupButton already measured, so it is only called from the layout
	 * listener.
	 */
	private void buildPages() {
		if (dept_itemlist != null) {
			itemsSize = dept_itemlist.size();
			int viewPagerWidth = viewMain.getWidth();
			// Height left for pages after the dot row, measured while the row still holds the
			// placeholder dot.
			int viewPagerHeight = (viewMain.getHeight() - dotGroupButton.getMeasuredHeight());

			// Drops the placeholder dot; one dot per page is added below.
			dotGroupButton.removeAllViews();
			DisplayMetrics dm = viewMain.getContext().getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// On very wide screens the size follows the width, replacing the defaults before the
			// additions below; for example, 2560 px gives 196 by 121.
			if(width>2000){
				btnWidth = width/13;
				btnHeight =  width/21;
			}
			SharedPreferences settings = PreferenceManager	.getDefaultSharedPreferences(getActivity()); 
			// With the ui preference, buttons grow by screen width; without it, only four exact
			// resolutions get additions and all others keep the base size.
			if(settings.getBoolean("ui",false)) {
				WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            	Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
            	 int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
				
				if(screenWidth==1920 && screenHeight==1032){
					btnWidth += 115;
					btnHeight += 90;
				}
				else{
					if(screenWidth > 1200){
						btnWidth += 75;
						btnHeight += 75;
					}					
					else{
						btnWidth += 40;
						btnHeight += 40;
					}
				}
            	
            }
            else{  
            	WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            	Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                
                if(screenWidth==1280 && screenHeight==752){
					btnHeight += 15;
    				btnWidth += 15;
                }
                else if(screenWidth==1024 && screenHeight==768)
                {
                	btnHeight += 10;
                }
                else if(screenWidth==1280 && screenHeight ==800){
                	btnHeight += 10;
					btnWidth += 8;
                }
                else if(screenWidth==1920 && screenHeight==1032){
					btnWidth += 115;
					btnHeight += 90;
				}

            }      
        


			// Code that chooses the correct number of buttons per page
			// based on the layout height and width
			int buttonsPerPage = (viewPagerWidth / (btnWidth + BUTTON_MARGIN + VIEW_MARGIN))
					* (viewPagerHeight / (btnHeight + VIEW_MARGIN + BUTTON_MARGIN));
			viewList = new ArrayList<View>();

			// Buttons per page are columns times rows. For example, a 1000x500 area with 105x68
			// buttons fits 1000/117 = 8 columns and 500/80 = 6 rows, giving 48 buttons. If either
			// quotient is 0, currentPageBtns never equals buttonsPerPage, so all items land on one
			// page.
			int currentPageBtns = 0;
			btn_list = new ArrayList<ArrayList<ButtonParam>>();
			ArrayList<ButtonParam> btn_params =	new ArrayList<ButtonParam>();

			// Items are cut in order into pages of buttonsPerPage. The check after the loop keeps the
			// partial last page, e.g. 40 items give pages of 36 and 4. An empty list gives no
			// pages.
			for (int i = 0; i < itemsSize; i++) {
				// Each item's map is wrapped with the default button colour.
				btn_params.add(new ButtonParam(dept_itemlist.get(i).map, R.color.button_color));
				currentPageBtns += 1;
				// checks to see if our page has filled and creates a new one
				// if the page is full
				if (currentPageBtns == buttonsPerPage) {
					btn_list.add(btn_params);
					currentPageBtns = 0;
					btn_params = new ArrayList<ButtonParam>();
				}

			}
			if (btn_params.size() != 0) {
				btn_list.add(btn_params);
			}

			// The pager lives in the activity's layout, not in viewMain.
			viewPager = (ViewPager) getActivity().findViewById(R.id.test1ViewPager);
			viewPager.setOnDragListener(new MyDragListener());
			// Keeps every page's view alive instead of destroying off-screen ones, so the pager's
			// children include all pages when the drag listener walks them.
			viewPager.setOffscreenPageLimit(btn_list.size());

			ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();

			for (int i = 0; i < btn_list.size(); i++) {
				ArrayList<ButtonParam> list = btn_list.get(i);
				int size = list.size();
				int[] color_arr = new int[size];
				ArrayList<InventoryParcelable> items = new ArrayList<InventoryParcelable>();

				// Each page gets its colours and, per button, a fresh InventoryParcelable holding
				// the same product map.
				for (int j = 0; j < size; j++) {
					color_arr[j] = list.get(j).getBgColor();
					InventoryParcelable ip = new InventoryParcelable();
					ip.map = list.get(j).getBtn_product();
					items.add(ip);
				}

				final RadioButton dotButton;
				Fragment mFragment = ItemsFragment.newInstance(btnWidth,btnHeight, items, color_arr);
				dotButton = new RadioButton(
						getActivity().getBaseContext());
				// Id and tag both equal the page index. check(0) below selects the first dot, and
				// the listener turns a checked dot into a pager move.
				dotButton.setId(i);
				dotButton.setLayoutParams(new RadioGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				dotButton.setPadding(20, 0, 20, 0);
				dotButton.setButtonDrawable(R.drawable.dot_bg);
				dotButton.setTag(i);
				dotButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							viewPager.setCurrentItem(((Integer)dotButton.getTag()).intValue(), true);
						}
						
					}
				});
				dotGroupButton.addView(dotButton);
				dotGroupButton.check(0);
				fragmentsList.add(mFragment);
			}

			// The adapter serves the prebuilt page fragments in order.
			adapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentsList);
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// The reverse link: selecting page n checks the dot at child index n, which matches
			// because the dots were added in page order after removeAllViews.
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					((RadioButton)dotGroupButton.getChildAt(position)).setChecked(true);
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
	}

	/**
	 * Posted through handler, so the refresh runs after the current drag event returns rather than
	 * inside onDrag.
	 */
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			mListener.refreshItems(deptId);
		}
	};

	/*******************************************************************************
	 * A drag event listener for the view pager. It has a function that moves
	 * the button between pages if it is dragged far enough over to one side.
	 * 
	 //*****************************************************************************/
	class MyDragListener implements OnDragListener {
		/**
		 * exited is whether the drag is outside the pager; vList holds buttons dimmed as
		 * drop targets.
		 */
		boolean exited = true;
		ArrayList<View> vList = new ArrayList<View>();

		/**
		 * Returns true for every action, including ACTION_DRAG_STARTED through the default branch,
		 * so the pager keeps receiving this drag's later events. exited starts true, so a drag
		 * that never enters the pager counts as a drop outside it.
		 */
		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_ENTERED:
				exited = false;
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				exited = true;
				// Leaving the pager clears highlights, so no button stays marked as a drop target.
				for (int p = 0; p < vList.size(); p++) {
					vList.get(p).setAlpha(1.0f);
				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				// A drop inside the pager walks pager, page frame, button group and button. Every
				// button child is cast to MyImageButton, and the one still at the 0.2 marker is
				// the target.
				if (!exited) {
					HashMap<String, Object> movedItemMap = new LinkedHashMap<String, Object>();
					boolean atLeastOneMoved = false;
					ViewGroup vPager = (ViewGroup) v;
					int vPages = vPager.getChildCount();
					for (int vp = 0; vp < vPages; vp++) {
						ViewGroup noSaveFrame = (ViewGroup) vPager
								.getChildAt(vp);
						int framePages = noSaveFrame.getChildCount();
						for (int f = 0; f < framePages; f++) {
							ViewGroup myViewGroup = (ViewGroup) noSaveFrame
									.getChildAt(f);
							int buttoncount = myViewGroup.getChildCount();
							int movedIndex = 0;
							for (int c = 0; c < buttoncount; c++) {
								MyImageButton btnChild = (MyImageButton) myViewGroup
										.getChildAt(c);
								if (btnChild.getAlpha() == 0.2f) {
									atLeastOneMoved = true;
									movedItemMap = new HashMap<String, Object>();
									MyImageButton itemToMove = (MyImageButton) event
											.getLocalState();
									// Removes the dragged entry from PList by matching product_id
									// to the dragged button's unique id, keeping a copy of the
									// entry, its department and its former index.
									for (int ii = 0; ii < app.PList.size(); ii++) {
										if (app.PList.get(ii)
												.get("product_id").toString()
												.equals(itemToMove
														.getUniqueID())) {
											movedItemMap.putAll(app.PList
													.get(ii));
											deptId = app.PList.get(ii).get("department_id");
											app.PList.remove(ii);
											movedIndex = ii;
											break;
										}
									}
									// The target is looked up in the shortened list. Moving up
									// inserts at the target's index, before it; moving down
									// inserts after it. For example, in A B C D, dropping B onto D
									// gives A C D B, and dropping D onto A gives D A B C.
									for (int ii = 0; ii < app.PList.size(); ii++) {
										if (app.PList.get(ii)
												.get("product_id").toString()
												.equals(btnChild.getUniqueID())
												&& !movedItemMap.isEmpty()) {
											if (ii < movedIndex) {
												if (ii == 0) {
													app.PList.add(0, movedItemMap);
												} else{
													app.PList.add(ii,movedItemMap);}
											} else{
												app.PList.add(ii + 1,movedItemMap);}
											break;
										}
									}
									btnChild.setAlpha(1.0f);
									// If the dragged entry was not found, nothing is inserted and
									// no refresh is posted.
									if (!movedItemMap.isEmpty()) {
										handler.post(refreshRunnable);
									}
								}
							}
						}
					}
					// With no target, PList is left as it is, but the dragged item's department is
					// looked up and a refresh is still posted; if the item is not found, deptId
					// keeps its earlier value.
					if (!atLeastOneMoved) {
						MyImageButton itemToMove = (MyImageButton) event
								.getLocalState();
						for (int ii = 0; ii < app.PList.size(); ii++) {
							if (app.PList.get(ii).get("product_id").toString()
									.equals(itemToMove.getUniqueID())) {
								deptId = app.PList.get(ii).get("department_id");
								break;
							}
						}
						handler.post(refreshRunnable);
					}
				} else {
					// Dropped outside the pager: the dragged view, held as the drag's local state,
					// is set visible.
					View button = (View) event.getLocalState();
					button.setVisibility(View.VISIBLE);
				}

				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				ViewGroup pager = (ViewGroup) v;
				int pages = pager.getChildCount();
				float x = event.getX();
				float y = event.getY();
				float pagerRight = pager.getRight();
				float pagerLeft = pager.getLeft();
				// Each move clears earlier highlights, on every page, so that only the button
				// under the pointer stays at 0.2. The dragged button itself is never highlighted,
				// and 0.2 is the marker read on drop.
				for (int p = 0; p < vList.size(); p++) {
					vList.get(p).setAlpha(1.0f);
				}
				vList.clear();
				// Within 20 px of the right edge the pager flips forward, within 40 px of the left
				// edge it flips back, one page a move; otherwise buttons are hit-tested.
				if (x >= pagerRight - 20) {
					// Moves forward only while the next index is below the pager's child count;
					// the break skips hit-testing for this event.
					int numPages = viewPager.getChildCount();
					int currentPage = viewPager
							.getCurrentItem();
					if (currentPage + 1 <= numPages - 1) {
						viewPager
								.setCurrentItem(viewPager
										.getCurrentItem() + 1);
					}
					break;
				} else if (x <= pagerLeft + 40) {
					int currentPage = viewPager
							.getCurrentItem();
					if (currentPage - 1 >= 0) {
						viewPager
								.setCurrentItem(viewPager
										.getCurrentItem() - 1);
					}
					break;
				}
				// Only the child whose index equals the current item is hit-tested, against each
				// button's x, y, width and height, edges included.
				for (int vp = 0; vp < pages; vp++) {
					ViewGroup noSaveFrame = (ViewGroup) pager.getChildAt(vp);
					int framePages = noSaveFrame.getChildCount();
					for (int f = 0; f < framePages; f++) {
						ViewGroup myViewGroup = (ViewGroup) noSaveFrame
								.getChildAt(f);
						if (vp == viewPager.getCurrentItem()) {
							int buttoncount = myViewGroup.getChildCount();
							for (int c = 0; c < buttoncount; c++) {
								View btnChild = myViewGroup.getChildAt(c);
								float xLeft = btnChild.getX();
								float yTop = btnChild.getY();
								if (!event.getLocalState()
										.equals(btnChild)) {
									if (xLeft <= x
											&& x <= btnChild.getWidth()
													+ xLeft) {
										if (yTop <= y
												&& y <= btnChild
														.getHeight()
														+ yTop) {
											btnChild.setAlpha(0.2f);
											vList.add(btnChild);
										}
									}
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}

			return true;
		}
	}

	/**
	 * Host activity, set in onAttach and called by refreshRunnable.
	 */
	private OnRearrangeItems mListener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnRearrangeItems fails at attach time with a
		// ClassCastException naming the activity.
		try {
			mListener = (OnRearrangeItems) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement refreshItems();");
		}
	}

	public interface OnRearrangeItems {
		public void refreshItems(Object deptId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops any refresh still queued, so it cannot reach the listener after pause.
		handler.removeCallbacks(refreshRunnable);
	}
	
}
