package com.drarolio.sirclepos;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmployeeLoginTest {
	@Test
	public void opensHomePage() {
		EmployeeLogin a = Robolectric.buildActivity(EmployeeLogin.class).setup().get();
		assertNotNull(a.findViewById(android.R.id.content));
	}
}
