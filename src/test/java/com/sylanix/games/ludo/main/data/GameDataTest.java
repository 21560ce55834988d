/*
 * Checks two things about GameData. The first test serializes a host's seats, per-coin progress
 * and rules with getBluetoothData().serialize(), rebuilds them on a fresh GameData through
 * GameDataBT.deserialize and setBluetoothData, and compares the toString() output. The second test
 * checks that getDuplicateData() shares nothing with later edits. It also checks that
 * PlayerData.isPlaying() agrees with LaunchActivity.isThePlayerPlaying for every type and status
 * pair.
 */
package com.sylanix.games.ludo.main.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sylanix.apps.ludoorg.LaunchActivity;
import com.sylanix.games.ludo.main.data.GameData.PlayerData;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	@Test
	public void bluetoothDataCarriesSeatsAndRulesWithTheHostAsOpponent() throws Exception {
		GameData host = new GameData();
		host.greenPlayerData.setData("Host", PlayerType.PLAYER, PlayerStatus.SELF);
		host.bluePlayerData.setData("Guest", PlayerType.PLAYER, PlayerStatus.OPPONENT);
		host.redPlayerData.mute();
		host.yellowPlayerData.mute();
		// A moved coin and the cut flag check that per-coin progress travels with the seats and
		// rules.
		host.bluePlayerData.positions[2] = 30;
		host.bluePlayerData.hasCutCoin = true;
		host.magicDiceNo = 1;
		host.coinMovingSpeed = 0.3f;
		host.isRealDice = true;
		host.isMultiColorDice = false;
		host.canPlayerThrowAgainAfterMagicNo = false;
		host.askPlayerForCuttingOpponentsCoin = true;
		host.areStarCellsEnabled = true;
		host.magicNo3Times = false;
		host.areBarriersBeingAllowed = true;
		host.canEnterHouseWithoutCutting = false;
		host.autoCoinSelectionEnabled = false;

		byte[] bytes = host.getBluetoothData().serialize();
		assertTrue(bytes.length < 1024);
		GameData guest = new GameData();
		guest.setBluetoothData(GameDataBT.deserialize(bytes));

		// Serializing leaves the host's own seat as SELF, but the guest's copy shows the host as
		// OPPONENT, so the host's seat is switched before the two strings are compared.
		assertEquals(PlayerStatus.SELF, host.greenPlayerData.status);
		host.greenPlayerData.status = PlayerStatus.OPPONENT;
		assertEquals(host.toString(), guest.toString());
	}

	@Test
	public void duplicateIsDeepAndIsPlayingAgreesWithTheLaunchScreen() {
		GameData data = new GameData();
		data.redPlayerData.setData("Red", PlayerType.SYSTEM, PlayerStatus.SELF);
		GameData copy = data.getDuplicateData();
		// Editing the original after copying: a copy that shared the positions array would show 5
		// here.
		data.redPlayerData.positions[0] = 5;
		data.redPlayerData.name = "Changed";
		assertEquals(0, copy.redPlayerData.positions[0]);
		assertEquals("Red", copy.redPlayerData.name);
		// The edits show in toString(), which is what makes the string comparison in the first
		// test catch differences in positions and names.
		assertNotEquals(data.toString(), copy.toString());

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		PlayerData seat = new PlayerData();
		// One seat is reused for every PlayerType and PlayerStatus pair; the assertion message
		// names the pair that disagrees.
		for (PlayerType type : PlayerType.values()) {
			for (PlayerStatus status : PlayerStatus.values()) {
				seat.setData("", type, status);
				assertEquals(type + "/" + status, launch.isThePlayerPlaying(type, status), seat.isPlaying());
			}
		}
	}
}
