// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), with no server:
// connect() signs the local player in, and what the stand-in Games keeps for that player lives here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		/**
		 * The context is ignored and no API is added here, while the library's Builder needs
		 * addApi before build().
		 */
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListener);
		}
	}

	/** The local player, set by a run if it likes. */
	public String playerId = "local_player";
	public String playerName = "Player";
	/** Set by a run: handed to the next connection in its hint under Multiplayer.EXTRA_INVITATION. */
	public Invitation pendingInvitation;
	/** Set by a run: the next connect() fails, as with no network. */
	public boolean failNextConnect;

	/** Kept by Games: best score per leaderboard and steps per achievement. */
	public final Map<String, Long> scores = new HashMap<String, Long>();
	public final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
	/** Kept by Games.RealTimeMultiplayer: the last room config given, the room joined, every message sent. */
	public RoomConfig roomConfig;
	public Room room;
	public final List<RealTimeMessage> sentMessages = new ArrayList<RealTimeMessage>();

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/**
	 * Connects at once and calls back before returning, even if already connected; the library's
	 * connect() returns first and its callbacks come later.
	 */
	public void connect() {
		if (failNextConnect) {
			failNextConnect = false;
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
			return;
		}
		connected = true;
		Bundle connectionHint = null;
		if (pendingInvitation != null) {
			connectionHint = new Bundle();
			connectionHint.putParcelable(Multiplayer.EXTRA_INVITATION, pendingInvitation);
			pendingInvitation = null;
		}
		callbacks.onConnected(connectionHint);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
