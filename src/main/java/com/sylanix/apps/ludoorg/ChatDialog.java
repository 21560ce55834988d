/*
 * Chat dialog that shows the history from a StringBuffer the caller owns and keeps appending to.
 * On Send, it passes the typed text and the ticked seats to the IChatEvent callback. initViews
 * decides which seats can be ticked, and the history is shown again only when refreshChatMessage
 * is called.
 */
package com.sylanix.apps.ludoorg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class ChatDialog extends Dialog implements View.OnClickListener {

	private IChatEvent chatEvent;

	/**
	 * Shared, not copied: text the caller appends appears only at the next refreshChatMessage.
	 */
	private StringBuffer chatMessages;

	private TextView chatHistoryText;
	private EditText chatMessageEdit;

	private CheckBox greenPlayerCheck;
	private CheckBox redPlayerCheck;
	private CheckBox bluePlayerCheck;
	private CheckBox yellowPlayerCheck;

	public ChatDialog(Context context, IChatEvent chatEvent, StringBuffer chatMessages) {
		super(context);
		this.chatEvent = chatEvent;
		this.chatMessages = chatMessages;

		setTitle(R.string.chat_title);
		setContentView(R.layout.dialog_chat);

		chatHistoryText = (TextView) findViewById(R.id.txt_chat_history);
		chatMessageEdit = (EditText) findViewById(R.id.edit_chat_message);
		greenPlayerCheck = (CheckBox) findViewById(R.id.chk_chat_green);
		redPlayerCheck = (CheckBox) findViewById(R.id.chk_chat_red);
		bluePlayerCheck = (CheckBox) findViewById(R.id.chk_chat_blue);
		yellowPlayerCheck = (CheckBox) findViewById(R.id.chk_chat_yellow);

		Button sendButton = (Button) findViewById(R.id.btn_chat_send);
		sendButton.setOnClickListener(this);

		refreshChatMessage();
	}

	/**
	 * A seat that cannot be messaged is both unticked and removed from the layout.
	 */
	public void initViews(boolean canMessageGreen, boolean canMessageRed, boolean canMessageBlue, boolean canMessageYellow,
						  String greenName, String redName, String blueName, String yellowName) {
		initPlayerCheck(greenPlayerCheck, canMessageGreen, greenName);
		initPlayerCheck(redPlayerCheck, canMessageRed, redName);
		initPlayerCheck(bluePlayerCheck, canMessageBlue, blueName);
		initPlayerCheck(yellowPlayerCheck, canMessageYellow, yellowName);
		refreshChatMessage();
	}

	private void initPlayerCheck(CheckBox playerCheck, boolean canMessage, String name) {
		playerCheck.setText(name);
		playerCheck.setChecked(canMessage);
		playerCheck.setVisibility(canMessage ? View.VISIBLE : View.GONE);
	}

	public void refreshChatMessage() {
		chatHistoryText.setText(chatMessages.toString());
	}

	@Override
	public void onClick(View view) {
		String text = chatMessageEdit.getText().toString();
		// The field is cleared before the callback, and an empty text is passed on as it is.
		chatMessageEdit.setText("");
		chatEvent.sendChatTextsToOpponents(text,
				isTicked(greenPlayerCheck),
				isTicked(redPlayerCheck),
				isTicked(bluePlayerCheck),
				isTicked(yellowPlayerCheck));
	}

	/**
	 * A hidden box never counts, even if it is ticked.
	 */
	private boolean isTicked(CheckBox playerCheck) {
		return playerCheck.getVisibility() == View.VISIBLE && playerCheck.isChecked();
	}
}
