/*
 * A dialog that shows one match's dice counts in two columns from a PartStatsData handed to the
 * constructor, and closes when its OK view is clicked.
 */
package com.sylanix.apps.ludoorg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The dice outcomes of the match on screen: "You" against "Android" offline, against
 * "Opponents" online.
 */
public class StatsDialog extends Dialog implements View.OnClickListener {

	private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Held by reference and read only in onCreate, so counts changed after the dialog was first
	 * shown do not appear.
	 */
	private final PartStatsData partStatsData;

	public StatsDialog(Context context, PartStatsData partStatsData) {
		super(context);
		this.partStatsData = partStatsData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title says "this match" whether offline or online; only the second column's heading
		// changes.
		setTitle("Dice outcomes of this match");
		setContentView(R.layout.dialog_stats);

		((TextView) findViewById(R.id.stats_dialog_you)).setText(
				"You" + NEW_LINE
				+ "1: " + partStatsData.diceCountYou1 + NEW_LINE
				+ "2: " + partStatsData.diceCountYou2 + NEW_LINE
				+ "3: " + partStatsData.diceCountYou3 + NEW_LINE
				+ "4: " + partStatsData.diceCountYou4 + NEW_LINE
				+ "5: " + partStatsData.diceCountYou5 + NEW_LINE
				+ "6: " + partStatsData.diceCountYou6);

		((TextView) findViewById(R.id.stats_dialog_opponents)).setText(
				(partStatsData.isOnlineMatch ? "Opponents" : "Android") + NEW_LINE
				+ "1: " + partStatsData.diceCountOppo1 + NEW_LINE
				+ "2: " + partStatsData.diceCountOppo2 + NEW_LINE
				+ "3: " + partStatsData.diceCountOppo3 + NEW_LINE
				+ "4: " + partStatsData.diceCountOppo4 + NEW_LINE
				+ "5: " + partStatsData.diceCountOppo5 + NEW_LINE
				+ "6: " + partStatsData.diceCountOppo6);

		// The dialog is its own click listener; onClick dismisses for any view it is registered
		// on, and here that is only the OK view.
		findViewById(R.id.stats_dialog_ok).setOnClickListener(this);
	}

	public void onClick(View v) {
		dismiss();
	}
}
