// Stand-in for Google Play Games' RealTimeMessage (com.google.android.gms.games.multiplayer.realtime), with
// no server: a plain holder that a run builds to deliver a message, and that keeps each message sent.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * The sender is read from the public participantId field here, where the Play Games class gives it
 * through getSenderParticipantId() and also reports isReliable().
 */
public final class RealTimeMessage {

	/** Who sent a received message; for a message kept by sendReliableMessage, who it was sent to. */
	public final String participantId;
	private final byte[] messageData;

	public RealTimeMessage(String participantId, byte[] messageData) {
		this.participantId = participantId;
		this.messageData = messageData;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
