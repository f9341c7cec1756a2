/*
 * Shows the result of a finished game, passed in as a serialized YourTurn extra: category,
 * challenge word, time, result messages and the challenger's avatar. Without that extra it opens
 * the dashboard and closes at once. Back, by button or by key, also goes to the dashboard.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zensatro.adapters.GameOverAdapter;
import com.zensatro.models.YourTurn;
import com.zensatro.util.CircleImageView;
import com.zensatro.util.Common;

import java.util.ArrayList;

public class GameOver extends Activity implements View.OnClickListener{
	YourTurn yourTurn;
	CircleImageView avatarImage;
	 TextView message1,message2,message3,categoryName,time,challengeWordTextView,status;
	ArrayList<YourTurn.StatusModel> statusModel;
	ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 setContentView(R.layout.gameover);
        super.onCreate(savedInstanceState);
       yourTurn = (YourTurn)getIntent().getSerializableExtra("yourTurn");
       if(yourTurn == null){
    	   Log.d("youTurn is null********", "nullllllll");
    	   Common.openDashboard(this);
    	   finish();
       }else{
    	   System.out.println("your turn objects in games"+yourTurn);
           listView = (ListView)findViewById(R.id.listview);
           initView();
           displayStatus();
           setAvatarImage();
       }
    }
    
    
    
	
	private void displayStatus(){
		
		categoryName.setText(yourTurn.getCategory());
		challengeWordTextView.setText(yourTurn.getChallengeWord());
		time.setText(yourTurn.getTimestampOrGameDateTime());
		message1.setText(yourTurn.getMessage());
		// The lost branch is chosen by matching the message text exactly, ignoring case. With
		// guesser info, the per-guesser list replaces the second message; without it, the winner's
		// name is shown.
		if(yourTurn.getMessage().equalsIgnoreCase("Oops! You lost the challenge.")
				){
			if(yourTurn.getGuesserInfo()!=null){
				message2.setVisibility(View.GONE);
				setList();
			}else{
				message2.setText(yourTurn.getWinnerName()+" won");
			}
			
		}else{
			// With guesser info, the score goes in message2 and the list is shown. Without it,
			// message2 gives the step count when one is available, and message3 carries the score.
			if(yourTurn.getGuesserInfo()!=null){
					message2.setText("You have gained "+yourTurn.getScore()+" points");
					setList();
			}else{
				if(yourTurn.isCurrentStepAvailable()){
				message2.setText("You solved the challenge under "+yourTurn.getCurrentStep()+"\nquestion(s)");
				}else{
					message2.setVisibility(View.GONE);
				}
				message3.setText("You have gained "+yourTurn.getScore()+" points");
				message3.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	private void initView(){
		((ImageView)findViewById(R.id.logout)).setVisibility(View.GONE);
		View backBtn = findViewById(R.id.back_button_view);
		backBtn.setOnClickListener(this);
		avatarImage = (CircleImageView)findViewById(R.id.categoryImage);
		message1 = (TextView)findViewById(R.id.message1);
		message2 = (TextView)findViewById(R.id.message2);
		message3 = (TextView)findViewById(R.id.message3);
		categoryName = (TextView)findViewById(R.id.category);
		time = (TextView)findViewById(R.id.time);
		challengeWordTextView = (TextView)findViewById(R.id.challengeword);
		status = (TextView)findViewById(R.id.status);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button_view:
			Common.openDashboard(this);
			finish();
			break;

		default:
			break;
		}
		
	}
	private void setAvatarImage(){
		
		// An avatar id of "999" switches to the challenger's Facebook id. Ids starting with "tg"
		// get the bundled no-avatar drawable, and others load their Graph API profile picture. Any
		// other avatar id is loaded from the image host by name.
		if(yourTurn.getChallengerAvatarId().equalsIgnoreCase("999")){
			System.out.println("999999"+Common.loadPref(this, "FaceBookID", null));
			if(yourTurn.getChallengerFacebookId().startsWith("tg"))
				Picasso
				.with(this)
				.load(R.drawable.nonavatar)
				.placeholder(R.drawable.placeholder_loading)
				.into(avatarImage);
			else
				Picasso
						.with(this)
						.load("https://graph.facebook.com/"
								+ yourTurn.getChallengerFacebookId() + "/picture?type=normal")
						.placeholder(R.drawable.placeholder_loading)
						.into(avatarImage);
		}else
			Picasso
					.with(this)
					.load("http://images.example/"+yourTurn.getChallengerAvatarId())
					.placeholder(R.drawable.placeholder_loading)
					.into(avatarImage);
		
			
	}
	
	/**
	 * The adapter takes the guesser list from yourTurn. The list and its status heading stay
	 * hidden until this runs.
	 */
	private void setList(){
		statusModel = yourTurn.getGuesserInfo();
		listView.setAdapter(new GameOverAdapter(this, statusModel));
		listView.setVisibility(View.VISIBLE);
		status.setVisibility(View.VISIBLE);
	}
	
    @Override
	public void onBackPressed() {
    	// The dashboard is opened before the default back handling finishes this activity.
    	Common.openDashboard(this);
		super.onBackPressed();
	}
}
