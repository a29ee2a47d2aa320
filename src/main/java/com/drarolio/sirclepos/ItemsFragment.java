package com.drarolio.sirclepos;

import android.support.v4.app.Fragment;

import com.drarolio.database.InventoryParcelable;

import java.util.ArrayList;

public class ItemsFragment extends Fragment {
	public static ItemsFragment newInstance(int btnWidth, int btnHeight, ArrayList<InventoryParcelable> items, int[] colors) {
		return new ItemsFragment(); // TODO
	}
}
