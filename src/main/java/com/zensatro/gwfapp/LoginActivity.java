/*
 * Signs the player up and hands over to MainActivity. A Facebook tap opens a session, fetches the
 * Graph user and builds a request from its id, names, device id and app version; a guest tap
 * builds one from the trimmed alias and device id. Both go to signUp, which posts to the sign-up
 * URL and on success writes the player's data to preferences before the dashboard opens, so later
 * screens read the id from there.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.util.Common;
import com.zensatro.util.Constants;
import com.zensatro.util.WebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen. An open Facebook session goes straight to the dashboard; otherwise the player
 * signs in with Facebook or plays as a guest under an alias.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText alias;
	private String TAG = LoginActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Common.isLoggedIn(getApplicationContext())) {
			openMainActivity();
			// Returning here keeps the login layout from being set on an activity that is already
			// finishing.
			return;
		}
		setContentView(R.layout.login);
		alias = (EditText) findViewById(R.id.alias);
		findViewById(R.id.fblogin).setOnClickListener(this);
		findViewById(R.id.guestlogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fblogin:
			FlurryAgent.logEvent("LoginWithFacebookClick");
			// Passing true lets the SDK show its login UI; the result reaches this callback only
			// after onActivityResult forwards it to the session.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// The callback runs on session state changes; a closed or failed session skips
					// the user request, so nothing is shown.
					if (session.isOpened()) {
						Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								// A null user leaves the screen as it is, with no message.
								if (user != null) {
									JSONObject requestObj = new JSONObject();
									try {
										requestObj.put(Constants.FaceBookID, user.getId());
										requestObj.put(Constants.UserName, user.getName());
										requestObj.put(Constants.FirstName, user.getFirstName());
										requestObj.put(Constants.LastName, user.getLastName());
										requestObj.put(Constants.DeviceID, new Common().getDeviceId(LoginActivity.this));
										// Only the Facebook request carries appVersion.
										requestObj.put("appVersion", Constants.appVersion);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									signUp(requestObj, false);
								}
							}
						});
					}
				}
			});
			break;

		case R.id.guestlogin:
			FlurryAgent.logEvent("PlayAsGuestClick");
			// Trimming makes an alias of only spaces count as empty, and the trimmed text is what
			// is sent.
			if (alias.getText().toString().trim().isEmpty()) {
				Common.displayAlertDialog(this, getString(R.string.login_empty_alias));
			} else {
				JSONObject requestObj = new JSONObject();
				try {
					requestObj.put(Constants.UserAliasName, alias.getText().toString().trim());
					requestObj.put(Constants.isNotAnFbUser, "true");
					requestObj.put(Constants.DeviceID, new Common().getDeviceId(this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				signUp(requestObj, true);
			}
			break;
		}
	}

	/**
	 * Only errorCode "0" and "1" are handled. On "0" the player's id, names, kind and coins are
	 * saved and the dashboard opens.
	 */
	private void signUp(final JSONObject requestObj, final boolean isNotAnFbUser) {
		// Nothing is sent unless isOnline returns true.
		if (MyApplication.getInstance().isOnline(this)) {
			Common.displayProgress(this);
			Log.d(TAG, "requestObj:: " + requestObj);
			Common.jsonObjectRquest(WebService.fbSignUpUrl(), requestObj, new JsonObjectResponse() {

				@Override
				public void response(String response, boolean isSuccess) {
					// The progress dialog closes before any branch, so it closes on success and
					// failure alike.
					Common.stopProgressDialog();
					if (isSuccess) {
						try {
							JSONObject responseObj = new JSONObject(response);
							if (responseObj.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS)) {
								// This id is what MainActivity later sends as challenger and
								// facebookId; it is saved for guests too.
								Common.savePref(LoginActivity.this, "FaceBookID", responseObj.getString("facebookId"));
								// Only names present in the request are saved: a Facebook sign-up
								// stores UserName, FirstName and LastName, a guest sign-up only
								// UserAliasName.
								for (String name : new String[] { Constants.UserName, Constants.FirstName,
										Constants.LastName, Constants.UserAliasName }) {
									if (requestObj.has(name)) {
										Common.savePref(LoginActivity.this, name, requestObj.getString(name));
									}
								}
								// The flag is saved as the string true or false.
								Common.savePref(LoginActivity.this, Constants.isNotAnFbUser, String.valueOf(isNotAnFbUser));
								Common.savePref(LoginActivity.this, Common.COINS_VALUE, responseObj.getString("coins"));
								openMainActivity();
							} else if (responseObj.getString("errorCode").equalsIgnoreCase("1")) {
								Common.displayAlertDialog(LoginActivity.this, responseObj.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Common.displayAlertDialog(LoginActivity.this, getString(R.string.serverunreachable));
					}
				}
			});
		}
	}

	private void openMainActivity() {
		// Finishing removes this screen from the back stack, so back from the dashboard does not
		// return here.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result of the Facebook login UI back to the active session.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().bindService(getApplicationContext());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().unBindService(getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurryAppId));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
