/*
 * Holds only public int counters, all starting at zero, with no methods; StatsActivity reads them
 * by name, and nothing here bounds, pairs or resets them.
 */
package com.sylanix.apps.ludoorg;

/**
 * Every statistic kept across games. The play screens count into these fields and save them
 * through LudoApplication's save*StatsData methods; StatsActivity shows them.
 */
public class StatsData {

	// Offline matches: counted once per match, for its first winner
	public int totalOfflineMatchesPlayed;
	public int totalOfflineMatchesWon;
	public int totalOfflineMatchesLost;
	public int totalOfflineMatchesWonGreen;
	public int totalOfflineMatchesWonRed;
	public int totalOfflineMatchesWonBlue;
	public int totalOfflineMatchesWonYellow;

	// Online matches (Play Games and Bluetooth)
	public int totalOnlineMatchesPlayed;
	/**
	 * No online won/lost total exists; StatsActivity shows these per-colour counts and the
	 * finishing places instead.
	 */
	public int totalOnlineMatchesWonGreen;
	public int totalOnlineMatchesWonRed;
	public int totalOnlineMatchesWonBlue;
	public int totalOnlineMatchesWonYellow;
	// The place in which this device's player finished: 1st, 2nd, 3rd
	public int totalOnlineMatchesWon1;
	public int totalOnlineMatchesWon2;
	public int totalOnlineMatchesWon3;

	// Dice outcomes 1-6 offline: the human players ("You") and Android
	public int diceCountOfflineYou1;
	public int diceCountOfflineYou2;
	public int diceCountOfflineYou3;
	public int diceCountOfflineYou4;
	public int diceCountOfflineYou5;
	public int diceCountOfflineYou6;
	/**
	 * The And fields fill the Android column of StatsActivity's offline dice lines, each beside
	 * the You field of the same face.
	 */
	public int diceCountOfflineAnd1;
	public int diceCountOfflineAnd2;
	public int diceCountOfflineAnd3;
	public int diceCountOfflineAnd4;
	public int diceCountOfflineAnd5;
	public int diceCountOfflineAnd6;

	// Dice outcomes 1-6 online: this device's player and the opponents
	public int diceCountOnlineYou1;
	public int diceCountOnlineYou2;
	public int diceCountOnlineYou3;
	public int diceCountOnlineYou4;
	public int diceCountOnlineYou5;
	public int diceCountOnlineYou6;
	/**
	 * The Oppo fields fill the Opponents column of the online dice lines in the same way.
	 */
	public int diceCountOnlineOppo1;
	public int diceCountOnlineOppo2;
	public int diceCountOnlineOppo3;
	public int diceCountOnlineOppo4;
	public int diceCountOnlineOppo5;
	public int diceCountOnlineOppo6;
}
