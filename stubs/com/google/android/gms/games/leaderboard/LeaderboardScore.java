// Stand-in for Google Play Games' LeaderboardScore (com.google.android.gms.games.leaderboard), with no server.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {

	private final long rawScore;

	public LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public long getRawScore() {
		return rawScore;
	}
}
