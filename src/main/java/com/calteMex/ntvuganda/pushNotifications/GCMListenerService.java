/*
 * Receives Firebase data messages and routes each one by its category value. Adverts are stored
 * through the database handler and passed to AdvertService. Custom, breaking-news and advert-link
 * messages become system notifications at once. Any other category, when the pushNotification
 * preference is on, goes through an ordered broadcast that chooses between an in-app broadcast and
 * a system notification with a thumbnail. onCreate must run first, because it creates the database
 * handler and preferences that onMessageReceived and showNotification read. Notification ids come
 * from the shared static MessageID counter or from a random draw.
 */
package com.calteMex.ntvuganda.pushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.ArticleDetail;
import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.ads.AdvertService;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.NewsItem;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMListenerService extends FirebaseMessagingService {

    private static final String TAG = GCMListenerService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    private int numNotifications = 0;
    /**
     * A static counter shared by displayNotificationAD and both branches of showNotification; it
     * is incremented after each post, so the next notification gets a new id instead of replacing
     * the last one.
     */
    private static int MessageID = 0;
    private DatabaseHandler database;
    private SharedPreferences settings;
    NotificationCompat.Builder builder;
    public static Pattern p = java.util.regex.Pattern.compile("src\\s*=\\s*([\"'])?([^\"']*)");
    public static Matcher m;
    SharedPreferences.OnSharedPreferenceChangeListener settingsChangedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any message is handled, because handleAdvert and showNotification's
        // onPreExecute both read it.
        database = new DatabaseHandler(getApplicationContext());
        if (settings == null) {
            settings = getSharedPreferences(MainActivity.PREFS_FILE_NAME, MODE_PRIVATE);
        }
        settings.registerOnSharedPreferenceChangeListener(settingsChangedListener);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        final Map<String, String> extras = message.getData();

        String from = message.getFrom();
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Bundle: " + extras);

        // Messages without a category are dropped, since every branch below compares it.
        if (extras.get("category") == null)
            return;
        if (extras.get("category").equals("ad")) {//This is an Advert
            Log.i(TAG, "ADVERT Received: " + extras.toString());
            handleAdvert(extras.get("message"));
        } else if (extras.get("category").equals("custom")) {//This is a Custom Notification Message
            Log.i(TAG, "Custom Notification Received: " + extras.toString());
            displayNotification(extras.get("message"));
        } else if (extras.get("category").equals("breakingnews") && "custom".equals(extras.get("type"))) {
            displayBreakingNotification(extras.get("message"));
        } else if (extras.get("category").equals("notificationAD")) {
            Log.i(TAG, "Notification Advert Received: " + extras.toString());
            displayNotificationAD(extras.get("message"));
        } else if (settings.getBoolean("pushNotification", false)) {
            Log.i(TAG, "Received: " + extras.toString());
            CheckActivityForeground(extras);
        } else {
            Log.i(TAG, "Notification Received: " + extras.toString());
        }
    }

    private void displayNotificationAD(String message) {
        try {
            // The message must be a JSON object with title, message and url keys; if any one is
            // missing, a JSONException is thrown and nothing is posted.
            JSONObject jsonObject = new JSONObject(message);
            String _message = jsonObject.getString("message");
            String _title = jsonObject.getString("title");
            String _url = jsonObject.getString("url");
            int icon = R.drawable.ic_notification;
            // The current time, cut to int, is the PendingIntent request code, so each advert's
            // intent stays separate instead of having its extras overwritten through
            // FLAG_UPDATE_CURRENT.
            int id = (int) System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            String tickerText = _title + " " + _message;

            // Tapping opens the url in whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(_url));

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder
                    .setAutoCancel(true)
                    .setContentTitle(_title)
                    .setContentIntent(pIntent)
                    .setContentText(_message)
                    .setTicker(tickerText)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(_message))
                    .setWhen(when)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon);
            Notification notification = builder.build();
            notificationManager.notify(MessageID, notification);
            MessageID++;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void displayBreakingNotification(String message) {
        try {
            int id = (int) System.currentTimeMillis();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // MainActivity receives the raw message text together with the BREAKING NEWS label.
            intent.putExtra("custom_notification", message);
            intent.putExtra("category", "BREAKING NEWS");

            PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle("BREAKING NEWS");
            builder.setContentText(message);
            builder.setTicker("BREAKING NEWS");
            builder.setAutoCancel(true);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            builder.setStyle(style);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentIntent(pIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // nextInt(10000) + 1 gives an id from 1 to 10000, so two such notifications replace
            // each other only when the draws collide.
            mNotificationManager.notify(new Random().nextInt(10000) + 1, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message as plain text, not JSON, under a fixed title; tapping opens MainActivity
     * with the text in custom_notification.
     */
    protected void displayNotification(String messageBody) {

        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("custom_notification", messageBody);
            PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setContentTitle("NTV Uganda");
            builder.setContentText(messageBody);
            builder.setTicker("NTV Notification");
            builder.setAutoCancel(true);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(messageBody);
            builder.setStyle(style);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentIntent(pIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(new Random().nextInt(10000) + 1, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the running app about the story by broadcasting PROCESS_RESPONSE instead of posting a
     * system notification. The json needs category.name, title and newsItemId, and the push
     * category becomes the title extra.
     */
    void showInAppNotification(String category, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String newsCategory = jsonObject.getJSONObject("category").getString("name");
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.calteMex.ntvuganda.intent.action.PROCESS_RESPONSE");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("title", category);
            broadcastIntent.putExtra("message", jsonObject.getString("title"));
            broadcastIntent.putExtra("newsCategory", newsCategory);
            broadcastIntent.putExtra("ID", jsonObject.getInt("newsItemId"));
            sendBroadcast(broadcastIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a foreground activity whether it is showing; a non-zero result shows the news
     * in-app, otherwise a system notification is posted.
     */
    protected void CheckActivityForeground(final Map<String, String> extras) {
        Log.d(TAG, "Start checking for Activity in foreground");
        // Runs last in the ordered broadcast and reads the result code left by any earlier
        // receiver; the code starts at 0, so if no receiver changes it, the message is treated as
        // background.
        BroadcastReceiver onResultBCRReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = getResultCode();
                if (code != 0) {//The App is in Foreground (Cant display notification)
                    Log.d(TAG, "Foreground" + code);
                    showInAppNotification(extras.get("category"), extras.get("message"));
                } else {//The App is running in Background (Display notification)
                    showNotification(extras.get("category"), extras.get("message"));
                    Log.i(TAG, "Background: " + extras.toString());
                }
            }
        };
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.calteMex.ntvuganda.inforeground");
        // The broadcast is ordered so that a receiver in a visible activity can set the result
        // code before onResultBCRReceiver runs; the initial code is 0, and the data and extras are
        // null.
        sendOrderedBroadcast(broadcastIntent, null, onResultBCRReceiver, null, 0, null, null);
    }

    /**
     * Builds the notification in three AsyncTask stages: onPreExecute reads the JSON and picks the
     * tap target, doInBackground downloads the thumbnail, and onPostExecute posts the notification
     * with or without the image.
     */
    public void showNotification(final String category, final String json) {
        try {
            new AsyncTask<Void, Void, Void>() {
                final JSONObject mJson;
                String storyTitle, newsCategory = null, thumnailURL;
                Bitmap mBitmap;
                int newsID;
                Intent intent;
                public String newCategory;

                {
                    // Parsing in the initializer means malformed JSON throws while the task is
                    // being built; showNotification's own catch handles it, and no task runs.
                    mJson = new JSONObject(json);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        // All four keys are needed; a missing one throws, which leaves the fields
                        // after it and the intent unset.
                        newsCategory = mJson.getJSONObject("category").getString("name");
                        storyTitle = mJson.getString("title");
                        newsID = mJson.getInt("newsItemId");
                        thumnailURL = mJson.getString("thumnailURL");
                        System.out.println("News ID = " + newsID);
                        Log.d("JSON", json);
                        // A locally stored copy of the story decides the target: if one is found,
                        // ArticleDetail opens with it; if not, MainActivity receives the title and
                        // label.
                        NewsItem object = database.getNewsItem(newsID);
                        // newCategory stays null unless category contains "breaking" or "update",
                        // checked in that order; without it the notification has the app's name.
                        if (category.contains("breaking"))
                            newCategory = "BREAKING NEWS";
                        else if (category.contains("update"))
                            newCategory = "NEWS UPDATE";
                        if (object != null) {
                            intent = new Intent(GCMListenerService.this, ArticleDetail.class);
                            intent.putExtra("newsObject", object);
                            intent.putExtra("postCategory", newsCategory);
                            // Using the news id as the action makes intents for different stories
                            // differ, so their pending intents are not treated as the same one.
                            intent.setAction(String.valueOf(newsID));
                        } else {
                            intent = new Intent(GCMListenerService.this, MainActivity.class);
                            intent.putExtra("type", "notification");
                            intent.putExtra("category", newCategory);
                            intent.putExtra("custom_notification", storyTitle);
                            intent.setAction(String.valueOf(newsID));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {

                        // Glide's blocking get needs a Looper on this worker thread; the check is
                        // there because preparing an already prepared thread throws.
                        if (Looper.myLooper() == null) {
                            Looper.prepare(); //For Preparing Message Pool for the child Thread
                        }
                        // get() blocks this background thread until the load ends; any failure is
                        // caught and leaves mBitmap null, which sends onPostExecute to the
                        // no-image branch.
                        mBitmap = Glide.with(GCMListenerService.this).load(thumnailURL).asBitmap().into(-1, -1).get();
                    } catch (ExecutionException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The branch depends on this story's own picture having loaded.
                    if (mBitmap != null) {
                        Log.d(TAG, "Image loaded");
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

                        // Adds the back stack
                        stackBuilder.addParentStack(MainActivity.class);

                        // Adds the Intent to the top of the stack
                        stackBuilder.addNextIntent(intent);
                        // FLAG_CANCEL_CURRENT cancels a matching earlier pending intent and
                        // creates a new one, instead of updating the old one's extras.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(storyTitle);
                        mNotificationManager = (NotificationManager)
                                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder notificationBuilder;
                        notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle(newCategory != null ? "NTV: " + newCategory : getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_notification)
                                .setLargeIcon(mBitmap)
                                .setTicker(newCategory)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentText(storyTitle)
                                .setContentIntent(resultPendingIntent)
                                .setFullScreenIntent(resultPendingIntent, true)
                                .setStyle(style);
                        // The counter moves forward only after a successful post, so the next
                        // story gets its own notification.
                        mNotificationManager.notify(MessageID, notificationBuilder.build());
                        MessageID++;
                    } else {
                        // Without an image the notification opens the intent built in onPreExecute,
                        // or a plain MainActivity when the message could not be read.
                        if (intent == null) intent = new Intent(GCMListenerService.this, MainActivity.class);
                        // With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier pending
                        // intent is kept but takes this intent's extras.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(GCMListenerService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(storyTitle);
                        mNotificationManager = (NotificationManager)
                                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder notificationBuilder;
                        notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle(newCategory != null ? "NTV: " + newCategory : getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_notification)
                                .setTicker(newCategory)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentText(storyTitle)
                                .setContentIntent(resultPendingIntent)
                                .setFullScreenIntent(resultPendingIntent, true)
                                .setStyle(style);
                        mNotificationManager.notify(MessageID, notificationBuilder.build());
                        MessageID++;
                    }
                }
            }.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The data holds a nodes array, and each element wraps a node object whose eight keys are all
     * read; a missing key throws and ends the loop, while the adverts already inserted stay
     * stored.
     */
    void handleAdvert(String data) {
        try {
            Intent broadcastIntent = new Intent();
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            JSONObject jsonObject = new JSONObject(data);
            JSONArray nodes = jsonObject.getJSONArray("nodes");

            for (int i = 0; i < nodes.length(); i++) {
                JSONObject object = nodes.getJSONObject(i);
                JSONObject node = object.getJSONObject("node");

                String description = node.getString("description");
                String cat = node.getString("cat");
                String type = node.getString("type");
                String time = node.getString("time");
                int duration = node.getInt("duration");
                String owner = node.getString("owner");
                String image = node.getString("image");
                int id = node.getInt("id");
                // owner and id are joined with an underscore, so owner shop and id 7 give shop_7.
                int _id = database.insertAdvert(type, cat, image, owner + "_" + id, duration, time, description);
                // A result of 0 or less starts nothing; 5000 is only logged; any other positive id
                // starts AdvertService with action CREATE and that id.
                if (_id > 0) {
                    if (_id == 5000) {
                        Log.d(TAG, "ADVERT WAS IGNORED ");
                    } else {
                        Intent intent = new Intent(this, AdvertService.class);
                        intent.putExtra("_id", _id);
                        intent.setAction("CREATE");
                        startService(intent);
                        Log.d(TAG, "ADVERT INSERTED id= " + _id);
                    }
                }
                //else NOT INSERTED
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
