// Stand-in for Google Play services' Leaderboards (Play Games sign-in service). The local player's
// best submitted score on each leaderboard is kept in memory for the life of the process; the
// leaderboard intent names the leaderboard and carries that score.
package com.google.android.gms.games.leaderboard;

import java.util.HashMap;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Leaderboards {

	private final HashMap<String, Long> bestScores = new HashMap<String, Long>();

	public Leaderboards() {
	}

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		// the games service refuses a client that is not connected
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		Long best = bestScores.get(leaderboardId);
		if (best == null || score > best) {
			bestScores.put(leaderboardId, score);
		}
	}

	public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
		intent.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		Long best = bestScores.get(leaderboardId);
		if (best != null) {
			intent.putExtra("score", best.longValue());
		}
		return intent;
	}
}
