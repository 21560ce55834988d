// Stand-in for Google Play Games' Leaderboards (com.google.android.gms.games.leaderboard), with no server;
// the calls are in Games.Leaderboards.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.Result;

public interface Leaderboards {

	interface LoadPlayerScoreResult extends Result {
		/** The player's score, or null when none was submitted. */
		LeaderboardScore getScore();
	}
}
