/*
 * Declares the callbacks the game makes to the activity that hosts it. They cover screen size,
 * dice throws, score and win updates, game over and the buttons pressed on the game's screens.
 * They also carry the events of online play: throws, chosen coins, retired coins and emoticons.
 */
package com.sylanix.games.ludo.main.utils;

import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;

/**
 * What the game tells the activity that hosts it.
 */
public interface IGameListener {

	void screenDimensionsSet(float width, float height);

	void diceIsThrown(int diceResult, boolean wasSelfTurn);

	void scoreUpdated(GameData gameData);

	void playerHasWon(CoinType coinType, boolean isAndroid, boolean isOnlineSelf);

	void onlinePlayerSelfHasWon(int pendingPlayers);

	void gameOver(GameData gameData);

	void statsButtonPressed();

	void ratingButtonPressed();

	void exitPressed();

	void appOptionPressedOnExitPopup(int appIndex);

	void showChatDialog();

	void onlineEventDiceIsThrown(int diceResult, float x, float y, float toX, float toY);

	void onlineEventCoinIsChoosen(int coinIndex);

	void onlineEventRetireCoin(boolean hasCut);

	void onlineEventEmoticonsChoosen(int playerIndex, int emoticonIndex);
}
