/*
 * Hosts a libGDX Ludo game screen and connects the game's listener callbacks to stored statistics,
 * banner and interstitial ads, Google Play Games leaderboard and achievements, and real-time
 * multiplayer. onCreate builds the LudoGame view with its ads and takes a snapshot of the starting
 * game data. For online games it then signs in and starts one of several room flows. Room
 * callbacks keep the room id and participants cached until onRoomConnected assigns colours and
 * starts the match. Moves travel as "~"-separated text messages, decoded in
 * onRealTimeMessageReceived, and sent bytes are kept by token so a failed send can be retried.
 * Exit may pass through an interstitial on its way to closeActivity, which restores the shared
 * game data.
 */
package com.sylanix.apps.ludoorg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.ludoorg.gpgs.GameHelper;
import com.sylanix.games.ludo.main.GameConstants;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.game.LudoGame;
import com.sylanix.games.ludo.main.utils.IGameListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayActivity extends AndroidApplication implements IGameListener, GameHelper.GameHelperListener, DialogInterface.OnClickListener, RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener, RealTimeMultiplayer.ReliableMessageSentCallback, DialogInterface.OnDismissListener, IChatEvent {

	/* Request codes used for GPGS API calls */
	final static int RC_INVITE_PLAYERS = 19993;
	/**
	 * Request codes that route results in onActivityResult: the player picker result creates a
	 * room, the inbox result joins one, and the waiting room result only logs or clears the
	 * keep-screen-on flag.
	 */
	final static int RC_INVITATION_INBOX = 19994;
	final static int RC_WAITING_ROOM = 19992;

	/**
	 * Log tag shared by every Play Games and multiplayer log line in this activity.
	 */
	private static final String GPGS = "GPGSC";

	/**
	 * Application object that holds the shared game data, stats data, Play Games helper and
	 * persistence methods used throughout.
	 */
	private LudoApplication ludoApp;

	private LudoGame ludoGame;

	/**
	 * Set once the interstitial has been shown, from game over or from exit, so the exit path
	 * shows it at most once and later exits close directly.
	 */
	private boolean hasInterstitalAdShown = false;

	/**
	 * Lets closeActivity finish after the game is over; without it, closing the ad shown at game
	 * over leaves the final board on screen.
	 */
	private boolean hasUserPressedExit = false;

	private InterstitialAd interstitialAd;

	/**
	 * Ratios of 100 to the board size and screen size, set by screenDimensionsSet. Dice
	 * coordinates are multiplied by them before sending and divided by them on receipt, so peers
	 * with different screens map a throw to the same relative spot.
	 */
	private float widthRatio;
	private float heightRatio;

	/**
	 * Number of players who have finished in this match. playerHasWon uses it as the finishing
	 * rank of the next winner and to count match statistics only once.
	 */
	private int totalPlayersWon;

	/**
	 * Per-match dice counters shown in the stats dialog, kept apart from the lifetime counters in
	 * the application's stats data.
	 */
	private PartStatsData partStatsData;

	private GameHelper gpgsHelper;
	
	/**
	 * Snapshot of player names, statuses and types taken in onCreate, before an online match
	 * overwrites them; closeActivity copies these back.
	 */
	private GameData duplicateGameData;

	/**
	 * Current room id, set by every room callback through updateRoomAndParticipantsStatus and
	 * cleared on leaving; null means there is no room to leave.
	 */
	private String roomId;
	/**
	 * Participant list from the latest room update, used to broadcast and to find the recipient
	 * when a send fails.
	 */
	private ArrayList<Participant> onlineRoomParticipants;
	private String myParticipantId;
	/**
	 * Bytes of each reliable message keyed by the token the send call returns, so a failed send
	 * can be retried with the same bytes; an entry is removed when its send succeeds.
	 */
	private final SparseArray<byte[]> sentDataByToken = new SparseArray<byte[]>();
	
	/**
	 * Display name of the local player, set in startOnlineMatch and placed in front of outgoing
	 * chat text.
	 */
	private String myParticipantName;

	// Chat Room Related Variables
	private String greenPlayerParticipantId = "";
	/**
	 * Participant id for each colour, assigned in startOnlineMatch; colours not in play keep the
	 * empty string.
	 */
	private String redPlayerParticipantId = "";
	private String bluePlayerParticipantId = "";
	private String yellowPlayerParticipantId = "";

	/**
	 * Whether chat can reach each colour. These are true only for opponents in the match, and are
	 * switched off for the local player's own colour and for anyone whose status becomes left.
	 */
	private boolean canMessageGreenPlayer = false;
	private boolean canMessageRedPlayer = false;
	private boolean canMessageBluePlayer = false;
	private boolean canMessageYellowPlayer = false;
	
	/**
	 * Running chat log, handed to the chat dialog as this same buffer; all appends go through
	 * updateOnlineChatMessage on the UI thread.
	 */
	private StringBuffer chatMessages;
	
	/**
	 * Created on the first showChatDialog and reused after that, so one dialog instance serves the
	 * whole match.
	 */
	private ChatDialog chatDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this runs before
		// super.onCreate and setContentView.
		setActivityWindow();

		super.onCreate(savedInstanceState);

		totalPlayersWon = 0;

		partStatsData = new PartStatsData();

		ludoApp = (LudoApplication) getApplication();
		
		chatDialog = null;

		// Starts the history with a heading line ending in the platform line separator, the same
		// ending every appended entry uses.
		chatMessages = new StringBuffer("Chat History: " + System.getProperty("line.separator"));

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// The helper belongs to the application and is shared; setListener sends its sign-in
		// callbacks to this activity.
		gpgsHelper = ludoApp.gpgsHelper;

		gpgsHelper.setListener(this, this);

		// The intent flag picks online or offline play, and the game reports back through this
		// activity as its listener.
		ludoGame = new LudoGame(ludoApp.gameData, getIntent().getBooleanExtra("IS_ONLINE_GAME", false), this);

		RelativeLayout gameLayout = new RelativeLayout(this);
		// The game view is added first so the banner added next is layered above it in the
		// RelativeLayout.
		gameLayout.addView(initializeForView(ludoGame));

		createAdView(gameLayout);

		createInterstitial();

		setContentView(gameLayout);

		// Taken now, before any online room assigns names and statuses, so closeActivity can
		// restore the setup from before the match.
		duplicateGameData = ludoGame.data.getDuplicateData();

		// Online play needs a signed-in client before any room call. If the player is not signed
		// in, the login dialog starts sign-in and onSignInSucceeded resumes with
		// prepareOnlineMatch.
		if (ludoGame.isOnlineMatch) {
			sendFirebaseEvent("online_match");
			if (gpgsHelper.isSignedIn()) {
				prepareOnlineMatch(getIntent().getIntExtra("ONLINE_GAMEMODE", -1));
			} else {
				askUserToLoginToGooglePlayServies();
			}
		} else {
			sendFirebaseEvent("offline_match");
		}

		Log.d(GPGS, "onCreate TotalWins: " + ludoApp.getTotalWins());
		// Whenever the player is already signed in, the locally stored total wins is refreshed
		// from the leaderboard, for online and offline games alike.
		if (ludoApp.gpgsHelper.isSignedIn()) {
			loadCurrentPlayerLeaderBoardScore();
		}
	}

	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Logs a select-content analytics event whose content type names the match kind or action.
	 */
	private void sendFirebaseEvent(String contentType) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	private GoogleApiClient getApiClient() {
		return gpgsHelper.getApiClient();
	}

	/**
	 * Last raw score read from the leaderboard; it is also copied into the application's total
	 * wins.
	 */
	private long gpgsPlayerScore = 0;

	/**
	 * Requests the player's all-time public score on the main leaderboard. The callback runs
	 * later, so total wins can change after onCreate has returned.
	 */
	private void loadCurrentPlayerLeaderBoardScore() {
		PendingResult<Leaderboards.LoadPlayerScoreResult> pendingScore =
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), getString(R.string.leaderboard_main),
						LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);

		pendingScore.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
				if (isScoreResultValid(scoreResult)) {
					// The leaderboard raw score replaces the local total win count and is narrowed
					// from long to int when stored.
					gpgsPlayerScore = scoreResult.getScore().getRawScore();
					Log.d(GPGS, "Fetching and updating leaderboard score: " + gpgsPlayerScore);
					ludoApp.setTotalWins((int) gpgsPlayerScore);
					Log.d(GPGS, "loadCurrentPlayerLeaderBoardScore TotalWins: " + ludoApp.getTotalWins());
				}

			}
		});
	}

	/**
	 * A result counts only if it is present, has an OK status and carries a score, so a player
	 * with no entry on the board causes no update.
	 */
	private boolean isScoreResultValid(Leaderboards.LoadPlayerScoreResult scoreResult) {
		return scoreResult != null && scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && scoreResult.getScore() != null;
	}

	/**
	 * Adds a smart banner pinned to the bottom-right of the game layout and loads it with a
	 * default request.
	 */
	private void createAdView(RelativeLayout gameLayout) {
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(AdView.LayoutParams.WRAP_CONTENT, AdView.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		final AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		gameLayout.addView(adView, adParams);
		adView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Starts loading at once so the ad may be ready by game over or exit; isLoaded is checked
	 * before every show.
	 */
	private void createInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		AdRequest adRequestInt = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequestInt);
		// Closing the ad always leads into closeActivity, which decides whether to finish.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				closeActivity();
			}
		});
	}

	private void setActivityWindow() {
		// Setting the window without title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Fullscreen is set and the force-not-fullscreen flag is cleared, so no status bar shows
		// over the game.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * Offers sign-in. Login starts the helper's sign-in, whose outcome returns through
	 * onSignInSucceeded or onSignInFailed; Cancel only dismisses the dialog and leaves the board
	 * without a room.
	 */
	private void askUserToLoginToGooglePlayServies() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Google Play Game Services");
		alertDialog.setMessage("Please Login into your Google Play Game Account to play online!");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Login", new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				gpgsHelper.beginUserInitiatedSignIn();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Maps the mode from the intent. A missing mode (-1) closes the activity, 0 quick-matches one
	 * random opponent, 1 quick-matches three, 2 opens the invitation inbox, 3 opens the opponent
	 * picker for one to three opponents, and 4 joins the invitation whose id came in the intent.
	 * Any other value does nothing.
	 */
	private void prepareOnlineMatch(int onlineGameMode) {
		switch (onlineGameMode) {
			case -1:
				// Cleared before closing so that later code treats the session as offline.
				ludoGame.isOnlineMatch = false;
				closeActivity();
				break;
			case 0:
				startQuickGame(1, 1);
				break;
			case 1:
				startQuickGame(3, 3);
				break;
			case 2:
				Intent inBoxIntent = Games.Invitations.getInvitationInboxIntent(getApiClient());
				startActivityForResult(inBoxIntent, RC_INVITATION_INBOX);
				break;
			case 3:
				Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 3);
				startActivityForResult(intent, RC_INVITE_PLAYERS);
				break;
			case 4:
				RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
				roomConfigBuilder.setInvitationIdToAccept(getIntent().getStringExtra("ONLINE_INVITATION"));
				Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
				// Keeps the screen awake during the handshake; later room steps clear the flag if
				// they fail.
				getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			default:
				break;
		}
	}

	// create a RoomConfigBuilder that's appropriate for your implementation
	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		// Every room this activity creates or joins routes its messages, status changes and room
		// updates back to this activity.
		RoomConfig.Builder builder = RoomConfig.builder(this)
						.setMessageReceivedListener(this)
						.setRoomStatusUpdateListener(this);
		// All rooms use the same variant, so auto-matching only pairs players who request this
		// same variant.
		builder.setVariant(30);
		return builder;
	}

	/**
	 * Auto-matches between min and max random opponents: (1, 1) gives a two-player room and (3, 3)
	 * a four-player room. The result arrives in onRoomCreated.
	 */
	private void startQuickGame(int min, int max) {

		// auto-match criteria for the requested number of random opponents
		final long roleCode = 0L;
		// A role code of zero asks for no particular role.
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(min, max, roleCode);

		// build the room config:
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		RoomConfig roomConfig = roomConfigBuilder.build();

		// create room:
		Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);

		// prevent screen from sleeping during handshake
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/* one of the activity results callbacks: */
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// The picker returns the chosen player ids and optional auto-match counts. Criteria are
		// added only when at least one auto-matched player is requested, so a minimum of 0 invites
		// just the chosen players.
		if (request == RC_INVITE_PLAYERS) {
			if (response != Activity.RESULT_OK) {
				Log.d(GPGS, "RC_INVITE_PLAYERS: FAIL");
				return;
			}
			final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			final int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			final int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			Bundle autoMatchCriteria = null;
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			}
			final RoomConfig.Builder builder = makeBasicRoomConfigBuilder();
			builder.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null) {
				builder.setAutoMatchCriteria(autoMatchCriteria);
			}
			final RoomConfig roomConfig = builder.build();
			Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d(GPGS, "RC_INVITE_PLAYERS PASS: Trying to create a room");
		} else if (request == RC_INVITATION_INBOX) {
			// Backing out of the inbox clears the keep-screen-on flag and leaves the board without
			// a room.
			if (response != Activity.RESULT_OK) {
				Log.d(GPGS, "RC_INVITATION_INBOX: FAIL");
				getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
				return;
			}
			Log.d(GPGS, "RC_INVITATION_INBOX: PASS");
			Bundle extras = data.getExtras();
			// The chosen invitation is accepted by joining its room; onJoinedRoom follows.
			Invitation invitation = extras.getParcelable(Multiplayer.EXTRA_INVITATION);
			RoomConfig roomConfig = makeBasicRoomConfigBuilder()
							.setInvitationIdToAccept(invitation.getInvitationId())
							.build();
			Games.RealTimeMultiplayer.join(getApiClient(), roomConfig);
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (request == RC_WAITING_ROOM) {
			// Only cancellation needs handling here, because play itself starts from
			// onRoomConnected.
			if (response != Activity.RESULT_OK) {
				Log.d(GPGS, "RC_WAITING_ROOM: FAIL");
				getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
				return;
			}
			Log.d(GPGS, "RC_WAITING_ROOM: PASS");
		}
	}

	/**
	 * Leaves the room if one is known, then clears roomId. Errors from leave are logged and not
	 * rethrown, so the exit can continue.
	 */
	private void disconnectThePlayerFromOnlineRoom() {
		if (roomId != null) {
			try {
				Games.RealTimeMultiplayer.leave(getApiClient(), this, roomId);
			} catch (Exception e) {
				Log.e(GPGS, "LEAVE_ROOM", e);
			}
		}
		roomId = null;
	}

	/**
	 * Builds and starts a view intent on the UI thread; each index from 0 to 4 sets its own link,
	 * and any other index starts the intent with no data.
	 */
	public void appOptionPressedOnExitPopup(final int appIndex) {
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				switch (appIndex) {
					case 0:
						intent.setData(Uri.parse("0000"));
						break;
					case 1:
						intent.setData(Uri.parse("0000"));
						break;
					case 2:
						intent.setData(Uri.parse("0000"));
						break;
					case 3:
						intent.setData(Uri.parse("0000"));
						break;
					case 4:
						intent.setData(Uri.parse("0000"));
						break;
					default:
						break;
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Copies the match mode into the per-match stats before the dialog reads them.
	 */
	private void handleShowStats() {
		partStatsData.isOnlineMatch = ludoGame.isOnlineMatch;
		StatsDialog statsDialog = new StatsDialog(this, partStatsData);
		statsDialog.show();
	}

	public void statsButtonPressed() {
		runOnUiThread(new Runnable() {
			public void run() {
				handleShowStats();
			}
		});
	}

	/**
	 * Opens this package's store page and marks the user as having rated, without waiting for any
	 * outcome.
	 */
	public void ratingButtonPressed() {

		sendFirebaseEvent("game_screen_rating");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
		ludoApp.setUserRated();
	}

	public void exitPressed() {
		runOnUiThread(new Runnable() {
			public void run() {
				handleUserExit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// During play the back key goes to the game; only after game over does it leave through
		// the exit path.
		if (ludoGame.isGameOver()) {
			handleUserExit();
		} else {
			ludoGame.backPressedByUser();
		}
	}

	/**
	 * The exit is marked as user-driven before anything else, so closeActivity will finish even
	 * after game over. In an online match the player leaves the room first.
	 */
	private void handleUserExit() {
		hasUserPressedExit = true;
		if (ludoGame.isOnlineMatch) {
			disconnectThePlayerFromOnlineRoom();
		}
		handleInterstitalAdBeforeExit();
	}

	/**
	 * Shows the interstitial once if it is loaded, and its close callback then calls
	 * closeActivity; if the ad was already shown or is not ready, the activity closes straight
	 * away.
	 */
	private void handleInterstitalAdBeforeExit() {
		if (hasInterstitalAdShown) {
			closeActivity();
		} else {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
				hasInterstitalAdShown = true;
			} else {
				closeActivity();
			}
		}
	}

	/**
	 * Copies names, statuses and types back from the onCreate snapshot and puts all four coins of
	 * every colour on the launch pad, so the shared game data starts the next match clean.
	 */
	private void closeActivity() {
		ludoApp.gameData.bluePlayerData.name = duplicateGameData.bluePlayerData.name;
		ludoApp.gameData.bluePlayerData.status = duplicateGameData.bluePlayerData.status;
		ludoApp.gameData.bluePlayerData.type = duplicateGameData.bluePlayerData.type;
		ludoApp.gameData.bluePlayerData.positions[0] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.bluePlayerData.positions[1] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.bluePlayerData.positions[2] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.bluePlayerData.positions[3] = GameConstants.LAUNCH_PAD_POSITION;


		ludoApp.gameData.greenPlayerData.name = duplicateGameData.greenPlayerData.name;
		ludoApp.gameData.greenPlayerData.status = duplicateGameData.greenPlayerData.status;
		ludoApp.gameData.greenPlayerData.type = duplicateGameData.greenPlayerData.type;
		ludoApp.gameData.greenPlayerData.positions[0] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.greenPlayerData.positions[1] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.greenPlayerData.positions[2] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.greenPlayerData.positions[3] = GameConstants.LAUNCH_PAD_POSITION;


		ludoApp.gameData.redPlayerData.name = duplicateGameData.redPlayerData.name;
		ludoApp.gameData.redPlayerData.status = duplicateGameData.redPlayerData.status;
		ludoApp.gameData.redPlayerData.type = duplicateGameData.redPlayerData.type;
		ludoApp.gameData.redPlayerData.positions[0] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.redPlayerData.positions[1] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.redPlayerData.positions[2] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.redPlayerData.positions[3] = GameConstants.LAUNCH_PAD_POSITION;


		ludoApp.gameData.yellowPlayerData.name = duplicateGameData.yellowPlayerData.name;
		ludoApp.gameData.yellowPlayerData.status = duplicateGameData.yellowPlayerData.status;
		ludoApp.gameData.yellowPlayerData.type = duplicateGameData.yellowPlayerData.type;
		ludoApp.gameData.yellowPlayerData.positions[0] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.yellowPlayerData.positions[1] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.yellowPlayerData.positions[2] = GameConstants.LAUNCH_PAD_POSITION;
		ludoApp.gameData.yellowPlayerData.positions[3] = GameConstants.LAUNCH_PAD_POSITION;



		// Finishes if the game is still running (quitting mid-match, or mode -1) or the user chose
		// exit. After game over, closing the ad alone keeps the activity open on the final board.
		if (!ludoGame.isGameOver() || hasUserPressedExit) {
			finish();
		}
	}

	// This is for the dialog which opens when the user clicks sound mode
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 of the sound dialog is "Turn Off" and item 1 is "Turn On", so which equal to 1
		// turns sound on.
		ludoGame.data.isSoundEnabled = (which == 1);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.appcontextmenu, menu);
		return true;
	}

	/**
	 * Always reports the item as handled, even for ids not listed.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.soundOption:
				final Builder androidDialogBuilder = new Builder(PlayActivity.this);
				androidDialogBuilder.setTitle("Set Sound Mode");
				String[] soundOptions = { "Turn Off", "Turn On" };
				androidDialogBuilder.setItems(soundOptions, PlayActivity.this);
				AlertDialog androidDialog = androidDialogBuilder.create();
				androidDialog.show();
				break;
			case R.id.moreMenu:
				// Opens the publisher's page on the store
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:Sample+Developer"));
				startActivity(intent);
				break;
		}
		return true;
	}

	/**
	 * Only offline games are saved after a score change; online game state is not written here.
	 */
	public void scoreUpdated(GameData gameData) {
		// For non online match
		if (!ludoGame.isOnlineMatch) {
			ludoApp.saveGameData();
		}
	}

	/**
	 * Counts each throw twice: once in the lifetime online or offline stats, split by self and
	 * others, and once in this match's stats. Values outside 1 to 6 are not counted, but the stats
	 * are still saved.
	 */
	public void diceIsThrown(int diceResult, boolean wasSelfTurn) {
		if (ludoGame.isOnlineMatch) {
			if (wasSelfTurn) {
				switch (diceResult) {
					case 1:
						ludoApp.statsData.diceCountOnlineYou1++;
						partStatsData.diceCountYou1++;
						break;
					case 2:
						ludoApp.statsData.diceCountOnlineYou2++;
						partStatsData.diceCountYou2++;
						break;
					case 3:
						ludoApp.statsData.diceCountOnlineYou3++;
						partStatsData.diceCountYou3++;
						break;
					case 4:
						ludoApp.statsData.diceCountOnlineYou4++;
						partStatsData.diceCountYou4++;
						break;
					case 5:
						ludoApp.statsData.diceCountOnlineYou5++;
						partStatsData.diceCountYou5++;
						break;
					case 6:
						ludoApp.statsData.diceCountOnlineYou6++;
						partStatsData.diceCountYou6++;
						break;
				}
			} else {
				switch (diceResult) {
					case 1:
						ludoApp.statsData.diceCountOnlineOppo1++;
						partStatsData.diceCountOppo1++;
						break;
					case 2:
						ludoApp.statsData.diceCountOnlineOppo2++;
						partStatsData.diceCountOppo2++;
						break;
					case 3:
						ludoApp.statsData.diceCountOnlineOppo3++;
						partStatsData.diceCountOppo3++;
						break;
					case 4:
						ludoApp.statsData.diceCountOnlineOppo4++;
						partStatsData.diceCountOppo4++;
						break;
					case 5:
						ludoApp.statsData.diceCountOnlineOppo5++;
						partStatsData.diceCountOppo5++;
						break;
					case 6:
						ludoApp.statsData.diceCountOnlineOppo6++;
						partStatsData.diceCountOppo6++;
						break;
				}
			}
			ludoApp.saveDiceOutcomesOnlineStatsData();
		} else {
			if (wasSelfTurn) {
				switch (diceResult) {
					case 1:
						ludoApp.statsData.diceCountOfflineYou1++;
						partStatsData.diceCountYou1++;
						break;
					case 2:
						ludoApp.statsData.diceCountOfflineYou2++;
						partStatsData.diceCountYou2++;
						break;
					case 3:
						ludoApp.statsData.diceCountOfflineYou3++;
						partStatsData.diceCountYou3++;
						break;
					case 4:
						ludoApp.statsData.diceCountOfflineYou4++;
						partStatsData.diceCountYou4++;
						break;
					case 5:
						ludoApp.statsData.diceCountOfflineYou5++;
						partStatsData.diceCountYou5++;
						break;
					case 6:
						ludoApp.statsData.diceCountOfflineYou6++;
						partStatsData.diceCountYou6++;
						break;
				}
			} else {
				// Offline throws by other players go to the diceCountOfflineAnd counters, while
				// the match stats still use the Oppo counters.
				switch (diceResult) {
					case 1:
						ludoApp.statsData.diceCountOfflineAnd1++;
						partStatsData.diceCountOppo1++;
						break;
					case 2:
						ludoApp.statsData.diceCountOfflineAnd2++;
						partStatsData.diceCountOppo2++;
						break;
					case 3:
						ludoApp.statsData.diceCountOfflineAnd3++;
						partStatsData.diceCountOppo3++;
						break;
					case 4:
						ludoApp.statsData.diceCountOfflineAnd4++;
						partStatsData.diceCountOppo4++;
						break;
					case 5:
						ludoApp.statsData.diceCountOfflineAnd5++;
						partStatsData.diceCountOppo5++;
						break;
					case 6:
						ludoApp.statsData.diceCountOfflineAnd6++;
						partStatsData.diceCountOppo6++;
						break;
				}
			}
			ludoApp.saveDiceOutcomesOfflineStatsData();
		}
	}

	/**
	 * Called for every player who finishes; at entry, totalPlayersWon holds how many finished
	 * earlier.
	 */
	public void playerHasWon(CoinType winningCoinType, boolean isAndroid, boolean isOnlineSelf) {

		if (ludoGame.isOnlineMatch) {
			if(isOnlineSelf) {
				updateOnlineChatMessage("[[[ You have won ]]]" + System.getProperty("line.separator"));
			} else {
				updateOnlineChatMessage("[[[ Your opponent has won ]]]" + System.getProperty("line.separator"));
			}
		}

		// Match statistics are counted only for the first winner
		if (totalPlayersWon == 0) {
			// Example: an offline first finisher that is RED and not Android raises
			// totalOfflineMatchesWonRed, totalOfflineMatchesPlayed and totalOfflineMatchesWon by
			// one each; if isAndroid is true, totalOfflineMatchesLost rises instead.
			if (ludoGame.isOnlineMatch) {
				switch (winningCoinType) {
					case RED:
						ludoApp.statsData.totalOnlineMatchesWonRed++;
						break;
					case GREEN:
						ludoApp.statsData.totalOnlineMatchesWonGreen++;
						break;
					case BLUE:
						ludoApp.statsData.totalOnlineMatchesWonBlue++;
						break;
					case YELLOW:
						ludoApp.statsData.totalOnlineMatchesWonYellow++;
						break;
				}
				ludoApp.statsData.totalOnlineMatchesPlayed++;
			} else {
				switch (winningCoinType) {
					case RED:
						ludoApp.statsData.totalOfflineMatchesWonRed++;
						break;
					case GREEN:
						ludoApp.statsData.totalOfflineMatchesWonGreen++;
						break;
					case BLUE:
						ludoApp.statsData.totalOfflineMatchesWonBlue++;
						break;
					case YELLOW:
						ludoApp.statsData.totalOfflineMatchesWonYellow++;
						break;
				}
				ludoApp.statsData.totalOfflineMatchesPlayed++;
				if (isAndroid) {
					ludoApp.statsData.totalOfflineMatchesLost++;
				} else {
					ludoApp.statsData.totalOfflineMatchesWon++;
				}
			}
			ludoApp.saveMatchWinningStatsData();
		}

		// Records the local online player's place: with totalPlayersWon at 0, 1 or 2 before this
		// call, it counts as first, second or third. A fourth place counts nothing, though the
		// stats are still saved.
		if (isOnlineSelf) {
			if (totalPlayersWon == 0) {
				ludoApp.statsData.totalOnlineMatchesWon1++;
			} else if (totalPlayersWon == 1) {
				ludoApp.statsData.totalOnlineMatchesWon2++;
			} else if (totalPlayersWon == 2) {
				ludoApp.statsData.totalOnlineMatchesWon3++;
			}
			ludoApp.saveCoinWinningStatsData();
		}
		// Incremented after all checks so the next call sees the rank of the next finisher.
		totalPlayersWon++;
	}

	/**
	 * Saves game-over data with a different argument for online and offline games. Offline games
	 * also push the score and achievements here, while online games do so in
	 * onlinePlayerSelfHasWon. The interstitial is then offered without closing the activity.
	 */
	public void gameOver(GameData gameData) {
		if (ludoGame.isOnlineMatch) {
			ludoApp.saveGameOverData(0);
		} else {
			ludoApp.saveGameOverData(1);
			setGPGSScore();
		}
		Log.d(GPGS, "gameOver: TotalWins: " + ludoApp.getTotalWins());
		showInterstitialAd();
	}

	@Override
	public void showChatDialog() {
		// Opens only in online matches. The dialog is built once, and each time it opens it is
		// shown and then filled with the current chat flags and colour names.
		runOnUiThread(new Runnable() {
			public void run() {
				if (ludoGame.isOnlineMatch) {
					if(chatDialog==null) {
						chatDialog = new ChatDialog(PlayActivity.this, PlayActivity.this, chatMessages);
						chatDialog.setOnDismissListener(PlayActivity.this);
					}
					chatDialog.show();
					GameData gameData = ludoGame.data;
					chatDialog.initViews(canMessageGreenPlayer,
							canMessageRedPlayer,
							canMessageBluePlayer,
							canMessageYellowPlayer,
							gameData.greenPlayerData.name,
							gameData.redPlayerData.name,
							gameData.bluePlayerData.name,
							gameData.yellowPlayerData.name);
				}
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
	}

	@Override
	public void sendChatTextsToOpponents(String text, boolean sendToGreenPlayer,
										 boolean sendToRedPlayer, boolean sendToBluePlayer, boolean sendToYellowPlayer) {
		// Appends the text to the local history as "You:" and sends "name: text" to each chosen
		// colour. If every chat flag is off, only a notice goes into the history; empty or null
		// text is dropped.
		Log.d(GPGS, "sendChatTextsToOpponents called with G["+
						sendToGreenPlayer+"] R["+sendToRedPlayer+"] B["+sendToBluePlayer+"] Y["+sendToYellowPlayer+"]");


		if(!canMessageGreenPlayer && !canMessageRedPlayer && !canMessageBluePlayer && !canMessageYellowPlayer) {
			updateOnlineChatMessage("Every one has left the chat room.."+System.getProperty("line.separator"));
			return;
		} else if(text == null || text.length() <= 0) {
			return;
		}

		// Longer texts are cut to their first 255 characters plus "...", so 300 characters become
		// 258.
		if (text.length() > 256) {
			text = text.substring(0, 255) + "...";
		}
		updateOnlineChatMessage("You: " + text + System.getProperty("line.separator"));

		String chatMessage = myParticipantName + ": " + text;

		// Each colour is sent to only if the dialog selected it; the canMessage flags are not
		// checked again per recipient.
		sendOnlineChatMessage(sendToGreenPlayer, greenPlayerParticipantId, chatMessage);
		sendOnlineChatMessage(sendToRedPlayer,  redPlayerParticipantId, chatMessage);
		sendOnlineChatMessage(sendToBluePlayer,  bluePlayerParticipantId, chatMessage);
		sendOnlineChatMessage(sendToYellowPlayer, yellowPlayerParticipantId, chatMessage);

	}

	private void sendOnlineChatMessage(boolean sendChatMessage, String playerId, String chatMessage) {
		if(sendChatMessage) {
			sendChatMessageToAParticipant(playerId,chatMessage);
		}
	}

	/**
	 * Appends on the UI thread whatever thread calls it, and refreshes the dialog only while it is
	 * showing.
	 */
	private void updateOnlineChatMessage(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				chatMessages.append(text);
				if(chatDialog != null && chatDialog.isShowing()) {
					chatDialog.refreshChatMessage();
				}
			}
		});
	}

	/**
	 * Stores total wins using the count of players still playing, then submits the score and
	 * achievements.
	 */
	public void onlinePlayerSelfHasWon(int pendingPlayers) {

		Log.d(GPGS, "onlinePlayerSelfHasWon: pendingPlayers: " + pendingPlayers);

		ludoApp.saveTotalWinsData(pendingPlayers);

		setGPGSScore();
		Log.d(GPGS, "onlinePlayerSelfHasWon: TotalWins: " + ludoApp.getTotalWins());
	}

	/**
	 * The game-over path shows the ad if it is ready, without the exit bookkeeping; its close
	 * still runs closeActivity, which does not finish in this case.
	 */
	private void showInterstitialAd() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
					hasInterstitalAdShown = true;
				}
			}
		});
	}

	/**
	 * Example: a board 800 wide gives a widthRatio of 0.125, so x = 400 is sent as 50.0; a peer
	 * whose board is 600 wide has a ratio of 1/6 and maps 50.0 back to 300.
	 */
	public void screenDimensionsSet(float ludoSize, float screenSize) {
		widthRatio = 100.0F / ludoSize;
		heightRatio = 100.0F / screenSize;
	}

	@Override
	public void onSignInFailed() {
		// Only online games need sign-in. Try Again restarts it, and Exit leaves through the
		// normal exit path, including the room leave and the ad.
		if (ludoGame.isOnlineMatch) {
			final AlertDialog alertDialog = new Builder(this).create();

			alertDialog.setTitle("Login Failed");
			alertDialog.setMessage("We are not able to connect to Google Play Services, please try again after ensuring a proper network connection!");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again", new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					gpgsHelper.beginUserInitiatedSignIn();
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Exit", new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					exitPressed();
				}
			});
			alertDialog.show();
		}
	}

	@Override
	public void onSignInSucceeded() {
		// Resumes the online setup that onCreate deferred when the player was not signed in.
		if (ludoGame.isOnlineMatch) {
			prepareOnlineMatch(getIntent().getIntExtra("ONLINE_GAMEMODE", -1));
		}
	}

	/**
	 * Submits the stored total wins to the main leaderboard and adds one step to each of the five
	 * achievements; when signed out, nothing is sent.
	 */
	private void setGPGSScore() {
		Log.d(GPGS, "Setting GPGS Score");
		if (gpgsHelper.isSignedIn()) {
			Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_main), ludoApp.getTotalWins());
			Games.Achievements.increment(getApiClient(), getString(R.string.achievement_one), 1);
			Games.Achievements.increment(getApiClient(), getString(R.string.achievement_two), 1);
			Games.Achievements.increment(getApiClient(), getString(R.string.achievement_three), 1);
			Games.Achievements.increment(getApiClient(), getString(R.string.achievement_four), 1);
			Games.Achievements.increment(getApiClient(), getString(R.string.achievement_five), 1);
		} else {
			Log.d(GPGS, "Not signed-in");
		}
	}

	// This is the callback method that gets called when the player joins a new room.
	public void onJoinedRoom(int statusCode, Room room) {
		// The room is cached first. On success the waiting room opens with Integer.MAX_VALUE as
		// its minimum to start, so it waits for every participant; on failure only the
		// keep-screen-on flag is cleared.
		Log.d(GPGS, "onJoinedRoom [" + statusCode +"][" + (room == null ? null : room.getRoomId()) + "]");
		updateRoomAndParticipantsStatus(room);
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room,Integer.MAX_VALUE);
			startActivityForResult(i, RC_WAITING_ROOM);
		}
	}

	public void onLeftRoom(int statusCode, String roomId) {
		Log.d(GPGS, "onLeftRoom [" + statusCode +"][" + roomId + "]");
	}

	// This is the callback when the current room is connected.
	// This method is called when the players have successfully joined the real-time multiplayer room and are ready to get started.
	public void onRoomConnected(int statusCode, Room room) {

		// The local participant id is read before the room is cached, and the match starts only on
		// an OK status; a failure clears the keep-screen-on flag.
		if (room != null) {
			myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
		}

		Log.d(GPGS, "onRoomConnected [" + statusCode + "][" + (room == null ? null : room.getRoomId()) + "][" + myParticipantId + "]");
		updateRoomAndParticipantsStatus(room);
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			startOnlineMatch(room);
		}
	}

	/**
	 * Same flow as onJoinedRoom, for rooms this device created.
	 */
	public void onRoomCreated(int statusCode, Room room) {
		Log.d(GPGS, "onRoomCreated [" + statusCode +"][" + (room == null ? null : room.getRoomId()) + "]");
		updateRoomAndParticipantsStatus(room);
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room,Integer.MAX_VALUE);
			startActivityForResult(i, RC_WAITING_ROOM);
		}
	}

	// The below are a list of callback methods for the RoomStatusUpdateListener:
	public void onConnectedToRoom(Room room) {
		// The room is cached before the local participant id is read, so roomId is already set by
		// the time any move is sent.
		updateRoomAndParticipantsStatus(room);
		myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
		Log.d(GPGS, "onConnectedToRoom: " + room.getRoomId() + " with myParticipantId: " + myParticipantId);
	}

	/**
	 * The cached room is refreshed here only after the game is over; during play the earlier room
	 * data is kept.
	 */
	public void onDisconnectedFromRoom(Room room) {
		Log.d(GPGS, "onDisconnectedFromRoom: " + room.getRoomId());

		if(ludoGame.isGameOver()) {
			updateRoomAndParticipantsStatus(room);
		}
	}

	public void onP2PConnected(String participantId) {
		Log.d(GPGS, "onP2PConnected: " + participantId);
	}

	public void onP2PDisconnected(String participantId) {
		Log.d(GPGS, "onP2PDisconnected: " + participantId);
	}

	public void onPeerDeclined(Room room, List<String> participantIds) {
		Log.d(GPGS, "onPeerDeclined [" + room.getRoomId() + "][" + participantIds + "]");
		updateRoomAndParticipantsStatus(room);
	}

	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		Log.d(GPGS, "onPeerInvitedToRoom [" + room.getRoomId() + "][" + participantIds + "]");
		updateRoomAndParticipantsStatus(room);
	}

	public void onPeerJoined(Room room, List<String> participantIds) {
		Log.d(GPGS, "onPeerJoined [" + room.getRoomId() + "][" + participantIds + "]");
		updateRoomAndParticipantsStatus(room);
	}

	public void onPeerLeft(Room room, List<String> participantIds) {
		Log.d(GPGS, "onPeerLeft [" + room.getRoomId() + "][" + participantIds + "]");
		updateRoomAndParticipantsStatus(room);
	}

	public void onPeersConnected(Room room, List<String> participantIds) {
		Log.d(GPGS, "onPeersConnected [" + room.getRoomId() + "][" + participantIds + "]");
		updateRoomAndParticipantsStatus(room);
	}

	/**
	 * Each disconnected id is matched to its colour and passed to the game as that colour's value;
	 * ids matching no colour are ignored.
	 */
	public void onPeersDisconnected(Room room, List<String> disconnectedParticipants) {
		Log.d(GPGS, "onPeersDisconnected [" + room.getRoomId() + "][" + disconnectedParticipants + "]");
		updateRoomAndParticipantsStatus(room);

		for (String participantId : disconnectedParticipants) {
			if (participantId.equals(yellowPlayerParticipantId)) {
				ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.YELLOW.getValue());
			} else if (participantId.equals(greenPlayerParticipantId)) {
				ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.GREEN.getValue());
			} else if (participantId.equals(redPlayerParticipantId)) {
				ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.RED.getValue());
			} else if (participantId.equals(bluePlayerParticipantId)) {
				ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.BLUE.getValue());
			}
		}
	}

	public void onRoomAutoMatching(Room room) {
		Log.d(GPGS, "onRoomAutoMatching: " + room.getRoomId());
		updateRoomAndParticipantsStatus(room);
	}

	public void onRoomConnecting(Room room) {
		Log.d(GPGS, "onRoomConnecting: " + room.getRoomId());
		updateRoomAndParticipantsStatus(room);
	}

	/**
	 * Sends to every cached participant except the local one, each as a separate reliable message
	 * with its own token.
	 */
	private void sendDataToAllParticipants(byte[] msgBytes) {
		for (Participant participant : onlineRoomParticipants) {
			if (!participant.getParticipantId().equals(myParticipantId)) {
				sendDataToAParticipant(participant.getParticipantId(), msgBytes);
			}
		}
	}

	/**
	 * The token returned by the send keys these bytes, so onRealTimeMessageSent can resend them if
	 * delivery fails.
	 */
	private void sendDataToAParticipant(String participantId, byte[] msgBytes) {
		sentDataByToken.put(Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(),this,msgBytes, roomId, participantId), msgBytes);
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
		// Messages are text fields split on "~", and the first field is the type: 0 dice throw, 1
		// coin chosen, 2 coin retired, 3 emoticon, 4 chat. A message with too few fields for its
		// type is skipped, and a number that fails to parse is logged and the message dropped.
		byte[] messageBytes = message.getMessageData();
		if (messageBytes == null) {
			return;
		}
		// Decoded with the platform default charset, matching the getBytes calls used when
		// sending.
		String messageStr = new String(messageBytes);
		Log.d(GPGS, "onRealTimeMessageReceived: " + messageStr);
		String[] messageData = messageStr.split("~");
		try {
			int dataType = Integer.parseInt(messageData[0]);
			switch (dataType) {
				case 0: // Dice Position
					if (messageData.length > 5) {
						// The fields are the die index, then the start and end x and y as
						// percentages; dividing by the local ratios turns them into this screen's
						// coordinates.
						ludoGame.diceIsThrown(Integer.parseInt(messageData[1]),
								Float.parseFloat(messageData[2]) / widthRatio, Float.parseFloat(messageData[3]) / heightRatio,
								Float.parseFloat(messageData[4]) / widthRatio, Float.parseFloat(messageData[5]) / heightRatio);
					}
					break;
				case 1: // Coin Choosen
					if (messageData.length > 1) {
						ludoGame.coinIsChoosen(Integer.parseInt(messageData[1]));
					}
					break;
				case 2: // Retire Coin
					if (messageData.length > 1) {
						ludoGame.retireCoin(Boolean.parseBoolean(messageData[1]));
					}
					break;
				case 3: // Emotion Choice
					if (messageData.length > 2) {
						ludoGame.emoticonsChoosen(Integer.parseInt(messageData[1]), Integer.parseInt(messageData[2]));
					}
					break;
				case 4: //Chat Message
					if (messageData.length > 1) {
						// Splitting with a limit of 2 keeps any "~" inside the chat text, so "4~P:
						// a~b" yields "P: a~b".
						updateOnlineChatMessage(messageStr.split("~", 2)[1] + System.getProperty("line.separator"));
						// The game is told about a new message only when the chat is not on
						// screen.
						if(chatDialog == null || !chatDialog.isShowing()) {
							ludoGame.newMessageHasCome();
						}
					}
					break;
				default:
					break;
			}
		} catch (NumberFormatException e) {
			Log.e(GPGS, "onRealTimeMessageReceived: malformed message", e);
		}
	}

	@Override
	public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
		// Handles the result of each reliable send. OK drops the stored bytes, and a send failure
		// resends the same bytes if the recipient is still connected. Room-not-joined either ends
		// the session for the local player or reports that colour's opponent as disconnected.
		switch (statusCode) {
			case GamesStatusCodes.STATUS_OK:
				Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "]: OK");
				sentDataByToken.remove(tokenId);
				break;
			case GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED:
				Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "]: FAILED");
				for (Participant participant : onlineRoomParticipants) {
					if (participant.getParticipantId().equals(recipientParticipantId)) {
						if(participant.isConnectedToRoom()) {
							Log.d(GPGS, "Participant [" + participant.getDisplayName() + "] identified and connected to the room");
							sendDataToAParticipant(recipientParticipantId, sentDataByToken.get(tokenId));
						} else {
							Log.d(GPGS, "Participant [" + participant.getDisplayName() + "] identified but not connected to the room");
						}
					}
				}
				break;
			case GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED:
				Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "]: NOT JOINED");
				// If the recipient is the local id, this device is out of the room, so the only
				// choice offered is to finish.
				if(myParticipantId!=null && myParticipantId.equals(recipientParticipantId)){
					Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "] is Self Player");
					final AlertDialog alertDialog = new Builder(this).create();
					alertDialog.setTitle("Not connected!..");
					alertDialog.setMessage("You are not connected to the online room, please try again setting up a new match!");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					alertDialog.show();
				} else if(recipientParticipantId.equals(yellowPlayerParticipantId)) {
					Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "] is Yellow Player");
					ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.YELLOW.getValue());
				} else if(recipientParticipantId.equals(greenPlayerParticipantId)) {
					Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "] is Green Player");
					ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.GREEN.getValue());
				} else if(recipientParticipantId.equals(redPlayerParticipantId)) {
					Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "] is Red Player");
					ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.RED.getValue());
				} else if(recipientParticipantId.equals(bluePlayerParticipantId)) {
					Log.d(GPGS, "Message Sent Status [" + recipientParticipantId + "] is Blue Player");
					ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.BLUE.getValue());
				}
				break;
		}
	}

	// The below ChatDataSending is done for the chat related data
	public void sendChatMessageToAParticipant(String participantId, String text) {
		// Chat uses type 4: "4~" followed by the text, which already starts with the sender's
		// name.
		Log.d(GPGS, "sendChatMessageToAParticipant participantId: " + participantId + " message: " + text);
		byte[] msgBytes = ("4" + "~" + text).getBytes();
		sendDataToAParticipant(participantId, msgBytes);
	}

	// The below ChatDataSending is done for the Emoticon changed
	public void onlineEventEmoticonsChoosen(int playerIndex, int emoticonIndex) {
		// Type 3 carries the player index and then the emoticon index, for example "3~2~5".
		byte[] msgBytes = ("3" + "~" + playerIndex + "~" + emoticonIndex).getBytes();
		sendDataToAllParticipants(msgBytes);
	}

	// The below ChatDataSending is done for the RetireCoin Details
	public void onlineEventRetireCoin(boolean hasCut) {
		// Type 2 carries whether a cut happened, as "true" or "false".
		byte[] msgBytes = ("2" + "~" + hasCut).getBytes();
		sendDataToAllParticipants(msgBytes);
	}

	// The below ChatDataSending is done for the Coin choice Details
	public void onlineEventCoinIsChoosen(int coinIndex) {
		// Type 1 carries the chosen coin index, for example "1~3".
		byte[] msgBytes = ("1" + "~" + coinIndex).getBytes();
		sendDataToAllParticipants(msgBytes);
	}

	// The below ChatDataSending is done for the DiceThrown Details
	public void onlineEventDiceIsThrown(int diceIndex, float diceStartX, float diceStartY, float diceEndX, float diceEndY) {
		// Type 0 carries the die index and the start and end points scaled to percentages by the
		// ratios, which the receiver divides back out.
		byte[] msgBytes = (
						"0"
										+ "~" + diceIndex
										+ "~" + (widthRatio * diceStartX)
										+ "~" + (heightRatio * diceStartY)
										+ "~" + (widthRatio * diceEndX)
										+ "~" + (heightRatio * diceEndY)
		).getBytes();
		sendDataToAllParticipants(msgBytes);
	}

	/**
	 * Every device sorts the same participant ids in string order, so all agree on the colour each
	 * participant gets without any extra message.
	 */
	private void startOnlineMatch(Room room) {

		ArrayList<String> participantIds = room.getParticipantIds();

		Log.d(GPGS, "startOnlineMatch with total of " + participantIds.size() + " participants [" + participantIds + "]");
		Collections.sort(participantIds, new Comparator<String>() {
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});

		Log.d(GPGS, "after sorting participants [" + participantIds + "]");

		myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
		Log.d(GPGS, "myParticipantId [" + myParticipantId + "]");

		// Two players get green and blue, three get green, red and blue, and any other count,
		// normally four, fills all four colours by sorted position.
		if (participantIds.size() == 2) { // 2 Players assume Blue and Green
			greenPlayerParticipantId = participantIds.get(0);
			bluePlayerParticipantId = participantIds.get(1);
			canMessageGreenPlayer = true;
			canMessageBluePlayer = true;

			// Each participant is first set as an opponent; the one matching the local id is then
			// changed to SELF, and its chat flag is turned off.
			ludoApp.gameData.greenPlayerData.setData(room.getParticipant(participantIds.get(0)).getDisplayName(), GameData.PlayerType.PLAYER,
					GameData.PlayerStatus.OPPONENT);
			ludoApp.gameData.bluePlayerData.setData(room.getParticipant(participantIds.get(1)).getDisplayName(), GameData.PlayerType.PLAYER,
					GameData.PlayerStatus.OPPONENT);
			// Unused colours are cleared to no player and not playing, overwriting the offline
			// setup that closeActivity later restores.
			ludoApp.gameData.redPlayerData.setData("", GameData.PlayerType.NONE, GameData.PlayerStatus.NOT_PLAYING);
			ludoApp.gameData.yellowPlayerData.setData("", GameData.PlayerType.NONE, GameData.PlayerStatus.NOT_PLAYING);

			if (myParticipantId.equals(participantIds.get(0))) {
				Log.d(GPGS, "Setting Green to me");
				ludoApp.gameData.greenPlayerData.status = GameData.PlayerStatus.SELF;
				canMessageGreenPlayer = false;
				myParticipantName = ludoApp.gameData.greenPlayerData.name;
			} else {
				Log.d(GPGS, "Setting Blue to me");
				ludoApp.gameData.bluePlayerData.status = GameData.PlayerStatus.SELF;
				canMessageBluePlayer = false;
				myParticipantName = ludoApp.gameData.bluePlayerData.name;
			}
		} else if (participantIds.size() == 3) { // 3 Players assume Blue,Red and Green
			greenPlayerParticipantId = participantIds.get(0);
			redPlayerParticipantId = participantIds.get(1);
			bluePlayerParticipantId = participantIds.get(2);
			canMessageGreenPlayer = true;
			canMessageRedPlayer = true;
			canMessageBluePlayer = true;

			ludoApp.gameData.greenPlayerData.setData(room.getParticipant(participantIds.get(0)).getDisplayName(), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
			ludoApp.gameData.redPlayerData.setData(room.getParticipant(participantIds.get(1)).getDisplayName(), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
			ludoApp.gameData.bluePlayerData.setData(room.getParticipant(participantIds.get(2)).getDisplayName(), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
			ludoApp.gameData.yellowPlayerData.setData("", GameData.PlayerType.NONE, GameData.PlayerStatus.NOT_PLAYING);

			if (myParticipantId.equals(participantIds.get(0))) {
				Log.d(GPGS, "Setting Green to me");
				ludoApp.gameData.greenPlayerData.status = GameData.PlayerStatus.SELF;
				canMessageGreenPlayer = false;
				myParticipantName = ludoApp.gameData.greenPlayerData.name;
			} else if (myParticipantId.equals(participantIds.get(1))) {
				Log.d(GPGS, "Setting Red to me");
				ludoApp.gameData.redPlayerData.status = GameData.PlayerStatus.SELF;
				canMessageRedPlayer = false;
				myParticipantName = ludoApp.gameData.redPlayerData.name;
			} else {
				Log.d(GPGS, "Setting Blue to me");
				ludoApp.gameData.bluePlayerData.status = GameData.PlayerStatus.SELF;
				canMessageBluePlayer = false;
				myParticipantName = ludoApp.gameData.bluePlayerData.name;
			}
		} else { // 4 Players assume Blue,Red,Green and Yellow
			greenPlayerParticipantId = participantIds.get(0);
			redPlayerParticipantId = participantIds.get(1);
			bluePlayerParticipantId = participantIds.get(2);
			yellowPlayerParticipantId = participantIds.get(3);
			canMessageGreenPlayer = true;
			canMessageRedPlayer = true;
			canMessageBluePlayer = true;
			canMessageYellowPlayer = true;

			ludoApp.gameData.greenPlayerData.setData(room.getParticipant(participantIds.get(0)).getDisplayName(), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
			ludoApp.gameData.redPlayerData.setData(room.getParticipant(participantIds.get(1)).getDisplayName(), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
			ludoApp.gameData.bluePlayerData.setData(room.getParticipant(participantIds.get(2)).getDisplayName(), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
			ludoApp.gameData.yellowPlayerData.setData(room.getParticipant(participantIds.get(3)).getDisplayName(), GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);

			if (myParticipantId.equals(participantIds.get(0))) {
				Log.d(GPGS, "Setting Green to me");
				ludoApp.gameData.greenPlayerData.status = GameData.PlayerStatus.SELF;
				canMessageGreenPlayer = false;
				myParticipantName = ludoApp.gameData.greenPlayerData.name;
			} else if (myParticipantId.equals(participantIds.get(1))) {
				Log.d(GPGS, "Setting Red to me");
				ludoApp.gameData.redPlayerData.status = GameData.PlayerStatus.SELF;
				canMessageRedPlayer = false;
				myParticipantName = ludoApp.gameData.redPlayerData.name;
			} else if (myParticipantId.equals(participantIds.get(2))) {
				Log.d(GPGS, "Setting Blue to me");
				ludoApp.gameData.bluePlayerData.status = GameData.PlayerStatus.SELF;
				canMessageBluePlayer = false;
				myParticipantName = ludoApp.gameData.bluePlayerData.name;
			} else {
				Log.d(GPGS, "Setting Yellow to me");
				ludoApp.gameData.yellowPlayerData.status = GameData.PlayerStatus.SELF;
				canMessageYellowPlayer = false;
				myParticipantName = ludoApp.gameData.yellowPlayerData.name;
			}
		}

		ludoGame.isOnlineMatch = true;
		// Green always plays first in an online match
		ludoApp.gameData.whoIsTurnNow = GameData.CoinType.GREEN;

		// Called last, after colours, statuses and the first turn are already in the shared game
		// data.
		ludoGame.allPlayersJoined();
	}

	/**
	 * Caches participants and the room id from any non-null room, and turns off chat to any
	 * tracked colour whose participant has left. Flags only ever go from true to false; before
	 * startOnlineMatch all are false, so nothing is checked.
	 */
	private void updateRoomAndParticipantsStatus(Room room) {
		if (room != null) {
			onlineRoomParticipants = room.getParticipants();
			roomId = room.getRoomId();

			if(canMessageGreenPlayer && room.getParticipantStatus(greenPlayerParticipantId) == Participant.STATUS_LEFT) {
				canMessageGreenPlayer = false;
			}

			if(canMessageRedPlayer && room.getParticipantStatus(redPlayerParticipantId) == Participant.STATUS_LEFT) {
				canMessageRedPlayer = false;
			}

			if(canMessageBluePlayer && room.getParticipantStatus(bluePlayerParticipantId) == Participant.STATUS_LEFT) {
				canMessageBluePlayer = false;
			}

			if(canMessageYellowPlayer && room.getParticipantStatus(yellowPlayerParticipantId) == Participant.STATUS_LEFT) {
				canMessageYellowPlayer = false;
			}
		}
	}
}
