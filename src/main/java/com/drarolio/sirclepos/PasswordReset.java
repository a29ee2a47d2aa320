/*
 * Shows the password_reset layout and adds no behaviour of its own.
 */
package com.drarolio.sirclepos;

import android.app.Activity;
import android.os.Bundle;

public class PasswordReset extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_reset);
    }
}
