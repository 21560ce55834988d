/*
 * Runs online matches end to end through PlayActivity's room and message callbacks. quickMatch
 * signs in and presses the online buttons; match builds PlayActivity from that intent, adds the
 * joined participants, makes LudoGame's random return the dice field, and only then reports the
 * room as connected. Tests then feed peers' messages through receive, act for this device through
 * self, and read what went out with sent. Messages are "~"-separated and begin with a kind: 0 is a
 * throw with its value and four coordinates, 1 a coin, 2 a cut answer, 3 an emoticon and 4 a chat
 * line.
 */
package com.sylanix.apps.ludoorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerData;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.game.LudoGame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Online matches on the Play Games stand-in: the test plays the other participants ("p_" + id, named id)
 * and the server. This device is "p_local_player", named "Player"; seats follow the sorted ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class OnlineMatchTest {

	private LudoApplication app;
	private GoogleApiClient client;
	private PlayActivity play;
	private LudoGame game;
	/**
	 * The value this device's next throw gives; self sets it just before throwDice.
	 */
	private int dice;

	/** Signed in, the intent of a quick match from the online buttons. */
	private Intent quickMatch() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		app = (LudoApplication) launch.getApplication();
		// Sign-in comes before the online button, so the button leads on to a match.
		app.gpgsHelper.beginUserInitiatedSignIn();
		launch.findViewById(R.id.btn_online).performClick();
		// In online mode the green seat's button starts the quick two-player match.
		launch.findViewById(R.id.btn_player_green).performClick();
		client = app.gpgsHelper.getApiClient();
		return shadowOf(launch).getNextStartedActivity();
	}

	/** That quick match, its room connected with the others added. */
	private void match(String... others) throws Exception {
		play = Robolectric.buildActivity(PlayActivity.class, quickMatch()).setup().get();
		for (String id : others) {
			// Each participant joins as "p_" + id, with the bare id as its name.
			client.room.participants.add(new Participant("p_" + id, id, id, Participant.STATUS_JOINED, true));
		}
		Field field = PlayActivity.class.getDeclaredField("ludoGame");
		field.setAccessible(true);
		game = (LudoGame) field.get(play);
		field = LudoGame.class.getDeclaredField("random");
		field.setAccessible(true);
		field.set(game, new Random() {
			public int nextInt(int bound) {
				// Every draw ignores bound and returns dice - 1. The throws sent in the tests
				// carry the same value as dice, for example "0~6" after dice = 6.
				return dice - 1;
			}
		});
		// Connecting comes last, so seat assignment sees every participant added above and the
		// replaced random is already in place.
		play.onRoomConnected(GamesStatusCodes.STATUS_OK, client.room);
	}

	private Object call(String name, Object... args) throws Exception {
		for (Method method : LudoGame.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(game, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private void settle() throws Exception {
		// Fifty updates of 0.1 s give five seconds of game time, so moves and turn changes finish
		// before the next step.
		for (int i = 0; i < 50; i++) {
			call("update", 0.1f);
		}
	}

	private void receive(String from, String message) throws Exception {
		play.onRealTimeMessageReceived(new RealTimeMessage(from, message.getBytes()));
		settle();
	}

	/** p_a throws and, unless -1, moves that coin. */
	private void opponent(int value, int coin) throws Exception {
		// Kind 0 is a throw: the value followed by four coordinates the game receives.
		receive("p_a", "0~" + value + "~10.0~20.0~30.0~40.0");
		if (coin >= 0) {
			receive("p_a", "1~" + coin);
		}
	}

	/** This device's human throws and, unless -1, taps that coin. */
	private void self(int value, int coin) throws Exception {
		dice = value;
		call("throwDice", 1f, 2f, 3f, 4f);
		settle();
		if (coin >= 0) {
			call("coinTapped", coin);
			settle();
		}
	}

	/** "to:message" for each message sent since the last call, a throw without its coordinates. */
	private String sent() {
		StringBuilder all = new StringBuilder();
		for (RealTimeMessage message : client.sentMessages) {
			all.append(message.participantId).append(':')
					.append(new String(message.getMessageData()).replaceAll("^(0~\\d)~.*", "$1")).append(' ');
		}
		// Clearing the list makes each call return only the messages sent since the previous call.
		client.sentMessages.clear();
		return all.toString().trim();
	}

	private int position(CoinType coinType, int coin) {
		return app.gameData.getPlayerData(coinType).positions[coin];
	}

	private void leave(String participantId) {
		// The participant is marked as left and disconnected before the callback, so that it
		// appears gone in the room.
		client.room.getParticipant(participantId).status = Participant.STATUS_LEFT;
		client.room.getParticipant(participantId).connectedToRoom = false;
	}

	@Test
	public void twoPlayerMatchFromTheOnlineButtonRunsToADisconnect() throws Exception {
		match("a");
		assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM",
				shadowOf(play).getNextStartedActivityForResult().intent.getAction());
		opponent(6, 0);
		opponent(3, 0);
		self(6, 2);
		self(3, -1);
		// Only this device's own throws and coin are sent to p_a; the opponent's moves are not
		// echoed back.
		assertEquals("p_a:0~6 p_a:1~2 p_a:0~3 p_a:1~2", sent());
		// p_a sorts before p_local_player and so holds green. For each seat, a 6 and then a 3 on
		// the same coin leave it at position 4.
		assertEquals(4, position(CoinType.GREEN, 0));
		assertEquals(4, position(CoinType.BLUE, 2));
		// After this device's 3 with no coin tapped, the turn passes to green.
		assertEquals(CoinType.GREEN, app.gameData.whoIsTurnNow);

		leave("p_a");
		// Losing the only opponent ends the game, with this device's blue seat winning and one
		// step added to the achievement.
		play.onPeersDisconnected(client.room, Arrays.asList("p_a"));
		assertTrue(game.isGameOver());
		assertEquals(PlayerStatus.WON, app.gameData.bluePlayerData.status);
		assertEquals(1, (int) client.achievementSteps.get(play.getString(R.string.achievement_one)));
		play.onBackPressed();
		assertTrue(play.isFinishing());
		assertEquals("", app.gameData.greenPlayerData.name); // the seats as they came from the launch screen
	}

	@Test
	public void receivedThrowsCoinsCutAnswersAndEmoticonsActOnTheOpponentSeat() throws Exception {
		match("a");
		// Green's opening 3 moves no coin; the run of sixes and the 5 that follow bring green's
		// coin 0 to where blue's coin 0 stands at 4.
		opponent(3, -1);
		self(6, 0);
		self(3, -1);
		for (int i = 0; i < 5; i++) {
			opponent(6, 0);
		}
		opponent(5, 0);
		assertEquals(4, position(CoinType.BLUE, 0));
		// After the opponent's yes answer to the cut, green's coin 0 stands at 30, blue's coin 0
		// is back at 0 and green keeps the turn.
		receive("p_a", "2~true");
		assertEquals(30, position(CoinType.GREEN, 0));
		assertEquals(0, position(CoinType.BLUE, 0));
		assertEquals(CoinType.GREEN, app.gameData.whoIsTurnNow);

		// The emoticon is handled without settling: "3~1~4" makes getEmoticon for green return 4.
		play.onRealTimeMessageReceived(new RealTimeMessage("p_a", "3~1~4".getBytes()));
		assertEquals(4, call("getEmoticon", CoinType.GREEN));
		// A coin message with no number moves nothing, and green's next 4 still takes coin 0 from
		// 30 to 34.
		receive("p_a", "1~x");
		opponent(4, 0);
		assertEquals(34, position(CoinType.GREEN, 0));
	}

	@Test
	public void seatsFollowTheSortedParticipantsOf2_3And4() throws Exception {
		String[][] others = { { "z" }, { "z", "a" }, { "b", "z", "a" } };
		// Each seat reads as its name, then the first letter of its status and of its type, in the
		// order green, red, blue, yellow. Sorted ids put this device second of three, for example
		// "aOP PlayerSP zOP NN ".
		String[] seats = { "PlayerSP NN zOP NN ", "aOP PlayerSP zOP NN ", "aOP bOP PlayerSP zOP " };
		for (int i = 0; i < 3; i++) {
			// Each round calls match again, building a new launch screen and PlayActivity with a
			// fresh set of participants.
			match(others[i]);
			StringBuilder all = new StringBuilder();
			for (CoinType coinType : new CoinType[] { CoinType.GREEN, CoinType.RED, CoinType.BLUE, CoinType.YELLOW }) {
				PlayerData seat = app.gameData.getPlayerData(coinType);
				all.append(seat.name).append(seat.status.name().charAt(0)).append(seat.type.name().charAt(0)).append(' ');
			}
			assertEquals(seats[i], all.toString());
		}
	}

	@Test
	public void lostPeersStopPlayingAndSelfLeftOutOfTheRoomCloses() throws Exception {
		match("a", "z");
		leave("p_a");
		play.onPeersDisconnected(client.room, Arrays.asList("p_a"));
		// In this order p_a is green, this device red and p_z blue, so once p_a is gone the turn
		// goes to this device.
		assertEquals(CoinType.RED, app.gameData.whoIsTurnNow);
		self(2, -1);
		// The throw is still addressed to p_a as well as p_z.
		assertEquals("p_a:0~2 p_z:0~2", sent());
		play.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED, 1, "p_a");
		play.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED, 2, "p_z");
		// Only the failed send to p_z is sent again; the failed one to p_a, who has left, is
		// dropped.
		assertEquals("p_z:0~2", sent());
		assertFalse(game.isGameOver());
		// This chat is sent to p_z only.
		play.sendChatTextsToOpponents("hi", false, false, true, false);
		play.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED, 1, "p_z");
		assertEquals("p_z:4~Player: hi p_z:4~Player: hi", sent()); // the chat is resent, not the move

		// ROOM_NOT_JOINED for p_z ends the game with red as the winner. For this device's own id
		// it shows a dialog instead, and its positive button closes the activity.
		play.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, 3, "p_z");
		assertTrue(game.isGameOver());
		assertEquals(PlayerStatus.WON, app.gameData.redPlayerData.status);
		play.onRealTimeMessageSent(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, 4, "p_local_player");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(play.isFinishing());
	}

	@Test
	public void roomErrorsWithNoRoomAndAMissingModeCrashNothing() throws Exception {
		Intent intent = quickMatch();
		play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		// A null room with error statuses neither throws nor sets the keep-screen-on flag.
		play.onRoomCreated(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
		play.onJoinedRoom(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
		play.onRoomConnected(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, null);
		assertEquals(0, play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Without the ONLINE_GAMEMODE extra the activity finishes as soon as it starts.
		intent.removeExtra("ONLINE_GAMEMODE");
		play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		assertTrue(play.isFinishing());
	}

	@Test
	public void chatGoesToTheTickedParticipantsAndAMessageMarksTheClosedChat() throws Exception {
		match("a", "z");
		call("chatButtonPressed");
		ChatDialog chat = (ChatDialog) ShadowDialog.getLatestDialog();
		// The blue checkbox carries p_z's name, and the red one is hidden because red is this
		// device's own seat.
		CheckBox blue = chat.findViewById(R.id.chk_chat_blue);
		assertEquals("z", blue.getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.chk_chat_red).getVisibility());
		blue.setChecked(false);
		EditText text = chat.findViewById(R.id.edit_chat_message);
		text.setText("hi");
		// The second press finds the field emptied by the first, so only one message goes out, and
		// only to p_a.
		chat.findViewById(R.id.btn_chat_send).performClick();
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("p_a:4~Player: hi", sent());
		assertEquals("", text.getText().toString());

		receive("p_z", "4~z: yo");
		// A message arriving while the chat is open leaves no new-message mark; after dismiss one
		// does, and reopening the chat clears it.
		assertFalse((Boolean) call("hasNewMessage"));
		TextView history = chat.findViewById(R.id.txt_chat_history);
		assertTrue(history.getText().toString().matches("(?s).*You: hi\\s+z: yo\\s+"));
		chat.dismiss();
		receive("p_a", "4~a: ok");
		assertTrue((Boolean) call("hasNewMessage"));

		leave("p_a");
		play.onPeerLeft(client.room, Arrays.asList("p_a"));
		call("chatButtonPressed");
		assertFalse((Boolean) call("hasNewMessage"));
		assertTrue(history.getText().toString().contains("a: ok"));
		// After p_a leaves, the green checkbox is hidden while the history keeps p_a's last line.
		assertEquals(View.GONE, chat.findViewById(R.id.chk_chat_green).getVisibility());
	}
}
