/*
 * Plays whole offline matches without a screen. play builds LaunchActivity, presses the green
 * seat's button, presses Play and builds PlayActivity from the intent that was started. It then
 * reaches into PlayActivity and LudoGame by reflection to take the game and give it a Random
 * seeded with 7, so the dice repeat on every run. runToGameOver steps the game until it ends, then
 * checks the counted stats and, after reloading saved data into a fresh GameData, that no game is
 * left pending.
 */
package com.sylanix.apps.ludoorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;
import com.sylanix.games.ludo.main.game.LudoGame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An offline game from the launch screen's Play to its end, through PlayActivity's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class OfflineGameTest {

	private LudoApplication app;
	private LudoGame game;

	/** Default seats (green human, blue Android), the green seat's button pressed that many times. */
	private void play(int greenPresses) throws Exception {
		// onCreate is called again by hand so the application state is rebuilt before the launch
		// screen is built.
		app = (LudoApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		app.gpgsHelper = null;
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		for (int i = 0; i < greenPresses; i++) {
			launch.findViewById(R.id.btn_player_green).performClick();
		}
		launch.findViewById(R.id.btn_play).performClick();
		PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
		Field field = PlayActivity.class.getDeclaredField("ludoGame");
		field.setAccessible(true);
		game = (LudoGame) field.get(activity);
		field = LudoGame.class.getDeclaredField("random");
		field.setAccessible(true);
		// With the fixed seed the whole match is the same on every run, so the step bound and the
		// stats assertions stay stable.
		field.set(game, new Random(7));
	}

	private Object call(String name, Object... args) throws Exception {
		// Methods are matched by name alone, taking the first one found, so the arguments must
		// suit that declaration exactly.
		for (Method method : LudoGame.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(game, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private void runToGameOver(boolean isHuman) throws Exception {
		// The 20000-step bound turns a game that never ends into a failed assertion instead of a
		// hang.
		for (int i = 0; i < 20000 && !game.isGameOver(); i++) {
			if (isHuman) {
				// The human seat acts only through these calls, a throw with fixed coordinates and
				// a tap on each of the four coins, before update advances the game by one second.
				call("throwDice", 10f, 10f, 300f, 200f);
				for (int coin = 0; coin < 4; coin++) {
					call("coinTapped", coin);
				}
			}
			call("update", 1f);
		}
		assertTrue(game.isGameOver());
		assertEquals(1, app.statsData.totalOfflineMatchesPlayed);
		// Loading into a new GameData reads back what was saved, so the pending check sees the
		// stored state rather than the in-memory one.
		app.gameData = new GameData();
		app.loadGameData();
		assertFalse(app.isLastPlayedGamePending());
	}

	@Test
	public void androidSeatsPlayToGameOver() throws Exception {
		play(1);
		// One press turns the green seat from a human into an Android seat, so the match needs no
		// input.
		assertEquals(PlayerType.SYSTEM, game.data.greenPlayerData.type);
		runToGameOver(false);
		assertEquals(1, app.statsData.totalOfflineMatchesLost);
		// With no human seat, no six is ever counted for "You".
		assertEquals(0, app.statsData.diceCountOfflineYou6);
	}

	@Test
	public void humanSeatPlaysByItsInputToGameOver() throws Exception {
		play(0);
		assertEquals(PlayerType.PLAYER, game.data.greenPlayerData.type);
		runToGameOver(true);
		assertTrue(app.statsData.diceCountOfflineYou6 > 0 && app.statsData.diceCountOfflineAnd6 > 0);
	}
}
