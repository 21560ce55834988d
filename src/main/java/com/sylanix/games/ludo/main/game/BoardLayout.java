/*
 * Computes every screen rectangle and board point that the renderer draws and the input code
 * hit-tests, and keeps them as plain numbers in shared mutable fields. resize() must run before
 * any instance field is read. It fixes the unit, the board square and the side panel, then places
 * every button and popup from them. Board geometry stays in grid coordinates (column, row) and
 * becomes pixels only through x() and y(), so the static helpers quarter(), turn(), trackCell()
 * and gridPoint() work without a screen size. coinPoints() combines those helpers with GameData's
 * seat positions to place each coin.
 */
package com.sylanix.games.ludo.main.game;

import com.badlogic.gdx.math.Rectangle;
import com.sylanix.games.ludo.main.GameConstants;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;

/**
 * Where everything is on the screen, in pixels with y up. Pure math, no GL.
 * The board is a 15 x 15 grid of (column, row), row 0 at the top. Green's quarter (top-left) is
 * laid out below and turned a quarter clockwise for red, blue and yellow.
 */
class BoardLayout {

	/**
	 * Labels of the pause popup, one per exitButtons entry in the same order; the array's length
	 * sets how many buttons and rows the popup gets.
	 */
	static final String[] EXIT_LABELS = {"Resume", "Exit", "Stats", "Rate us", "App 1", "App 2", "App 3", "App 4", "App 5"};
	static final String[] EMOTICONS = {":)", ":D", ":(", ";)", ":O", ":P"};

	// Green's 13 track cells from its start cell (absolute 0-12)
	private static final float[][] GREEN_TRACK = {{1, 6}, {2, 6}, {3, 6}, {4, 6}, {5, 6}, {6, 5}, {6, 4},
			{6, 3}, {6, 2}, {6, 1}, {6, 0}, {7, 0}, {8, 0}};
	/**
	 * Centres of the four base circles in green's corner, indexed by coin number; gridPoint turns
	 * them into the other corners.
	 */
	private static final float[][] BASE_SPOTS = {{1.5f, 1.5f}, {3.5f, 1.5f}, {1.5f, 3.5f}, {3.5f, 3.5f}};

	/**
	 * Set only by resize(): unit is a tenth of the screen's shorter side and sizes buttons and
	 * popups, and cell is one fifteenth of boardSize.
	 */
	float width, height, boardX, boardY, boardSize, cell, unit;
	float infoX, infoY, infoWidth;
	final Rectangle panel = new Rectangle();
	final Rectangle dice = new Rectangle();
	final Rectangle chatButton = new Rectangle();
	final Rectangle emoticonButton = new Rectangle();
	final Rectangle popup = new Rectangle();
	final Rectangle cutPopup = new Rectangle();
	final Rectangle cutYes = new Rectangle();
	final Rectangle cutNo = new Rectangle();
	final Rectangle gameOverPopup = new Rectangle();
	final Rectangle gameOverExit = new Rectangle();
	final Rectangle emoticonPopup = new Rectangle();
	final Rectangle[] realDiceButtons = new Rectangle[6];
	final Rectangle[] exitButtons = new Rectangle[EXIT_LABELS.length];
	final Rectangle[] emoticonChoices = new Rectangle[EMOTICONS.length];

	BoardLayout() {
		// One loop fills both arrays, which works because each has six entries; a longer EMOTICONS
		// would leave its extra entries null.
		for (int i = 0; i < 6; i++) {
			realDiceButtons[i] = new Rectangle();
			emoticonChoices[i] = new Rectangle();
		}
		for (int i = 0; i < exitButtons.length; i++) {
			exitButtons[i] = new Rectangle();
		}
	}

	void resize(float width, float height) {
		this.width = width;
		this.height = height;
		unit = Math.min(width, height) / 10;
		// Portrait: the board sits at the top under a band of 6% of the height that holds the turn
		// text, and the panel fills everything below. For 1080 x 1920 the band is 115.2, boardSize
		// is 1080 and boardY is 724.8.
		if (height >= width) {
			float band = height * 0.06f;
			boardSize = Math.min(width, height * 0.62f);
			boardX = (width - boardSize) / 2;
			boardY = height - band - boardSize;
			panel.set(0, 0, width, boardY);
			infoX = 0;
			infoY = height - band / 2;
			infoWidth = width;
		} else {
			boardSize = Math.min(height, width * 0.62f);
			boardX = 0;
			boardY = (height - boardSize) / 2;
			panel.set(boardSize, 0, width - boardSize, height);
			infoX = panel.x;
			infoY = height - unit * 0.6f;
			infoWidth = panel.width;
		}
		cell = boardSize / 15;
		float cx = panel.x + panel.width / 2;
		// The dice is at most 2.4 cells wide and at most 35% of the panel's smaller side; in the
		// 1080 x 1920 case that is min(172.8, 253.68) = 172.8 pixels.
		float ds = Math.min(cell * 2.4f, Math.min(panel.height, panel.width) * 0.35f);
		dice.set(cx - ds / 2, panel.y + panel.height * 0.62f - ds / 2, ds, ds);
		float bs = Math.min(panel.width / 7.5f, unit);
		for (int i = 0; i < 6; i++) {
			// Six squares of size bs, 0.2 bs apart, centred on cx: with bs 108 and cx 540 they
			// span x 162 to 918.
			realDiceButtons[i].set(cx + (i - 3) * bs * 1.2f + bs * 0.1f, panel.y + panel.height * 0.3f - bs / 2, bs, bs);
		}
		float bh = Math.min(unit * 0.8f, panel.height * 0.15f);
		float margin = bh * 0.2f;
		chatButton.set(panel.x + margin, panel.y + margin, bh * 2.2f, bh);
		emoticonButton.set(panel.x + panel.width - margin - bh * 2.2f, panel.y + margin, bh * 2.2f, bh);

		// popups, centred on the screen
		float pw = Math.min(width * 0.9f, unit * 8);
		float gap = unit * 0.25f;
		float colW = (pw - gap * 3) / 2;
		// The division is done on ints before the conversion, so nine labels give five rows and
		// the last row is half full.
		float rows = (exitButtons.length + 1) / 2;
		centre(popup, pw, unit * 1.2f + rows * (unit + gap) + gap);
		for (int i = 0; i < exitButtons.length; i++) {
			// Even indexes go to the left column and odd ones to the right; rows fill from the top
			// down, below a 1.2-unit title band.
			exitButtons[i].set(popup.x + gap + (i % 2) * (colW + gap),
					popup.y + popup.height - unit * 1.2f - (i / 2 + 1) * (unit + gap), colW, unit);
		}
		centre(cutPopup, pw, unit * 3);
		cutYes.set(cutPopup.x + gap, cutPopup.y + gap, colW, unit);
		cutNo.set(cutPopup.x + gap * 2 + colW, cutPopup.y + gap, colW, unit);
		centre(gameOverPopup, pw, unit * 6.6f);
		gameOverExit.set(gameOverPopup.x + (pw - colW) / 2, gameOverPopup.y + gap, colW, unit);
		float es = (pw - gap * 4) / 3;
		centre(emoticonPopup, pw, unit + 2 * (es + gap));
		for (int i = 0; i < 6; i++) {
			// (1 - i / 3) puts choices 0-2 in the upper row and 3-5 in the lower row.
			emoticonChoices[i].set(emoticonPopup.x + gap + (i % 3) * (es + gap),
					emoticonPopup.y + gap + (1 - i / 3) * (es + gap), es, es);
		}
	}

	private void centre(Rectangle rect, float w, float h) {
		rect.set((width - w) / 2, (height - h) / 2, w, h);
	}

	/** Green 0, red 1, blue 2, yellow 3: quarter turns from green's corner. */
	static int quarter(CoinType coinType) {
		// Ordinal 1 gives (1 + 3) % 4 = 0, which is green's own corner, and ordinal 0 wraps around
		// to 3.
		return (coinType.ordinal() + 3) % 4;
	}

	/** (column, row) turned q quarters clockwise about the board's centre. */
	static float[] turn(float col, float row, int q) {
		for (int i = 0; i < q; i++) {
			float c = col;
			// One clockwise quarter maps (col, row) to (14 - row, col); for example, green's first
			// track cell (1, 6) becomes (8, 1).
			col = 14 - row;
			row = c;
		}
		return new float[]{col, row};
	}

	/** Absolute track cell 0-51 as (column, row). */
	static float[] trackCell(int cell) {
		// The 52 cells are four copies of green's 13. Cell 14, for example, is entry 1, (2, 6),
		// turned once to (8, 2).
		float[] g = GREEN_TRACK[cell % 13];
		return turn(g[0], g[1], cell / 13);
	}

	/** The grid point of a coin at a position counted from its seat's start cell. */
	static float[] gridPoint(CoinType coinType, int coin, int position) {
		int q = quarter(coinType);
		if (position == GameConstants.LAUNCH_PAD_POSITION) {
			return turn(BASE_SPOTS[coin][0], BASE_SPOTS[coin][1], q);
		} else if (position == LudoRules.LAP_POSITION) {
			return trackCell(LudoRules.trackCell(coinType, position));
		} else if (position <= GameConstants.LAST_TRACK_POSITION) {
			// Position 1 is the seat's own start cell: for q 1 it gives absolute cell 13, and the
			// modulo wraps the last quarter back to cell 0.
			return trackCell((13 * q + position - 1) % GameConstants.TRACK_CELLS);
		} else if (position < GameConstants.HOME_POSITION) {
			// Home-column cells lie in row 7 at column position minus 51, turned into the seat's
			// arm.
			return turn(position - 51, 7, q);
		}
		// Positions from HOME_POSITION on are drawn at a point just inside the centre square, on
		// the seat's side.
		return turn(6.1f, 7, q);
	}

	float x(float col) {
		return boardX + (col + 0.5f) * cell;
	}

	float y(float row) {
		return boardY + boardSize - (row + 0.5f) * cell;
	}

	/**
	 * Centre x, y and radius of every coin, [colour ordinal][coin]; radius 0 for an empty seat.
	 * Coins sharing a cell are drawn smaller, side by side.
	 */
	float[][][] coinPoints(GameData data) {
		float[][][] grid = new float[4][4][];
		for (CoinType t : CoinType.values()) {
			if (data.getPlayerData(t).type != PlayerType.NONE) {
				for (int c = 0; c < 4; c++) {
					grid[t.ordinal()][c] = gridPoint(t, c, data.getPlayerData(t).positions[c]);
				}
			}
		}
		// Entries for empty seats stay {0, 0, 0}, which gives the radius-0 case, because their
		// grid entries stay null and are skipped.
		float[][][] points = new float[4][4][3];
		for (int t = 0; t < 4; t++) {
			for (int c = 0; c < 4; c++) {
				float[] g = grid[t][c];
				if (g == null) {
					continue;
				}
				// shared counts every coin on the same grid point, this one included. index counts
				// only those earlier in the flattened order seat * 4 + coin, so each coin in a
				// group gets a distinct index.
				int shared = 0, index = 0;
				for (int t2 = 0; t2 < 4; t2++) {
					for (int c2 = 0; c2 < 4; c2++) {
						float[] o = grid[t2][c2];
						if (o != null && Math.abs(o[0] - g[0]) < 0.01f && Math.abs(o[1] - g[1]) < 0.01f) {
							if (t2 * 4 + c2 < t * 4 + c) {
								index++;
							}
							shared++;
						}
					}
				}
				points[t][c][0] = x(g[0]);
				points[t][c][1] = y(g[1]);
				points[t][c][2] = cell * 0.38f;
				// Stacked coins shrink and take the four quarters of the cell: index 0 upper left,
				// 1 upper right, 2 lower left, 3 lower right. A fifth coin takes index 0's place
				// again.
				if (shared > 1) {
					points[t][c][0] += (index % 2 == 0 ? -0.2f : 0.2f) * cell;
					points[t][c][1] += (index % 4 < 2 ? 0.2f : -0.2f) * cell;
					points[t][c][2] = cell * 0.27f;
				}
			}
		}
		return points;
	}
}
