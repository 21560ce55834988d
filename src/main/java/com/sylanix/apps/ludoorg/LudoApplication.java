/*
 * Application object created once per process, so its gameData and statsData are the single copies
 * that every screen works on. The game in progress is saved through putGameData, which
 * saveGameData and saveGameOverData share, and comes back through loadGameData; both use the
 * APP_GAME_* keys with per-seat prefixes. Statistics load all at once but save in four groups,
 * each writing only its own keys, so the in-memory counts must be loaded before any group is
 * saved. The rate prompt reads a play count, two flags and a fixed threshold, and the Bluetooth
 * helpers only query the default adapter.
 */
package com.sylanix.apps.ludoorg;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;

import com.sylanix.apps.ludoorg.gpgs.GameHelper;
import com.sylanix.games.ludo.main.GameConstants;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.BoardType;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerData;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds what the screens share: the game in progress, the statistics and the Play Games helper.
 * The game in progress, the statistics and the rate prompt's counts are kept in the same
 * SharedPreferences file as the launch screen's settings.
 */
public class LudoApplication extends Application {

	/**
	 * The same file holds the launch screen's settings; with a different name, every stored value
	 * would be read from an empty file.
	 */
	private static final String PREFERENCES_NAME = "sylanix.ludonew.pref";

	// Games played since the rate prompt was last answered with Remind Later, before it shows again
	private static final int GAMES_BEFORE_RATING = 5;

	/**
	 * The load and save methods below work on these same objects, so anything changed through them
	 * is saved exactly as it stands.
	 */
	public GameData gameData;
	public StatsData statsData;
	/**
	 * Not assigned in this class, so it is null until another class sets it.
	 */
	public GameHelper gpgsHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so these objects exist
		// whenever a screen reads them.
		gameData = new GameData();
		statsData = new StatsData();
	}

	private SharedPreferences getPreferences() {
		// getSharedPreferences returns the same instance for the same name within a process, so
		// calling this every time does not reload the file.
		return getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
	}

	/**************************************************************************
	*							Game in progress						  	*
	**************************************************************************/

	public void loadGameData() {
		SharedPreferences appSettings = getPreferences();

		// Each seat reads its own keys by prefix; see loadPlayerData.
		loadPlayerData(appSettings, AppConstants.APP_GAME_GREEN, gameData.greenPlayerData);
		loadPlayerData(appSettings, AppConstants.APP_GAME_RED, gameData.redPlayerData);
		loadPlayerData(appSettings, AppConstants.APP_GAME_BLUE, gameData.bluePlayerData);
		loadPlayerData(appSettings, AppConstants.APP_GAME_YELLOW, gameData.yellowPlayerData);

		// Every getter falls back to gameData's current value, so a missing key leaves a field
		// unchanged, and on a first run the fresh GameData stays as built. Enum fields store
		// getValue and are read back as an index into values(), which works only while getValue
		// equals that index; a stored number out of range throws ArrayIndexOutOfBoundsException.
		gameData.whoIsTurnNow = CoinType.values()[appSettings.getInt(AppConstants.APP_GAME_WHOS_TURN_NOW, gameData.whoIsTurnNow.getValue())];
		gameData.boardType = BoardType.values()[appSettings.getInt(AppConstants.APP_GAME_BOARD_TYPE, gameData.boardType.getValue())];
		gameData.isSoundEnabled = appSettings.getBoolean(AppConstants.APP_GAME_SOUND_ON, gameData.isSoundEnabled);
		gameData.isFlingEffectEnabled = appSettings.getBoolean(AppConstants.APP_GAME_DICE_ROLL_EFFECT, gameData.isFlingEffectEnabled);
		gameData.isFasterDice = appSettings.getBoolean(AppConstants.APP_GAME_IS_FASTER_DICE, gameData.isFasterDice);
		gameData.isRealDice = appSettings.getBoolean(AppConstants.APP_GAME_IS_REAL_DICE, gameData.isRealDice);
		gameData.isMultiColorDice = appSettings.getBoolean(AppConstants.APP_GAME_MULTI_COLOR_DICE, gameData.isMultiColorDice);
		gameData.magicDiceNo = appSettings.getInt(AppConstants.APP_GAME_MAGIC_NO, gameData.magicDiceNo);
		// Read with getFloat to match the putFloat in putGameData.
		gameData.coinMovingSpeed = appSettings.getFloat(AppConstants.APP_GAME_COIN_MOVE_SPEED, gameData.coinMovingSpeed);
		gameData.canPlayerThrowAgainAfterMagicNo = appSettings.getBoolean(AppConstants.APP_GAME_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO, gameData.canPlayerThrowAgainAfterMagicNo);
		gameData.askPlayerForCuttingOpponentsCoin = appSettings.getBoolean(AppConstants.APP_GAME_ASK_PLAYER_FOR_CUTTING_COINS, gameData.askPlayerForCuttingOpponentsCoin);
		gameData.areStarCellsEnabled = appSettings.getBoolean(AppConstants.APP_GAME_STAR_CELLS_ENABLED, gameData.areStarCellsEnabled);
		gameData.magicNo3Times = appSettings.getBoolean(AppConstants.APP_GAME_MAGIC_NO_3, gameData.magicNo3Times);
		gameData.areBarriersBeingAllowed = appSettings.getBoolean(AppConstants.APP_GAME_BARRIERS_BEING_ALLOWED, gameData.areBarriersBeingAllowed);
		gameData.canEnterHouseWithoutCutting = appSettings.getBoolean(AppConstants.APP_GAME_CAN_ENTER_HOUSE_WITHOUT_CUT, gameData.canEnterHouseWithoutCutting);
		// Stored as an int and narrowed back to short; since putGameData writes a short, the value
		// comes back exactly.
		gameData.androidStrageyLevel = (short) appSettings.getInt(AppConstants.APP_GAME_ANDROID_STRATEGY_LEVEL, gameData.androidStrageyLevel);
		gameData.autoCoinSelectionEnabled = appSettings.getBoolean(AppConstants.APP_GAME_AUTO_SELECT_COINS, gameData.autoCoinSelectionEnabled);
	}

	private void loadPlayerData(SharedPreferences appSettings, String seatKey, PlayerData playerData) {
		playerData.name = appSettings.getString(seatKey + AppConstants.APP_GAME_SEAT_NAME, playerData.name);
		// Same index rule as the game-wide enums: the stored getValue must be a valid position in
		// values().
		playerData.type = PlayerType.values()[appSettings.getInt(seatKey + AppConstants.APP_GAME_SEAT_TYPE, playerData.type.getValue())];
		playerData.status = PlayerStatus.values()[appSettings.getInt(seatKey + AppConstants.APP_GAME_SEAT_STATUS, playerData.status.getValue())];
		// One key per coin index, so a seat with four coins uses _POSITION_0 to _POSITION_3.
		for (int i = 0; i < playerData.positions.length; i++) {
			playerData.positions[i] = appSettings.getInt(seatKey + AppConstants.APP_GAME_SEAT_POSITION + i, playerData.positions[i]);
		}
		playerData.hasCutCoin = appSettings.getBoolean(seatKey + AppConstants.APP_GAME_SEAT_HAS_CUT, playerData.hasCutCoin);
	}

	public void saveGameData() {
		// Writes everything in gameData, seats and rules included, in one edit.
		SharedPreferences.Editor editor = getPreferences().edit();
		putGameData(editor, gameData);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * Shared by saveGameData and saveGameOverData, so a key added to loadGameData must also be
	 * added here, or it is never saved.
	 */
	private void putGameData(SharedPreferences.Editor editor, GameData data) {
		putPlayerData(editor, AppConstants.APP_GAME_GREEN, data.greenPlayerData);
		putPlayerData(editor, AppConstants.APP_GAME_RED, data.redPlayerData);
		putPlayerData(editor, AppConstants.APP_GAME_BLUE, data.bluePlayerData);
		putPlayerData(editor, AppConstants.APP_GAME_YELLOW, data.yellowPlayerData);

		// Stored as getValue, which loadGameData uses as an index into values().
		editor.putInt(AppConstants.APP_GAME_WHOS_TURN_NOW, data.whoIsTurnNow.getValue());
		editor.putInt(AppConstants.APP_GAME_BOARD_TYPE, data.boardType.getValue());
		editor.putBoolean(AppConstants.APP_GAME_SOUND_ON, data.isSoundEnabled);
		editor.putBoolean(AppConstants.APP_GAME_DICE_ROLL_EFFECT, data.isFlingEffectEnabled);
		editor.putBoolean(AppConstants.APP_GAME_IS_FASTER_DICE, data.isFasterDice);
		editor.putBoolean(AppConstants.APP_GAME_IS_REAL_DICE, data.isRealDice);
		editor.putBoolean(AppConstants.APP_GAME_MULTI_COLOR_DICE, data.isMultiColorDice);
		editor.putInt(AppConstants.APP_GAME_MAGIC_NO, data.magicDiceNo);
		editor.putFloat(AppConstants.APP_GAME_COIN_MOVE_SPEED, data.coinMovingSpeed);
		editor.putBoolean(AppConstants.APP_GAME_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO, data.canPlayerThrowAgainAfterMagicNo);
		editor.putBoolean(AppConstants.APP_GAME_ASK_PLAYER_FOR_CUTTING_COINS, data.askPlayerForCuttingOpponentsCoin);
		editor.putBoolean(AppConstants.APP_GAME_STAR_CELLS_ENABLED, data.areStarCellsEnabled);
		editor.putBoolean(AppConstants.APP_GAME_MAGIC_NO_3, data.magicNo3Times);
		editor.putBoolean(AppConstants.APP_GAME_BARRIERS_BEING_ALLOWED, data.areBarriersBeingAllowed);
		editor.putBoolean(AppConstants.APP_GAME_CAN_ENTER_HOUSE_WITHOUT_CUT, data.canEnterHouseWithoutCutting);
		editor.putInt(AppConstants.APP_GAME_ANDROID_STRATEGY_LEVEL, data.androidStrageyLevel);
		editor.putBoolean(AppConstants.APP_GAME_AUTO_SELECT_COINS, data.autoCoinSelectionEnabled);
	}

	/**
	 * Mirror of loadPlayerData: the keys written here must be the same ones read there.
	 */
	private void putPlayerData(SharedPreferences.Editor editor, String seatKey, PlayerData playerData) {
		editor.putString(seatKey + AppConstants.APP_GAME_SEAT_NAME, playerData.name);
		editor.putInt(seatKey + AppConstants.APP_GAME_SEAT_TYPE, playerData.type.getValue());
		editor.putInt(seatKey + AppConstants.APP_GAME_SEAT_STATUS, playerData.status.getValue());
		for (int i = 0; i < playerData.positions.length; i++) {
			editor.putInt(seatKey + AppConstants.APP_GAME_SEAT_POSITION + i, playerData.positions[i]);
		}
		editor.putBoolean(seatKey + AppConstants.APP_GAME_SEAT_HAS_CUT, playerData.hasCutCoin);
	}

	/**
	 * Puts every coin back in its base, in memory only; seats and rules stay.
	 */
	public void resetGameData() {
		// Nothing is committed; the stored game changes only at the next save.
		resetCoins(gameData);
	}

	/**
	 * Calls reset on each of the four seats of the given data, which may be gameData or a
	 * duplicate of it.
	 */
	private void resetCoins(GameData data) {
		data.greenPlayerData.reset();
		data.redPlayerData.reset();
		data.bluePlayerData.reset();
		data.yellowPlayerData.reset();
	}

	/**
	 * The loaded game is unfinished when a coin has left its base and more than one seat is still
	 * playing.
	 */
	public boolean isLastPlayedGamePending() {
		int playingSeats = 0;
		boolean isCoinOut = false;

		// Coins of every seat are checked for one off the launch pad, whether the seat is playing
		// or not.
		for (CoinType coinType : CoinType.values()) {
			PlayerData playerData = gameData.getPlayerData(coinType);
			// isPlaying alone decides whether a seat counts toward the more-than-one condition.
			if (playerData.isPlaying()) {
				playingSeats++;
			}
			for (int position : playerData.positions) {
				if (position != GameConstants.LAUNCH_PAD_POSITION) {
					isCoinOut = true;
				}
			}
		}

		// Two playing seats with every coin on LAUNCH_PAD_POSITION give false, and moving one coin
		// makes it true; with a single playing seat it stays false however far the coins have
		// gone.
		return isCoinOut && playingSeats > 1;
	}

	/**
	 * Counts a game played for the rate prompt. gameType 1 is a finished offline game: the saved
	 * game is cleared, while the finished board in memory stays as it is.
	 */
	public void saveGameOverData(int gameType) {
		SharedPreferences appSettings = getPreferences();
		SharedPreferences.Editor editor = appSettings.edit();

		// Reads and writes in one edit; with no stored count, the default 0 makes the first
		// finished game count 1.
		editor.putInt(AppConstants.APP_TOTAL_TIMES_PLAYED, appSettings.getInt(AppConstants.APP_TOTAL_TIMES_PLAYED, 0) + 1);

		// Other game types only add to the count.
		if (gameType == 1) {
			GameData finishedGameData = gameData.getDuplicateData();
			// The reset runs on what getDuplicateData returns, never on gameData itself.
			resetCoins(finishedGameData);
			// Its seats and rules are saved with it, so a later loadGameData gets the finished
			// game's settings with the coins as resetCoins left them.
			putGameData(editor, finishedGameData);
		}

		// One commit stores the count and the cleared game together.
		editor.commit();
	}

	/**************************************************************************
	*							Rate prompt and total wins					  	*
	**************************************************************************/

	public boolean canRatingNowShown() {
		// Each call reads the current stored values, so a flag set just before already counts.
		SharedPreferences appSettings = getPreferences();

		// All three conditions must hold: with neither flag set, 4 games give false and 5 or more
		// give true.
		return !appSettings.getBoolean(AppConstants.APP_USER_RATED, false)
				&& !appSettings.getBoolean(AppConstants.APP_USER_DENIED, false)
				&& appSettings.getInt(AppConstants.APP_TOTAL_TIMES_PLAYED, 0) >= GAMES_BEFORE_RATING;
	}

	public void setUserRated() {
		// This flag and APP_USER_DENIED are never cleared by any method here.
		getPreferences().edit().putBoolean(AppConstants.APP_USER_RATED, true).commit();
	}

	public void setUserDenied() {
		getPreferences().edit().putBoolean(AppConstants.APP_USER_DENIED, true).commit();
	}

	public void resetTotalTimesPlayed() {
		// Puts the count back to 0, so the prompt waits another GAMES_BEFORE_RATING games, unless
		// a flag is set by then.
		getPreferences().edit().putInt(AppConstants.APP_TOTAL_TIMES_PLAYED, 0).commit();
	}

	/**
	 * Finishing an online match ahead of pendingPlayers players adds that many wins.
	 */
	public void saveTotalWinsData(int pendingPlayers) {
		// Reads and writes in two separate preference calls; for example, 7 stored wins and
		// pendingPlayers 2 give 9.
		setTotalWins(getTotalWins() + pendingPlayers);
	}

	public int getTotalWins() {
		return getPreferences().getInt(AppConstants.APP_TOTAL_WINS, 0);
	}

	/**
	 * Overwrites the stored total; saveTotalWinsData builds on it.
	 */
	public void setTotalWins(int totalWins) {
		getPreferences().edit().putInt(AppConstants.APP_TOTAL_WINS, totalWins).commit();
	}

	/**************************************************************************
	*								Statistics							  	*
	**************************************************************************/

	public void loadStatsData() {
		// Replaces every statsData counter with its stored value, discarding any unsaved changes
		// in memory.
		SharedPreferences appSettings = getPreferences();

		// Every counter defaults to 0 when its key was never written.
		statsData.totalOfflineMatchesPlayed = appSettings.getInt(AppConstants.APP_STATS_OFFLINE_PLAYED, 0);
		statsData.totalOfflineMatchesWon = appSettings.getInt(AppConstants.APP_STATS_OFFLINE_WON, 0);
		statsData.totalOfflineMatchesLost = appSettings.getInt(AppConstants.APP_STATS_OFFLINE_LOST, 0);
		statsData.totalOfflineMatchesWonGreen = appSettings.getInt(AppConstants.APP_STATS_OFFLINE_WON_GREEN, 0);
		statsData.totalOfflineMatchesWonRed = appSettings.getInt(AppConstants.APP_STATS_OFFLINE_WON_RED, 0);
		statsData.totalOfflineMatchesWonBlue = appSettings.getInt(AppConstants.APP_STATS_OFFLINE_WON_BLUE, 0);
		statsData.totalOfflineMatchesWonYellow = appSettings.getInt(AppConstants.APP_STATS_OFFLINE_WON_YELLOW, 0);

		statsData.totalOnlineMatchesPlayed = appSettings.getInt(AppConstants.APP_STATS_ONLINE_PLAYED, 0);
		statsData.totalOnlineMatchesWonGreen = appSettings.getInt(AppConstants.APP_STATS_ONLINE_WON_GREEN, 0);
		statsData.totalOnlineMatchesWonRed = appSettings.getInt(AppConstants.APP_STATS_ONLINE_WON_RED, 0);
		statsData.totalOnlineMatchesWonBlue = appSettings.getInt(AppConstants.APP_STATS_ONLINE_WON_BLUE, 0);
		statsData.totalOnlineMatchesWonYellow = appSettings.getInt(AppConstants.APP_STATS_ONLINE_WON_YELLOW, 0);
		statsData.totalOnlineMatchesWon1 = appSettings.getInt(AppConstants.APP_STATS_ONLINE_WON_1, 0);
		statsData.totalOnlineMatchesWon2 = appSettings.getInt(AppConstants.APP_STATS_ONLINE_WON_2, 0);
		statsData.totalOnlineMatchesWon3 = appSettings.getInt(AppConstants.APP_STATS_ONLINE_WON_3, 0);

		// Dice keys are the prefix plus the face number, so this one reads
		// APP_STATS_DICE_OFFLINE_YOU_1.
		statsData.diceCountOfflineYou1 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 1, 0);
		statsData.diceCountOfflineYou2 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 2, 0);
		statsData.diceCountOfflineYou3 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 3, 0);
		statsData.diceCountOfflineYou4 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 4, 0);
		statsData.diceCountOfflineYou5 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 5, 0);
		statsData.diceCountOfflineYou6 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 6, 0);
		statsData.diceCountOfflineAnd1 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 1, 0);
		statsData.diceCountOfflineAnd2 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 2, 0);
		statsData.diceCountOfflineAnd3 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 3, 0);
		statsData.diceCountOfflineAnd4 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 4, 0);
		statsData.diceCountOfflineAnd5 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 5, 0);
		statsData.diceCountOfflineAnd6 = appSettings.getInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 6, 0);

		statsData.diceCountOnlineYou1 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 1, 0);
		statsData.diceCountOnlineYou2 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 2, 0);
		statsData.diceCountOnlineYou3 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 3, 0);
		statsData.diceCountOnlineYou4 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 4, 0);
		statsData.diceCountOnlineYou5 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 5, 0);
		statsData.diceCountOnlineYou6 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 6, 0);
		statsData.diceCountOnlineOppo1 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 1, 0);
		statsData.diceCountOnlineOppo2 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 2, 0);
		statsData.diceCountOnlineOppo3 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 3, 0);
		statsData.diceCountOnlineOppo4 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 4, 0);
		statsData.diceCountOnlineOppo5 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 5, 0);
		statsData.diceCountOnlineOppo6 = appSettings.getInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 6, 0);
	}

	/**
	 * Matches played, won and lost, and won per colour, offline and online.
	 */
	public void saveMatchWinningStatsData() {
		SharedPreferences.Editor editor = getPreferences().edit();

		// Writes the counts as they are in statsData, so loadStatsData must run first, or
		// statsData's initial values replace the stored totals.
		editor.putInt(AppConstants.APP_STATS_OFFLINE_PLAYED, statsData.totalOfflineMatchesPlayed);
		editor.putInt(AppConstants.APP_STATS_OFFLINE_WON, statsData.totalOfflineMatchesWon);
		editor.putInt(AppConstants.APP_STATS_OFFLINE_LOST, statsData.totalOfflineMatchesLost);
		editor.putInt(AppConstants.APP_STATS_OFFLINE_WON_GREEN, statsData.totalOfflineMatchesWonGreen);
		editor.putInt(AppConstants.APP_STATS_OFFLINE_WON_RED, statsData.totalOfflineMatchesWonRed);
		editor.putInt(AppConstants.APP_STATS_OFFLINE_WON_BLUE, statsData.totalOfflineMatchesWonBlue);
		editor.putInt(AppConstants.APP_STATS_OFFLINE_WON_YELLOW, statsData.totalOfflineMatchesWonYellow);

		editor.putInt(AppConstants.APP_STATS_ONLINE_PLAYED, statsData.totalOnlineMatchesPlayed);
		editor.putInt(AppConstants.APP_STATS_ONLINE_WON_GREEN, statsData.totalOnlineMatchesWonGreen);
		editor.putInt(AppConstants.APP_STATS_ONLINE_WON_RED, statsData.totalOnlineMatchesWonRed);
		editor.putInt(AppConstants.APP_STATS_ONLINE_WON_BLUE, statsData.totalOnlineMatchesWonBlue);
		editor.putInt(AppConstants.APP_STATS_ONLINE_WON_YELLOW, statsData.totalOnlineMatchesWonYellow);

		editor.commit();
	}

	/**
	 * The place this device's player finished in online: 1st, 2nd, 3rd.
	 */
	public void saveCoinWinningStatsData() {
		// Saves only the three place counts; the other online counts go through
		// saveMatchWinningStatsData.
		SharedPreferences.Editor editor = getPreferences().edit();

		editor.putInt(AppConstants.APP_STATS_ONLINE_WON_1, statsData.totalOnlineMatchesWon1);
		editor.putInt(AppConstants.APP_STATS_ONLINE_WON_2, statsData.totalOnlineMatchesWon2);
		editor.putInt(AppConstants.APP_STATS_ONLINE_WON_3, statsData.totalOnlineMatchesWon3);

		editor.commit();
	}

	public void saveDiceOutcomesOfflineStatsData() {
		SharedPreferences.Editor editor = getPreferences().edit();

		// Offline dice counts for both sides; the online ones are saved separately by
		// saveDiceOutcomesOnlineStatsData.
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 1, statsData.diceCountOfflineYou1);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 2, statsData.diceCountOfflineYou2);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 3, statsData.diceCountOfflineYou3);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 4, statsData.diceCountOfflineYou4);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 5, statsData.diceCountOfflineYou5);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_YOU + 6, statsData.diceCountOfflineYou6);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 1, statsData.diceCountOfflineAnd1);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 2, statsData.diceCountOfflineAnd2);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 3, statsData.diceCountOfflineAnd3);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 4, statsData.diceCountOfflineAnd4);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 5, statsData.diceCountOfflineAnd5);
		editor.putInt(AppConstants.APP_STATS_DICE_OFFLINE_ANDROID + 6, statsData.diceCountOfflineAnd6);

		editor.commit();
	}

	public void saveDiceOutcomesOnlineStatsData() {
		SharedPreferences.Editor editor = getPreferences().edit();

		// Same layout as the offline method, using the online prefixes.
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 1, statsData.diceCountOnlineYou1);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 2, statsData.diceCountOnlineYou2);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 3, statsData.diceCountOnlineYou3);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 4, statsData.diceCountOnlineYou4);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 5, statsData.diceCountOnlineYou5);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_YOU + 6, statsData.diceCountOnlineYou6);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 1, statsData.diceCountOnlineOppo1);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 2, statsData.diceCountOnlineOppo2);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 3, statsData.diceCountOnlineOppo3);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 4, statsData.diceCountOnlineOppo4);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 5, statsData.diceCountOnlineOppo5);
		editor.putInt(AppConstants.APP_STATS_DICE_ONLINE_OPPONENTS + 6, statsData.diceCountOnlineOppo6);

		editor.commit();
	}

	/**************************************************************************
	*								Bluetooth							  	*
	**************************************************************************/

	public boolean isBluetoothAvailable() {
		// getDefaultAdapter returns null on a device without Bluetooth.
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The null check comes first, so a device without Bluetooth gives false instead of
		// throwing.
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	/**
	 * The devices paired with this one; empty when the device has no Bluetooth.
	 */
	public Set<BluetoothDevice> getPairedDevices() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			// A new empty set rather than null, so callers can iterate without a check.
			return new HashSet<BluetoothDevice>();
		}
		return bluetoothAdapter.getBondedDevices();
	}

	/**
	 * The player name of this device in a Bluetooth match: its device name, cut to its first 11
	 * characters when longer than 12 as a seat name is, or "Player" when it has none.
	 */
	public String getBTSelfName(String deviceName) {
		// Checked before the length test, so a null name never reaches length().
		if (deviceName == null || deviceName.length() == 0) {
			return "Player";
		}
		// A 12-character name is kept whole, while a 13-character one becomes its first 11, since
		// substring's end index is exclusive.
		if (deviceName.length() > 12) {
			return deviceName.substring(0, 11);
		}
		return deviceName;
	}
}
