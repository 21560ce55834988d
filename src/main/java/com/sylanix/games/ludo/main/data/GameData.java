/*
 * Holds the four seats, whose turn it is, and the rule and display settings. Copies come in two
 * kinds: getDuplicateData makes a full independent copy, and getBluetoothData/setBluetoothData
 * exchange only the rules, turn and seats with Bluetooth guests. Both kinds are built on
 * copyRulesFrom and PlayerData.copyFrom.
 */
package com.sylanix.games.ludo.main.data;

import com.sylanix.games.ludo.main.GameConstants;

/**
 * Seats and settings of one game. Each enum's getValue() is its position in values(), as the
 * launch screen rebuilds them by index from the saved ints.
 */
public class GameData {

	/**
	 * The constant order is the saved and sent format: YELLOW is 0, GREEN 1, RED 2, BLUE 3, so
	 * reordering or inserting changes what old values mean.
	 */
	public enum CoinType {
		YELLOW, GREEN, RED, BLUE;

		public int getValue() {
			return ordinal();
		}
	}

	public enum PlayerType {
		PLAYER, SYSTEM, NONE;

		public int getValue() {
			return ordinal();
		}
	}

	public enum PlayerStatus {
		SELF, OPPONENT, WON, NOT_PLAYING;

		public int getValue() {
			return ordinal();
		}
	}

	public enum BoardType {
		WOOD, PAPER, WHITE;

		public int getValue() {
			return ordinal();
		}
	}

	public static class PlayerData {
		public String name = "";
		public PlayerType type = PlayerType.NONE;
		public PlayerStatus status = PlayerStatus.NOT_PLAYING;
		/**
		 * One position per coin, 0 meaning in base; each value must fit in a byte for GameDataBT.
		 */
		public int[] positions = new int[4];
		public boolean hasCutCoin = false;

		public void setData(String name, PlayerType type, PlayerStatus status) {
			this.name = name;
			this.type = type;
			this.status = status;
		}

		/**
		 * Sends all four coins back to base and clears the cut flag, leaving name, type and status
		 * alone.
		 */
		public void reset() {
			for (int i = 0; i < positions.length; i++) {
				positions[i] = GameConstants.LAUNCH_PAD_POSITION;
			}
			hasCutCoin = false;
		}

		/**
		 * Empties the seat but keeps coin positions and hasCutCoin; call reset as well for a clean
		 * seat.
		 */
		public void mute() {
			setData("", PlayerType.NONE, PlayerStatus.NOT_PLAYING);
		}

		public boolean isPlaying() {
			// True only for a seated SELF or OPPONENT; a seat that has WON or is NONE no longer
			// counts.
			return type != PlayerType.NONE && status != PlayerStatus.NOT_PLAYING && status != PlayerStatus.WON;
		}

		void copyFrom(PlayerData other) {
			setData(other.name, other.type, other.status);
			// Cloned so the copy's coins move independently of the source's.
			positions = other.positions.clone();
			hasCutCoin = other.hasCutCoin;
		}

		@Override
		public String toString() {
			// E.g. "G[PLAYER,SELF,0,5,57,0,cut]" for a seat named G with one coin out at step 5
			// and one home.
			return name + "[" + type + "," + status + "," + positions[0] + "," + positions[1] + ","
					+ positions[2] + "," + positions[3] + (hasCutCoin ? ",cut" : "") + "]";
		}
	}

	public PlayerData greenPlayerData = new PlayerData();
	public PlayerData redPlayerData = new PlayerData();
	public PlayerData bluePlayerData = new PlayerData();
	public PlayerData yellowPlayerData = new PlayerData();

	public CoinType whoIsTurnNow = CoinType.GREEN;
	public BoardType boardType = BoardType.WOOD;
	public boolean isSoundEnabled = true;
	public boolean isFlingEffectEnabled = true;
	public boolean isFasterDice = false;
	public boolean isRealDice = false;
	public boolean isMultiColorDice = true;
	public int magicDiceNo = 6;
	public float coinMovingSpeed = 0.1f;
	public boolean canPlayerThrowAgainAfterMagicNo = true;
	public boolean askPlayerForCuttingOpponentsCoin = false;
	public boolean areStarCellsEnabled = false;
	public boolean magicNo3Times = true;
	public boolean areBarriersBeingAllowed = false;
	public boolean canEnterHouseWithoutCutting = true;
	public short androidStrageyLevel = 1;
	public boolean autoCoinSelectionEnabled = true;

	public PlayerData getPlayerData(CoinType coinType) {
		switch (coinType) {
			case GREEN:
				return greenPlayerData;
			case RED:
				return redPlayerData;
			case BLUE:
				return bluePlayerData;
			default:
				// Only YELLOW reaches the default branch.
				return yellowPlayerData;
		}
	}

	/**
	 * Every field is copied, seats included, with fresh position arrays, so changing the copy
	 * leaves this object untouched.
	 */
	public GameData getDuplicateData() {
		GameData copy = new GameData();
		for (CoinType coinType : CoinType.values()) {
			copy.getPlayerData(coinType).copyFrom(getPlayerData(coinType));
		}
		copy.copyRulesFrom(this);
		copy.whoIsTurnNow = whoIsTurnNow;
		copy.boardType = boardType;
		copy.isSoundEnabled = isSoundEnabled;
		copy.isFlingEffectEnabled = isFlingEffectEnabled;
		copy.isFasterDice = isFasterDice;
		copy.androidStrageyLevel = androidStrageyLevel;
		return copy;
	}

	/**
	 * Copies the rule fields only and is shared by the duplicate and both Bluetooth directions. A
	 * new rule field must also be added to GameDataBT's serialize and deserialize at the same
	 * place in the order, or it is lost over Bluetooth.
	 */
	private void copyRulesFrom(GameData other) {
		isRealDice = other.isRealDice;
		isMultiColorDice = other.isMultiColorDice;
		magicDiceNo = other.magicDiceNo;
		coinMovingSpeed = other.coinMovingSpeed;
		canPlayerThrowAgainAfterMagicNo = other.canPlayerThrowAgainAfterMagicNo;
		askPlayerForCuttingOpponentsCoin = other.askPlayerForCuttingOpponentsCoin;
		areStarCellsEnabled = other.areStarCellsEnabled;
		magicNo3Times = other.magicNo3Times;
		areBarriersBeingAllowed = other.areBarriersBeingAllowed;
		canEnterHouseWithoutCutting = other.canEnterHouseWithoutCutting;
		autoCoinSelectionEnabled = other.autoCoinSelectionEnabled;
	}

	/**
	 * The seats and rules a Bluetooth host sends to its guests. A seat that is SELF on the host is
	 * an opponent for every guest.
	 */
	public GameDataBT getBluetoothData() {
		GameDataBT dataBT = new GameDataBT();
		dataBT.data = new GameData();
		// Only rules, turn and seats are filled; boardType, isSoundEnabled, isFlingEffectEnabled,
		// isFasterDice and androidStrageyLevel stay at defaults, and serialize never sends them.
		dataBT.data.copyRulesFrom(this);
		dataBT.data.whoIsTurnNow = whoIsTurnNow;
		for (CoinType coinType : CoinType.values()) {
			PlayerData seat = dataBT.data.getPlayerData(coinType);
			seat.copyFrom(getPlayerData(coinType));
			// Only the copy changes; this device's own seat stays SELF.
			if (seat.status == PlayerStatus.SELF) {
				seat.status = PlayerStatus.OPPONENT;
			}
		}
		return dataBT;
	}

	/**
	 * Keeps this device's boardType, isSoundEnabled, isFlingEffectEnabled, isFasterDice and
	 * androidStrageyLevel, which the message does not carry.
	 */
	public void setBluetoothData(GameDataBT dataBT) {
		copyRulesFrom(dataBT.data);
		whoIsTurnNow = dataBT.data.whoIsTurnNow;
		for (CoinType coinType : CoinType.values()) {
			getPlayerData(coinType).copyFrom(dataBT.data.getPlayerData(coinType));
		}
	}

	@Override
	public String toString() {
		return "GameData[turn=" + whoIsTurnNow + ", G=" + greenPlayerData + ", R=" + redPlayerData
				+ ", B=" + bluePlayerData + ", Y=" + yellowPlayerData + ", board=" + boardType
				+ ", magic=" + magicDiceNo + ", speed=" + coinMovingSpeed + ", realDice=" + isRealDice
				+ ", multiColor=" + isMultiColorDice + ", throwAgain=" + canPlayerThrowAgainAfterMagicNo
				+ ", askCut=" + askPlayerForCuttingOpponentsCoin + ", stars=" + areStarCellsEnabled
				+ ", magic3=" + magicNo3Times + ", barriers=" + areBarriersBeingAllowed
				+ ", houseWithoutCut=" + canEnterHouseWithoutCutting + ", android=" + androidStrageyLevel
				+ ", autoCoin=" + autoCoinSelectionEnabled + "]";
	}
}
