/*
 * Fetches the dashboard from the status service and shows it through GameListSeparator. getStatus
 * posts the player's saved id, and parseResponse saves coins and the free-coin countdown, then
 * rebuilds gameList: the two fixed rows, a header and rows for each non-empty yourTurn and
 * theirTurn array, then history behind its own header. onListItemSelection turns a tap into a
 * screen from the row's type and flags, while joinRandomGame asks the server for a game and opens
 * it. Bus messages trigger getStatus only between onResume and onPause, when the activity is
 * registered.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.zensatro.adapters.GameListSeparator;
import com.zensatro.listeners.GameListItemSelection;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.models.YourTurn;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard: a new-game row, a random-game row, then the games of the player's turn, of their
 * turn and of history. The list is fetched when the screen opens, on resume while
 * MyApplication.isUpdateDashboard is set, and on every bus message.
 */
public class MainActivity extends Activity implements GameListItemSelection, View.OnClickListener {

	/**
	 * Row kinds kept in YourTurn.type; onListItemSelection branches on them, and separator rows
	 * fall through its switch with no action.
	 */
	private final int NEWGAME_TYPE = 0;
	private final int RANDOMGAME_TYPE = 1;
	private final int SEPARATOR_TYPE = 2;
	private final int LISTITEM_TURN = 3;
	private LinearLayout coins_layout;
	/**
	 * Built in place by parseResponse and shared with gameListAdapter, which was given this same
	 * list object.
	 */
	private ArrayList<YourTurn> gameList = new ArrayList<YourTurn>();
	private GameListSeparator gameListAdapter;
	/**
	 * Free-coin countdown from the last status, passed to NewAppFriends; both stay 0 until a
	 * status has been parsed.
	 */
	private int minute, secs;
	private String TAG = MainActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		coins_layout = (LinearLayout) findViewById(R.id.coins_layout);
		findViewById(R.id.corner_button_view).setOnClickListener(this);
		gameListAdapter = new GameListSeparator(this, gameList, this);
		((ListView) findViewById(R.id.gamelist)).setAdapter(gameListAdapter);
		Common.addCoinsView(coins_layout, this);
		// The first onResume fetches the list.
		MyApplication.isUpdateDashboard = true;
	}

	private void getStatus() {
		// Nothing is sent unless isOnline returns true, so an offline resume keeps showing the old
		// list.
		if (MyApplication.getInstance().isOnline(this)) {
			Common.displayProgress(this);
			JSONObject jObj = new JSONObject();
			try {
				// The player's own id goes under the challenger key; if none is saved, loadPref
				// gives null and put drops the key.
				jObj.put("challenger", Common.loadPref(this, "FaceBookID", null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Common.jsonObjectRquest(WebService.status, jObj, new JsonObjectResponse() {

				@Override
				public void response(String response, boolean isSuccess) {
					Common.stopProgressDialog();
					if (isSuccess) {
						parseResponse(response);
					} else {
						Common.displayAlertDialog(MainActivity.this, getString(R.string.serverunreachable));
					}
				}
			});
		}
	}

	private void parseResponse(String result) {
		try {
			JSONObject response = new JSONObject(result);
			// Coins are saved first, so they update even if a later field is missing and parsing
			// stops.
			Common.savePref(this, Common.COINS_VALUE, response.getString("coins"));
			minute = response.getInt("nextFreeCoinMinutes");
			secs = response.getInt("nextFreeCoinSeconds");
			JSONObject myChallengesGuesses = response.getJSONObject("myChallengesGuesses");

			// Clearing and refilling keeps the list object the adapter holds, so
			// notifyDataSetChanged is enough to redraw.
			gameList.clear();
			addRow(NEWGAME_TYPE, getString(R.string.dashboard_new_game));
			addRow(RANDOMGAME_TYPE, getString(R.string.dashboard_random_game));
			// Example: two yourTurn games and an empty theirTurn give new game, random game, the
			// your-turn header and two turn rows, with no their-turn header.
			addTurns(myChallengesGuesses.getJSONArray("yourTurn"), getString(R.string.dashboard_your_turn), true);
			addTurns(myChallengesGuesses.getJSONArray("theirTurn"), getString(R.string.dashboard_their_turn), false);
			JSONArray history = response.getJSONArray("history");
			if (history.length() > 0) {
				addRow(SEPARATOR_TYPE, getString(R.string.dashboard_history));
			}
			for (int i = 0; i < history.length(); i++) {
				gameList.add(historyItem(history.getJSONObject(i)));
			}
			gameListAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The coin view is rebuilt after the try, so it shows the saved count even when parsing
		// failed.
		coins_layout.removeAllViews();
		Common.addCoinsView(coins_layout, this);
	}

	private void addRow(int type, String headerName) {
		// Fixed and header rows carry only a type and a name.
		YourTurn row = new YourTurn();
		row.setType(type);
		row.setHeaderName(headerName);
		gameList.add(row);
	}

	/**
	 * A header, then one row a game. isQuestion marks the games the player challenged.
	 */
	private void addTurns(JSONArray turns, String headerName, boolean isYourTurn) throws JSONException {
		if (turns.length() > 0) {
			addRow(SEPARATOR_TYPE, headerName);
		}
		for (int i = 0; i < turns.length(); i++) {
			JSONObject arrayObj = turns.getJSONObject(i);
			YourTurn turn = new YourTurn();
			turn.setType(LISTITEM_TURN);
			// isYourTurn is later passed to GuessActivity for rows that are neither history nor
			// questions.
			turn.setYourTurn(isYourTurn);
			turn.setGameId(arrayObj.getString("gameId"));
			turn.setCategory(arrayObj.getString("category"));
			turn.setTimestampOrGameDateTime(arrayObj.getString("timestamp"));
			turn.setquestionOrLatestAns(arrayObj.getString("questionOrLatestAns"));
			turn.setFacebookId(arrayObj.getString("facebookId"));
			turn.setAvatarId(arrayObj.getString("avatarId"));
			turn.setIsQuestion(arrayObj.getBoolean("isQuestion"));
			// isNull is true for a missing key as well as a JSON null, so either leaves the step
			// unavailable, where getString alone would throw on a missing key.
			if (arrayObj.isNull("currentStep")) {
				turn.setCurrentStepAvailable(false);
			} else {
				turn.setCurrentStepAvailable(true);
				turn.setCurrentStep(arrayObj.getString("currentStep"));
			}
			gameList.add(turn);
		}
	}

	/**
	 * Reads a history entry as GcmIntentService.parseResponse does, with the challenger's id that GameOver needs.
	 */
	private YourTurn historyItem(JSONObject arrayObj) throws JSONException {
		YourTurn histroyObject = new YourTurn();
		histroyObject.setType(LISTITEM_TURN);
		histroyObject.setIshistory(true);
		histroyObject.setGameId(arrayObj.getString("gameId"));
		histroyObject.setChallengerName(arrayObj.getString("challengerName"));
		histroyObject.setAvatarId(arrayObj.getString("avatarId"));
		histroyObject.setCategory(arrayObj.getString("category"));
		histroyObject.setChallengeWord(arrayObj.getString("challengeWord"));
		histroyObject.setChallengerAvatarId(arrayObj.getString("challengerAvatarId"));
		histroyObject.setChallengerFacebookId(arrayObj.getString("challengerFacebookId"));
		histroyObject.setFacebookId(arrayObj.getString("facebookId"));
		histroyObject.setMessage(arrayObj.getString("message"));
		histroyObject.setScore(arrayObj.getString("score"));
		histroyObject.setStatus(arrayObj.getString("status"));
		histroyObject.setTimestampOrGameDateTime(arrayObj.getString("timestamp"));
		if (arrayObj.isNull("curretStep")) {
			histroyObject.setCurrentStepAvailable(false);
		} else {
			histroyObject.setCurrentStepAvailable(true);
			histroyObject.setCurrentStep(arrayObj.getString("curretStep"));
		}
		// Gson maps the guesserInfo array to StatusModel objects through a TypeToken, since the
		// generic list type is otherwise lost at run time; a missing or null value leaves the
		// guesser info unset.
		if (arrayObj.has("guesserInfo") && !arrayObj.isNull("guesserInfo")) {
			Type listType = new TypeToken<List<YourTurn.StatusModel>>() {
			}.getType();
			ArrayList<YourTurn.StatusModel> statusModel = new Gson().fromJson(
					arrayObj.getJSONArray("guesserInfo").toString(), listType);
			histroyObject.setGuesserInfo(statusModel);
		}
		// winnerName is optional and stays unset when absent.
		if (arrayObj.has("winnerName")) {
			histroyObject.setWinnerName(arrayObj.getString("winnerName"));
		}
		return histroyObject;
	}

	@Override
	public void onListItemSelection(int position) {
		// The adapter's item at this position is a gameList entry, so its type decides the screen.
		YourTurn item = gameListAdapter.getItem(position);
		switch (item.getType()) {
		case NEWGAME_TYPE:
			Intent newGame = new Intent(this, NewAppFriends.class);
			newGame.putExtra("minute", minute);
			newGame.putExtra("secs", secs);
			startActivity(newGame);
			FlurryAgent.logEvent("DashboardNewGameClick");
			break;

		case RANDOMGAME_TYPE:
			joinRandomGame();
			FlurryAgent.logEvent("DashboardRandomGameClick");
			break;

		case LISTITEM_TURN:
			Intent intent;
			// History is checked first, so a history row opens GameOver whatever its isQuestion
			// says; other rows split into the challenger and guesser screens.
			if (item.isIshistory()) {
				intent = new Intent(this, GameOver.class);
				// The whole row goes in the extra, so YourTurn must be Serializable or Parcelable
				// for this call to compile.
				intent.putExtra("yourTurn", item);
			} else if (item.isQuestion()) {
				intent = new Intent(this, ChallengerActivity.class);
				intent.putExtra("gameId", item.getGameId());
			} else {
				intent = new Intent(this, GuessActivity.class);
				intent.putExtra("gameId", item.getGameId());
				intent.putExtra("isYourTurn", item.isYourTurn());
			}
			startActivity(intent);
			break;
		}
	}

	/**
	 * Only errorCode "0" and "1" are handled. On "0" the guesser screen opens for the game joined.
	 */
	private void joinRandomGame() {
		if (MyApplication.getInstance().isOnline(this)) {
			Common.displayProgress(this);
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("facebookId", Common.loadPref(this, "FaceBookID", null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Common.jsonObjectRquest(WebService.joinRandomGame, jObj, new JsonObjectResponse() {

				@Override
				public void response(String response, boolean isSuccess) {
					Common.stopProgressDialog();
					if (isSuccess) {
						try {
							JSONObject responseObj = new JSONObject(response);
							if (responseObj.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS)) {
								Intent intent = new Intent(MainActivity.this, GuessActivity.class);
								intent.putExtra("gameId", responseObj.getString("gameId"));
								// A joined random game opens as the player's turn.
								intent.putExtra("isYourTurn", true);
								startActivity(intent);
							} else if (responseObj.getString("errorCode").equalsIgnoreCase("1")) {
								Common.displayAlertDialog(MainActivity.this, responseObj.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Common.displayAlertDialog(MainActivity.this, getString(R.string.serverunreachable));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.corner_button_view:
			startActivity(new Intent(this, Settings.class));
			break;
		}
	}

	/*
	 * GcmIntentService posts from its own thread, so the list is fetched on the main thread.
	 */
	@Subscribe
	public void getMessage(Bundle bundle) {
		runOnUiThread(new Runnable() {
			public void run() {
				getStatus();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume::");
		// Registering here and unregistering in onPause limits bus refreshes to while the
		// dashboard is in front.
		MyApplication.bus.register(this);
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().bindService(getApplicationContext());
		}
		if (MyApplication.isUpdateDashboard) {
			// The flag is cleared before fetching, so each time it is set yields one fetch on the
			// next resume.
			MyApplication.isUpdateDashboard = false;
			getStatus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause::");
		MyApplication.bus.unregister(this);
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
