/*
 * Robolectric tests that drive the app's profile screens through their real views and dialogs,
 * then check what each screen starts, stores in preferences, shows, or leaves on the server. Most
 * tests first sign in through the sign-in screen with facebookSignIn. They then build the screen
 * under test directly, or reach it with openFromSettings or openFromMenu, which click a button and
 * return the Intent that was started. Asynchronous work is awaited with settle, waitFor or
 * waitForPicture, which keep running the main looper while polling. Server state is prepared with
 * the inherited call helper, and the Play Games achievements and the Facebook session, which
 * outlive a test, are cleared by forgetPlayGames and closeFacebookSession.
 */
package com.zensatro.gwfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.google.android.gms.games.Games;
import com.zensatro.services.MediaPlayerLocalService;
import com.zensatro.util.Common;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Settings, choosing an avatar, music and volume, badges, Play Games, inviting friends and getting more coins. */
public class ProfileTest extends StandInTest {

	/**
	 * Address of the signed-in player's normal-size profile picture. Tests download it with
	 * picture() so its pixels can be compared with what the avatar view shows.
	 */
	static final String FACEBOOK_PICTURE = "https://graph.facebook.com/" + FB_ID + "/picture?type=normal";

	/** The Facebook stand-in's session outlives a test: a later sign-in screen would go straight on. */
	@After
	public void closeFacebookSession() {
		Session.setActiveSession(null);
	}

	@Test
	public void settingsSharesRatesAndLogsOut() throws Exception {
		facebookSignIn();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// A Facebook player is expected to see the profile picture here. The check succeeds only
		// once the downloaded picture and the view agree at the pixel that waitForPicture samples.
		waitForPicture(settings.findViewById(R.id.chooseanavatar), picture(FACEBOOK_PICTURE));
		View adView = settings.findViewById(R.id.adView);
		// The ad view's private adRequest field is read by reflection. A non-null value shows that
		// Settings asked the ad view to load.
		Field request = adView.getClass().getDeclaredField("adRequest");
		request.setAccessible(true);
		assertNotNull(request.get(adView));

		settings.findViewById(R.id.invitefriends).performClick();
		// The share dialog is searched by button label through its view tree rather than through
		// the standard AlertDialog buttons.
		button(ShadowDialog.getLatestDialog(), "Share").performClick();
		assertEquals("Posted Successfully", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.invitefriends).performClick();
		button(ShadowDialog.getLatestDialog(), "Cancel").performClick();
		// The cancel toast is read only after the main looper has run its queued tasks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.whatsapp).performClick();
		// The WhatsApp button starts an intent that wraps the real share intent in EXTRA_INTENT,
		// as a chooser does.
		Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download the guess in 20 app"));
		settings.findViewById(R.id.ratetheapp).performClick();
		assertEquals("market://details?id=com.zensatro.gwfapp", shadowOf(settings).getNextStartedActivity().getDataString());

		settings.findViewById(R.id.corner_button_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout finishes asynchronously, so this polls until some activity has been started. peek
		// leaves that intent in the queue for the sign-in screen built below.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertNull(Session.getActiveSession());
		assertFalse(Common.isLoggedIn(settings));
		// The sign-in screen built from the logout intent must stay open and start nothing, which
		// shows that no signed-in state is left for it to skip past.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void settingsForGuestWithoutMarketOrNetwork() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.alias)).setText("Bob");
		// Guest sign-in with the alias Bob. The sign-in screen finishing marks the end of that
		// step.
		login.findViewById(R.id.guestlogin).performClick();
		waitFor(login::isFinishing);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// A guest has no profile picture, so the bundled nonavatar drawable is the expected image.
		waitForPicture(settings.findViewById(R.id.chooseanavatar),
				BitmapFactory.decodeResource(settings.getResources(), R.drawable.nonavatar));
		settings.findViewById(R.id.invitefriends).performClick();
		assertEquals("Please Login using facebook to share", alert());

		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
		// no activity resolves, so the market link fails as it would on a device without a store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.findViewById(R.id.ratetheapp).performClick();
		// The expected text starts with a space, matching the app's message character for
		// character.
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

		// offline, a confirmed logout stops at the alert: nothing is sent and no spinner is left
		goOffline();
		// Earlier started activities are cleared, so the final null check sees only what the
		// logout might start.
		shadowOf(settings).clearNextStartedActivities();
		settings.findViewById(R.id.corner_button_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A settle of under 15000 ms is a plain delay: its condition is always false and it never
		// fails.
		settle(500);
		assertEquals("Internet Connection Required", alert());
		// No shown dialog may be a ProgressDialog that is still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
		}
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void chosenAvatarShowsInSettings() throws Exception {
		facebookSignIn();
		// The avatar list is saved at app start, and avatarCount appears once that save is done.
		waitFor(() -> Common.loadPref(RuntimeEnvironment.getApplication(), "avatarCount", null) != null);
		List<String> pictures = new ArrayList<>();
		// The expected grid items are the server's avatars that have a picture, in server order.
		for (JSONObject avatar : avatars()) {
			pictures.add(avatar.getString("AvatarImage"));
		}
		ChooseAvatar choose = Robolectric.buildActivity(ChooseAvatar.class, openFromSettings(R.id.chooseavatarframe, ChooseAvatar.class)).setup().get();
		GridView grid = choose.findViewById(R.id.displayavatars);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add((String) grid.getAdapter().getItem(i));
		}
		assertEquals(pictures, shown);

		// populateItems lays out the grid's children so that position 1 can be clicked.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(1);
		// Settings is built from the intent that ChooseAvatar started once the server accepted the
		// choice. The avatar view must then show the second avatar's picture.
		Settings settings = Robolectric.buildActivity(Settings.class, returnedIntent(choose)).setup().get();
		waitForPicture(settings.findViewById(R.id.chooseanavatar), picture("http://api-server.example/" + pictures.get(1)));

		// ChooseAvatar is built again without an intent. The Facebook picture button picks the
		// profile picture instead of a grid item.
		choose = Robolectric.buildActivity(ChooseAvatar.class).setup().get();
		choose.findViewById(R.id.fbprofileimage).performClick();
		settings = Robolectric.buildActivity(Settings.class, returnedIntent(choose)).setup().get();
		waitForPicture(settings.findViewById(R.id.chooseanavatar), picture(FACEBOOK_PICTURE));

		// a choice the server does not take closes the spinner and says so
		server.down = true;
		ChooseAvatar failed = Robolectric.buildActivity(ChooseAvatar.class).setup().get();
		failed.findViewById(R.id.fbprofileimage).performClick();
		// Waits until the latest alert carries the serverunreachable text.
		waitFor(() -> failed.getString(R.string.serverunreachable).equals(alert()));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof android.app.ProgressDialog && dialog.isShowing()));
		assertFalse(failed.isFinishing());
	}

	@Test
	public void avatarListIsSavedOnceWithoutGaps() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		waitFor(() -> Common.loadPref(app, "avatarCount", null) != null);
		List<JSONObject> avatars = avatars();
		// Only avatars with a picture are counted. For n of them, keys avatar0 to avatar(n-1) hold
		// the ids in order, and avatarId plus an id holds that avatar's image.
		assertEquals(String.valueOf(avatars.size()), Common.loadPref(app, "avatarCount", null));
		for (int i = 0; i < avatars.size(); i++) {
			String id = avatars.get(i).getString("AvatarId");
			assertEquals(id, Common.loadPref(app, "avatar" + i, null));
			assertEquals(avatars.get(i).getString("AvatarImage"), Common.loadPref(app, "avatarId" + id, null));
		}
		// The count is overwritten with 1 and the save is asked for again. If the count is still 1
		// after a second of settling, the list was not written a second time.
		Common.savePref(app, "avatarCount", "1");
		MyApplication.getInstance().savingAvatarUrls();
		settle(1000);
		assertEquals("1", Common.loadPref(app, "avatarCount", null));
	}

	@Test
	public void avatarScreenBeforeTheListIsSavedAndForGuest() throws Exception {
		// the list asked for at start never came (the app started offline)
		MyApplication.getInstance().cancelPendingRequests(MyApplication.TAG);
		goOffline();
		ChooseAvatar choose = Robolectric.buildActivity(ChooseAvatar.class).setup().get();
		// With no saved list, the grid gets no adapter at all.
		assertNull(((GridView) choose.findViewById(R.id.displayavatars)).getAdapter());
		assertEquals("Internet Connection Required", alert());

		// This test never signs in with Facebook, so asking for the profile picture only raises an
		// alert.
		choose.findViewById(R.id.fbprofileimage).performClick();
		assertEquals("Please Login using facebook to get facebook profile pic", alert());
	}

	@Test
	public void musicToggleAndVolume() throws Exception {
		facebookSignIn();
		Application app = RuntimeEnvironment.getApplication();
		// the device's part: the theme's media, and the service that a bind creates
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayerLocalService service = Robolectric.buildService(MediaPlayerLocalService.class).create().get();
		// Any bind to MediaPlayerLocalService receives the binder of the service created above, so
		// the app connects to that instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayerLocalService.class), service.onBind(null));
		// After sign-in, music is expected to be playing already.
		assertTrue(MyApplication.getInstance().mPlayer.isPlaying());

		SoundSetting sound = Robolectric.buildActivity(SoundSetting.class, openFromSettings(R.id.sounds, SoundSetting.class)).setup().get();
		ToggleButton toggle = sound.findViewById(R.id.sound_btn);
		SeekBar bar = sound.findViewById(R.id.seekBar);
		assertTrue(toggle.isChecked());
		// Toggling off stores false, leaves no bound connection and disables the volume bar.
		// Toggling on reverses all three.
		toggle.performClick();
		assertEquals("false", Common.loadPref(app, "isMusicplayerOn", null));
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertFalse(bar.isEnabled());
		toggle.performClick();
		assertEquals("true", Common.loadPref(app, "isMusicplayerOn", null));
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(bar.isEnabled());

		ShadowMediaPlayer player = shadowOf(MyApplication.getInstance().mPlayer);
		// Dragging to half the width must give a volume strictly between 0 and 1, stored as the
		// String.valueOf text of that float.
		drag(bar, bar.getWidth() / 2);
		float half = player.getLeftVolume();
		assertTrue(half > 0 && half < 1);
		assertEquals(String.valueOf(half), Common.loadPref(app, "currentVolumeLevel", null));
		// At full width the volume is 1, which String.valueOf writes as 1.0.
		drag(bar, bar.getWidth());
		assertEquals(1f, player.getLeftVolume(), 0);
		assertEquals("1.0", Common.loadPref(app, "currentVolumeLevel", null));

		// Music is switched off with the volume at its maximum. A freshly built SoundSetting must
		// restore the bar at max, the toggle unchecked and the bar disabled.
		toggle.performClick();
		sound = Robolectric.buildActivity(SoundSetting.class).setup().get();
		assertEquals(bar.getMax(), ((SeekBar) sound.findViewById(R.id.seekBar)).getProgress());
		assertFalse(((ToggleButton) sound.findViewById(R.id.sound_btn)).isChecked());
		assertFalse(sound.findViewById(R.id.seekBar).isEnabled());
	}

	@Test
	public void musicKeepsPlaceAndVolumeWhenTheServiceIsMadeAgain() throws Exception {
		facebookSignIn();
		Application app = RuntimeEnvironment.getApplication();
		// The coin count is kept to show that recreating the service does not touch it.
		String coins = Common.loadPref(app, Common.COINS_VALUE, null);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<MediaPlayerLocalService> service = Robolectric.buildService(MediaPlayerLocalService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayerLocalService.class), service.get().onBind(null));
		SeekBar bar = Robolectric.buildActivity(SoundSetting.class).setup().get().findViewById(R.id.seekBar);
		// The track runs from paddingLeft for width minus both paddings. With a 300 px track and a
		// max of 10, x is paddingLeft + 90, which puts the thumb at progress 3, below half volume.
		drag(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / bar.getMax());
		float chosen = shadowOf(MyApplication.getInstance().mPlayer).getLeftVolume();
		assertTrue(chosen > 0 && chosen < 0.5);
		// Advancing the clock 7000 ms moves the player at least 7000 ms into the 60000 ms track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		int position = MyApplication.getInstance().mPlayer.getCurrentPosition();
		assertTrue(position >= 7000);

		// The first service is destroyed and a new one created. The app's player must come back
		// with the same volume and position.
		service.destroy();
		Robolectric.buildService(MediaPlayerLocalService.class).create();
		ShadowMediaPlayer player = shadowOf(MyApplication.getInstance().mPlayer);
		assertEquals(chosen, player.getLeftVolume(), 0);
		assertEquals(position, MyApplication.getInstance().mPlayer.getCurrentPosition());
		assertEquals(coins, Common.loadPref(app, Common.COINS_VALUE, null));
	}

	@Test
	public void badgesListAndDialog() throws Exception {
		// A won game gives this player the badges and the score that the screens below display.
		winGame();
		// The server's own badge list is the expected content of the screen.
		JSONArray badges = call("user/badges", new JSONObject().put("facebookId", FB_ID)).getJSONArray("badges");
		BadgesActivity screen = Robolectric.buildActivity(BadgesActivity.class, openFromMenu(R.id.badges, BadgesActivity.class)).setup().get();
		ListView list = screen.findViewById(R.id.badges_grid);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		// One row per badge, in the server's order.
		assertEquals(badges.length(), list.getChildCount());
		for (int i = 0; i < badges.length(); i++) {
			assertEquals(badges.getJSONObject(i).getString("badgeName"), text(list.getChildAt(i), R.id.badge_name));
		}
		// The first two badges are opened. The status text reads COMPLETED plus ACHIEVEMENT only
		// when badgeStatus is the string true.
		for (int i : new int[] { 0, 1 }) {
			JSONObject badge = badges.getJSONObject(i);
			shadowOf(list).performItemClick(i);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			View shown = dialog.getWindow().getDecorView();
			assertEquals(badge.getString("badgeName"), text(shown, R.id.badgename));
			assertEquals(badge.getString("badgeDescription"), text(shown, R.id.badgedescription));
			assertEquals(badge.getString("badgeStatus").equals("true") ? "COMPLETED \nACHIEVEMENT" : "ACHIEVEMENT",
					text(shown, R.id.status));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the dismissal queued by the button click before checking that the dialog is
			// closed.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}

		goOffline();
		// Opened offline, the badges screen only shows the connection alert.
		Robolectric.buildActivity(BadgesActivity.class).setup();
		assertEquals("Internet Connection Required", alert());
	}

	@Test
	public void playGamesGetsScoreAndBadges() throws Exception {
		// Clears achievements and scores left by earlier tests.
		forgetPlayGames();
		winGame();
		// The score that the leaderboard intent is expected to carry.
		long score = call("challengerGuesses/Status", new JSONObject().put("challenger", FB_ID)).getLong("score");
		GameCentreActivity centre = Robolectric.buildActivity(GameCentreActivity.class, openFromSettings(R.id.scores, GameCentreActivity.class)).setup().get();
		// A wait of 15000 ms asserts its condition at the end, so this fails if two achievements
		// are not unlocked in time.
		settle(() -> unlocked().size() == 2, 15000);
		// the win earned Newbie (a first game) and Expert (solved within five questions)
		assertEquals(List.of(centre.getString(R.string.Newbie), centre.getString(R.string.Expert)), unlocked());
		// A further half second lets any progress dialog close before all dialogs are checked.
		settle(500);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		assertEquals(View.VISIBLE, centre.findViewById(R.id.sign_out_bar).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.sign_in_bar).getVisibility());
		centre.findViewById(R.id.show_leaderboards_button).performClick();
		// The leaderboard intent carries the submitted score under the extra score, and -1 stands
		// for a missing score.
		assertEquals(score, shadowOf(centre).getNextStartedActivity().getLongExtra("score", -1));
		centre.findViewById(R.id.show_achievements).performClick();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(centre).getNextStartedActivity().getAction());

		// Signing out swaps the two bars. Both Play Games buttons then raise the sign-in alert and
		// start nothing.
		centre.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.sign_in_bar).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.sign_out_bar).getVisibility());
		for (int button : new int[] { R.id.show_achievements, R.id.show_leaderboards_button }) {
			centre.findViewById(button).performClick();
			assertEquals("Please Sign in With Google", alert());
		}
		assertNull(shadowOf(centre).getNextStartedActivity());

		// a game in a second category earns Explorer, unlocked at the next sign-in
		call("game/create", new JSONObject().put("challenger", "2001").put("guesser", new JSONArray().put(FB_ID))
				.put("category", "2").put("question", "JAWS"));
		centre.findViewById(R.id.sign_in_button).performClick();
		settle(() -> unlocked().contains(centre.getString(R.string.Explorer)), 15000);
	}

	@Test
	public void playGamesRepliesAfterTheScreenStoppedWaitForItsReturn() throws Exception {
		forgetPlayGames();
		winGame();
		ActivityController<GameCentreActivity> controller = Robolectric.buildActivity(GameCentreActivity.class).setup();
		GameCentreActivity centre = controller.get();
		settle(() -> unlocked().size() == 2, 15000);
		// Cleared again, so only replies that arrive after the screen stops can unlock anything.
		forgetPlayGames();
		// the score and badges are asked for, and the screen stops before the replies come
		centre.sendScoreStatusReq();
		centre.loadAchievements(null);
		// The screen is stopped before the looper runs. Two seconds later nothing is unlocked and
		// no score has been sent.
		controller.pause().stop();
		settle(2000);
		assertTrue(unlocked().isEmpty());
		assertFalse(Games.Leaderboards.getLeaderboardIntent(null, centre.getString(R.string.leaderboard_score)).hasExtra("score"));
		// After restart and resume, the replies are handled and the achievements and score arrive.
		controller.restart().resume();
		settle(() -> unlocked().size() == 2, 15000);
		assertTrue(Games.Leaderboards.getLeaderboardIntent(null, centre.getString(R.string.leaderboard_score)).hasExtra("score"));
	}

	/** The Play Games stand-in keeps the local player's achievements and scores for the whole run: forgets them. */
	static void forgetPlayGames() throws Exception {
		// Every declared field of the two objects is cast to a Map or a Collection and emptied;
		// maps are emptied through their key sets. A field of any other type would throw
		// ClassCastException.
		for (Object keeper : new Object[] { Games.Achievements, Games.Leaderboards }) {
			for (Field field : keeper.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				Object held = field.get(keeper);
				(held instanceof Map ? ((Map<?, ?>) held).keySet() : (Collection<?>) held).clear();
			}
		}
	}

	/** The achievements that the Play Games stand-in holds unlocked. */
	static List<String> unlocked() {
		List<String> unlocked = new ArrayList<>();
		// The results arrive in a callback, so the main looper is idled before the list is
		// returned to let any posted callback fill it.
		Games.Achievements.load(null, false).setResultCallback(result -> {
			for (int i = 0; i < result.getAchievements().getCount(); i++) {
				unlocked.add(result.getAchievements().get(i).getAchievementId());
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return unlocked;
	}

	@Test
	public void inviteFriendsListsFacebookFriends() throws Exception {
		// Friends are supplied as id:name pairs through the fb.friends system property.
		System.setProperty("fb.friends", "2001:Cy Dee,2002:Eve Fox");
		Intent invite = new Intent(RuntimeEnvironment.getApplication(), InviteFriends.class);
		InviteFriends screen = Robolectric.buildActivity(InviteFriends.class, invite).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Before any sign-in, the invite list gets no adapter.
		assertNull(((ListView) screen.findViewById(R.id.inviteList)).getAdapter());

		facebookSignIn();
		screen = Robolectric.buildActivity(InviteFriends.class, invite).setup().get();
		ListView list = screen.findViewById(R.id.inviteList);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Cy Dee", text(list.getChildAt(0), R.id.friend_name));
		assertEquals("Eve Fox", text(list.getChildAt(1), R.id.friend_name));
	}

	@Test
	public void getMoreCoinsShowsPacksAndGivesNone() throws Exception {
		facebookSignIn();
		String coins = Common.loadPref(RuntimeEnvironment.getApplication(), Common.COINS_VALUE, null);
		GetMoreCoinsActivity screen = Robolectric.buildActivity(GetMoreCoinsActivity.class, openFromMenu(R.id.getcoins, GetMoreCoinsActivity.class)).setup().get();
		LinearLayout shown = screen.findViewById(R.id.coins_layout);
		// The coins layout holds one coin view per coin, up to 10, followed by the count text. For
		// example, 7 coins give 8 children and 25 coins give 11.
		assertEquals(coins, ((TextView) shown.getChildAt(shown.getChildCount() - 1)).getText().toString());
		assertEquals(Math.min(10, Integer.parseInt(coins)), shown.getChildCount() - 1);
		int[] packs = { R.id.coinpack1, R.id.coinpack2, R.id.coinpack3 };
		for (int i = 0; i < packs.length; i++) {
			// a label and a coin for each coin of the pack: 5, 10 and 15
			assertEquals(1 + 5 * (i + 1), ((LinearLayout) screen.findViewById(packs[i])).getChildCount());
		}
		// Buying a pack only raises the in-progress alert. The coin count stays the same both
		// locally and on the server.
		screen.findViewById(R.id.coinpack2).performClick();
		assertEquals("Coins package is in progress", alert());
		assertEquals(coins, Common.loadPref(screen, Common.COINS_VALUE, null));
		assertEquals(coins, call("challengerGuesses/Status", new JSONObject().put("challenger", FB_ID)).getString("coins"));
	}

	/** Another player challenges this Facebook player, who solves it with the first question. */
	static void winGame() throws Exception {
		// Registers player 2001 as the challenger before this player signs in.
		call("login", new JSONObject().put("FaceBookID", "2001").put("UserName", "Cy Dee").put("DeviceID", "device-2001"));
		facebookSignIn();
		String game = call("game/create", new JSONObject().put("challenger", "2001").put("guesser", new JSONArray().put(FB_ID))
				.put("category", "1").put("question", "OWL")).getString("gameId");
		call("game/guesserReply", new JSONObject().put("gameId", game).put("guesserFacebookId", FB_ID).put("text", "Can it fly?"));
		// The answer id is read from the challenger's view of the game, in the first guesser's
		// entry, and is needed for the challenger's reply.
		String answerId = call("challengerGuesses/info", new JSONObject().put("gameId", game).put("facebookId", "2001"))
				.getJSONArray("guesserInfo").getJSONObject(0).getString("latestAnswerIdOfGuesser");
		call("challenger/reply", new JSONObject().put("gameId", game).put("answerId", answerId).put("guesserFacebookId", FB_ID)
				.put("challengerFacebookId", "2001").put("challengerReply", "Bingo"));
	}

	/** Opens a screen from the new-game menu's button. */
	static Intent openFromMenu(int button, Class<? extends Activity> screen) {
		ActivityController<NewAppFriends> menu = Robolectric.buildActivity(NewAppFriends.class).setup();
		menu.get().findViewById(button).performClick();
		// The menu is paused and stopped, as it is when the player leaves it. The started intent
		// must target the expected screen.
		menu.pause().stop();
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Signs in with Facebook on the sign-in screen, as a player does; the screen then closes. */
	static void facebookSignIn() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.fblogin).performClick();
		waitFor(login.get()::isFinishing);
		// The sign-in screen is destroyed and its started activities are cleared, so later checks
		// never see the screen it opened.
		login.pause().stop().destroy();
		shadowOf(login.get()).clearNextStartedActivities();
	}

	/**
	 * Works like openFromMenu, but Settings is only paused, not stopped.
	 */
	static Intent openFromSettings(int button, Class<? extends Activity> screen) {
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		settings.get().findViewById(button).performClick();
		settings.pause();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The avatar/create call answered: the screen closed and went back to Settings. */
	static Intent returnedIntent(ChooseAvatar choose) {
		waitFor(choose::isFinishing);
		Intent intent = shadowOf(choose).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The server's avatars that have a picture. */
	static List<JSONObject> avatars() throws Exception {
		JSONArray all = call("avatars", new JSONObject()).getJSONArray("object");
		List<JSONObject> avatars = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			// Avatars whose image is None are skipped; they are not shown or saved.
			if (!all.getJSONObject(i).getString("AvatarImage").equals("None")) {
				avatars.add(all.getJSONObject(i));
			}
		}
		return avatars;
	}

	static String alert() {
		// The message of the most recently shown AlertDialog. This throws if no AlertDialog has
		// been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes any connectivity check in the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	static Bitmap picture(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		// Downloads and decodes the picture, giving up on a read that stalls for 10 s.
		connection.setReadTimeout(10000);
		try (InputStream in = connection.getInputStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Picasso hands its pictures on after a delay: the clock moves on while waiting. */
	static void waitForPicture(ImageView view, Bitmap picture) {
		// Only the pixel at (1,1) is compared, so any image with the same colour there also
		// passes.
		settle(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) == picture.getPixel(1, 1), 15000);
	}

	static void settle(long millis) {
		settle(() -> false, millis);
	}

	/**
	 * Each pass advances the main looper 50 ms and then sleeps 20 ms of real time, until the
	 * condition holds or the real-time budget runs out. Waits of 15000 ms or more must end with
	 * the condition true; shorter ones never fail.
	 */
	static void settle(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(millis < 15000 || condition.getAsBoolean());
	}

	/**
	 * Searches the dialog's view tree breadth-first and returns the first Button whose text equals
	 * the label, or throws AssertionError if none matches.
	 */
	static View button(Dialog dialog, String text) {
		List<View> views = new ArrayList<>();
		views.add(dialog.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
				return view;
			}
			for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
				views.add(((ViewGroup) view).getChildAt(j));
			}
		}
		throw new AssertionError("no " + text);
	}

	/** A finger pressed at the bar's left end, moved to x and lifted there. */
	static void drag(SeekBar bar, int x) {
		long now = SystemClock.uptimeMillis();
		int y = bar.getHeight() / 2;
		// The press starts where the track starts, at paddingLeft. The move and the lift follow 10
		// ms apart at x, halfway down the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
	}
}
