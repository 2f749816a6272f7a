/*
 * Covers the intro's four slides and the Google sign-in on its last slide, using the default
 * SharedPreferences as the shared state. showSlide moves the AppIntro pager and returns its
 * adapter. signIn taps the button on SlideFour and hands the captured sign-in intent back as an
 * activity result. assertOpensMain checks that the intro started MainActivity and is finishing.
 * Tests check the intro-shown flag, the account fields saved under numbered keys, the drawer
 * header, and the progress and offline feedback after a failure.
 */
package com.calteMex.ntvuganda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteMex.ntvuganda.fragments.SlideFour;
import com.calteMex.ntvuganda.fragments.SlideOne;
import com.calteMex.ntvuganda.fragments.SlideThree;
import com.calteMex.ntvuganda.fragments.SlideTwo;
import com.github.paolorotolo.appintro.PagerAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroSignInTest {
    /**
     * Tests clear or prefill these preferences to set the intro's starting state.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static PagerAdapter showSlide(Activity intro, int slide) {
        ViewPager pager = (ViewPager) intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // Jumps without smooth scrolling. The idle lets the slide's fragment be created before the
        // adapter is used.
        pager.setCurrentItem(slide, false);
        TestHost.idle();
        return (PagerAdapter) pager.getAdapter();
    }

    /**
     * Consumes the next started activity, so calling it twice on one activity checks two different
     * starts.
     */
    private static void assertOpensMain(Activity from) {
        assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    /** Shows SlideFour, taps its Google button and hands it what the sign-in screen returns. */
    private static SlideFour signIn(IntroActivity intro, int resultCode, Intent result) {
        // Index 3 is the fourth slide. The pager must show it so the fragment's view exists.
        SlideFour four = (SlideFour) showSlide(intro, 3).getItem(3);
        ((ViewGroup) four.getView().findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The sign_in_button container's first child takes the tap, and the progress bar must be
        // visible while sign-in is pending.
        assertEquals(View.VISIBLE, four.getView().findViewById(R.id.login_progress).getVisibility());
        // The result goes back to the exact intent the button started, as the sign-in screen's
        // reply would.
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, resultCode, result);
        TestHost.idle();
        return four;
    }

    @Test
    public void firstLaunchShowsFourSlidesThenSkipAndDoneOpenMainAndLaterLaunchesGoStraightThere() {
        IntroActivity intro = TestHost.launchIntro();
        PagerAdapter slides = showSlide(intro, 0);
        // The adapter holds four slides, checked below by class and position.
        assertEquals(4, slides.getCount());
        Class<?>[] classes = {SlideOne.class, SlideTwo.class, SlideThree.class, SlideFour.class};
        for (int i = 0; i < 4; i++) assertEquals(classes[i], slides.getItem(i).getClass());
        // Skip on the first slide marks the intro shown and opens MainActivity.
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(prefs.getBoolean(IntroActivity.PREFERENCES_INTRO_SHOWN, false));
        assertOpensMain(intro);

        // Clearing the preferences resets the shown flag, so the next launch shows the slides
        // again.
        prefs.edit().clear().commit();
        // Done is on the last slide, so slide 3 is shown first.
        showSlide(intro = TestHost.launchIntro(), 3);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(prefs.getBoolean(IntroActivity.PREFERENCES_INTRO_SHOWN, false));
        assertOpensMain(intro);

        // A finishing activity goes no further than onPostCreate, where AppIntro calls init.
        assertOpensMain(Robolectric.buildActivity(IntroActivity.class).create().start().postCreate(null).get());
    }

    @Test
    public void googleSignInStoresTheAccountInTheNextSlotAndTheDrawerHeaderShowsIt() throws Exception {
        // One account is already stored in slot 1, so the new sign-in must take slot 2 and leave
        // slot 1's name alone.
        prefs.edit().putInt(MainActivity.USER_ACCOUNTS, 1).putString("username1", "Old Reader").commit();
        IntroActivity intro = TestHost.launchIntro();
        // The account is built with GoogleSignInAccount.zaa from JSON whose expirationTime is one
        // hour from now, in seconds.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\",\"profile\"],\"id\":\"42\","
                + "\"email\":\"ada@example.com\",\"displayName\":\"Ada Lovelace\","
                + "\"photoUrl\":\"http://127.0.0.1:9/ada.jpg?sz=50\"}");
        signIn(intro, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        // The photo URL's sz=50 is saved as sz=100, the description is "Google", the account count
        // becomes 2, and the logged-in flag is set.
        assertEquals(Arrays.<Object>asList(2, "Ada Lovelace", "42", "ada@example.com", "http://127.0.0.1:9/ada.jpg?sz=100",
                "Google", true, "Old Reader"), Arrays.<Object>asList(prefs.getInt(MainActivity.USER_ACCOUNTS, 0),
                prefs.getString("username2", null), prefs.getString("userid2", null), prefs.getString("email2", null),
                prefs.getString("photoUrl2", null), prefs.getString("description2", null),
                prefs.getBoolean(MainActivity.USER_LOGGED_IN, false), prefs.getString("username1", null)));

        // Peeked before assertOpensMain consumes it, so MainActivity can be built from that same
        // intent.
        Intent main = shadowOf(intro).peekNextStartedActivity();
        assertOpensMain(intro);
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The drawer header shows the new account's name and email.
        assertEquals("Ada Lovelace ada@example.com", ((TextView) mainActivity.findViewById(R.id.material_drawer_account_header_name)).getText()
                + " " + ((TextView) mainActivity.findViewById(R.id.material_drawer_account_header_email)).getText());
    }

    @Test
    public void aGoogleAccountWithoutAPhotoIsSavedWithoutOne() throws Exception {
        IntroActivity intro = TestHost.launchIntro();
        // This account has neither an email nor a photoUrl.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\"],\"id\":\"7\",\"displayName\":\"Bo Ike\"}");
        signIn(intro, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // With no accounts stored, it takes slot 1, and no photoUrl1 key is written at all.
        assertEquals("Bo Ike", prefs.getString("username1", null));
        assertFalse(prefs.contains("photoUrl1"));
        assertOpensMain(intro);
        // The same account again keeps its slot.
        prefs.edit().remove(IntroActivity.PREFERENCES_INTRO_SHOWN).commit();
        signIn(TestHost.launchIntro(), Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Signing in the same id again leaves the count at 1.
        assertEquals(1, prefs.getInt(MainActivity.USER_ACCOUNTS, 0));
    }

    @Test
    public void aFailedSignInHidesTheProgressAndOfflineTheButtonSaysSo() {
        IntroActivity intro = TestHost.launchIntro();
        // What the sign-in screen returns when the user backs out.
        SlideFour four = signIn(intro, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        // After a cancelled result, the progress is hidden, the main layout shows again, nothing
        // is saved, and the intro stays open.
        assertEquals(View.GONE, four.getView().findViewById(R.id.login_progress).getVisibility());
        assertEquals(View.VISIBLE, four.getView().findViewById(R.id.main_layout).getVisibility());
        assertFalse(prefs.contains(MainActivity.USER_ACCOUNTS));
        assertFalse(intro.isFinishing());

        // A null active network counts as offline.
        shadowOf((ConnectivityManager) intro.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((ViewGroup) four.getView().findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        assertEquals("Your appear to be offline", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, four.getView().findViewById(R.id.login_progress).getVisibility());
        // Offline, the tap only shows a toast. No progress is shown and no sign-in activity is
        // started.
        assertNull(shadowOf(intro).getNextStartedActivityForResult());
    }
}
