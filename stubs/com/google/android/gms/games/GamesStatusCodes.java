// Stand-in for Google Play Games' GamesStatusCodes (com.google.android.gms.games), with no server.
package com.google.android.gms.games;

public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;
	public static final int STATUS_REAL_TIME_MESSAGE_SEND_FAILED = 7001;
	public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 7004;

	private GamesStatusCodes() {
	}
}
