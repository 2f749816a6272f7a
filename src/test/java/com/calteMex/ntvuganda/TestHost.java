package com.calteMex.ntvuganda;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calteMex.ntvuganda.service.MessengerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app and Robolectric leaves to the test: a bound MessengerService is
 * created for real and handed to every bindService call.
 */
public final class TestHost {
    private TestHost() {
    }

    public static MessengerService bindMessengerService() {
        Application app = RuntimeEnvironment.getApplication();
        // No run leaves this machine: a feed that was not pointed elsewhere is refused at once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (!prefs.contains("feedBaseUrl")) prefs.edit().putString("feedBaseUrl", "http://127.0.0.1:9/").commit();
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessengerService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until it is empty, giving background threads time to post to it. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
