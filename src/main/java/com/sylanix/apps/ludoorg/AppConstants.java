/*
 * Fixed key strings for one SharedPreferences file, of which LudoApplication reads and writes the
 * game, rate-prompt and statistics keys. Many keys are built by joining strings: a seat key is a
 * colour prefix plus a suffix, and a dice key is a prefix plus the face number. For example,
 * APP_GAME_RED + APP_GAME_SEAT_POSITION + 2 gives APP_GAME_RED_POSITION_2, and
 * APP_STATS_DICE_ONLINE_YOU + 6 gives APP_STATS_DICE_ONLINE_YOU_6. Each string is the stored key
 * itself, so changing one leaves the value saved under the old string unread. Each key must also
 * keep the value type it is written with.
 */
package com.sylanix.apps.ludoorg;

/**
 * Keys of the values kept in SharedPreferences: the launch screen's settings (APP_*), the game in
 * progress (APP_GAME_*), the rate prompt and the statistics (APP_STATS_*).
 */
public class AppConstants {

	// Launch screen settings
	public static final String APP_WHOS_TURN_NOW = "APP_WHOS_TURN_NOW";
	public static final String APP_BOARD_TYPE = "APP_BOARD_TYPE";
	public static final String APP_SOUND_ON = "APP_SOUND_ON";
	public static final String APP_DICE_ROLL_EFFECT = "APP_DICE_ROLL_EFFECT";
	public static final String APP_IS_REAL_DICE = "APP_IS_REAL_DICE";
	public static final String APP_IS_FASTER_DICE = "APP_IS_FASTER_DICE";
	public static final String APP_MULTI_COLOR_DICE = "APP_MULTI_COLOR_DICE";
	public static final String APP_MAGIC_NO = "APP_MAGIC_NO";
	public static final String APP_COIN_MOVE_SPEED = "APP_COIN_MOVE_SPEED";
	public static final String APP_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO = "APP_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO";
	public static final String APP_ASK_PLAYER_FOR_CUTTING_COINS = "APP_ASK_PLAYER_FOR_CUTTING_COINS";
	public static final String APP_STAR_CELLS_ENABLED = "APP_STAR_CELLS_ENABLED";
	public static final String APP_MAGIC_NO_3 = "APP_MAGIC_NO_3";
	public static final String APP_BARRIERS_BEING_ALLOWED = "APP_BARRIERS_BEING_ALLOWED";
	public static final String APP_CAN_ENTER_HOUSE_WITHOUT_CUT = "APP_CAN_ENTER_HOUSE_WITHOUT_CUT";
	public static final String APP_AUTO_SELECT_COINS = "APP_AUTO_SELECT_COINS";
	public static final String APP_ANDROID_STRATEGY_LEVEL = "APP_ANDROID_STRATEGY_LEVEL";

	/**
	 * Three keys per colour follow the same name, type and status pattern as the APP_GAME_ seat
	 * suffixes, but are written out in full rather than built from a prefix.
	 */
	public static final String APP_GREEN_PLAYER_NAME = "APP_GREEN_PLAYER_NAME";
	public static final String APP_GREEN_PLAYER_TYPE = "APP_GREEN_PLAYER_TYPE";
	public static final String APP_GREEN_PLAYER_STATUS = "APP_GREEN_PLAYER_STATUS";
	public static final String APP_RED_PLAYER_NAME = "APP_RED_PLAYER_NAME";
	public static final String APP_RED_PLAYER_TYPE = "APP_RED_PLAYER_TYPE";
	public static final String APP_RED_PLAYER_STATUS = "APP_RED_PLAYER_STATUS";
	public static final String APP_BLUE_PLAYER_NAME = "APP_BLUE_PLAYER_NAME";
	public static final String APP_BLUE_PLAYER_TYPE = "APP_BLUE_PLAYER_TYPE";
	public static final String APP_BLUE_PLAYER_STATUS = "APP_BLUE_PLAYER_STATUS";
	public static final String APP_YELLOW_PLAYER_NAME = "APP_YELLOW_PLAYER_NAME";
	public static final String APP_YELLOW_PLAYER_TYPE = "APP_YELLOW_PLAYER_TYPE";
	public static final String APP_YELLOW_PLAYER_STATUS = "APP_YELLOW_PLAYER_STATUS";

	// Game in progress. A seat's keys are its prefix followed by one of the APP_GAME_SEAT_* suffixes,
	// the coin positions by APP_GAME_SEAT_POSITION and the coin index 0-3.
	public static final String APP_GAME_GREEN = "APP_GAME_GREEN";
	/**
	 * Seat prefixes; LudoApplication uses them only joined to one of the suffixes below.
	 */
	public static final String APP_GAME_RED = "APP_GAME_RED";
	public static final String APP_GAME_BLUE = "APP_GAME_BLUE";
	public static final String APP_GAME_YELLOW = "APP_GAME_YELLOW";
	/**
	 * The suffixes start with an underscore so that prefix plus suffix reads as one key, such as
	 * APP_GAME_GREEN_NAME.
	 */
	public static final String APP_GAME_SEAT_NAME = "_NAME";
	public static final String APP_GAME_SEAT_TYPE = "_TYPE";
	public static final String APP_GAME_SEAT_STATUS = "_STATUS";
	/**
	 * Ends in an underscore because loadPlayerData and putPlayerData append the coin index, giving
	 * one key per entry of the seat's positions array.
	 */
	public static final String APP_GAME_SEAT_POSITION = "_POSITION_";
	public static final String APP_GAME_SEAT_HAS_CUT = "_HAS_CUT";

	/**
	 * These are the same settings as the launch-screen keys above, under an APP_GAME_ prefix, so
	 * saving the game in progress never overwrites the launch screen's stored choices.
	 */
	public static final String APP_GAME_WHOS_TURN_NOW = "APP_GAME_WHOS_TURN_NOW";
	public static final String APP_GAME_BOARD_TYPE = "APP_GAME_BOARD_TYPE";
	public static final String APP_GAME_SOUND_ON = "APP_GAME_SOUND_ON";
	public static final String APP_GAME_DICE_ROLL_EFFECT = "APP_GAME_DICE_ROLL_EFFECT";
	public static final String APP_GAME_IS_FASTER_DICE = "APP_GAME_IS_FASTER_DICE";
	public static final String APP_GAME_IS_REAL_DICE = "APP_GAME_IS_REAL_DICE";
	public static final String APP_GAME_MULTI_COLOR_DICE = "APP_GAME_MULTI_COLOR_DICE";
	public static final String APP_GAME_MAGIC_NO = "APP_GAME_MAGIC_NO";
	/**
	 * The only float key: it is written with putFloat and read with getFloat. SharedPreferences
	 * throws ClassCastException when a key holds a different type from the one the getter asks
	 * for, so no key here may change the type it is stored as.
	 */
	public static final String APP_GAME_COIN_MOVE_SPEED = "APP_GAME_COIN_MOVE_SPEED";
	public static final String APP_GAME_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO = "APP_GAME_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO";
	public static final String APP_GAME_ASK_PLAYER_FOR_CUTTING_COINS = "APP_GAME_ASK_PLAYER_FOR_CUTTING_COINS";
	public static final String APP_GAME_STAR_CELLS_ENABLED = "APP_GAME_STAR_CELLS_ENABLED";
	public static final String APP_GAME_MAGIC_NO_3 = "APP_GAME_MAGIC_NO_3";
	public static final String APP_GAME_BARRIERS_BEING_ALLOWED = "APP_GAME_BARRIERS_BEING_ALLOWED";
	public static final String APP_GAME_CAN_ENTER_HOUSE_WITHOUT_CUT = "APP_GAME_CAN_ENTER_HOUSE_WITHOUT_CUT";
	/**
	 * Written as an int and cast back to short when loaded.
	 */
	public static final String APP_GAME_ANDROID_STRATEGY_LEVEL = "APP_GAME_ANDROID_STRATEGY_LEVEL";
	public static final String APP_GAME_AUTO_SELECT_COINS = "APP_GAME_AUTO_SELECT_COINS";

	// Rate prompt and leaderboard
	public static final String APP_TOTAL_TIMES_PLAYED = "APP_TOTAL_TIMES_PLAYED";
	/**
	 * Once either flag is true, canRatingNowShown stays false whatever the APP_TOTAL_TIMES_PLAYED
	 * count above says; nothing in LudoApplication sets them back.
	 */
	public static final String APP_USER_RATED = "APP_USER_RATED";
	public static final String APP_USER_DENIED = "APP_USER_DENIED";
	/**
	 * Grows by the pendingPlayers of each saveTotalWinsData call.
	 */
	public static final String APP_TOTAL_WINS = "APP_TOTAL_WINS";

	// Statistics
	public static final String APP_STATS_OFFLINE_PLAYED = "APP_STATS_OFFLINE_PLAYED";
	/**
	 * Every statistics key is read with a default of 0, so a counter that was never written loads
	 * as zero.
	 */
	public static final String APP_STATS_OFFLINE_WON = "APP_STATS_OFFLINE_WON";
	public static final String APP_STATS_OFFLINE_LOST = "APP_STATS_OFFLINE_LOST";
	public static final String APP_STATS_OFFLINE_WON_GREEN = "APP_STATS_OFFLINE_WON_GREEN";
	public static final String APP_STATS_OFFLINE_WON_RED = "APP_STATS_OFFLINE_WON_RED";
	public static final String APP_STATS_OFFLINE_WON_BLUE = "APP_STATS_OFFLINE_WON_BLUE";
	public static final String APP_STATS_OFFLINE_WON_YELLOW = "APP_STATS_OFFLINE_WON_YELLOW";
	/**
	 * Online play has no lost counter, and its per-place counts below are saved by a different
	 * method from these.
	 */
	public static final String APP_STATS_ONLINE_PLAYED = "APP_STATS_ONLINE_PLAYED";
	public static final String APP_STATS_ONLINE_WON_GREEN = "APP_STATS_ONLINE_WON_GREEN";
	public static final String APP_STATS_ONLINE_WON_RED = "APP_STATS_ONLINE_WON_RED";
	public static final String APP_STATS_ONLINE_WON_BLUE = "APP_STATS_ONLINE_WON_BLUE";
	public static final String APP_STATS_ONLINE_WON_YELLOW = "APP_STATS_ONLINE_WON_YELLOW";
	/**
	 * Counts of online finishes in first, second and third place, saved by
	 * saveCoinWinningStatsData rather than saveMatchWinningStatsData.
	 */
	public static final String APP_STATS_ONLINE_WON_1 = "APP_STATS_ONLINE_WON_1";
	public static final String APP_STATS_ONLINE_WON_2 = "APP_STATS_ONLINE_WON_2";
	public static final String APP_STATS_ONLINE_WON_3 = "APP_STATS_ONLINE_WON_3";
	// Dice outcomes: each prefix followed by the dice number 1-6
	public static final String APP_STATS_DICE_OFFLINE_YOU = "APP_STATS_DICE_OFFLINE_YOU_";
	/**
	 * Appending a face number gives keys such as APP_STATS_DICE_OFFLINE_ANDROID_4, which is why
	 * each prefix ends in an underscore.
	 */
	public static final String APP_STATS_DICE_OFFLINE_ANDROID = "APP_STATS_DICE_OFFLINE_ANDROID_";
	public static final String APP_STATS_DICE_ONLINE_YOU = "APP_STATS_DICE_ONLINE_YOU_";
	public static final String APP_STATS_DICE_ONLINE_OPPONENTS = "APP_STATS_DICE_ONLINE_OPPONENTS_";
}
