/*
 * Drives push messages through the app's GCM receiver and GcmIntentService under Robolectric, and
 * checks which screen each posted notification opens and what the service posts on
 * MyApplication.bus. Setup signs in the device player and logs two other players in at the server,
 * then subscribes this test to the bus so onGame records each posted Bundle. Helpers create games,
 * ask, reply and resign through server calls. Then push delivers a message, and opens idles the
 * main looper until the notification with the expected text appears and returns the intent it
 * launches. Screens built by open are recorded and torn down after each test.
 */
package com.zensatro.gwfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zensatro.gcm.GcmIntentService;
import com.zensatro.models.ChallengerInfo;
import com.zensatro.models.YourTurn;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Push messages as GCM hands them to the device: GcmBroadcastReceiver gets the broadcast and starts
 * GcmIntentService, which posts a notification and tells open screens on MyApplication.bus.
 */
public class PushTest extends StandInTest {

	/**
	 * Facebook ids of the two other players; FB_ID is the device's own player.
	 */
	private static final String BOB = "2002", CY = "3003";
	/**
	 * Bundles the app posted on the bus during this test, in arrival order, so the last entry is
	 * the latest message.
	 */
	private final List<Bundle> posted = new ArrayList<>();
	/**
	 * Controllers of screens built by open, kept so closeScreens can end their lifecycle.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private Application app;

	@Before
	public void players() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Only the device player gets its id and coins stored in preferences; Bob and Cy are just
		// logged in at the server so games can name them as challenger or guesser.
		signIn(FB_ID, FB_NAME);
		call("login", new JSONObject().put("FaceBookID", BOB).put("UserName", "Bob Ray"));
		call("login", new JSONObject().put("FaceBookID", CY).put("UserName", "Cy Dee"));
		// JUnit runs the base class's @Before first, so this registers on the fresh bus that
		// freshState made for this test.
		MyApplication.bus.register(this);
	}

	@After
	public void closeScreens() {
		MyApplication.bus.unregister(this);
		for (ActivityController<?> screen : opened) {
			// Takes each screen from resumed back through pause, stop and destroy, the reverse of
			// the setup() that open ran.
			screen.pause().stop().destroy();
		}
	}

	@Subscribe
	public void onGame(Bundle bundle) {
		// Otto picks this method by its parameter type, so any Bundle posted on the bus lands
		// here.
		posted.add(bundle);
	}

	/** Delivers a message (extras as name, value pairs); the receiver holds a wake lock until the service has handled it. */
	private void push(String... extras) {
		// GCM's receive action with the app's package as category, the form a real push broadcast
		// has.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Needs an even count: push("pnType", "NewGame", "gameId", "7") sets pnType to NewGame and
		// gameId to 7.
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		// Drops earlier service starts so getNextStartedService returns the one this broadcast
		// caused.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(message);
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Runs the started service's intent on this thread; its wake lock must be released by the
		// time it returns.
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		assertFalse(lock.isHeld());
	}

	/** The intent that the notification showing this text opens, once it is posted. */
	private Intent opens(String text) {
		ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Every message reuses one notification id, so matching the text prefix tells this
		// message's notification from an earlier one still posted.
		waitFor(() -> manager.getNotification(GcmIntentService.NOTIFICATION_ID) != null && manager.getNotification(GcmIntentService.NOTIFICATION_ID)
				.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(text));
		// getSavedIntent gives back the intent the notification's PendingIntent was built from.
		return shadowOf(manager.getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent).getSavedIntent();
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Creates a game as the challenger's app does; returns its id. */
	private static String game(String challenger, String... guessers) throws Exception {
		// Category, word and status are fixed; only the returned gameId is used by later calls.
		return call("game/create", new JSONObject().put("guesser", new JSONArray(guessers)).put("challenger", challenger)
				.put("category", "1").put("question", "OWL").put("status", "0")).getString("gameId");
	}

	private static void ask(String gameId, String guesser) throws Exception {
		call("game/guesserReply", new JSONObject().put("gameId", gameId).put("guesserFacebookId", guesser).put("text", "Can it fly?"));
	}

	private static void reply(String gameId, String challenger, String guesser, String answer) throws Exception {
		// The reply must cite the guesser's latest answer id, read from the challenger's view of
		// the game; if no row matches the guesser, nothing is sent.
		JSONArray rows = call("challengerGuesses/info", new JSONObject().put("gameId", gameId).put("facebookId", challenger)).getJSONArray("guesserInfo");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("facebookId").equals(guesser)) {
				call("challenger/reply", new JSONObject().put("gameId", gameId).put("challengerFacebookId", challenger).put("guesserFacebookId", guesser)
						.put("answerId", rows.getJSONObject(i).getString("latestAnswerIdOfGuesser")).put("challengerReply", answer));
			}
		}
	}

	private static void resign(String gameId, String guesser) throws Exception {
		call("game/resign", new JSONObject().put("gameId", gameId).put("guesserFacebookId", guesser));
	}

	@Test
	public void challengerMessagesOpenTheChallengerScreen() throws Exception {
		String first = game(FB_ID, BOB), second = game(FB_ID, CY);
		// Three message kinds, two of them on the first game and one on the second, must each open
		// ChallengerActivity with their own game id.
		String[][] messages = { { "JoinGame", first }, { "Guesser Asking clue", second }, { "ShowChallangerScreen", first } };
		for (String[] each : messages) {
			push("pnType", each[0], "gameId", each[1], "message", each[0] + " " + each[1]);
			Intent intent = opens(each[0] + " " + each[1]);
			assertEquals(ChallengerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(each[1], intent.getStringExtra("gameId"));
			// The newest bus post must point at the same screen and game as the notification.
			assertEquals("ChallengerActivity", posted.get(posted.size() - 1).getString("to"));
			assertEquals(each[1], posted.get(posted.size() - 1).getString("gameId"));
		}
	}

	@Test
	public void newGameOpensTheGuessScreen() throws Exception {
		String gameId = game(BOB, FB_ID);
		push("pnType", "NewGame", "gameId", gameId, "message", "Bob challenged you");
		Intent intent = opens("Bob challenged you");
		assertEquals(GuessActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(gameId, intent.getStringExtra("gameId"));
		// A new game where the device player guesses is their turn.
		assertTrue(intent.getBooleanExtra("isYourTurn", false));
		assertEquals("GuessActivity", posted.get(0).getString("to"));
	}

	@Test
	public void guesserMessagesTakeTheTurnFromTheStatus() throws Exception {
		// In mine no question has been asked, so it is the device player's turn; in theirs they
		// have asked and wait for Cy.
		String mine = game(BOB, FB_ID), theirs = game(CY, FB_ID);
		ask(theirs, FB_ID);
		String[][] messages = { { "ShowGuesserScreen", theirs }, { "challengeMoreFriends", mine }, { "clueReply", theirs }, { "poke", mine } };
		for (String[] each : messages) {
			push("pnType", each[0], "gameId", each[1], "message", each[0]);
			Intent intent = opens(each[0]);
			assertEquals(GuessActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(each[1], intent.getStringExtra("gameId"));
			// The default is the opposite of the expected value, so a missing extra fails too.
			assertEquals(each[1].equals(mine), intent.getBooleanExtra("isYourTurn", !each[1].equals(mine)));
		}
	}

	@Test
	public void gameOverMessagesOpenTheGameFromHistory() throws Exception {
		// won ends after one question answered Bingo; resigned ends with the device player
		// resigning to Cy; running loses Bob but Cy still plays.
		String won = game(BOB, FB_ID), resigned = game(CY, FB_ID), running = game(FB_ID, BOB, CY);
		ask(won, FB_ID);
		reply(won, BOB, FB_ID, "Bingo");
		resign(resigned, FB_ID);
		resign(running, BOB);

		push("pnType", "GameOverScreen", "gameId", won, "message", "You won");
		GameOver screen = open(GameOver.class, opens("You won"));
		assertEquals("OWL", ((TextView) screen.findViewById(R.id.challengeword)).getText().toString());
		assertEquals("Congratulations! You solved the challenge.", ((TextView) screen.findViewById(R.id.message1)).getText().toString());
		// One question was asked before Bingo, hence the count of 1.
		assertEquals("You solved the challenge under 1\nquestion(s)", ((TextView) screen.findViewById(R.id.message2)).getText().toString());

		push("pnType", "ResignGame", "gameId", resigned, "message", "You resigned");
		screen = open(GameOver.class, opens("You resigned"));
		// The resigning guesser sees the challenger as winner.
		assertEquals("Cy Dee won", ((TextView) screen.findViewById(R.id.message2)).getText().toString());
		assertEquals("GameOver", posted.get(posted.size() - 1).getString("to"));

		// still played by Cy: not in history, so the screen gets no entry and turns to the dashboard
		push("pnType", "ResignGame", "gameId", running, "message", "Bob resigned");
		assertNull(opens("Bob resigned").getSerializableExtra("yourTurn"));
	}

	@Test
	public void eachGameOverMessageOpensItsOwnGame() throws Exception {
		// Two wins in a row; each notification's yourTurn must carry the game of its own message,
		// checked through the challenger's id.
		for (String challenger : new String[] { BOB, CY }) {
			String won = game(challenger, FB_ID);
			ask(won, FB_ID);
			reply(won, challenger, FB_ID, "Bingo");
			push("pnType", "GameOverScreen", "gameId", won, "message", "You beat " + challenger);
			YourTurn game = (YourTurn) opens("You beat " + challenger).getSerializableExtra("yourTurn");
			assertEquals(challenger, game.getChallengerFacebookId());
		}
	}

	@Test
	public void messagesWaitingOnTheStatusKeepTheirOwnGames() throws Exception {
		String first = game(BOB, FB_ID), second = game(CY, FB_ID);
		Intent message = new Intent().putExtra("pnType", "NewGame").putExtra("message", "New game");
		IntentServiceController<GcmIntentService> service = Robolectric.buildIntentService(GcmIntentService.class, message).create();
		// one service takes both messages before the first status reply comes
		for (String gameId : new String[] { first, second }) {
			// The same Intent object is changed in place, so the second run sees the second game
			// id.
			service.getIntent().putExtra("gameId", gameId);
			service.handleIntent();
		}
		// Both bus posts come only once status replies are idled in; the set needs both ids, so
		// posting the second game twice would fail.
		waitFor(() -> posted.size() == 2);
		assertEquals(Set.of(first, second), posted.stream().map(each -> each.getString("gameId")).collect(Collectors.toSet()));
	}

	@Test
	public void errorKindsOpenTheSignInScreen() {
		// A send_error kind carries no pnType; its notification text starts with a fixed prefix.
		push("message_type", "send_error", "message", "lost");
		assertEquals(LoginActivity.class.getName(), opens("Send error: ").getComponent().getClassName());
		// The deleted count travels as a string extra.
		push("message_type", "deleted_messages", "total_deleted", "3");
		assertEquals(LoginActivity.class.getName(), opens("Deleted messages on server: ").getComponent().getClassName());
	}

	@Test
	public void messagesWithoutAScreenOpenTheApp() throws Exception {
		// No pnType at all.
		push("message", "Welcome back");
		assertEquals(LoginActivity.class.getName(), opens("Welcome back").getComponent().getClassName());
		// A pnType with no screen of its own falls back to sign-in like no pnType.
		push("pnType", "New User", "gameId", game(BOB, FB_ID), "message", "Cy joined");
		assertEquals(LoginActivity.class.getName(), opens("Cy joined").getComponent().getClassName());
	}

	@Test
	public void guessScreenOfTheGameReloads() throws Exception {
		String gameId = game(BOB, FB_ID);
		ask(gameId, FB_ID);
		GuessActivity screen = open(GuessActivity.class, new Intent(app, GuessActivity.class).putExtra("gameId", gameId).putExtra("isYourTurn", true));
		// Waits for the first status load; with the one question still unanswered, yourquest stays
		// hidden.
		waitFor(() -> "You have 19 Question(s) Remaining.".equals(((TextView) screen.findViewById(R.id.questionsremain)).getText().toString()));
		assertEquals(View.GONE, screen.findViewById(R.id.yourquest).getVisibility());

		reply(gameId, BOB, FB_ID, "No");
		// After Bob's reply, a message for the open screen's own game makes it reload and show the
		// next question, number 2.
		push("pnType", "ShowGuesserScreen", "gameId", gameId, "message", "Bob replied");
		opens("Bob replied");
		waitFor(() -> screen.findViewById(R.id.yourquest).getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) screen.findViewById(R.id.yourcurrentquesnum)).getText().toString());
	}

	@Test
	public void challengerScreenOfTheGameReloads() throws Exception {
		String gameId = game(FB_ID, BOB);
		ChallengerActivity screen = open(ChallengerActivity.class, new Intent(app, ChallengerActivity.class).putExtra("gameId", gameId));
		ListView guessers = screen.findViewById(R.id.challengerlist);
		// One guesser row once the first load arrives.
		waitFor(() -> guessers.getAdapter().getCount() == 1);
		ask(gameId, BOB);
		push("pnType", "ShowChallangerScreen", "gameId", gameId, "message", "Bob asks");
		// The count must stay 1 after the reload, so rows are replaced, not added.
		waitFor(() -> guessers.getAdapter().getCount() == 1
				&& "Can it fly?".equals(((ChallengerInfo) guessers.getAdapter().getItem(0)).getLatestAnswerOfGuesser()));
		// the reload counts each player in the game once
		screen.findViewById(R.id.challenge_more_frds).performClick();
		// The friends list handed on holds Bob just once.
		assertEquals(List.of(BOB), shadowOf(screen).getNextStartedActivity().getStringArrayListExtra("gameFriends"));
	}

	@Test
	public void dashboardReloadsOnAMessage() throws Exception {
		MainActivity dashboard = open(MainActivity.class, new Intent(app, MainActivity.class));
		ListView games = dashboard.findViewById(R.id.gamelist);
		// Waits for the first load, which gives the list two entries.
		waitFor(() -> games.getAdapter().getCount() == 2);
		String gameId = game(BOB, FB_ID);
		push("pnType", "NewGame", "gameId", gameId, "message", "Bob challenged you");
		waitFor(() -> games.getAdapter().getCount() == 4);
		// The message reloads the list to four entries with the new game at index 3.
		assertEquals(gameId, ((YourTurn) games.getAdapter().getItem(3)).getGameId());
	}
}
