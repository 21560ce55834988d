// Stand-in for Google Play Games' Room (com.google.android.gms.games.multiplayer.realtime), with no server:
// a plain holder that a run builds (and adds participants to) to play the other side.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Arrays;

public final class Room {

	private final String roomId;
	/**
	 * Public and mutable here so a run can add participants, where Play Games' Room is an
	 * immutable interface.
	 */
	public final ArrayList<Participant> participants;

	public Room(String roomId, Participant... participants) {
		this.roomId = roomId;
		this.participants = new ArrayList<Participant>(Arrays.asList(participants));
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(participants);
	}

	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Participant participant : participants) {
			ids.add(participant.participantId);
		}
		return ids;
	}

	public Participant getParticipant(String participantId) {
		for (Participant participant : participants) {
			if (participant.participantId.equals(participantId)) {
				return participant;
			}
		}
		throw new IllegalStateException("Participant " + participantId + " is not in room " + roomId);
	}

	/** The participant id of the player in this room, or null when the player is not in it. */
	public String getParticipantId(String playerId) {
		for (Participant participant : participants) {
			if (participant.playerId.equals(playerId)) {
				return participant.participantId;
			}
		}
		return null;
	}

	public int getParticipantStatus(String participantId) {
		return getParticipant(participantId).status;
	}
}
