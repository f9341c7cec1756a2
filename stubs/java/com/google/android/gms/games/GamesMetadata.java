// Stand-in for Google Play services' GamesMetadata (Play Games sign-in service): tells the current
// game, one per process.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesMetadata {

	private final Game currentGame = new Game();

	GamesMetadata() {
	}

	public Game getCurrentGame(GoogleApiClient client) {
		return currentGame;
	}
}
