package com.drarolio.sirclepos;

import android.content.ClipData;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarolio.database.InventoryParcelable;

import java.util.ArrayList;

/**
 * One page of item buttons. The view is the group of MyImageButtons, laid out in rows that fit the
 * pager's width as ItemLookupFragment counts them; the support library wraps it in its
 * NoSaveStateFrameLayout, which gives ItemLookupFragment's drag walk pager -> frame -> group.
 * A tap rings the item into the sale; a long press starts a drag whose local state is the
 * button, which hides until dropped.
 */
public class ItemsFragment extends Fragment {
	private final static int BUTTON_MARGIN = 10;
	private final static int VIEW_MARGIN = 2;

	private int btnWidth;
	private int btnHeight;
	private ArrayList<InventoryParcelable> items;
	private int[] colors;

	public static ItemsFragment newInstance(int btnWidth, int btnHeight, ArrayList<InventoryParcelable> items, int[] colors) {
		ItemsFragment fragment = new ItemsFragment();
		Bundle args = new Bundle();
		args.putInt("btnWidth", btnWidth);
		args.putInt("btnHeight", btnHeight);
		args.putParcelableArrayList("items", items);
		args.putIntArray("colors", colors);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		btnWidth = args.getInt("btnWidth");
		btnHeight = args.getInt("btnHeight");
		items = args.getParcelableArrayList("items");
		colors = args.getIntArray("colors");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup group = (ViewGroup) inflater.inflate(R.layout.items_grid_fragment, container, false);
		// As many columns as ItemLookupFragment counted for the pager's width.
		int columns = Math.max(1, container.getWidth() / (btnWidth + BUTTON_MARGIN + VIEW_MARGIN));
		for (int i = 0; i < items.size(); i++) {
			final InventoryParcelable item = items.get(i);
			MyImageButton button = new MyImageButton(getActivity(), item.map.get("price").toString());
			button.setText(item.map.get("item_name").toString());
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(colors[i]);
			button.setUniqueID(item.map.get("product_id").toString());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((RegisterTablet) getActivity()).addItem(item.map);
				}
			});
			button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ClipData data = ClipData.newPlainText("product_id", ((MyImageButton) v).getUniqueID());
					v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
					v.setVisibility(View.INVISIBLE);
					return true;
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnWidth, btnHeight);
			params.leftMargin = (i % columns) * (btnWidth + BUTTON_MARGIN + VIEW_MARGIN) + VIEW_MARGIN;
			params.topMargin = (i / columns) * (btnHeight + BUTTON_MARGIN + VIEW_MARGIN) + VIEW_MARGIN;
			group.addView(button, params);
		}
		return group;
	}
}
