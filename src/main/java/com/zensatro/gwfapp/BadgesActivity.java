/*
 * Loads the user's badges from the server and shows them in a list, where tapping a row opens a
 * dialog with that badge's image, name, description and completion status. setBadgeImages posts
 * the stored Facebook id, parses the reply's "badges" array with Gson into badgesObjects and hands
 * it to BadgesAdapter. displayDialog reads the same list by the tapped position, so it relies on
 * that list having loaded.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatro.adapters.BadgesAdapter;
import com.zensatro.models.BadgesModel;
import com.zensatro.util.Common;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgesActivity extends Activity implements View.OnClickListener {
	/**
	 * Stays null until the badges response arrives; row positions index into it.
	 */
	ArrayList<BadgesModel> badgesObjects;
	/**
	 * Kept so the dialog's Back button can cancel the dialog it belongs to.
	 */
	private AlertDialog alertDialog;
	BadgesAdapter adapter;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.badges);
		listView = (ListView)findViewById(R.id.badges_grid);
		View back_btn = findViewById(R.id.back_button_view); 
		back_btn.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				displayDialog(position);
			}
		});
		// Called from onCreate, so each new instance of the screen fetches the badges again.
		setBadgeImages();
		FlurryAgent.logEvent("Badges");
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,getString(R.string.flurryAppId));
		Log.d("Badges Activity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	private void setBadgeImages(){
		if(Common.isOnline(this)) {
			Common.displayProgress(this);
			JSONObject obj = new JSONObject();
			try {
				// With no stored id the value is null, and org.json's put then removes the key, so
				// the body has no "facebookId".
				obj.put("facebookId", Common.loadPref(BadgesActivity.this, "FaceBookID", null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("WebService.badges","http://api.example/ZensaTro/mobile/user/badges");
			Log.d("obj",""+obj);
			// This Volley constructor sends POST because the body object is not null.
			JsonObjectRequest req = new JsonObjectRequest("http://api.example/ZensaTro/mobile/user/badges", obj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Common.stopProgressDialog();
							// A reply without "badges" only dismisses the progress dialog, and the
							// list stays empty.
							if(response.has("badges")){
								try {
									System.out.println(response);
									JSONArray array = response.getJSONArray("badges");
									System.out.println("array"+array);
									Gson gson = new Gson();
									Type collectionType = (new TypeToken<ArrayList<BadgesModel>>() {}).getType();
									// Gson fills each BadgesModel by matching JSON keys to its
									// field names.
									badgesObjects = gson.fromJson(array.toString(), collectionType);
									adapter = new BadgesAdapter(BadgesActivity.this, badgesObjects);
									listView.setAdapter(adapter);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Common.stopProgressDialog();
							System.out.println(arg0);
							Common.displayAlertDialog(BadgesActivity.this,getResources().getString(R.string.serverunreachable));
						}
					});		
			MyApplication.getInstance().addToRequestQueue(req, "badges");
		} else {
			Common.displayAlertDialog(this, "Internet Connection Required");
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button_view:
			finish();
			break;
		}
	}

	private void displayDialog(final int position){
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));

		View dialogLayout = View.inflate(BadgesActivity.this, R.layout.badgesdialog, null);


		NetworkImageView badgeImage = (NetworkImageView) dialogLayout.findViewById(R.id.badgeimage);
		TextView badgeName = (TextView) dialogLayout.findViewById(R.id.badgename);
		TextView badgeDescription = (TextView) dialogLayout.findViewById(R.id.badgedescription);
		TextView status = (TextView) dialogLayout.findViewById(R.id.status);

		// The badge image path in the reply is relative, so it gets the host prefix here.
		badgeImage.setImageUrl("http://api.example/"+badgesObjects.get(position).badgeImage, MyApplication.getInstance().getImageLoader());
		badgeName.setText(badgesObjects.get(position).badgeName);
		badgeDescription.setText(badgesObjects.get(position).badgeDescription);
		// The status arrives as a string, and "true" in any letter case marks the badge as
		// completed.
		if(badgesObjects.get(position).badgeStatus.equalsIgnoreCase("true"))
			status.setText("COMPLETED \nACHIEVEMENT");
		else
			status.setText("ACHIEVEMENT");
		dialog.setView(dialogLayout);
		dialog.setPositiveButton("Back",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancels only a dialog that is still showing.
				if(alertDialog.isShowing()){
					alertDialog.cancel();
				}
			}
		});
		alertDialog = dialog.create();
		alertDialog.show();
	}

}
