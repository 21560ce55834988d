// Stand-in for Google Play Games' Multiplayer (com.google.android.gms.games.multiplayer), with no server.
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
	String EXTRA_INVITATION = "invitation";
	String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
