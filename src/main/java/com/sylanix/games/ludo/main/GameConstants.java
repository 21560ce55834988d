/*
 * Position numbers shared by the game logic, counted per seat from its base.
 */
package com.sylanix.games.ludo.main;

public class GameConstants {

	// A coin waiting in its base
	public static final int LAUNCH_PAD_POSITION = 0;

	// Steps counted from the seat's own start cell: 1 the start cell, 1-51 the shared track,
	// 52-56 the seat's home column, 57 home
	public static final int START_POSITION = 1;
	public static final int LAST_TRACK_POSITION = 51;
	/**
	 * 57 is 56 steps past the start cell and 6 past the last track cell, 51.
	 */
	public static final int HOME_POSITION = 57;
	public static final int TRACK_CELLS = 52;
}
