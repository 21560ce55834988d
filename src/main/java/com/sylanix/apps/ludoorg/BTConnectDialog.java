/*
 * Guest-side dialog driven by BTPlayActivity. The host and colour rows start with the waiting text
 * and are filled by playerHadJoined and playerColorAssigned as the connection and the host's seat
 * assignment arrive.
 */
package com.sylanix.apps.ludoorg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sylanix.games.ludo.main.data.GameData;

/**
 * A guest's waiting dialog: its own name, the host once connected, the colour the host gave,
 * and Cancel.
 */
public class BTConnectDialog extends Dialog implements View.OnClickListener {

	private final Activity activity;

	public BTConnectDialog(Activity activity) {
		super(activity);
		this.activity = activity;

		setTitle(R.string.bt_connect_title);
		setContentView(R.layout.dialog_bt_connect);
		setCancelable(false);

		String waiting = activity.getString(R.string.bt_waiting);
		((TextView) findViewById(R.id.txt_bt_host)).setText(activity.getString(R.string.bt_host, waiting));
		((TextView) findViewById(R.id.txt_bt_color)).setText(activity.getString(R.string.bt_color, waiting));
		findViewById(R.id.btn_bt_cancel).setOnClickListener(this);
	}

	public void setSelfDeviceName(String name) {
		((TextView) findViewById(R.id.txt_bt_self)).setText(activity.getString(R.string.bt_self_guest, name));
	}

	public void playerHadJoined(String name) {
		((TextView) findViewById(R.id.txt_bt_host)).setText(activity.getString(R.string.bt_host, name));
	}

	public void playerColorAssigned(GameData.CoinType coinType) {
		// The CoinType's getValue indexes the bt_colors array, so that array must list colours in
		// the same order as those values.
		String colour = activity.getResources().getStringArray(R.array.bt_colors)[coinType.getValue()];
		((TextView) findViewById(R.id.txt_bt_color)).setText(activity.getString(R.string.bt_color, colour));
	}

	/**
	 * Cancel is the only button given this listener, so every click cancels the match.
	 */
	@Override
	public void onClick(View view) {
		((BTPlayActivity) activity).playerCanceledTheMatch();
	}
}
