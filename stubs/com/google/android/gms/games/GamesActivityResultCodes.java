// Stand-in for Google Play Games' GamesActivityResultCodes (com.google.android.gms.games), with no server.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

	/** A Games screen (achievements, leaderboard) was left after the player signed out in it. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes() {
	}
}
