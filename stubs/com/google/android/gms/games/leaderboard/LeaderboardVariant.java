// Stand-in for Google Play Games' LeaderboardVariant (com.google.android.gms.games.leaderboard), with no server.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
	int TIME_SPAN_ALL_TIME = 2;
	int COLLECTION_PUBLIC = 0;
}
