// Stand-in for Google Play services' Game (Play Games sign-in service): the game the local player
// is signed in to. Nothing about it is read.
package com.google.android.gms.games;

public class Game {

	Game() {
	}
}
