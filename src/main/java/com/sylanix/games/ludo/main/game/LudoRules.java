/*
 * Holds the board rules as static functions over a GameData that callers pass in and these methods
 * only read. Positions per seat are turned into absolute track cells. A move is walked one step at
 * a time through nextPosition, with trackCell and isBlocked checking each cell passed. Cuts, turn
 * passing and the Android seat's choice all come from the same positions. The methods keep no
 * state of their own, so they may be called in any order.
 */
package com.sylanix.games.ludo.main.game;

import com.sylanix.games.ludo.main.GameConstants;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Board geometry, legal moves, cuts and the Android strategy.
 * A seat that may not enter its house yet (canEnterHouseWithoutCutting off, no cut made) goes on
 * round the track: from position 51 its coin steps to LAP_POSITION, the track cell just before its
 * start cell, and from there to position 1 again; use trackCell() to place a coin on the track.
 */
final class LudoRules {

	/** The track cell just before the seat's start cell, reached only by a coin going round again. */
	static final int LAP_POSITION = GameConstants.HOME_POSITION + 1;

	/** Order of play. */
	static final CoinType[] TURN_ORDER = { CoinType.GREEN, CoinType.RED, CoinType.BLUE, CoinType.YELLOW };

	/**
	 * No instances: every member is static.
	 */
	private LudoRules() {
	}

	/**
	 * Each seat starts 13 cells after the one before it in TURN_ORDER; any seat not GREEN, RED or
	 * BLUE falls to the default, 39.
	 */
	static int startCell(CoinType coinType) {
		switch (coinType) {
			case GREEN:
				return 0;
			case RED:
				return 13;
			case BLUE:
				return 26;
			default:
				return 39;
		}
	}

	/** The absolute track cell 0-51 of a coin of that seat at that position, -1 off the track. */
	static int trackCell(CoinType coinType, int position) {
		// Tested ahead of the range check; e.g. RED gives (13 + TRACK_CELLS - 1) % TRACK_CELLS =
		// 12, the cell before its start, and GREEN wraps to TRACK_CELLS - 1.
		if (position == LAP_POSITION) {
			return (startCell(coinType) + GameConstants.TRACK_CELLS - 1) % GameConstants.TRACK_CELLS;
		}
		// Any other position outside START_POSITION to LAST_TRACK_POSITION maps to -1, which
		// callers test for before using the cell.
		if (position < GameConstants.START_POSITION || position > GameConstants.LAST_TRACK_POSITION) {
			return -1;
		}
		// Position 1 is the seat's start cell; e.g. RED at position 5 is cell 13 + 5 - 1 = 17.
		return (startCell(coinType) + position - 1) % GameConstants.TRACK_CELLS;
	}

	/** The start cells and the cell 8 past each. */
	static boolean isStarCell(int cell) {
		// Cells come in blocks of 13, one per seat: offset 0 is a start cell and offset 8 the
		// star, e.g. cell 21 gives 21 % 13 = 8.
		int offset = cell % 13;
		return offset == 0 || offset == 8;
	}

	static boolean canEnterHouse(GameData data, CoinType coinType) {
		// Either the table lets every seat enter the house without a cut, or this seat's
		// hasCutCoin flag is set.
		return data.canEnterHouseWithoutCutting || data.getPlayerData(coinType).hasCutCoin;
	}

	/** The position one step on from a position on the board. */
	static int nextPosition(GameData data, CoinType coinType, int position) {
		// Leaving base and finishing a lap both land on START_POSITION, the seat's start cell.
		if (position == GameConstants.LAUNCH_PAD_POSITION || position == LAP_POSITION) {
			return GameConstants.START_POSITION;
		}
		// Without the right to enter the house, a coin at the last track position goes round again
		// via LAP_POSITION instead of on to the next position.
		if (position == GameConstants.LAST_TRACK_POSITION && !canEnterHouse(data, coinType)) {
			return LAP_POSITION;
		}
		return position + 1;
	}

	/** Where the coin ends after that throw, or -1 when it cannot move. */
	static int targetPosition(GameData data, CoinType coinType, int coin, int diceValue) {
		int position = data.getPlayerData(coinType).positions[coin];
		// A coin in base leaves only on the magic number and only if no barrier stands on its
		// start cell; it then moves just to START_POSITION, using no more of the throw.
		if (position == GameConstants.LAUNCH_PAD_POSITION) {
			if (diceValue != data.magicDiceNo || isBlocked(data, coinType, startCell(coinType))) {
				return -1;
			}
			return GameConstants.START_POSITION;
		}
		// Walks the throw step by step so that every cell passed, not just the last one, is
		// checked for a barrier.
		for (int step = 0; step < diceValue; step++) {
			// A coin already home, or a throw longer than the steps left, cannot move: e.g. a coin
			// two steps short of home throwing 3 reaches home after two steps and fails on the
			// third.
			if (position == GameConstants.HOME_POSITION) {
				return -1;
			}
			position = nextPosition(data, coinType, position);
			int cell = trackCell(coinType, position);
			// Positions with no track cell (-1) are never blocked.
			if (cell >= 0 && isBlocked(data, coinType, cell)) {
				return -1;
			}
		}
		return position;
	}

	/** With barriers allowed: two or more coins of another seat on the cell. */
	static boolean isBlocked(GameData data, CoinType coinType, int cell) {
		if (!data.areBarriersBeingAllowed) {
			return false;
		}
		for (CoinType other : TURN_ORDER) {
			// Only a pair or more of another seat blocks; the moving seat's own coins never do.
			if (other != coinType && countOn(data, other, cell) >= 2) {
				return true;
			}
		}
		return false;
	}

	private static int countOn(GameData data, CoinType coinType, int cell) {
		PlayerData seat = data.getPlayerData(coinType);
		int count = 0;
		// A seat that is not playing counts 0, so its coins form no barrier.
		if (seat.isPlaying()) {
			for (int position : seat.positions) {
				if (trackCell(coinType, position) == cell) {
					count++;
				}
			}
		}
		return count;
	}

	/** The opponents' coins a coin of that seat landing on the cell cuts, each as seat value * 4 + coin. */
	static List<Integer> cuttableCoins(GameData data, CoinType coinType, int cell) {
		List<Integer> coins = new ArrayList<Integer>();
		// Nothing is cut off the track, nor on a start or star cell while star cells are enabled;
		// with them disabled those cells cut like any other.
		if (cell < 0 || (data.areStarCellsEnabled && isStarCell(cell))) {
			return coins;
		}
		for (CoinType other : TURN_ORDER) {
			PlayerData seat = data.getPlayerData(other);
			if (other == coinType || !seat.isPlaying()) {
				continue;
			}
			// Every opponent coin on the cell is listed, so several of one seat are cut together;
			// with barriers allowed, targetPosition already refuses a landing on two or more.
			for (int coin = 0; coin < 4; coin++) {
				if (trackCell(other, seat.positions[coin]) == cell) {
					// One int names seat and coin: e.g. a seat of value 2 with coin 3 gives 11,
					// and dividing by 4 and taking the remainder gets them back.
					coins.add(other.getValue() * 4 + coin);
				}
			}
		}
		return coins;
	}

	/** The next seat still playing after that one, in the order of play. */
	static CoinType nextSeat(GameData data, CoinType coinType) {
		int index = 0;
		// The search has no bound of its own, so coinType must be one of TURN_ORDER.
		while (TURN_ORDER[index] != coinType) {
			index++;
		}
		// Tries each following seat, wrapping round; the last try, i = TURN_ORDER.length, is
		// coinType itself. E.g. from GREEN with RED out the next is BLUE.
		for (int i = 1; i <= TURN_ORDER.length; i++) {
			CoinType next = TURN_ORDER[(index + i) % TURN_ORDER.length];
			if (data.getPlayerData(next).isPlaying()) {
				return next;
			}
		}
		// Reached only when no seat, this one included, is playing.
		return coinType;
	}

	static int playingCount(GameData data) {
		int count = 0;
		for (CoinType coinType : TURN_ORDER) {
			if (data.getPlayerData(coinType).isPlaying()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The Android seat's coin: level 0 any at random; 1 a cut, then leaving base, then reaching
	 * home, then the coin furthest on; 2 as 1 but a landing out of reach of the opponents behind
	 * (or on a safe cell) goes before the furthest coin.
	 */
	static int chooseAndroidCoin(GameData data, CoinType coinType, int diceValue, List<Integer> movable, Random random) {
		// Level 0 ignores the board and picks uniformly among the movable coins.
		if (data.androidStrageyLevel == 0) {
			return movable.get(random.nextInt(movable.size()));
		}
		// Keeps the first coin with the highest score, since a tie does not replace it.
		int best = movable.get(0);
		int bestScore = Integer.MIN_VALUE;
		for (int coin : movable) {
			int position = data.getPlayerData(coinType).positions[coin];
			int target = targetPosition(data, coinType, coin, diceValue);
			// LAP_POSITION is scored 0, as if just leaving, rather than by its value one above
			// HOME_POSITION.
			int score = position == LAP_POSITION ? 0 : position;
			// Bonuses in steps of 1000 put a cut first, then leaving base, then reaching home,
			// then a safe landing; the position only decides within a tier while positions stay
			// below 1000. E.g. a cutting coin at 10 scores 4010 against 45 for a coin at 45 with
			// no bonus.
			if (!cuttableCoins(data, coinType, trackCell(coinType, target)).isEmpty()) {
				score += 4000;
			} else if (position == GameConstants.LAUNCH_PAD_POSITION) {
				score += 3000;
			} else if (target == GameConstants.HOME_POSITION) {
				score += 2000;
			} else if (data.androidStrageyLevel >= 2 && isSafe(data, coinType, target)) {
				score += 1000;
			}
			if (score > bestScore) {
				bestScore = score;
				best = coin;
			}
		}
		return best;
	}

	/** Off the track, on a star cell that protects, or no opponent coin 1-6 cells behind. */
	private static boolean isSafe(GameData data, CoinType coinType, int position) {
		int cell = trackCell(coinType, position);
		if (cell < 0 || (data.areStarCellsEnabled && isStarCell(cell))) {
			return true;
		}
		for (CoinType other : TURN_ORDER) {
			PlayerData seat = data.getPlayerData(other);
			if (other == coinType || !seat.isPlaying()) {
				continue;
			}
			for (int otherPosition : seat.positions) {
				int otherCell = trackCell(other, otherPosition);
				// Counts forward from the opponent's cell to this one, wrapping the track: e.g.
				// cell 20 with an opponent on 15 gives 5, unsafe, and an opponent on 22 gives
				// TRACK_CELLS - 2, out of reach.
				int distance = (cell - otherCell + GameConstants.TRACK_CELLS) % GameConstants.TRACK_CELLS;
				// An otherCell of -1 is an opponent coin off the track, ignored whatever the
				// distance came to.
				if (otherCell >= 0 && distance >= 1 && distance <= 6) {
					return false;
				}
			}
		}
		return true;
	}
}
