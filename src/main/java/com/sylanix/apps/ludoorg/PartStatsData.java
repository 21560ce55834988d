/*
 * Plain counters of one match's dice faces, split into this device's player and the other side,
 * plus the flag StatsDialog uses to name that side.
 */
package com.sylanix.apps.ludoorg;

/**
 * Dice outcomes of the match on screen, shown by StatsDialog. "Oppo" counts Android's throws
 * offline and the opponents' throws online.
 */
public class PartStatsData {

	public boolean isOnlineMatch;

	public int diceCountYou1;
	public int diceCountYou2;
	public int diceCountYou3;
	public int diceCountYou4;
	public int diceCountYou5;
	public int diceCountYou6;

	public int diceCountOppo1;
	public int diceCountOppo2;
	public int diceCountOppo3;
	public int diceCountOppo4;
	public int diceCountOppo5;
	public int diceCountOppo6;
}
