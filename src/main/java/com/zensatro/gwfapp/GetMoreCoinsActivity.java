/*
 * Coin pack screen. onCreate fills the player's coin view and three pack views, then routes all
 * four clickable views to the single onClick, where back finishes and any pack shows the
 * Constants.Getmore alert. The music service is bound in onResume and unbound in onPause, and a
 * Flurry session spans onStart to onStop.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.zensatro.util.Common;
import com.zensatro.util.Constants;

/**
 * Shows the player's coins and the coin packs. There is no billing: tapping a pack only says that
 * coin packages are in progress, and no coins are given.
 */
public class GetMoreCoinsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getmorecoins);
		findViewById(R.id.back_button_view).setOnClickListener(this);
		Common.addCoinsView((LinearLayout) findViewById(R.id.coins_layout), this);
		// Each pack view is built by Common with its own number: 5, 10 and 15 for packs one to
		// three.
		Common.addCoinsViewForPurchace((LinearLayout) findViewById(R.id.coinpack1), this, 5);
		Common.addCoinsViewForPurchace((LinearLayout) findViewById(R.id.coinpack2), this, 10);
		Common.addCoinsViewForPurchace((LinearLayout) findViewById(R.id.coinpack3), this, 15);
		findViewById(R.id.coinpack1).setOnClickListener(this);
		findViewById(R.id.coinpack2).setOnClickListener(this);
		findViewById(R.id.coinpack3).setOnClickListener(this);
		FlurryAgent.logEvent("GetMoreCoinsView");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button_view:
			finish();
			break;
		case R.id.coinpack1:
		case R.id.coinpack2:
		case R.id.coinpack3:
			Common.displayAlertDialog(this, Constants.Getmore);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bind and unbind use the same check, so the music service stays bound only while this
		// screen is in front with music playing.
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().bindService(getApplicationContext());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Common.isMusicPlayerPlaying(this)) {
			MyApplication.getInstance().unBindService(getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurryAppId));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
