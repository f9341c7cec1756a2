/*
 * Checks how MainActivity's game list sorts and labels games. Each game is first built on the
 * server with call, the way the other players' apps would build it. Dashboard then opens the
 * screen, taps every game row in turn and keeps, per game id, a one-line summary and the intent
 * the tap started, so tests compare whole rows as strings. signInPlayers runs before every test,
 * so BOB and CAT exist before any game names them. Positions 0 and 1 of the list are the new-game
 * and random-game entries; headers and game rows follow from position 2.
 */
package com.zensatro.gwfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatro.models.YourTurn;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends StandInTest {

	private static final String BOB = "2001", CAT = "2002";

	@Test
	public void dashboardListsGamesUnderTheirHeadersAndOpensThem() throws Exception {
		// FB_ID is the challenger and BOB has asked, so the reply is owed here: expected under
		// Your turn, showing the word OWL with no badge.
		String mine = game(FB_ID, BOB);
		ask(mine, BOB, "Is it big?");
		String answered = game(BOB, FB_ID);
		ask(answered, FB_ID, "Is it red?");
		// BOB answers question 1 with No, giving badge 1 and the text No. The reveal lifeline is
		// the only one spent in this test, so the coin count read below is what it leaves.
		reply(answered, BOB, FB_ID, "No");
		call("lifeline/reveal", new JSONObject().put("gameId", answered).put("guesserFacebookId", FB_ID));
		String asked = game(CAT, FB_ID);
		ask(asked, FB_ID, "Is it old?");
		String resigned = game(BOB, FB_ID);
		call("game/resign", new JSONObject().put("gameId", resigned).put("guesserFacebookId", FB_ID));
		Dashboard dashboard = new Dashboard();

		// GuessActivity rows end in their isYourTurn extra: true here, where FB_ID must ask again,
		// and false for asked, where CAT still owes the reply.
		assertEquals("Your turn -:OWL ChallengerActivity", dashboard.rows.get(mine));
		assertEquals("Your turn 1:No GuessActivity true", dashboard.rows.get(answered));
		assertEquals("Their turn 1:Is it old? GuessActivity false", dashboard.rows.get(asked));
		assertEquals("History -:You resigned GameOver", dashboard.rows.get(resigned));
		LinearLayout coins = dashboard.main.findViewById(R.id.coins_layout);
		assertEquals("8", ((TextView) coins.getChildAt(coins.getChildCount() - 1)).getText().toString());
		GameOver over = Robolectric.buildActivity(GameOver.class, dashboard.opened.get(resigned)).setup().get();
		assertEquals("Oops! You lost the challenge.", ((TextView) over.findViewById(R.id.message1)).getText().toString());

		// Row 0 starts the new-game options with a minute extra, here 29, which NewAppFriends
		// counts down from.
		Intent newGame = dashboard.tap(0);
		assertEquals(NewAppFriends.class.getName(), newGame.getComponent().getClassName());
		assertEquals(29, newGame.getIntExtra("minute", -1));
		dashboard.main.findViewById(R.id.corner_button_view).performClick();
		assertEquals(Settings.class.getName(), shadowOf(dashboard.main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The player's turn is where the player has to act: a challenger replies, a guesser asks. */
	@Test
	public void gamesSitInTheSectionOfWhoeverMustAct() throws Exception {
		// Three games with FB_ID as challenger. Nobody has asked in the first, and BOB's question
		// is answered in the second. In the third, BOB and CAT guess, BOB is answered and CAT asks
		// for a clue, which leaves FB_ID to act.
		String notAsked = game(FB_ID, BOB), replied = game(FB_ID, BOB), clueAsked = game(FB_ID, BOB, CAT);
		ask(replied, BOB, "Is it big?");
		reply(replied, FB_ID, BOB, "Yes");
		ask(clueAsked, BOB, "Is it big?");
		reply(clueAsked, FB_ID, BOB, "Yes");
		call("lifeline/clue", new JSONObject().put("gameId", clueAsked).put("guesserFacebookId", CAT));
		// In toAsk nobody has asked yet. myClue has question 1 answered No and then a clue asked
		// for, which keeps the turn with FB_ID. won ends on Bingo, and unsolved ends when its only
		// guesser resigns.
		String toAsk = game(BOB, FB_ID), myClue = game(BOB, FB_ID), won = game(BOB, FB_ID), unsolved = game(FB_ID, BOB);
		ask(myClue, FB_ID, "Is it red?");
		reply(myClue, BOB, FB_ID, "No");
		call("lifeline/clue", new JSONObject().put("gameId", myClue).put("guesserFacebookId", FB_ID));
		ask(won, FB_ID, "Is it an owl?");
		reply(won, BOB, FB_ID, "Bingo");
		call("game/resign", new JSONObject().put("gameId", unsolved).put("guesserFacebookId", BOB));
		Map<String, String> rows = new Dashboard().rows;

		assertEquals("Their turn -:OWL ChallengerActivity", rows.get(notAsked));
		assertEquals("Their turn -:OWL ChallengerActivity", rows.get(replied));
		assertEquals("Your turn -:OWL ChallengerActivity", rows.get(clueAsked));
		assertEquals("Your turn -:Ask your first question GuessActivity true", rows.get(toAsk));
		assertEquals("Your turn 1:No GuessActivity true", rows.get(myClue));
		assertEquals("History -:You won GameOver", rows.get(won));
		assertEquals("History -:Nobody solved it GameOver", rows.get(unsolved));
	}

	@Test
	public void joinsARandomGameFromTheDashboard() throws Exception {
		String random = call("game/random/create", new JSONObject().put("categoryId", 3).put("question", "CHESS")
				.put("facebookId", BOB)).getString("gameId");
		Dashboard dashboard = new Dashboard();
		// Row 1 joins a random game; the intent it starts carries the joined game's id and lets
		// FB_ID ask first.
		Intent guess = dashboard.tap(1);
		assertEquals(GuessActivity.class.getName(), guess.getComponent().getClassName());
		assertEquals(random, guess.getStringExtra("gameId"));
		assertTrue(guess.getBooleanExtra("isYourTurn", false));
	}

	/** The player's own random game is not one to join. */
	@Test
	public void noRandomGameToJoinShowsTheServersMessage() throws Exception {
		call("game/random/create", new JSONObject().put("categoryId", 3).put("question", "CHESS").put("facebookId", FB_ID));
		String message = call("game/startguessing", new JSONObject().put("facebookId", FB_ID)).getString("errorMessage");
		Dashboard dashboard = new Dashboard();
		// No screen opens: tap's wait ends when the progress dialog gives way to the alert, and
		// getNextStartedActivity then returns null.
		assertNull(dashboard.tap(1));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
	}

	/** Ten coins and their count (Common.addCoinsView) fit whole on a 320dp screen, and so does the 15-coin pack. */
	@Test
	public void coinRowsFitAt320dp() throws Exception {
		LinearLayout dashboardCoins = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.coins_layout);
		// The 11 children are the ten coins and the count; waiting for layout to settle makes the
		// widths and right edges read below real.
		waitFor(() -> dashboardCoins.getChildCount() == 11 && !dashboardCoins.isLayoutRequested());
		LinearLayout options = Robolectric.buildActivity(NewAppFriends.class).setup().get().findViewById(R.id.coin_icons);
		LinearLayout pack = Robolectric.buildActivity(GetMoreCoinsActivity.class).setup().get().findViewById(R.id.coinpack3);
		for (LinearLayout row : new LinearLayout[] { dashboardCoins, options, pack }) {
			View last = row.getChildAt(row.getChildCount() - 1);
			assertTrue(last.getWidth() > 0 && last.getRight() <= row.getWidth() - row.getPaddingRight());
		}
		assertEquals("10", ((TextView) options.getChildAt(10)).getText().toString());
	}

	/** The dashboard of the stand-in's Facebook user, with Bob and Cat signed in too. */
	private class Dashboard {
		final MainActivity main;
		final ListView list;
		/** By game id: the header the game is listed under, its step badge ("-" when hidden), its text and the screen its row opens. */
		final Map<String, String> rows = new HashMap<>();
		final Map<String, Intent> opened = new HashMap<>();

		Dashboard() throws Exception {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			list = main.findViewById(R.id.gamelist);
			waitFor(() -> list.getAdapter().getCount() > 0);
			String header = null;
			// Starts at 2 to skip the two fixed entries. A row that is itself a TextView is a
			// section header and labels every game row after it, up to the next header.
			for (int i = 2; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (row instanceof TextView) {
					header = ((TextView) row).getText().toString();
					continue;
				}
				Intent intent = tap(i);
				YourTurn history = (YourTurn) intent.getSerializableExtra("yourTurn");
				// History rows pass the whole YourTurn under yourTurn and no gameId, other rows
				// pass gameId, so the id comes from whichever is present.
				String gameId = history != null ? history.getGameId() : intent.getStringExtra("gameId");
				TextView badge = row.findViewById(R.id.stepscount);
				// getShortClassName gives .GuessActivity for a class in the app's package, and
				// substring(1) drops the dot. isYourTurn is appended only where the extra exists,
				// so ChallengerActivity and GameOver rows end at the class name.
				rows.put(gameId, header + " " + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "-") + ":"
						+ ((TextView) row.findViewById(R.id.questionorlatestans)).getText() + " "
						+ intent.getComponent().getShortClassName().substring(1)
						+ (intent.hasExtra("isYourTurn") ? " " + intent.getBooleanExtra("isYourTurn", false) : ""));
				opened.put(gameId, intent);
			}
		}

		/** Taps the row at this position and returns the screen it starts, once the server has answered. */
		Intent tap(int position) {
			list.getAdapter().getView(position, null, list).performClick();
			// The wait ends once a screen has started, or once the latest dialog is no longer the
			// progress dialog, which covers a server refusal shown as an alert.
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			return shadowOf(main).getNextStartedActivity();
		}
	}

	@Before
	public void signInPlayers() throws Exception {
		// BOB and CAT are registered with login only; FB_ID is signed in last, as the player whose
		// dashboard is read.
		call("login", new JSONObject().put("FaceBookID", BOB).put("UserName", "Bob Ray"));
		call("login", new JSONObject().put("FaceBookID", CAT).put("UserName", "Cat Fox"));
		signIn(FB_ID, FB_NAME);
	}

	/** Creates a game as the challenger's app does (CreateGame.callCreateGameAPI) and returns its id. */
	private static String game(String challenger, String... guessers) throws Exception {
		return call("game/create", new JSONObject().put("guesser", new JSONArray(guessers)).put("challenger", challenger)
				.put("category", "1").put("question", "OWL").put("status", "0")).getString("gameId");
	}

	private static void ask(String gameId, String guesser, String text) throws Exception {
		call("game/guesserReply", new JSONObject().put("gameId", gameId).put("guesserFacebookId", guesser).put("text", text));
	}

	/** Replies to the guesser's latest question as ChallengerActivity does. */
	private static void reply(String gameId, String challenger, String guesser, String reply) throws Exception {
		// challenger/reply must name the answer id of the guesser's latest question, which is read
		// from the challenger's guesserInfo; a guesser not in that list gets no reply.
		JSONArray guessers = call("challengerGuesses/info", new JSONObject().put("gameId", gameId).put("facebookId", challenger))
				.getJSONArray("guesserInfo");
		for (int i = 0; i < guessers.length(); i++) {
			if (guessers.getJSONObject(i).getString("facebookId").equals(guesser)) {
				call("challenger/reply", new JSONObject().put("gameId", gameId).put("guesserFacebookId", guesser)
						.put("answerId", guessers.getJSONObject(i).getString("latestAnswerIdOfGuesser"))
						.put("challengerReply", reply).put("challengerFacebookId", challenger));
			}
		}
	}
}
