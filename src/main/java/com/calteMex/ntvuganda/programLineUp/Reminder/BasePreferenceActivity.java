/*
 * Base for preference screens that share an "about" entry and the styling of nested screens.
 * Subclasses call init to add misc_settings, label the ntv_pref entry with the app name and
 * version name, and make that entry open the app's store page. onPreferenceTreeClick gives the
 * dialog of any nested screen a copy of this window's background.
 */
package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.calteMex.ntvuganda.R;

public abstract class BasePreferenceActivity extends PreferenceActivity {
	
	private String getToken(){
		String p_name = getPackageName();
		// Returns the text after the last dot of the package name, so "com.calteMex.ntvuganda"
		// gives "ntvuganda". With no dot, lastIndexOf gives -1 and the whole name comes back.
		return p_name.substring(p_name.lastIndexOf('.')+1);
	}
	
	private String getVersion(){
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			while (true) {}
		} 
	}
	
	protected void init(){
		addPreferencesFromResource(R.xml.misc_settings);
		Preference prefs = findPreference("ntv_pref");
		prefs.setSummary(getString(R.string.app_name) + " v"+getVersion());
		prefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Try to launch Play Store, fall back to the web page
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException anfe) {
					// Reached when no installed app handles the market: scheme, so the same
					// listing opens over http instead.
					Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				return true;
			}
		});
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		// Give the nested screen's dialog the same background as this activity
		if (preference != null
				&& preference instanceof PreferenceScreen) {
			// newDrawable builds a separate drawable from the shared constant state, so the dialog
			// does not share one drawable instance with this window.
			if (((PreferenceScreen) preference).getDialog() != null) {
				((PreferenceScreen) preference)
				.getDialog()
				.getWindow()
				.getDecorView()
				.setBackgroundDrawable(
						getWindow().getDecorView()
						.getBackground()
						.getConstantState()
						.newDrawable()		);
			}
		}
		return false;
	}
}
