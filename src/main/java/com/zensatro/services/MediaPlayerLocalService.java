/*
 * Plays the looping theme track from a bound service, but the player is kept on the application
 * object rather than in the service, so other code reaches it through MyApplication. Creation
 * resumes from the position and volume saved in preferences. Destruction saves the position and
 * frees the player, so the next creation resumes where this one stopped.
 */
package com.zensatro.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zensatro.gwfapp.MyApplication;
import com.zensatro.gwfapp.R;
import com.zensatro.util.Common;
import com.zensatro.util.Constants;

public class MediaPlayerLocalService extends Service {

	private String TAG = MediaPlayerLocalService.class.getName();
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Returned by onBind, so a client in the same process can call getService to reach this
	 * instance directly.
	 */
	public class LocalBinder extends Binder {
		public MediaPlayerLocalService getService() {
			return MediaPlayerLocalService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate::");
		MyApplication.getInstance().mPlayer = MediaPlayer.create(this, R.raw.theme);

		// Both values are stored as text. A stored value that doesn't parse throws from onCreate.
		// With nothing saved, playback starts at 0 ms at full volume 1.0.
		int position = Integer.parseInt(Common.loadPref(this, Constants.musicPosition, "0"));
		float volume = Float.parseFloat(Common.loadPref(this, Constants.currentVolumeLevel, "1.0"));
		MyApplication.getInstance().mPlayer.setVolume(volume, volume);
		MyApplication.getInstance().mPlayer.seekTo(position);
		MyApplication.getInstance().mPlayer.start();
		MyApplication.getInstance().mPlayer.setLooping(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Service onDestroy:: ", "onDestroy:: ");
		// The position has to be read before stop and release, because the player can't report it
		// once it has been released.
		Common.savePref(this, Constants.musicPosition, String.valueOf(MyApplication.getInstance().mPlayer.getCurrentPosition()));
		MyApplication.getInstance().mPlayer.stop();

		MyApplication.getInstance().mPlayer.release();
		MyApplication.getInstance().mPlayer = null;
		Log.d("Service onDestroy:: ", "mPlayer:: " + MyApplication.getInstance().mPlayer);
	}

}
