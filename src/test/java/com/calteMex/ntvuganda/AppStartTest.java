/*
 * Starts the app under Robolectric and checks what application start-up leaves behind: the load
 * interval setting defaults to 1_hour and the reminder database is open. It then checks that the
 * intro activity offers four slides.
 */
package com.calteMex.ntvuganda;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndFirstLaunchShowsTheIntroSlides() {
        // NTVAPP.onCreate ran: settings defaults applied, reminder database open.
        assertEquals("1_hour", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("loadInterval", null));
        assertTrue(NTVAPP.db.isOpen());

        IntroActivity intro = TestHost.launchIntro();
        // The slide count comes from the intro library's own pager, found by that library's
        // resource id.
        ViewPager pager = (ViewPager) intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
    }
}
