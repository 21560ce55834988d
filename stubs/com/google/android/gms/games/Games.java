// Stand-in for Google Play Games (com.google.android.gms.games), with no server: what a call would send
// to the server is kept in the GoogleApiClient, read back from there, and rooms hold the local player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.ReliableMessageSentCallback;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

public final class Games {

	public static final String EXTRA_PLAYER_IDS = "players";

	private Games() {
	}

	private static GoogleApiClient connected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return client;
	}

	public static final class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return connected(client).playerId;
		}
	}

	public static final class Leaderboards {
		/** Keeps the player's best score. */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = connected(client).scores.get(leaderboardId);
			// A higher score always counts as better here; the library follows the leaderboard's
			// sort order, under which a lower score can be the best.
			if (best == null || score > best) {
				client.scores.put(leaderboardId, score);
			}
		}

		/** The score kept (all time, public: the only ones kept), or none when nothing was submitted. */
		public static PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
				String leaderboardId, int timeSpan, int collection) {
			final Long kept = connected(client).scores.get(leaderboardId);
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
				public Status getStatus() {
					return new Status(GamesStatusCodes.STATUS_OK);
				}

				public LeaderboardScore getScore() {
					return kept == null ? null : new LeaderboardScore(kept);
				}
			});
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			connected(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
		}
	}

	public static final class Achievements {
		/**
		 * Steps add up without limit here; the library stops at the achievement's total and
		 * unlocks it.
		 */
		public static void increment(GoogleApiClient client, String achievementId, int numSteps) {
			Integer steps = connected(client).achievementSteps.get(achievementId);
			client.achievementSteps.put(achievementId, (steps == null ? 0 : steps) + numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			connected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static final class Invitations {
		public static Intent getInvitationInboxIntent(GoogleApiClient client) {
			connected(client);
			return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
		}
	}

	public static final class RealTimeMultiplayer {
		private static int roomsMade;

		/**
		 * Calls onRoomCreated before returning, while the library calls it later, once the server
		 * has made the room.
		 */
		public static void create(GoogleApiClient client, RoomConfig config) {
			config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, enterNewRoom(client, config));
		}

		public static void join(GoogleApiClient client, RoomConfig config) {
			config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, enterNewRoom(client, config));
		}

		/** A room holding the local player alone: the run adds the others. */
		private static Room enterNewRoom(GoogleApiClient client, RoomConfig config) {
			connected(client).roomConfig = config;
			client.room = new Room("room_" + (++roomsMade),
					new Participant("p_" + client.playerId, client.playerId, client.playerName, Participant.STATUS_JOINED, true));
			return client.room;
		}

		public static void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
			connected(client).room = null;
			listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
		}

		/** Keeps the message (with its recipient) in the client's sentMessages; the token is its count. */
		public static int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
				byte[] messageData, String roomId, String recipientParticipantId) {
			connected(client).sentMessages.add(new RealTimeMessage(recipientParticipantId, messageData));
			int token = client.sentMessages.size();
			callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, token, recipientParticipantId);
			return token;
		}

		public static Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
			connected(client);
			return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM").putExtra("roomId", room.getRoomId());
		}

		public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
			connected(client);
			return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS")
					.putExtra("minPlayers", minPlayers).putExtra("maxPlayers", maxPlayers);
		}
	}
}
