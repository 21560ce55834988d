// Stand-in for Google Play Games' RealTimeMultiplayer (com.google.android.gms.games.multiplayer.realtime),
// with no server; the calls are in Games.RealTimeMultiplayer.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMultiplayer {

	interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}
}
