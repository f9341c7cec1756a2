/*
 * Runs the settings screen: it wires image buttons to navigation, sharing, rating and logout, and
 * shows the player's avatar. On creation it registers itself as the click listener for each
 * button, loads an ad, and asks the server for the saved avatar id, which decides between a
 * Facebook profile picture, a bundled image or a stored avatar path. The Facebook
 * UiLifecycleHelper built in onCreate is fed the lifecycle callbacks and activity results so the
 * feed dialog and session keep working. Logout first calls the server, and only on success closes
 * the Facebook session and restarts LoginActivity.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity implements View.OnClickListener {
	
	private String TAG;
	private LinearLayout chooseavatarLayout;
	/**
	 * Filled in onCreate from the package manager for this app's own package.
	 */
	PackageInfo pInfo ;
	/**
	 * Target view for both setAvatarImage and loadImage, so it must be looked up before either
	 * runs.
	 */
	private CircleImageView chooseAvater;
	/**
	 * Kept as a field so the completion listener built inside shareOnFb can check and dismiss the
	 * same dialog after build().
	 */
	WebDialog feedDialog;	
	/**
	 * Created with a null status callback, so session state changes are not observed by this
	 * screen.
	 */
	private UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		uiHelper = new UiLifecycleHelper(this, null);
		// The helper is fed onCreate, onResume, onPause, onDestroy, onSaveInstanceState and
		// onActivityResult below, keeping its state in step with the activity.
		uiHelper.onCreate(savedInstanceState);
		
		ImageView logoutbtn = (ImageView) findViewById(R.id.loggingout);
		ImageView whatsapp=(ImageView) findViewById(R.id.whatsapp);
		ImageView inviteFriends = (ImageView) findViewById(R.id.invitefriends);
		inviteFriends.setOnClickListener(this);
		logoutbtn.setVisibility(View.VISIBLE);
		whatsapp.setVisibility(View.VISIBLE);
		whatsapp.setOnClickListener(this);
		// This view acts as the logout trigger; onClick answers it with a confirmation dialog.
		findViewById(R.id.corner_button_view).setOnClickListener(this);
		View back_btn=findViewById(R.id.back_button_view);
		back_btn.setOnClickListener(this);
		setAdsView();
		chooseavatarLayout=(LinearLayout)findViewById(R.id.chooseavatarframe);
		ImageView sounds=(ImageView)findViewById(R.id.sounds);
		sounds.setOnClickListener(this);
		ImageView rate=(ImageView)findViewById(R.id.ratetheapp);
		rate.setOnClickListener(this);
		ImageView scores=(ImageView)findViewById(R.id.scores);
		scores.setOnClickListener(this);
		FlurryAgent.logEvent("SettingsView");
		chooseAvater=(CircleImageView)findViewById(R.id.chooseanavatar);
		chooseavatarLayout.setOnClickListener(this);
		
		// Runs after chooseAvater is assigned, because the asynchronous response writes into that
		// view.
		setAvatarImage();
		
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version name is only logged.
		String version =pInfo.versionName;
		Log.d("Settings", "version"+version);

	}

	/**
	 * Sends the stored FaceBookID as "id" to the avatar service and picks the image source from
	 * the returned AvatarId. For the no-avatar value it loads the Graph profile picture, or a
	 * bundled image when the id starts with "tg". For any other id it builds the URL from the
	 * preference "avatarId" plus the id, so AvatarId 4 reads the preference "avatarId4". When
	 * offline it only shows an alert, and the view keeps its layout image.
	 */
	private void setAvatarImage() {
		JSONObject jObj=new JSONObject();
		try {
			// With no stored id the value is null, and org.json's put removes the key, so the
			// request then carries an empty object.
			jObj.put("id", Common.loadPref(Settings.this, "FaceBookID", null));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if (Common.isOnline(Settings.this)) {
			Common.displayProgress(Settings.this);
			Common.jsonObjectRquest(WebService.getUserSelectedAvatar(),jObj, new JsonObjectResponse() {

				@Override
				public void response(String response, boolean isSuccess) {
					// Dismissed before the success check so the progress dialog also closes on a
					// failed request.
					Common.stopProgressDialog();
					if(isSuccess){
						try {
							System.out.println("response::"+response);
							JSONObject jObjAvatarResponse=new JSONObject(response);
							// 999 means no avatar was chosen
							if(jObjAvatarResponse.getInt("AvatarId")==999){
								System.out.println("999999"+Common.loadPref(Settings.this, "FaceBookID", null));
								// Ids beginning with "tg" get the bundled non-avatar image instead
								// of a Graph picture URL.
								if(!Common.loadPref(Settings.this, "FaceBookID", null).startsWith("tg")){
									Picasso.with(Settings.this)
							    	.load("https://graph.facebook.com/"
									+Common.loadPref(Settings.this, "FaceBookID", null)+"/picture?type=normal")
									.placeholder(R.drawable.placeholder_loading)
									.into(chooseAvater);
								}else{
									Log.d("tgusers...***","normal user");
									Picasso.with(Settings.this)
							    	.load(R.drawable.nonavatar)
									.placeholder(R.drawable.placeholder_loading)
									.into(chooseAvater);
								}
							}else{
								Picasso.with(Settings.this)
						    	.load("http://api-server.example/"
								+Common.loadPref(Settings.this, "avatarId"+jObjAvatarResponse.getString("AvatarId"), null))
								.placeholder(R.drawable.placeholder_loading)
								.into(chooseAvater);
							}
						} catch (JSONException e) {
							// A missing AvatarId or an unparsable body is only printed; the
							// placeholder or previous image stays.
							e.printStackTrace();
						}
					}
				}
			});
		}else{
			Common.displayAlertDialog(Settings.this, "Internet Connection Required");
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each case matches one view registered as a listener in onCreate; any other id falls
		// through and does nothing.
		switch(v.getId()){
	
		case R.id.chooseavatarframe:
			Intent intent=new Intent(Settings.this,ChooseAvatar.class);
			startActivity(intent);
			FlurryAgent.logEvent("ChooseAvatarClick");
			break;
		case R.id.ratetheapp:
			FlurryAgent.logEvent("RatetheAppClick");
			launchMarket();
			break;
		case R.id.sounds:
			FlurryAgent.logEvent("SoundsButtonClick");
			startActivity(new Intent(getBaseContext(),SoundSetting.class));
			break;
		case R.id.scores:
			FlurryAgent.logEvent("ScoresAwardsandBadgesClick");
			Intent intent1=new Intent(Settings.this,GameCentreActivity.class);
			startActivity(intent1);
			break;
		case R.id.invitefriends:
			FlurryAgent.logEvent("InviteandShareClick");
			// Sharing needs a login because the feed dialog is built on the active Facebook
			// session.
			if (Common.isLoggedIn(Settings.this)) {
				shareOnFb();
			} else {
				Common.displayAlertDialog(this,
						"Please Login using facebook to share");
			}	
			break;
		case R.id.back_button_view:
			finish();
			break;
		case R.id.corner_button_view:
			FlurryAgent.logEvent("LogoutButtonClick");
			// The themed wrapper gives the confirmation a light device-default dialog look
			// whatever the activity theme is; only Ok proceeds to logoutService.
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder1.setTitle(getString(R.string.app_name));
			builder1.setMessage("Are you sure you want to logout");
			builder1.setCancelable(true);
			builder1.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							logoutService();
						}
					});
			builder1.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert11 = builder1.create();
			alert11.show();
			break;
		case R.id.whatsapp:
			FlurryAgent.logEvent("whatsappshare");
			onClickWhatsApp(v);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans the visible period, opened here and closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurryAppId));

		Log.d("SettingsActivity", "onStart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		Log.d(TAG, "onResume::");
		 // Music service binding follows the foreground period: bound here and released in onPause
		 // under the same preference check.
		 if (Common.isMusicPlayerPlaying(this)) {
				MyApplication.getInstance().bindService(getApplicationContext());
			}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause::");
		uiHelper.onPause();
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().unBindService(getApplicationContext());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	/**
	 * Logs out on the server first; only a successful response leads to the local logout, so on
	 * failure the session stays and the user remains here. If building the JSON fails, no request
	 * is sent and no progress dialog is shown, since displayProgress comes after the put.
	 */
	private void logoutService() {
		if (!Common.isOnline(this)) {
			Common.displayAlertDialog(this, "Internet Connection Required");
			return;
		}

		JSONObject obj = new JSONObject();

		try {
			obj.put("facebookId", Common.loadPref(this, "FaceBookID", null));
			Common.displayProgress(this);
			Common.jsonObjectRquest("http://api-server.example/ZensaTro/mobile/logout", obj, new JsonObjectResponse() {

				@Override
				public void response(String response, boolean isSuccess) {
					Common.stopProgressDialog();
					if (isSuccess) {
						
						 logout();
						
					}

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Cancels queued requests tagged "cancel" so their callbacks don't fire after the session is
	 * gone. It then closes whichever Facebook session exists: the active one, or one reopened from
	 * cache without login UI because allowLoginUI is false. Finally it clears the active session
	 * and starts LoginActivity.
	 */
	public void logout(){	
		
		MyApplication.getInstance().getRequestQueue().cancelAll("cancel");
		Session session = Session.getActiveSession();
		if (session != null) {
		    session.closeAndClearTokenInformation();
		} else {
		    session = Session.openActiveSession(this, false, null);
		    if (session != null) {
		    	session.closeAndClearTokenInformation();
		    }
		}
		Session.setActiveSession(null);
		
		Intent intent = new Intent(this,LoginActivity.class);
        
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so newer devices wipe the whole back
        // stack; older ones clear only activities above an existing LoginActivity in the task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)

        {
        	
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| 
                          Intent.FLAG_ACTIVITY_CLEAR_TOP| 
                          Intent.FLAG_ACTIVITY_NEW_TASK);
        
        } else

        {
        
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| 
                          Intent.FLAG_ACTIVITY_NEW_TASK);

        }

        startActivity(intent);
	}
	
	/**
	 * Fetches a bitmap through the app's Volley queue and shows it in the avatar view; the 0, 0
	 * size arguments keep the decoded image at full size. Both callbacks stop the progress dialog,
	 * so a caller is expected to have shown one.
	 */
	public void loadImage(String url){
		System.out.println("url"+url);
		
		if(Common.isOnline(this)){
			ImageRequest ir = new ImageRequest(url,
										new Response.Listener<Bitmap>() {

											@Override
											public void onResponse(Bitmap arg0) {
											
												Common.stopProgressDialog();
												chooseAvater.setImageBitmap(arg0);
											}
										}, 0, 0, null,
										new Response.ErrorListener() {

											@Override
											public void onErrorResponse(	VolleyError arg0) {
												Common.stopProgressDialog();
												
												Common.displayAlertDialog(Settings.this, getResources().getString(R.string.serverunreachable));
												System.out.println(arg0);
											}
										});
		// Lets a repeated request for the same URL be answered from Volley's cache.
		ir.setShouldCache(true);
		MyApplication.getInstance().addToRequestQueue(ir);
		}else{
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}
	
	/**
	 * Opens a Facebook feed dialog with a fixed link, name, picture and description on the active
	 * session. The completion listener sorts the result into four cases: post_id present means
	 * posted; no error and no post_id means the Cancel button; a cancellation exception means the
	 * close button; any other error means a failed post.
	 */
	private void shareOnFb(){
		String description = "\"Guess In 20\" is a Guessing game between friends where one can create a Challenge and invite friends for solving or guessing the challenge "
				+ "The person who is guessing the challenge can ask up to 20 questions for solving the challenge "
				+ "Lifelines will be available in the game which Guessers can make use of them to solve the challenge";

		Bundle params = new Bundle();
		params.putString("link", "https://play.google.com/store");
		params.putString("name", "Guess in 20");
		params.putString("picture", "http://www-server.example/assets/img/logo.png");
		params.putString("description", description);
		
		feedDialog = (
		        new WebDialog.FeedDialogBuilder(Settings.this,
		        		Session.getActiveSession(),
		                params))
		        
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

		        	@Override
		            public void onComplete(Bundle values, FacebookException error) {
		                if (error == null) {
		                    // When the story is posted, report the success
		                    final String postId = values.getString("post_id");
		                    if (postId != null) {
		                        Toast.makeText(Settings.this,
		                                "Posted Successfully",
		                                Toast.LENGTH_SHORT).show();
		                        System.out.println("Posted Successfully");
		                        System.out.println("showing = "
								+feedDialog.isShowing());

		                        // The dialog may already be closing when the callback runs, so it
		                        // is dismissed only if still showing.
		                        if (feedDialog.isShowing())
								{
									feedDialog.dismiss();
								}
		                    } else {
		                        // User clicked the Cancel button
		                        Toast.makeText(Settings.this, 
		                                "Publish cancelled", 
		                                Toast.LENGTH_SHORT).show();
		                    }
		                } 
		                else if (error instanceof FacebookOperationCanceledException) {
		                    // User clicked the "x" button
		                    Toast.makeText(Settings.this, 
		                            "Publish cancelled", 
		                            Toast.LENGTH_SHORT).show();
		                }
		                else {
		                    // Generic, ex: network error
		                    Toast.makeText(Settings.this, 
		                            "Error posting story", 
		                            Toast.LENGTH_SHORT).show();
		                }
		            }

		        })
		        .build();
		feedDialog.show();
	}
	
	private void launchMarket() {
		// The market scheme opens a store app on this package; when no app handles it,
		// startActivity throws ActivityNotFoundException and a toast is shown.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	public void onClickWhatsApp(View view) {

		Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        String text = "Download the guess in 20 app via playstore,its fun and addictive \n https://play.google.com/store/apps/details?id=com.zensatro.gwfapp";

        waIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser offers every app that accepts text/plain, not only WhatsApp.
        startActivity(Intent.createChooser(waIntent, "Share with"));

	}

	/**
	 * 
	 * @method setAdsView
	 * @description Displays the Ads
	 */
	private void setAdsView() {
		System.out.println("setAdsView");

		AdView adView = (AdView) this.findViewById(R.id.adView);

		// The emulator is registered as a test device so it receives test ads.
		AdRequest adRequest = new AdRequest.Builder()

		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)

		.addTestDevice("").build();

		adView.loadAd(adRequest);

	}
	
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Lets the Facebook SDK finish pending dialog calls that returned through this
	        // activity, then toasts the outcome.
	        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	            @Override
	            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	                Toast.makeText(getApplicationContext(),"Error Occured\nMost Common Errors:\n1. Device not connected to Internet"
	                                                        +"\n2.Faceboook APP Id is not changed in Strings.xml", Toast.LENGTH_LONG).show();
	            }

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					Toast.makeText(getApplicationContext(),"Done!!", Toast.LENGTH_SHORT).show();
					
				}
	        });
	    }

}
