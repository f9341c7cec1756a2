// Stand-in for Google Play services' Games (Play Games sign-in service): the API and scope a
// GoogleApiClient is built with, and the achievements, leaderboards and game of the local player,
// kept in memory for the life of the process.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final GamesMetadata GamesMetadata = new GamesMetadata();

	private Games() {
	}

	/** Signs the local player out, which leaves the client disconnected. */
	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}
}
