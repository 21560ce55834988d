/*
 * Turns a GameData's seats, turn and rules into bytes with DataOutputStream and back with
 * DataInputStream. deserialize reads fields in exactly the order serialize writes them, with no
 * tag or length per field, so both sides must use the same field list.
 */
package com.sylanix.games.ludo.main.data;

import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerData;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The seats and rules sent over Bluetooth, compact enough for a single read.
 */
public class GameDataBT {

	/**
	 * Filled by GameData.getBluetoothData or by deserialize, and read back through
	 * setBluetoothData.
	 */
	GameData data;

	/**
	 * Each seat takes 2 length bytes plus the encoded name, then 1 type, 1 status, 4 positions and
	 * 1 flag; 15 bytes follow for turn, magic number, float speed and nine flags. Four 4-byte
	 * names give 4*13+15 = 67 bytes.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (CoinType coinType : CoinType.values()) {
			PlayerData seat = data.getPlayerData(coinType);
			out.writeUTF(seat.name);
			// Enums go as their ordinal in one byte and are read back through values().
			out.writeByte(seat.type.getValue());
			out.writeByte(seat.status.getValue());
			for (int position : seat.positions) {
				// writeByte keeps the low 8 bits, and positions 0 to 57 and magicDiceNo fit;
				// readByte sign-extends, so values up to 127 round-trip.
				out.writeByte(position);
			}
			out.writeBoolean(seat.hasCutCoin);
		}
		out.writeByte(data.whoIsTurnNow.getValue());
		out.writeByte(data.magicDiceNo);
		out.writeFloat(data.coinMovingSpeed);
		out.writeBoolean(data.isRealDice);
		out.writeBoolean(data.isMultiColorDice);
		out.writeBoolean(data.canPlayerThrowAgainAfterMagicNo);
		out.writeBoolean(data.askPlayerForCuttingOpponentsCoin);
		out.writeBoolean(data.areStarCellsEnabled);
		out.writeBoolean(data.magicNo3Times);
		out.writeBoolean(data.areBarriersBeingAllowed);
		out.writeBoolean(data.canEnterHouseWithoutCutting);
		out.writeBoolean(data.autoCoinSelectionEnabled);
		out.flush();
		return bytes.toByteArray();
	}

	/**
	 * Short input throws EOFException, and a byte outside an enum's range throws
	 * ArrayIndexOutOfBoundsException; extra trailing bytes are ignored.
	 */
	public static GameDataBT deserialize(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		GameDataBT dataBT = new GameDataBT();
		dataBT.data = new GameData();
		GameData data = dataBT.data;
		for (CoinType coinType : CoinType.values()) {
			PlayerData seat = data.getPlayerData(coinType);
			seat.name = in.readUTF();
			seat.type = PlayerType.values()[in.readByte()];
			seat.status = PlayerStatus.values()[in.readByte()];
			for (int i = 0; i < seat.positions.length; i++) {
				seat.positions[i] = in.readByte();
			}
			seat.hasCutCoin = in.readBoolean();
		}
		data.whoIsTurnNow = CoinType.values()[in.readByte()];
		data.magicDiceNo = in.readByte();
		data.coinMovingSpeed = in.readFloat();
		data.isRealDice = in.readBoolean();
		data.isMultiColorDice = in.readBoolean();
		data.canPlayerThrowAgainAfterMagicNo = in.readBoolean();
		data.askPlayerForCuttingOpponentsCoin = in.readBoolean();
		data.areStarCellsEnabled = in.readBoolean();
		data.magicNo3Times = in.readBoolean();
		data.areBarriersBeingAllowed = in.readBoolean();
		data.canEnterHouseWithoutCutting = in.readBoolean();
		data.autoCoinSelectionEnabled = in.readBoolean();
		return dataBT;
	}
}
