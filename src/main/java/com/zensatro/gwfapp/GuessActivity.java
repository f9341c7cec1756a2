/*
 * Shows one player's guessing screen for a game: it posts the game id and the stored FaceBookID to
 * the guessersInfo service, and setGuessersinfo turns the reply into the challenger header, up to
 * four other guessers' avatars with reply counts, and this player's questions listed newest first
 * through a GuesserInfoSet adapter. The isYourTurn extra, the last reply and remainingSteps decide
 * whether the question box and lifelines show. Taps open hints or clues, post a question, or
 * resign after confirming; a successful post sets MyApplication.isUpdateDashboard and closes the
 * screen. isServiceCallInProgress is shared by the fetch, resign and the bus subscriber, so a bus
 * reload is skipped while a call is open; the bus is only registered between onStart and onStop.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.zensatro.adapters.GuesserInfoSet;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.models.GuesserInfo;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Get the Guesser Information
 * if your turn, create a question field
 * else reply not yet
 */

public class GuessActivity extends Activity implements View.OnClickListener {

	private String TAG;
	private ListView guessesList;
	private CircleImageView playerImage;
	private CircleImageView guessingWithImage1;
	private CircleImageView guessingWithImage2;
	private CircleImageView guessingWithImage3;
	private CircleImageView guessingWithImage4;
	private TextView playerName;
	private TextView category;
	private TextView timeStamp;
	private TextView guessingattempts1;
	private TextView guessingattempts2;
	private TextView guessingattempts3;
	private TextView guessingattempts4;
	private TextView guessingwithtext;
	private TextView yourTurnOrques;
	private TextView questionsRemain;
	private TextView yourCurrentQuesNum;
	private TextView lifeLines;
	private LinearLayout questionView;
	private LinearLayout otherGuessers;
	/**
	 * Number of entries in the last guesserInfo array; the current question number is this plus
	 * one, and it is sent to CluesActivity as serialNo.
	 */
	private int serialCount = 0;
	private ImageView bulbIcon;
	private TextView askQuestion;
	private EditText questionText;
	/**
	 * Set from gameInfo in each response, so it stays 0 until the first reply arrives;
	 * askQuestion, resign, lifeLines and the bus match all read it.
	 */
	private int gameId;
	private int categoryId;
	/**
	 * Remaining questions from remainingSteps; onResume adds 3 to it after an eraser is used.
	 */
	int rem = 0;
	/**
	 * Backing list the adapter shows; setGuessersinfo only appends, so a reload must clear it
	 * first or every guess would appear twice.
	 */
	ArrayList<GuesserInfo> gInfoList = new ArrayList<GuesserInfo>();
	GuesserInfoSet guesserAdapter;
	/**
	 * True from a guessersInfo or resign request until its callback runs; getMessage ignores bus
	 * messages while it is set.
	 */
	private boolean isServiceCallInProgress = false;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guessscreen);
		// Hides the shared header's logout control and shows its resign control, since both come
		// with the guessscreen layout.
		ImageView logout = (ImageView) findViewById(R.id.logout);
		logout.setVisibility(View.GONE);
		View back_btn = findViewById(R.id.back_button_view);
		back_btn.setOnClickListener(this);

		final TextView resign = (TextView) findViewById(R.id.resign);
		resign.setVisibility(View.VISIBLE);
		resign.setOnClickListener(this);

		// Views must be bound before any response reaches setGuessersinfo, which writes to nearly
		// all of them.
		initView();
		Log.d(TAG, "gameid>>> = "
				+ getIntent().getStringExtra("gameId") + "getIntent()"+ getIntent());
		// The first load takes isYourTurn from the intent, false when absent, and passes
		// isPnUpdate false; getMessage reloads with both true.
		getGuessersinfo(getIntent().getStringExtra("gameId"), Common.loadPref(
				GuessActivity.this, "FaceBookID", null), getIntent()
				.getBooleanExtra("isYourTurn", false), false);
		FlurryAgent.logEvent("MyGuessesInfo");
		bulbIcon.setOnClickListener(this);
		askQuestion.setOnClickListener(this);
		lifeLines.setOnClickListener(this);
		// The request above is asynchronous, and its callback ends with
		// guesserAdapter.notifyDataSetChanged, so the adapter must be created here before any
		// reply is delivered.
		guesserAdapter = new GuesserInfoSet(GuessActivity.this, gInfoList);
		guessesList.setAdapter(guesserAdapter);
	

	}

	private void initView() {
		playerImage = (CircleImageView) findViewById(R.id.playerimage);
		guessingWithImage1 = (CircleImageView) findViewById(R.id.imageView1);
		guessingWithImage2 = (CircleImageView) findViewById(R.id.imageView2);
		guessingWithImage3 = (CircleImageView) findViewById(R.id.imageView3);
		guessingWithImage4 = (CircleImageView) findViewById(R.id.imageView4);
		playerName = (TextView) findViewById(R.id.name);
		category = (TextView) findViewById(R.id.category);
		timeStamp = (TextView) findViewById(R.id.timestamp);
		guessingattempts1 = (TextView) findViewById(R.id.attempts1);
		guessingattempts2 = (TextView) findViewById(R.id.attempts2);
		guessingattempts3 = (TextView) findViewById(R.id.attempts3);
		guessingattempts4 = (TextView) findViewById(R.id.attempts4);
		guessingwithtext = (TextView) findViewById(R.id.guessingwithtext);
		yourTurnOrques = (TextView) findViewById(R.id.yourturnorques);
		questionsRemain = (TextView) findViewById(R.id.questionsremain);
		yourCurrentQuesNum = (TextView) findViewById(R.id.yourcurrentquesnum);
		lifeLines = (TextView) findViewById(R.id.lifelines);
		guessesList = (ListView) findViewById(R.id.guesslist);
		questionView = (LinearLayout) findViewById(R.id.yourquest);
		otherGuessers = (LinearLayout) findViewById(R.id.otherguessers);
		bulbIcon = (ImageView) findViewById(R.id.bulbicon);
		askQuestion = (TextView) findViewById(R.id.ask);
		questionText = (EditText) findViewById(R.id.question);
		otherGuessers.setVisibility(View.GONE);
		guessingwithtext.setVisibility(View.GONE);
		questionView.setVisibility(View.GONE);
		lifeLines.setVisibility(View.GONE);

	}

	/*
	 * get guesser info by calling web service
	 */

	private void getGuessersinfo(String gameId, String fbId, final boolean isYourTurn,
			final boolean isPnUpdate) {

		// Offline: only an alert is shown, no progress dialog opens and the in-progress flag stays
		// false.
		if (MyApplication.getInstance().isOnline(this)) {
			Common.displayProgress(this);
			// Raised before the request is queued and cleared in both listeners, so a failed call
			// does not block later bus reloads.
			isServiceCallInProgress = true;
			JSONObject jObj = new JSONObject();
			try {
				// A failed put is only printed; the request is still sent with whatever keys were
				// added.
				jObj.put("gameId", gameId);
				jObj.put("guesserFacebookId", fbId);

			} catch (JSONException e) {

				e.printStackTrace();
			}
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(
					Request.Method.POST,
					"http://game-server.example/ZensaTro/mobile/game/guessersInfo", jObj,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.d("response", response.toString());
							// The progress dialog is closed before parsing, so a parse failure in
							// setGuessersinfo does not leave it open.
							Common.stopProgressDialog();
							isServiceCallInProgress = false;
							setGuessersinfo(response, isYourTurn, isPnUpdate);

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Common.stopProgressDialog();

							// On error the screen keeps the defaults set in initView, with the
							// question box, lifelines and other guessers hidden.
							Common.displayAlertDialog(GuessActivity.this, getResources().getString(R.string.serverunreachable));
							isServiceCallInProgress = false;
							error.printStackTrace();
						}
					});

			MyApplication.getInstance().addToRequestQueue(jsonObjReq,
					"guess info");

		} else {
			Common.displayAlertDialog(GuessActivity.this,
					getString(R.string.offline));
		}
	}

	/*
	 * Set guesser information.
	 */

	public void setGuessersinfo(JSONObject response, boolean isYourTurn,
			boolean isPnUpdate) {

		// Every read below sits in one try: a missing key or wrong type stops filling at that
		// point, but notifyDataSetChanged at the end still runs, so any guesses appended before
		// the failure are shown.
		try {
			rem = response.getInt("remainingSteps");
			JSONObject challenger = response.getJSONObject("challenger");
			JSONObject gameInfo = response.getJSONObject("gameInfo");
			JSONArray otherGuessersInfo = response
					.getJSONArray("otherGuessersInfo");
			JSONArray guesserInfo = response.getJSONArray("guesserInfo");

			/*
			 * check YourTurn or not
			 */
			if (isYourTurn) {
				// This choice is provisional: the last-reply check below may hide the box again,
				// and an empty guess list shows it whatever the turn.
				yourTurnOrques.setText("Your Turn");
				questionView.setVisibility(View.VISIBLE);
				lifeLines.setVisibility(View.VISIBLE);
			} else {
				questionView.setVisibility(View.GONE);
				lifeLines.setVisibility(View.GONE);
				yourTurnOrques.setText("Your Questions");
			}
			/*
			 * set challenger name
			 */

			if (challenger.getString("name").contains(" ")) {
				// Only the part before the first space is shown, so a two-word name shows its
				// first word; a name with a leading space would show an empty string.
				playerName.setText(challenger.getString("name").split(" ")[0]);
			} else {
				playerName.setText(challenger.getString("name"));
			}

			// Avatar id "999" means a user picture: a facebookId starting with "tg" gets the
			// bundled nonavatar image, any other id loads its Graph picture. Other ids build a
			// server URL from the path stored under the preference key "avatarId" plus the id.
			// Offline, neither branch loads anything and the view keeps its current image.
			if (challenger.getString("avatarId").equalsIgnoreCase("999")
					&& Common.isOnline(GuessActivity.this)) {

				if (challenger.getString("facebookId").startsWith("tg")) {
					Picasso.with(GuessActivity.this).load(R.drawable.nonavatar)
							.placeholder(R.drawable.placeholder_loading)
							.into(playerImage);
				} else {
					Picasso.with(GuessActivity.this)
							.load("https://graph.facebook.com/"
									+ challenger.getString("facebookId")
									+ "/picture?type=normal")
							.placeholder(R.drawable.placeholder_loading)
							.into(playerImage);
				}
			} else {
				if (Common.isOnline(GuessActivity.this)) {
					Picasso.with(GuessActivity.this)
							.load("http://game-server.example/"
									+ Common.loadPref(GuessActivity.this,
											"avatarId"
													+ challenger
															.getString("avatarId"),
											null))
							.placeholder(R.drawable.placeholder_loading)
							.into(playerImage);
				}
			}

			// get last reply

			if (guesserInfo.length() != 0) {
				// The last array element is the newest guess, since the list loop below walks the
				// array backwards to put the newest first.
				int lastReplyIndex = guesserInfo.length() - 1;
				JSONObject lastguessjosn = guesserInfo
						.getJSONObject(lastReplyIndex);
				String strReply = lastguessjosn.getString("reply");
				int serial = lastguessjosn.getInt("serialNo");
				rem = response.getInt("remainingSteps");
				// Input is hidden while the last question awaits a reply, after a "Bingo" reply,
				// or when no questions remain; both string checks ignore case. Any other reply
				// keeps the turn-based visibility set above.
				if (strReply.equalsIgnoreCase("Not yet replied") || strReply.equalsIgnoreCase("Bingo") || rem == 0) {
					
					questionView.setVisibility(View.GONE);
					lifeLines.setVisibility(View.GONE);
				}
				
			} else {
				 // With no guesses yet the player may ask the first question even when isYourTurn
				 // was false.
				 questionView.setVisibility(View.VISIBLE);
				 lifeLines.setVisibility(View.VISIBLE);
				yourTurnOrques.setText("Your Turn");
			}

			category.setText(gameInfo.getString("categoryName"));
			timeStamp.setText(gameInfo.getString("timeofGameStartedTillToday"));
			// Overwrites the id the activity started with; later posts and bus matching use this
			// numeric value.
			gameId = gameInfo.getInt("gameId");
			categoryId = gameInfo.getInt("categoryId");

			// Each count from one to four hides the unused slots and fills the rest in order; a
			// longer array shows the row but fills no slot.
			if (otherGuessersInfo.length() > 0) {
				System.out.println("otherGuessersinfo" + otherGuessersInfo);
				otherGuessers.setVisibility(View.VISIBLE);
				guessingwithtext.setVisibility(View.VISIBLE);
				if (otherGuessersInfo.length() == 1) {
					guessingWithImage2.setVisibility(View.GONE);
					guessingWithImage3.setVisibility(View.GONE);
					guessingWithImage4.setVisibility(View.GONE);
					guessingattempts2.setVisibility(View.GONE);
					guessingattempts3.setVisibility(View.GONE);
					guessingattempts4.setVisibility(View.GONE);
					JSONObject obj = otherGuessersInfo.getJSONObject(0);
					setOne(obj);
				}
				if (otherGuessersInfo.length() == 2) {
					guessingWithImage3.setVisibility(View.GONE);
					guessingWithImage4.setVisibility(View.GONE);
					guessingattempts3.setVisibility(View.GONE);
					guessingattempts4.setVisibility(View.GONE);
					JSONObject obj1 = otherGuessersInfo.getJSONObject(0);
					JSONObject obj2 = otherGuessersInfo.getJSONObject(1);
					setOne(obj1);
					setTwo(obj2);

				}
				if (otherGuessersInfo.length() == 3) {
					guessingWithImage4.setVisibility(View.GONE);
					guessingattempts4.setVisibility(View.GONE);
					JSONObject obj1 = otherGuessersInfo.getJSONObject(0);
					JSONObject obj2 = otherGuessersInfo.getJSONObject(1);
					JSONObject obj3 = otherGuessersInfo.getJSONObject(2);
					setOne(obj1);
					setTwo(obj2);
					setThree(obj3);

				}
				if (otherGuessersInfo.length() == 4) {
					JSONObject obj1 = otherGuessersInfo.getJSONObject(0);
					JSONObject obj2 = otherGuessersInfo.getJSONObject(1);
					JSONObject obj3 = otherGuessersInfo.getJSONObject(2);
					// The fourth slot is filled inline with the same rules setOne applies to the
					// first slot.
					JSONObject obj = otherGuessersInfo.getJSONObject(3);
					setOne(obj1);
					setTwo(obj2);
					setThree(obj3);
					try {

						if (obj.getString("avatarId").equalsIgnoreCase("999")
								&& Common.isOnline(GuessActivity.this)) {

							if (obj.getString("facebookId").startsWith("tg")) {
								Picasso.with(GuessActivity.this)
										.load(R.drawable.nonavatar)
										.placeholder(
												R.drawable.placeholder_loading)
										.into(guessingWithImage4);
							} else {
								Picasso.with(GuessActivity.this)
										.load("https://graph.facebook.com/"
												+ obj.getString("facebookId")
												+ "/picture?type=normal")
										.placeholder(
												R.drawable.placeholder_loading)
										.into(guessingWithImage4);
							}
							// Status "1" dims the avatar to half opacity; the opacity is only set
							// in this user-picture branch, so server avatars keep their current
							// opacity.
							if (obj.getString("guesserStatus").equalsIgnoreCase(
									"1")) {
								guessingWithImage4.setAlpha(0.5f);
								System.out.println("its applying set alpla 4");
							} else {
								guessingWithImage4.setAlpha(1.0f);
							}

						} else {
							if (Common.isOnline(GuessActivity.this)) {
								Picasso.with(GuessActivity.this)
										.load("http://game-server.example/"
												+ Common.loadPref(
														GuessActivity.this,
														"avatarId"
																+ obj.getString("avatarId"),
														null))
										.placeholder(
												R.drawable.placeholder_loading)
										.into(guessingWithImage4);
							}

						}

						// noOfReplies is shown as the raw string the server sends.
						guessingattempts4.setText(obj
								.getString("noOfReplies"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} else {
				otherGuessers.setVisibility(View.GONE);
				guessingwithtext.setVisibility(View.GONE);
			}
			// After the loop this holds index 0, the oldest entry, which is what the serialNo read
			// below logs.
			JSONObject guessjos = null;
			// newest guesses first
			for (int i = guesserInfo.length() - 1; i >= 0; i--) {
				// With three entries the loop visits indices 2, 1 and 0, appending each as a new
				// GuesserInfo to gInfoList.
				GuesserInfo gf = new GuesserInfo();
				guessjos = guesserInfo.getJSONObject(i);
				gf.setReply(guessjos.getString("reply"));
				gf.setSerialNo(guessjos.getInt("serialNo"));
				gf.setTime(guessjos.getString("time"));
				gf.setText(guessjos.getString("text"));
				gInfoList.add(gf);
			}
			serialCount = guesserInfo.length();
			if (guesserInfo.length() != 0) {
				int serial = guessjos.getInt("serialNo");
				Log.d("serialNo ::", serial + "");
				rem = response.getInt("remainingSteps");
				Log.d("remainingSteps ::", rem + "");

				questionsRemain.setText("You have " + rem
						+ " Question(s) Remaining.");
				if (isYourTurn) {
					// The question about to be asked follows the ones already in the list, e.g.
					// three guesses give "4"; when it is not the player's turn the field keeps its
					// previous text.
					int currentQuestionAking = serialCount + 1;
					yourCurrentQuesNum.setText(currentQuestionAking + "");
					
				}
			}
			// With no guesses the count shows the remainingSteps value read at the top, and the
			// question number is always 1.
			if (guesserInfo.length() == 0) {
				questionsRemain
						.setText("You have " + rem + " Questions Remaining.");
				yourCurrentQuesNum.setText("1");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs outside the try, so the list refreshes even when parsing stopped early.
		guesserAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the first other-guesser slot from one object: picks an avatar source as in the
	 * challenger header, dims the picture when guesserStatus is "1", then shows noOfReplies. A
	 * JSON failure is only printed and leaves later fields of that slot unset.
	 */
	private void setOne(JSONObject obj) {
		try {
			if (obj.getString("avatarId").equalsIgnoreCase("999")
					&& Common.isOnline(GuessActivity.this)) {

				if (obj.getString("facebookId").startsWith("tg")) {
					Picasso.with(GuessActivity.this)
							.load(R.drawable.nonavatar)
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage1);
				} else {
					Picasso.with(GuessActivity.this)
							.load("https://graph.facebook.com/"
									+ obj.getString("facebookId")
									+ "/picture?type=normal")
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage1);
				}
				if (obj.getString("guesserStatus").equalsIgnoreCase("1")) {
					guessingWithImage1.setAlpha(0.5f);
					System.out.println("its applying set alpla 1");
				} else {
					guessingWithImage1.setAlpha(1.0f);
				}

			} else {
				if (Common.isOnline(GuessActivity.this)) {
					Picasso.with(GuessActivity.this)
							.load("http://game-server.example/"
									+ Common.loadPref(
											GuessActivity.this,
											"avatarId"
													+ obj.getString("avatarId"),
											null))
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage1);
				}

			}
			guessingattempts1.setText(obj.getString("noOfReplies"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same rules as setOne, applied to the second slot's image and reply count.
	 */
	private void setTwo(JSONObject obj) {

		try {

			if (obj.getString("avatarId").equalsIgnoreCase("999")
					&& Common.isOnline(GuessActivity.this)) {

				if (obj.getString("facebookId").startsWith("tg")) {
					Picasso.with(GuessActivity.this)
							.load(R.drawable.nonavatar)
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage2);
				} else {
					Picasso.with(GuessActivity.this)
							.load("https://graph.facebook.com/"
									+ obj.getString("facebookId")
									+ "/picture?type=normal")
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage2);
				}
				if (obj.getString("guesserStatus").equalsIgnoreCase("1")) {
					guessingWithImage2.setAlpha(0.5f);
					System.out.println("its applying set alpla 2");
				} else {
					guessingWithImage2.setAlpha(1.0f);
				}

			} else {
				if (Common.isOnline(GuessActivity.this)) {
					Picasso.with(GuessActivity.this)
							.load("http://game-server.example/"
									+ Common.loadPref(
											GuessActivity.this,
											"avatarId"
													+ obj.getString("avatarId"),
											null))
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage2);
				}

			}
			guessingattempts2.setText(obj.getString("noOfReplies"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same rules as setOne, applied to the third slot's image and reply count.
	 */
	private void setThree(JSONObject obj) {
		try {

			if (obj.getString("avatarId").equalsIgnoreCase("999")
					&& Common.isOnline(GuessActivity.this)) {

				if (obj.getString("facebookId").startsWith("tg")) {
					Picasso.with(GuessActivity.this)
							.load(R.drawable.nonavatar)
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage3);
				} else {
					Picasso.with(GuessActivity.this)
							.load("https://graph.facebook.com/"
									+ obj.getString("facebookId")
									+ "/picture?type=normal")
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage3);
				}
				if (obj.getString("guesserStatus").equalsIgnoreCase("1")) {
					guessingWithImage3.setAlpha(0.5f);
					System.out.println("its applying set alpla 3");
				} else {
					guessingWithImage3.setAlpha(1.0f);
				}

			} else {
				if (Common.isOnline(GuessActivity.this)) {
					Picasso.with(GuessActivity.this)
							.load("http://game-server.example/"
									+ Common.loadPref(
											GuessActivity.this,
											"avatarId"
													+ obj.getString("avatarId"),
											null))
							.placeholder(R.drawable.placeholder_loading)
							.into(guessingWithImage3);
				}

			}
			guessingattempts3.setText(obj.getString("noOfReplies"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setImage(String id, boolean isAvatar, final ImageView iView) {

		if (MyApplication.getInstance().isOnline(GuessActivity.this)) {
			String url = null;
			if (isAvatar) {
				url = "http://game-server.example/"
						+ Common.loadPref(GuessActivity.this, "avatarId" + id,
								null);
			} else {
				url = "https://graph.facebook.com/" + id + "/picture?type=normal";
			}
			ImageRequest ir = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							iView.setImageBitmap(bitmap);
						}
					}, 0, 0, null, null);
			ir.setShouldCache(true);
			MyApplication.getInstance().addToRequestQueue(ir);
		} else {
			Common.displayAlertDialog(GuessActivity.this,
					getString(R.string.offline));
		}
	}

	@Override
	public void onClick(View v) {
		// Each action logs its analytics event after starting its work; the back view returns to
		// the dashboard before closing this screen.
		switch (v.getId()) {

		case R.id.bulbicon: 
			trendingQuestions();
			FlurryAgent.logEvent("HintsForGuesserClick");
			break;
		case R.id.lifelines: 
			lifeLines();
			FlurryAgent.logEvent("GuesserChooselifesClick");
			break;
		case R.id.ask:
			askQuestion();
			FlurryAgent.logEvent("AskClick");
			break;
		case R.id.back_button_view:
			Common.openDashboard(GuessActivity.this);
			finish();
			break;
		case R.id.resign:
			FlurryAgent.logEvent("GuesserResignClick");
			// Resigning needs confirmation: only Ok calls resign, while Cancel or a tap outside
			// the cancelable dialog does nothing.
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder1.setTitle(getString(R.string.app_name));
			builder1.setMessage("Are you sure you want to resign the game");
			builder1.setCancelable(true);
			builder1.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							resign();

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
		}
	}

	/*
	 * Ask question to the challenger
	 */

	private void askQuestion() {
		// Posts the question typed in the box to guesserReply. Empty text sends nothing and shows
		// no message; text of spaces still counts as non-empty and is sent.
		Log.d("asked question", "this is new");

		final String ques = questionText.getText().toString();
		Log.d("asked question", "question length::" + ques);

		if (ques.length() > 0) {

			JSONObject obj = new JSONObject();

			try {
				// gameId is sent as a string here, while resign sends it as a number.
				obj.put("gameId", Integer.toString(gameId));
				obj.put("guesserFacebookId",
						Common.loadPref(GuessActivity.this, "FaceBookID", null));
				obj.put("text", ques);
				Common.jsonObjectRquest("http://game-server.example/ZensaTro/mobile/game/guesserReply", obj, new JsonObjectResponse() {

					@Override
					public void response(String response, boolean isSucces) {
						// The success flag is not checked; any reply that is not JSON ends in the
						// catch below with a server alert.
						try {
							JSONObject response1 = new JSONObject(response);
							if (Common.RESPONSE_SUCESS.equalsIgnoreCase(response1
									.getString("errorCode"))) {
								// Marks the dashboard for refresh before closing, so the question
								// just sent shows there.
								MyApplication.isUpdateDashboard = true;
								finish();

							} else {
								Common.displayAlertDialog(GuessActivity.this, ""+response1
										.getString("errorMessage"));
								Log.d("Error", ""+response1
										.getString("errorMessage"));
							}
						} catch (JSONException e) {
							// a failed call's text is no JSON either: the question was not sent
							e.printStackTrace();
							Common.displayAlertDialog(GuessActivity.this, getString(R.string.serverunreachable));
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressWarnings("unused")
	private void displayVungleAd(){
	}

	private void trendingQuestions() {
		// Request code 100 ties the hint screen's result to onActivityResult, which copies the
		// chosen question into the box.
		Intent intent = new Intent(GuessActivity.this,
				TrendingQuestions.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("categoryHint", false);
		startActivityForResult(intent, 100);

	}

	private void lifeLines() {

		Intent intent = new Intent(GuessActivity.this, CluesActivity.class);
		// serialCount is the number of guesses loaded so far, 0 before the first response.
		intent.putExtra("serialNo", serialCount);
		intent.putExtra("gameId", gameId);
		intent.putExtra("guesserFacebookId", Common.loadPref(
				GuessActivity.this, "FaceBookID", null));

		startActivity(intent);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply for code 100 is read; it replaces any text already typed.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				questionText.setText(data.getStringExtra("question"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume::");
		// Binding here and unbinding in onPause keep the music service bound only while the screen
		// is in front.
		if(Common.isMusicPlayerPlaying(this)){
			MyApplication.getInstance().bindService(getApplicationContext());
			}
		
		// The flag is cleared first so later resumes do not add again; with 2 questions left the
		// text becomes "You have 5 Question(s) Remaining.".
		if(MyApplication.isEraserUsed){
			MyApplication.isEraserUsed = false;
			int added=rem+3;
			// a second eraser before the screen reloads counts from here
			rem=added;
			Log.d("OnResume::::","remaining="+rem);
			Log.d("OnResume::::","added 3="+added);
			questionsRemain
			.setText("You have " + added
					+ " Question(s) Remaining.");	
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause::");
		if(Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().unBindService(getApplicationContext());
		}

	}


	
	/**
	 * Posts gameId and the stored FaceBookID to the resign service. Raising
	 * isServiceCallInProgress keeps bus reloads away until the reply; on a success code the
	 * dashboard is flagged for refresh and the screen closes, any other code shows the server's
	 * errorMessage.
	 */
	private void resign(){
		if(Common.isOnline(this)){
			Common.displayProgress(this);
			isServiceCallInProgress = true;
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("gameId", gameId);
				jObj.put("guesserFacebookId", Common.loadPref(this, "FaceBookID", null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Common.jsonObjectRquest("http://game-server.example/ZensaTro/mobile/game/resign", jObj, new JsonObjectResponse() {
				
				@Override
				public void response(String response, boolean isSuccess) {
					// The dialog and flag are reset before the success check, so every reply path,
					// failed or not, unblocks the screen.
					Common.stopProgressDialog();
					isServiceCallInProgress=false;
					System.out.println("resign"+response);
					if(isSuccess){
						try {
							JSONObject response1=new JSONObject(response);
							if(response1.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS)){
								MyApplication.isUpdateDashboard=true;
								finish();
							}else{
								Common.displayAlertDialog(GuessActivity.this, response1.getString("errorMessage"));
							}
						} catch (JSONException e) {
							// A reply that is not JSON is only printed, leaving the player on this
							// screen with no message.
							e.printStackTrace();
						}
					}else{
						Common.displayAlertDialog(GuessActivity.this, "Network problem");
					}
				}
			});
		}else{
			Common.displayAlertDialog(this, "Internet Connection Required");
		}
	}
	
	/*
	 * Reloads the guesses when a bus message for this game arrives.
	 */
	@Subscribe public void getMessage(Bundle b){
		

		// The dashboard is flagged for refresh even when this message is ignored. A message that
		// arrives during an open call is dropped, not queued; otherwise it must name this screen
		// in "to" and carry this game's id as text, e.g. "42" for gameId 42.
		MyApplication.isUpdateDashboard=true;
		
		if(!isServiceCallInProgress){
			
			if(b.getString("to").equalsIgnoreCase("GuessActivity")){
				
				if(b.getString("gameId").equalsIgnoreCase(String.valueOf(gameId))){
					
					// Clearing first keeps the reload from duplicating entries, and the notify
					// below shows an empty list until the reply arrives; if the device is offline
					// the list stays empty with an alert.
					gInfoList.clear();
					getGuessersinfo(b.getString("gameId"), Common.loadPref(GuessActivity.this, "FaceBookID", null),
							true,true);
					guesserAdapter.notifyDataSetChanged();
				
				}				
			}			
		}		
	}
	
	/*
	 * flurry start, bus subscription
	 * 
	 * */
	
	@Override
	protected void onStart() {
		super.onStart();
		// Messages posted while the screen is stopped are never received, so a change made then
		// only shows after a reload.
		MyApplication.bus.register(this);
		FlurryAgent.onStartSession(this, getString(R.string.flurryAppId));
		 Log.d("GuesserActivity", "onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.bus.unregister(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// Opens the dashboard first, then the default back handling closes this screen.
		Common.openDashboard(GuessActivity.this);
		super.onBackPressed();
	}
}
