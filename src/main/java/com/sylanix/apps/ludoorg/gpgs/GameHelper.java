/*
 * Builds one GoogleApiClient in setup and drives it from the activities' lifecycle. onStart
 * reconnects a player flagged as signed in before; onConnected sets that flag, keeps any
 * invitation id from the connection hint and reports success; onConnectionFailed reports failure;
 * a reconnect-required result from a Games screen disconnects and clears the flag. setup must run
 * before onStart, onActivityResult and beginUserInitiatedSignIn, which use the client without a
 * null check.
 */
package com.sylanix.apps.ludoorg.gpgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

/**
 * Signs the player in to Google Play Games and tells the listener set last how it went. A player who
 * signed in once is signed in again silently on start, until signed out from a Games screen.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private static final String TAG = "GameHelper";
	private static final String PREFS = "gpgs.helper.pref";
	private static final String PREF_SIGNED_IN_BEFORE = "signed_in_before";

	/**
	 * Replaced on each onStart; the preferences are read through whichever activity is current.
	 */
	private Activity activity;
	private GameHelperListener listener;
	private GoogleApiClient apiClient;
	/**
	 * Assigned only in onConnected, and set to null when the hint carries no invitation.
	 */
	private String invitationId;

	/**
	 * clients names the Play services clients wanted; the games client (1), the one the callers use, is
	 * the one made.
	 */
	public GameHelper(Activity activity, int clients) {
		this.activity = activity;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		// A later setup only swaps the listener and keeps the client built with the first
		// activity.
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(activity, this, this).build();
		}
	}

	public void setListener(Activity activity, GameHelperListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * The activity being started becomes the one reported to, when it listens, so a screen returned to
	 * is told about its own sign-in again.
	 */
	public void onStart(Activity activity) {
		setListener(activity, activity instanceof GameHelperListener ? (GameHelperListener) activity : listener);
		// The flag defaults to false, so a first-time player is connected only through
		// beginUserInitiatedSignIn.
		if (!apiClient.isConnected() && getPrefs().getBoolean(PREF_SIGNED_IN_BEFORE, false)) {
			apiClient.connect();
		}
	}

	/** A Games screen left after the player signed out in it: the player stays signed out. */
	public void onActivityResult(int request, int response, Intent intent) {
		if (response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			apiClient.disconnect();
			getPrefs().edit().putBoolean(PREF_SIGNED_IN_BEFORE, false).apply();
		}
	}

	public boolean isSignedIn() {
		return apiClient != null && apiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void beginUserInitiatedSignIn() {
		// An already connected client gets no new onConnected, so success is reported here
		// directly.
		if (apiClient.isConnected()) {
			listener.onSignInSucceeded();
		} else {
			apiClient.connect();
		}
	}

	public boolean hasInvitation() {
		return invitationId != null;
	}

	public String getInvitationId() {
		return invitationId;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		getPrefs().edit().putBoolean(PREF_SIGNED_IN_BEFORE, true).apply();
		Invitation invitation = connectionHint == null ? null
				: (Invitation) connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
		invitationId = invitation == null ? null : invitation.getInvitationId();
		listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "Sign-in failed: " + result.getErrorCode());
		// The flag is left unchanged, so a player signed in before is retried on the next onStart.
		listener.onSignInFailed();
	}

	private SharedPreferences getPrefs() {
		return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
