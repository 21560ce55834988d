// Stand-in for Google Play Games' Participant (com.google.android.gms.games.multiplayer), with no server:
// a plain holder that a run builds (and changes) to play the other players of a room.
package com.google.android.gms.games.multiplayer;

public final class Participant {

	public static final int STATUS_JOINED = 2;
	public static final int STATUS_LEFT = 4;

	public final String participantId;
	public final String playerId;
	public final String displayName;
	/**
	 * Public and mutable here so a run can change it; in Play Games a Participant is an immutable
	 * interface whose status is read through getStatus().
	 */
	public int status;
	public boolean connectedToRoom;

	public Participant(String participantId, String playerId, String displayName, int status, boolean connectedToRoom) {
		this.participantId = participantId;
		this.playerId = playerId;
		this.displayName = displayName;
		this.status = status;
		this.connectedToRoom = connectedToRoom;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isConnectedToRoom() {
		return connectedToRoom;
	}
}
