/*
 * Exercises the in-game screens: GuessActivity, CluesActivity, ChallengerActivity, GuesserReplies
 * and GameOver. Each is opened with Robolectric from a hand-built intent or from a dashboard tap.
 * The other players' moves go straight to the server through call, by way of the game, ask, reply,
 * resign and lifeline helpers, and results are checked both on screen and in the server's JSON.
 * friends signs in five players and then FB_ID before each test, and closeSession clears the
 * Facebook session after it. Game rows on the dashboard start at position 3, after the new-game
 * and random-game rows and the first header.
 */
package com.zensatro.gwfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.zensatro.models.GuesserRepliesModel;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playing a game: guessing, lifelines, answering guessers, a guesser's replies and game over. */
public class PlayingTest extends StandInTest {

	/**
	 * Facebook ids 1002 to 1006, matching the order in which friends signs in the five names.
	 */
	private static final String BOB = "1002", CY = "1003", DEE = "1004", EVE = "1005", FAY = "1006";

	@Before
	public void friends() throws Exception {
		// a tall screen, so that every row of the lists is laid out without scrolling
		RuntimeEnvironment.setQualifiers("+h1200dp");
		String[] names = { "Bob Stone", "Cy Young", "Dee Park", "Eve Moss", "Fay Lord" };
		for (int i = 0; i < names.length; i++) {
			// The five other players sign in first and FB_ID last, so the screens act as FB_ID.
			signIn(String.valueOf(1002 + i), names[i]);
		}
		signIn(FB_ID, FB_NAME);
	}

	/** The Facebook session is static: one left open would sign the next test class's launch in. */
	@After
	public void closeSession() {
		Session.setActiveSession(null);
	}

	// ---- the other players' apps, and this device's screens

	/** Creates a game in Animals, as CreateGame.callCreateGameAPI sends it. */
	private static String game(String challenger, String word, String... guessers) throws Exception {
		return call("game/create", new JSONObject().put("guesser", new JSONArray(guessers)).put("challenger", challenger)
				.put("category", "1").put("question", word).put("status", "0")).getString("gameId");
	}

	private static void ask(String game, String guesser, String text) throws Exception {
		call("game/guesserReply", new JSONObject().put("gameId", game).put("guesserFacebookId", guesser).put("text", text));
	}

	private static JSONObject row(String game, String challenger, String guesser) throws Exception {
		JSONArray rows = call("challengerGuesses/info", new JSONObject().put("gameId", game).put("facebookId", challenger))
				.getJSONArray("guesserInfo");
		// The loop has no bound. If the guesser is not in guesserInfo, getJSONObject runs past the
		// end and throws JSONException, which fails the test.
		for (int i = 0;; i++) {
			if (rows.getJSONObject(i).getString("facebookId").equals(guesser)) {
				return rows.getJSONObject(i);
			}
		}
	}

	private static void reply(String game, String challenger, String guesser, String answer) throws Exception {
		// The answer id is that of the guesser's latest question, so this answers whatever was
		// asked last.
		call("challenger/reply", new JSONObject().put("gameId", game).put("guesserFacebookId", guesser)
				.put("answerId", row(game, challenger, guesser).getString("latestAnswerIdOfGuesser"))
				.put("challengerReply", answer).put("challengerFacebookId", challenger));
	}

	private static void resign(String game, String guesser) throws Exception {
		call("game/resign", new JSONObject().put("gameId", game).put("guesserFacebookId", guesser));
	}

	private static void lifeline(String game, String guesser, String kind) throws Exception {
		call("lifeline/" + kind, new JSONObject().put("gameId", game).put("guesserFacebookId", guesser));
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the dashboard and taps its row (0 new game, 1 random game, 2 the first header). */
	private static Intent fromDashboard(int row) {
		// A MainActivity with an empty intent; waiting for more than row children makes sure the
		// tapped row exists.
		MainActivity main = open(MainActivity.class, new Intent());
		ListView list = main.findViewById(R.id.gamelist);
		waitFor(() -> list.getChildCount() > row);
		list.getChildAt(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static ListView rows(Activity activity, int id, int count) {
		ListView list = activity.findViewById(id);
		// Waits for exactly count rows; the tall screen set in friends lets all of them be laid
		// out.
		waitFor(() -> list.getChildCount() == count);
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String line(View row, int... ids) {
		StringBuilder line = new StringBuilder();
		for (int id : ids) {
			// Only visible views count, joined by single spaces. An unanswered question with its
			// reply hidden reads 3 Is it a cat? rather than ending in a blank.
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				line.append(line.length() == 0 ? "" : " ").append(text(row, id));
			}
		}
		return line.toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has shown or the latest one is dismissed, so waitFor can poll for a
		// message.
		return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	/** Taps a row's answer and picks one in the popup: 0 Bingo, 1 Yes, 2 No, 3 May be. */
	private static void answer(View row, int pick) {
		row.findViewById(R.id.answer).performClick();
		// The answer choices open in a popup window, and its list is found through the
		// application's latest popup.
		ListView answers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialoglist);
		answers.performItemClick(answers.getChildAt(pick), pick, pick);
	}

	/** The status of the player's latest finished game, as the dashboard's history has it. */
	private static String lastHistory() throws Exception {
		return call("challengerGuesses/Status", new JSONObject().put("challenger", FB_ID)).getJSONArray("history").getJSONObject(0).getString("status");
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	private static String coins(CluesActivity clues) {
		LinearLayout bar = clues.findViewById(R.id.coins_layout);
		return ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString();
	}

	private static Intent guessIntent(String game) {
		return new Intent().putExtra("gameId", game).putExtra("isYourTurn", true);
	}

	private static Intent cluesIntent(String game, int questions) {
		// CluesActivity takes the game id as an int, parsed from the server's string id, and
		// serialNo as the number of questions FB_ID has asked.
		return new Intent().putExtra("gameId", Integer.parseInt(game))
				.putExtra("guesserFacebookId", FB_ID).putExtra("serialNo", questions);
	}

	private static ChallengerActivity challenger(String game) {
		return open(ChallengerActivity.class, new Intent().putExtra("gameId", game));
	}

	// ---- whole flows

	@Test
	public void guessing() throws Exception {
		// FB_ID has two questions answered, Yes then No. CY has one unanswered, and DEE has one
		// answered and one waiting. Only FB_ID's own questions fill the list.
		String game = game(BOB, "ELEPHANT", FB_ID, CY, DEE);
		ask(game, FB_ID, "Is it big?");
		reply(game, BOB, FB_ID, "Yes");
		ask(game, FB_ID, "Is it grey?");
		reply(game, BOB, FB_ID, "No");
		ask(game, CY, "Is it a cat?");
		ask(game, DEE, "Is it a dog?");
		reply(game, BOB, DEE, "No");
		ask(game, DEE, "Is it a bird?");
		GuessActivity guess = open(GuessActivity.class, fromDashboard(3));
		ListView list = rows(guess, R.id.guesslist, 2);
		assertEquals("Bob", text(guess, R.id.name));
		assertEquals("1", text(guess, R.id.attempts1));
		assertEquals("2", text(guess, R.id.attempts2));
		// Newest question first, each with its serial number.
		assertEquals("2 Is it grey? No", line(list.getChildAt(0), R.id.serialno, R.id.text, R.id.reply));
		assertEquals("1 Is it big? Yes", line(list.getChildAt(1), R.id.serialno, R.id.text, R.id.reply));
		// A fresh game allows 20 questions; with 2 asked, 18 remain and the next is number 3.
		assertEquals("You have 18 Question(s) Remaining.", text(guess, R.id.questionsremain));
		assertEquals("3", text(guess, R.id.yourcurrentquesnum));

		guess.findViewById(R.id.bulbicon).performClick();
		// The bulb starts TrendingQuestions for a result; the test opens it from that intent and
		// taps its second row.
		IntentForResult hints = shadowOf(guess).getNextStartedActivityForResult();
		TrendingQuestions trending = open(TrendingQuestions.class, hints.intent);
		ListView questions = trending.findViewById(R.id.questionslist);
		waitFor(() -> questions.getChildCount() > 1);
		String picked = ((TextView) questions.getChildAt(1)).getText().toString();
		questions.performItemClick(questions.getChildAt(1), 1, 1);
		// The hint screen's result is handed back to GuessActivity, which puts the picked text in
		// the question field.
		shadowOf(guess).receiveResult(hints.intent, shadowOf(trending).getResultCode(), shadowOf(trending).getResultIntent());
		assertEquals(picked, text(guess, R.id.question));

		guess.findViewById(R.id.ask).performClick();
		waitFor(guess::isFinishing);
		// Asking finishes the screen and flags the dashboard for reload; the server's latest
		// question is then the picked hint.
		assertTrue(MyApplication.isUpdateDashboard);
		assertEquals(picked, row(game, BOB, FB_ID).getString("latestAnswerOfGuesser"));
	}

	@Test
	public void lifelines() throws Exception {
		String game = game(BOB, "ELEPHANT", FB_ID);
		ask(game, FB_ID, "Is it big?");
		reply(game, BOB, FB_ID, "Yes");
		// The controller is kept so GuessActivity can be paused while the clues screen is open and
		// brought back afterwards, as when the user returns.
		ActivityController<GuessActivity> guessing = Robolectric.buildActivity(GuessActivity.class, fromDashboard(3)).setup();
		GuessActivity guess = guessing.get();
		rows(guess, R.id.guesslist, 1);
		guess.findViewById(R.id.lifelines).performClick();
		guessing.pause();
		CluesActivity clues = open(CluesActivity.class, shadowOf(guess).getNextStartedActivity());
		// Waits until the clue answer is hidden and the coin count reads 10.
		waitFor(() -> !shown(clues, R.id.clueans) && "10".equals(coins(clues)));

		clues.findViewById(R.id.cluelayout).performClick();
		waitFor(() -> shown(clues, R.id.clueans));
		// The clue request waits on the challenger's reply, so it shows Awaiting Response.
		assertEquals("Awaiting Response", text(clues, R.id.clueans));
		clues.findViewById(R.id.eraserlayout).performClick();
		waitFor(() -> shown(clues, R.id.eraserans));
		// The clue and the eraser together take the count from 10 to 9; the revealer then takes it
		// to 7.
		assertEquals("9", coins(clues));
		clues.findViewById(R.id.revealerlayout).performClick();
		waitFor(() -> shown(clues, R.id.revealerans));
		// The revealer shows letters 1, 3, 5 and 7 of ELEPHANT (E, E, H and N) and blanks the
		// rest.
		assertEquals("E_E_H_N_", text(clues, R.id.revealerans));
		assertEquals("7", coins(clues));
		// a fourth lifeline is not asked for
		clues.findViewById(R.id.jumblerlayout).performClick();
		// lifeline/status reports no jumbler use, so the tap sent nothing.
		assertEquals(0, call("lifeline/status", new JSONObject().put("gameId", game).put("guesserFacebookId", FB_ID)).getInt("jumbler"));

		clues.findViewById(R.id.cancel).performClick();
		assertTrue(clues.isFinishing());
		// Coming back reloads the screen with 22 questions left, more than the 19 that 20 minus
		// one asked would give, once the lifelines are spent.
		guessing.stop().restart().resume();
		assertEquals("You have 22 Question(s) Remaining.", text(guess, R.id.questionsremain));
	}

	@Test
	public void answeringGuessers() throws Exception {
		String game = game(FB_ID, "ELEPHANT", BOB, CY);
		ask(game, BOB, "Is it big?");
		// BOB asks and then requests a clue, so his row offers a clue button; CY asks for the word
		// itself.
		lifeline(game, BOB, "clue");
		ask(game, CY, "Is it an elephant?");
		ChallengerActivity screen = open(ChallengerActivity.class, fromDashboard(3));
		ListView list = rows(screen, R.id.challengerlist, 2);
		assertEquals("ELEPHANT", text(screen, R.id.myquestion));
		assertEquals("Is it big?", text(list.getChildAt(0), R.id.question));
		assertEquals("Is it an elephant?", text(list.getChildAt(1), R.id.question));

		// Picks Yes for BOB's question, and the server then holds Yes as the latest reply.
		answer(list.getChildAt(0), 1);
		waitFor(() -> text(list.getChildAt(0), R.id.answer).equals("Yes"));
		assertEquals("Yes", row(game, FB_ID, BOB).getString("latestChallengerReply"));

		View clue = list.getChildAt(0).findViewById(R.id.clue);
		// OK on an empty clue only shows a toast; a second try with text saves the clue on the
		// server and hides the clue button.
		clue.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Please give a clue".equals(ShadowToast.getTextOfLatestToast()));
		clue.performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("It has a trunk");
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> clue.getVisibility() == View.GONE);
		assertEquals("It has a trunk", row(game, FB_ID, BOB).getString("clue"));

		// Bingo asks for confirmation. Confirming ends the game, puts CY's name into the history
		// and flags the dashboard for reload.
		answer(list.getChildAt(1), 0);
		assertEquals("Are you sure you want to make this answer as Bingo", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(list.getChildAt(1), R.id.answer).equals("Bingo"));
		assertTrue(MyApplication.isUpdateDashboard);
		assertEquals("Solved by Cy Young", lastHistory());
	}

	@Test
	public void guesserReplies() throws Exception {
		String game = game(FB_ID, "ELEPHANT", BOB);
		ask(game, BOB, "Is it big?");
		reply(game, FB_ID, BOB, "Yes");
		ask(game, BOB, "Is it grey?");
		reply(game, FB_ID, BOB, "May be");
		ask(game, BOB, "Is it a cat?");
		ChallengerActivity screen = challenger(game);
		ListView guessers = rows(screen, R.id.challengerlist, 1);
		guessers.performItemClick(guessers.getChildAt(0), 0, 0);
		GuesserReplies replies = open(GuesserReplies.class, shadowOf(screen).getNextStartedActivity());
		ListView list = rows(replies, R.id.questionlist, 3);
		assertEquals("Bob Stone's Questions", text(replies, R.id.guessername));
		// Newest first; the third question has no answer yet, so its reply is hidden.
		String[] expected = { "3 Is it a cat?", "2 Is it grey? May be", "1 Is it big? Yes" };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], line(list.getChildAt(i), R.id.questionnum, R.id.guesseranswer, R.id.answer));
			// the row's item is the reply it shows
			assertEquals(text(list.getChildAt(i), R.id.guesseranswer), ((GuesserRepliesModel.Result) list.getItemAtPosition(i)).guesserAnswer);
		}

		replies.findViewById(R.id.poke).performClick();
		waitFor(() -> "Poke notification sent successfully".equals(ShadowToast.getTextOfLatestToast()));
		replies.findViewById(R.id.quit).performClick();
		assertEquals("In progress", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameOverFromHistory() throws Exception {
		// In won, FB_ID guesses the word. In lost, FB_ID is the challenger and CY solves it, so
		// FB_ID loses. lost ends later, so it is history row 3 and won is row 4.
		String won = game(BOB, "ELEPHANT", FB_ID);
		ask(won, FB_ID, "Is it an elephant?");
		reply(won, BOB, FB_ID, "Bingo");
		String lost = game(FB_ID, "OWL", BOB, CY);
		ask(lost, CY, "Is it an owl?");
		reply(lost, FB_ID, CY, "Bingo");

		GameOver over = open(GameOver.class, fromDashboard(3));
		assertEquals("OWL", text(over, R.id.challengeword));
		assertEquals("Oops! You lost the challenge.", text(over, R.id.message1));
		ListView list = rows(over, R.id.listview, 2);
		assertEquals("Bob Stone did not solve it", text(list.getChildAt(0), R.id.gamestatus));
		// BOB, who never asked, did not solve it; CY solved it with 1 question.
		assertEquals("Cy Young solved it in 1 question(s)", text(list.getChildAt(1), R.id.gamestatus));

		over = open(GameOver.class, fromDashboard(4));
		assertEquals("ELEPHANT", text(over, R.id.challengeword));
		assertEquals("Congratulations! You solved the challenge.", text(over, R.id.message1));
		assertEquals("You solved the challenge under 1\nquestion(s)", text(over, R.id.message2));
		assertEquals("You have gained 100 points", text(over, R.id.message3));
		assertFalse(shown(over, R.id.listview));
	}

	// ---- the rules and branches they rest on

	@Test
	public void questionFieldOnlyWhenTheLastQuestionIsAnswered() throws Exception {
		String fresh = game(BOB, "ELEPHANT", FB_ID);
		// guessIntent opens a game directly by id with isYourTurn true, as a dashboard row would.
		GuessActivity guess = open(GuessActivity.class, guessIntent(fresh));
		waitFor(() -> !text(guess, R.id.questionsremain).isEmpty());
		assertTrue(shown(guess, R.id.yourquest) && shown(guess, R.id.lifelines));
		assertEquals("1", text(guess, R.id.yourcurrentquesnum));
		// At 20 the text reads Questions, not Question(s) as in later turns.
		assertEquals("You have 20 Questions Remaining.", text(guess, R.id.questionsremain));

		String awaiting = game(BOB, "OWL", FB_ID);
		ask(awaiting, FB_ID, "Can it fly?");
		String bingo = game(BOB, "PENGUIN", FB_ID);
		ask(bingo, FB_ID, "Is it a penguin?");
		reply(bingo, BOB, FB_ID, "Bingo");
		// A question still waiting for its reply, or a game ended by Bingo, hides both the
		// question field and the lifelines.
		for (String game : new String[] { awaiting, bingo }) {
			GuessActivity closed = open(GuessActivity.class, guessIntent(game));
			rows(closed, R.id.guesslist, 1);
			assertFalse(shown(closed, R.id.yourquest) || shown(closed, R.id.lifelines));
		}
	}

	@Test
	public void refusedQuestionAlertsAndResignConfirms() throws Exception {
		String game = game(BOB, "ELEPHANT", FB_ID);
		GuessActivity guess = open(GuessActivity.class, guessIntent(game));
		waitFor(() -> shown(guess, R.id.yourquest));
		((EditText) guess.findViewById(R.id.question)).setText("  ");
		guess.findViewById(R.id.ask).performClick();
		waitFor(() -> "Please type your question".equals(alertMessage()));
		assertFalse(guess.isFinishing());

		guess.findViewById(R.id.resign).performClick();
		assertEquals("Are you sure you want to resign the game", alertMessage());
		// Cancelling keeps the game; resigning for real finishes the screen and records You
		// resigned.
		press(DialogInterface.BUTTON_NEGATIVE);
		guess.findViewById(R.id.resign).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(guess::isFinishing);
		assertEquals("You resigned", lastHistory());
	}

	@Test
	public void lifelineNeedsTheCoinsLeftAfterTheLastOne() throws Exception {
		String earlier = game(BOB, "OWL", FB_ID);
		// Spending erase, reveal and jumble in another game leaves 4 coins, and FB_ID signs in
		// again before the clues screen shows them.
		for (String kind : new String[] { "erase", "reveal", "jumble" }) {
			lifeline(earlier, FB_ID, kind);
		}
		signIn(FB_ID, FB_NAME);
		String game = game(BOB, "ELEPHANT", FB_ID);
		CluesActivity clues = open(CluesActivity.class, cluesIntent(game, 0));
		waitFor(() -> "4".equals(coins(clues)));
		// The jumbler takes the count from 4 to 1, so it costs 3.
		clues.findViewById(R.id.jumblerlayout).performClick();
		waitFor(() -> shown(clues, R.id.jumblerans));
		char[] letters = text(clues, R.id.jumblerans).toCharArray();
		// Sorting makes the check independent of the jumbled order: the letters of ELEPHANT,
		// sorted, are AEEHLNPT.
		Arrays.sort(letters);
		assertEquals("AEEHLNPT", new String(letters));
		assertEquals("1", coins(clues));
		clues.findViewById(R.id.revealerlayout).performClick();
		// Skips the Loading... dialog. With 1 coin left, the revealer, which took 2 in lifelines,
		// is refused.
		waitFor(() -> alertMessage() != null && !alertMessage().equals("Loading..."));
		assertEquals("You do not have enough coins.", alertMessage());
	}

	@Test
	public void failedCallsLeaveTheScreensStanding() throws Exception {
		String game = game(BOB, "ELEPHANT", FB_ID);
		GuessActivity guess = open(GuessActivity.class, guessIntent(game));
		waitFor(() -> shown(guess, R.id.yourquest));
		// Setting server.down makes the ask fail, ending in the serverunreachable alert while the
		// screen stays open.
		server.down = true;
		((EditText) guess.findViewById(R.id.question)).setText("Is it big?");
		guess.findViewById(R.id.ask).performClick();
		waitFor(() -> guess.getString(R.string.serverunreachable).equals(alertMessage()));
		assertFalse(guess.isFinishing());

		CluesActivity clues = open(CluesActivity.class, cluesIntent(game, 0));
		// The clues screen's progress dialog closes on the failure without finishing the screen.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(clues.isFinishing());
	}

	@Test
	public void lateGameLifelinesAndResign() throws Exception {
		String game = game(BOB, "ELEPHANT", FB_ID);
		// The clue is asked for and answered before any question, so the clues screen shows its
		// text.
		lifeline(game, FB_ID, "clue");
		call("lifeline/clue/save", new JSONObject().put("gameId", game).put("facebookId", FB_ID).put("clueResponse", "It has a trunk"));
		// 17 questions are asked and answered, matching serialNo 17 below.
		for (int i = 1; i <= 17; i++) {
			ask(game, FB_ID, "Question " + i);
			reply(game, BOB, FB_ID, "No");
		}
		CluesActivity clues = open(CluesActivity.class, cluesIntent(game, 17));
		waitFor(() -> shown(clues, R.id.clueans));
		assertEquals("It has a trunk", text(clues, R.id.clueans));
		// At 17 questions the eraser can no longer be tapped.
		assertFalse(clues.findViewById(R.id.eraserlayout).isClickable());

		clues.findViewById(R.id.resign).performClick();
		waitFor(clues::isFinishing);
		// Resigning from the clues screen goes straight to the dashboard.
		assertEquals(MainActivity.class.getName(), shadowOf(clues).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guesserRowsOpenRepliesByTheirState() throws Exception {
		// Four guesser states: BOB has asked, CY has done nothing, DEE resigned without asking,
		// and EVE asked and then resigned.
		String game = game(FB_ID, "ELEPHANT", BOB, CY, DEE, EVE);
		ask(game, BOB, "Is it big?");
		resign(game, DEE);
		ask(game, EVE, "Is it grey?");
		resign(game, EVE);
		ChallengerActivity screen = challenger(game);
		ListView list = rows(screen, R.id.challengerlist, 4);
		// The extras beyond the four every row passes are sorted by the TreeSet and joined, and
		// they name the state; an active guesser has none.
		String[] flags = { "", "isAwaiting", "GameOverWithThisPerson", "GameoverwiththispersonAndTheList" };
		String[] notes = { null, "Waiting for the guesser to ask a question", "Game over with this person", "Game over with this person" };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			Intent next = shadowOf(screen).getNextStartedActivity();
			Set<String> keys = new TreeSet<>(next.getExtras().keySet());
			keys.removeAll(List.of("gameId", "guesserId", "name", "avatarId"));
			assertEquals(flags[i], String.join("", keys));
			GuesserReplies replies = open(GuesserReplies.class, next);
			// Only the guessers with a question, BOB and EVE, show the list; poke is offered only
			// while the guesser is still playing.
			if (i == 0 || i == 3) {
				rows(replies, R.id.questionlist, 1);
			}
			assertEquals(i == 0 || i == 3, shown(replies, R.id.questionlist));
			assertEquals(i < 2, shown(replies, R.id.poke));
			assertEquals(notes[i], i == 0 ? null : text(replies, R.id.startasking));
		}
	}

	@Test
	public void challengeMoreFriends() throws Exception {
		String two = game(FB_ID, "ELEPHANT", BOB, CY);
		// Five guessers is the most a game holds, so challenge more refuses with an alert and
		// starts nothing.
		String five = game(FB_ID, "OWL", BOB, CY, DEE, EVE, FAY);
		ChallengerActivity full = challenger(five);
		rows(full, R.id.challengerlist, 5);
		full.findViewById(R.id.challenge_more_frds).performClick();
		assertEquals("You are already playing with five friends.", alertMessage());
		assertEquals(null, shadowOf(full).getNextStartedActivity());

		ChallengerActivity screen = challenger(two);
		rows(screen, R.id.challengerlist, 2);
		// without a Facebook session the tap signs in first, then opens the friends list
		screen.findViewById(R.id.challenge_more_frds).performClick();
		assertEquals(ActiveList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// With the session open, the tap goes to the friends list with the game's details.
		Session.openActiveSession(screen, true, null);
		screen.findViewById(R.id.challenge_more_frds).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActiveList.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isChallengeMoreFrds", false));
		assertEquals(two, next.getStringExtra("gameId"));
		// gameFriends lists the game's guessers, BOB and CY, in order.
		assertEquals("[1002, 1003]", next.getStringArrayListExtra("gameFriends").toString());
	}

	@Test
	public void gameOverVariants() throws Exception {
		// In lost, FB_ID guesses and CY wins. In unsolved, FB_ID is the challenger and both
		// guessers resign, which ends it last, so unsolved is row 3 and lost is row 4.
		String lost = game(BOB, "ELEPHANT", FB_ID, CY);
		ask(lost, CY, "Is it an elephant?");
		reply(lost, BOB, CY, "Bingo");
		String unsolved = game(FB_ID, "OWL", BOB, CY);
		resign(unsolved, BOB);
		resign(unsolved, CY);

		GameOver over = open(GameOver.class, fromDashboard(3));
		// An unsolved game still gives the challenger 10 points.
		assertEquals("You have gained 10 points", text(over, R.id.message2));
		assertEquals("Bob Stone resigned", text(rows(over, R.id.listview, 2).getChildAt(0), R.id.gamestatus));
		over = open(GameOver.class, fromDashboard(4));
		assertEquals("Oops! You lost the challenge.", text(over, R.id.message1));
		assertEquals("Cy Young won", text(over, R.id.message2));
		assertFalse(shown(over, R.id.listview));

		// GameOver without extras has nothing to show, so it finishes and opens the dashboard.
		GameOver empty = open(GameOver.class, new Intent());
		assertTrue(empty.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
	}
}
