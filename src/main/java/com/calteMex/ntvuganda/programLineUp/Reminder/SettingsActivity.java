package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.os.Bundle;

import com.calteMex.ntvuganda.R;

/**
 * The settings screen: the app's settings, then the entry with the app's name and version.
 */
public class SettingsActivity extends BasePreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		init();
	}
}
