// Stand-in for Google Play Games' Invitation (com.google.android.gms.games.multiplayer), with no server:
// a plain holder that a run builds to play the player who invites.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A concrete class holding only an id, where Play Games' Invitation is an interface that also
 * carries the inviter, creation time and variant.
 */
public final class Invitation implements Parcelable {

	private final String invitationId;

	public Invitation(String invitationId) {
		this.invitationId = invitationId;
	}

	public String getInvitationId() {
		return invitationId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(invitationId);
	}

	public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
		public Invitation createFromParcel(Parcel source) {
			return new Invitation(source.readString());
		}

		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
}
