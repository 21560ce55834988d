/*
 * Draws one frame of the game from LudoGame's state and BoardLayout's geometry, using only filled
 * and outlined shapes plus libGDX's default bitmap font. render() runs fixed passes in order:
 * board fills, grid lines, then coins, controls and dice, then text. Last it draws at most one
 * popup, which dims everything drawn before it. The class also owns the two sounds and the
 * BoardInput, and asks that input object which hints and buttons to show. create() must run before
 * resize() or render(), because both use the objects it makes.
 */
package com.sylanix.games.ludo.main.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerData;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;
import com.sylanix.games.ludo.main.game.LudoGame.Phase;

import java.util.List;

/**
 * Draws the board, coins, dice, buttons and popups with ShapeRenderer and libGDX's built-in font,
 * and in create() makes BoardInput (through a GestureDetector) the input processor.
 */
class BoardRenderer {

	// by CoinType ordinal: yellow, green, red, blue
	private static final Color[] SEAT_COLORS = {new Color(0.96f, 0.80f, 0.10f, 1), new Color(0.10f, 0.60f, 0.25f, 1),
			new Color(0.85f, 0.15f, 0.15f, 1), new Color(0.15f, 0.40f, 0.85f, 1)};
	// by BoardType ordinal: backdrop, board, lines, text on the backdrop
	private static final Color[][] THEMES = {
			{new Color(0.30f, 0.18f, 0.09f, 1), new Color(0.80f, 0.62f, 0.40f, 1), new Color(0.35f, 0.22f, 0.10f, 1), Color.WHITE},
			{new Color(0.82f, 0.78f, 0.66f, 1), new Color(0.97f, 0.94f, 0.84f, 1), new Color(0.45f, 0.40f, 0.30f, 1), Color.BLACK},
			{new Color(0.88f, 0.88f, 0.88f, 1), Color.WHITE, new Color(0.2f, 0.2f, 0.2f, 1), Color.BLACK}};
	/**
	 * Rim colour for coins, emoticon bubbles and the dice body.
	 */
	private static final Color DARK = new Color(0.1f, 0.1f, 0.1f, 1);
	/**
	 * The popup body is slightly translucent, so blending must be on when it is drawn.
	 */
	private static final Color POPUP = new Color(0.12f, 0.12f, 0.15f, 0.95f);
	private static final Color BUTTON = new Color(0.30f, 0.33f, 0.42f, 1);
	// pips of faces 1-6 as (x, y) pairs in -1..1
	private static final int[][] PIPS = {{0, 0}, {-1, 1, 1, -1}, {-1, 1, 0, 0, 1, -1}, {-1, 1, 1, 1, -1, -1, 1, -1},
			{-1, 1, 1, 1, 0, 0, -1, -1, 1, -1}, {-1, 1, 1, 1, -1, 0, 1, 0, -1, -1, 1, -1}};

	final LudoGame game;
	final BoardLayout layout = new BoardLayout();
	BoardInput input;
	private ShapeRenderer shapes;
	private SpriteBatch batch;
	private BitmapFont font;
	private Sound diceSound, moveSound;
	private float time;
	private Color[] theme;

	BoardRenderer(LudoGame game) {
		this.game = game;
	}

	void create() {
		shapes = new ShapeRenderer();
		batch = new SpriteBatch();
		font = new BitmapFont();
		// Linear filtering keeps the font smooth, because resize scales it with the screen.
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		diceSound = Gdx.audio.newSound(Gdx.files.internal("dice.wav"));
		moveSound = Gdx.audio.newSound(Gdx.files.internal("move.wav"));
		// BoardInput gets this same layout object, so its hit tests always use the rectangles that
		// are drawn.
		input = new BoardInput(game, layout);
		Gdx.input.setInputProcessor(new GestureDetector(input));
		// resize uses shapes, batch and font, so it has to come after they exist.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	void resize(int width, int height) {
		layout.resize(width, height);
		// Pixel coordinates with the origin at the bottom left, matching BoardLayout's y-up
		// values.
		Matrix4 projection = new Matrix4().setToOrtho2D(0, 0, width, height);
		shapes.setProjectionMatrix(projection);
		batch.setProjectionMatrix(projection);
		// The font size follows the unit; drawPopups restores this same scale after enlarging it
		// for the emoticon picker.
		font.getData().setScale(layout.unit / 30f);
	}

	void render() {
		time += Gdx.graphics.getDeltaTime();
		// The theme is looked up each frame, so a change of boardType shows on the next frame.
		theme = THEMES[game.data.boardType.ordinal()];
		Gdx.gl.glClearColor(theme[0].r, theme[0].g, theme[0].b, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Blending is needed for the translucent popup colour and the dimming overlay.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// The order of passes matters: the grid lines go over the cell fills, and the coins go
		// over the lines. Text needs the SpriteBatch, so it is drawn only after the ShapeRenderer
		// pass has ended.
		shapes.begin(ShapeType.Filled);
		drawBoard();
		shapes.end();
		shapes.begin(ShapeType.Line);
		drawLines();
		shapes.end();
		shapes.begin(ShapeType.Filled);
		drawCoins();
		drawControls();
		drawDice();
		shapes.end();
		batch.begin();
		drawTexts();
		batch.end();
		// Popups come last so that their overlay covers the board, coins and text; drawPopups
		// opens its own passes.
		drawPopups();
	}

	void dispose() {
		shapes.dispose();
		batch.dispose();
		font.dispose();
		diceSound.dispose();
		moveSound.dispose();
	}

	/** Called by LudoGame when a throw starts and at each cell a coin steps, if data.isSoundEnabled. */
	void playDiceSound() {
		diceSound.play();
	}

	void playMoveSound() {
		moveSound.play();
	}

	private Color mark() {
		// Compared by reference: THEMES holds the shared Color.WHITE and Color.BLACK objects, so
		// the highlight is white only on the first theme.
		return theme[3] == Color.WHITE ? Color.WHITE : Color.BLACK;
	}

	private static Color light(Color color, float amount) {
		// Moves each channel toward 1 by amount; amount 0.5 turns (0.1, 0.6, 0.25) into (0.55,
		// 0.8, 0.625). Every call makes a new Color.
		return new Color(color.r + (1 - color.r) * amount, color.g + (1 - color.g) * amount, color.b + (1 - color.b) * amount, 1);
	}

	private boolean isSeated(CoinType t) {
		return game.data.getPlayerData(t).type != PlayerType.NONE;
	}

	private void cellRect(float[] g, float size) {
		// Draws a square size cells wide, centred on grid point g.
		float s = layout.cell * size;
		shapes.rect(layout.x(g[0]) - s / 2, layout.y(g[1]) - s / 2, s, s);
	}

	private void drawBoard() {
		float cell = layout.cell;
		shapes.setColor(theme[1]);
		shapes.rect(layout.boardX, layout.boardY, layout.boardSize, layout.boardSize);
		boolean isPlaying = game.getPhase() != Phase.WAITING_FOR_PLAYERS && !game.isGameOver();
		for (CoinType t : CoinType.values()) {
			Color color = SEAT_COLORS[t.ordinal()];
			int q = BoardLayout.quarter(t);
			float[] centre = BoardLayout.turn(2.5f, 2.5f, q);
			// The seat to move first gets a 6-cell square in the highlight colour. Its own colour
			// is then drawn at 5.6 cells, which leaves a 0.2-cell frame on each side.
			if (isPlaying && t == game.data.whoIsTurnNow) {
				shapes.setColor(mark());
				cellRect(centre, 6);
			}
			shapes.setColor(color);
			cellRect(centre, isPlaying && t == game.data.whoIsTurnNow ? 5.6f : 6);
			shapes.setColor(theme[1]);
			// A 4-cell square in the board colour hollows out the corner, leaving a 1-cell
			// coloured rim.
			cellRect(centre, 4);
			shapes.setColor(light(color, 0.5f));
			for (int c = 0; c < 4; c++) {
				float[] g = BoardLayout.gridPoint(t, c, 0);
				shapes.circle(layout.x(g[0]), layout.y(g[1]), cell * 0.45f, 24);
			}
			shapes.setColor(color);
			for (int i = 1; i <= 5; i++) {
				cellRect(BoardLayout.turn(i, 7, q), 1);
			}
			// The start cell is absolute cell 13 * q: 0 for green, 13 for red, and so on.
			cellRect(BoardLayout.trackCell(13 * q), 1);
			float[] a = BoardLayout.turn(5.5f, 5.5f, q), b = BoardLayout.turn(5.5f, 8.5f, q);
			// The seat's triangle of the 3 x 3 centre runs from two corners at 5.5 to the board's
			// centre point (7, 7). For green, (5.5, 5.5) and (5.5, 8.5) make the left triangle.
			shapes.triangle(layout.x(a[0]), layout.y(a[1]), layout.x(b[0]), layout.y(b[1]), layout.x(7), layout.y(7));
			if (game.data.areStarCellsEnabled) {
				drawStar(BoardLayout.trackCell(13 * q), Color.WHITE);
				// The second star sits 8 cells after the start cell and is drawn in the line
				// colour.
				drawStar(BoardLayout.trackCell(13 * q + 8), theme[2]);
			}
		}
	}

	private void drawStar(float[] g, Color color) {
		float x = layout.x(g[0]), y = layout.y(g[1]), r = layout.cell * 0.4f;
		shapes.setColor(color);
		// One triangle pointing up and one pointing down overlap to form a six-pointed star; 0.87
		// is about sin 60 degrees.
		shapes.triangle(x, y + r, x - r * 0.87f, y - r / 2, x + r * 0.87f, y - r / 2);
		shapes.triangle(x, y - r, x - r * 0.87f, y + r / 2, x + r * 0.87f, y + r / 2);
	}

	private void drawLines() {
		shapes.setColor(theme[2]);
		shapes.rect(layout.boardX, layout.boardY, layout.boardSize, layout.boardSize);
		// Outlines the 52 track cells, then each arm's five home cells and corner square, then the
		// 3 x 3 centre.
		for (int i = 0; i < 52; i++) {
			cellRect(BoardLayout.trackCell(i), 1);
		}
		for (int q = 0; q < 4; q++) {
			for (int i = 1; i <= 5; i++) {
				cellRect(BoardLayout.turn(i, 7, q), 1);
			}
			cellRect(BoardLayout.turn(2.5f, 2.5f, q), 4);
		}
		cellRect(new float[]{7, 7}, 3);
	}

	private void drawCoins() {
		float[][][] points = layout.coinPoints(game.data);
		boolean isChoosing = game.getPhase() == Phase.CHOOSE_COIN;
		for (CoinType t : CoinType.values()) {
			if (!isSeated(t)) {
				continue;
			}
			Color color = SEAT_COLORS[t.ordinal()];
			for (int c = 0; c < 4; c++) {
				float[] p = points[t.ordinal()][c];
				// Only the movable coins of this device's human pulse. The ring's radius swings
				// between 1.45 and 1.75 times the coin's, at about one beat a second, and the
				// board-coloured disc at 1.3 leaves just the ring visible.
				if (isChoosing && t == game.data.whoIsTurnNow && game.isCoinMovable(c)) {
					shapes.setColor(mark());
					shapes.circle(p[0], p[1], p[2] * (1.6f + 0.15f * (float) Math.sin(time * 6)), 24);
					shapes.setColor(theme[1]);
					shapes.circle(p[0], p[1], p[2] * 1.3f, 24);
				}
				// Each coin is three discs: a dark rim, the seat colour at 82% and a lighter
				// centre at 40%.
				shapes.setColor(DARK);
				shapes.circle(p[0], p[1], p[2], 24);
				shapes.setColor(color);
				shapes.circle(p[0], p[1], p[2] * 0.82f, 24);
				shapes.setColor(light(color, 0.4f));
				shapes.circle(p[0], p[1], p[2] * 0.4f, 24);
			}
		}
	}

	private void drawControls() {
		// Real-dice mode: shows the six number buttons, whose labels are added in drawTexts.
		if (input.areRealDiceButtonsShown()) {
			for (Rectangle r : layout.realDiceButtons) {
				button(r);
			}
		}
		if (game.isOnlineMatch) {
			button(layout.chatButton);
			button(layout.emoticonButton);
			if (game.hasNewMessage()) {
				Rectangle r = layout.chatButton;
				shapes.setColor(Color.RED);
				// A red dot on the chat button's upper-right corner while an unread message is
				// flagged.
				shapes.circle(r.x + r.width, r.y + r.height, r.height * 0.3f, 16);
			}
			for (CoinType t : CoinType.values()) {
				// The bubble sits at the corner's centre; drawTexts writes the emoticon on it.
				if (game.getEmoticon(t) >= 0) {
					float[] g = BoardLayout.turn(2.5f, 2.5f, BoardLayout.quarter(t));
					shapes.setColor(DARK);
					shapes.circle(layout.x(g[0]), layout.y(g[1]), layout.cell * 0.8f, 24);
					shapes.setColor(Color.WHITE);
					shapes.circle(layout.x(g[0]), layout.y(g[1]), layout.cell * 0.72f, 24);
				}
			}
		}
	}

	private void button(Rectangle r) {
		shapes.setColor(BUTTON);
		shapes.rect(r.x, r.y, r.width, r.height);
	}

	private void drawDice() {
		Rectangle d = layout.dice;
		// p is 0 outside ROLLING, which makes k 0 and leaves the dice at rest in its rectangle.
		float p = game.getPhase() == Phase.ROLLING ? game.getRollProgress() : 0;
		// k rises from 0 to 1 at mid-roll and falls back to 0, so the dice grows by up to 25% and
		// swings toward the throw offset, then settles where it started. At p 0.5, k is 1 and s is
		// 1.25 times the resting size.
		float k = (float) Math.sin(Math.PI * p);
		float[] from = game.getThrowFrom(), to = game.getThrowTo();
		float s = d.width * (1 + 0.25f * k);
		// The clamp keeps the dice centre at least s away from every screen edge.
		float x = Math.max(s, Math.min(layout.width - s, d.x + d.width / 2 + (to[0] - from[0]) * k));
		float y = Math.max(s, Math.min(layout.height - s, d.y + d.height / 2 + (to[1] - from[1]) * k));
		// The dice makes two full turns over the roll.
		float angle = p * 720;
		if (input.isDiceToThrow()) {
			float ring = s * (1.2f + 0.06f * (float) Math.sin(time * 6));
			shapes.setColor(mark());
			// The origin at half the size rotates the square about its own centre.
			shapes.rect(x - ring / 2, y - ring / 2, ring / 2, ring / 2, ring, ring, 1, 1, angle);
		}
		Color body = game.data.isMultiColorDice ? SEAT_COLORS[game.data.whoIsTurnNow.ordinal()] : Color.WHITE;
		shapes.setColor(DARK);
		shapes.rect(x - s / 2, y - s / 2, s / 2, s / 2, s, s, 1, 1, angle);
		shapes.setColor(body);
		shapes.rect(x - s * 0.45f, y - s * 0.45f, s * 0.45f, s * 0.45f, s * 0.9f, s * 0.9f, 1, 1, angle);
		int value = game.getDiceValue();
		// A value of 0, which is what the dice holds before the first throw, leaves the face
		// blank.
		if (value < 1 || value > 6) {
			return;
		}
		// Pips are black on white or SEAT_COLORS[0] and white on the darker colours. The reference
		// checks match because body is always one of these exact objects.
		shapes.setColor(body == Color.WHITE || body == SEAT_COLORS[0] ? Color.BLACK : Color.WHITE);
		// The pip offsets are rotated by the dice angle with x' = x cos - y sin and y' = x sin + y
		// cos, scaled so that ±1 reaches 27% of the size.
		float cos = (float) Math.cos(Math.toRadians(angle)) * s * 0.27f, sin = (float) Math.sin(Math.toRadians(angle)) * s * 0.27f;
		int[] pips = PIPS[value - 1];
		for (int i = 0; i < pips.length; i += 2) {
			shapes.circle(x + pips[i] * cos - pips[i + 1] * sin, y + pips[i] * sin + pips[i + 1] * cos, s * 0.09f, 16);
		}
	}

	private void text(String s, float centreX, float centreY, float width, Color color) {
		font.setColor(color);
		// font.draw places text by its top, so half the cap height is added to centre it on
		// centreY; the text wraps inside width.
		font.draw(batch, s, centreX - width / 2, centreY + font.getCapHeight() / 2, width, Align.center, true);
	}

	private void text(String s, Rectangle r, Color color) {
		text(s, r.x + r.width / 2, r.y + r.height / 2, r.width, color);
	}

	private static String colourName(CoinType t) {
		// For example, GREEN becomes Green.
		return t.name().charAt(0) + t.name().substring(1).toLowerCase();
	}

	private void drawTexts() {
		for (CoinType t : CoinType.values()) {
			if (!isSeated(t)) {
				continue;
			}
			PlayerData player = game.data.getPlayerData(t);
			float[] g = BoardLayout.turn(2.5f, 2.5f, BoardLayout.quarter(t));
			String name = player.name + (player.status == PlayerStatus.WON ? " (won)"
					: player.status == PlayerStatus.NOT_PLAYING ? " (left)" : "");
			// Names run along the board's top edge (row 0) for the upper corners and the bottom
			// edge (row 14) for the lower ones, in black on yellow.
			text(name, layout.x(g[0]), layout.y(g[1] < 7 ? 0 : 14), layout.cell * 6, t == CoinType.YELLOW ? Color.BLACK : Color.WHITE);
			int emoticon = game.isOnlineMatch ? game.getEmoticon(t) : -1;
			if (emoticon >= 0) {
				text(BoardLayout.EMOTICONS[emoticon], layout.x(g[0]), layout.y(g[1]), layout.cell * 2, Color.BLACK);
			}
		}
		Phase phase = game.getPhase();
		if (phase != Phase.WAITING_FOR_PLAYERS && !game.isGameOver()) {
			String turn = game.data.getPlayerData(game.data.whoIsTurnNow).name;
			// The first matching hint wins: throw, then tap a real-dice number, then choose a
			// coin; otherwise the line only says whose turn it is.
			if (input.isDiceToThrow()) {
				turn += ": throw the dice";
			} else if (input.areRealDiceButtonsShown()) {
				turn += ": tap the number thrown";
			} else if (phase == Phase.CHOOSE_COIN && isAnyCoinMovable()) {
				turn += ": choose a coin";
			} else {
				turn += "'s turn";
			}
			text(turn, layout.infoX + layout.infoWidth / 2, layout.infoY, layout.infoWidth, theme[3]);
		}
		if (input.areRealDiceButtonsShown()) {
			for (int i = 0; i < 6; i++) {
				text(String.valueOf(i + 1), layout.realDiceButtons[i], Color.WHITE);
			}
		}
		if (game.isOnlineMatch) {
			text("Chat", layout.chatButton, Color.WHITE);
			// The emoticon button uses the first emoticon as its label.
			text(BoardLayout.EMOTICONS[0], layout.emoticonButton, Color.WHITE);
		}
	}

	private boolean isAnyCoinMovable() {
		for (int c = 0; c < 4; c++) {
			// isCoinMovable is true only for this device's human, so the choose-a-coin hint never
			// shows for other seats.
			if (game.isCoinMovable(c)) {
				return true;
			}
		}
		return false;
	}

	private void drawPopups() {
		String info = game.getInfoMessage();
		// Only one popup shows at a time, in this priority: pause, game over, cut question,
		// emoticon picker, then an info banner.
		if (game.isExitPopupShown()) {
			popup(layout.popup, "Game paused", layout.exitButtons, BoardLayout.EXIT_LABELS);
		} else if (game.isGameOver()) {
			List<CoinType> order = game.getFinishingOrder();
			popup(layout.gameOverPopup, "Game over", new Rectangle[]{layout.gameOverExit}, new String[]{"Exit"});
			batch.begin();
			Rectangle r = layout.gameOverPopup;
			// Lines are 0.7 units apart below a 1.5-unit header; the info message, if any, comes
			// first, then the finishing order numbered from 1.
			float line = layout.unit * 0.7f, y = r.y + r.height - layout.unit * 1.5f;
			if (info != null) {
				text(info, r.x + r.width / 2, y, r.width, Color.WHITE);
				y -= line;
			}
			for (int i = 0; i < order.size(); i++) {
				CoinType t = order.get(i);
				text((i + 1) + ". " + game.data.getPlayerData(t).name + " (" + colourName(t) + ")",
						r.x + r.width / 2, y - i * line, r.width, light(SEAT_COLORS[t.ordinal()], 0.3f));
			}
			batch.end();
		} else if (input.isCutAsked()) {
			popup(layout.cutPopup, "Cut the opponent's coin?", new Rectangle[]{layout.cutYes, layout.cutNo},
					new String[]{"Yes", "No"});
		} else if (input.isEmoticonPickerShown) {
			// A larger font for the emoticon choices; the scale goes back to resize's unit / 30
			// right away so later text keeps its size.
			font.getData().setScale(layout.unit / 20f);
			popup(layout.emoticonPopup, "", layout.emoticonChoices, BoardLayout.EMOTICONS);
			font.getData().setScale(layout.unit / 30f);
			batch.begin();
			text("Emoticon", layout.emoticonPopup.x + layout.emoticonPopup.width / 2,
					layout.emoticonPopup.y + layout.emoticonPopup.height - layout.unit * 0.5f, layout.emoticonPopup.width, Color.WHITE);
			batch.end();
		} else if (info != null) {
			// The banner spans the board's vertical middle and has the pause popup's width.
			Rectangle r = new Rectangle(layout.popup.x, layout.boardY + layout.boardSize / 2 - layout.unit,
					layout.popup.width, layout.unit * 2);
			popup(r, null, new Rectangle[0], new String[0]);
			batch.begin();
			text(info, r, Color.WHITE);
			batch.end();
		}
	}

	/** A box on a dimmed screen, a title at its top and buttons with words. */
	private void popup(Rectangle box, String title, Rectangle[] buttons, String[] labels) {
		// Opens and closes its own shape and batch passes, so it must be called while neither is
		// open; render calls drawPopups only after both have ended.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		shapes.begin(ShapeType.Filled);
		shapes.setColor(0, 0, 0, 0.45f);
		shapes.rect(0, 0, layout.width, layout.height);
		float border = layout.unit * 0.06f;
		shapes.setColor(Color.LIGHT_GRAY);
		shapes.rect(box.x - border, box.y - border, box.width + border * 2, box.height + border * 2);
		shapes.setColor(POPUP);
		shapes.rect(box.x, box.y, box.width, box.height);
		for (Rectangle r : buttons) {
			button(r);
		}
		shapes.end();
		batch.begin();
		if (title != null) {
			text(title, box.x + box.width / 2, box.y + box.height - layout.unit * 0.6f, box.width, Color.WHITE);
		}
		for (int i = 0; i < buttons.length; i++) {
			// Labels are matched to buttons by index, so there must be at least as many labels as
			// buttons.
			text(labels[i], buttons[i], Color.WHITE);
		}
		batch.end();
	}
}
