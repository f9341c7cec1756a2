/*
 * Drives the new-game screens with Robolectric and checks them against the server through call.
 * The screens are NewAppFriends (options and free-coin countdown), ActiveList (choosing friends),
 * CreateGame (category menu, word and confirm dialog) and TrendingQuestions (hints). Static
 * helpers register players, open screens and read or dismiss the latest alert. friends sets the
 * fb.friends system property before a Facebook session and the list screen open, then lays out the
 * list's rows. Many assertions read server state back, for example challengerGuesses/Status, to
 * confirm what a screen sent.
 */
package com.zensatro.gwfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.szugyi.circlemenu.view.CircleLayout;
import com.zensatro.models.YourTurn;
import com.zensatro.util.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starting a game: the new-game options, choosing friends, creating the game and the question hints. */
public class NewGameTest extends StandInTest {

	/** Makes a Facebook player known to the server without touching this device's saved player. */
	private static void player(String id, String name) throws Exception {
		// The first name is the text before the first space, for example F0 from F0 X. The last
		// name is empty, and the device id is built from the player id, so no two players share
		// one.
		call("login", new JSONObject().put("FaceBookID", id).put("UserName", name)
				.put("FirstName", name.split(" ")[0]).put("LastName", "").put("DeviceID", "device-" + id));
	}

	private static JSONObject turns(String id) throws Exception {
		return call("challengerGuesses/Status", new JSONObject().put("challenger", id)).getJSONObject("myChallengesGuesses");
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has shown or the latest one is dismissed, so waitFor can poll until
		// the expected message appears.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper for ms milliseconds of real time, as the countdown's timer ticks in it. */
	private static void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** Opens the friends list with the Facebook session open, as after a Facebook sign-in. */
	private static ListView friends(Intent intent, String... friends) {
		// Friends go in as id:name pairs joined by commas, for example 3000:F0 X,3001:F1 X; with
		// none, the property is empty.
		System.setProperty("fb.friends", String.join(",", friends));
		// The session is opened on a throwaway activity before ActiveList is built, so the list
		// screen starts with it already open.
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).setup().get(), true, null);
		ActiveList screen = Robolectric.buildActivity(ActiveList.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.list);
		// An empty friend list hides the list and may leave it without an adapter, so either
		// condition ends the wait.
		waitFor(() -> list.getAdapter() != null || list.getVisibility() == View.GONE);
		shadowOf(list).populateItems();
		return list;
	}

	private static String rows(ListView view) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView name = view.getChildAt(i).findViewById(R.id.name);
			// Friend rows have a name view; any other row is a header TextView, written with a
			// leading slash, for example /Newly Joined Friends.
			rows.append(name != null ? name.getText() : "/" + ((TextView) view.getChildAt(i)).getText()).append(' ');
		}
		return rows.toString().trim();
	}

	private static CreateGame createGame(boolean withFriends, String... friendIds) {
		Intent intent = intent(CreateGame.class).putExtra("CreateGameFb", withFriends);
		HashMap<String, String> ids = new HashMap<>();
		for (String id : friendIds) {
			ids.put("friend" + id, id);
		}
		CreateGame screen = Robolectric.buildActivity(CreateGame.class, withFriends ? intent.putExtra("FbIdList", ids) : intent).setup().get();
		// The category menu is filled after the screen starts; all 8 of its children must exist
		// before a test clicks one.
		waitFor(() -> ((CircleLayout) screen.findViewById(R.id.main_circle_layout)).getChildCount() == 8);
		return screen;
	}

	/** Types the word, taps Play and returns the confirm dialog. */
	private static Dialog play(CreateGame screen, String word) {
		((EditText) screen.findViewById(R.id.question)).setText(word);
		// The Play handler is called directly with a null view; the confirm dialog it opens is
		// then the latest dialog.
		screen.onPlayClick(null);
		return ShadowDialog.getLatestDialog();
	}

	private static TrendingQuestions hints(boolean categoryHint, int categoryId) {
		return Robolectric.buildActivity(TrendingQuestions.class,
				intent(TrendingQuestions.class).putExtra("categoryHint", categoryHint).putExtra("categoryId", categoryId)).setup().get();
	}

	private static String pick(TrendingQuestions screen, int row) {
		ListView list = screen.findViewById(R.id.questionslist);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(row);
		// Tapping a hint finishes the screen with RESULT_OK and hands the text back in the
		// question extra.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent().getStringExtra("question");
	}

	// ---- whole flows

	@Test
	public void guestTurnsFacebookPlayerAndGoesOnToFriends() throws Exception {
		JSONObject guest = call("login", new JSONObject().put("userAliasName", "Gus").put("isNotAnFbUser", "true").put("DeviceID", "dg"));
		// The guest's id and coins are saved as the device's player, as a guest sign-in leaves
		// them.
		Common.savePref(RuntimeEnvironment.getApplication(), "FaceBookID", guest.getString("facebookId"));
		Common.savePref(RuntimeEnvironment.getApplication(), Common.COINS_VALUE, guest.getString("coins"));
		NewAppFriends options = Robolectric.buildActivity(NewAppFriends.class).setup().get();
		LinearLayout coins = options.findViewById(R.id.coin_icons);
		assertEquals("10", ((TextView) coins.getChildAt(coins.getChildCount() - 1)).getText().toString());

		// The Facebook friends button turns the guest into FB_ID before moving on: the screen
		// finishes and the saved id becomes FB_ID.
		options.findViewById(R.id.fbfriends).performClick();
		waitFor(options::isFinishing);
		assertEquals(ActiveList.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertEquals(FB_ID, Common.loadPref(options, "FaceBookID", ""));
		// the server now knows the guest, coins and all, by the Facebook id
		assertEquals(10, call("challengerGuesses/Status", new JSONObject().put("challenger", FB_ID)).getInt("coins"));
	}

	@Test
	public void tickedFriendsGoToCreateGame() throws Exception {
		signIn(FB_ID, FB_NAME);
		player("2001", "Bob Ray");
		player("2002", "Cat Doe");
		player("2004", "Bob Gray");
		// Only 2001 creates a game, so it is the one friend under the first header; 2003 never
		// logs in and is left out.
		call("game/random/create", new JSONObject().put("categoryId", "1").put("question", "OWL").put("facebookId", "2001"));
		ListView list = friends(intent(ActiveList.class), "2001:Bob Ray", "2002:Cat Doe", "2003:Dan Fox", "2004:Bob Gray");
		// Bob Ray has played, Cat and Bob Gray have only joined, Dan does not play
		assertEquals("/ActiveList Bob /Newly Joined Friends Cat Bob", rows(list));
		// Children 1, 3 and 4 are 2001, 2002 and 2004. Tapping child 4 twice ticks and unticks it,
		// so only 2001 and 2002 reach CreateGame.
		list.getChildAt(1).performClick();
		list.getChildAt(3).performClick();
		// a friend with the same first name is ticked apart
		list.getChildAt(4).performClick();
		list.getChildAt(4).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.select_img).getVisibility());
		ActiveList screen = (ActiveList) list.getContext();
		screen.findViewById(R.id.play_btn).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CreateGame.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("CreateGameFb", false));
		HashMap<?, ?> ids = (HashMap<?, ?>) next.getSerializableExtra("FbIdList");
		assertEquals(Map.of("2001", "2001", "2002", "2002"), ids);
	}

	@Test
	public void confirmedGameReachesChallengerAndEachGuesser() throws Exception {
		signIn(FB_ID, FB_NAME);
		player("2001", "Bob Ray");
		player("2002", "Cat Doe");
		CreateGame screen = createGame(true, "2001", "2002");
		// Child 5 of the circle menu is the Famous People category.
		TextView category = screen.findViewById(R.id.category_txt);
		((CircleLayout) screen.findViewById(R.id.main_circle_layout)).getChildAt(5).performClick();
		assertEquals("Famous People", category.getText().toString());
		Dialog confirm = play(screen, "Gandhi");
		assertEquals("Famous People", ((TextView) confirm.findViewById(R.id.category_name)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		assertFalse(confirm.isShowing());
		waitFor(screen::isFinishing);

		// The intent CreateGame started on finishing builds the dashboard, which must list the new
		// game.
		MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListAdapter games = ((ListView) dashboard.findViewById(R.id.gamelist)).getAdapter();
		// More than 2 rows means the two fixed entries plus at least one game, and the last row is
		// the new one.
		waitFor(() -> games.getCount() > 2);
		YourTurn mine = (YourTurn) games.getItem(games.getCount() - 1);
		assertEquals("Gandhi", mine.getquestionOrLatestAns());
		assertEquals("Famous People", mine.getCategory());
		for (String guesser : new String[] { "2001", "2002" }) {
			// Each guesser's first yourTurn game must be this one, with FB_ID as its challenger.
			JSONObject game = turns(guesser).getJSONArray("yourTurn").getJSONObject(0);
			assertEquals(mine.getGameId(), game.getString("gameId"));
			assertEquals(FB_ID, game.getString("challengerFacebookId"));
		}
	}

	@Test
	public void categoryHintReturnsPickedQuestion() throws Exception {
		// categoryHint true gives the challenger's hint list, with the bottom bar of sort buttons.
		TrendingQuestions screen = hints(true, 3);
		ListView list = screen.findViewById(R.id.questionslist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("CRICKET", list.getAdapter().getItem(0));
		// onRecentClick reorders the same hints, so ARCHERY replaces CRICKET at row 0, and row 1
		// of that order is CHESS.
		screen.onRecentClick(null);
		assertEquals("ARCHERY", list.getAdapter().getItem(0));
		assertEquals("CHESS", pick(screen, 1));
	}

	// ---- new-game options

	@Test
	public void countdownRunsFromExtrasAndStopsAtZero() throws Exception {
		signIn(FB_ID, FB_NAME);
		NewAppFriends options = Robolectric.buildActivity(NewAppFriends.class,
				intent(NewAppFriends.class).putExtra("minute", 5).putExtra("secs", 0)).setup().get();
		TextView time = options.findViewById(R.id.time);
		waitFor(() -> time.getText().length() > 0);
		// From 5 minutes, a first tick reads 04:5 plus one digit; the message shows the actual
		// text if it fails.
		assertTrue(time.getText().toString(), time.getText().toString().matches("04:5\\d"));
		options = Robolectric.buildActivity(NewAppFriends.class,
				intent(NewAppFriends.class).putExtra("minute", 0).putExtra("secs", 2)).setup().get();
		TextView last = options.findViewById(R.id.time);
		// After 3.5 s of a 2 s countdown the timer reads 00:00; it stops there rather than going
		// below zero.
		pass(3500);
		assertEquals("00:00", last.getText().toString());

		// With 20 coins saved, no free coin is counted down, so the timer and the next-free-coin
		// text are hidden.
		Common.savePref(options, Common.COINS_VALUE, "20");
		NewAppFriends full = Robolectric.buildActivity(NewAppFriends.class).setup().get();
		assertEquals(View.GONE, full.findViewById(R.id.time).getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.nextfreecoin).getVisibility());
	}

	@Test
	public void optionButtonsOpenTheirScreens() throws Exception {
		signIn(FB_ID, FB_NAME);
		// Each button id is paired with the screen it must start; cancel starts nothing, so its
		// expected class is null.
		Object[][] buttons = { { R.id.getcoins, GetMoreCoinsActivity.class }, { R.id.randomopponent, CreateGame.class },
				{ R.id.badges, BadgesActivity.class }, { R.id.corner_button_view, Settings.class }, { R.id.cancel, null } };
		for (Object[] button : buttons) {
			NewAppFriends options = Robolectric.buildActivity(NewAppFriends.class).setup().get();
			options.findViewById((Integer) button[0]).performClick();
			Intent next = shadowOf(options).getNextStartedActivity();
			assertEquals(button[1] == null ? null : ((Class<?>) button[1]).getName(), next == null ? null : next.getComponent().getClassName());
			if (button[1] == CreateGame.class) {
				// A random opponent opens CreateGame without friends, with CreateGameFb false.
				assertFalse(next.getBooleanExtra("CreateGameFb", true));
			}
		}
	}

	@Test
	public void refusedConversionShowsServerMessage() throws Exception {
		// FB_ID is already a Facebook player, so the server refuses to turn the guest into it. An
		// alert starting This Facebook account shows, the screen stays open and the saved id stays
		// the guest's.
		player(FB_ID, FB_NAME);
		String guest = call("login", new JSONObject().put("userAliasName", "Gus").put("isNotAnFbUser", "true")).getString("facebookId");
		Common.savePref(RuntimeEnvironment.getApplication(), "FaceBookID", guest);
		NewAppFriends options = Robolectric.buildActivity(NewAppFriends.class).setup().get();
		options.findViewById(R.id.fbfriends).performClick();
		waitFor(() -> alert() != null && alert().startsWith("This Facebook account"));
		assertFalse(options.isFinishing());
		assertEquals(guest, Common.loadPref(options, "FaceBookID", ""));
	}

	// ---- choosing friends

	@Test
	public void playNeedsOneToFiveFriends() throws Exception {
		signIn(FB_ID, FB_NAME);
		String[] six = new String[6];
		// Six friends, 3000 to 3005, are all known to the server but have no games.
		for (int i = 0; i < 6; i++) {
			player("300" + i, "F" + i + " X");
			six[i] = "300" + i + ":F" + i + " X";
		}
		ListView list = friends(intent(ActiveList.class), six);
		ActiveList screen = (ActiveList) list.getContext();
		screen.findViewById(R.id.play_btn).performClick();
		assertEquals(screen.getString(R.string.select_player), alert());
		// With no games played, both headers come first at rows 0 and 1, and the six friends fill
		// rows 2 to 7.
		for (int i = 2; i < 8; i++) {
			list.getChildAt(i).performClick();
		}
		screen.findViewById(R.id.play_btn).performClick();
		assertEquals(screen.getString(R.string.you_cannot_choose_number), alert());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void noFriendsShowsItsText() {
		ListView list = friends(intent(ActiveList.class));
		ActiveList screen = (ActiveList) list.getContext();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play_btn).getVisibility());
		TextView none = screen.findViewById(R.id.no_more_friends);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(screen.getString(R.string.zero_friends_onFB), none.getText().toString());
	}

	@Test
	public void challengeMoreLeavesOutPlayersAndCountsTheRest() throws Exception {
		signIn(FB_ID, FB_NAME);
		for (String friend : new String[] { "2001:Bob Ray", "2002:Cat Doe", "2003:Dan Fox", "2005:Fay Hill", "2006:Gil Ives" }) {
			player(friend.split(":")[0], friend.split(":")[1]);
		}
		// The game already has 2001 as guesser, and gameFriends passes that list of players to the
		// screen.
		String gameId = call("game/create", new JSONObject().put("guesser", new JSONArray().put("2001")).put("challenger", FB_ID)
				.put("category", "2").put("question", "JAWS").put("status", "0")).getString("gameId");
		Bundle extras = new Bundle();
		extras.putBoolean("isChallengeMoreFrds", true);
		extras.putString("gameId", gameId);
		extras.putStringArrayList("gameFriends", new ArrayList<>(Arrays.asList("2001")));
		ListView list = friends(intent(ActiveList.class).putExtras(extras), "2001:Bob Ray", "2002:Cat Doe", "2003:Dan Fox");
		ActiveList screen = (ActiveList) list.getContext();
		// A game holds five guessers at most and one is already in, so 4 more can be chosen. 2001
		// is left out of the rows, and no headers are shown in this mode.
		assertEquals("You can choose 4 more friends", ((TextView) screen.findViewById(R.id.header_txt)).getText().toString());
		assertEquals("Cat Dan", rows(list));
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		screen.findViewById(R.id.play_btn).performClick();
		waitFor(screen::isFinishing);
		// Both ticked friends are added to the game: 1 guesser plus 2 makes 3.
		assertEquals(3, call("challengerGuesses/info", new JSONObject().put("gameId", gameId).put("facebookId", FB_ID))
				.getJSONArray("guesserInfo").length());

		extras.putStringArrayList("gameFriends", new ArrayList<>(Arrays.asList("2001", "2002", "2003", "2009")));
		list = friends(intent(ActiveList.class).putExtras(extras), "2001:Bob Ray", "2005:Fay Hill", "2006:Gil Ives");
		screen = (ActiveList) list.getContext();
		// Four entries in gameFriends leave 5 minus 4, so 1 more, even though 2009 is not among
		// the listed friends. 2001 is again left out, so rows 0 and 1 are 2005 and 2006, and two
		// ticks are refused.
		assertEquals("You can choose 1 more friends", ((TextView) screen.findViewById(R.id.header_txt)).getText().toString());
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		screen.findViewById(R.id.play_btn).performClick();
		assertEquals("You cannot choose more than 1 friends.", alert());
		assertFalse(screen.isFinishing());
	}

	// ---- creating a game

	@Test
	public void randomGameIsCreatedInTheNamedCategory() throws Exception {
		signIn(FB_ID, FB_NAME);
		player("2001", "Bob Ray");
		CreateGame screen = createGame(false);
		// the menu turns its third category to the top and names it
		assertEquals("Sports", ((TextView) screen.findViewById(R.id.category_txt)).getText().toString());
		// The background of rela appears after the category menu turns, and Play waits for it.
		waitFor(() -> screen.findViewById(R.id.rela).getBackground() != null);
		// The word is typed as chess; the server holds it as CHESS, as checked at the end.
		Dialog confirm = play(screen, "chess");
		assertEquals("Sports", ((TextView) confirm.findViewById(R.id.category_name)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		waitFor(screen::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// 2001 joins the random game through startguessing; only then is the game in 2001's
		// yourTurn list.
		call("game/startguessing", new JSONObject().put("facebookId", "2001"));
		JSONObject game = turns("2001").getJSONArray("yourTurn").getJSONObject(0);
		assertEquals("Sports", game.getString("category"));
		assertEquals(FB_ID, game.getString("challengerFacebookId"));
		assertEquals("CHESS", turns(FB_ID).getJSONArray("theirTurn").getJSONObject(0).getString("questionOrLatestAns"));
	}

	@Test
	public void createGameChecksTheWordAndFillsItFromHints() throws Exception {
		signIn(FB_ID, FB_NAME);
		player("2001", "Bob Ray");
		CreateGame screen = createGame(true, "2001");
		screen.onPlayClick(null);
		assertEquals(screen.getString(R.string.alert_question), alert());

		// spaces pass the screen's check; the server refuses them with errorCode "1"
		play(screen, "   ").findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> "Please enter your question".equals(alert()));
		clickOk();
		// In a game with friends, dismissing the refusal keeps the screen open for another word.
		assertFalse(screen.isFinishing());

		screen.onHintClick(null);
		Intent hint = shadowOf(screen).getNextStartedActivity();
		assertEquals(TrendingQuestions.class.getName(), hint.getComponent().getClassName());
		assertTrue(hint.getBooleanExtra("categoryHint", false));
		// Hints follow the chosen category: Sports, the one turned to the top, is sent as id 3.
		assertEquals(3, hint.getIntExtra("categoryId", 0));
		// receiveResult hands RESULT_OK with TENNIS to the screen, as TrendingQuestions would, and
		// that fills the word field.
		shadowOf(screen).receiveResult(hint, Activity.RESULT_OK, new Intent().putExtra("question", "TENNIS"));
		assertEquals("TENNIS", ((EditText) screen.findViewById(R.id.question)).getText().toString());
	}

	@Test
	public void randomGameRefusalGoesBackToDashboard() throws Exception {
		signIn(FB_ID, FB_NAME);
		CreateGame screen = createGame(false);
		play(screen, " ").findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> "Please enter your question".equals(alert()));
		clickOk();
		// For a random game the same refusal ends the screen and goes back to the dashboard.
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- question hints

	@Test
	public void guesserHintsAndMissingHints() throws Exception {
		TrendingQuestions guesser = hints(false, 3);
		// categoryHint false gives the guesser's list without the bottom bar; row 2 holds a
		// question.
		assertEquals(View.GONE, guesser.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("Is it in the Olympics?", pick(guesser, 2));

		TrendingQuestions none = hints(true, 99);
		waitFor(() -> "No hints for this category".equals(alert()));
		clickOk();
		assertTrue(none.isFinishing());
	}
}
