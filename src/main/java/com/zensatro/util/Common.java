/*
 * Static helpers used across the app: preference storage in one private preferences file,
 * connectivity and Facebook login checks, dialogs, Volley POST and GET requests, and building the
 * row of coin images. pDialog is shared state. displayProgress replaces it, while
 * stopProgressDialog and the POST error path dismiss it, so at most one tracked progress dialog is
 * on screen. Network results come back through the JsonObjectResponse callback as Volley delivers
 * them, with true and the reply's JSON text, or false and the error text. Both request methods put
 * their request on the application's queue under the same tag.
 */
package com.zensatro.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Session;
import com.zensatro.gwfapp.MainActivity;
import com.zensatro.gwfapp.MyApplication;
import com.zensatro.gwfapp.R;
import com.zensatro.listeners.JsonObjectResponse;

import org.json.JSONObject;

public class Common {
	/**
	 * Holds the last dialog from displayProgress. It is not cleared after cancel, so isShowing
	 * decides whether there is anything to dismiss.
	 */
	static ProgressDialog pDialog;

	public static final String RESPONSE_CODE = "errorCode";
	public static final String RESPONSE_SUCESS = "0";
	public static final String RESPONSE_MSG = "errorMessage";
	public static final String RESPONSE_SUGGESTION = "1";

	public static Bitmap imageDownloaded = null;
	public static int PASSITIVE_EVENT = 1;
	public static int NEGATIVE_EVENT = 1;
	public static String COINS_VALUE = "coins value";
	private static String TAG = Common.class.getName();
	
	/**
	 * Every key shares the file named by the preference_file_key string. commit writes
	 * synchronously before returning, so a loadPref right after sees the new value. The boolean
	 * that commit returns is not checked.
	 */
	public static void savePref(Context context, String key, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns defaultValue only when the key is absent. Callers parse the text themselves, as with
	 * the coin count and the music settings.
	 */
	public static String loadPref(Context context, String key, String defaultValue) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		return sharedPref.getString(key, defaultValue);
	}

	public String getDeviceId(Context mContext) {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Takes the SDK's active session or, if there is none, tries to restore one from its cache.
	 * Returns true only when a session exists and is open.
	 */
	public static boolean isLoggedIn(Context context) {
	
		Session session = Session.getActiveSession();
		System.out.println("session = " + session + "  ");
		if (session == null) {
			session = Session.openActiveSessionFromCache(context);
		}

		if (session != null) {
			System.out.println("session = " + session + "  " + session.isOpened());
		}

		return session != null && session.isOpened();
	}

	/**
	 * A network that is still connecting counts as online. No active network gives false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Needs a context that can host a window. The dialog is cancelable, and its single button just
	 * cancels it.
	 */
	@SuppressLint("InlinedApi")
	public static void displayAlertDialog(final Context context, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog));
		// set title
		alertDialogBuilder.setTitle(context.getString(R.string.app_name));
		// set dialog message
		alertDialogBuilder.setMessage(msg).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Dismisses any earlier dialog first, so repeated calls don't leave an untracked one showing.
	 * The new dialog can't be cancelled by the back key.
	 */
	public static void displayProgress(Context context) {
		stopProgressDialog();
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		pDialog.setIndeterminate(true);
		pDialog.show();
	}

	public static void stopProgressDialog() {

		if (pDialog != null && pDialog.isShowing())

			pDialog.cancel();
	}

	/**
	 * Posts jObj to url as JSON when a network is up. When offline, only a toast is shown and
	 * callback is never called, so nothing here dismisses a progress dialog the caller opened
	 * beforehand.
	 */
	public static void jsonObjectRquest(String url, JSONObject jObj, final JsonObjectResponse callback) {

		if (!isOnline(MyApplication.getInstance())) {
			// No screen is at hand here, and an alert needs one's window: a toast needs none.
			Toast.makeText(MyApplication.getInstance(), Constants.internetConnectionRequired, Toast.LENGTH_SHORT).show();
		} else {
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jObj, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d("response", response.toString());
					// response.toString() turns the parsed reply back into text, so callbacks
					// receive JSON text.
					callback.response(response.toString(), true);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					// A server error or time-out has no message: the callbacks parse this text, so it must not be null.
					callback.response(error.toString(), false);
					System.out.println(error);
					// Runs after the callback, so a progress dialog that the callback itself opens
					// is dismissed too.
					stopProgressDialog();
				}
			});
			// Uses the same tag as sendGetRequest, so anything that acts on requests by tag covers
			// both kinds.
			MyApplication.getInstance().addToRequestQueue(jsonObjReq, "ask question");
		}

	}

	/**
	 * Unlike the POST helper, this checks no connectivity and leaves the progress dialog alone. An
	 * offline call reaches the error listener and comes back with false.
	 */
	public static void sendGetRequest(String url, final JsonObjectResponse callback) {

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("response", response.toString());
				callback.response(response.toString(), true);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				callback.response(error.toString(), false);
			}
		});
		MyApplication.getInstance().addToRequestQueue(jsonObjReq, "ask question");
	}

	/**
	 * Appends, without clearing the layout first, up to ten coin images and then a label with the
	 * full count read from preferences. For example, 14 stored coins give ten images and the label
	 * 14, while 0 gives only the label 0.
	 */
	public static void addCoinsView(LinearLayout coins_layout, Context context) {
		/** add coins to layout, at most 10 images */
		int maxValue, coinsCount;
		LinearLayout.LayoutParams lparams;
		coinsCount = Integer.parseInt(Common.loadPref(context, Common.COINS_VALUE, "0"));
		Log.d(TAG, "coinsCount"+coinsCount);
		if(coinsCount>10){
			maxValue=10;			
		}
		else{
			maxValue=coinsCount;
		}
		/** get the screen resolution */
		String scResolution = Common.getDensityName(context);
		System.out.println("Screen Resolution is :::" + scResolution);
		/** set the height with respect to screen resolution */
		for (int i = 0; i < maxValue; i++) {
			// == works here only because getDensityName returns these same string literals, which
			// Java interns. Heights are raw pixels, not dp: 80 at density 3.0 or more, otherwise
			// 50.
			if (scResolution == "xxhdpi" || scResolution == "xxxhdpi") {
				lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 80);
				lparams.gravity = Gravity.CENTER_VERTICAL;
				if (i == 0) {
					lparams.setMargins(0, 0, 0, 0);
				} else {
					// Every coin after the first gets the coinsleftmargin dimension as left
					// spacing, truncated to whole pixels.
					lparams.setMargins((int) context.getResources().getDimension(R.dimen.coinsleftmargin), 0, 0, 0);
				}

				ImageView iv = new ImageView(context);
				iv.setLayoutParams(lparams);
				iv.setBackgroundResource(R.drawable.coin_btn);
				coins_layout.addView(iv);

			} else {
				lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50);
				lparams.gravity = Gravity.CENTER_VERTICAL;
				if (i == 0) {
					lparams.setMargins(0, 0, 0, 0);
				} else {
					lparams.setMargins((int) context.getResources().getDimension(R.dimen.coinsleftmargin), 0, 0, 0);
				}

				ImageView iv = new ImageView(context);
				iv.setLayoutParams(lparams);
				iv.setBackgroundResource(R.drawable.coin_btn);
				coins_layout.addView(iv);

			}
		}
		/** add coins number */
		if (scResolution == "xxhdpi" || scResolution == "xxxhdpi") {
			TextView coinsTv = new TextView(context);
			// Shows coinsCount, not the capped number of images.
			coinsTv.setText("" + coinsCount);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, 80);
			lp.setMargins(3, 0, 0, 0);
			lp.gravity = Gravity.CENTER_VERTICAL;
			coinsTv.setLayoutParams(lp);
			coinsTv.setBackground(context.getResources().getDrawable(R.drawable.numberimage));
			coinsTv.setTextColor(context.getResources().getColor(R.color.white));
			coinsTv.setGravity(Gravity.CENTER);
			coins_layout.addView(coinsTv);

		} else {
			TextView coinsTv = new TextView(context);
			coinsTv.setText("" + coinsCount);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50, 50);
			lp.setMargins(3, 0, 0, 0);
			lp.gravity = Gravity.CENTER_VERTICAL;
			coinsTv.setLayoutParams(lp);
			coinsTv.setBackground(context.getResources().getDrawable(R.drawable.numberimage));
			coinsTv.setTextColor(context.getResources().getColor(R.color.white));
			coinsTv.setGravity(Gravity.CENTER);
			coins_layout.addView(coinsTv);
		}
	}
	/**
	 * Builds the same image row as addCoinsView, but for a count the caller gives, with no cap of
	 * ten and no number label. A count of zero or less adds nothing.
	 */
	public static void addCoinsViewForPurchace(LinearLayout coins_layout, Context context, int coinsCount) {
		/** add coins to layout */
		LinearLayout.LayoutParams lparams;
		/** get the screen resolution */
		String scResolution = Common.getDensityName(context);
		System.out.println("Screen Resolution is :::" + scResolution);
		/** set the height with respect to screen resolution */
		for (int i = 0; i < coinsCount; i++) {
			if (scResolution == "xxhdpi" || scResolution == "xxxhdpi") {
				lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 80);
				lparams.gravity = Gravity.CENTER_VERTICAL;
				if (i == 0) {
					lparams.setMargins(0, 0, 0, 0);
				} else {
					lparams.setMargins((int) context.getResources().getDimension(R.dimen.coinsleftmargin), 0, 0, 0);
				}

				ImageView iv = new ImageView(context);
				iv.setLayoutParams(lparams);
				iv.setBackgroundResource(R.drawable.coin_btn);
				coins_layout.addView(iv);

			} else {
				lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50);
				lparams.gravity = Gravity.CENTER_VERTICAL;
				if (i == 0) {
					lparams.setMargins(0, 0, 0, 0);
				} else {
					lparams.setMargins((int) context.getResources().getDimension(R.dimen.coinsleftmargin), 0, 0, 0);
				}

				ImageView iv = new ImageView(context);
				iv.setLayoutParams(lparams);
				iv.setBackgroundResource(R.drawable.coin_btn);
				coins_layout.addView(iv);

			}
		}
	}
	public static boolean isMusicPlayerPlaying(Context context) {
		// Reports the saved setting, not the player's state. Boolean.valueOf is true only for
		// "true" in any letter case, so a missing key falls back to the default and gives true,
		// and any other stored text gives false.
		if (Boolean.valueOf(Common.loadPref(context, Constants.isMusicplayerOn, "true")) ){
			return true;
		} else{
			return false;
		}
		
	}
	public static void openDashboard(Context context){
		 Intent intent = new Intent(context, MainActivity.class);
    	 // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
    	 // task instead of stacking a new one. setFlags adds no FLAG_ACTIVITY_NEW_TASK, so this
    	 // expects an Activity context.
    	 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	 context.startActivity(intent);
	}
	
	
	/**
	 * Maps display density to the nearest bucket at or below it: 2.625 gives xhdpi, 3.5 gives
	 * xxhdpi, and anything under 1.0 gives ldpi. addCoinsView compares against these returned
	 * literals.
	 */
	private static String getDensityName(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		if (density >= 4.0) {
			return "xxxhdpi";
		}
		if (density >= 3.0) {
			return "xxhdpi";
		}
		if (density >= 2.0) {
			return "xhdpi";
		}
		if (density >= 1.5) {
			return "hdpi";
		}
		if (density >= 1.0) {
			return "mdpi";
		}
		return "ldpi";
     }
}
