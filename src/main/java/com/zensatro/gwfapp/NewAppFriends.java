/*
 * Shows the new-game options screen and sends the player to Facebook friends, a random opponent,
 * badges, settings or the coin shop, ending this screen on most of those paths. While the stored
 * coin count is below 20 it counts down to the next free coin, using a Timer that posts a tick to
 * the main thread each second and changes the shared minute and secs fields. On the Facebook path
 * without a saved login, it opens a Facebook session, fetches the user and POSTs a conversion
 * request through Volley before opening the friends list. onStop cancels the timer and onResume
 * starts it again; the music service is bound in onResume and unbound in onPause.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAppFriends extends Activity implements View.OnClickListener {

	private TextView			getmore;
	private TextView			time;
	private TimerTask			timerTask;
	private Timer				timer;
	/**
	 * Countdown state, seeded from the launching intent's "secs" and "minute" extras (0 if absent)
	 * and changed only by the posted tick, so it survives a stop and restart of the timer.
	 */
	private int					secs;
	private int					minute;
	/**
	 * Created on the thread that builds the activity, so runnables posted to it can update the
	 * time TextView from the Timer's background thread.
	 */
	private final Handler		handler	= new Handler();
	private String				TAG		= NewAppFriends.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startnewgameoptionsmenu);
		LinearLayout fbfriends = (LinearLayout) findViewById(R.id.fbfriends);
		LinearLayout randomopponent = (LinearLayout) findViewById(R.id.randomopponent);


		View back_button_view = findViewById(R.id.back_button_view);
		back_button_view.setVisibility(View.GONE);

		findViewById(R.id.badges).setOnClickListener(this);
		findViewById(R.id.badges).setVisibility(View.VISIBLE);
		getmore = (TextView) findViewById(R.id.getcoins);
		getmore.setOnClickListener(this);
		LinearLayout cancel = (LinearLayout) findViewById(R.id.cancel);
		LinearLayout coins = (LinearLayout) findViewById(R.id.coin_icons);
		ImageView btn = (ImageView) findViewById(R.id.logout);
		btn.setVisibility(View.VISIBLE);

		findViewById(R.id.corner_button_view).setOnClickListener(this);

		TextView nextFreeCoint = (TextView) findViewById(R.id.nextfreecoin);
		time = (TextView) findViewById(R.id.time);
		// With no extras the countdown starts at 00:00, and the first tick cancels the timer
		// without changing the text.
		secs = getIntent().getIntExtra("secs", 0);
		minute = getIntent().getIntExtra("minute", 0);
		// The countdown only runs below 20 coins; otherwise both the label and the time view are
		// hidden.
		if (Integer.parseInt(Common.loadPref(this, Common.COINS_VALUE, "0")) < 20) {
			startTimer();
		} else {
			nextFreeCoint.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
		}

		Common.addCoinsView(coins, this);

		fbfriends.setOnClickListener(this);
		randomopponent.setOnClickListener(this);
		cancel.setOnClickListener(this);

		findViewById(R.id.corner_button_view).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			FlurryAgent.logEvent("CacelButtonClick");
			break;

		case R.id.getcoins:
			Intent myIntent = new Intent(NewAppFriends.this, GetMoreCoinsActivity.class);
			startActivity(myIntent);
			FlurryAgent.logEvent("NewAppFriendsGetMoreCoinsClick");
			break;

		// When offline this case does nothing. A saved login goes straight to the friends list;
		// otherwise the Facebook login flow runs.
		case R.id.fbfriends:

			if (MyApplication.getInstance()
					.isOnline(this)) {
				if (Common.isLoggedIn(getApplicationContext())) {
			    	Intent i = new Intent(this, ActiveList.class);
			    	startActivity(i);
			    	finish();
			    	FlurryAgent.logEvent("FacebookFriendsButtonClick");
			    } 
				else {
					Log.e("D", "in else ********");
					// Passing true lets the SDK show its login UI; the result comes back through
					// onActivityResult, which then triggers this callback.
					Session.openActiveSession(this, true,new Session.StatusCallback() {
						@Override
						public void call(Session session,SessionState state, Exception exception) {
							if (session.isOpened()) {
								// Only an opened session fetches the current user; with any other
								// state the callback returns without doing anything.
								Request.executeMeRequestAsync(session,new Request.GraphUserCallback() {
									@Override
									public void onCompleted(GraphUser user,Response response) {
										if (user != null) {
											Log.e("D","Success " + user.getName());
											Log.e("D","Success  user.getId() ****" + user.getId());
											Log.e("D","Success  user.getId() ****" + user.getFirstName());
											Log.e("D","Success  user.getId() ****" + user.getLastName());
											// The Graph user's id and names go to the server,
											// which links them to this player's account.
											convertToFbUser(user.getId(),user.getName(),user.getFirstName(),user.getLastName());
										} else {
											Log.e("D", "NOPE !");
										}
									}
								});
							}
						}
					});
				}
			}
			break;
			// The false extra tells CreateGame this game is not a Facebook game.
			case R.id.randomopponent:
			if (MyApplication.getInstance().isOnline(NewAppFriends.this)) {
				Intent in = new Intent(this, CreateGame.class);
				in.putExtra("CreateGameFb", false);
				startActivity(in);
				finish();
				FlurryAgent.logEvent("RandomOpponentButtonClick");
			}
			break;

		case R.id.badges:
			Intent bIntent = new Intent(NewAppFriends.this, BadgesActivity.class);
			startActivity(bIntent);
			finish();
			FlurryAgent.logEvent("NewAppFriendsBadgesButtonclick");
			break;

		case R.id.corner_button_view:
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
			finish();
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onReStart");
	}

	/******** converting logged in facebook account to activegame user *****/
	public void convertToFbUser(final String fbid,final String uname,final String fname, final String lname) {

		// Shows a progress dialog that both the success and error listeners close before doing
		// anything else.
		if (MyApplication.getInstance().isOnline(NewAppFriends.this)) {
			Common.displayProgress(NewAppFriends.this);
			JSONObject requestObj = new JSONObject();
			try {
				// userId is the id saved under "FaceBookID" before this call, or "" if none; on
				// success that key is overwritten with the new Facebook id.
				requestObj.put("userId", Common.loadPref(getApplicationContext(),"FaceBookID", ""));
				requestObj.put("fbId", fbid);
				requestObj.put("userName", uname);
				requestObj.put("firstName", fname);
				requestObj.put("lastName", lname);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Log.d("url***", "" + WebService.converttofbUser());
			Log.d("requestObj", "" + requestObj);
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST, WebService.converttofbUser(), requestObj,
					new com.android.volley.Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.d(TAG, response.toString());
							Common.stopProgressDialog();
							try {
								System.out.println("response::::" +response );
								String strResponse = response.getString("errorCode");
								// On the success code the Facebook id is saved and the friends
								// list opens. Code "1" shows the server's errorMessage. Any other
								// code is only logged, and a response without errorCode ends in
								// the JSONException handler.
								if (response.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS)) {
									Common.savePref(getApplicationContext(),"FaceBookID", fbid);
									Intent i = new Intent(NewAppFriends.this, ActiveList.class);
									startActivity(i);
									finish();
									FlurryAgent.logEvent("FacebookFriendsButtonClick");

								} 
								else if (response.getString("errorCode").equalsIgnoreCase("1")) {
									Common.displayAlertDialog(NewAppFriends.this, response.getString("errorMessage"));
								}
								Log.d("strResponse", "" + strResponse);
							} 
							catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Common.stopProgressDialog();
							VolleyLog.d(TAG, "Error: " + error.getMessage());
							Common.displayAlertDialog(NewAppFriends.this, getResources().getString(R.string.serverunreachable));
						}
					});
			// The request is queued under the tag "converttofbuser"; its listeners run once Volley
			// has a reply or an error.
			MyApplication.getInstance().addToRequestQueue(jsonObjReq,"converttofbuser");
		} else {

			Common.displayAlertDialog(this, getString(R.string.offline));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result to the active Facebook session so the login callback in onClick
		// can run.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume::");
		Log.d(TAG, "onResume::");
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().bindService(getApplicationContext());
		}

		// The timer is rebuilt only if onStop has cleared it. It resumes from the current minute
		// and secs values, because those fields are never reset.
		if (Integer.parseInt(Common.loadPref(this, Common.COINS_VALUE, "0")) != 20) {
			if (timer == null) {
				startTimer();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause::");
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().unBindService(getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurryAppId));
		Log.d(TAG, "onStart::");
	}

	@Override
	protected void onStop() {
		// Cancels the timer so no ticks are posted while the screen is hidden; onResume starts it
		// again.
		stoptimertask();
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * Each call makes a new Timer and task, since a cancelled Timer cannot be scheduled again.
	 */
	public void startTimer() {
		// set a new Timer
		timer = new Timer();

		// initialize the TimerTask's job
		initializeTimerTask(time, handler);

		// schedule the timer, to wake up every 1 second
		timer.schedule(timerTask, 1, 1000); // 1000 = 1 second.
	}

	/**
	 * The task itself only posts to the handler, so every read and write of minute and secs
	 * happens on the main thread.
	 */
	public void initializeTimerTask(final TextView timeStamp, final Handler handler) {

		timerTask = new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {
					public void run() {
						// The countdown stops at 00:00.
						if (minute == 0 && secs == 0) {
							stoptimertask();
							return;
						}
						String minuteText;
						// Decrements with a borrow across the minute: 1:00 becomes 0:59, shown
						// "00:59"; 12:05 becomes 12:04.
						if (secs == 0) {
							secs = 59;
							minute = minute - 1;
						} else {
							secs = secs - 1;
						}
						// Pads each part to two digits, so minute 3 and secs 7 show as "03:07".
						if (minute < 10) {
							minuteText = "0" + minute;
						} else {
							minuteText = minute + "";
						}

						String secondsText;
						if (secs < 10) {
							secondsText = "0" + secs;
						} else {
							secondsText = secs + "";
						}

						timeStamp.setText(minuteText + ":" + secondsText);
					}
				});
			}
		};
	}

	public void stoptimertask() {
		// stop the timer, if it's not already null
		if (timer != null) {

			timer.cancel();
			// Clearing the reference makes later calls do nothing and lets onResume tell that the
			// timer needs restarting.
			timer = null;
		}
	}

}
