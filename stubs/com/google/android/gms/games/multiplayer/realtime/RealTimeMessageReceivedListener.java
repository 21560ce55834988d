// Stand-in for Google Play Games (com.google.android.gms.games.multiplayer.realtime), with no server.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
