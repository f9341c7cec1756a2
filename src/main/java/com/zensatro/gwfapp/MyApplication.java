/*
 * The process-wide Application singleton. onCreate stores itself in instanse, starts the one-time
 * avatar fetch, keeps the application context and initialises Flurry. It lazily builds one shared
 * Volley queue and an image loader on top of it. It also exposes an Otto bus, static flags shared
 * across screens, and helpers for connectivity checks, dialogs and binding the music service.
 * getInstance returns null until onCreate has run.
 */
package com.zensatro.gwfapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.zensatro.cache.LruBitmapCache;
import com.zensatro.listeners.AlertDialogEvents;
import com.zensatro.services.MediaPlayerLocalService;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	public static final String TAG = MyApplication.class.getSimpleName();
	public static MyApplication instanse = null;
	private RequestQueue mRequestQueue;
	private static Context context;
	private ImageLoader mImageLoader;
	/**
	 * ThreadEnforcer.ANY lets events be posted and subscribers registered from any thread.
	 */
	public static Bus bus = new Bus(ThreadEnforcer.ANY);
	public static boolean isUpdateDashboard = false, isEraserUsed = false;
	public MediaPlayer mPlayer = null;

	/**
	 * Both callbacks are empty and the binder is not kept. With BIND_AUTO_CREATE, the binding's
	 * effect is to create the service and keep it alive while bound.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before savingAvatarUrls, which queues its request through getInstance().
		instanse = this;
		savingAvatarUrls();
		context = getApplicationContext();
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, getString(R.string.flurryAppId));
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}

	public static synchronized MyApplication getInstance() {
		return instanse;
	}

	/**
	 * The context argument is used only for the dialog; the check runs on this application's
	 * ConnectivityManager. A network that is still connecting counts as online. A false result
	 * also shows the offline alert.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		displayAlertDialog(context, getString(R.string.offline), 1, null);
		return false;
	}

	/**
	 * The dialog cannot be cancelled, so only Ok closes it; Ok then reports PASSITIVE_EVENT to a
	 * non-null listener. eventCount is not read.
	 */
	@SuppressLint("InlinedApi")
	public void displayAlertDialog(Context context, String msg,
			final int eventCount, final AlertDialogEvents listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_DeviceDefault_Light_Dialog));
		alertDialogBuilder.setTitle(getString(R.string.app_name));
		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (listener != null) {
							listener.onAlertEvent(Common.PASSITIVE_EVENT);
						}
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Built on first use with the application context, so the queue outlives any single activity.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			Log.d(TAG, "getApplicationContext():: " + getInstance());
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	/**
	 * Calls getRequestQueue first so mRequestQueue is non-null when the loader is built on it.
	 */
	public ImageLoader getImageLoader() {
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(this.mRequestQueue,
					new LruBitmapCache());
		}
		return this.mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// TextUtils.isEmpty is true for null as well as "", so both fall back to TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Cancels nothing if no queue exists yet, rather than creating one just to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * Fetches avatars only while both "avatar0" and "avatar1" are empty. Entries whose AvatarImage
	 * is "None" are skipped and leave no gap in the keys. For example, if entries 0 and 2 are
	 * valid, the keys saved are avatar0 and avatar1, avatarCount is 2, and each "avatarId"+id key
	 * holds the image path.
	 */
	public void savingAvatarUrls() {
		if (Common.loadPref(MyApplication.this, "avatar0", "").isEmpty()
				&& Common.loadPref(MyApplication.this, "avatar1", "").isEmpty()) {
			Log.d("WebService.getAvatarsUrl()", ""
					+ WebService.getAvatarsUrl());
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
					WebService.getAvatarsUrl(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject objectResponse) {
							JSONArray response = null;
							Log.d(TAG, "Response:: " + objectResponse);
							try {
								response = objectResponse
										.getJSONArray("object");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Without an "object" array nothing is saved, not even avatarCount, so
							// the fetch runs again on the next launch.
							if (response == null) {
								return;
							}
							int length = response.length(), avatarCount = 0;
							for (int i = 0; i < length; i++) {
								// A JSON error skips only that entry and does not raise
								// avatarCount, so the saved keys stay gap-free.
								try {
									if (!response.getJSONObject(i)
											.getString("AvatarImage")
											.equalsIgnoreCase("None")) {
										avatarCount++;
										Common.savePref(
												MyApplication.this,
												"avatar" + (avatarCount - 1),
												response.getJSONObject(i)
														.getString("AvatarId"));
										Common.savePref(
												MyApplication.this,
												"avatarId"
														+ response
																.getJSONObject(
																		i)
																.getString(
																		"AvatarId"),
												response.getJSONObject(i)
														.getString(
																"AvatarImage"));
										System.out.println(Common.loadPref(
												MyApplication.this,
												"avatarId"
														+ response
																.getJSONObject(
																		i)
																.getString(
																		"AvatarId"),
												"pra"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Written after the loop, so it counts only the entries saved; an
							// array with no valid entries stores "0".
							Common.savePref(MyApplication.this, "avatarCount",
									String.valueOf(avatarCount));
						}
					}, new Response.ErrorListener() {

						// A network failure saves nothing, so the avatar keys stay empty and the
						// next launch retries.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			MyApplication.getInstance().addToRequestQueue(req);

		}
	}

	/**
	 * The dialog is returned unshown, and the caller shows and dismisses it.
	 */
	public ProgressDialog getProgressDialog(Context context) {
		ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		return pDialog;
	}

	public void bindService(Context context) {
		Intent intent = new Intent(context, MediaPlayerLocalService.class);
		// Calls Context.bindService with the shared mConnection; the context argument only builds
		// the Intent.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void unBindService(Context context) {
		// The context argument is unused. Android's unbindService throws if mConnection is not
		// currently bound, so each call must follow a matching bindService.
		unbindService(mConnection);
	}
}
