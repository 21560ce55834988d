/*
 * Runs one Ludo match as a phase machine, moved forward once per frame by update() and by actions
 * from this device's touches or from online peers. A turn goes THROW, then ROLLING (skipped for
 * real dice), CHOOSE_COIN, MOVING one cell per coinMovingSpeed seconds, and ASK_CUT when a landing
 * can cut. It ends in another THROW for the same or the next seat, or in GAME_OVER. Online matches
 * wait in WAITING_FOR_PLAYERS until allPlayersJoined(). Opponents' throws, coin choices and cut
 * answers are queued and replayed once the game reaches the phase each belongs to, and results go
 * out through the listener.
 */
package com.sylanix.games.ludo.main.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.sylanix.games.ludo.main.GameConstants;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerData;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;
import com.sylanix.games.ludo.main.utils.IGameListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The game: turns, rules, Android seats and the online events, advanced by update(); the
 * BoardRenderer draws it and turns touches into the actions below.
 */
public class LudoGame extends ApplicationAdapter {

	public enum Phase { WAITING_FOR_PLAYERS, THROW, ROLLING, CHOOSE_COIN, MOVING, ASK_CUT, GAME_OVER }

	/**
	 * Seconds an Android seat waits in THROW before it throws.
	 */
	static final float ANDROID_DELAY = 0.6f;
	static final float ROLL_TIME = 1.0f;
	static final float FASTER_ROLL_TIME = 0.4f;
	static final float EMOTICON_TIME = 3.0f;
	static final float INFO_TIME = 3.0f;

	// online events waiting for the phase they act in
	private static final int EVENT_DICE = 0;
	private static final int EVENT_COIN = 1;
	private static final int EVENT_CUT = 2;

	public GameData data;
	public boolean isOnlineMatch;
	final IGameListener listener;
	Random random = new Random();
	BoardRenderer renderer;

	/**
	 * Volatile because getPhase() and isGameOver() read it without the lock that guards every
	 * write.
	 */
	private volatile Phase phase;
	private float phaseTime;
	private float rollTime;
	private int diceValue;
	private final float[] throwFrom = new float[2];
	private final float[] throwTo = new float[2];
	/**
	 * Consecutive throws of magicDiceNo by the current seat; reset by any other value and on every
	 * turn change.
	 */
	private int magicCount;
	private final List<Integer> movableCoins = new ArrayList<Integer>();
	private int movingCoin;
	private int stepsLeft;
	/**
	 * Cut coins are encoded as seat ordinal * 4 + coin, which is how resolveCut decodes them.
	 */
	private List<Integer> pendingCuts = new ArrayList<Integer>();
	/**
	 * Each event is a float array whose first entry is its EVENT_ kind. A dice event carries the
	 * value and the throw's start and end, a coin event the coin number, and a cut event 1 or 0.
	 */
	private final LinkedList<float[]> events = new LinkedList<float[]>();
	/**
	 * Indexed by CoinType.getValue(); -1 means no emoticon, and each emoticon clears itself when
	 * its timer runs out.
	 */
	private final int[] emoticons = { -1, -1, -1, -1 };
	private final float[] emoticonTimes = new float[4];
	private boolean exitPopupShown;
	private boolean newMessage;
	private String infoMessage;
	private float infoTime;
	private final List<CoinType> finishingOrder = new ArrayList<CoinType>();
	private boolean gameOverSent;
	private CoinType selfSeat;
	private float screenWidth;
	private float screenHeight;

	public LudoGame(GameData data, boolean isOnlineMatch, IGameListener listener) {
		this.data = data;
		this.isOnlineMatch = isOnlineMatch;
		this.listener = listener;
		// An offline game starts its first turn at once; an online game waits for
		// allPlayersJoined().
		if (isOnlineMatch) {
			phase = Phase.WAITING_FOR_PLAYERS;
		} else {
			beginTurns();
		}
	}

	// ---- libGDX ----
	@Override
	public void create() {
		renderer = new BoardRenderer(this);
		renderer.create();
	}

	@Override
	public void resize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		renderer.resize(width, height);
		listener.screenDimensionsSet(width, height);
	}

	@Override
	public void render() {
		update(Gdx.graphics.getDeltaTime());
		renderer.render();
	}

	@Override
	public void dispose() {
		renderer.dispose();
	}

	/** Advances rolls, coin steps, Android turns and timers by delta seconds. */
	synchronized void update(float delta) {
		// Timers start at 0, so the first frame sets every slot to -1, which is what they already
		// hold.
		for (int i = 0; i < emoticons.length; i++) {
			emoticonTimes[i] -= delta;
			if (emoticonTimes[i] <= 0) {
				emoticons[i] = -1;
			}
		}
		// An infoTime of 0 or less keeps the message up for good, which is how
		// selfPlayerGotDisconnected's message stays shown.
		if (infoMessage != null && infoTime > 0) {
			infoTime -= delta;
			if (infoTime <= 0) {
				infoMessage = null;
			}
		}
		// The pause popup freezes only an offline game; online, play keeps running underneath it.
		if (exitPopupShown && !isOnlineMatch) {
			return;
		}
		phaseTime += delta;
		switch (phase) {
			case THROW:
				if (isAndroidTurn() && phaseTime >= ANDROID_DELAY) {
					// Android throws start and end at the screen centre, so the dice spins in
					// place.
					startThrow(random.nextInt(6) + 1, screenWidth / 2, screenHeight / 2, screenWidth / 2, screenHeight / 2, true);
				}
				break;
			case ROLLING:
				if (phaseTime >= rollTime) {
					resolveThrow();
				}
				break;
			case MOVING:
				// Several steps may run in one frame when delta is large, and the remainder
				// carries over: with coinMovingSpeed 0.2 and 0.45 seconds built up, two steps run
				// and 0.05 is kept. The phase check stops the loop once stepCoin leaves MOVING.
				while (phase == Phase.MOVING && phaseTime >= data.coinMovingSpeed) {
					phaseTime -= data.coinMovingSpeed;
					stepCoin();
				}
				break;
			default:
				break;
		}
		playEvents();
	}

	// ---- state the renderer reads ----
	Phase getPhase() {
		return phase;
	}

	/** Last thrown value 1-6, 0 before the first throw; while ROLLING the face to show. */
	int getDiceValue() {
		if (phase == Phase.ROLLING && phaseTime < rollTime) {
			// Cycles through the faces 15 times a second, offset by the final value: at phaseTime
			// 0.5 with value 4, (7 + 4) % 6 = 5, so face 6 shows. Once phaseTime reaches rollTime,
			// the real value shows.
			return 1 + ((int) (phaseTime * 15) + diceValue) % 6;
		}
		return diceValue;
	}

	/** The seat whose turn it is is a human (PLAYER) seat played on this device and the phase is THROW. */
	boolean isThisDeviceToThrow() {
		return phase == Phase.THROW && isLocalHumanTurn();
	}

	/** During CHOOSE_COIN: coin 0-3 of the seat to move may be tapped. */
	boolean isCoinMovable(int coin) {
		return phase == Phase.CHOOSE_COIN && isLocalHumanTurn() && movableCoins.contains(coin);
	}

	/** During ASK_CUT the question is for a human on this device. */
	boolean isThisDeviceToAnswerCut() {
		return phase == Phase.ASK_CUT && isLocalHumanTurn();
	}

	/** 0..1 while ROLLING; the throw runs from getThrowFrom() to getThrowTo() (screen pixels, y up). */
	float getRollProgress() {
		return phase == Phase.ROLLING ? Math.min(1, phaseTime / rollTime) : 0;
	}

	float[] getThrowFrom() {
		return throwFrom;
	}

	float[] getThrowTo() {
		return throwTo;
	}

	/** Emoticon 0-5 shown beside that seat, -1 none. */
	int getEmoticon(CoinType coinType) {
		return emoticons[coinType.getValue()];
	}

	boolean isExitPopupShown() {
		return exitPopupShown;
	}

	boolean hasNewMessage() {
		return newMessage;
	}

	/** "Waiting for players...", a disconnect message, or null. */
	String getInfoMessage() {
		return phase == Phase.WAITING_FOR_PLAYERS ? "Waiting for players..." : infoMessage;
	}

	/** Seats in the order they finished (WON), for the game-over panel. */
	List<CoinType> getFinishingOrder() {
		return finishingOrder;
	}

	// ---- actions from the input handling (this device's human) ----
	synchronized void throwDice(float x, float y, float toX, float toY) {
		// Ignored unless it is this device's human's turn to throw with virtual dice; the value is
		// drawn here, not taken from the gesture.
		if (isThisDeviceToThrow() && !data.isRealDice) {
			startThrow(random.nextInt(6) + 1, x, y, toX, toY, true);
		}
	}

	synchronized void realDiceNumberChosen(int value) {
		if (isThisDeviceToThrow() && data.isRealDice && value >= 1 && value <= 6) {
			// A real-dice number skips the rolling animation and resolves at once.
			startThrow(value, screenWidth / 2, screenHeight / 2, screenWidth / 2, screenHeight / 2, false);
		}
	}

	synchronized void coinTapped(int coin) {
		if (isCoinMovable(coin)) {
			chooseCoin(coin);
		}
	}

	synchronized void answerCut(boolean cut) {
		if (isThisDeviceToAnswerCut()) {
			if (isOnlineMatch) {
				// The answer is sent to peers before it is applied, and they receive it as an
				// EVENT_CUT for their own ASK_CUT phase.
				listener.onlineEventRetireCoin(cut);
			}
			resolveCut(cut);
		}
	}

	synchronized void hideExitPopup() {
		exitPopupShown = false;
	}

	synchronized void chatButtonPressed() {
		newMessage = false;
		listener.showChatDialog();
	}

	synchronized void emoticonPicked(int emoticon) {
		// selfSeat stays null until allPlayersJoined() runs.
		if (isOnlineMatch && selfSeat != null) {
			showEmoticon(selfSeat.getValue(), emoticon);
			listener.onlineEventEmoticonsChoosen(selfSeat.getValue(), emoticon);
		}
	}

	// ---- called by the activities ----
	public boolean isGameOver() {
		return phase == Phase.GAME_OVER;
	}

	public synchronized void backPressedByUser() {
		exitPopupShown = !exitPopupShown;
	}

	public synchronized void allPlayersJoined() {
		if (phase != Phase.WAITING_FOR_PLAYERS) {
			return;
		}
		// If several seats are SELF, the last one in TURN_ORDER becomes selfSeat.
		for (CoinType coinType : LudoRules.TURN_ORDER) {
			if (data.getPlayerData(coinType).status == PlayerStatus.SELF) {
				selfSeat = coinType;
			}
		}
		beginTurns();
		// Events that arrived while waiting are replayed now that the first THROW has begun.
		playEvents();
	}

	public synchronized void diceIsThrown(int diceValue, float x, float y, float toX, float toY) {
		// Queued rather than applied, because the throw belongs to a THROW phase that may not have
		// come yet.
		events.add(new float[] { EVENT_DICE, diceValue, x, y, toX, toY });
		playEvents();
	}

	public synchronized void coinIsChoosen(int coin) {
		events.add(new float[] { EVENT_COIN, coin });
		playEvents();
	}

	public synchronized void retireCoin(boolean hasCut) {
		events.add(new float[] { EVENT_CUT, hasCut ? 1 : 0 });
		playEvents();
	}

	public synchronized void emoticonsChoosen(int colourValue, int emoticon) {
		showEmoticon(colourValue, emoticon);
	}

	public synchronized void newMessageHasCome() {
		newMessage = true;
	}

	public synchronized void opponentPlayerGotDisconnected(int colourValue) {
		CoinType coinType = CoinType.values()[colourValue];
		PlayerData seat = data.getPlayerData(coinType);
		// A seat that is no longer playing, or a finished game, is left unchanged, so a repeated
		// notice does nothing.
		if (!seat.isPlaying() || phase == Phase.GAME_OVER) {
			return;
		}
		seat.status = PlayerStatus.NOT_PLAYING;
		infoMessage = seat.name + " got disconnected";
		infoTime = INFO_TIME;
		if (phase == Phase.WAITING_FOR_PLAYERS) {
			return;
		}
		// With fewer than two seats playing, each one still playing is recorded as a winner before
		// the game ends.
		if (LudoRules.playingCount(data) < 2) {
			for (CoinType last : LudoRules.TURN_ORDER) {
				if (data.getPlayerData(last).isPlaying()) {
					seatHasWon(last);
				}
			}
			endGame();
		} else if (data.whoIsTurnNow == coinType) {
			// All queued events are dropped before the turn passes on.
			events.clear();
			nextTurn();
		}
	}

	public synchronized void selfPlayerGotDisconnected() {
		infoMessage = "You got disconnected";
		// infoTime 0 keeps this message up, because update counts down only positive times.
		infoTime = 0;
		endGame();
	}

	// ---- turns ----
	private void beginTurns() {
		// Advances at most once: a starting seat that is not playing is replaced by the next seat.
		if (!data.getPlayerData(data.whoIsTurnNow).isPlaying()) {
			data.whoIsTurnNow = LudoRules.nextSeat(data, data.whoIsTurnNow);
		}
		setPhase(Phase.THROW);
	}

	private void setPhase(Phase phase) {
		this.phase = phase;
		phaseTime = 0;
	}

	private PlayerData currentSeat() {
		return data.getPlayerData(data.whoIsTurnNow);
	}

	private boolean isLocalHumanTurn() {
		PlayerData seat = currentSeat();
		return seat.status == PlayerStatus.SELF && seat.type == PlayerType.PLAYER;
	}

	private boolean isAndroidTurn() {
		PlayerData seat = currentSeat();
		return seat.status == PlayerStatus.SELF && seat.type == PlayerType.SYSTEM;
	}

	private void startThrow(int value, float x, float y, float toX, float toY, boolean roll) {
		PlayerData seat = currentSeat();
		diceValue = value;
		throwFrom[0] = x;
		throwFrom[1] = y;
		throwTo[0] = toX;
		throwTo[1] = toY;
		// The second argument is, online, whether the thrower is on this device, and offline,
		// whether it is a human rather than an Android seat.
		listener.diceIsThrown(value, isOnlineMatch ? seat.status == PlayerStatus.SELF : seat.type == PlayerType.PLAYER);
		// Only seats played on this device broadcast, and that includes Android seats here.
		if (isOnlineMatch && seat.status == PlayerStatus.SELF) {
			listener.onlineEventDiceIsThrown(value, x, y, toX, toY);
		}
		if (data.isSoundEnabled && renderer != null) {
			renderer.playDiceSound();
		}
		if (roll) {
			rollTime = data.isFasterDice ? FASTER_ROLL_TIME : ROLL_TIME;
			setPhase(Phase.ROLLING);
		} else {
			resolveThrow();
		}
	}

	private void resolveThrow() {
		boolean isMagic = diceValue == data.magicDiceNo;
		magicCount = isMagic ? magicCount + 1 : 0;
		// With magicNo3Times off, the third magic throw in a row forfeits the turn: with magic
		// number 6, the throws 6, 6, 6 bring magicCount to 3 and pass the turn without a move.
		if (isMagic && !data.magicNo3Times && magicCount >= 3) {
			nextTurn();
			listener.scoreUpdated(data);
			return;
		}
		movableCoins.clear();
		for (int coin = 0; coin < 4; coin++) {
			// A coin counts as movable when LudoRules gives a target position of 0 or more for
			// this value.
			if (LudoRules.targetPosition(data, data.whoIsTurnNow, coin, diceValue) >= 0) {
				movableCoins.add(coin);
			}
		}
		if (movableCoins.isEmpty()) {
			// With no coin able to move, a magic throw may still earn another throw if the option
			// allows it; otherwise the turn passes.
			if (isMagic && data.canPlayerThrowAgainAfterMagicNo) {
				setPhase(Phase.THROW);
			} else {
				nextTurn();
				listener.scoreUpdated(data);
			}
			return;
		}
		// CHOOSE_COIN is set before any automatic choice, so moveCoin's MOVING replaces it within
		// the same call.
		setPhase(Phase.CHOOSE_COIN);
		if (isAndroidTurn()) {
			chooseCoin(LudoRules.chooseAndroidCoin(data, data.whoIsTurnNow, diceValue, movableCoins, random));
		} else if (isLocalHumanTurn() && movableCoins.size() == 1 && data.autoCoinSelectionEnabled) {
			chooseCoin(movableCoins.get(0));
		}
	}

	/** A coin chosen on this device, by a tap or by itself. */
	private void chooseCoin(int coin) {
		if (isOnlineMatch && currentSeat().status == PlayerStatus.SELF) {
			listener.onlineEventCoinIsChoosen(coin);
		}
		moveCoin(coin);
	}

	private void moveCoin(int coin) {
		movingCoin = coin;
		// Leaving the base always takes exactly one step, whatever was thrown.
		stepsLeft = currentSeat().positions[coin] == GameConstants.LAUNCH_PAD_POSITION ? 1 : diceValue;
		setPhase(Phase.MOVING);
	}

	private void stepCoin() {
		int[] positions = currentSeat().positions;
		positions[movingCoin] = LudoRules.nextPosition(data, data.whoIsTurnNow, positions[movingCoin]);
		if (data.isSoundEnabled && renderer != null) {
			renderer.playMoveSound();
		}
		// Cuts are checked only after the last step, so coins that the moving coin passes over are
		// not affected.
		if (--stepsLeft > 0) {
			return;
		}
		int cell = LudoRules.trackCell(data.whoIsTurnNow, positions[movingCoin]);
		pendingCuts = LudoRules.cuttableCoins(data, data.whoIsTurnNow, cell);
		if (pendingCuts.isEmpty()) {
			finishMove(false);
		} else if (currentSeat().type == PlayerType.PLAYER && data.askPlayerForCuttingOpponentsCoin) {
			setPhase(Phase.ASK_CUT);
		} else {
			resolveCut(true);
		}
	}

	private void resolveCut(boolean cut) {
		if (cut) {
			for (int coin : pendingCuts) {
				data.getPlayerData(CoinType.values()[coin / 4]).positions[coin % 4] = GameConstants.LAUNCH_PAD_POSITION;
			}
			currentSeat().hasCutCoin = true;
		}
		finishMove(cut);
	}

	private void finishMove(boolean hasCut) {
		PlayerData seat = currentSeat();
		boolean hasWon = true;
		for (int position : seat.positions) {
			// A seat wins only when all four of its positions equal HOME_POSITION.
			hasWon &= position == GameConstants.HOME_POSITION;
		}
		if (hasWon) {
			seatHasWon(data.whoIsTurnNow);
		}
		// Checked after the win is recorded, so a win that leaves a single player ends the game.
		if (LudoRules.playingCount(data) < 2) {
			listener.scoreUpdated(data);
			endGame();
			return;
		}
		// A cut or a magic throw earns another throw, unless the seat has just won.
		if (seat.isPlaying() && (hasCut || diceValue == data.magicDiceNo)) {
			setPhase(Phase.THROW);
		} else {
			nextTurn();
		}
		listener.scoreUpdated(data);
	}

	private void seatHasWon(CoinType coinType) {
		PlayerData seat = data.getPlayerData(coinType);
		seat.status = PlayerStatus.WON;
		finishingOrder.add(coinType);
		boolean isOnlineSelf = isOnlineMatch && coinType == selfSeat;
		listener.playerHasWon(coinType, seat.type == PlayerType.SYSTEM, isOnlineSelf);
		if (isOnlineSelf) {
			// The listener gets the number of seats still playing at the moment of the win.
			listener.onlinePlayerSelfHasWon(LudoRules.playingCount(data));
		}
	}

	private void nextTurn() {
		magicCount = 0;
		data.whoIsTurnNow = LudoRules.nextSeat(data, data.whoIsTurnNow);
		setPhase(Phase.THROW);
	}

	private void endGame() {
		setPhase(Phase.GAME_OVER);
		events.clear();
		// gameOver reaches the listener only once, however many times endGame runs.
		if (!gameOverSent) {
			gameOverSent = true;
			listener.gameOver(data);
		}
	}

	private void showEmoticon(int colourValue, int emoticon) {
		emoticons[colourValue] = emoticon;
		emoticonTimes[colourValue] = EMOTICON_TIME;
	}

	/** Replays the received events of the OPPONENT seat whose turn it is, each in its phase. */
	private void playEvents() {
		// Runs only while an OPPONENT seat is to move; meanwhile events wait at the head of the
		// queue.
		while (!events.isEmpty() && currentSeat().status == PlayerStatus.OPPONENT) {
			float[] event = events.getFirst();
			if (event[0] == EVENT_DICE && phase == Phase.THROW) {
				events.removeFirst();
				startThrow((int) event[1], event[2], event[3], event[4], event[5], true);
			} else if (event[0] == EVENT_COIN && phase == Phase.CHOOSE_COIN) {
				events.removeFirst();
				// A coin event for a coin that cannot move is consumed and ignored, which leaves
				// the game in CHOOSE_COIN.
				if (movableCoins.contains((int) event[1])) {
					moveCoin((int) event[1]);
				}
			} else if (event[0] == EVENT_CUT && phase == Phase.ASK_CUT) {
				events.removeFirst();
				resolveCut(event[1] == 1);
			} else {
				// The head event's phase has not come yet, as after a dice event starts ROLLING;
				// update() calls this every frame, so the event is tried again later.
				return;
			}
		}
	}
}
