/*
 * Drives LaunchActivity under Robolectric, and every test follows the same pattern: click
 * controls, call restart so that only saved settings carry over, then read the labels back or
 * press Play and check the GameData the application holds. The helpers keep controller and act in
 * step. start builds and fully sets up a new activity, restart tears the current one down first,
 * and click idles the main looper so that posted work and dialogs finish before anything is
 * asserted. typeName only works straight after a click that opened a name dialog.
 */
package com.sylanix.apps.ludoorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.BoardType;
import com.sylanix.games.ludo.main.data.GameData.CoinType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch screen from its start: each control acts, is saved and shows again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

	/**
	 * controller runs the lifecycle of the current activity, and act is that same instance; both
	 * are replaced on every start.
	 */
	private ActivityController<LaunchActivity> controller;
	private LaunchActivity act;

	@Before
	public void start() {
		// A null intent carries no extras, like a plain launch; the link test passes extras
		// through the overload below.
		start(null);
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
		act = controller.get();
	}

	private void restart() {
		// The activity is taken through pause, stop and destroy before a new one is built, and
		// every assertion made after restart depends on the settings surviving that.
		controller.pause().stop().destroy();
		start();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper, such as a dialog opening, so
		// the views are current when read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private GameData play() {
		click(R.id.btn_play);
		// Only checks that PlayActivity was requested; the GameData returned is the one the
		// application holds after the press, and PlayActivity itself is never run here.
		assertEquals(PlayActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		return ((LudoApplication) act.getApplication()).gameData;
	}

	private void typeName(String name) {
		// The latest dialog is the name dialog opened by the preceding click; the text goes into
		// its EditText and the positive button confirms it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void seatsCycleAndNamesAreAskedCutAndKept() {
		click(R.id.btn_player_green); // Player -> Android
		click(R.id.btn_player_blue); // Android -> None
		click(R.id.btn_player_red); // None -> Player, asks a name
		typeName("Alexander the Great");
		click(R.id.btn_player_yellow);
		typeName("");
		// "Alexander the Great" is shown cut to its first 11 characters, "Alexander t".
		assertEquals("Alexander t", text(R.id.btn_player_red));

		restart();
		assertEquals("Android", text(R.id.btn_player_green));
		assertEquals("Alexander t", text(R.id.btn_player_red));
		assertEquals("None", text(R.id.btn_player_blue));
		assertEquals("Player 4", text(R.id.btn_player_yellow)); // the empty name kept the one shown
		click(R.id.btn_player_yellow); // still a Player seat: goes on to Android
		assertEquals("Android", text(R.id.btn_player_yellow));
	}

	@Test
	public void orderAndMagicNumberButtonsAreSavedAndPlayed() {
		click(R.id.btn_player_three); // Green first -> Blue first
		click(R.id.btn_magic_three);
		restart();
		// After the swap, seat one carries the blue coin and seat three the green; the chosen
		// magic number button is drawn in black and the others in white.
		assertEquals(R.drawable.coin_blue, shadowOf(act.findViewById(R.id.btn_player_one).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.coin_green, shadowOf(act.findViewById(R.id.btn_player_three).getBackground()).getCreatedFromResId());
		assertEquals(Color.BLACK, ((TextView) act.findViewById(R.id.btn_magic_three)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) act.findViewById(R.id.btn_magic_six)).getCurrentTextColor());
		GameData data = play();
		assertEquals(CoinType.BLUE, data.whoIsTurnNow);
		assertEquals(3, data.magicDiceNo);
	}

	@Test
	public void togglesAndSpeedBarAreSavedShownAndPlayed() {
		// ids and shown are parallel arrays: shown[i] is the label of ids[i] after one click from
		// the defaults and a restart, so both must change together.
		int[] ids = { R.id.btn_board_type, R.id.btn_sound, R.id.btn_dice_roll_effect, R.id.btn_faster_dice,
				R.id.btn_real_dice, R.id.btn_multicolor_dice, R.id.btn_coin_cut_ask, R.id.btn_star_cells_ask,
				R.id.btn_magic_no_ask_player, R.id.btn_throw_again, R.id.btn_barriers, R.id.btn_enter_house,
				R.id.btn_android_strategy, R.id.btn_auto_coin };
		String[] shown = { "Paper", "Muted", "Touch Effect", "Speedy", "Real Dice", "No", "Yes", "Yes", "No", "No",
				"Yes", "No", "Strategist", "Disabled" };
		for (int id : ids) {
			click(id);
		}
		((SeekBar) act.findViewById(R.id.seek_coin_speed)).setProgress(5);

		restart();
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(ids[i]));
		}
		// The faster-dice label is still read above, but after these clicks the button itself is
		// no longer visible.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_faster_dice).getVisibility());
		assertEquals(5, ((SeekBar) act.findViewById(R.id.seek_coin_speed)).getProgress());
		GameData d = play();
		assertEquals(BoardType.PAPER, d.boardType);
		assertTrue(!d.isSoundEnabled && !d.isFlingEffectEnabled && d.isFasterDice && d.isRealDice);
		assertTrue(d.askPlayerForCuttingOpponentsCoin && d.areStarCellsEnabled && d.areBarriersBeingAllowed);
		assertTrue(!d.magicNo3Times && !d.canPlayerThrowAgainAfterMagicNo && !d.canEnterHouseWithoutCutting);
		assertTrue(!d.autoCoinSelectionEnabled && d.androidStrageyLevel == 2);
		assertFalse(d.isMultiColorDice);
		// Seek bar progress 5 reaches the game as a coin moving speed of exactly 0.025f.
		assertEquals(0.025f, d.coinMovingSpeed, 0f);
	}

	@Test
	public void resetRestoresTheDefaults() {
		click(R.id.btn_player_blue);
		click(R.id.btn_sound);
		click(R.id.btn_magic_two);
		((SeekBar) act.findViewById(R.id.seek_coin_speed)).setProgress(0);
		// Only the dialog title is checked and no button is pressed, yet the defaults show after
		// the restart, so the reset is already applied by the click.
		click(R.id.btn_reset);
		assertEquals("Reset Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		restart();
		assertEquals("Android", text(R.id.btn_player_blue));
		assertEquals("Sound On", text(R.id.btn_sound));
		assertEquals(3, ((SeekBar) act.findViewById(R.id.seek_coin_speed)).getProgress());
		// The default magic number is 6, even though btn_magic_two had been chosen.
		assertEquals(6, play().magicDiceNo);
	}

	@Test
	public void playWithFewerThanTwoSeatsAsksForACorrection() {
		click(R.id.btn_player_blue); // Android -> None: only green is left
		click(R.id.btn_play);
		assertEquals("Correction", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// No started activity means Play stopped at the correction dialog.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void helpButtonsOpenTheirPages() {
		int[] ids = { R.id.btn_help_android_strategy, R.id.btn_help_barriers, R.id.btn_help_board_type,
				R.id.btn_help_coin_cut_ask, R.id.btn_help_dice_roll_effect, R.id.btn_help_enter_house,
				R.id.btn_help_magic_no_ask_player, R.id.btn_help_multicolor_dice, R.id.btn_help_real_dice,
				R.id.btn_help_throw_again, R.id.btn_help_auto_coin };
		// The expected page index is the button's position in ids, so the array order must match
		// the help pages.
		for (int page = 0; page < ids.length; page++) {
			click(ids[page]);
			Intent intent = shadowOf(act).getNextStartedActivity();
			assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(page, intent.getIntExtra("HELP_PAGE_INDEX", -1));
		}
	}

	@Test
	public void rateMailAndLinksStartTheirIntents() {
		// Each check reads the intent right after its click, because getNextStartedActivity
		// consumes it and would otherwise return an earlier one.
		click(R.id.btn_rate_us);
		assertEquals("market://details?id=com.sylanix.apps.ludoorg", shadowOf(act).getNextStartedActivity().getDataString());
		click(R.id.btn_mail_us);
		// The mail button starts a wrapper intent, and the SENDTO intent travels inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
		click(R.id.btn_snl);
		assertEquals("market://details?id=com.example.games.snl", shadowOf(act).getNextStartedActivity().getDataString());

		// Launching with an app_url or http_url extra opens that store page or web address at
		// once; each start replaces act.
		start(new Intent().putExtra("app_url", "com.example.other"));
		assertEquals("market://details?id=com.example.other", shadowOf(act).getNextStartedActivity().getDataString());
		start(new Intent().putExtra("http_url", "https://example.com/news"));
		assertEquals("https://example.com/news", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitAndBackLeaveOnlineModeWithSettingsSwitchableThenClose() {
		// Online mode relabels the seats and disables settings. Back leaves online mode rather
		// than closing, and exit does the same the first time and only finishes on the second
		// press.
		click(R.id.btn_online);
		assertEquals("Quick 2 Players Match", text(R.id.btn_player_green));
		assertFalse(act.findViewById(R.id.btn_star_cells_ask).isEnabled());
		act.onBackPressed();
		assertEquals("Player 1", text(R.id.btn_player_green));
		assertTrue(act.findViewById(R.id.btn_star_cells_ask).isEnabled());
		assertTrue(act.findViewById(R.id.btn_magic_one).isEnabled());
		click(R.id.btn_online);
		click(R.id.btn_exit);
		assertTrue(act.findViewById(R.id.btn_reset).isEnabled());
		assertFalse(act.isFinishing());
		click(R.id.btn_exit);
		assertTrue(act.isFinishing());
	}
}
