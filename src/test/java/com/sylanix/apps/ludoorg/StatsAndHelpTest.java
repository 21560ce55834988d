/*
 * Counts statistics through PlayActivity's callbacks and checks them twice: in the match's stats
 * dialog, and on StatsActivity opened from a second launch screen that only has the saved counts
 * to read. It also opens one help page from its launch-screen button. start rebuilds the
 * application state each time, and open clicks a button, checks which activity was started and
 * builds that activity from the intent.
 */
package com.sylanix.apps.ludoorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sylanix.games.ludo.main.data.GameData.CoinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The statistics counted during a game, in the match's dialog and after a restart on the stats
 * screen, and the help screen's pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class StatsAndHelpTest {

	private static LaunchActivity start() {
		LudoApplication app = (LudoApplication) RuntimeEnvironment.getApplication();
		// onCreate is run again on every start so the second launch screen reloads the stats saved
		// by the first.
		app.onCreate();
		app.gpgsHelper = null;
		return Robolectric.buildActivity(LaunchActivity.class).setup().get();
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> expected) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The new activity is built from the intent the click started, so any extras it carries
		// are kept.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void statsOfAGameShowInItsDialogAndAfterARestartOnTheStatsScreen() {
		PlayActivity game = open(start(), R.id.btn_play, PlayActivity.class);
		// The second argument decides the column: the two true calls count as sixes for "You", and
		// the false call counts a 3 for Android.
		game.diceIsThrown(6, true);
		game.diceIsThrown(6, true);
		game.diceIsThrown(3, false);
		// Green's win is counted as one offline match played and won, credited to Green, with
		// nothing lost.
		game.playerHasWon(CoinType.GREEN, false, false);
		game.playerHasWon(CoinType.BLUE, true, false);

		game.statsButtonPressed();
		StatsDialog dialog = (StatsDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(text(dialog.findViewById(R.id.stats_dialog_you)).matches("You\\s+1: 0\\s+2: 0\\s+3: 0\\s+4: 0\\s+5: 0\\s+6: 2"));
		assertTrue(text(dialog.findViewById(R.id.stats_dialog_opponents)).matches("Android\\s+1: 0\\s+2: 0\\s+3: 1\\s+4: 0\\s+5: 0\\s+6: 0"));

		StatsActivity stats = open(start(), R.id.btn_stats, StatsActivity.class);
		String offline = text(stats.findViewById(R.id.stats_offline));
		assertTrue(offline, offline.matches("(?s).*Played: 1\\s+Won: 1\\s+Lost: 0\\s+Won by Green: 1\\s+Won by Red: 0\\s+Won by Blue: 0.*"));
		String dice = text(stats.findViewById(R.id.stats_dice_offline));
		// Each dice line reads "You / Android": 6 was thrown twice by this player, and 3 once by
		// Android.
		assertTrue(dice, dice.matches("(?s).*3: 0 / 1\\s+4: 0 / 0\\s+5: 0 / 0\\s+6: 2 / 0"));
		assertTrue(text(stats.findViewById(R.id.stats_online)).contains("Played: 0"));
	}

	@Test
	public void helpButtonOpensItsSettingsPage() {
		// This button opens the help page whose title is "Magic number 3 times".
		HelpActivity help = open(start(), R.id.btn_help_magic_no_ask_player, HelpActivity.class);
		assertEquals("Magic number 3 times", text(help.findViewById(R.id.help_title)));
		assertTrue(text(help.findViewById(R.id.help_text)).contains("a third magic number in a row ends the turn"));
	}
}
