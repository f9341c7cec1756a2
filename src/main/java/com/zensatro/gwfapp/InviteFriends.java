/*
 * Lists the signed-in user's Facebook friends for inviting. onCreate hides the logout icon, wires
 * the back button and calls getFriends. getFriends sends an asynchronous my-friends request on the
 * active session. Its callback copies each user's id and name into FriendsInfo objects and sets an
 * InviteList adapter on the list. Like the other screens, it binds the music service on resume and
 * unbinds it on pause when the player is playing.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.zensatro.adapters.InviteList;
import com.zensatro.models.FriendsInfo;
import com.zensatro.util.Common;

import java.util.ArrayList;
import java.util.List;

public class InviteFriends extends Activity implements View.OnClickListener {

	private String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitefriends);
		ImageView btn_logout = (ImageView) findViewById(R.id.logout);
		btn_logout.setVisibility(View.GONE);
		View back_btn = findViewById(R.id.back_button_view);
		back_btn.setOnClickListener(this);
		getFriends();
	}

	private void getFriends() {

		// Both are final because the asynchronous callback fills and shows them after getFriends
		// has returned.
		final ListView lv = (ListView) findViewById(R.id.inviteList);
		final ArrayList<FriendsInfo> inviteList = new ArrayList<FriendsInfo>();

		if (MyApplication.getInstance().isOnline(InviteFriends.this)) {

			Session activeSession = Session.getActiveSession();
			// Without an opened session, no request is made and the list stays empty.
			if (activeSession != null && activeSession.getState().isOpened()) {
				Request friendsRequest = Request.newMyFriendsRequest(activeSession,
						new Request.GraphUserListCallback() {

							@Override
							public void onCompleted(List<GraphUser> users,
									Response response) {

								// Friends keep the order the Graph response gives them; each
								// becomes one row.
								for (GraphUser gu : users) {
									FriendsInfo friend = new FriendsInfo();
									friend.id = gu.getId();
									friend.name = gu.getName();
									inviteList.add(friend);
								}

								InviteList adapter = new InviteList(
										InviteFriends.this, inviteList);
								lv.setAdapter(adapter);
							}

						});

				Bundle params = new Bundle();
				// Asks for id, name and friends, but the callback copies only id and name.
				params.putString("fields", "id,name,friends");
				friendsRequest.setParameters(params);
				friendsRequest.executeAsync();
			}

		} else {
			Common.displayAlertDialog(InviteFriends.this, getString(R.string.offline));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button_view:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
       
        Log.d(TAG, "onResume::");
        
        // Pairs with onPause so the binding lasts only while this screen is resumed.
        if(Common.isMusicPlayerPlaying(InviteFriends.this)) {
        	MyApplication.getInstance().bindService(getApplicationContext());
       }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        Log.d(TAG, "onPause::");
        
        if(Common.isMusicPlayerPlaying(InviteFriends.this)) {
        	MyApplication.getInstance().unBindService(getApplicationContext());
        }
    }
}
