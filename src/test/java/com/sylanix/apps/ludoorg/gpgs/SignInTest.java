/*
 * Drives LaunchActivity under Robolectric and checks Play Games sign-in through its buttons and
 * dialogs. start() builds the activity and keeps it, its controller and the application's
 * GameHelper in fields that the helper methods share. click and answer idle the main looper after
 * each press, so dialogs and started activities exist before the test checks them. startedPlay
 * reads the next intent the activity started. A fresh app start is simulated by clearing
 * LudoApplication.gpgsHelper and calling start() again, so the later check runs on whatever helper
 * the new setup leaves in the application.
 */
package com.sylanix.apps.ludoorg.gpgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.sylanix.apps.ludoorg.LaunchActivity;
import com.sylanix.apps.ludoorg.LudoApplication;
import com.sylanix.apps.ludoorg.PlayActivity;
import com.sylanix.apps.ludoorg.R;
import com.sylanix.apps.ludoorg.ShadowAndroidGraphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Play Games sign-in as the launch screen asks for it, on the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SignInTest {

	/**
	 * Reassigned by every start() call, including the second one some tests make to simulate a new
	 * launch; click, shown, answer and startedPlay all read them.
	 */
	private ActivityController<LaunchActivity> controller;
	private LaunchActivity launch;
	private GameHelper helper;

	@Before
	public void start() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so its
		// buttons can be clicked at once.
		controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		launch = controller.get();
		// Read after setup(), so it is whatever helper the launch left in the application, not one
		// the test made.
		helper = ((LudoApplication) launch.getApplication()).gpgsHelper;
	}

	private void click(int id) {
		launch.findViewById(id).performClick();
		// Idling runs the work the click posted, such as showing a dialog or starting an activity,
		// before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog shown(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be an old one, so checking that it is showing and has the expected
		// title catches a stale dialog.
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private void answer(String title, int button) {
		shown(title).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent startedPlay() {
		// Each call takes the intent off Robolectric's queue, so the next call sees the following
		// one, or null when none is left.
		Intent play = shadowOf(launch).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The extra defaults to false when read, so an intent without it fails here.
		assertTrue(play.getBooleanExtra("IS_ONLINE_GAME", false));
		return play;
	}

	@Test
	public void achievementsAndLeaderboardAskToLogInThenOpen() {
		click(R.id.btn_achievements);
		answer("Google Play Game Services", AlertDialog.BUTTON_NEUTRAL);
		// The neutral button leaves the player signed out.
		assertFalse(helper.isSignedIn());
		click(R.id.btn_leaderboard);
		answer("Google Play Game Services", AlertDialog.BUTTON_POSITIVE);
		assertTrue(helper.isSignedIn());
		// Signing in from the dialog does not open the leaderboard as well; the player has to
		// click again, as the lines below do.
		assertNull(shadowOf(launch).getNextStartedActivity());

		click(R.id.btn_achievements);
		// These screens are started for a result, which the test answers further down with
		// receiveResult.
		ShadowActivity.IntentForResult shown = shadowOf(launch).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		click(R.id.btn_leaderboard);
		shown = shadowOf(launch).getNextStartedActivityForResult();
		// The leaderboard intent carries its id under leaderboardId, which must be the app's
		// leaderboard_main string.
		assertEquals(launch.getString(R.string.leaderboard_main), shown.intent.getStringExtra("leaderboardId"));

		// Signed out in the leaderboard screen: signed out, also at the next start.
		shadowOf(launch).receiveResult(shown.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(helper.isSignedIn());
		((LudoApplication) launch.getApplication()).gpgsHelper = null;
		// With the field cleared, the second start() leaves a new helper there, so the check below
		// is not made on the old object.
		start();
		assertFalse(helper.isSignedIn());
	}

	@Test
	public void loginFromAnOnlineMatchButtonStartsTheMatchAndIsKeptForTheNextStart() {
		// Back from an offline game first: the launch screen hears about its sign-in again.
		click(R.id.btn_play);
		// The intent from the play button starts a real PlayActivity; the launch activity is then
		// paused, stopped and brought back, as when the player returns from an offline game.
		Robolectric.buildActivity(PlayActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
		controller.pause().stop().restart().start().resume();
		click(R.id.btn_online);
		// Choosing a seat for an online match needs sign-in, so the login dialog comes up here.
		click(R.id.btn_player_red);
		answer("Google Play Game Services", AlertDialog.BUTTON_POSITIVE);
		// Unlike the achievements button, the match starts right after sign-in, with no second
		// click.
		assertEquals(1, startedPlay().getIntExtra("ONLINE_GAMEMODE", -1));

		((LudoApplication) launch.getApplication()).gpgsHelper = null;
		// A new helper after the simulated restart reports signed in, so a sign-in made from a
		// match button is kept across launches.
		start();
		assertTrue(helper.isSignedIn());
	}

	@Test
	public void invitationFoundAtSignInIsOfferedAndJoined() {
		// The invitation goes into the hint of the next successful connect(), so the sign-in below
		// finds it.
		helper.getApiClient().pendingInvitation = new Invitation("inv-7");
		click(R.id.btn_leaderboard);
		answer("Google Play Game Services", AlertDialog.BUTTON_POSITIVE);
		// The invitation dialog follows the sign-in dialog; accepting it starts the match with the
		// invitation's id.
		answer("Online Match Invitation Pending", AlertDialog.BUTTON_POSITIVE);
		Intent play = startedPlay();
		assertEquals(4, play.getIntExtra("ONLINE_GAMEMODE", -1));
		assertEquals("inv-7", play.getStringExtra("ONLINE_INVITATION"));
	}

	@Test
	public void failedLoginIsShown() {
		// Only this connection attempt fails, so the Login Failed dialog replaces the started
		// screen and the helper stays signed out.
		helper.getApiClient().failNextConnect = true;
		click(R.id.btn_achievements);
		answer("Google Play Game Services", AlertDialog.BUTTON_POSITIVE);
		shown("Login Failed");
		assertFalse(helper.isSignedIn());
	}
}
