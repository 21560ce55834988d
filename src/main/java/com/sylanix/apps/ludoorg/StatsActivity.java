/*
 * Reads the application-wide StatsData once, in onCreate, and writes four multi-line texts from
 * it: offline results, online results, and offline and online dice counts side by side. The screen
 * is not refreshed while open, so counts changed afterwards show only when it is created again.
 */
package com.sylanix.apps.ludoorg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows every count kept in the application's StatsData.
 */
public class StatsActivity extends Activity {

	/**
	 * Joins the lines of every block: each block's first line is its heading, then one label and
	 * count per line, with no separator after the last.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * The online text has no Won/Lost pair; per-colour wins and the place this device's player
	 * finished stand for it. Each dice line pairs the two sides' counts for one face, e.g. "6: 12
	 * / 9".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold the four TextViews looked up below, or findViewById returns null
		// and setText fails.
		setContentView(R.layout.layout_stats);

		// The cast needs the application class to be LudoApplication, or it throws
		// ClassCastException; the object held in that field is read directly.
		StatsData statsData = ((LudoApplication) getApplication()).statsData;

		((TextView) findViewById(R.id.stats_offline)).setText(
				"Offline matches" + NEW_LINE
				+ "Played: " + statsData.totalOfflineMatchesPlayed + NEW_LINE
				+ "Won: " + statsData.totalOfflineMatchesWon + NEW_LINE
				+ "Lost: " + statsData.totalOfflineMatchesLost + NEW_LINE
				+ "Won by Green: " + statsData.totalOfflineMatchesWonGreen + NEW_LINE
				+ "Won by Red: " + statsData.totalOfflineMatchesWonRed + NEW_LINE
				+ "Won by Blue: " + statsData.totalOfflineMatchesWonBlue + NEW_LINE
				+ "Won by Yellow: " + statsData.totalOfflineMatchesWonYellow);

		((TextView) findViewById(R.id.stats_online)).setText(
				"Online matches" + NEW_LINE
				+ "Played: " + statsData.totalOnlineMatchesPlayed + NEW_LINE
				+ "Won by Green: " + statsData.totalOnlineMatchesWonGreen + NEW_LINE
				+ "Won by Red: " + statsData.totalOnlineMatchesWonRed + NEW_LINE
				+ "Won by Blue: " + statsData.totalOnlineMatchesWonBlue + NEW_LINE
				+ "Won by Yellow: " + statsData.totalOnlineMatchesWonYellow + NEW_LINE
				+ "You finished 1st: " + statsData.totalOnlineMatchesWon1 + NEW_LINE
				+ "You finished 2nd: " + statsData.totalOnlineMatchesWon2 + NEW_LINE
				+ "You finished 3rd: " + statsData.totalOnlineMatchesWon3);

		((TextView) findViewById(R.id.stats_dice_offline)).setText(
				"Dice outcomes offline (You / Android)" + NEW_LINE
				+ "1: " + statsData.diceCountOfflineYou1 + " / " + statsData.diceCountOfflineAnd1 + NEW_LINE
				+ "2: " + statsData.diceCountOfflineYou2 + " / " + statsData.diceCountOfflineAnd2 + NEW_LINE
				+ "3: " + statsData.diceCountOfflineYou3 + " / " + statsData.diceCountOfflineAnd3 + NEW_LINE
				+ "4: " + statsData.diceCountOfflineYou4 + " / " + statsData.diceCountOfflineAnd4 + NEW_LINE
				+ "5: " + statsData.diceCountOfflineYou5 + " / " + statsData.diceCountOfflineAnd5 + NEW_LINE
				+ "6: " + statsData.diceCountOfflineYou6 + " / " + statsData.diceCountOfflineAnd6);

		((TextView) findViewById(R.id.stats_dice_online)).setText(
				"Dice outcomes online (You / Opponents)" + NEW_LINE
				+ "1: " + statsData.diceCountOnlineYou1 + " / " + statsData.diceCountOnlineOppo1 + NEW_LINE
				+ "2: " + statsData.diceCountOnlineYou2 + " / " + statsData.diceCountOnlineOppo2 + NEW_LINE
				+ "3: " + statsData.diceCountOnlineYou3 + " / " + statsData.diceCountOnlineOppo3 + NEW_LINE
				+ "4: " + statsData.diceCountOnlineYou4 + " / " + statsData.diceCountOnlineOppo4 + NEW_LINE
				+ "5: " + statsData.diceCountOnlineYou5 + " / " + statsData.diceCountOnlineOppo5 + NEW_LINE
				+ "6: " + statsData.diceCountOnlineYou6 + " / " + statsData.diceCountOnlineOppo6);
	}
}
