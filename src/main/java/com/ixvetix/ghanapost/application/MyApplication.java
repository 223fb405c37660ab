/*
 * Process-wide application object. It keeps a static self-reference, registers a silent
 * low-importance notification channel on Android O and later, clears the saved last-location keys,
 * and unpacks offline data files from assets on a background thread. It also holds a lazily
 * created Volley RequestQueue shared by all callers, with requests tagged so they can be cancelled
 * as a group, plus a static flag that screens set to report whether an activity is visible.
 */
package com.ixvetix.ghanapost.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvetix.ghanapost.util.AppSharedPreferences;
import com.ixvetix.ghanapost.util.Const;
import com.ixvetix.ghanapost.util.ZipUnzip;

import java.io.File;
import java.util.Objects;

public class MyApplication extends Application {

	public static final String TAG = "MyApplication";
	private static final String DEFAULT_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";
	private static final String LOG_TAG = "MyApplication";
	public static String CHANNEL_ID = "ghanapost_GPS_101";
	private static RequestQueue mRequestQueue;
	private static MyApplication mInstance;
	/**
	 * Changed only through activityPaused and activityResumed; it stays false until some caller
	 * reports a resume.
	 */
	private static boolean activityVisible;


	public static boolean isActivityVisible() {
		return activityVisible;

	}

	public static void activityPaused() {
		activityVisible = false;

	}

	public static void activityResumed() {
		activityVisible = true;

	}

	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

    /**
     * Static so that screens can cancel tagged requests without the instance. It does nothing if
     * no request was ever queued, because the queue is created only on first use.
     */
    public static void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();

		mInstance = this;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(MyApplication.CHANNEL_ID, "Toolbar: Quick access to emergency services",
					NotificationManager.IMPORTANCE_LOW);

			// A null sound makes this channel silent, which matches its low importance.
			notificationChannel.setSound(null, null);

			NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// Each app start overwrites the last digital address and both coordinates with null, so
		// location values from an earlier run are not carried over.
		AppSharedPreferences.put(this, null, Const.LastLocationDigitalAddress);
		AppSharedPreferences.put(this, null, Const.LastLocationLatitude);
		AppSharedPreferences.put(this, null, Const.LastLocationLongitude);

		// Unpacking runs on its own thread so that onCreate returns without waiting for the
		// archives to extract.
		new Thread(this::setOfflineDatabase).start();


	}

	@Override
	protected void attachBaseContext(Context base) {

		super.attachBaseContext(base);
		// MultiDex.install must run here in attachBaseContext, before any class from a secondary
		// dex file is loaded.
		MultiDex.install(this);
	}

	/**
	 * Each archive is extracted only when its target file is missing, so later starts skip any
	 * extraction that already finished. One try block wraps all four steps, so an exception in one
	 * is printed and the remaining extractions are skipped.
	 */
	public void setOfflineDatabase() {

		try {
			String databasePath = getBaseContext().getFilesDir().getAbsolutePath();
//            Unzip offline databases

			if (fileMissing(databasePath + "/gdb.sqlite")) {
				ZipUnzip.unzipFromAssets(MyApplication.this, "gdb.vok", databasePath);
			}

			if (fileMissing(databasePath + "/lat.sqlite")) {
				ZipUnzip.unzipFromAssets(MyApplication.this, "latlon.vok", databasePath);
			}

			if (fileMissing(databasePath + "/asaase_poi_db.db")) {
				ZipUnzip.unzipFromAssets(MyApplication.this, "asaase_poi_db.vok", databasePath);
			}

			if (fileMissing(databasePath + "/fameko/map/ghana.map")) {
				ZipUnzip.unzipFromAssets(MyApplication.this, "fameko.vok", databasePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean fileMissing(String fileNamePath) {
		File databaseFile = new File(fileNamePath);
		return !databaseFile.exists();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}


	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// getApplicationContext() is key, it keeps you from leaking the
			// Activity or BroadcastReceiver if someone passes one in.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so such requests can still be cancelled together
		// by calling cancelPendingRequests(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

		getRequestQueue().add(req);

	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}



}
