package com.drarolio.sirclepos;

import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {
}
