/*
 * Lets the player pick an avatar from a grid built from stored preferences, or the Facebook
 * profile picture, and posts the choice to the server. onCreate fills two parallel lists of avatar
 * ids and image URLs. It hands the URL list to the grid adapter only when online, and maps a
 * tapped grid position back to its id. sendStatus shows a progress dialog and queues a JSON POST
 * on the application's request queue; on success it returns to Settings, and on error it shows an
 * alert. The lifecycle methods pair an analytics session with start and stop, and bind and unbind
 * the music service around resume and pause.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.zensatro.adapters.AvatarSet;
import com.zensatro.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAvatar extends Activity {
    /**
     * Parallel to avatarIds: index i holds the image URL stored for the id at index i, so one grid
     * position names the same avatar in both lists.
     */
    private ArrayList<String> avatarUrls;
    private ArrayList<String> avatarIds;
    GridView gridView;
    ArrayAdapter<String> gridAdapter;
    JSONArray avatarJsonArray;
    private String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatarselection);
        avatarUrls = new ArrayList<>();
        avatarIds = new ArrayList<>();
        gridView = (GridView) findViewById(R.id.displayavatars);
        TextView fbImage = (TextView) findViewById(R.id.fbprofileimage);
        // Must run before the adapter is created, because the adapter receives the avatarUrls list
        // itself; with an avatarCount of 0 the grid stays empty.
        avatarUrlsAndIdSet();
        FlurryAgent.logEvent("ChangeAvatarView");

        if (MyApplication.getInstance().isOnline(ChooseAvatar.this)) {
            // Offline, no adapter is set, so the grid shows nothing and no item click can reach
            // sendStatus.
            gridAdapter = new AvatarSet(ChooseAvatar.this, R.id.grid_item_image, avatarUrls);
            gridView.setAdapter(gridAdapter);
        } else
            Common.displayAlertDialog(ChooseAvatar.this, "Internet Connection Required");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                System.out.println("position***" + position);
                // The clicked position indexes avatarIds because both lists were filled in the
                // same loop; position 2 sends the id read from the preference avatar2.
                sendStatus(avatarIds.get(position));

            }
        });
        fbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // "0" selects the Facebook profile picture as avatar
                if (Common.isLoggedIn(ChooseAvatar.this)) {
                    sendStatus("0");
                } else {
                    Common.displayAlertDialog(ChooseAvatar.this, "Please Login using facebook to get facebook profile pic");
                }

            }
        });
        View back_btn = findViewById(R.id.back_button_view);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();

            }
        });

        View cancel_btn = findViewById(R.id.cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.d(TAG, "onResume::");
        // Binding happens only while music is playing, mirroring the same check in onPause that
        // unbinds.
        if (Common.isMusicPlayerPlaying(ChooseAvatar.this)) {
            MyApplication.getInstance().bindService(getApplicationContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session that onStop ends.
        FlurryAgent.onStartSession(ChooseAvatar.this, getString(R.string.flurryAppId));
        Log.d("ChooseAvatarActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(ChooseAvatar.this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.d(TAG, "onPause::");
        if (Common.isMusicPlayerPlaying(ChooseAvatar.this)) {
            MyApplication.getInstance().unBindService(getApplicationContext());
        }

    }

    /**
     * Sends the chosen id as {"Avatars": {"avatarId", "facebookId"}}, with the Facebook ID read
     * from the FaceBookID preference (default null). A JSONException while building the body only
     * prints a trace, and the request is still sent with whatever was added.
     */
    private void sendStatus(String avatarId) {

        JSONObject obj = new JSONObject();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("avatarId", avatarId);
            jobj.put("facebookId", Common.loadPref(ChooseAvatar.this, "FaceBookID", null));
            obj.put("Avatars", jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("WebService.setAvatar", "http://api.zensatro.example/ZensaTro/mobile/avatar/create");
        Log.d("obj1", "" + obj);

        if (MyApplication.getInstance().isOnline(ChooseAvatar.this)) {

            // Shown before queueing; the success and error listeners both stop it, so a finished
            // request dismisses it either way.
            Common.displayProgress(ChooseAvatar.this);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    "http://api.zensatro.example/ZensaTro/mobile/avatar/create", obj,
                    new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Common.stopProgressDialog();
                    System.out.println(jsonObject.toString());
                    Intent intent = new Intent(ChooseAvatar.this, Settings.class);
                    // CLEAR_TOP brings back an existing Settings instance in the back stack by
                    // removing the activities above it, and finish() removes this screen too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Common.stopProgressDialog();
                    Common.displayAlertDialog(ChooseAvatar.this, getString(R.string.serverunreachable));
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsObjRequest);

        } else {
            Common.displayAlertDialog(ChooseAvatar.this, "Internet Connection Required");
        }

    }

    /**
     * Reads avatarCount (default "0"), then for each index i reads the id under "avatar"+i and the
     * URL under "avatarId"+that id. Example: count 2, avatar0="7", avatar1="9" gives ids [7, 9]
     * and URLs from avatarId7 and avatarId9. The count is parsed on every pass, and a non-numeric
     * value throws NumberFormatException.
     */
    private void avatarUrlsAndIdSet() {
        for (int i = 0; i < Integer.parseInt(Common.loadPref(ChooseAvatar.this, "avatarCount", "0")); i++) {
            avatarIds.add(Common.loadPref(ChooseAvatar.this, "avatar" + i, ""));
            avatarUrls.add(
                    Common.loadPref(ChooseAvatar.this, "avatarId" + avatarIds.get(i), ""));

        }
    }
}
