package com.drarolio.storemaintenance;

import android.support.v4.app.Fragment;

public class Zout extends Fragment {
	public static Zout newInstance(boolean logout, boolean zout, String start, String end) {
		return new Zout(); // TODO
	}
}
