/*
 * Robolectric tests of what LudoApplication keeps between starts. restart() simulates a new start
 * by running the application's onCreate again and building a fresh LaunchActivity, so anything
 * seen afterwards must have come from saved state. One test saves a game through
 * PlayActivity.scoreUpdated, then resumes it or discards it. The other counts finished games
 * through gameOver and checks when the rate prompt shows.
 */
package com.sylanix.apps.ludoorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What LudoApplication keeps across starts: the unfinished game and the rate prompt's counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ApplicationStateTest {

	/**
	 * Set by each restart(), so it always refers to the application as reloaded.
	 */
	private LudoApplication app;

	// A new start of the program: the application object comes up anew and loads what was saved
	private LaunchActivity restart() {
		app = (LudoApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		app.gpgsHelper = null;
		return Robolectric.buildActivity(LaunchActivity.class).setup().get();
	}

	private PlayActivity play(LaunchActivity launch) {
		// Starts the game as the launch screen's play button does, and builds PlayActivity from
		// the intent that click produced.
		launch.findViewById(R.id.btn_play).performClick();
		Intent intent = shadowOf(launch).getNextStartedActivity();
		return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
	}

	private AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog may already be closed, so only one still showing counts.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void answer(String title, int button) {
		AlertDialog dialog = shownDialog();
		// Checks which dialog is up before pressing, then runs the main looper so the button's
		// work is done.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unfinishedGameReopensWithItsPositionsAndTurnOrIsClearedForGood() {
		PlayActivity game = play(restart());
		GameData data = app.gameData;
		data.greenPlayerData.positions[0] = 14;
		data.bluePlayerData.positions[2] = 1;
		data.bluePlayerData.hasCutCoin = true;
		data.whoIsTurnNow = CoinType.BLUE;
		// Saves the changed game as it stands, with blue to move.
		game.scoreUpdated(data);

		LaunchActivity launch = restart();
		// A new GameData object shows the game was loaded again, not kept in memory.
		assertNotSame(data, app.gameData);
		answer("Do you want to continue from last unfinished game?", DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(launch).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		// The resumed game must print the same as the one saved.
		assertEquals(data.toString(), app.gameData.toString());
		assertEquals(PlayerType.SYSTEM, app.gameData.bluePlayerData.type);

		restart();
		// Declining discards the save: the next start asks nothing and green's first coin is back
		// at 0.
		answer("Do you want to continue from last unfinished game?", DialogInterface.BUTTON_NEGATIVE);
		restart();
		assertNull(shownDialog());
		assertEquals(0, app.gameData.greenPlayerData.positions[0]);
	}

	@Test
	public void ratePromptComesAfterFiveGamesUntilRatedOrDeclined() {
		String rate = "Please help us to improve!";
		PlayActivity game = play(restart());
		// A moved coin and a saved game, which finished games must not leave behind to resume.
		app.gameData.greenPlayerData.positions[1] = 20;
		game.scoreUpdated(app.gameData);
		for (int i = 0; i < 4; i++) {
			game.gameOver(app.gameData);
		}
		// Neither the prompt after four games nor the finished game's resume
		restart();
		assertNull(shownDialog());

		// The fifth finished game brings the rate prompt on the next start.
		game.gameOver(app.gameData);
		restart();
		// Neutral only puts it off: the next start shows nothing, yet five more games bring it
		// back in the loop below.
		answer(rate, DialogInterface.BUTTON_NEUTRAL);
		restart();
		assertNull(shownDialog());

		// Positive and negative each end the prompt for good: five more games after either bring
		// nothing.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			for (int i = 0; i < 5; i++) {
				game.gameOver(app.gameData);
			}
			restart();
			answer(rate, button);
			for (int i = 0; i < 5; i++) {
				game.gameOver(app.gameData);
			}
			restart();
			assertNull(shownDialog());
			// Clearing the app's preferences resets the counts and answers, so the next button
			// starts from no games played.
			app.getSharedPreferences("sylanix.ludonew.pref", Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
}
