// Stand-in for Google Play services' Achievements (Play Games sign-in service). The local player's
// unlocked achievements are kept in memory for the life of the process; load() answers from them on
// the main thread.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class Achievements {

	public interface LoadAchievementsResult {
		AchievementBuffer getAchievements();

		void release();
	}

	private final LinkedHashSet<String> unlockedIds = new LinkedHashSet<String>();

	public Achievements() {
	}

	public synchronized void unlock(GoogleApiClient client, String id) {
		// the games service refuses a client that is not connected
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		unlockedIds.add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		List<Achievement> achievements = new ArrayList<Achievement>();
		for (String id : unlockedIds) {
			achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED, Achievement.TYPE_STANDARD));
		}
		final AchievementBuffer buffer = new AchievementBuffer(achievements);
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			@Override
			public AchievementBuffer getAchievements() {
				return buffer;
			}

			@Override
			public void release() {
				buffer.close();
			}
		});
	}
}
