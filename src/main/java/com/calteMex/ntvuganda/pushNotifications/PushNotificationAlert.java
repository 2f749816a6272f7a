/*
 * Shows a one-time opt-in dialog for push notifications and keeps the answer in the app's shared
 * preferences file. show builds the dialog only while the "shown" flag is false. Accept stores
 * "pushNotification" and "shown" as true, then calls back an activity that implements
 * OnPushNotificationAgreedTo. Decline stores only "shown", and cancelling stores nothing, so the
 * dialog comes back on the next call. The static accept field holds the latest answer for the rest
 * of the process.
 */
package com.calteMex.ntvuganda.pushNotifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.calteMex.ntvuganda.MainActivity;

public class PushNotificationAlert
{
    /**
     * Never loaded from preferences, so it starts false in each new process, even after an earlier
     * Accept.
     */
    static boolean accept;

    public static boolean show(final Activity activity)
    {
        // This is the same file MessengerService reads its settings from.
        final SharedPreferences prefs = activity.getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        boolean shown = prefs.getBoolean(PREFERENCES_PUSH_NOTIFICATON_SHOWN,false);

        if(shown==false)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("NTV Push Notifications");
            alert.setCancelable(true);
            alert.setPositiveButton("Accept",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    accept(prefs);

                    if (activity instanceof OnPushNotificationAgreedTo)
                    {
                        ((OnPushNotificationAgreedTo) activity).onPushNotificationAgreedTo();
                    }
                }
            });
            alert.setNegativeButton("Decline",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    prefs.edit().putBoolean(PREFERENCES_PUSH_NOTIFICATON_SHOWN,true).commit();
                    refuse(activity);
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    refuse(activity);

                }
            });


            alert.setMessage("NTV would like to send you push notifications");
            alert.create().show();
        }

        // The dialog is shown without waiting for a click, so this returns what an earlier answer
        // in this process left behind; the current answer reaches the activity through the
        // listener interface.
        return accept;
    }

    static private void accept(SharedPreferences prefs)
    {
        prefs.edit().putBoolean("pushNotification",true).commit();
        prefs.edit().putBoolean(PREFERENCES_PUSH_NOTIFICATON_SHOWN,true).commit();
        accept = true;
    }
    static private void refuse(Activity activity)
    {
        accept = false;
    }

    interface OnPushNotificationAgreedTo
    {
        void onPushNotificationAgreedTo();
    }

    public static final String PREFERENCES_PUSH_NOTIFICATON_SHOWN = "shown";
    private static final String PREFERENCE_PUSH_NOTIFICATON_ACCEPTED = "PushNotification.accepted";
}
