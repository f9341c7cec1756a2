/*
 * Shows suggested questions for one category and returns the one the user taps to the activity
 * that started it. setHintValues reads the intent and picks one of two modes. Plain mode posts the
 * category id and splits a comma-separated "hint" string into quest. Category-hint mode fetches a
 * CategoryHint with most-popular and most-recent lists, and the two segment buttons switch between
 * them. isCategoryHint and isMostPopular decide which source the item-click handler indexes, so
 * they must match the adapter on screen. Empty or failed results go through showAlert, whose OK
 * button closes the screen.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.zensatro.listeners.JsonObjectResponse;
import com.zensatro.models.CategoryHint;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendingQuestions extends Activity implements View.OnClickListener{

	protected final String TAG = "TrendingQuestions";
	/**
	 * Set to this in onCreate; showAlert builds its dialog theme and title from it.
	 */
	private Context context;
	private ListView questionsList;
	private Button recent_btn, popular_btn;
	private TextView cancel;
	private RelativeLayout bottom_layout;
	private ArrayAdapter<String> adapter;
	private int categoryId;
	/**
	 * Filled only in plain mode from the split hint string; it stays null in category-hint mode,
	 * where the click handler never reads it.
	 */
	private String[] quest = null;
	/**
	 * isMostPopular is set true in setHintValues because setCategoryHint first shows the
	 * most-popular list; the two segment handlers flip it together with the adapter.
	 */
	private boolean isCategoryHint= false, isMostPopular = false;
	/**
	 * Null until a category-hint response parses without errorCode "1"; the segment handlers check
	 * it, so taps before then only change button backgrounds.
	 */
	private CategoryHint mCategoryHint= null;
	private ArrayList<String> mList= new ArrayList<>();

	/**
	 * Finds the views, hides the list, starts loading through setHintValues and wires the cancel
	 * and item-click listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 	{		
		setContentView(R.layout.famousquestions);
		context = this;
		View backBtn = findViewById(R.id.back_button_view);
		backBtn.setOnClickListener(this);
		questionsList = (ListView) findViewById(R.id.questionslist);
		cancel = (TextView)findViewById(R.id.cancel);
		bottom_layout = (RelativeLayout)findViewById(R.id.bottom_layout);
		recent_btn = (Button) findViewById(R.id.recent_btn);
		popular_btn = (Button) findViewById(R.id.popular_btn);
		super.onCreate(savedInstanceState);
		// The list stays hidden until a response fills an adapter, so no row can be tapped while
		// quest or mCategoryHint is still null.
		questionsList.setVisibility(View.GONE);



		setHintValues();
		FlurryAgent.logEvent("MostPop&RecentView");

		cancel.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		questionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// position indexes the same list the adapter was built from; with hint "a,b,c" a
				// tap on row 1 returns "b" under the "question" extra.
				Intent result = new Intent();				
				if(isCategoryHint){
					if(isMostPopular){
						result.putExtra("question", mCategoryHint.mostpopular.get(position));
					}else{
						result.putExtra("question", mCategoryHint.mostRecent.get(position));
					}
				}else{
					result.putExtra("question", quest[position]);
				}
				// RESULT_OK and the extra only reach a caller that started this activity for a
				// result.
				setResult(Activity.RESULT_OK, result);		
				finish();				
			}
		});
	}

	/**
	 * Posts {"id": categoryId as text} and passes the body to setResponse only when the callback
	 * reports success. A progress dialog covers the request and is dismissed as soon as the
	 * callback runs. When offline, nothing is sent and only an alert is shown.
	 */
	private void getQuestions(int categoryId) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", categoryId+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Common.isOnline(this)) {
			Common.displayProgress(this);
			Common.jsonObjectRquest("http://quiz.example/ZensaTro/mobile/category", jObj, new JsonObjectResponse() {				
				@Override
				public void response(String response, boolean isSuccess) {
					Common.stopProgressDialog();
					// On failure the list stays hidden and nothing further is shown.
					if(isSuccess)
					setResponse(response);
				}
			});
		} else{
			Common.displayAlertDialog(this, "Internet Connection Required");
		}
	}

	/**
	 * Posts {"categoryID": categoryId as text} and hands the body to setCategoryHint without a
	 * progress dialog. The success flag is not checked, so an error body is handled by
	 * setCategoryHint's errorCode test or its catch.
	 */
	private void getCategoryHints(){
		if(MyApplication.getInstance().isOnline(this)){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("categoryID", String.valueOf(categoryId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Common.jsonObjectRquest(WebService.getCreateHint(), jsonObj, new JsonObjectResponse() {				
				@Override
				public void response(String response, boolean isSucces) {				
					try {
						Log.d(TAG, "Response Data:: "+response);
						setCategoryHint(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}

	/**
	 * Expects a JSON object whose "hint" string holds comma-separated questions; "a,b,c" becomes
	 * three rows, and split drops trailing empties, so "a,b," gives two. An empty hint, a missing
	 * key or unparsable JSON each reach showAlert, which finishes the screen.
	 */
	private void setResponse(String response)
	{
		try {
			JSONObject result = new JSONObject(response);
			String hints = result.getString("hint");
			if(hints.length()!=0)
			{
				questionsList.setVisibility(View.VISIBLE);

				quest = hints.split(",");
			}
			else
			{
				showAlert("No Hints for ");

			}

			if(quest != null && quest.length != 0){						

				adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,quest);
				questionsList.setAdapter(adapter);

			}
			else
			{

				showAlert("No Hints for ");

			}

		} catch (JSONException e) {
			e.printStackTrace();
			showAlert("No Hints for ");

		}
	}

	/**
	 * An errorCode of "1", compared ignoring case, hides the list and shows the server's
	 * errorMessage. Any other body is parsed by Gson into CategoryHint, and the most-popular list
	 * is shown first to match isMostPopular being true. Any exception ends in the generic alert.
	 */
	private void setCategoryHint(String response) {
		try {
			JSONObject response1= new JSONObject(response);
			if (response1.has("errorCode") && response1.getString("errorCode").equalsIgnoreCase("1")){
				questionsList.setVisibility(View.GONE);
				showAlert(response1.getString("errorMessage"));
			}else{
				questionsList.setVisibility(View.VISIBLE);
				Gson gson = new Gson();
				mCategoryHint= gson.fromJson(response, CategoryHint.class);
				mList = mCategoryHint.mostRecent;
				Log.d(TAG, "mCategoryHint.mostRecent:: "+mCategoryHint.mostRecent);
				Log.d(TAG, "mList:: "+mList);
				Log.d(TAG, "mCategoryHint.mostPopular:: "+mCategoryHint.mostpopular);
				// mostpopular is null only when the body gives null for it; a missing key leaves
				// the empty list from CategoryHint's initializer.
				if(mCategoryHint.mostpopular != null){
					adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, mCategoryHint.mostpopular);
					questionsList.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showAlert("No Hints for ");
		}
	}

	/**
	 * Reads the categoryId extra (0 if absent) and the categoryHint flag (false if absent).
	 * Category-hint mode shows bottom_layout and hides cancel; plain mode does the reverse before
	 * its request. When offline, neither request starts and the list stays hidden.
	 */
	private void setHintValues() {
		if(MyApplication.getInstance().isOnline(this)){
			Intent mIntent= getIntent();
			categoryId= mIntent.getIntExtra("categoryId", 0);
			isCategoryHint= mIntent.getBooleanExtra("categoryHint", false);
			Log.d(TAG, "value:: "+categoryId);
			isMostPopular= true;
			if(isCategoryHint){
				getCategoryHints();
				bottom_layout.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
			}else{
				bottom_layout.setVisibility(View.GONE);
				cancel.setVisibility(View.VISIBLE);
				getQuestions(categoryId);
			}
		}else{
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}

	/**
	 * Sets isMostPopular before swapping the adapter so later taps index mostpopular; with no
	 * hints loaded, only the backgrounds change to mark popular as selected.
	 */
	public void onPopularClick(View v){
		isMostPopular= true;
		if(mCategoryHint != null && mCategoryHint.mostpopular!=null){
			Log.d(TAG, "onPopularClick:: "+isMostPopular);
			adapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCategoryHint.mostpopular);
			questionsList.setAdapter(adapter);
		}		
		popular_btn.setBackgroundResource(R.drawable.segment_button_left_on);
		recent_btn.setBackgroundResource(R.drawable.segment_button_right);
	}

	/**
	 * Mirrors onPopularClick for the most-recent list, clearing isMostPopular so taps index
	 * mostRecent.
	 */
	public void onRecentClick(View v){
		isMostPopular= false;
		if(mCategoryHint != null && mCategoryHint.mostRecent!=null){
			Log.d(TAG, "onRecentClick:: "+isMostPopular);
			mList = mCategoryHint.mostRecent;
			adapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mList);
			questionsList.setAdapter(adapter);
		}
		recent_btn.setBackgroundResource(R.drawable.segment_button_left_on);
		popular_btn.setBackgroundResource(R.drawable.segment_button_right);
	}

	/**
	 * Finishes without calling setResult, so the caller gets RESULT_CANCELED, the same as the back
	 * view and the cancel text.
	 */
	public void onCacelClick(View v){
		finish();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period is one analytics session.
		FlurryAgent.onStartSession(this,getString(R.string.flurryAppId));
		Log.d("TrendingQuestionsActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume::");
		// Binds through MyApplication only while the music player is playing; onPause unbinds
		// under the same test.
		if(Common.isMusicPlayerPlaying(this))
			MyApplication.getInstance().bindService(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause::");
		if(Common.isMusicPlayerPlaying(this))
			MyApplication.getInstance().unBindService(getApplicationContext());
	}

	@Override
	public void onClick(View v) 
	{
		// Only the back view is registered with this listener; any other id is ignored.
		switch (v.getId()) 
		{
		case R.id.back_button_view:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a non-cancelable dialog titled with the app name; its single button dismisses it and
	 * finishes the activity, so each call ends this screen.
	 */
	private void showAlert(String msg)
	{

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_DeviceDefault_Light_Dialog));

		// set title
		alertDialogBuilder.setTitle(context.getString(R.string.app_name));

		// set dialog message
		alertDialogBuilder
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				dialog.cancel();
				finish();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();



	}
}
