/*
 * Plays the theme track once, without looping, each time the service is started, and shares its
 * player with the rest of the app through MyApplication. Unlike the bound service, it returns no
 * binder, saves no position and sets no volume. Stopping the service stops and frees the player.
 */
package com.zensatro.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zensatro.gwfapp.MyApplication;
import com.zensatro.gwfapp.R;

public class MediaPlayerService extends Service{

	private MediaPlayer mPlayer = null;

	@Override
    public IBinder onBind(Intent intent) {
            return null;
    }

    @Override
    public void onCreate() { 
    	super.onCreate();
		mPlayer = MediaPlayer.create(this, R.raw.theme);
		MyApplication.getInstance().mPlayer =  mPlayer;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
         super.onStart(intent, startId);
    	 mPlayer.start();
    	 mPlayer.setLooping(false);   
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	 mPlayer.stop();
    	 mPlayer.release();
    	 // the application's player is this one's only until another service made its own
    	 if (MyApplication.getInstance().mPlayer == mPlayer) {
    		 MyApplication.getInstance().mPlayer = null;
    	 }
     }
}
