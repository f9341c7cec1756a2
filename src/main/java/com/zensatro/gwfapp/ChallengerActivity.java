/*
 * Shows one game the user started as challenger: its question, category, start time and picture,
 * plus a list of guessers and their latest guesses. getChallengerinfo posts the gameId and stored
 * Facebook id to the server, and setChallengerInfo parses the reply into guesserList and
 * gameFriends, which the ChallengerInfoSet adapter displays. The adapter calls back through
 * ChallengerAnswer: an answer tap opens a popup whose choice sendingChallengerReply posts, and a
 * clue tap opens a text dialog whose input sendingClueReply posts. The data is reloaded on restart
 * and on a matching bus message, and isServiceCallInProgress holds off bus reloads while a request
 * is pending.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.zensatro.adapters.ChallengerInfoSet;
import com.zensatro.adapters.DialogAdapter;
import com.zensatro.listeners.ChallengerAnswer;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.models.ChallengerInfo;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengerActivity extends Activity implements ChallengerAnswer,
		View.OnClickListener {
	private ImageView challengerImage;
	private TextView myQuestion;
	private TextView category;
	private TextView time;
	private ListView guessesList;
	private TextView challenge_more_frds;
	
	/**
	 * Facebook ids of the guessers in the last parsed response. Its size limits
	 * challenge-more-friends, and it is passed to ActiveList. It is cleared together with
	 * guesserList before each reload so ids are not doubled.
	 */
	private ArrayList<String> gameFriends=new ArrayList<String>();
	private android.app.AlertDialog alertDialog;
	private android.app.AlertDialog clueDialog;

	/**
	 * Replies a challenger can give. The index picked in the popup selects the string sent as
	 * challengerReply, and only "Bingo" asks for confirmation first.
	 */
	String[] answersArray = new String[] { "Bingo", "Yes", "No", "May be" };

	/**
	 * Parallel to answersArray by index; both arrays are handed to DialogAdapter to build the
	 * popup rows.
	 */
	String[] answersDescription = new String[] { "(you got it)",
			"(you are on right track)", "(you are wrong)",
			"(possibly don't know)" };
	PopupWindow popup;
	/**
	 * Written by setListViewHeightBasedOnChildren and read by showPopup to centre the popup
	 * vertically on the tapped button.
	 */
	public static int totalHeight = 0;

	private ArrayList<ChallengerInfo> guesserList;
	private ChallengerInfoSet challengerAdapter;

	private String facebookId, gameId;
	private String TAG;

	/**
	 * Set while the challenger info or a reply request is pending and cleared in its response
	 * callback. While it is set, getMessage drops bus messages. sendingClueReply does not set it.
	 */
	private boolean isServiceCallInProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challengerscreen);
		ImageView logout = (ImageView) findViewById(R.id.logout);
		logout.setVisibility(View.GONE);
		View back_btn = findViewById(R.id.back_button_view);
		back_btn.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		
		// Views must be bound before any response arrives, because setChallengerInfo writes
		// straight into them.
		initView();

		guesserList = new ArrayList<ChallengerInfo>();
		gameId = bundle.getString("gameId");

		System.out.println("gameid++++" + gameId);
		facebookId = Common.loadPref(this, "FaceBookID", null);
		System.out.println("gameId" + gameId+"facebookId"+facebookId);

		// The request is asynchronous. Its reply fills guesserList, which the adapter created
		// below wraps, so rows appear once notifyDataSetChanged runs.
		getChallengerinfo();

		FlurryAgent.logEvent("MyChallengesInfoView");

		guessesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				System.out.println("position position" + position);
				Intent intent = new Intent(ChallengerActivity.this,
						GuesserReplies.class);
				intent.putExtra("gameId", gameId);
				intent.putExtra("guesserId", challengerAdapter.getItem(position)
						.getFacebookId());
				intent.putExtra("name", challengerAdapter.getItem(position)
						.getGuesserName());
				intent.putExtra("avatarId", challengerAdapter.getItem(position)
						.getAvatarId());
				// Picks at most one flag for GuesserReplies. guesserStatus "1" with no latest
				// answer gives GameOverWithThisPerson, and status "1" with an answer gives
				// GameoverwiththispersonAndTheList. Otherwise an empty latest answer gives
				// isAwaiting, and a non-empty one gives no flag. For example, status "0" with
				// answer "" sends isAwaiting.
				if (challengerAdapter.getItem(position).getGameStatus()
						.equalsIgnoreCase("1")
						&& challengerAdapter.getItem(position)
								.getLatestAnswerOfGuesser().isEmpty())      {
					intent.putExtra("GameOverWithThisPerson", true);
					Log.d("Gameoverwiththisperson", "istrue");
				} else if (challengerAdapter.getItem(position)
						.getGameStatus().equalsIgnoreCase("1")
						&& !challengerAdapter.getItem(position)
								.getLatestAnswerOfGuesser().isEmpty()) {
					intent.putExtra("GameoverwiththispersonAndTheList", true);
					Log.d("GameoverwiththispersonAndTheList", "istrue");
				} else if (challengerAdapter.getItem(position)
						.getLatestAnswerOfGuesser().equalsIgnoreCase("")
						|| challengerAdapter.getItem(position)
								.getLatestAnswerOfGuesser().isEmpty()) {
					intent.putExtra("isAwaiting", true);
				}
				startActivity(intent);
			}
		});

		challengerAdapter = new ChallengerInfoSet(this, guesserList, this);
		guessesList.setAdapter(challengerAdapter);

	}

	private void initView() {
		challengerImage = (ImageView) findViewById(R.id.challengerimage);
		myQuestion = (TextView) findViewById(R.id.myquestion);
		category = (TextView) findViewById(R.id.category);
		time = (TextView) findViewById(R.id.timestamp);
		guessesList = (ListView) findViewById(R.id.challengerlist);
		challenge_more_frds=(TextView)findViewById(R.id.challenge_more_frds);
		challenge_more_frds.setOnClickListener(this);
	}

	/**
	 * When offline, only an alert is shown and nothing loads. The callback stops the progress
	 * dialog and clears the pending flag whatever isSucces is, then hands the raw text to the
	 * parser.
	 */
	private void getChallengerinfo() {
		if (Common.isOnline(ChallengerActivity.this)) {
			Common.displayProgress(ChallengerActivity.this);
			isServiceCallInProgress=true;
			String url = "http://game-server.example/ZensaTro/mobile/challengerGuesses/info";
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("gameId", gameId);
				jObj.put("facebookId", facebookId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Common.jsonObjectRquest(url, jObj, new JsonObjectResponse() {
				@Override
				public void response(String responseText, boolean isSucces) {
					Common.stopProgressDialog();
					isServiceCallInProgress=false;
					System.out.println("response:::" + responseText);
					setChallengerInfo(responseText);
				}
			});
		} else {
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}

	/**
	 * Expects an object holding a challengerInfo object and a guesserInfo array. Any missing key
	 * throws JSONException, which shows the server-unreachable alert. Guessers parsed before the
	 * failing key stay in guesserList, but the adapter is not notified.
	 */
	private void setChallengerInfo(String responseText) {
		try {
			JSONObject response = new JSONObject(responseText);

			JSONObject challengeInfo = response.getJSONObject("challengerInfo");

			JSONArray guesserInfoArray = response.getJSONArray("guesserInfo");

			myQuestion.setText(challengeInfo.getString("question"));

			category.setText(challengeInfo.getString("categoryName"));

			time.setText(challengeInfo.getString("gameStartedOn"));

			// When avatarId is "999", the picture comes from Facebook using the user's own
			// facebookId. Any other id is loaded as a stored avatar path. No image is requested
			// while offline.
			if (challengeInfo.getString("avatarId").equalsIgnoreCase("999")
					&& Common.isOnline(this)) {
				setImage(facebookId, false, challengerImage);
			} else if (Common.isOnline(this))
				setImage(challengeInfo.getString("avatarId"), true,
						challengerImage);

			int length = guesserInfoArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject json = guesserInfoArray.getJSONObject(i);
				ChallengerInfo challenger = new ChallengerInfo();
				challenger.setClue(json.getString("clue"));
				challenger.setAvatarId(json.getString("avatarId"));
				challenger.setFacebookId(json.getString("facebookId"));
				gameFriends.add(json.getString("facebookId"));
				challenger.setGameStatus(json.getString("guesserStatus"));
				challenger.setGuesserName(json.getString("guesserName"));
				challenger
						.setGuesserNickName(json.getString("guesserNickName"));

				// For a "Not yet replied" guess, the server's answer id goes into the string field
				// and the id field becomes "0". Otherwise the id is stored and the string field is
				// null. sendingChallengerReply sends the id field, so a row with no reply sends
				// "0".
				if (json.getString("latestAnswerOfGuesser").equalsIgnoreCase(
						"Not yet replied")) {
					challenger.setLatestAnswerIdOfGuesserString(json
							.getString("latestAnswerIdOfGuesser"));
					challenger.setLatestAnswerIdOfGuesser("0");
				} else {
					challenger.setLatestAnswerIdOfGuesser(json
							.getString("latestAnswerIdOfGuesser"));
					System.out.println("setLatestAnswerIdOfGuesser"
							+ challenger.getLatestAnswerIdOfGuesser());
					challenger.setLatestAnswerIdOfGuesserString(null);
				}

				challenger.setLatestAnswerOfGuesser(json
						.getString("latestAnswerOfGuesser"));
				challenger.setLatestAnswerSerialNo(json
						.getString("latestAnswerSerialNo"));
				challenger.setLatestChallengerReply(json
						.getString("latestChallengerReply"));
				// A JSON null time is stored as a Java null rather than being read through
				// getString.
				if (!json.isNull("latestTimeOfGuesser"))
					challenger.setLatestTimeOfGuesser(json
							.getString("latestTimeOfGuesser"));
				else
					challenger.setLatestTimeOfGuesser(null);
			
				guesserList.add(challenger);
			}
			challengerAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
			Common.displayAlertDialog(this, getString(R.string.serverunreachable));
		}
	}

	/**
	 * With isAvatar, the URL is the server base plus the path kept in prefs under "avatarId" + id.
	 * Otherwise it is the Graph API picture for id. Max width and height of 0 keep Volley from
	 * downscaling, and with no error listener a failed load leaves the current image in place.
	 */
	public void setImage(String id, final boolean isAvatar, final ImageView iView) {
		String url = null;
		if (isAvatar)
			url = "http://game-server.example/"+Common
					.loadPref(this, "avatarId" + id, null);
		else
			url = "https://graph.facebook.com/" + id + "/picture?type=normal";

		ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap arg0) {
				iView.setImageBitmap(arg0);
			}
		}, 0, 0, null, null);
		ir.setShouldCache(true);
		MyApplication.getInstance().addToRequestQueue(ir);
	}

	@Override
	public void onAnswerButtonClick(TextView view, int position) {
		System.out.println("onAnswerButtonClick");
		showPopup(view, position);
	}

	/**
	 * ansPosition indexes answersArray, so it must be 0 to 3. The answer id and guesser come from
	 * the adapter row at position. On success the tapped button shows the reply and stops taking
	 * clicks. The dashboard is flagged for refresh. This method does no online check; showPopup
	 * does it before calling.
	 */
	public void sendingChallengerReply(final TextView view, final int position,
			int ansPosition) {
		Common.displayProgress(ChallengerActivity.this);
		isServiceCallInProgress=true;
		JSONObject obj = new JSONObject();
		final String ans = answersArray[ansPosition];
		try {
			obj.put("answerId", challengerAdapter.getItem(position)
					.getLatestAnswerIdOfGuesser());
			obj.put("gameId", gameId);
			obj.put("guesserFacebookId", challengerAdapter.getItem(position)
					.getFacebookId());
			obj.put("challengerReply", answersArray[ansPosition]);
			obj.put("challengerFacebookId", Common.loadPref(this,
					"FaceBookID", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Common.jsonObjectRquest(WebService.getChallengerReply(), obj,
				new JsonObjectResponse() {

					@Override
					public void response(String response, boolean isSucces) {
						Common.stopProgressDialog();
						isServiceCallInProgress=false;
						if (isSucces) {
							view.setText(ans);
							view.setClickable(false);
							
							MyApplication.isUpdateDashboard=true;
						}
				
						System.out.println("response####" + response);

					}
				});
	}

	/**
	 * The built dialog is kept in clueDialog so both button handlers can check whether it is still
	 * showing. Text that is blank after trimming only shows a toast; other text is sent when
	 * online.
	 */
	@Override
	public void onClueButtonClick(final TextView view, final int position) {
		final EditText text = new EditText(this);

		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_DeviceDefault_Light_Dialog));

		dialog.setView(text);

		dialog.setTitle("Clue Answer");

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				if (clueDialog.isShowing()) {
					clueDialog.dismiss();
				}
			}
		});
		dialog.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				String clueAns = text.getText().toString();
				if(clueAns.trim().length()==0)
					 Toast.makeText(ChallengerActivity.this, "Please give a clue", Toast.LENGTH_SHORT).show();
				else{
					if (clueDialog.isShowing()) {
					dialog.dismiss();
					}
				

				if (Common
						.isOnline(ChallengerActivity.this)) {
					sendingClueReply(view, clueAns, position);
				} else {
					Common.displayAlertDialog(
									ChallengerActivity.this,
							"Internet Connection Required");
				}
				}
			}
		});
		clueDialog = dialog.create();
		
		clueDialog.show();
	}

	/**
	 * Posts without a progress dialog or the pending flag. An errorCode equal to
	 * Common.RESPONSE_SUCESS hides the clue button and flags the dashboard. An errorCode of "1"
	 * shows the server's errorMessage. Any other code or unparsable text changes nothing on
	 * screen.
	 */
	private void sendingClueReply(final TextView view, String clueAns,
			final int pos) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("gameId", gameId);
			obj.put("facebookId", challengerAdapter.getItem(pos)
					.getFacebookId());
			obj.put("clueResponse", clueAns);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Common.jsonObjectRquest(WebService.getClueResponse(), obj,
				new JsonObjectResponse() {

					@Override
					public void response(String responseText, boolean isSucces) {
						System.out.println("response***" + responseText);
						try {
							JSONObject response = new JSONObject(responseText);

							if (response.getString("errorCode").equalsIgnoreCase(
									Common.RESPONSE_SUCESS)) {
								view.setVisibility(View.GONE);
								
								
								MyApplication.isUpdateDashboard=true;
							} else if (response.getString("errorCode")
									.equalsIgnoreCase("1")) {
								Common.displayAlertDialog(ChallengerActivity.this,
										response.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button_view:
			// The back arrow and the system back key both reopen the dashboard before finishing.
			Common.openDashboard(this);
			finish();
			break;
		case R.id.challenge_more_frds:
			FlurryAgent.logEvent("ChallengeMoreFriends");
			// Limits a game to five guessers. With five ids in gameFriends, only the alert is
			// shown; with four, the friend picker can open.
			if(gameFriends.size()>=5){
				Common.displayAlertDialog(ChallengerActivity.this, getString(R.string.already_playing_with_5));
			}else{
			System.out.println("Session.getActiveSession() = " + Session.getActiveSession());
			
			if (Session.getActiveSession() != null) {
				Intent intent=new Intent(getApplicationContext(), ActiveList.class);
				Bundle bundle=new Bundle();
				bundle.putStringArrayList("gameFriends", gameFriends);
				bundle.putBoolean("isChallengeMoreFrds", true);
				bundle.putString("gameId", gameId);
				intent.putExtras(bundle);
				startActivity(intent);	
			} else {
				// With no active session, one is opened with the login UI allowed. Once it reports
				// opened, the callback runs this same click again, and the active-session branch
				// then launches ActiveList.
				Session.openActiveSession(this, true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						
						System.out.println(session.isOpened());
						System.out.println(state.isOpened());
						// signed in: the friend picker opens as it does with an active session
						if (session.isOpened()) {
							onClick(challenge_more_frds);
						}
					}
				});
			}
		}
			break;
		default:
			break;
		}
	}
	
	//to start playing Music service when screen appears.
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume::");
        if (Common.isMusicPlayerPlaying(this)) {
            MyApplication.getInstance().bindService(getApplicationContext());
        }
    }
    //to stop playing Music service when another screen appears.
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause::");
        if (Common.isMusicPlayerPlaying(this)) {
            MyApplication.getInstance().unBindService(getApplicationContext());
        }
        
		
    }
    
    /**
     * Otto subscriber, reachable only between the register call in onStart and the unregister call
     * in onStop. Any message that arrives while no request is pending flags the dashboard. Only
     * one addressed to ChallengerActivity for this gameId clears both lists and reloads on the UI
     * thread.
     */
    @Subscribe
	public void getMessage(Bundle bundle){
    	   if(!isServiceCallInProgress){
    		   
    		   MyApplication.isUpdateDashboard=true;
			
			if(bundle.getString("to").equalsIgnoreCase("ChallengerActivity")&&(bundle.getString("gameId").equalsIgnoreCase(gameId))){
				runOnUiThread(new Runnable() {
			         public void run() {
			        	 guesserList.clear();
			        	 gameFriends.clear();
			        	 getChallengerinfo();
			        	 challengerAdapter.notifyDataSetChanged();
					  }
				});
			}
		}
	}
    
    /**
     * Registration here must stay paired with the unregister in onStop, or the bus keeps
     * delivering to a stopped activity.
     */
    @Override
	protected void onStart() {
    	super.onStart();
    	MyApplication.bus.register(this);
    	FlurryAgent.onStartSession(this, getString(R.string.flurryAppId));
    	Log.d("ChallengerActivity", "onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.bus.unregister(this);
		FlurryAgent.onEndSession(this);

	}

	/**
	 * The answer list is sized before the PopupWindow is built, so totalHeight already holds the
	 * popup's height. The popup sits 160dp left of the button and is centred on the button's top.
	 * For example, with density 2, d is 320. With the button at (600, 800) and totalHeight 400,
	 * the popup lands at (280, 620).
	 */
	private void showPopup(final TextView view, final int position) {
		System.out.println("showPopup");
        View popuplayout = View.inflate(this, R.layout.dialogview, null);
        LinearLayout innerRootLayout =(LinearLayout)  popuplayout.findViewById(R.id.dialogroot); 
        ListView answersList= (ListView)popuplayout.findViewById(R.id.dialoglist);
       
        DialogAdapter answersAdapter=new DialogAdapter(this, answersArray,answersDescription);
        System.out.println(answersAdapter+"AnswerButtonValue");
        answersList.setAdapter(answersAdapter);
      
        answersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view2, final int pos,
					long arg3) {
				
				// The popup closes first, so each path below runs with it gone.
				popup.dismiss();
				System.out.println("dialog"+pos);
				if(Common.isOnline(ChallengerActivity.this)){
					final String ans=answersArray[pos];
					System.out.println("Answer is ="+ans);
		        // Bingo needs a second confirmation. Choosing No cancels and sends nothing, while
		        // the other replies are sent at once.
		        if(ans.equalsIgnoreCase("Bingo")){
	                	FlurryAgent.logEvent("BingoButtonClicked");
	                	System.out.println("Inside Bingo");
	                	new AlertDialog.Builder(new ContextThemeWrapper(ChallengerActivity.this,
	        					android.R.style.Theme_DeviceDefault_Light_Dialog))
	                    	.setTitle("Bingo Answer")
	                    	.setMessage("Are you sure you want to make this answer as Bingo")
	                    	.setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
	        		                public void onClick(DialogInterface dialog, int which) {
	        		                	System.out.println("Bingo Yes");
	        		                	sendingChallengerReply(view, position,pos);
	        		                	
	                    	}
	            	})
	                    	.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        	               public void onClick(DialogInterface dialog, int id) {
		        	                   dialog.cancel();
		        	               }
	                    	}).show();
	        		  
		        }else{
		        	sendingChallengerReply(view, position,pos);
				}
				}else{
					Common.displayAlertDialog(
							ChallengerActivity.this,
							"Internet Connection Required");
				}
	          
	        }
		});
        setListViewHeightBasedOnChildren(answersList);
        popup = new PopupWindow(popuplayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        
        int[] winLoc=new int[2];
        view.getLocationInWindow(winLoc);
        System.out.println("location[0] = "+winLoc[0]);
        System.out.println("location[0] = "+winLoc[1]);
        
        
        float density = getResources().getDisplayMetrics().density;
        int d = (int) (160 * density);
        
               
              
        // Outside touches and focus let a tap elsewhere or the back key close the popup. The
        // transparent background is what makes the outside touches work.
        popup.setOutsideTouchable(true); 
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
        // Removes default background.
        popup.setFocusable(true); 
        popup.showAtLocation(popuplayout,Gravity.NO_GRAVITY, winLoc[0]-d,winLoc[1]-(totalHeight/2)+20 );        
	}
	
	/**
	 * Sums the list's top and bottom padding and each row's measured height into totalHeight. It
	 * then sets the list height to that sum plus one divider between each pair of rows. For
	 * example, padding 10+10 and four rows of 50 give totalHeight 220; with divider 2 the height
	 * is 226. A null adapter returns with only the padding counted.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
        totalHeight = 0;
        totalHeight+=(listView.getPaddingTop()+listView.getPaddingBottom());
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
             // A single row view is reused as convertView for each position, so only heights are
             // kept, not the views.
             view = adapter.getView(i, view, listView);

            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
           
            totalHeight += view.getMeasuredHeight();
            
        }

        System.out.println("totalHeight = "+totalHeight);
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

	/**
	 * Runs when returning from GuesserReplies or ActiveList. Both lists are cleared first so the
	 * reload does not duplicate rows.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println(" inside onRestart");
	     	guesserList.clear();
		gameFriends.clear();
		getChallengerinfo();
		challengerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		Common.openDashboard(this);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result of the Facebook login UI back to the session that challenge more friends opened.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	
}
