/*
 * Shows four intro slides on first launch, and in every case ends by starting MainActivity and
 * recording in MainActivity's preferences file that the intro was shown. It also binds to a
 * background service through ServiceManager from init until onDestroy and reacts to its messages.
 * Load-state messages keep loadInProgress current, and when the client registers it asks the
 * service to load data unless a load is running or the last one, read from the stored
 * "lastLoadTime", was under an hour ago.
 */
package com.calteMex.ntvuganda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.calteMex.ntvuganda.fragments.SlideFour;
import com.calteMex.ntvuganda.fragments.SlideOne;
import com.calteMex.ntvuganda.fragments.SlideThree;
import com.calteMex.ntvuganda.fragments.SlideTwo;
import com.calteMex.ntvuganda.service.MessengerService;
import com.calteMex.ntvuganda.service.ServiceManager;
import com.facebook.appevents.AppEventsLogger;
import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro implements ServiceManager.MessageReceiver {

    /**
     * Held in seconds: handleMessage multiplies it by 1000 before comparing it with
     * currentTimeMillis; 0 means no load is recorded.
     */
    long lastLoadTime = 0;
    SharedPreferences settings;
    private boolean errorDuringThisLoad;
    private boolean loadInProgress;
    private ServiceManager service;
    public static final String PREFERENCES_INTRO_SHOWN = "intro_shown";

    // Please DO NOT override onCreate. Use init
    @Override
    public void init(Bundle savedInstanceState) {

        // Resets state before loadSettings may replace lastLoadTime with the stored value.
        loadInProgress = false;
        lastLoadTime = 0;

        // Uses the same preferences file as MainActivity, so the intro_shown flag lives there.
        settings = getSharedPreferences(MainActivity.PREFS_FILE_NAME, MODE_PRIVATE);
        loadSettings();
        // Bound here and unbound in onDestroy, so the service lives as long as this activity.
        service = new ServiceManager(this, this);
        service.doBindService();

        // Show the intro slides only on first launch
        if (!settings.getBoolean(PREFERENCES_INTRO_SHOWN, false)) {
            addSlide(new SlideOne());
            addSlide(new SlideTwo());
            addSlide(new SlideThree());
            addSlide(new SlideFour());

            // Turn vibration on and set intensity.
            setVibrate(true);
            setVibrateIntensity(30);
            setFadeAnimation();
        }else{
            // Intro already seen: no slides are added and control goes straight to MainActivity.
            onSkipPressed();
        }
    }

    @Override
    public void onSkipPressed() {
        loadMainActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLastLoadTime(lastLoadTime);
        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);
    }


    @Override
    public void onDonePressed() {
        loadMainActivity();
    }

    public void loadMainActivity() {
        // commit writes the flag synchronously before MainActivity starts, and finish removes the
        // intro from the back stack so Back cannot return to it.
        settings.edit().putBoolean(PREFERENCES_INTRO_SHOWN, true).commit();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Missing key gives 0, which handleMessage treats as never loaded.
     */
    void loadSettings() {
        if (settings != null) {
            setLastLoadTime(settings.getLong("lastLoadTime", 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        service.doUnbindService();
    }

    void setLastLoadTime(long time) {
        lastLoadTime = time;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Only these three messages change loadInProgress: true for MSG_NOW_LOADING, false for
        // MSG_DATA_LOADED and MSG_STOP_DATA_LOAD; any other message leaves it as is.
        if (msg.what == MessengerService.MSG_NOW_LOADING || msg.what == MessengerService.MSG_DATA_LOADED
                || msg.what == MessengerService.MSG_STOP_DATA_LOAD) {
            loadInProgress = msg.what == MessengerService.MSG_NOW_LOADING;
        }
        // app became visible
        if (msg.what == MessengerService.MSG_CLIENT_REGISTERED) {
            // only load if it hasn't been loaded in the last hour
            long now = System.currentTimeMillis();
            // Example: lastLoadTime 1000 s is 1,000,000 ms; at now = 4,700,000 ms the gap is
            // 3,700,000 ms, above 3,600,000, so data loads.
            if (lastLoadTime == 0 || now - lastLoadTime * 1000 > 60 * 60 * 1000) {
                loadData();
            }
        }
    }

    void loadData() {
        // Prevents a second request while the service reports a load running; the user gets a
        // toast instead.
        if (!loadInProgress) {
            // ask the service to load data
            service.sendMessageToService(MessengerService.MSG_LOAD_DATA);
            errorDuringThisLoad = false;
        } else {
            Toast.makeText(this, "Load already in progress...", Toast.LENGTH_LONG).show();
        }
    }
}
