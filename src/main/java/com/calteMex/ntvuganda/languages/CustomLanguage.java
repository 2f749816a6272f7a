/*
 * Applies a locale to an app's resources from a language code. init reads the code from
 * SharedPreferences, the default ones unless others are given, and passes it to setLanguage.
 * setLanguage parses the code into a Locale and updates both the base context's resource
 * configuration and the JVM default. An empty code restores the locale captured when the class
 * loaded. Exceptions thrown while applying are logged and swallowed, leaving the previous
 * configuration in place.
 */
package com.calteMex.ntvuganda.languages;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class CustomLanguage{
   /**
    * Captured once at class load, before any setLanguage call changes Locale.setDefault, so it
    * keeps the startup default.
    */
   protected static Locale mOriginalLocale = Locale.getDefault();

    public static void init(ContextWrapper contextWrapper, String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextWrapper);
        init(contextWrapper, key, prefs);
    }

    public static void init(ContextWrapper contextWrapper, String key, SharedPreferences sharedPreferences) {
            // A missing key yields "", which restores the original locale.
            setLanguage(contextWrapper, sharedPreferences.getString(key, ""));

    }

    public static void setLanguage(ContextWrapper contextWrapper, String language) {
        setLanguage(contextWrapper, language, false);
    }

    public static void setLanguage(ContextWrapper contextWrapper, String languageCode, boolean forceRecreate) {
        if (languageCode != null || forceRecreate == true) {
            try {
                Locale locale = null;
                if (languageCode.equals("")) {
                    locale = mOriginalLocale;
                } else {
                    if (languageCode.contains("-r") || languageCode.contains("-")) {
                        // Splits on "-" optionally followed by "r": "pt-rBR" gives ["pt","BR"] and
                        // Locale("pt","BR"), and "en-US" gives ["en","US"].
                        final String[] split = languageCode.split("\\-(r)?");
                        // "en-" has no region: the language alone.
                        locale = split.length > 1 ? new Locale(split[0], split[1]) : new Locale(split[0]);
                    } else {
                        locale = new Locale(languageCode);
                    }
                }
                if (locale != null) {
                    // Changes the base context's shared Resources configuration, so resources
                    // loaded afterwards use the new locale.
                    final Resources resources = contextWrapper.getBaseContext().getResources();
                    final Configuration configuration = resources.getConfiguration();
                    configuration.locale = locale;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    // Also sets the JVM default so locale-dependent formatting matches;
                    // mOriginalLocale is unaffected because it was captured earlier.
                    Locale.setDefault(locale);
                }
            } catch (Exception e) {
                Log.w("CustomLanguage", "Language not applied: " + languageCode, e);
            }
        }
    }

    public static Locale getOriginalLocale() { return mOriginalLocale; }
}
