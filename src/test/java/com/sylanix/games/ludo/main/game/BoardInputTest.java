/*
 * Drives LudoGame through BoardInput as touches would, on a 480 by 800 BoardLayout. start() seats
 * green and red, builds the game with a proxy IGameListener that logs every call, and sizes the
 * layout whose rectangles the tests then tap. BoardInput takes y counted from the top of the
 * screen and the layout counts from the bottom, so tap() turns layout points into screen points
 * with 800 - y. Tests check the game's phase and data, and the log, after each touch.
 */
package com.sylanix.games.ludo.main.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;
import com.sylanix.games.ludo.main.game.LudoGame.Phase;
import com.sylanix.games.ludo.main.utils.IGameListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/** Touches on a 480 x 800 screen through BoardInput into LudoGame; the listener's calls are logged. */
public class BoardInputTest {

	/**
	 * One entry per listener call: the method name, then the arguments in brackets when there are
	 * any, then ';', so tests can compare exact call sequences.
	 */
	private final StringBuilder log = new StringBuilder();
	private final GameData data = new GameData();
	private final BoardLayout layout = new BoardLayout();
	private LudoGame game;
	private BoardInput input;

	/**
	 * The data, layout and log fields persist across calls, so a second start() in one test makes
	 * a new game on the same GameData.
	 */
	private void start(boolean online) {
		data.greenPlayerData.setData("G", PlayerType.PLAYER, PlayerStatus.SELF);
		// Online, red is a remote opponent; offline, both seats are played on this device.
		data.redPlayerData.setData("R", PlayerType.PLAYER, online ? PlayerStatus.OPPONENT : PlayerStatus.SELF);
		IGameListener listener = (IGameListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{IGameListener.class}, (p, m, a) -> {
					log.append(m.getName()).append(a == null ? "" : Arrays.toString(a)).append(';');
					return null;
				});
		game = new LudoGame(data, online, listener);
		layout.resize(480, 800);
		input = new BoardInput(game, layout);
	}

	private void tap(float x, float y) {
		input.tap(x, 800 - y, 1, 0);
	}

	private void tap(Rectangle r) {
		tap(r.x + r.width / 2, r.y + r.height / 2);
	}

	@Test
	public void tapAndFlingOnTheDiceThrow() {
		start(false);
		// The dice here are not real dice by default, so a plain tap rolls at once.
		tap(layout.dice);
		assertEquals(Phase.ROLLING, game.getPhase());
		// A tap gives no direction, so the throw ends where it starts in x.
		assertEquals(game.getThrowFrom()[0], game.getThrowTo()[0], 0.01f);
		start(false);
		// A point 5 pixels inside the dice's left and bottom edges, given in screen coordinates;
		// for example, a dice at layout y 100 gives screen y 695.
		float x = layout.dice.x + 5, y = 800 - layout.dice.y - 5;
		input.touchDown(x, y, 0, 0);
		input.fling(1000, 0, 0);
		assertEquals(Phase.ROLLING, game.getPhase());
		// A sideways fling of 1000 sends the throw more than 50 to the right while its y stays
		// put.
		assertTrue(game.getThrowTo()[0] > game.getThrowFrom()[0] + 50);
		assertEquals(game.getThrowFrom()[1], game.getThrowTo()[1], 0.01f);
	}

	@Test
	public void realDiceButtonThenTapOnAMovableCoin() {
		data.isRealDice = true;
		start(false);
		tap(layout.dice);
		// With real dice, tapping the dice does not roll; the game waits for a number button.
		assertEquals(Phase.THROW, game.getPhase());
		// Button index 5 gives 6, as the logged diceIsThrown[6, true] shows, so each button stands
		// for its index plus one.
		tap(layout.realDiceButtons[5]);
		assertTrue(log.toString().contains("diceIsThrown[6, true]"));
		assertEquals(Phase.CHOOSE_COIN, game.getPhase());
		float[] coin = layout.coinPoints(data)[CoinType.GREEN.ordinal()][2];
		// The tap is 0.3 of a cell right of coin 2's point, so it need not hit that point exactly.
		tap(coin[0] + layout.cell * 0.3f, coin[1]);
		game.update(0.5f);
		// The 6 brings the tapped coin out of base onto the first cell.
		assertEquals("[0, 0, 1, 0]", Arrays.toString(data.greenPlayerData.positions));
	}

	private void askCut(boolean yes) {
		data.isRealDice = true;
		data.askPlayerForCuttingOpponentsCoin = true;
		data.greenPlayerData.positions[0] = 5;
		// Button index 2 throws 3, which brings green's coin from 5 onto the cell of red's coin at
		// 47, so the cut question comes up.
		data.redPlayerData.positions[0] = 47;
		start(false);
		// Only coin 0 can move with a 3, so the move starts without a coin tap.
		tap(layout.realDiceButtons[2]);
		game.update(1);
		assertEquals(Phase.ASK_CUT, game.getPhase());
		tap(yes ? layout.cutYes : layout.cutNo);
	}

	@Test
	public void cutQuestionYes() {
		askCut(true);
		assertEquals(0, data.redPlayerData.positions[0]);
	}

	@Test
	public void cutQuestionNo() {
		askCut(false);
		assertEquals(47, data.redPlayerData.positions[0]);
	}

	@Test
	public void exitPopupAndGameOverButtonsReachTheListener() {
		data.isRealDice = true;
		// Three coins are home at 57 and one is at 56, so the throw of 1 from button index 0
		// finishes green.
		data.greenPlayerData.positions = new int[]{57, 57, 56, 57};
		start(false);
		game.backPressedByUser();
		// Index 0 is left out so that it can close the popup later.
		for (int i = 1; i < layout.exitButtons.length; i++) {
			tap(layout.exitButtons[i]);
		}
		// While the popup is up the dice button does nothing: the log below has no diceIsThrown.
		tap(layout.realDiceButtons[0]);
		// Each button from index 1 on is expected to log one call, in order: exit, stats and
		// rating, then app options 0 to 4.
		assertEquals("exitPressed;statsButtonPressed;ratingButtonPressed;appOptionPressedOnExitPopup[0];"
				+ "appOptionPressedOnExitPopup[1];appOptionPressedOnExitPopup[2];appOptionPressedOnExitPopup[3];"
				+ "appOptionPressedOnExitPopup[4];", log.toString());
		tap(layout.exitButtons[0]);
		assertFalse(game.isExitPopupShown());
		tap(layout.realDiceButtons[0]);
		game.update(1);
		assertTrue(game.isGameOver());
		// The log is cleared so that only the game-over button's call is compared.
		log.setLength(0);
		tap(layout.gameOverExit);
		assertEquals("exitPressed;", log.toString());
	}

	@Test
	public void onlineChatButtonAndEmoticonPicker() {
		data.bluePlayerData.mute();
		data.yellowPlayerData.mute();
		start(true);
		game.allPlayersJoined();
		game.newMessageHasCome();
		tap(layout.chatButton);
		assertTrue(log.toString().contains("showChatDialog;"));
		// Opening the chat clears the new-message flag.
		assertFalse(game.hasNewMessage());
		tap(layout.emoticonButton);
		tap(layout.dice);
		// With the picker open, a dice tap does not roll: the phase stays THROW, although the
		// first test shows a tap rolling with these dice settings.
		assertEquals(Phase.THROW, game.getPhase());
		tap(layout.emoticonButton);
		tap(layout.emoticonChoices[4]);
		assertTrue(log.toString().contains("onlineEventEmoticonsChoosen[1, 4];"));
		// The chosen emoticon goes to the listener and is shown as green's own.
		assertEquals(4, game.getEmoticon(CoinType.GREEN));
	}
}
