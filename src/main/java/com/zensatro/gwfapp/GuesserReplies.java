/*
 * Shows one guesser's questions for a game. onCreate reads the guesser's name, avatar id, guesser
 * id, game id and state flags from the starting Intent, then picks a picture source. It then
 * either shows the "start asking" banner or posts the two ids to the server and feeds the
 * Gson-parsed reply to a GuesserRepliesAdapter. The poke button posts the same two ids to a
 * notification endpoint, quit only shows a toast, and back finishes the screen. Flurry sessions
 * follow onStart/onStop, and the music service is bound on resume and unbound on pause only while
 * the player is playing.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zensatro.adapters.GuesserRepliesAdapter;
import com.zensatro.listeners.AlertDialogEvents;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.models.GuesserRepliesModel;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class GuesserReplies extends Activity implements View.OnClickListener {
	private GuesserRepliesAdapter adapter;
	private TextView name, startask;
	private LinearLayout lin;
	private ListView questionsList;
	private CircleImageView guesserPic;
	/**
	 * Set once in onCreate from the Intent extras and reused by getQuestionsList and pokeButton as
	 * the request body values.
	 */
	String gameId, guesserId;
	private Button poke;

	private String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews, because every findViewById there looks inside
		// it.
		setContentView(R.layout.guesserreplies);
		initViews();
		Intent in = getIntent();
		// The Intent's "name" extra is shown with "'s Questions" appended as the screen title.
		name.setText(in.getStringExtra("name") + "'s Questions");
		
		System.out.println(Common.loadPref(GuesserReplies.this, "avatarId"+ in.getStringExtra("avatarId") ,"pra"));
		// Any avatar id other than "999" loads the image path that savingAvatarUrls stored under
		// "avatarId"+id, relative to the app host. Offline, neither branch runs and the view keeps
		// its layout image.
		if (!in.getStringExtra("avatarId").equalsIgnoreCase("999")&& Common.isOnline(GuesserReplies.this)) {
			Picasso.with(this).load("http://app.example/"
					+ Common.loadPref(GuesserReplies.this, "avatarId"
							+ in.getStringExtra("avatarId"), null)).placeholder(R.drawable.placeholder_loading).into(guesserPic);
		} else if (Common.isOnline(GuesserReplies.this)) {
			// Guesser ids starting with "tg" get the bundled nonavatar drawable. Any other id is
			// put into a Facebook Graph picture URL.
			if (in.getStringExtra("guesserId").startsWith("tg")) {
				Picasso.with(this).load(R.drawable.nonavatar).placeholder(R.drawable.placeholder_loading).into(guesserPic);
			} else {
				Picasso.with(this).load("https://graph.facebook.com/"
						+ in.getStringExtra("guesserId") + "/picture?type=normal").placeholder(R.drawable.placeholder_loading).into(guesserPic); 
			}
		}
		gameId = in.getStringExtra("gameId");
		guesserId = in.getStringExtra("guesserId");
		// The flags are tested in this order, so if several are true the first one wins. The
		// awaiting case hides the list and makes no server request.
		if (in.hasExtra("isAwaiting") && in.getBooleanExtra("isAwaiting", false)) {
			questionsList.setVisibility(View.GONE);
			findViewById(R.id.startasking).setVisibility(View.VISIBLE);
		} else if(in.hasExtra("GameOverWithThisPerson") && in.getBooleanExtra("GameOverWithThisPerson", false)){
			Log.d("GuesserReplies", "GameOverWithThisPerson");
			lin.setAlpha((float) 0.3);
			questionsList.setVisibility(View.GONE);
			poke.setVisibility(View.GONE);
			findViewById(R.id.quit).setVisibility(View.GONE);
			findViewById(R.id.startasking).setVisibility(View.VISIBLE);
			startask.setText("Game over with this person");
		} else if(in.hasExtra("GameoverwiththispersonAndTheList") && in.getBooleanExtra("GameoverwiththispersonAndTheList", false)){
			Log.d("GuesserReplies", "GameoverwiththispersonAndTheList");
			lin.setAlpha((float) 0.3);
			questionsList.setVisibility(View.VISIBLE);
			poke.setVisibility(View.GONE);
			findViewById(R.id.quit).setVisibility(View.GONE);
			getQuestionsList(gameId, guesserId);
			findViewById(R.id.startasking).setVisibility(View.VISIBLE);
			startask.setText("Game over with this person");
		}  else {
			getQuestionsList(gameId, guesserId);
		}
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		lin  = (LinearLayout) findViewById(R.id.linlayout);
		startask = (TextView) findViewById(R.id.startasking);
		name = (TextView) findViewById(R.id.guessername);
		guesserPic = (CircleImageView) findViewById(R.id.guesserpic);
		questionsList = (ListView) findViewById(R.id.questionlist);
		poke = (Button) findViewById(R.id.poke);
		poke.setOnClickListener(this);
		findViewById(R.id.quit).setOnClickListener(this);
		// Quit starts visible; only the two game-over branches in onCreate hide it again.
		findViewById(R.id.quit).setVisibility(View.VISIBLE);
		findViewById(R.id.back_button_view).setOnClickListener(this);
	}

	/**
	 * A JSONException from put is only logged; the request is still sent with whatever fields were
	 * added. The progress dialog opened here is closed in the callback.
	 */
	private void getQuestionsList(String gameId1, String guesserId1) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("gameId", gameId1);
			obj.put("guesserFacebookId", guesserId1);
			System.out.println("gg id" + gameId1 + guesserId1);
		} catch (JSONException js) {
			js.printStackTrace();
		}
		if (Common.isOnline(GuesserReplies.this)) {
			Common.displayProgress(GuesserReplies.this);
			Common.jsonObjectRquest(WebService.getGuesserReplies(), obj,
					new JsonObjectResponse() {

						@Override
						public void response(String response, boolean isSuccess) {
							// The callback ignores isSuccess: failure text also goes to
							// parseQuestionList, whose catch turns it into the server alert.
							Common.stopProgressDialog();
							System.out.println("response#*#*#*#*" + response);
							parseQuestionList(response);
						}
					});
		} else {
			Common.displayAlertDialog(GuesserReplies.this,
					"Internet Connection Required");
		}

	}

	/**
	 * Any failure is caught, including a failed call's text, a null model from empty text or a
	 * missing result: the list keeps its previous adapter and an alert tells of it.
	 */
	private void parseQuestionList(String result) {

		try {
			Gson gson = new Gson();
			GuesserRepliesModel replies = gson.fromJson(result,
					GuesserRepliesModel.class);
			adapter = new GuesserRepliesAdapter(
					GuesserReplies.this, replies.result);
			questionsList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			Common.displayAlertDialog(GuesserReplies.this, getString(R.string.serverunreachable));
		}

	}

	/**
	 * Volley treats a max width and height of 0 as no downscaling, and the null error listener
	 * means a failed load leaves the picture as it was. When offline, the alert's listener does
	 * nothing.
	 */
	public void loadImage(String url) {
        
        if(Common.isOnline(GuesserReplies.this)){
            ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
                
                @Override
                public void onResponse(final Bitmap bitmap) {
                 guesserPic.setImageBitmap(bitmap);
                }
                
            }, 0, 0, null, null);
            ir.setShouldCache(true);
            
            MyApplication.getInstance().addToRequestQueue(ir);
        }else    MyApplication.getInstance().displayAlertDialog(GuesserReplies.this, "Internet Connection Required", 1, new AlertDialogEvents() {
			
			@Override
			public void onAlertEvent(int eventType) {
			}
		});
    }
	
	@Override
    protected void onResume() {
        super.onResume();
       
        Log.d(TAG, "onResume::");
        
        // Pairs with onPause, so the music service stays bound only while this screen is in the
        // foreground.
        if(Common.isMusicPlayerPlaying(GuesserReplies.this)) {
        	MyApplication.getInstance().bindService(getApplicationContext());
       }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        Log.d(TAG, "onPause::");
        
        if(Common.isMusicPlayerPlaying(GuesserReplies.this)) {
        	MyApplication.getInstance().unBindService(getApplicationContext());
        }
    }
	
	/**
	 * A toast confirms only a successful poke. A failed call just closes the progress dialog, with
	 * no message.
	 */
	private void pokeButton() {
		if(Common.isOnline(GuesserReplies.this)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("gameId", gameId);
				obj.put("guesserFacebookId", guesserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Common.displayProgress(GuesserReplies.this);
			Common.jsonObjectRquest("http://app.example/ZensaTro/mobile/notification/poke", obj, new JsonObjectResponse() {
							
				@Override
				public void response(String response, boolean isSuccess) {
					Common.stopProgressDialog();
					if(isSuccess) {
						Toast.makeText(GuesserReplies.this, "Poke notification sent successfully", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Common.displayAlertDialog(GuesserReplies.this, "Internet Connection Required");
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this,getString(R.string.flurryAppId));	   
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.poke:
			FlurryAgent.logEvent("PokeButtonclick");
			pokeButton();
			break;
		case R.id.back_button_view:
			finish();
			break;
		case R.id.quit:
			FlurryAgent.logEvent("QuitButtonclick");
			// Quit sends nothing to the server; it only shows the "inprogress" string.
			Toast.makeText(GuesserReplies.this, getResources().getString(R.string.inprogress), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}
}
