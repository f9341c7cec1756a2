/*
 * Connects to Google Play Games when the screen starts and keeps the player's leaderboard score
 * and achievements in step with badge data from the app's own server. The client is connected in
 * onStart and disconnected in onStop. A sign-in failure is resolved at most once at a time,
 * through BaseGameUtils and the RC_SIGN_IN result. After a connection, onConnected starts two
 * separate flows. One posts the stored player id to the server and submits the returned score to
 * the leaderboard. The other loads the Play Games achievements, records which are already unlocked
 * in the per-badge flags, and only then calls setBadgeImages, which unlocks each badge the server
 * marks as earned and the flags still show as locked.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.zensatro.models.BadgesModel;
import com.zensatro.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is its own click listener, connection callback and connection-failure listener, so
 * all sign-in state is held in the fields below and read and changed from those callbacks.
 */
public class GameCentreActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

    // Client used to interact with Google APIs.
    private GoogleApiClient mGoogleApiClient;
    private static final String TAG = "GameCentreActivity";
    ArrayList<BadgesModel> badgesObjects;
    /**
     * Request codes for the Play Games achievements and leaderboard screens; onActivityResult acts
     * only on RC_SIGN_IN, so results for these two codes go to the superclass alone.
     */
    private static final int REQUEST_ACHIEVEMENTS = 1002;
    private static final int REQUEST_LEADERBOARD = 1003;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    // Set to true to automatically start the sign in flow when the Activity starts.
    // Set to false to require the user to click the button in order to sign in.
    private boolean mAutoStartSignInFlow = true;
    /**
     * One flag per badge, all false at start; extractAchievements sets a flag to true when Play
     * Games reports that achievement unlocked, and setBadgeImages skips the unlock call for any
     * badge whose flag is true. No code in this class sets them back to false, so they carry over
     * across reconnects of the same Activity instance.
     */
    private boolean isNewbieUnlocked = false;
    private boolean isMaestroUnlocked = false;
    private boolean isGuruUnlocked = false;
    private boolean isPassengerUnlocked = false;
    private boolean isSailorUnlocked = false;
    private boolean isFlunkeeUnlocked = false;
    private boolean isCrusaderUnlocked = false;
    private boolean isVoyagerUnlocked = false;
    private boolean isExpertUnlocked = false;
    private boolean isCuriousUnlocked = false;
    private boolean isJustInTimeUnlocked = false;
    private boolean isSeekerUnlocked = false;
    private boolean isPioneerUnlocked = false;
    private boolean isExplorerUnlocked = false;
    private boolean isAdventurerUnlocked = false;
    private boolean isGlobeTrotterUnlocked = false;

    /**
     * Builds the client but does not connect it; the connection starts in onStart, which runs
     * after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null
        // and setOnClickListener would throw.
        setContentView(R.layout.activity_game_centre);

        // Create the Google Api Client with access to the Play Games services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();


        // Set the click listeners for the sign-in buttons
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        // Both sign-in and sign-out buttons get listeners here, although showSignInBar and
        // showSignOutBar keep only one of their bars visible at a time.
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        findViewById(R.id.show_achievements).setOnClickListener(this);
        findViewById(R.id.show_leaderboards_button).setOnClickListener(this);
        View back_btn = findViewById(R.id.back_button_view);
        back_btn.setOnClickListener(this);
    }


    /**
     * Connects every time the screen becomes visible; the outcome comes back in onConnected or
     * onConnectionFailed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): connecting");
        mGoogleApiClient.connect();
    }


    /**
     * Pairs with onStart: the next onStart connects again, and the new onConnected repeats the
     * score and badge sync.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop(): disconnecting");
        // The check avoids disconnecting a client that never finished connecting, for example
        // while a sign-in resolution is still on screen.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Handles the return from the sign-in resolution that onConnectionFailed started with
     * RC_SIGN_IN.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        if (requestCode == RC_SIGN_IN) {
            // Both flags are cleared so that the next connection failure can start a fresh
            // resolution instead of being ignored as already in progress.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            // On RESULT_OK the user finished sign-in, so connect is tried again; any other code
            // shows an error, and because mAutoStartSignInFlow is already false, sign-in does not
            // restart on its own afterwards.
            if (responseCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_other_error);
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_centre, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is reported as handled by returning true, and nothing else is done for
        // it here.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Only one resolution runs at a time, because mResolvingConnectionFailure stays true until
     * onActivityResult gets RC_SIGN_IN or the resolve call reports that nothing was started.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): already resolving, ignoring");

        } else {
            // Launch the sign-in flow if the button was clicked or if auto sign-in is enabled.
            if (mSignInClicked || mAutoStartSignInFlow) {
                mAutoStartSignInFlow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = true;

                // When resolveConnectionFailure returns false, no resolution is in progress, so
                // the flag is reset and a later failure can try again.
                if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, "There was an issue with sign in.  Please try again later.")) {
                    mResolvingConnectionFailure = false;
                }
            }
            // Shown on every failure that is not ignored, whether or not a resolution was started.
            showSignInBar();

        }
    }

    /**
     * Switches to the sign-out bar, then starts the two independent sync flows; they can finish in
     * either order and share only the progress dialog helpers in Common.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        showSignOutBar();
        // Both syncs call Play Games through this client, so they start only while it reports
        // connected.
        if (mGoogleApiClient.isConnected()) {
            sendScoreStatusReq();
            loadAchievements(mGoogleApiClient);
        }


    }

    /**
     * Asks to reconnect at once; a successful reconnect comes back through onConnected, which runs
     * both syncs again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended(): attempting to reconnect");
        mGoogleApiClient.connect();
    }

    /**
     * Shown when signed out: the sign-in bar is visible and the sign-out bar is gone.
     */
    private void showSignInBar() {
        findViewById(R.id.sign_in_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_bar).setVisibility(View.GONE);
    }

    /**
     * Shown when connected: the reverse of showSignInBar.
     */
    private void showSignOutBar() {

        findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
        findViewById(R.id.sign_out_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Posts the stored player id under the key "challenger" and submits the "score" field of the
     * reply to the leaderboard named by R.string.leaderboard_score. A progress dialog opens before
     * the request is queued and is closed in both the success listener and the error listener.
     * When Common.isOnline is false, no request is sent and an alert is shown instead.
     */
    public void sendScoreStatusReq() {
        Log.d("setBadgeImages", "setBadgeImages() called");
        if (Common.isOnline(this)) {

            System.out.println("sendScoreStatusReq");
            JSONObject jObj = new JSONObject();
            // The only call that can throw here is put; if it does, the request still goes out
            // with an empty body. If loadPref returns null, JSONObject.put with a null value
            // leaves the key out.
            try {
                jObj.put("challenger", Common.loadPref(this, "FaceBookID", null));
                System.out.println("fb Id" + Common.loadPref(this, "FaceBookID", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Common.displayProgress(this);
            System.out.println("displayProgress = " + 1);
            // Volley runs these listeners on the main thread, so they can touch the views and
            // dialogs directly.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://api.example/ZensaTro/mobile/challengerGuesses/Status", jObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Common.stopProgressDialog();
                            System.out.println("stopProgressDialog = " + 1);
                            System.out.println("after response::::");
                            System.out.println("response" + response);
                            try {
                                // getString returns the value as text even when the server sends a
                                // number, so 1500 becomes "1500" and then 1500L. A missing "score"
                                // key throws JSONException and nothing is submitted; text that is
                                // not a whole number makes Long.parseLong throw
                                // NumberFormatException, which this catch does not handle.
                                String Score = response.getString("score");


                                long leader_score = Long.parseLong(Score);
                                Log.d(TAG, "Score is :" + leader_score);
                                // The client is disconnected when the screen stopped first; onStart connects and submits again.
                                if (mGoogleApiClient.isConnected())
                                    Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_score), leader_score);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                // A network or server error closes the dialog and shows the unreachable message;
                // no score is submitted.
                @Override
                public void onErrorResponse(VolleyError error) {

                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Common.displayAlertDialog(GameCentreActivity.this, getResources().getString(R.string.serverunreachable));
                }
            });
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user Score");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Run only from extractAchievements, so the unlocked flags match what Play Games reported just
     * before. It sends the stored player id to the badges endpoint and unlocks every earned badge
     * whose flag is still false. Like sendScoreStatusReq, it shows a progress dialog while the
     * request runs.
     */
    private void setBadgeImages() {
        Log.d("setBadgeImages", "setBadgeImages() called");
        if (Common.isOnline(this)) {
            Common.displayProgress(this);
            System.out.println("displayProgress = " + 2);
            Log.d("setBadgeImages", "displayProgressStarted");
            JSONObject obj = new JSONObject();
            try {
                obj.put("facebookId", Common.loadPref(this, "FaceBookID", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With the two-argument form, Volley's JsonObjectRequest uses POST when the body is
            // not null and GET when it is; obj is never null here, so this is a POST.
            JsonObjectRequest req = new JsonObjectRequest("http://api.example/ZensaTro/mobile/user/badges", obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    System.out.println("stopProgressDialog = " + 2);
                    Log.d("setBadgeImages", "stopProgressDialogEnded");
                    // A reply that comes after onStop finds the client disconnected: onStart connects and asks again.
                    boolean has = response.has("badges") && mGoogleApiClient.isConnected();

                    try {
                        if (has) {
                            System.out.println(response);
                            JSONArray array = response.getJSONArray("badges");
                            System.out.println("array" + array);
                            // Entries are handled in array order, and an empty array unlocks
                            // nothing.
                            for (int n = 0; n < array.length(); n++) {
                                JSONObject object = array.getJSONObject(n);
                                // The status is compared as text, ignoring case: "true", "TRUE"
                                // and a JSON boolean true all pass, because getString turns true
                                // into "true". Any other value, such as "false" or "1", skips the
                                // entry.
                                if (object.getString("badgeStatus").equalsIgnoreCase("true")) {

                                    // Unlock each earned badge that Play Games does not have unlocked yet
                                    if (object.getString("badgeName").equalsIgnoreCase("Newbie")) {

                                        if (!isNewbieUnlocked) {
                                            Log.d("Newbie", "NewbieBadgeUnlocked");
                                            // The unlock is sent without a result callback, and
                                            // the flag is not changed here, so the flag changes
                                            // only when extractAchievements runs again.
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Newbie));

                                        }


                                    } else if (object.getString("badgeName").equalsIgnoreCase("Maestro")) {

                                        if (!isMaestroUnlocked) {
                                            Log.d("Maestro", "MaestroBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Maestro));


                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Passenger")) {
                                        if (!isPassengerUnlocked) {
                                            Log.d("Passenger", "PassengerBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Passenger));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Guru")) {
                                        if (!isGuruUnlocked) {
                                            Log.d("Guru", "GuruBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Guru));



                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Sailor")) {
                                        if (!isSailorUnlocked) {
                                            Log.d("Sailor", "SailorBadgeUnlocked");

                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Sailor));


                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Flunkee")) {
                                        if (!isFlunkeeUnlocked) {
                                            Log.d("Flunkee", "FlunkeeBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Flunkee));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Crusader")) {
                                        if (!isCrusaderUnlocked) {
                                            Log.d("Crusader", "CrusaderBadgeUnlocked");

                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Crusader));


                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Voyager")) {
                                        if (!isVoyagerUnlocked) {
                                            Log.d("Voyager", "VoyagerBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Voyager));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Expert")) {
                                        if (!isExpertUnlocked) {
                                            Log.d("Expert", "ExpertBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Expert));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Curious")) {
                                        if (!isCuriousUnlocked) {
                                            Log.d("Curious", "CuriousBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Curious));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Just In Time")) {
                                        if (!isJustInTimeUnlocked) {
                                            Log.d("Just In Time", "Just In TimeBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.JustInTime));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Seeker")) {
                                        if (!isSeekerUnlocked) {
                                            Log.d("Seeker", "SeekerBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Seeker));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Pioneer")) {
                                        if (!isPioneerUnlocked) {
                                            Log.d("Pioneer", "PioneerBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Pioneer));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Explorer")) {
                                        if (!isExplorerUnlocked) {
                                            Log.d("Explorer", "ExplorerBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Explorer));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Adventurer")) {
                                        if (!isAdventurerUnlocked) {
                                            Log.d("Adventurer", "AdventurerBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.Adventurer));

                                        }
                                    } else if (object.getString("badgeName").equalsIgnoreCase("Globe Trotter")) {
                                        if (!isGlobeTrotterUnlocked) {
                                            Log.d("Globe Trotter", "Globe TrotterBadgeUnlocked");
                                            Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.GlobeTrotter));

                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // On error the dialog is closed and the unreachable message is shown; no
                // achievements are unlocked in this pass.
                @Override
                public void onErrorResponse(VolleyError error) {

                    Common.stopProgressDialog();
                    Common.displayAlertDialog(GameCentreActivity.this, getResources().getString(R.string.serverunreachable));
                    System.out.println("stopProgressDialog = " + 2);
                    System.out.println(error);
                }
            });
            // Queued on the same shared queue as the score request, under its own tag.
            MyApplication.getInstance().addToRequestQueue(req, "AcheivementBadges");
            Log.d("AcheivementsBadges", "AddedtotheRequestQueue");
        } else {

            // Offline: no request is made and no progress dialog is opened, so there is nothing to
            // close.
            Common.displayAlertDialog(GameCentreActivity.this, "Internet Connection Required");
        }


    }

    /**
     * Routes each click by view id; an id that matches none of the branches does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            // start the asynchronous sign in flow
            mSignInClicked = true;
            mGoogleApiClient.connect();
        } else if (view.getId() == R.id.back_button_view) {
            finish();
        } else if (view.getId() == R.id.sign_out_button) {
            // sign out.
            mSignInClicked = false;
            // Sign-out goes through the client, so it is called before the client is disconnected
            // below.
            Games.signOut(mGoogleApiClient);

            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }

            // show sign-in button, hide the sign-out button
            showSignInBar();

        } else if (view.getId() == R.id.show_achievements) {
            Log.d("Show achievements called", "show_achievements");
            if (mGoogleApiClient.isConnected()) { //for showing the achievement only if the player is connected

                // show list of achievements
                startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
                Log.d("Show achievements ended", "show_achievements");
            } else {
                Common.displayAlertDialog(this, "Please Sign in With Google");
            }
        } else if (view.getId() == R.id.show_leaderboards_button) {

            if (mGoogleApiClient.isConnected()) {
                // show the score leaderboard
                Log.d("Show leaderboard called", "show_leaderboard");
                // Uses the same leaderboard resource id that sendScoreStatusReq submits to, so the
                // screen shows the score that was submitted.
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_score)), REQUEST_LEADERBOARD);
                Log.d("Show leaderboard ended", "show_leaderboard");
            } else {
                Common.displayAlertDialog(this, "Please Sign in With Google");
            }
        }
    }


    /**
     * Removes all whitespace from the name and looks up a string resource with the result in this
     * package; for example, "Just In Time" becomes JustInTime. getIdentifier returns 0 when no
     * string resource has that name.
     */
    private int getStringResourceByName(String aString) {
        String resourceName = aString.replaceAll("\\s+", "");
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(resourceName, "string", packageName);
        return resId;
    }

    /**
     * Passing true asks Play Games for fresh achievement data rather than a cached copy; the
     * result goes to extractAchievements together with the current game.
     */
    public void loadAchievements(final GoogleApiClient googleApiClient) {


        PendingResult<Achievements.LoadAchievementsResult> pendingAchievements = Games.Achievements.load(
                googleApiClient,
                true);
        pendingAchievements.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                Game game = Games.GamesMetadata.getCurrentGame(googleApiClient);

                extractAchievements(loadAchievementsResult, game);


            }
        });
    }

    /**
     * Reads the loaded achievements into the unlocked flags, releases the loaded data, then starts
     * the server badge request. The flags must be set before setBadgeImages runs, or it would send
     * unlocks for achievements that are already unlocked.
     */
    public void extractAchievements(Achievements.LoadAchievementsResult loadAchievementsResult, Game game) {

        // Process loadAchievementsResult
        AchievementBuffer buf = loadAchievementsResult.getAchievements();
        // An empty buffer (count 0) skips the loop and leaves every flag unchanged before
        // setBadgeImages is called.
        int bufSize = buf.getCount();
        Achievement ach;
        String id;
        boolean unlocked;
        int achType;

        for (int i = 0; i < bufSize; i++) {
            ach = buf.get(i);
            Log.d("bufSize", "bufSize" + " : " + bufSize);
            // Unlocked
            id = ach.getAchievementId();
            // Only STATE_UNLOCKED sets a flag; revealed or hidden achievements leave their flag
            // false, so setBadgeImages can unlock them.
            unlocked = ach.getState() == Achievement.STATE_UNLOCKED;
            if (unlocked) {
                // Ids are compared, ignoring case, with the achievement ids stored in string
                // resources. An unlocked id that matches none of them changes no flag.
                if (id.equalsIgnoreCase(getResources().getString(R.string.Newbie))) {
                    Log.d("Newbie", "NewbieUnlocked");
                    isNewbieUnlocked=true;
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Maestro))) {
                    isMaestroUnlocked=true;
                    Log.d("Master", "MaestroUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Guru))) {
                    isGuruUnlocked=true;
                    Log.d("Guru", "GuruUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Sailor))) {
                    isSailorUnlocked=true;
                    Log.d("Sailor", "SailorUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Passenger))) {
                    isPassengerUnlocked=true;
                    Log.d("Passenger", "PassengerUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Flunkee))) {
                    isFlunkeeUnlocked=true;
                    Log.d("Flunkee", "FlunkeeUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Crusader))) {
                    isCrusaderUnlocked=true;
                    Log.d("Crusader", "CrusaderUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Voyager))) {
                    isVoyagerUnlocked=true;
                    Log.d("Voyager", "VoyagerUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Expert))) {
                    isExpertUnlocked=true;
                    Log.d("Expert", "ExpertrUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Curious))) {
                    isCuriousUnlocked=true;
                    Log.d("Curious", "CuriousUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.JustInTime))) {
                    isJustInTimeUnlocked=true;
                    Log.d("JustInTime", "JustInTimeUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Seeker))) {
                    isSeekerUnlocked=true;
                    Log.d("Seeker", "SeekerUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Pioneer))) {
                    isPioneerUnlocked=true;
                    Log.d("Pioneer", "PioneerUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Explorer))) {
                    isExplorerUnlocked=true;
                    Log.d("Explorer", "ExplorerUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.Adventurer))) {
                    isAdventurerUnlocked=true;
                    Log.d("Adventurer", "AdventurerUnlocked");
                } else if (id.equalsIgnoreCase(getResources().getString(R.string.GlobeTrotter))) {
                    isGlobeTrotterUnlocked=true;
                    Log.d("GlobeTrotter", "GlobeTrotterUnlocked");
                }
            }

            // Type => Standard or Incremental
            achType = ach.getType();
            boolean incremental = achType == Achievement.TYPE_INCREMENTAL;
            if (incremental) {
                ach.getCurrentSteps();
            }
        }
        // The buffer is closed and the result released only after the loop, because each
        // Achievement taken from the buffer reads its data from that buffer.
        buf.close();
        loadAchievementsResult.release();
        // Called last so that the badge request sees the complete set of flags from this load.
        setBadgeImages();


    }
}
