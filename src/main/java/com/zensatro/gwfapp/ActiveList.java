/*
 * Shows the user's Facebook friends who are also known to the game server and lets the user pick
 * players to challenge. onCreate reads the intent extras and starts makeMyFriendsRequest, which
 * fills friendsList and userData from the Graph friend list and then calls getActiveList; that
 * method posts the ids to the player status endpoint and builds the rows from the reply's
 * "activeList" and "newList". The public onListSelection and isItemInCheckedList toggle and read
 * usersId_list by row position. The play button either opens CreateGame with those ids or, when
 * adding friends to an existing game, posts them to the challenge-more-friends service, with five
 * players as the cap in both paths.
 */
package com.zensatro.gwfapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.zensatro.adapters.FriendsList;
import com.zensatro.models.FriendsInfo;
import com.zensatro.models.UserDetails;
import com.zensatro.util.Common;
import com.zensatro.util.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the API-level lint check, which calls such as the two-argument Bundle.getString would
 * otherwise trip.
 */
@SuppressLint("NewApi")
public class ActiveList extends Activity implements View.OnClickListener{

	private Button invitefriends1;
	private RelativeLayout listViewContainer;
	/**
	 * Facebook ids sent to the server; when adding to an existing game it leaves out players
	 * already in that game.
	 */
	private ArrayList<String> friendsList = new ArrayList<String>();
	/**
	 * Rows shown by the adapter: type 0 rows are section headers and type 1 rows are friends, so
	 * row positions used in onListSelection count the headers too.
	 */
	private ArrayList<FriendsInfo> list = new ArrayList<FriendsInfo>();
	protected static final String TAG = ActiveList.class.getName();
	private TextView no_more_frnds;
	/**
	 * Facebook id to first name; the server reply carries only fbid and avatarId, so row names
	 * come from here.
	 */
	private Map<String, String> userData = new HashMap<String, String>();
	/**
	 * Selected friend ids, stored with the id as both key and value; a second tap on a row removes
	 * it.
	 */
	private HashMap<String, String> usersId_list = new HashMap<String, String>();
	public String challengerId;
	public ListView friends_lv = null;
	public String gameId;
	private TextView header_txt;
	private Button play_btn;
	/**
	 * True when the screen adds friends to the existing game gameId; it changes the header text,
	 * the friend filter, the section headers and the play action.
	 */
	private boolean isChallengeMoreFrds = false;
	/**
	 * Ids of players already in the game, taken from the extras; it stays empty when no extras
	 * arrive.
	 */
	ArrayList<String> gameFriends = new ArrayList<String>();
	public FriendsInfo info = new FriendsInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activelist);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			System.out.println("bundle is there");
			// Defaults to false, so a plain launch starts a new game instead.
			isChallengeMoreFrds = bundle.getBoolean("isChallengeMoreFrds",false);
			gameId = bundle.getString("gameId","");
			gameFriends = bundle.getStringArrayList("gameFriends");

		}
		System.out.println("isChallengeMoreFrds"+isChallengeMoreFrds+gameFriends.size());

		initView();
		if(isChallengeMoreFrds){
			// For example, with 2 players already in the game, 5 - 2 = 3 replaces the "#" in the
			// header text.
			int youCanChoose = 5-gameFriends.size();
			header_txt.setText(getResources().getString(R.string.you_can_choose_number).replace("#", youCanChoose + ""));
		}

		// Reuses the running Facebook session, or else restores one from the token cache.
		Session session = Session.getActiveSession();
		System.out.println("session = "+session+"  ");
		if(session == null){

			session = Session.openActiveSessionFromCache(ActiveList.this);
		}



		makeMyFriendsRequest(session);


	}



	private void initView(){

		friends_lv = (ListView) findViewById(R.id.list);
		no_more_frnds = (TextView) findViewById(R.id.no_more_friends);
		invitefriends1 = (Button) findViewById(R.id.invitefriends1);
		invitefriends1.setVisibility(View.GONE);
		play_btn = (Button) findViewById(R.id.play_btn);
		play_btn.setOnClickListener(this);
		invitefriends1.setOnClickListener(this);
		ImageView btn = (ImageView) findViewById(R.id.logout);
		btn.setVisibility(View.VISIBLE);
		btn.setVisibility(View.GONE);

		findViewById(R.id.back_button_view).setOnClickListener(this);
		invitefriends1.setOnClickListener(this);
		header_txt = (TextView) findViewById(R.id.header_txt);
		listViewContainer = (RelativeLayout) findViewById(R.id.listviewcontainer);




	}

	/**
	 * Shows the progress dialog and fires the asynchronous Graph "my friends" request; the dialog
	 * stays up until getActiveList or one of the error paths stops it.
	 */
	private void makeMyFriendsRequest(final Session session) {
		if(MyApplication.getInstance().isOnline(this)){
			Common.displayProgress(this);
			Request request = Request.newMyFriendsRequest(
					session, new Request.GraphUserListCallback() {

						@Override
						public void onCompleted(List<GraphUser> users,
								Response response) {

							Log.d(TAG, "users::********* "+users);
							Log.i("INFO", response.toString());
							ArrayList<UserDetails.FbUser> fbUserList = new ArrayList<UserDetails.FbUser>();
							// If the session this request used is no longer the active one, the
							// outer else further down stops the progress dialog and shows the
							// offline alert instead of using the result.
							if(session == Session.getActiveSession())
								if (users == null || users.size() == 0) {
									System.out.println("inside users null");
									Log.d("Else size", "Size is not entered");
									Common.stopProgressDialog();
									friends_lv.setVisibility(View.GONE);
									play_btn.setVisibility(View.GONE);
									ActiveList.this.findViewById(R.id.no_more_friends).setVisibility(View.VISIBLE);
									no_more_frnds.setText(R.string.zero_friends_onFB);
									header_txt.setVisibility(View.INVISIBLE);
									return;
								}else
									{
									if(session == Session.getActiveSession()){
									for (GraphUser user : users) {
										System.out.println(user.getFirstName()+" "+user.getLastName());
										// Players already in the game are skipped so they cannot
										// be chosen a second time.
										if(isChallengeMoreFrds && gameFriends.contains(user.getId()))
											continue;
										friendsList.add(user.getId());
										userData.put(user.getId(), user.getFirstName());
									}
									UserDetails  userDetails=new UserDetails();
									userDetails.userDetails = fbUserList;

									// Runs after the loop because it reads both friendsList and
									// userData.
									getActiveList();
								}
							}else {
							Common.stopProgressDialog();
							MyApplication.getInstance().displayAlertDialog(ActiveList.this, getString(R.string.offline), 1, null);
						}
						}
					});

			// Limits the fields returned for each friend; only the id and first name are read
			// above.
			request.getParameters().putString("fields", "id,first_name,last_name,birthday,location");
			request.executeAsync();
		}else{
			Common.displayAlertDialog(this, getString(R.string.offline));
		}
	}


	/**
	 * Posts {"challenger": own id, "guesser": [{"id": friend id}, ...]} and turns the reply into
	 * rows. An empty friendsList, for example when every friend is already in the game, shows the
	 * no-more-friends view instead.
	 */
	private void getActiveList(){
		System.out.println("get ACtive list users null");
		JSONObject j=new JSONObject();
		JSONArray array = new JSONArray();

		// The user's own id comes from the stored "FaceBookID" preference and is empty if none is
		// stored.
		challengerId = Common.loadPref(ActiveList.this, "FaceBookID", "");
		try {
			if(friendsList.size() > 0){



				if(MyApplication.getInstance().isOnline(this)){
					j.put("challenger", challengerId);

					for (String gId : friendsList) {
						JSONObject j1=new JSONObject();
						j1.put("id", gId);
						array.put(j1);

					}

					j.put("guesser", array);
					JsonObjectRequest req=new JsonObjectRequest(com.android.volley.Request.Method.POST,"http://api.example/ZensaTro/mobile/player/status",j,new com.android.volley.Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {	
							try {
								// a list the reply leaves out is an empty one
								JSONArray activeListJSON = new JSONArray();
								JSONArray newListJSON = new JSONArray();
								// A missing key leaves the empty array created above, so that
								// section has no rows.
								if(response.has("newList"))
									newListJSON = response.getJSONArray("newList");
								if(response.has("activeList"))
									activeListJSON = response.getJSONArray("activeList");

								Log.d(TAG, "activeListJSON:: "+activeListJSON);
								Log.d(TAG, "newListJSON:: "+newListJSON);
								// Section headers are added only for a new game; when adding
								// friends the list holds friend rows alone.
								if(!isChallengeMoreFrds){
									FriendsInfo headerAtive = new FriendsInfo();
									headerAtive.name = "ActiveList";
									headerAtive.type = 0;
									list.add(headerAtive);
								}
								for (int i = 0; i < activeListJSON.length(); i++) {
									// A missing "fbid" or "avatarId" throws JSONException, which
									// ends row building in the catch below before the adapter is
									// set.
									String id = activeListJSON.getJSONObject(i).getString("fbid");
									String avatarId = activeListJSON.getJSONObject(i).getString("avatarId");
									FriendsInfo activeFriend = new FriendsInfo();
									// avatar code "999" means no avatar is available
									if("999".equals(avatarId)){
										activeFriend.isAvatarAvail = false;
									}
									else{
										activeFriend.isAvatarAvail = true;
									}
									activeFriend.setAvatarId(avatarId);
									// An fbid the server returns that is not among the fetched
									// friends gives a null name here.
									activeFriend.name = userData.get(id);
									activeFriend.id = id;
									activeFriend.type = 1;
									list.add(activeFriend);
								}
								if(!isChallengeMoreFrds){
									FriendsInfo navlyJoined = new FriendsInfo();
									navlyJoined.name = "Newly Joined Friends";
									navlyJoined.type = 0;
									list.add(navlyJoined);
								}
								for (int i = 0; i < newListJSON.length(); i++) {
									String id = newListJSON.getJSONObject(i).getString("fbid");
									FriendsInfo newFriend = new FriendsInfo();
									String avatarId = newListJSON.getJSONObject(i).getString("avatarId");
									// Same "999" no-avatar rule as for active friends.
									if("999".equals(avatarId)){
										newFriend.isAvatarAvail = false;
									}
									else{
										newFriend.isAvatarAvail = true;
									}
									newFriend.setAvatarId(avatarId);
									newFriend.name = userData.get(id);
									newFriend.type = 1;
									newFriend.id = id;
									list.add(newFriend);
								}	
								// The adapter is given this activity as well, and onListSelection
								// indexes the same list it shows.
								FriendsList adapter = new FriendsList(ActiveList.this, list, ActiveList.this);
								friends_lv.setAdapter(adapter);
								Common.stopProgressDialog();
							} catch (JSONException e) {		
								e.printStackTrace();
							}							
						}
					}, new com.android.volley.Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							Common.stopProgressDialog();
							Common.displayAlertDialog(ActiveList.this,getResources().getString(R.string.serverunreachable));

						}
					});

					// Queued on the app's shared request queue under the tag "fb frnds".
					MyApplication.getInstance().addToRequestQueue(req,"fb frnds");

				}else{
					Common.stopProgressDialog();
					MyApplication.getInstance().displayAlertDialog(ActiveList.this, getString(R.string.offline), 1, null);
				}
			}
			else{
				Common.stopProgressDialog();
				friends_lv.setVisibility(View.GONE);
				play_btn.setVisibility(View.GONE);
				ActiveList.this.findViewById(R.id.no_more_friends).setVisibility(View.VISIBLE);
				header_txt.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e1) {
			Common.stopProgressDialog();
			e1.printStackTrace();
		}
	}

	/**
	 * Needs between one and five selected ids and then opens CreateGame with the map as the
	 * "FbIdList" extra. When offline it does nothing.
	 */
	private void createRandomGame(){
		if(usersId_list.size() != 0){
			if(MyApplication.getInstance().isOnline(this)){
				// For example, six selections fail this check and show the cannot-choose alert.
				if(usersId_list.size() <= 5){
					Intent intent = new Intent(ActiveList.this,CreateGame.class);
					intent.putExtra("CreateGameFb", true);
					intent.putExtra("FbIdList", usersId_list);
					startActivity(intent);
				}else{
					Common.displayAlertDialog(ActiveList.this, getString(R.string.you_cannot_choose_number));
				}
			}
		}else{
			MyApplication.getInstance().displayAlertDialog(ActiveList.this, getString(R.string.select_player), 1, null);
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.play_btn:
			FlurryAgent.logEvent("PlayButtonclicked");
			// The play button joins an existing game or starts a new one depending on how the
			// screen was opened.
			if(isChallengeMoreFrds){
				callChallengeMoreFriendsAPI();
			}else
				createRandomGame();
			break;
		case R.id.invitefriends1:
			startActivity(new Intent(this, InviteFriends.class));
			break;
		case R.id.back_button_view:
			finish();
			break;
		}
	}


	/**
	 * Toggles a row's selection. The key is the friend's Facebook id, so two friends with the same
	 * first name are chosen apart.
	 */
	public void onListSelection(int position) {

		Log.d(TAG, "Name:: "+list.get(position).name);

		if (usersId_list.containsKey(list.get(position).id)) {
			usersId_list.remove(list.get(position).id);

		} else {
			// The value repeats the key because createMoreFriendsRequest sends the map's values.
			usersId_list.put(list.get(position).id, list.get(position).id);

		}
		Log.d(TAG, "usersId_list Size:: "+usersId_list.size());
	}

	/**
	 * Checked state is read from the same map that onListSelection toggles, keyed by the row's id.
	 */
	public boolean isItemInCheckedList(int position) {
		return usersId_list.containsKey(list.get(position).id);
	}



	@Override
	protected void onResume() {
		super.onResume();  // Always call the superclass method first
		Log.d(TAG, "onResume::");
		// The music service is bound only while music plays, and onPause undoes it under the same
		// check.
		if(Common.isMusicPlayerPlaying(this)){
			MyApplication.getInstance().bindService(getApplicationContext());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the Flurry session that onStop ends.
		FlurryAgent.onStartSession(this,getString(R.string.flurryAppId));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();  // Always call the superclass method first
		Log.d(TAG, "onPause::");

		if(Common.isMusicPlayerPlaying(this)){
			MyApplication.getInstance().unBindService(getApplicationContext());
		}
	}

	/**
	 * Checks the connection, a non-empty selection and the five-player cap, then posts the body
	 * from createMoreFriendsRequest and closes the screen on success.
	 */
	private void callChallengeMoreFriendsAPI(){
		if(MyApplication.getInstance().isOnline(this)){
			if(usersId_list.size() != 0){
				// For example, 3 players in the game plus 2 selected is 5 and passes, while 3
				// selected makes 6 and shows the alert below.
				if(usersId_list.size()+gameFriends.size() <= 5){
					JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, WebService.getChallengeMoreFriends(), createMoreFriendsRequest(), new com.android.volley.Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d(TAG, "response:: "+response);
							try {
								// The screen closes only when errorCode equals RESPONSE_SUCESS,
								// ignoring case; any other code leaves it open with no message,
								// and a missing errorCode is caught and printed.
								if(response.getString("errorCode").equalsIgnoreCase(Common.RESPONSE_SUCESS))
									ActiveList.this.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new com.android.volley.Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError errorObj) {
							Log.d(TAG, "onErrorResponse:: "+errorObj);
							Common.displayAlertDialog(ActiveList.this,getResources().getString(R.string.serverunreachable));
						}
					});

					MyApplication.getInstance().addToRequestQueue(request, "More Friends Challenge");
				}else{
					// With 3 players in the game, "five" in the message becomes "2".
					int numberOfFriendsCanChoose = 5-gameFriends.size();
					Common.displayAlertDialog(ActiveList.this, getString(R.string.you_cannot_choose_number).replace("five", numberOfFriendsCanChoose+""));
				}
			}else{
				MyApplication.getInstance().displayAlertDialog(ActiveList.this, getString(R.string.select_player), 1, null);
			}

		}else{
			MyApplication.getInstance().displayAlertDialog(ActiveList.this, getString(R.string.offline), 1, null);
		}	
	}

	/**
	 * Builds {"gameId", "challengerFacebookId", "guesser": [ids]}, where the guesser entries are
	 * plain id strings rather than the objects getActiveList sends.
	 */
	private JSONObject createMoreFriendsRequest(){
		JSONObject mainObj = new JSONObject();
		try {
			mainObj.put("gameId",gameId);
			mainObj.put("challengerFacebookId", Common.loadPref(getApplicationContext(),"FaceBookID", ""));

			int i = 0;
			JSONArray jArray = new JSONArray();
			// HashMap iteration order decides the array order, not the order in which friends were
			// picked.
			for (Map.Entry<String, String> entry : usersId_list.entrySet()) {
				Log.d(TAG, "Keys:: "+entry.getValue());

				jArray.put(i, entry.getValue());
				i++;
			}
			mainObj.put("guesser", jArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mainObj;
	}


}
