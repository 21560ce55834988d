// Stand-in for Google Play Games' RoomConfig (com.google.android.gms.games.multiplayer.realtime), with no
// server: keeps what its Builder is given.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public final class RoomConfig {

	public RoomUpdateListener roomUpdateListener;
	public RealTimeMessageReceivedListener messageReceivedListener;
	public RoomStatusUpdateListener roomStatusUpdateListener;
	public int variant;
	public Bundle autoMatchCriteria;
	public String invitationId;
	public final ArrayList<String> invitedPlayerIds = new ArrayList<String>();

	private RoomConfig() {
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static final class Builder {
		private final RoomConfig config = new RoomConfig();

		private Builder(RoomUpdateListener listener) {
			config.roomUpdateListener = listener;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.roomStatusUpdateListener = listener;
			return this;
		}

		public Builder setVariant(int variant) {
			config.variant = variant;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			config.autoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			config.invitedPlayerIds.addAll(playerIds);
			return this;
		}

		public RoomConfig build() {
			// Returns the one config the builder writes into, so setters called after build()
			// still change the config already returned; Play Games builds a new RoomConfig from
			// the builder each time.
			return config;
		}
	}
}
