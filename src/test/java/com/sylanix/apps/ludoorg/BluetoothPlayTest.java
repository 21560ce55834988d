/*
 * Robolectric tests of Bluetooth play started from the launch screen, with the app under test as
 * host or guest. The test plays the other devices through shadow sockets: it writes into a
 * socket's input feeder what the app should read, and reads from its output sink what the app
 * sent. Messages are framed as a length, then the bytes. Most are text fields joined by '~', while
 * the game data sent at the start is a serialized GameDataBT. Connection threads run in real time,
 * so checks poll with await while idling the main looper, and the game's update is stepped by
 * hand.
 */
package com.sylanix.apps.ludoorg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;
import com.sylanix.games.ludo.main.data.GameDataBT;
import com.sylanix.games.ludo.main.game.LudoGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/** Bluetooth play from the launch screen; the test plays the other devices through Robolectric's sockets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class BluetoothPlayTest {

	/**
	 * A condition for await to poll; it may throw, as stream reads do.
	 */
	private interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * The launch activity of the latest launch(), whose started intents start() reads.
	 */
	private LaunchActivity launch;

	private static BluetoothDevice device(String address, String name) {
		// The shadow device lets the test give a paired device a display name.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private void launch(boolean enabled, BluetoothDevice... paired) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is null once the test has made Bluetooth unsupported, and then there is
		// nothing to set up.
		if (adapter != null) {
			shadowOf(adapter).setEnabled(enabled);
			shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(paired)));
		}
		launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Opens Bluetooth play, whose checks and seat buttons the tests then use.
		click(launch.findViewById(R.id.btn_bluetooth));
	}

	private BTPlayActivity start(int button, int mode) {
		click(launch.findViewById(button));
		Intent intent = shadowOf(launch).getNextStartedActivity();
		// The seat button chosen decides the mode handed to BTPlayActivity.
		assertEquals(mode, intent.getIntExtra("BT_MODE", 0));
		return Robolectric.buildActivity(BTPlayActivity.class, intent).setup().get();
	}

	private static void click(View view) {
		view.performClick();
		// Idles the main looper so whatever the click posted runs before the test goes on.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Check check) throws Exception {
		// Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper
		// between tries so background threads and posted UI work both progress. The last assert
		// fails the test on timeout.
		for (int i = 0; i < 1000 && !check.ok(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(check.ok());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Writes one message as the other device's BTService does: its length, then its bytes. */
	private static void send(BluetoothSocket socket, byte[] bytes) throws Exception {
		// The feeder is what the app reads from this socket, so writing here is the other device
		// speaking.
		DataOutputStream out = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		// DataOutputStream writes the length as four big-endian bytes; e.g. "-1~2" goes as length
		// 4, then its four bytes.
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	/** The next message the app has sent this device. */
	private static byte[] received(BluetoothSocket socket) throws Exception {
		DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		// Waits for the first bytes, then readInt and readFully take exactly one message; later
		// messages stay in the sink for the next call.
		await(() -> in.available() > 0);
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}

	/** All the app has written to this device and the test has not read. */
	private static byte[] drain(BluetoothSocket socket) throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		await(() -> sink.available() > 0);
		// Takes everything available at once, length prefixes included, so several messages come
		// out unsplit.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return bytes;
	}

	/** Passes all that the app has written to one device on to another's app, in one write. */
	private static byte[] relay(BluetoothSocket from, BluetoothSocket to) throws Exception {
		byte[] bytes = drain(from);
		// Feeding the raw bytes in one write makes the receiving app split back-to-back messages
		// itself.
		shadowOf(to).getInputStreamFeeder().write(bytes);
		shadowOf(to).getInputStreamFeeder().flush();
		return bytes;
	}

	private static String receivedText(BluetoothSocket socket) throws Exception {
		return new String(received(socket));
	}

	/** Lets rolls and moves finish (render() never runs under Robolectric). */
	private static void play(LudoGame game) {
		for (int i = 0; i < 100; i++) {
			// 100 steps of 0.1 s give the game ten seconds to finish a dice roll and a coin's
			// move.
			callInstanceMethod(game, "update", ClassParameter.from(float.class, 0.1f));
		}
	}

	private static void throwRealDice(LudoGame game, int value) {
		// Called by reflection with the chosen value, as with real dice on, so no throw is random.
		callInstanceMethod(game, "realDiceNumberChosen", ClassParameter.from(int.class, value));
		play(game);
	}

	@Test
	public void launchScreenTellsWhyBluetoothPlayCannotStart() {
		// Unsupported Bluetooth is checked first, then a disabled adapter, then too few paired
		// devices for the seats chosen.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		launch(false);
		assertTrue(alert().contains("no longer supports Bluetooth"));
		// Restored before the next launch so the later checks find an adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		launch(false);
		assertTrue(alert().contains("turn on your device's bluetooth"));
		launch(true, device("00:11:22:33:44:01", "Bob"));
		click(launch.findViewById(R.id.btn_player_red)); // hosting 3 needs two paired devices
		assertTrue(alert().contains("pair all the devices"));
		// None of the refusals started BTPlayActivity.
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	@Test
	public void hostSeatsGuestsStartsAndRelaysMovesUntilOneDrops() throws Exception {
		BluetoothDevice bob = device("00:11:22:33:44:01", "Bob");
		BluetoothDevice ann = device("00:11:22:33:44:02", "Ann");
		launch(true, bob, ann);
		// Red's button hosts three players, and the host itself plays green, as the game data sent
		// below shows.
		BTPlayActivity host = start(R.id.btn_player_red, BTPlayActivity.BT_MODE_HOST_3_PLAYERS);
		LudoApplication app = (LudoApplication) host.getApplication();
		LudoGame game = getField(host, "ludoGame");
		Dialog dialog = ShadowDialog.getLatestDialog();
		View startButton = dialog.findViewById(R.id.btn_bt_start);
		// The host's listening socket, reached through its btService, lets the test connect paired
		// devices to it.
		ShadowBluetoothServerSocket server = shadowOf((BluetoothServerSocket) getField(getField(host, "btService"), "serverSocket"));

		BluetoothSocket blue = server.deviceConnected(bob);
		// Each guest is first told its colour: the first to connect gets blue, as its name in the
		// blue row shows.
		assertEquals("-1~2", receivedText(blue));
		// A three-player host keeps Start disabled until both guests are in.
		assertFalse(startButton.isEnabled());
		BluetoothSocket red = server.deviceConnected(ann);
		assertEquals("-1~1", receivedText(red));
		assertTrue(text(dialog, R.id.txt_bt_blue).contains("Bob"));
		assertTrue(text(dialog, R.id.txt_bt_red).contains("Ann"));

		// Real dice let the test choose every throw.
		app.gameData.isRealDice = true;
		click(startButton);
		assertFalse(dialog.isShowing());
		byte[] data = received(blue);
		// Both guests get identical game data once Start closes the dialog.
		assertArrayEquals(data, received(red));
		GameData sent = new GameData();
		sent.setBluetoothData(GameDataBT.deserialize(data));
		assertEquals("Bob", sent.bluePlayerData.name);
		assertEquals("Ann", sent.redPlayerData.name);
		// Read from the guests' side, green, the host's seat, is an opponent, and each guest's
		// device name sits in its seat.
		assertEquals(PlayerStatus.OPPONENT, sent.greenPlayerData.status);

		throwRealDice(game, 3); // nothing can move: red's turn
		// The host's throw goes to every guest.
		assertTrue(receivedText(blue).startsWith("0~1~3~"));
		assertTrue(receivedText(red).startsWith("0~1~3~"));
		assertEquals(CoinType.RED, game.data.whoIsTurnNow);

		String redThrow = "0~2~4~10.0~10.0~50.0~50.0";
		send(red, redThrow.getBytes());
		// A guest's throw is passed on unchanged to the other guest and counted in the host's
		// stats for a 4. It is not echoed back to its sender.
		assertEquals(redThrow, receivedText(blue));
		assertEquals(1, app.statsData.diceCountOnlineOppo4);
		assertEquals(0, shadowOf(red).getOutputStreamSink().available());

		send(red, "4~13~Ann: hi".getBytes()); // to green (the host) and blue
		// The host passes the chat to blue without its second field.
		assertTrue(receivedText(blue).startsWith("4~Ann: hi"));
		// The host also keeps it as unread, and the chat dialog shows it in its history.
		assertTrue((Boolean) callInstanceMethod(game, "hasNewMessage"));
		callInstanceMethod(game, "chatButtonPressed");
		idle();
		ChatDialog chat = (ChatDialog) ShadowDialog.getLatestDialog();
		assertTrue(text(chat, R.id.txt_chat_history).contains("Ann: hi"));
		((CheckBox) chat.findViewById(R.id.chk_chat_blue)).setChecked(false);
		((EditText) chat.findViewById(R.id.edit_chat_message)).setText("hello");
		// With blue unchecked, the host's message goes to red only, as blue's empty sink shows.
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertTrue(receivedText(red).endsWith(": hello"));
		assertEquals(0, shadowOf(blue).getOutputStreamSink().available());

		// Closing red's input ends its link; the host tells blue with "-2~1" and takes red out of
		// play.
		shadowOf(red).getInputStreamFeeder().close();
		assertEquals("-2~1", receivedText(blue));
		assertFalse(game.data.redPlayerData.isPlaying());
		host.exitPressed();
		assertTrue(host.isFinishing());
		assertEquals("Android", app.gameData.bluePlayerData.name); // the seats as they came from the launch screen
	}

	@Test
	public void cancellingTheWaitingDialogLeavesWithTheLaunchSeats() throws Exception {
		BluetoothDevice bob = device("00:11:22:33:44:01", "Bob");
		launch(true, bob);
		// A two-player host seated green, with one guest joined but not started.
		BTPlayActivity host = start(R.id.btn_player_green, BTPlayActivity.BT_MODE_HOST_2_PLAYERS);
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf((BluetoothServerSocket) getField(getField(host, "btService"), "serverSocket")).deviceConnected(bob);
		await(() -> text(dialog, R.id.txt_bt_blue).contains("Bob"));
		// Cancel before Start leaves the activity and puts back the launch seats, so blue is the
		// Android seat again.
		click(dialog.findViewById(R.id.btn_bt_cancel));
		assertTrue(host.isFinishing());
		assertEquals("Android", ((LudoApplication) host.getApplication()).gameData.bluePlayerData.name);

		assertGuestCancelLeaves(device("00:11:22:33:44:08", "Waity"), false); // still waiting for its colour
		assertGuestCancelLeaves(device("00:11:22:33:44:09", "Hosty"), true); // its host left before Start
	}

	private void assertGuestCancelLeaves(BluetoothDevice hostDevice, boolean hostLeaves) throws Exception {
		ShadowBluetoothDevice.reset(); // a new RFCOMM socket
		launch(true, hostDevice);
		// Kept to check that cancelling restores the launch seats.
		String launchGreen = ((LudoApplication) launch.getApplication()).gameData.greenPlayerData.name;
		BTPlayActivity guest = start(R.id.btn_player_blue, BTPlayActivity.BT_MODE_GUEST_CONNECT);
		// Picks the first paired device, the only one here, as the host to connect to.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Stands for the host's end of the connection the guest app opened.
		BluetoothSocket socket = hostDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		await(() -> text(dialog, R.id.txt_bt_host).contains(hostDevice.getName()));
		if (hostLeaves) {
			// Once the guest has been told its colour, closing the feeder drops the host before
			// any game data, and the guest's game ends.
			send(socket, "-1~2".getBytes());
			await(() -> text(dialog, R.id.txt_bt_color).contains("Blue"));
			shadowOf(socket).getInputStreamFeeder().close();
			LudoGame game = getField(guest, "ludoGame");
			await(game::isGameOver);
		}
		click(dialog.findViewById(R.id.btn_bt_cancel));
		assertFalse(dialog.isShowing());
		assertTrue(guest.isFinishing());
		// The service has exited as well as the activity.
		assertTrue((Boolean) getField(getField(guest, "btService"), "hasExited"));
		assertEquals(launchGreen, ((LudoApplication) guest.getApplication()).gameData.greenPlayerData.name);
	}

	@Test
	public void guestJoinsItsHostIsSeatedAndPlaysUntilTheHostDrops() throws Exception {
		BluetoothDevice hostDevice = device("00:11:22:33:44:09", "Hosty");
		launch(true, hostDevice);
		BTPlayActivity guest = start(R.id.btn_player_blue, BTPlayActivity.BT_MODE_GUEST_CONNECT);
		LudoApplication app = (LudoApplication) guest.getApplication();
		LudoGame game = getField(guest, "ludoGame");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Robolectric hands every RFCOMM client the same socket.
		BluetoothSocket socket = hostDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		await(() -> text(dialog, R.id.txt_bt_host).contains("Hosty"));

		send(socket, "-1~2".getBytes());
		await(() -> text(dialog, R.id.txt_bt_color).contains("Blue"));
		send(socket, "-2~1".getBytes()); // a guest dropped before the start: no game data yet

		GameData hostData = new GameData();
		// The game data as the host sees it: the host green and SELF, this guest blue and
		// OPPONENT.
		hostData.greenPlayerData.setData("Hosty", PlayerType.PLAYER, PlayerStatus.SELF);
		hostData.bluePlayerData.setData("Me", PlayerType.PLAYER, PlayerStatus.OPPONENT);
		hostData.isRealDice = true;
		send(socket, hostData.getBluetoothData().serialize());
		await(() -> !dialog.isShowing());
		// On arrival the guest swaps the viewpoints: its own blue seat becomes SELF and the host's
		// green an OPPONENT.
		assertEquals(PlayerStatus.SELF, game.data.bluePlayerData.status);
		assertEquals(PlayerStatus.OPPONENT, game.data.greenPlayerData.status);
		assertEquals("Hosty", game.data.greenPlayerData.name);

		send(socket, "0~1~2~10.0~10.0~50.0~50.0".getBytes());
		// The host's throw of 2 is counted in the guest's stats when it arrives.
		await(() -> app.statsData.diceCountOnlineOppo2 == 1);
		play(game);
		// With only green and blue seated, the turn then passes to blue, the guest.
		assertEquals(CoinType.BLUE, game.data.whoIsTurnNow);
		throwRealDice(game, 5);
		// The guest's own throw is sent to the host.
		assertTrue(receivedText(socket).startsWith("0~3~5~"));

		// Closing the host's end ends the guest's game.
		shadowOf(socket).getInputStreamFeeder().close();
		await(game::isGameOver);
	}

	@Test
	public void movesWrittenBackToBackAreEachReplayedOnTheGuestAndRelayedByTheHost() throws Exception {
		BluetoothDevice bob = device("00:11:22:33:44:01", "Bob");
		BluetoothDevice ann = device("00:11:22:33:44:02", "Ann");
		launch(true, bob, ann);
		BTPlayActivity host = start(R.id.btn_player_red, BTPlayActivity.BT_MODE_HOST_3_PLAYERS);
		LudoApplication app = (LudoApplication) host.getApplication();
		LudoGame hostGame = getField(host, "ludoGame");
		Dialog acceptDialog = ShadowDialog.getLatestDialog();
		ShadowBluetoothServerSocket server = shadowOf((BluetoothServerSocket) getField(getField(host, "btService"), "serverSocket"));
		BluetoothSocket blue = server.deviceConnected(bob);
		BluetoothSocket red = server.deviceConnected(ann);
		await(() -> text(acceptDialog, R.id.txt_bt_red).contains("Ann"));
		app.gameData.isRealDice = true;
		// Green's and red's first coins already stand on position 1, so a throw of 4 can move them
		// without the magic number.
		app.gameData.greenPlayerData.positions[0] = 1;
		app.gameData.redPlayerData.positions[0] = 1;
		// Start writes red's colour and the game data into the host's red socket, where they wait
		// until relayed.
		click(acceptDialog.findViewById(R.id.btn_bt_start));

		// Red is a second device running the app, with application data of its own.
		app.gameData = new GameData();
		BTPlayActivity guest = start(R.id.btn_player_blue, BTPlayActivity.BT_MODE_GUEST_CONNECT);
		LudoGame guestGame = getField(guest, "ludoGame");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog connectDialog = ShadowDialog.getLatestDialog();
		// This RFCOMM socket is the guest app's link; relaying between it and the host's red
		// socket joins the two apps.
		BluetoothSocket guestSocket = ann.createRfcommSocketToServiceRecord(UUID.randomUUID());
		await(() -> text(connectDialog, R.id.txt_bt_host).length() > 0);
		relay(red, guestSocket); // its colour and the game data
		await(() -> !connectDialog.isShowing());
		// Both apps begin with the same positions and green to move.
		assertSameBoard(hostGame, guestGame, CoinType.GREEN);

		throwRealDice(hostGame, 4); // sends the throw and the only coin that can move at once
		// 1 + 4 = 5 on the host at once.
		assertEquals(5, hostGame.data.greenPlayerData.positions[0]);
		relay(red, guestSocket);
		// The guest replays the relayed throw and move only as its update runs, so update is
		// stepped inside the poll.
		await(() -> {
			play(guestGame);
			return guestGame.data.greenPlayerData.positions[0] == 5;
		});
		// After green's move both apps agree that red plays next.
		assertSameBoard(hostGame, guestGame, CoinType.RED);

		// Empties blue's sink so that the last check sees only what the host relays from red's
		// move.
		drain(blue);
		throwRealDice(guestGame, 4);
		// Red's throw and move, written back to back, go to the host in one write.
		byte[] guestMoves = relay(guestSocket, red);
		await(() -> {
			play(hostGame);
			return hostGame.data.redPlayerData.positions[0] == 5;
		});
		assertSameBoard(guestGame, hostGame, CoinType.BLUE);
		// The host forwards the guest's bytes to blue exactly as they came.
		assertArrayEquals(guestMoves, drain(blue));
	}

	private static void assertSameBoard(LudoGame expected, LudoGame actual, CoinType turn) {
		// Compares every seat's positions, then checks that both games have the expected turn.
		for (CoinType coinType : CoinType.values()) {
			assertArrayEquals(expected.data.getPlayerData(coinType).positions, actual.data.getPlayerData(coinType).positions);
		}
		assertEquals(turn, expected.data.whoIsTurnNow);
		assertEquals(turn, actual.data.whoIsTurnNow);
	}
}
