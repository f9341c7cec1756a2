/*
 * Lets the user switch background music on or off and set its volume. The toggle saves
 * "isMusicplayerOn" and binds or unbinds the app's music service, enabling the seek bar only while
 * music is on. The seek bar spans the music stream's volume steps; each change is turned into a
 * player volume between 0 and 1 and applied if music is playing. Releasing the thumb saves both
 * the position and the computed volume to preferences.
 */
package com.zensatro.gwfapp;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.zensatro.util.Common;

public class SoundSetting extends Activity {
	
	private AudioManager am;
	private SeekBar seekBar;
	private ToggleButton toggleBtn;
	/**
	 * Last player volume computed in onProgressChanged, in the range 0 to 1; saved on release.
	 */
	private float volume;
	private String TAG=SoundSetting.class.getName();
	private boolean isProgressBarClickable=true;
	/**
	 * Raw seek bar position paired with volume; saved on release and restored by getVolume.
	 */
	private int volumeLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundsetting);
		initView();
	}

	private void initView() {
		 am=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 
		 toggleBtn=(ToggleButton) findViewById(R.id.sound_btn);
		 seekBar=(SeekBar) findViewById(R.id.seekBar);
		 
		 findViewById(R.id.back_button).setVisibility(View.GONE);
			findViewById(R.id.back_button_view).setVisibility(View.GONE);
			findViewById(R.id.logout).setVisibility(View.GONE);
		    // The bar's maximum equals the stream's step count; with a maximum of 15 the positions
		    // run from 0 to 15.
		    seekBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		    // Runs before the listener is attached, so setting the initial checked state does not
		    // save the preference or bind the service.
		    setInitialToggle();
		    seekBar.setProgress(getVolume());
		    toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Common.savePref(SoundSetting.this, "isMusicplayerOn", String.valueOf(isChecked));
					
					System.out.println("isChecked"+isChecked);
					System.out.println("Common.isMusicPlayerPlaying(this) = "
							+Common.isMusicPlayerPlaying(SoundSetting.this));
					if(isChecked){
						bindOrUnbindService(true);
					}
					else{
						bindOrUnbindService(false);
					}
					
				}
			});
		    
		    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {

		            System.out.println("onStopTrackingTouch"+String.valueOf(volume)+ " " +
									volume);
		            // Only the position at release is persisted; values passed while dragging are
		            // applied live but not stored.
		            Common.savePref(SoundSetting.this, "currentProgressLevel", String.valueOf(volumeLevel));
		            Common.savePref(SoundSetting.this, "currentVolumeLevel", String.valueOf(volume));
					System.out.println("vol"+ Common.loadPref(SoundSetting.this, 
							"currentVolumeLevel", "1.0"));

		        }

		        @Override
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }

		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		        	Log.d(TAG, "onProgressChanged:: "+progresValue);
		        	
		            SoundSetting.this.seekBar.setProgress(progresValue);
		        	
		        	volumeLevel=progresValue;
		        	// logarithmic mapping of the progress to the player volume
		        	volume = (float) (1 - (Math.log(seekBar.getMax() + 1 - progresValue)/Math.log(seekBar.getMax() + 1)));
		        	if (Common.isMusicPlayerPlaying(SoundSetting.this)) {
		        		MyApplication.getInstance().mPlayer.setVolume(volume, volume);
		        	}

		        }
		    });

	    }

    private int getVolume() {
    	// Restores the saved seek position, defaulting to 1 when nothing has been saved yet.
    	int volume_level=Integer.parseInt(Common.loadPref(this, 
				"currentProgressLevel", "1"));
		System.out.println(Common.loadPref(this, 
				"currentProgressLevel", "1")+ " "+volume_level);
		return volume_level;
	}


	private void setInitialToggle() {
		boolean playing = Common.isMusicPlayerPlaying(this);
		this.toggleBtn.setChecked(playing);
		// With music off the seek bar starts disabled, matching the unchecked toggle.
		if (!playing) {
			isProgressBarClickable=false;
			seekBar.setEnabled(false);
		}

	}
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen.
	 */
	public void onCacelClick(View v){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume::");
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
	
	/**
	 * Binding also enables the seek bar and unbinding disables it, so volume can only be changed
	 * while the service is bound.
	 */
	private void bindOrUnbindService(boolean isBind){
		System.out.println("Common.isMusicPlayerPlaying(this) = "
				+Common.isMusicPlayerPlaying(this));
		if(isBind){
			MyApplication.getInstance().bindService(this);
			seekBar.setClickable(true);
			seekBar.setEnabled(true);
			isProgressBarClickable=true;
		}
		else{
			MyApplication.getInstance().unBindService(this);
			isProgressBarClickable=false;
			seekBar.setClickable(false);
			seekBar.setEnabled(false);
		}
	}

}
