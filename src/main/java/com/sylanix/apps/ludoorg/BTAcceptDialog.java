/*
 * Host-side dialog driven by BTPlayActivity. The constructor shows one waiting row per expected
 * guest, each playerHadJoined call fills the next row and returns that guest's colour, and Start
 * and Cancel call back into the activity.
 */
package com.sylanix.apps.ludoorg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylanix.games.ludo.main.data.GameData;

/**
 * The host's waiting dialog: its own name, each guest as it joins (seated Blue, Red, Yellow in
 * join order, as BTService seats them), Start once every guest has joined, and Cancel.
 */
public class BTAcceptDialog extends Dialog implements View.OnClickListener {

	/**
	 * Indexed by the join count and kept in step with BTService's GUEST_THREADS_IN_JOIN_ORDER, so
	 * a guest's colour matches the connection it was given.
	 */
	private static final GameData.CoinType[] SEATS_IN_JOIN_ORDER =
			{GameData.CoinType.BLUE, GameData.CoinType.RED, GameData.CoinType.YELLOW};

	private final Activity activity;
	private final int totalGuests;
	private int joinedGuests = 0;

	private final TextView[] guestTextViews;
	private static final int[] GUEST_FORMATS = {R.string.bt_guest_blue, R.string.bt_guest_red, R.string.bt_guest_yellow};
	private final Button startButton;

	public BTAcceptDialog(Activity activity, int totalPlayers) {
		super(activity);
		this.activity = activity;
		// The host is a player too, so 4 players give 3 guest rows and 2 players give 1.
		totalGuests = totalPlayers - 1;

		setTitle(R.string.bt_accept_title);
		setContentView(R.layout.dialog_bt_accept);
		// Back cannot close the dialog; leaving goes through Cancel, which tells the activity.
		setCancelable(false);

		guestTextViews = new TextView[] {(TextView) findViewById(R.id.txt_bt_blue),
				(TextView) findViewById(R.id.txt_bt_red), (TextView) findViewById(R.id.txt_bt_yellow)};
		for (int i = 0; i < guestTextViews.length; i++) {
			if (i < totalGuests) {
				guestTextViews[i].setText(activity.getString(GUEST_FORMATS[i], activity.getString(R.string.bt_waiting)));
			} else {
				// Rows past the guest count are removed from the layout; with 2 players only the
				// Blue row stays.
				guestTextViews[i].setVisibility(View.GONE);
			}
		}

		startButton = (Button) findViewById(R.id.btn_bt_start);
		startButton.setOnClickListener(this);
		findViewById(R.id.btn_bt_cancel).setOnClickListener(this);
	}

	public void setSelfDeviceName(String name) {
		((TextView) findViewById(R.id.txt_bt_self)).setText(activity.getString(R.string.bt_self_host, name));
	}

	/**
	 * Shows the guest who joined and returns the colour it is seated on.
	 */
	public GameData.CoinType playerHadJoined(String name) {
		// Post-increment: the first call uses row and seat 0, Blue, and leaves the count at 1.
		int seat = joinedGuests++;
		guestTextViews[seat].setText(activity.getString(GUEST_FORMATS[seat], name));
		// Start is enabled only on the call that brings the count to the expected number; with 3
		// guests, that is the third join.
		startButton.setEnabled(joinedGuests == totalGuests);
		return SEATS_IN_JOIN_ORDER[seat];
	}

	@Override
	public void onClick(View view) {
		// Any other click is Cancel; both branches assume the owning activity is a BTPlayActivity.
		if (view.getId() == R.id.btn_bt_start) {
			((BTPlayActivity) activity).hostWantsToStartTheMatch();
		} else {
			((BTPlayActivity) activity).playerCanceledTheMatch();
		}
	}
}
