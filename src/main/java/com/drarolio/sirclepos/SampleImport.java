package com.drarolio.sirclepos;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts PreviewFragment on the store server's sample inventory CSV. Started with the extra
 * "setup" true, Finish comes back here through goBack and closes this screen.
 */
public class SampleImport extends Activity implements PreviewFragment.goBack {
	public static final String SAMPLE_PATH = "sample/inventory.csv";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		if (savedInstanceState == null) {
			boolean setup = getIntent().getBooleanExtra("setup", false);
			getFragmentManager().beginTransaction()
					.add(R.id.frag_container, new PreviewFragment(CornerStorePOS.Url + SAMPLE_PATH, setup))
					.commit();
		}
	}

	@Override
	public void goBack() {
		finish();
	}
}
