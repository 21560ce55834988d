/*
 * touchDown flips the press to y-up board coordinates and notes whether it landed on a throwable
 * dice. fling then throws from that point toward the fling direction, and tap sends the touch to
 * exactly one handler, checked in the order of the if chain, with the board's own targets last.
 * The press point, the dice flag and the emoticon picker flag are the state kept between events.
 */
package com.sylanix.games.ludo.main.game;

import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.sylanix.games.ludo.main.game.LudoGame.Phase;

/**
 * Turns taps and flings (screen pixels, y down) into LudoGame's actions. The topmost thing shown
 * takes the touch: exit popup, game-over panel, cut question, emoticon picker, then the board.
 */
class BoardInput extends GestureAdapter {

	final LudoGame game;
	final BoardLayout layout;
	/**
	 * Opened by a tap on the emoticon button in an online match and closed by the next tap,
	 * wherever it lands.
	 */
	boolean isEmoticonPickerShown = false;
	private boolean isDownOnDice = false;
	private float downX, downY;

	BoardInput(LudoGame game, BoardLayout layout) {
		this.game = game;
		this.layout = layout;
	}

	/** The dice answers a touch when this device's human throws with the screen's dice. */
	boolean isDiceToThrow() {
		return game.isThisDeviceToThrow() && !game.data.isRealDice;
	}

	boolean areRealDiceButtonsShown() {
		return game.isThisDeviceToThrow() && game.data.isRealDice;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		downX = x;
		// Flipped because the layout rectangles use y up while touches arrive y down.
		downY = layout.height - y;
		isDownOnDice = !isModalShown() && isDiceToThrow() && layout.dice.contains(downX, downY);
		return true;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if (!isDownOnDice || !isDiceToThrow()) {
			return false;
		}
		// Cleared so one press throws at most once.
		isDownOnDice = false;
		float toX = downX, toY = downY;
		float speed = (float) Math.hypot(velocityX, velocityY);
		if (game.data.isFlingEffectEnabled && speed > 0) {
			// E.g. a 1080 by 1920 screen gives a reach of 324, and a fling straight right from
			// (500, 800) aims at (824, 800). With the effect off or no speed, the dice stays at
			// the press point.
			float reach = Math.min(layout.width, layout.height) * 0.3f;
			toX = clamp(downX + velocityX / speed * reach, layout.width);
			// Subtracted because velocityY is y down.
			toY = clamp(downY - velocityY / speed * reach, layout.height);
		}
		game.throwDice(downX, downY, toX, toY);
		return true;
	}

	private static float clamp(float value, float max) {
		return Math.max(0, Math.min(max, value));
	}

	private boolean isModalShown() {
		return game.isExitPopupShown() || game.isGameOver() || isCutAsked() || isEmoticonPickerShown;
	}

	boolean isCutAsked() {
		return game.getPhase() == Phase.ASK_CUT && game.isThisDeviceToAnswerCut();
	}

	@Override
	public boolean tap(float x, float yDown, int count, int button) {
		float y = layout.height - yDown;
		if (game.isExitPopupShown()) {
			int i = hit(layout.exitButtons, x, y);
			if (i == 0) {
				game.hideExitPopup();
			} else if (i == 1) {
				game.listener.exitPressed();
			} else if (i == 2) {
				game.listener.statsButtonPressed();
			} else if (i == 3) {
				game.listener.ratingButtonPressed();
			} else if (i > 3) {
				// Buttons past the rating one are app options counted from 0, so index 5 is option
				// 1.
				game.listener.appOptionPressedOnExitPopup(i - 4);
			}
		} else if (game.isGameOver()) {
			if (layout.gameOverExit.contains(x, y)) {
				game.listener.exitPressed();
			}
		} else if (isCutAsked()) {
			if (layout.cutYes.contains(x, y)) {
				game.answerCut(true);
			} else if (layout.cutNo.contains(x, y)) {
				game.answerCut(false);
			}
		} else if (isEmoticonPickerShown) {
			int i = hit(layout.emoticonChoices, x, y);
			if (i >= 0) {
				game.emoticonPicked(i);
			}
			isEmoticonPickerShown = false;
		} else if (game.isOnlineMatch && layout.chatButton.contains(x, y)) {
			game.chatButtonPressed();
		} else if (game.isOnlineMatch && layout.emoticonButton.contains(x, y)) {
			isEmoticonPickerShown = true;
		} else if (areRealDiceButtonsShown() && hit(layout.realDiceButtons, x, y) >= 0) {
			// Button index 0 stands for number 1.
			game.realDiceNumberChosen(hit(layout.realDiceButtons, x, y) + 1);
		} else if (isDiceToThrow() && layout.dice.contains(x, y)) {
			// A plain tap throws in place, with start and end at the same point.
			game.throwDice(x, y, x, y);
		} else if (game.getPhase() == Phase.CHOOSE_COIN) {
			tapCoin(x, y);
		}
		return true;
	}

	private static int hit(Rectangle[] rects, float x, float y) {
		for (int i = 0; i < rects.length; i++) {
			if (rects[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/** Chooses the movable coin of the seat to move nearest the touch, within about a cell. */
	private void tapCoin(float x, float y) {
		// Rows follow CoinType ordinal order, YELLOW first.
		float[][] points = layout.coinPoints(game.data)[game.data.whoIsTurnNow.ordinal()];
		int nearest = -1;
		// Only coins strictly nearer than 0.8 cell count, e.g. 48 pixels at 60-pixel cells; on a
		// tie the lower coin index wins.
		float best = layout.cell * 0.8f;
		for (int c = 0; c < 4; c++) {
			float d = (float) Math.hypot(points[c][0] - x, points[c][1] - y);
			if (game.isCoinMovable(c) && d < best) {
				best = d;
				nearest = c;
			}
		}
		if (nearest >= 0) {
			game.coinTapped(nearest);
		}
	}
}
