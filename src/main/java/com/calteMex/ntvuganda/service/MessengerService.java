/*
 * Downloads the news feed in the background and reports the outcome to bound clients through
 * Messenger messages. A client binds and sends MSG_REGISTER_CLIENT with its replyTo Messenger. It
 * then receives MSG_NOW_LOADING, and afterwards either MSG_DATA_LOADED or MSG_ERROR followed by
 * MSG_STOP_DATA_LOAD. A load starts from MSG_LOAD_DATA, from an ACTION_LOAD broadcast, or from an
 * ACTION_LOAD start intent, which the repeating alarm set in updateSettings sends. stopSelf is
 * called only when the clients list is empty and no load is running.
 */
package com.calteMex.ntvuganda.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.androidquery.AQuery;
import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.model.models.NewsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessengerService extends Service {
	
	////////////////////////////////
	// CONSTANTS
	////////////////////////////////
	
	public static final String ACTION_LOAD = "com.calteMex.ntvuganda.action.LOAD_NEWS";
	
	// messages
	public static final int		MSG_REGISTER_CLIENT   	= 1,
								MSG_UNREGISTER_CLIENT 	= 2,
								MSG_CLIENT_REGISTERED 	= 3,
								MSG_LOAD_DATA 		  	= 4,
								MSG_DATA_LOADED			= 10,
								MSG_STOP_DATA_LOAD		= 9,
								MSG_NOW_LOADING			= 16,
								MSG_REFRESH_DATA		= 17;
	
	// message with "MSG_ERROR" 
	public static final int    	MSG_ERROR 		  	= 7;
	public static final String	KEY_ERROR_TYPE		= "type",
								KEY_ERROR_MESSAGE	= "message",
								KEY_ERROR_ERROR		= "error";
	
	
	////////////////////////////////
	// PRIVATE VARIABLES
	////////////////////////////////
	
	// service
	final Messenger messenger = new Messenger(new IncomingHandler());
	
	// preferences
	SharedPreferences 						     settings;
	SharedPreferences.OnSharedPreferenceChangeListener   settingsChangedListener;
	/**
	 * Reply Messengers of registered clients; every broadcast goes to each entry, and a Messenger
	 * registered twice is held and messaged twice.
	 */
	ArrayList<Messenger> 					     clients = new ArrayList<>();
	
	
	// networking
	private DatabaseHandler database;
	private AQuery aq;
	private ArrayList<NewsItem> downloadedItems;
	private NewsItem item;
	private boolean loadInProgress;
	BroadcastReceiver broadcastReceiver;
	
	private void loadData()
	{
		if (isOnline())
		{
			sendMsgToAll(MSG_NOW_LOADING, null);
			// While this is true, unregistering the last client does not stop the service; the
			// load's end stops it then.
			loadInProgress = true;

			// Millisecond timestamp written by updateLastLoadTime after the last good load; the
			// default 0 is what the first load sends as its timestamp.
			long newestItemDate = settings.getLong("lastRefreshTime", 0);

			Date lastRefreshDate = new Date(newestItemDate);
			System.out.println("LAST REFRESH DATE "+lastRefreshDate);
			String refreshURL = getResources().getString(R.string.refreshURL) + newestItemDate;

			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

			// Retrofit requires the base URL to end with "/" before resolving "stories-data"
			// against it, so a stored "feedBaseUrl" without the slash makes baseUrl throw.
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(settings.getString("feedBaseUrl", "https://news-feed.example/"))
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.build();

			ApiService service = retrofit.create(ApiService.class);

			Call<NewsResponse> call = service.getData(newestItemDate);
			// The request runs asynchronously. A non-successful response, a failure or an
			// unreadable answer is reported to the clients as error 5.
			call.enqueue(new retrofit2.Callback<NewsResponse>() {
				@Override
				public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
					if (response.isSuccessful()) {
						Log.e("here success ", response.code() + "");
						downloadComplete(response.body());
					} else {
						try {
							// Reading the error body can itself throw; that failure is only
							// logged, and the error is still reported below.
							Log.e("here error ",response.errorBody().string().toString());
						} catch (IOException e) {
							e.printStackTrace();
						}
						reportError(5, "The News Feed could not be read.", "HTTP " + response.code());
					}
				}

				@Override
				public void onFailure(Call<NewsResponse> call, Throwable t) {
					t.printStackTrace();
					reportError(5, "The News Feed could not be read.", t.toString());
				}
			});
		}
		else
		{
			reportError(1, "There is no internet connection.", null);
		}
	}

	public void downloadComplete(NewsResponse newsResponse)
	{
		// A null body or one without nodes counts as unreadable and gives error 5 with no detail
		// text.
		if (newsResponse != null && newsResponse.getNodes() != null)
		{
			// The refresh time is taken when the answer arrives, not when the request was sent,
			// and it is stored before the articles are saved.
			updateLastLoadTime();
			database.saveArticles(newsResponse,"savingArticles",this);
			sendMsgToAll(MSG_DATA_LOADED, new Bundle());
			loadInProgress = false;
			if (clients.isEmpty()) stopSelf();
		}
		else
		{
			reportError(5, "The News Feed could not be read.", null);
		}
	}
	
	void updateLastLoadTime()
	{
		// The time zone changes only the calendar fields; getTimeInMillis gives the same epoch
		// value in any zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Africa/Nairobi"));

		SharedPreferences.Editor ed = settings.edit();
		// Whole seconds for "lastLoadTime": 90500 ms becomes 90 by integer division, while
		// "lastRefreshTime" keeps the full milliseconds that the next load sends.
		long counter = calendar.getTimeInMillis() / 1000;
		ed.putLong("lastRefreshTime", calendar.getTimeInMillis());
		ed.putLong("lastLoadTime", counter);
		// This commit also fires the preference listener registered in onCreate, which resets the
		// alarm to a full interval from now.
		ed.commit();
	}
	
	public void reportError(int type, String message, String error)
	{
		// An error ends the load, and with no client left the service.
		loadInProgress = false;
		if (clients.isEmpty()) stopSelf();
		Bundle data = new Bundle();
		data.putInt(KEY_ERROR_TYPE, type);
		data.putString(KEY_ERROR_MESSAGE, message);
		data.putString(KEY_ERROR_ERROR, error);
		
		// Both messages carry the same Bundle: type 1 means no connection, type 5 an unreadable
		// feed, and "error" holds the status or exception text, or null.
		sendMsgToAll(MSG_ERROR, data);
		sendMsgToAll(MSG_STOP_DATA_LOAD, data);
	}
	

	
	////////////////////////////////
	// MESSAGES
	////////////////////////////////
	
	void sendMsgToAll(int msg, Bundle data)
	{
		// Indexes into the live list; a client whose send fails stays in it and is tried again on
		// the next broadcast.
		for(int i = 0; i < clients.size(); i++) sendMsg(i, msg, data);
	}
	

	void sendMsg(int clientListIndex, int msg, Bundle data)
	{
		sendMsg(clients.get(clientListIndex), msg, data);
	}
	
	
	void sendMsg(Messenger client, int msg, Bundle data)
	{
		try
		{
			 Message message = Message.obtain(null, msg);
			 if (data != null) message.setData(data);
			 client.send(message);
			 
		} catch (RemoteException e)
		{
			Log.e("ERROR", "Unable to send message to client: " + e.getMessage());
		}
	}
	
	// handler for messages from UI-Thread
	class IncomingHandler extends Handler {
		
		@Override
		public void handleMessage(Message message) {
			
			switch (message.what)
			{
				// registration of a new activity component to the Messenger service
				case MSG_REGISTER_CLIENT:
					// The same replyTo Messenger is stored for later broadcasts and gets the
					// immediate MSG_CLIENT_REGISTERED answer; duplicates are not checked.
					clients.add(message.replyTo);
					sendMsg(message.replyTo, MSG_CLIENT_REGISTERED, null);
					break;
					
				// unregister client
				case MSG_UNREGISTER_CLIENT:
					unregisterClient(message.replyTo);
					break;
				
				case MSG_LOAD_DATA:
					loadData();
					break;
					
				case MSG_REFRESH_DATA:
					break;
					
				default:
					super.handleMessage(message);
			}
		}
	}
	
	// unregister client
	private void unregisterClient(Messenger client)
	{
		// ArrayList.remove drops only the first entry equal to the given Messenger, and Messenger
		// equality compares the underlying binders.
		clients.remove(client);
		
		// stop service if no more clients are connected and the downloader is not running
		if (clients.isEmpty() && loadInProgress == false) stopSelf();
	}
	

	boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		if (netInfo != null) return netInfo.isConnected(); 
		
		return false;
	}
	
	////////////////////////////////
	// SERVICE EVENTS
	////////////////////////////////
	
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	
	@Override
	public void onDestroy() {
		// Undoes the registrations from onCreate; the repeating alarm stays scheduled and restarts
		// the service through its start intent.
		unregisterReceiver(broadcastReceiver);
		if (settings != null && settingsChangedListener != null) settings.unregisterOnSharedPreferenceChangeListener(settingsChangedListener);
		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY lets the system restart a killed service with a null intent, so the intent
		// is checked before its action is read.
		if(intent != null)
			if (ACTION_LOAD.equals(intent.getAction())) loadData();
		
		return START_STICKY;
	}
	
	@Override
	public void onCreate()
	{
		loadInProgress = false;
		database = new DatabaseHandler(this);
		aq = new AQuery(this);
		downloadedItems = new ArrayList<>();
		
		if (settings == null) settings = getSharedPreferences(MainActivity.PREFS_FILE_NAME, MODE_PRIVATE);
		
		// Broadcast receiver
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if (intent.getAction().equals(ACTION_LOAD))
				{
					loadData();
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter(ACTION_LOAD);
		registerReceiver(broadcastReceiver, intentFilter);
		
		// set loading intervals for the first time
		updateSettings();
		
		// preferences changed listener
		settingsChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() 
		{
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
			{
				updateSettings();
			}
		};
		
		// register preferences listener
		settings.registerOnSharedPreferenceChangeListener(settingsChangedListener);
	}
	
	
	void updateSettings()
	{
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Request code 0 and the same ACTION_LOAD intent give the same PendingIntent each time, so
		// a new alarm replaces the old one and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(ACTION_LOAD, null, this, MessengerService.class), PendingIntent.FLAG_UPDATE_CURRENT);
	
		if (settings.getBoolean("loadInBackground", true))
		{
			long refreshInterval = AlarmManager.INTERVAL_HOUR;
			String prevIntervalValue = settings.getString("loadInterval", "1_hour");
			
			// Unknown values keep the one-hour default; "30_mins" gives 1,800,000 ms, so the first
			// alarm comes about half an hour from now and then repeats inexactly at that pace.
			if (prevIntervalValue.equals("15_mins")) refreshInterval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
			else if (prevIntervalValue.equals("30_mins")) refreshInterval = AlarmManager.INTERVAL_HALF_HOUR;
			else if (prevIntervalValue.equals("1_hour")) refreshInterval = AlarmManager.INTERVAL_HOUR;
			else if (prevIntervalValue.equals("half_day")) refreshInterval = AlarmManager.INTERVAL_HALF_DAY;
			
			long triggerAt = System.currentTimeMillis() + refreshInterval;
			
			if (settings.getBoolean("rtcWakeup", true))
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt, refreshInterval, pendingIntent);
				
			else alarmManager.setInexactRepeating(AlarmManager.RTC, triggerAt, refreshInterval, pendingIntent);
		}
		else alarmManager.cancel(pendingIntent);
	}
}
