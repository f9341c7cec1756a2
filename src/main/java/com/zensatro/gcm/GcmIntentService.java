package com.zensatro.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatro.gwfapp.ChallengerActivity;
import com.zensatro.gwfapp.GameOver;
import com.zensatro.gwfapp.GuessActivity;
import com.zensatro.gwfapp.LoginActivity;
import com.zensatro.gwfapp.MyApplication;
import com.zensatro.gwfapp.R;
import com.zensatro.models.YourTurn;
import com.zensatro.util.Common;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partialWakeLock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * These fields live on the service instance, so values from one message stay visible to later
	 * messages handled by the same instance. isYourTurn starts as true. A message is handled, and a
	 * status reply answered, while holding the service's lock, as the two run on different threads.
	 */
	private boolean isYourTurn = true;
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private Bundle extras;
	private String gameId;
	private JSONObject response;

	public GcmIntentService() {
		super("GWF");
		System.out.println("inside service");
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		System.out.println("inside service");
		extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; message types that are
			 * not handled here are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				System.out
						.println("Received: " + messageType + extras.toString());
				gameId = extras.getString("gameId");
				// Messages without pnType, and the challenger-screen types, are routed directly.
				// Every other pnType first asks the server for the game's status.
				if (!extras.containsKey("pnType")
						|| extras.getString("pnType").equalsIgnoreCase(
								"ShowChallangerScreen")
						|| extras.getString("pnType").equalsIgnoreCase(
								"Guesser Asking clue")
						|| extras.getString("pnType").equalsIgnoreCase(
								"JoinGame")) {
					System.out.println("Entered else pn condition");
					navigate();
				} else if(extras.containsKey("pnType") && extras.getString("pnType").equalsIgnoreCase("ResignGame")) {
					System.out.println("New else if pn condition");
					// The status request is asynchronous, so navigate runs later in the Volley
					// response listener. That is after completeWakefulIntent has already released
					// the wake lock. On an error response the message is posted as it is, opening the app.
					sendMenuScreenStatusReq();
				} else {
					System.out.println("Entered if pn condition");
					sendMenuScreenStatusReq();
				}

			}
		}
		Log.i("received", "Received: " + extras.toString());
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private NotificationManager mNotificationManager;
	private Intent routingIntent = null;
	private YourTurn histroyObject = null;

	private void navigate() {
		System.out.println("bundle" + extras.toString());
		Bundle toActivity = new Bundle();

		toActivity.putString("gameId", gameId);
		String msg = extras.getString("message");
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("pn type" + extras.getString("pnType"));
		// A message without pnType, or of a kind without a screen ("New User"), opens the app.
		extras.putString("pnType", extras.getString("pnType", ""));
		routingIntent = new Intent(this, LoginActivity.class);

		if (extras.getString("pnType").equalsIgnoreCase("NewGame")) {
			toActivity.putString("to", "GuessActivity");
			// Posts the target screen name and gameId on the application bus before the
			// notification is built.
			MyApplication.bus.post(toActivity);
			System.out.println("to do guesser+++1");
			routingIntent = new Intent(this, GuessActivity.class);
			routingIntent.setAction(UUID.randomUUID().toString());
			routingIntent.putExtra("gameId", gameId);
			routingIntent.putExtra("isYourTurn", isYourTurn);

		} else if (extras.getString("pnType").equalsIgnoreCase(
				"ShowGuesserScreen")
				|| extras.getString("pnType").equalsIgnoreCase(
						"challengeMoreFriends")
				|| extras.getString("pnType").equalsIgnoreCase("clueReply")
				|| extras.getString("pnType").equalsIgnoreCase("poke")) {
			System.out.println("to do guesser+++2" + "gameId = " + gameId);
			toActivity.putString("to", "GuessActivity");
			MyApplication.bus.post(toActivity);
			goToGuesser();
		} else if (extras.getString("pnType").equalsIgnoreCase(
				"ShowChallangerScreen")
				|| extras.getString("pnType").equalsIgnoreCase(
						"Guesser Asking clue")
				|| extras.getString("pnType").equalsIgnoreCase("JoinGame")) {

			toActivity.putString("to", "ChallengerActivity");
			MyApplication.bus.post(toActivity);
			Bundle bundle = new Bundle();
			bundle.putString("gameId", gameId);
			routingIntent = new Intent(this, ChallengerActivity.class);
			routingIntent.setAction(UUID.randomUUID().toString());
			routingIntent.putExtras(bundle);

		} else if (extras.getString("pnType").equalsIgnoreCase("GameOverScreen")) {

			System.out.println("to do guesser+++4");
			toActivity.putString("to", "GameOver");
			MyApplication.bus.post(toActivity);
			routingIntent = new Intent(this, GameOver.class);
			routingIntent.setAction(UUID.randomUUID().toString());
			routingIntent.putExtra("yourTurn", histroyObject);
		} else if (extras.getString("pnType").equalsIgnoreCase("ResignGame")) {

			System.out.println("to do ResignGame+++4");
			toActivity.putString("to", "GameOver");
			MyApplication.bus.post(toActivity);
			System.out.println("History object :" + histroyObject);
			routingIntent = new Intent(this, GameOver.class);
			// A fresh random action makes this Intent differ under Intent.filterEquals from
			// earlier ones. PendingIntent.getActivity with request code 0 and flags 0 would
			// otherwise hand back an existing matching PendingIntent that still holds its old
			// extras.
			String x_id=UUID.randomUUID().toString();
			routingIntent.putExtra("x_id",x_id);
			routingIntent.setAction(x_id);
			routingIntent.putExtra("yourTurn", histroyObject);
		} else if (extras.getString("pnType").equalsIgnoreCase("New User")) {

			System.out.println("to do guesser+++5");
		}

		// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance at the top of the stack instead of stacking a new
		// one.
		routingIntent
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				routingIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Guess in 20")
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);
		Uri sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(sound);
		// The pattern alternates off and on starting with a delay: 500 ms wait, then four 500 ms
		// buzzes separated by 500 ms pauses, about 4.5 s in total.
		long[] pattern = { 500, 500, 500, 500, 500, 500, 500, 500, 500 };
		mBuilder.setVibrate(pattern);
		// Opaque blue LED, 500 ms on and 500 ms off.
		mBuilder.setLights(0XFF0000FF, 500, 500);

	 mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);

		// Every notification from this service uses NOTIFICATION_ID, so each replaces the previous one.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, LoginActivity.class), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Guess in 20")
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);
		Uri sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mBuilder.setSound(sound);
		long[] pattern = { 500, 500, 500, 500, 500, 500, 500, 500, 500 };
		mBuilder.setVibrate(pattern);
		mBuilder.setLights(0XFF0000FF, 500, 500);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	public void sendMenuScreenStatusReq() {
		System.out.println("sendMenuScreenStatusReq");
		// Later messages may set extras and gameId before this reply comes: it answers this one's.
		final Bundle messageExtras = extras;
		final String messageGameId = gameId;
		JSONObject jObj = new JSONObject();
		try {
			// If the FaceBookID preference is missing, putting null removes the key, so the
			// request body is sent without a challenger.
			jObj.put("challenger",
					Common.loadPref(GcmIntentService.this, "FaceBookID", null));
			System.out.println("fb Id"
					+ Common.loadPref(GcmIntentService.this, "FaceBookID", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				"https://api.example/ZensaTro/mobile/challengerGuesses/Status", jObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						synchronized (GcmIntentService.this) {
							extras = messageExtras;
							gameId = messageGameId;
							GcmIntentService.this.response = response;
							System.out.println("response" + response);
							// parseResponse must run before navigate, because navigate copies
							// isYourTurn and histroyObject into the routing Intent.
							parseResponse();
							navigate();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						System.out.println("error" + error);
						// Without the status the message still shows, and opens the app.
						sendNotification(messageExtras.getString("message"));
					}
				});
		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(jsonObjReq,
				"user statistics");

	}

	/**
	 * Looks gameId up case-insensitively in yourTurn, then theirTurn, then history, and stops at
	 * the first list that contains it. isYourTurn is left unchanged when the game is found in
	 * neither turn list. histroyObject is only assigned from a history entry, and is null when no
	 * history entry holds the game.
	 */
	private void parseResponse() {
		histroyObject = null;
		try {
			JSONObject myChallengesGuesses = response
					.getJSONObject("myChallengesGuesses");
			JSONArray yourTurn = myChallengesGuesses.getJSONArray("yourTurn");
			JSONArray theirTurn = myChallengesGuesses.getJSONArray("theirTurn");
			JSONArray history = response.getJSONArray("history");
			boolean inYourTurn = false, inTheirTurn = false;
			for (int i = 0; i < yourTurn.length(); i++) {
				if (yourTurn.getJSONObject(i).getString("gameId")
						.equalsIgnoreCase(gameId)) {
					inYourTurn = true;
					isYourTurn = true;
					break;
				}
			}
			if (!inYourTurn) {
				for (int i = 0; i < theirTurn.length(); i++) {
					if (theirTurn.getJSONObject(i).getString("gameId")
							.equalsIgnoreCase(gameId)) {
						inTheirTurn = true;
						isYourTurn = false;
						break;
					}
				}
			}

			if (!inYourTurn) {
				if (!inTheirTurn) {
					for (int i = 0; i < history.length(); i++) {
						if (history.getJSONObject(i).getString("gameId")
								.equalsIgnoreCase(gameId)) {
							JSONObject arrayObj = history.getJSONObject(i);
							System.out.println("history object loop entered");
							// If a required key is missing, the JSONException leaves histroyObject
							// holding only the fields set before that key.
							try {
								histroyObject = new YourTurn();
								histroyObject.setIshistory(true);
								histroyObject.setChallengerName(arrayObj
										.getString("challengerName"));
								histroyObject.setAvatarId(arrayObj
										.getString("avatarId"));
								histroyObject.setCategory(arrayObj
										.getString("category"));
								histroyObject.setChallengerName(arrayObj
										.getString("challengerName"));
								histroyObject.setChallengeWord(arrayObj
										.getString("challengeWord"));
								histroyObject.setChallengerAvatarId(arrayObj
										.getString("challengerAvatarId"));
								histroyObject.setChallengerFacebookId(arrayObj
										.getString("challengerFacebookId"));
								histroyObject.setFacebookId(arrayObj
										.getString("facebookId"));
								histroyObject.setMessage(arrayObj
										.getString("message"));
								histroyObject.setScore(arrayObj
										.getString("score"));
								histroyObject.setStatus(arrayObj
										.getString("status"));
								histroyObject.setTimestampOrGameDateTime(arrayObj
										.getString("timestamp"));
								if (arrayObj.isNull("curretStep")) {
									histroyObject.setCurrentStepAvailable(false);
								} else {
									histroyObject.setCurrentStepAvailable(true);
									histroyObject.setCurrentStep(arrayObj
											.getString("curretStep"));
								}
								if (arrayObj.has("guesserInfo")
										&& !arrayObj.isNull("guesserInfo")) {
									Gson gson = new Gson();
									// The TypeToken keeps the generic element type, which erasure
									// would otherwise drop, so Gson builds StatusModel objects.
									Type listType = new TypeToken<List<YourTurn.StatusModel>>() {
									}.getType();
									ArrayList<YourTurn.StatusModel> statusModel = gson
											.fromJson(arrayObj.getJSONArray(
													"guesserInfo").toString(),
													listType);
									System.out.println("statusModel = "
											+ statusModel.size());

									histroyObject.setGuesserInfo(statusModel);
								}else{
									histroyObject.setGuesserInfo(null);
								}
								// winnerName is optional. When absent, the setter is not called.
								if (arrayObj.has("winnerName")) {
									histroyObject.setWinnerName(arrayObj
											.getString("winnerName"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void goToGuesser() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isYourTurn", isYourTurn);
		bundle.putString("gameId", gameId);
		routingIntent = new Intent(this, GuessActivity.class);
		// Same reason as in navigate: the unique action keeps the PendingIntent built from this
		// Intent from reusing one that carries an earlier game's extras.
		String x_id=UUID.randomUUID().toString();
		routingIntent.putExtra("x_id",x_id);
		routingIntent.setAction(x_id);
		routingIntent.putExtra("isYourTurn", isYourTurn);
		routingIntent.putExtra("gameId", gameId);
		routingIntent.putExtra("bundle", bundle);
		// isYourTurn and gameId end up both as top-level extras and inside the nested "bundle"
		// extra, so readers of either form find them.
		routingIntent.putExtras(bundle);
		Log.d("adf", "gameid>>> = " + routingIntent.getStringExtra("gameId")+"getIntent()");

	}
}
