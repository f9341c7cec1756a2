/*
 * Lets the user pick a category on a rotating circle menu, type a challenge question and send it
 * to the server as a new game. onCreate wires the views and then fetches the categories. The
 * parsed list fills the circle menu, and each selection writes the chosen category's id into
 * categoryId, which the request builders read later. Play opens a confirm dialog, and confirm
 * calls either the friend-game or the random-game endpoint depending on the "CreateGameFb" extra.
 * A success returns to MainActivity. A hint screen can fill the question field through
 * onActivityResult with request code 101.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;
import com.zensatro.listeners.AlertDialogEvents;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.models.Category;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGame extends Activity implements CircleLayout.OnItemSelectedListener, View.OnClickListener,
		CircleLayout.OnItemClickListener, CircleLayout.OnRotationFinishedListener, CircleLayout.OnCenterClickListener,
		AlertDialogEvents {
	private String TAG = CreateGame.class.getName();
	/**
	 * Category list parsed from the server. It is null until the categories response arrives, and
	 * its index order matches the ids given to the circle menu's views.
	 */
	private List<Category> myModelList = null;
	private CircleLayout circleMenu = null;
	/**
	 * Id of the selected category, sent with both create requests. It stays empty until categories
	 * load, and getCategoryHint checks for that before starting the hint screen.
	 */
	private String categoryId = "";
	private TextView category_txt;
	private EditText qn_edt;
	private TextView getmore;
	/**
	 * Read from the launching intent in initView. True sends the game to the friend endpoint;
	 * false sends it to the random-game endpoint.
	 */
	private boolean isCreateGameFb = false;
	private RelativeLayout background;
	LinearLayout coins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creategame);
		initView();
		Common.addCoinsView(coins, this);
		// Categories are fetched only after initView has run, because the response callback fills
		// circleMenu and category_txt.
		getCategories();
		FlurryAgent.logEvent("NewGameView");
	}

	private void initView() {
		coins = (LinearLayout) findViewById(R.id.coins_layout);
		circleMenu = (CircleLayout) findViewById(R.id.main_circle_layout);
		circleMenu.setOnItemSelectedListener(this);
		circleMenu.setOnItemClickListener(this);
		circleMenu.setOnRotationFinishedListener(this);
		circleMenu.setOnCenterClickListener(this);
		category_txt = (TextView) findViewById(R.id.category_txt);
		qn_edt = (EditText) findViewById(R.id.question);
		getmore = (TextView)findViewById(R.id.getcoins);
		getmore.setOnClickListener(this);
		View backBtn = findViewById(R.id.back_button_view);
		backBtn.setOnClickListener(this);
		ImageView logout = (ImageView) findViewById(R.id.logout);
		logout.setVisibility(View.GONE);
		ImageView homebtn = (ImageView) findViewById(R.id.homeIcon);
		homebtn.setVisibility(View.VISIBLE);
		homebtn.setOnClickListener(this);
		// getExtras() must be non-null here, so a launcher of this activity has to pass at least
		// one extra. A missing "CreateGameFb" key reads as false.
		isCreateGameFb = getIntent().getExtras().getBoolean("CreateGameFb");
		background = (RelativeLayout) findViewById(R.id.rela);
	}

	private void getCategories() {
		if (MyApplication.getInstance().isOnline(this)) {
			// The progress dialog stays up only while the category request is pending. It is
			// cancelled first in the callback, whether parsing then succeeds or not.
			final ProgressDialog pDialog = MyApplication.getInstance().getProgressDialog(this);
			pDialog.show();
			Common.sendGetRequest(WebService.getCategories(), new JsonObjectResponse() {

				@Override
				public void response(String body, boolean isSuccess) {
					pDialog.cancel();
					JSONObject response;
					try {
						response = new JSONObject(body);
						// The categories sit in the "object" array, which is turned back into a
						// string so Gson can map it to Category objects. A body that is not JSON,
						// or that lacks the array, lands in the catch and shows the
						// server-unreachable alert.
						setCategoryData(response.getJSONArray("object").toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Common.displayAlertDialog(CreateGame.this, getString(R.string.serverunreachable));
					}

				}
			});
		} else {
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}

	private void callCreateGameAPI() {
		if (MyApplication.getInstance().isOnline(this)) {

			// The body is built from the current selection and question text at the moment confirm
			// is pressed.
			JSONObject jObj = createGameRequest();
			Log.d(TAG, "jObj:: " + jObj);
			Common.jsonObjectRquest(WebService.getCreateGameUrl(), jObj, new JsonObjectResponse() {

				@Override
				public void response(String response, boolean isSuccess) {
					Log.d(TAG, "Response:: " + response);
					if (isSuccess) {

						try {
							JSONObject responseData = new JSONObject(response);
							String errorCode = responseData.getString("errorCode");
							// A success code goes straight to the main page, and code "1" shows
							// the server's message. Any other code, or a body that fails to parse,
							// leaves the screen unchanged with no message.
							if (errorCode.equals(Common.RESPONSE_SUCESS)) {
								navigateToMAinPage();
							} else if (errorCode.equalsIgnoreCase("1")) {
								Common.displayAlertDialog(CreateGame.this, responseData.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// A false isSuccess is treated as a network failure and shows a generic
						// alert with no listener.
						MyApplication.getInstance().displayAlertDialog(CreateGame.this,
								getString(R.string.network_error), 1, null);
					}

				}
			});

		} else {
			Common.displayAlertDialog(this, getString(R.string.offline));
		}

	}

	private JSONObject createGameRequest() {

		// Map of friends passed in by the launching screen. Only its values are sent, as the
		// guesser array, so the keys play no part in the request.
		HashMap<String, String> hashMap = (HashMap<String, String>) getIntent().getSerializableExtra("FbIdList");
		JSONObject jObj = new JSONObject();
		try {

			JSONArray guesser = new JSONArray();
			for (Map.Entry<String, String> entry : hashMap.entrySet()) {

				guesser.put(entry.getValue());
			}
			jObj.put("guesser", guesser);
			jObj.put("challenger", Common.loadPref(this, "FaceBookID", ""));
			jObj.put("category", categoryId);
			jObj.put("question", qn_edt.getText().toString());
			// A new game is always sent with status "0".
			jObj.put("status", "0");

			Log.d(TAG, "question:: " + "jObj " + jObj);
			return jObj;

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jObj;

	}

	private void callCreateRandomGameAPI() throws JSONException {

		Log.d(TAG, "callCreateRandomGameAPI:: ");
		if (MyApplication.getInstance().isOnline(this)) {

			String inputChallengeWord = qn_edt.getText().toString();
			// The random-game word is upper-cased before sending, so "apple" goes out as "APPLE".
			// The friend-game request sends the text as typed.
			inputChallengeWord = inputChallengeWord.toUpperCase();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("categoryId", categoryId);
			jsonObj.put("question", inputChallengeWord);
			jsonObj.put("facebookId", Common.loadPref(this, "FaceBookID", ""));

			Log.d(TAG, "jsonObj:: " + jsonObj);
			Log.d(TAG, "WebService.getCreateRandomGameUrl():: " + WebService.getCreateRandomGameUrl());
			Common.jsonObjectRquest(WebService.getCreateRandomGameUrl(), jsonObj, new JsonObjectResponse() {

				@Override
				public void response(String response, boolean isSuccess) {
					try {
						if (isSuccess) {
							JSONObject responseData = new JSONObject(response);
							Log.d(TAG, "Response:: " + responseData);
							if (responseData.getString("errorCode").equals(Common.RESPONSE_SUCESS)) {
								Log.d(TAG, "Response Success:: " + responseData.getString("errorCode"));
								navigateToMAinPage();
							} else if (responseData.getString("errorCode").equalsIgnoreCase("1")) {
								Log.d(TAG, "Response RESPONSE_CODE:: " + responseData.getString("errorCode"));
								Log.d(TAG, "Response RESPONSE_SUGGESTION:: " + responseData.getString("errorMessage"));
								// Unlike the friend path, this error alert passes the activity as
								// its listener. A positive press on it reaches onAlertEvent and
								// goes to the main page.
								MyApplication.getInstance().displayAlertDialog(CreateGame.this,
										responseData.getString("errorMessage"), 1, CreateGame.this);
							}
						} else {
							// Any exception in this callback, including a parse error, is only
							// printed, and the screen stays as it is.
							MyApplication.getInstance().displayAlertDialog(CreateGame.this,
									getString(R.string.network_error), 1, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} else {
			Common.displayAlertDialog(this, getString(R.string.offline));
		}

	}

	private void getCategoryHint() {
		if (!TextUtils.isEmpty(categoryId)) {
			Intent intent = new Intent(getApplicationContext(), TrendingQuestions.class);
			intent.putExtra("categoryHint", true);
			// categoryId arrives from the server as a string and is passed on as an int. Request
			// code 101 is matched in onActivityResult to take the chosen question back.
			intent.putExtra("categoryId", Integer.parseInt(categoryId));
			startActivityForResult(intent, 101);
			overridePendingTransition(R.anim.android_open_translate, R.anim.activity_close_translate);
		}else{
			MyApplication.getInstance().displayAlertDialog(this, getString(R.string.empty_category), 1, null);
		}
	}

	private void setCategoryData(String response) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Category>>() {
		}.getType();
		// Gson needs the TypeToken to keep the List<Category> element type, which erasure would
		// otherwise lose.
		myModelList = gson.fromJson(response, listType);
		displayMenu();
		for (Category category : myModelList) {

			Log.d(TAG, "category:: " + category.name);
		}

		// An empty list leaves categoryId empty, so the hint button then shows the empty-category
		// alert.
		if (myModelList.size() != 0) {
			categoryId = myModelList.get(0).id;
		}

	}

	private void displayMenu() {

		if (MyApplication.getInstance().isOnline(this)) {
			CircleImageView imageToRotate = new CircleImageView(getApplicationContext());

			// The menu always gets eight items, read from the first eight categories. Each view's
			// id is its list index, which onItemSelected and onItemClick use to look the category
			// back up.
			for (int i = 0; i < 8; i++) {
				CircleImageView imageView = new CircleImageView(getApplicationContext());
				imageView.setId(i);
				imageView.setName(myModelList.get(i).name);
				Log.d(TAG, "http://images.example//" + myModelList.get(i).image);
				loadImage("http://images.example//" + myModelList.get(i).image, imageView, i);
				// The item at index 2 is kept and rotated to the centre after all eight are added,
				// so it starts as the visible choice. The label is then read from whatever the
				// menu reports as selected.
				if (i == 2) {
					imageToRotate = imageView;
				}
				circleMenu.addView(imageView);
			}
			circleMenu.rotateViewToCenter(imageToRotate);
			category_txt.setText(((CircleImageView) circleMenu.getSelectedItem()).getName());
		} else {
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}

	@Override
	public void onItemSelected(View view, String name) {
		// view.getId() is the list index set in displayMenu, so the label and categoryId always
		// come from the same Category.
		category_txt.setText(myModelList.get(view.getId()).name);
		Log.d(TAG, "selectedTextView:: " + view.getId());
		categoryId = myModelList.get(view.getId()).id;
		Log.d(TAG, "selectedTextView:: " + "value " + myModelList.get(view.getId()).id);
	}

	@Override
	public void onItemClick(View view, String name) {
		Log.d(TAG, "value:: " + view.getId());
		category_txt.setText(myModelList.get(view.getId()).name);
		Log.d(TAG, "selectedTextView:: " + view.getId());
		categoryId = myModelList.get(view.getId()).id;
		Log.d(TAG, "selectedTextView:: " + "value " + myModelList.get(view.getId()).id);
	}

	@Override
	public void onRotationFinished(View view, String name) {

	}

	@Override
	public void onCenterClick() {

	}

	/**
	 * Fetches the image through the app's shared Volley queue with caching on. Passing 0, 0 asks
	 * for no resizing, and the null error listener means a failed load leaves the view empty. Each
	 * bitmap is cropped to a circle and turned 90 degrees. When index 7, the last of the eight
	 * items, arrives, the background switches to the circular one. That switch depends on that one
	 * image arriving, not on all eight.
	 */
	public void loadImage(String url, final ImageView holder, final int index) {

		if (MyApplication.getInstance().isOnline(this)) {

			ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					holder.setImageBitmap(getclip(bitmap));
					holder.setRotation(90);
					if (index == 7) {
						background.setBackgroundResource(R.drawable.circular_background);

					}
				}
			}, 0, 0, null, null);
			ir.setShouldCache(true);
			MyApplication.getInstance().addToRequestQueue(ir);
		} else {
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}

	public void onPlayClick(View v) {
		// A blank question shows an alert. Otherwise the confirmation dialog opens, and it is the
		// only route to the create requests.
		if (!TextUtils.isEmpty(qn_edt.getText().toString())) {
			Log.d(TAG, "Facebook id:: " + Common.loadPref(this, "FaceBookID", ""));
			displayConfirmCategory();
		} else {
			MyApplication.getInstance().displayAlertDialog(this,
					getResources().getString(R.string.alert_question), 1, null);
		}

	}

	public void onConfirmClick() throws JSONException {
		
		Log.d(TAG, "isCreateGameFb:: " + isCreateGameFb);
		if (isCreateGameFb) {
			callCreateGameAPI();
		} else {
			callCreateRandomGameAPI();
		}
		
	}

	public void onHintClick(View v) {

		getCategoryHint();
	}

	@Override
	public void onAlertEvent(int eventType) {
		// Only a positive answer navigates; other event types are ignored. Of the alerts here,
		// only the random-game error alert passes this listener.
		if (eventType == Common.PASSITIVE_EVENT) {
			navigateToMAinPage();
		}
	}

	private void navigateToMAinPage() {

		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward and removes the activities above it.
		// finish() removes this one as well, so back does not return to the create screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the hint screen replaces the question. A cancel keeps whatever the
		// user typed.
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				qn_edt.setText(data.getStringExtra("question"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void onStart()
    {
       super.onStart();
       // This Flurry session is paired with onEndSession in onStop.
       FlurryAgent.onStartSession(this, getString(R.string.flurryAppId));
       Log.d("CreateGameActivity", "onStart");
    }
	
	protected void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
	
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume::");
		// The music service is bound in onResume and unbound in onPause, each only while the music
		// player reports that it is playing.
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().bindService(getApplicationContext());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause::");
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().unBindService(getApplicationContext());
		}

	}

	private void displayConfirmCategory() {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.randomgame_dialog);
		// Only the two buttons can close the dialog. Confirm dismisses it before the game is asked
		// for, so the request goes once and no dialog is left open when the activity finishes.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView category_name = (TextView) dialog.findViewById(R.id.category_name);
		TextView hint_txt = (TextView) dialog.findViewById(R.id.hint_txt);
		Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
		Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
		// The dialog shows the category label and question as they are now, so the user confirms
		// what will be sent.
		category_name.setText(category_txt.getText().toString());
		hint_txt.setText(qn_edt.getText().toString());
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					System.out.println("onConfirmClick@@@@@@@@@@@");
					dialog.dismiss();
					onConfirmClick();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// Back finishes this screen. The home icon starts MainActivity without flags and leaves
		// this screen open beneath it.
		switch (v.getId()) {
		case R.id.getcoins: {
			Intent myIntent = new Intent(this, GetMoreCoinsActivity.class);
			startActivity(myIntent);
			FlurryAgent.logEvent("CreateGameGetMoreCoinsClick");
			break;
		}
		case R.id.back_button_view:
			finish();
			break;
		case R.id.homeIcon:
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			break;

		}
	}

	// Crops the bitmap to a circle.
	public static Bitmap getclip(Bitmap bitmap) {
		// Draws a filled circle on a transparent bitmap of the same size, then SRC_IN keeps source
		// pixels only where the circle is. The radius is half the width, so for a 200x100 bitmap
		// the radius is 100 and the circle runs past the top and bottom edges.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
