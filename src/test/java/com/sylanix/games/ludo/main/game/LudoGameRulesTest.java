/*
 * Plays LudoGame through its public calls, with no screen or input. data() builds seats from a
 * four-letter code and turns on real dice. start() sets green's and optionally red's coins, and
 * run() steps update() long enough for throws, moves and turn changes to finish. Dice values come
 * from realDiceNumberChosen or from a scripted Random placed in the game's random field, which
 * also fixes the Android seat's choices. recorder() logs listener calls, and for online games it
 * relays each onlineEvent call to the peer game's method of the matching name, so two instances
 * play one match.
 */
package com.sylanix.games.ludo.main.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;
import com.sylanix.games.ludo.main.game.LudoGame.Phase;
import com.sylanix.games.ludo.main.utils.IGameListener;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class LudoGameRulesTest {

	/**
	 * Calls logged by recorder() for the game that start() makes; the online test logs the other
	 * side separately.
	 */
	private final List<String> calls = new ArrayList<String>();
	private GameData d;
	private LudoGame g;

	/** Seats Green, Red, Blue, Yellow: P human, A Android, O online opponent, . none. */
	private static GameData data(String seats) {
		GameData data = new GameData();
		for (int i = 0; i < 4; i++) {
			char c = seats.charAt(i);
			// 'A' becomes SYSTEM and '.' NONE, and any other letter becomes PLAYER; the status is
			// NOT_PLAYING for '.', OPPONENT for 'O' and SELF otherwise, so an Android seat is also
			// SELF.
			data.getPlayerData(LudoRules.TURN_ORDER[i]).setData("s" + i, c == 'A' ? PlayerType.SYSTEM : c == '.' ? PlayerType.NONE : PlayerType.PLAYER,
					c == '.' ? PlayerStatus.NOT_PLAYING : c == 'O' ? PlayerStatus.OPPONENT : PlayerStatus.SELF);
		}
		data.coinMovingSpeed = 0;
		// Real dice let a test set each throw with realDiceNumberChosen instead of depending on
		// random values.
		data.isRealDice = true;
		return data;
	}

	private IGameListener recorder(final List<String> log, final LudoGame[] peer) {
		return (IGameListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IGameListener.class }, (p, m, a) -> {
			// The arguments of scoreUpdated and gameOver are left out, so expected lists need not
			// spell them out.
			log.add(m.getName() + (a == null || m.getName().equals("scoreUpdated") || m.getName().equals("gameOver") ? "" : Arrays.toString(a)));
			if (peer != null && m.getName().startsWith("onlineEvent")) {
				// Cuts the 11-letter onlineEvent prefix and lowers the next letter, so
				// onlineEventRetireCoin calls retireCoin on the peer with the same arguments; an
				// event with no matching LudoGame method is dropped.
				String name = m.getName().substring(11);
				name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
				for (Method target : LudoGame.class.getMethods()) {
					if (target.getName().equals(name)) {
						target.invoke(peer[0], a);
					}
				}
			}
			return null;
		});
	}

	private void start(String seats, int... positions) {
		d = data(seats);
		// Copies, so the varargs array is not shared with the player data; with only four values,
		// red keeps the positions GameData gave it.
		d.greenPlayerData.positions = Arrays.copyOfRange(positions, 0, 4);
		if (positions.length > 4) {
			d.redPlayerData.positions = Arrays.copyOfRange(positions, 4, 8);
		}
		g = new LudoGame(d, false, recorder(calls, null));
	}

	/** Android dice and choices: each nextInt returns the next value. */
	private static Random scripted(final int... values) {
		// Only nextInt(int) is scripted and its bound is ignored; reading past the given values
		// throws ArrayIndexOutOfBoundsException.
		return new Random() {
			int i;

			@Override
			public int nextInt(int bound) {
				return values[i++];
			}
		};
	}

	private static void run(LudoGame game) {
		// 50 steps of 0.5 s, 25 s of game time in all.
		for (int i = 0; i < 50; i++) {
			game.update(0.5f);
		}
	}

	private void throwReal(int value) {
		g.realDiceNumberChosen(value);
		run(g);
	}

	@Test
	public void magicNumberLeavesBaseThrowsAgainAndThirdEndsTurnWhenMagicNo3TimesOff() {
		start("PP..", 0, 0, 0, 0);
		d.magicNo3Times = false;
		throwReal(3);
		// A 3 cannot bring a coin out of base, so the turn passes to red, the only other seat.
		assertEquals(CoinType.RED, d.whoIsTurnNow);
		// Written directly to hand green the dice back without playing red's turn.
		d.whoIsTurnNow = CoinType.GREEN;
		throwReal(6);
		// A 6 can bring any of the four coins out, so the player is asked to choose.
		assertEquals(Phase.CHOOSE_COIN, g.getPhase());
		g.coinTapped(2);
		run(g);
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, d.greenPlayerData.positions);
		assertEquals(CoinType.GREEN, d.whoIsTurnNow);
		throwReal(6);
		g.coinTapped(2);
		run(g);
		throwReal(6);
		assertEquals(CoinType.RED, d.whoIsTurnNow);
		// Coin 2 stands at 7, one cell out of base plus the second 6; the third 6 moved nothing
		// and ended the turn.
		assertArrayEquals(new int[] { 0, 0, 7, 0 }, d.greenPlayerData.positions);
	}

	@Test
	public void magicNumberThatMovesNothingThrowsAgainOnlyWhenAllowed() {
		// Three coins are home at 57 and the last is at 55, where a 6 would overshoot, so the
		// throw moves nothing.
		start("PP..", 57, 57, 57, 55);
		throwReal(6);
		// Under the default rules, the unused 6 still gives green another throw.
		assertEquals(CoinType.GREEN, d.whoIsTurnNow);
		assertTrue(g.isThisDeviceToThrow());
		d.canPlayerThrowAgainAfterMagicNo = false;
		throwReal(6);
		assertEquals(CoinType.RED, d.whoIsTurnNow);
	}

	@Test
	public void cutSendsCoinHomeAndGivesAnotherThrowAskedHumansMayDecline() {
		start("PP..", 5, 0, 0, 0, 46, 0, 0, 0);
		// Green's coin goes from 5 to 7, the cell where red's coin stands at 46 in red's counting,
		// so red's coin is cut back to 0.
		throwReal(2);
		assertEquals(0, d.redPlayerData.positions[0]);
		assertTrue(d.greenPlayerData.hasCutCoin);
		// A cut gives the cutter another throw.
		assertEquals(CoinType.GREEN, d.whoIsTurnNow);

		start("PP..", 5, 0, 0, 0, 46, 0, 0, 0);
		d.askPlayerForCuttingOpponentsCoin = true;
		throwReal(2);
		assertTrue(g.isThisDeviceToAnswerCut());
		g.answerCut(false);
		// When the human is asked and declines, red's coin stays and the turn passes.
		assertEquals(46, d.redPlayerData.positions[0]);
		assertEquals(CoinType.RED, d.whoIsTurnNow);

		start("AP..", 5, 0, 0, 0, 46, 0, 0, 0);
		d.askPlayerForCuttingOpponentsCoin = true;
		// Dice show nextInt plus one (see the real-dice test, where a scripted 4 shows as 5), so
		// the first value throws 2; the Android seat then cuts without being asked.
		g.random = scripted(1, 2);
		run(g);
		assertEquals(0, d.redPlayerData.positions[0]);
	}

	@Test
	public void starCellsProtectOnlyWhenEnabled() {
		start("PP..", 5, 0, 0, 0, 48, 0, 0, 0);
		d.areStarCellsEnabled = true;
		throwReal(4);
		// Green's coin lands at 9, the cell of red's coin at 48, which star cells protect, so
		// red's coin stays and the turn passes with no cut.
		assertEquals(48, d.redPlayerData.positions[0]);
		assertEquals(CoinType.RED, d.whoIsTurnNow);

		start("PP..", 5, 0, 0, 0, 48, 0, 0, 0);
		throwReal(4);
		assertEquals(0, d.redPlayerData.positions[0]);
	}

	@Test
	public void barriersBlockPassingOnlyWhenAllowed() {
		// Red's two coins at 46 form a barrier on green's cell 7.
		start("PP..", 5, 0, 0, 0, 46, 46, 0, 0);
		d.areBarriersBeingAllowed = true;
		throwReal(3);
		// A 3 would carry green past the barrier, so the coin does not move and the turn passes.
		assertEquals(5, d.greenPlayerData.positions[0]);
		assertEquals(CoinType.RED, d.whoIsTurnNow);

		start("PP..", 5, 0, 0, 0, 46, 46, 0, 0);
		throwReal(2);
		// With barriers off, green's 2 lands on both red coins and cuts them both.
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, d.redPlayerData.positions);
	}

	@Test
	public void houseOnlyAfterACutWhenRequiredAndOnlyByExactThrow() {
		start("PP..", 50, 57, 57, 57);
		d.canEnterHouseWithoutCutting = false;
		throwReal(3);
		// Without a cut the coin goes round again instead of entering: 50 plus 3 wraps to 1, so
		// the circuit has 52 cells.
		assertEquals(1, d.greenPlayerData.positions[0]);

		start("PP..", 50, 57, 57, 57);
		d.canEnterHouseWithoutCutting = false;
		d.greenPlayerData.hasCutCoin = true;
		throwReal(3);
		// With a cut, the same throw enters the home stretch at 53.
		assertEquals(53, d.greenPlayerData.positions[0]);
		d.whoIsTurnNow = CoinType.GREEN;
		throwReal(5);
		// 53 plus 5 would pass 57, so the coin stays.
		assertEquals(53, d.greenPlayerData.positions[0]);
		d.whoIsTurnNow = CoinType.GREEN;
		// 53 plus 4 reaches 57 exactly, and that finishes green's last coin.
		throwReal(4);
		assertEquals(PlayerStatus.WON, d.greenPlayerData.status);
		assertTrue(calls.contains("playerHasWon[GREEN, false, false]"));
		assertEquals(Phase.GAME_OVER, g.getPhase());
		g.update(1);
		// A further update does not repeat gameOver.
		assertEquals(1, calls.stream().filter("gameOver"::equals).count());
	}

	@Test
	public void wonSeatLeavesAndTheOthersPlayOnStartingFromSavedTurn() {
		d = data("PPP.");
		d.whoIsTurnNow = CoinType.RED;
		// Red has three coins home and one at 56, so a 1 finishes red.
		d.redPlayerData.positions = new int[] { 57, 57, 57, 56 };
		d.coinMovingSpeed = 0.5f;
		g = new LudoGame(d, false, recorder(calls, null));
		g.realDiceNumberChosen(1);
		g.update(0.4f);
		// At a speed of 0.5, 0.4 s is not long enough for the coin to arrive, and the next 0.2 s
		// completes the move.
		assertEquals(56, d.redPlayerData.positions[3]);
		g.update(0.2f);
		// Red leaves play and the turn goes to blue, with green and blue still playing, so the
		// game is not over.
		assertEquals(CoinType.BLUE, d.whoIsTurnNow);
		assertEquals(Arrays.asList(CoinType.RED), g.getFinishingOrder());
		assertTrue(calls.contains("scoreUpdated") && !g.isGameOver());
	}

	@Test
	public void autoCoinSelectionMovesTheOnlyMovableCoin() {
		// Only coin 0 is out of base, so under the default auto selection the 2 moves it without a
		// tap.
		start("PP..", 5, 0, 0, 0);
		throwReal(2);
		assertEquals(7, d.greenPlayerData.positions[0]);
		start("PP..", 5, 0, 0, 0);
		d.autoCoinSelectionEnabled = false;
		throwReal(2);
		// With auto selection off, the game waits for a tap and only coin 0 is movable.
		assertTrue(g.isCoinMovable(0) && !g.isCoinMovable(1));
		g.coinTapped(0);
		run(g);
		assertEquals(7, d.greenPlayerData.positions[0]);
	}

	@Test
	public void androidLevelsPreferTheirMoves() {
		// throw 3: coin 1 is furthest on but lands 4 cells before red; level 0 takes the scripted choice
		int[] expected = { 0, 1, 0 };
		for (int level = 0; level < 3; level++) {
			start("AP..", 10, 20, 0, 0, 6, 0, 0, 0);
			d.yellowPlayerData.setData("y", PlayerType.PLAYER, PlayerStatus.SELF);
			d.androidStrageyLevel = (short) level;
			// 2 throws 3; the 0 is read only where a level takes the scripted choice.
			g.random = scripted(2, 0);
			run(g);
			// The moved coin ends at 13 (coin 0 from 10) or 23 (coin 1 from 20), that is 13 plus
			// 10 times its index.
			assertEquals("level " + level, 13 + 10 * expected[level], d.greenPlayerData.positions[expected[level]]);
		}
		start("AP..", 10, 20, 0, 0, 6, 0, 0, 0);
		d.yellowPlayerData.setData("y", PlayerType.PLAYER, PlayerStatus.SELF);
		d.yellowPlayerData.positions[0] = 26; // coin 0 can cut it
		g.random = scripted(2, 0);
		run(g);
		// Green's coin 0 lands on 13, which cuts yellow's coin at 26; at the starting level the
		// Android seat picks this cutting move.
		assertEquals(0, d.yellowPlayerData.positions[0]);
	}

	@Test
	public void realDiceTakesTheTappedNumberAndTheThrowOnlyWithout() {
		start("PP..", 0, 0, 0, 0);
		// With real dice on, throwDice does nothing and the game stays in THROW.
		g.throwDice(1, 1, 2, 2);
		assertEquals(Phase.THROW, g.getPhase());
		throwReal(4);
		assertEquals(4, g.getDiceValue());
		d.isRealDice = false;
		g.random = scripted(4);
		// With real dice off, the chosen number is ignored and throwDice rolls instead; the
		// scripted 4 shows as 5.
		g.realDiceNumberChosen(2);
		g.throwDice(1, 1, 2, 2);
		assertEquals(Phase.ROLLING, g.getPhase());
		run(g);
		// Each throw logs diceIsThrown and then scoreUpdated.
		assertEquals(Arrays.asList("diceIsThrown[4, true]", "scoreUpdated", "diceIsThrown[5, true]", "scoreUpdated"), calls);
	}

	@Test
	public void onlineReplayKeepsBothSidesEqualAndDisconnectEndsTheMatch() {
		List<String> logB = new ArrayList<String>();
		LudoGame[] a = new LudoGame[1], b = new LudoGame[1];
		// Green is this side for da and blue the opponent, while db has them the other way round,
		// so each game's SELF seat is the other's OPPONENT.
		GameData da = data("P.O."), db = data("O.P.");
		da.isRealDice = db.isRealDice = false;
		da.askPlayerForCuttingOpponentsCoin = db.askPlayerForCuttingOpponentsCoin = true;
		a[0] = new LudoGame(da, true, recorder(calls, b));
		b[0] = new LudoGame(db, true, recorder(logB, a));
		// Different seeds: if the sides still agree, their positions come from the relayed events,
		// not from both games rolling the same values.
		a[0].random = new Random(11);
		b[0].random = new Random(12);
		a[0].allPlayersJoined();
		b[0].allPlayersJoined();
		// Every round both sides get every input, whoever's turn it is, for at most 3000 rounds.
		for (int i = 0; i < 3000 && !a[0].isGameOver(); i++) {
			for (LudoGame side : new LudoGame[] { a[0], b[0] }) {
				side.throwDice(0, 0, 1, 1);
				// Taps the first movable coin, or coin 3 when none of coins 0 to 2 can move.
				side.coinTapped(side.isCoinMovable(0) ? 0 : side.isCoinMovable(1) ? 1 : side.isCoinMovable(2) ? 2 : 3);
				// a declines every cut and b accepts; the retireCoin events with false and true
				// checked below show that both answers were sent.
				side.answerCut(side == b[0]);
				side.update(0.5f);
			}
			// Positions are compared only when both sides are in the same phase, since one side
			// may still be playing out a relayed move.
			if (a[0].getPhase() == b[0].getPhase()) {
				assertArrayEquals(da.greenPlayerData.positions, db.greenPlayerData.positions);
				assertArrayEquals(da.bluePlayerData.positions, db.bluePlayerData.positions);
			}
		}
		assertTrue(a[0].isGameOver() && b[0].isGameOver());
		assertEquals(a[0].getFinishingOrder(), b[0].getFinishingOrder());
		assertTrue(calls.contains("onlineEventRetireCoin[false]") && logB.contains("onlineEventRetireCoin[true]"));

		calls.clear();
		g = new LudoGame(data("OPO."), true, recorder(calls, null));
		g.allPlayersJoined();
		// Takes the seat's getValue() number, not the enum; with green gone, the turn passes to
		// red.
		g.opponentPlayerGotDisconnected(CoinType.GREEN.getValue());
		assertEquals(CoinType.RED, g.data.whoIsTurnNow);
		g.opponentPlayerGotDisconnected(CoinType.BLUE.getValue());
		// With both opponents gone, red is the last seat and wins; the three calls come in this
		// order.
		assertEquals(Arrays.asList("playerHasWon[RED, false, true]", "onlinePlayerSelfHasWon[0]", "gameOver"), calls);
	}
}
