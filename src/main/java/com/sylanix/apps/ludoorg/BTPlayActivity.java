/*
 * Runs a Bluetooth Ludo match on a libGDX game view, with the device either hosting up to three
 * guests or joining a host it picks from the paired devices. BTService reports events through
 * messageHandler, which assigns colours, tracks which players are still connected and passes
 * incoming text to btMessageReceived. The host always plays green and relays every guest's moves
 * and chat to the other guests. A guest receives three kinds of message in a fixed order: a colour
 * assignment, the serialized game data, and then "~"-separated move strings applied by
 * executeBtMessage. Local moves come back from LudoGame through the IGameListener callbacks and go
 * out through sendPlayDataToParticipants. On exit, closeActivity restores the player data shared
 * with the application from a snapshot taken at start.
 */
package com.sylanix.apps.ludoorg;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.ludoorg.gpgs.GameHelper;
import com.sylanix.games.ludo.main.GameConstants;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameDataBT;
import com.sylanix.games.ludo.main.game.LudoGame;
import com.sylanix.games.ludo.main.utils.IGameListener;

import java.util.Set;

public class BTPlayActivity extends AndroidApplication implements IGameListener,
        DialogInterface.OnClickListener,DialogInterface.OnDismissListener,IChatEvent, GameHelper.GameHelperListener {
    private static final String TAG = "WHILOGS";
    /**
     * Snapshot of the shared game data taken before hosting or joining changes it; closeActivity
     * copies names, statuses and types back from it.
     */
    private GameData duplicateGameData;

    private LudoGame ludoGame;

    /**
     * Values of the "BT_MODE" intent extra read in onCreate; the three host modes differ only in
     * player count (2, 3 or 4).
     */
    public static final int BT_MODE_HOST_2_PLAYERS = 1;
    public static final int BT_MODE_HOST_3_PLAYERS = 2;
    public static final int BT_MODE_HOST_4_PLAYERS = 3;
    public static final int BT_MODE_GUEST_CONNECT = 4;

    private BTConnectDialog connectDialog;
    private BTAcceptDialog acceptDialog;

    private LudoApplication ludoApp;
    private BTService btService;

    /**
     * Decides the branch in almost every method: the host relays to guests, while a guest talks
     * only to the host.
     */
    private boolean isHostingTheMatch = false;

    /**
     * Set only on a guest once its connection succeeds; on the host it stays false, because the
     * host is the opposite end.
     */
    private boolean hasHostPlayerConnected = false;
    private String thisGuestPlayerName = "";

    /**
     * On the host these flags say which guest links are open; on a guest they say which other
     * colours are in the match, filled from the received game data. They gate every send and
     * relay.
     */
    private boolean hasBluePlayerConnected = false;
    private boolean hasRedPlayerConnected = false;
    private boolean hasYellowPlayerConnected = false;

    private String thisHostPlayerName = "";
    /**
     * Guest handshake flags: the first message received sets the colour, the next must be the
     * serialized game data, and everything after that is a move string.
     */
    private boolean hasThisGuestAssignedColor = false;
    private boolean hasThisGuestReceivedData = false;
    private GameData.CoinType thisGuestAssignedColor;

    /**
     * Codes BTService puts in Message.what for messageHandler; only some of them have a case
     * there.
     */
    public static final int BT_SRVC_DATA_FAILED = 0;
    public static final int BT_SRVC_CONNECT_FAILED = 1;
    public static final int BT_SRVC_CONNECT_SUCCESS = 2;
    public static final int BT_SRVC_ALL_GUESTS_ACCEPTED = 3;
    public static final int BT_SRVC_MESSAGE_RECEIVED = 4;
    public static final int BT_SRVC_MESSAGE_SENT = 5;
    public static final int BT_SRVC_MESSAGE_SENT_FAILED = 6;

    /**
     * Dice and result counts for this match alone, shown by the stats dialog; ludoApp.statsData
     * holds the lasting totals.
     */
    private PartStatsData partStatsData;

    private GameHelper gpgsHelper;
    private long gpgsPlayerScore = 0;
    private FirebaseAnalytics mFirebaseAnalytics;


    private ChatDialog chatDialog = null ;
    /**
     * Shared with ChatDialog, which reads it on refresh; appended only on the UI thread through
     * updateOnlineChatMessage.
     */
    private StringBuffer chatMessages;

    private InterstitialAd interstitialAd ;

    /**
     * Keeps the interstitial to one showing per activity, whether it came at game over or at exit.
     */
    private boolean hasInterstitalAdShown = false;

    /**
     * Lets closeActivity finish even after the game is over; without it, the ad's close after game
     * over leaves the screen open.
     */
    private boolean hasUserPressedExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because Android accepts window features
        // only before the content is set.
        setActivityWindow();

        super.onCreate(savedInstanceState);
        // The first call to playerHasWon sees 0 and counts the match as played.
        totalPlayersWon = 0;
        partStatsData = new PartStatsData();

        ludoApp = (LudoApplication) getApplication();

        chatMessages = new StringBuffer("Chat History: "+System.getProperty("line.separator"));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // LudoGame shares ludoApp.gameData, so later changes made through ludoApp.gameData (host
        // name, received Bluetooth data) are seen by the game.
        ludoGame = new LudoGame(ludoApp.gameData, true, this);
        // Taken here, before hostForBTDevicesConnection writes the host name into the green
        // player, so closeActivity restores the values from before the match.
        duplicateGameData = ludoGame.data.getDuplicateData();

        gpgsHelper = ludoApp.gpgsHelper;
        gpgsHelper.setListener(this,this);

        RelativeLayout gameLayout = new RelativeLayout(this);
        gameLayout.addView(initializeForView(ludoGame));

        // The banner is added after the game view, so it is drawn over the game at the bottom
        // right.
        createAdView(gameLayout);
        createInterstitial();
        setContentView(gameLayout);


        // The handler is passed in so every BTService event lands in messageHandler.
        btService = new BTService(messageHandler);

        playMode = getIntent().getExtras().getInt("BT_MODE");

        int totalPlayers = 0;
        // Any value other than the host modes leaves isHostingTheMatch false and takes the guest
        // path, like BT_MODE_GUEST_CONNECT.
        switch (playMode) {
            case BT_MODE_HOST_2_PLAYERS:
                isHostingTheMatch = true;
                totalPlayers = 2;
                break;
            case BT_MODE_HOST_3_PLAYERS:
                isHostingTheMatch = true;
                totalPlayers = 3;
                break;
            case BT_MODE_HOST_4_PLAYERS:
                isHostingTheMatch = true;
                totalPlayers = 4;
                break;
            case BT_MODE_GUEST_CONNECT:
                isHostingTheMatch = false;
        }

        if (isHostingTheMatch) {
            // host
            hostForBTDevicesConnection(totalPlayers);
        } else {
            // guest..
            askPlayerForHostDevice();
        }

        sendFirebaseEvent("bluetooth_match");
        // The leaderboard score is loaded only when signed in; it replaces the local total wins
        // when it arrives.
        if(ludoApp.gpgsHelper.isSignedIn()){
            loadCurrentPlayerLeaderBoardScore();
        }
    }

    private void loadCurrentPlayerLeaderBoardScore() {
        // Asynchronous: the callback runs later and, when the result is valid, overwrites the
        // app's total wins with the all-time public leaderboard score.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gpgsHelper.getApiClient(),
                getString(R.string.leaderboard_main),
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                        if (isScoreResultValid(scoreResult)) {
                            gpgsPlayerScore = scoreResult.getScore().getRawScore();
                            Log.d("GPGSC","Fetching and updating leaderboard score: "+gpgsPlayerScore);
                            ludoApp.setTotalWins((int) gpgsPlayerScore);
                            Log.d("GPGSC","loadCurrentPlayerLeaderBoardScore TotalWins: "+ludoApp.getTotalWins());
                        }

                    }
                });
    }

    /**
     * Valid only when a result exists, its status is STATUS_OK and it carries a score; otherwise
     * the local total wins stay as they are.
     */
    private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult) {
        return scoreResult != null && scoreResult.getStatus().getStatusCode()
                == GamesStatusCodes.STATUS_OK && scoreResult.getScore() != null;
    }

    /**
     * Adds a smart banner to the bottom right of the layout, with a transparent background over
     * the game.
     */
    private void createAdView(RelativeLayout gameLayout) {
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        gameLayout.addView(adView, adParams);

        adView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Loads the interstitial now so it can be ready at game over or exit; closing it always calls
     * closeActivity.
     */
    private void createInterstitial() {
        interstitialAd = new InterstitialAd(BTPlayActivity.this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest adRequestInt = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInt);

        // This listener is the route that ends the activity after an ad is shown;
        // handleInterstitalAdBeforeExit depends on it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closeActivity();
            }
        });
    }

    private void setActivityWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Every event is logged as SELECT_CONTENT, with the given value as the content type.
     */
    private void sendFirebaseEvent(String value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

    /**
     * Guest entry point: lists the paired devices by name and connects to the chosen one; with
     * none paired, the only option quits the screen.
     */
    private void askPlayerForHostDevice() {
        final Set<BluetoothDevice> pairedDevices = ludoApp.getPairedDevices();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hosting Device Selection");
        if (pairedDevices.size() == 0) {
            builder.setMessage("Please pair your device with all your opponent devices in bluetooth!..");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    btService.exit();
                    finish();
                }
            });

        } else {
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
            for (BluetoothDevice device : pairedDevices) {
                arrayAdapter.add(device.getName());
            }

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The list index is mapped back to a device through toArray, so this relies on
                    // the set giving the same order here as when the adapter was filled.
                    connectAHostBTDevice((BluetoothDevice) pairedDevices.toArray()[which]);
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the connecting dialog with this device's player name, then starts the connection; the
     * result comes back as BT_SRVC_CONNECT_SUCCESS or BT_SRVC_CONNECT_FAILED.
     */
    private void connectAHostBTDevice(BluetoothDevice hostedBTDevice) {
        connectDialog = new BTConnectDialog(this);
        connectDialog.show();

        thisGuestPlayerName = ludoApp.getBTSelfName(btService.getSelfDeviceName());

        connectDialog.setSelfDeviceName(thisGuestPlayerName);

        btService.connect(hostedBTDevice);
    }

    /**
     * The host always plays green as SELF, and waits for one connection fewer than the player
     * count; for example, 4 players accept 3 guests.
     */
    private void hostForBTDevicesConnection(int totalPlayers) {
        thisHostPlayerName = ludoApp.getBTSelfName(btService.getSelfDeviceName());
        ludoApp.gameData.greenPlayerData.setData(thisHostPlayerName, GameData.PlayerType.PLAYER, GameData.PlayerStatus.SELF);

        acceptDialog = new BTAcceptDialog(this, totalPlayers);
        acceptDialog.show();

        acceptDialog.setSelfDeviceName(thisHostPlayerName);

        btService.accept(totalPlayers - 1);
    }

    /**
     * Created along with the activity on the main thread, so BTService events are handled there
     * and UI and game calls can be made directly.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage invoked with " + msg.what);
            switch (msg.what) {
                case BT_SRVC_MESSAGE_RECEIVED:
                    btMessageReceived((byte[]) msg.obj, msg.arg1);
                    break;

                case BT_SRVC_MESSAGE_SENT:
                    break;

                case BT_SRVC_CONNECT_FAILED:
                    Log.d(TAG, "Connection Failed!..");
                    btConnectionFailed();
                    break;

                case BT_SRVC_CONNECT_SUCCESS:
                    Log.d(TAG, "Connection Success!..");
                    if (isHostingTheMatch) {
                        Bundle bundle = msg.getData();

                        String playerName = bundle.getString("NAME");
                        // The accept dialog chooses the colour for each new guest; only BLUE, RED
                        // and YELLOW have cases, matching the three guest slots.
                        GameData.CoinType coinType = acceptDialog.playerHadJoined(playerName);
                        Log.d(TAG, "Assigned Coin Type: " + coinType);

                        hasHostPlayerConnected = false;
                        switch (coinType) {
                            case BLUE:
                                hasBluePlayerConnected = true;
                                ludoApp.gameData.bluePlayerData.setData(playerName, GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
                                // Tells the guest its colour: index 2 reaches the guest's case 2
                                // in btMessageReceived and becomes BLUE, as 1 becomes RED and 3
                                // YELLOW.
                                btService.sendStringToBlueGuest("-1~2");
                                break;
                            case RED:
                                hasRedPlayerConnected = true;
                                ludoApp.gameData.redPlayerData.setData(playerName, GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
                                btService.sendStringToRedGuest("-1~1");
                                break;
                            case YELLOW:
                                hasYellowPlayerConnected = true;
                                ludoApp.gameData.yellowPlayerData.setData(playerName, GameData.PlayerType.PLAYER, GameData.PlayerStatus.OPPONENT);
                                btService.sendStringToYellowGuest("-1~3");
                                break;
                        }
                    } else {
                        // Guest side: only the host link exists now; the other colour flags are
                        // set later from the received game data.
                        Bundle bundle = msg.getData();

                        connectDialog.playerHadJoined(bundle.getString("NAME"));

                        hasHostPlayerConnected = true;
                        hasBluePlayerConnected = false;
                        hasRedPlayerConnected = false;
                        hasYellowPlayerConnected = false;
                    }
                    break;

                case BT_SRVC_DATA_FAILED:
                    if (isHostingTheMatch) {
                        // THREAD tells which link failed: 0 is this device's own link and ends the
                        // match, while 1, 2 and 3 are the red, blue and yellow guests.
                        int whichThread = msg.getData().getInt("THREAD");

                        switch (whichThread) {
                            case 0:
                                ludoGame.selfPlayerGotDisconnected();
                                btService.exit();
                                break;
                            case 1:
                                // The other guests are told with "-2~n", using the same index;
                                // their executeBtMessage case -2 maps 1 to RED, for example.
                                ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.RED.getValue());

                                hasRedPlayerConnected = false;
                                if (hasBluePlayerConnected) {
                                    btService.sendStringToBlueGuest("-2~1");
                                }
                                if (hasYellowPlayerConnected) {
                                    btService.sendStringToYellowGuest("-2~1");
                                }
                                break;
                            case 2:
                                ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.BLUE.getValue());

                                hasBluePlayerConnected = false;
                                if (hasRedPlayerConnected)
                                    btService.sendStringToRedGuest("-2~2");
                                if (hasYellowPlayerConnected)
                                    btService.sendStringToYellowGuest("-2~2");
                                break;
                            case 3:
                                ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.YELLOW.getValue());

                                hasYellowPlayerConnected = false;
                                if (hasBluePlayerConnected) {
                                    btService.sendStringToBlueGuest("-2~3");

                                }
                                if (hasRedPlayerConnected)
                                    btService.sendStringToRedGuest("-2~3");
                                break;
                        }
                    } else {
                        // A guest has only the host link, so any data failure ends its match.
                        ludoGame.selfPlayerGotDisconnected();
                        btService.exit();
                    }

                    break;

                case BT_SRVC_ALL_GUESTS_ACCEPTED:
                    allGuestsHaveJoinedTheMatch();
                    break;
            }
        }
    };

    /**
     * Closes whichever waiting dialog is open for this role and explains the failure; the activity
     * stays open behind the alert.
     */
    private void btConnectionFailed() {
        if (isHostingTheMatch) {
            acceptDialog.dismiss();
        } else {
            connectDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bluetooth Connection Failed!..");
        builder.setMessage("Please ensure you are already paired with your opponent devices and you have opened the game & waiting to connect in all the opponent devices!..");

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only logs; the host starts the match from hostWantsToStartTheMatch.
     */
    private void allGuestsHaveJoinedTheMatch() {
        Log.d(TAG, "all players have joined the match");
    }

    /**
     * Closes whichever waiting dialog is up and then leaves through closeActivity, with the exit
     * flag set so that it finishes.
     */
    public void playerCanceledTheMatch() {
        if (acceptDialog != null) {
            if (acceptDialog.isShowing()) {
                acceptDialog.dismiss();
            }
        }

        if (connectDialog != null) {
            if (connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
        }

        hasUserPressedExit = true;
        closeActivity();
    }

    private int playMode;


    /**
     * Three cases: the host handles chat and relays moves; a guest with a colour takes game data
     * and then moves; a guest without one reads the colour from the first message.
     */
    private void btMessageReceived(byte[] readBuf, int messageLength) {
        if (isHostingTheMatch) {
            String readMessage = new String(readBuf, 0, messageLength);
            Log.d(TAG, "Message Received: " + readMessage);

            // Guest chat arrives as "4~<targets>~<name: text>". Splitting with a limit of 3 keeps
            // any "~" inside the text. For example "4~13~Ann: hi" is shown here (1) and forwarded
            // to blue (3).
            if (readMessage.startsWith("4~")) {
                String[]messageData = readMessage.split("~", 3);

                String chatText = messageData[2]+System.getProperty("line.separator");

                // Target digits: 1 is the host itself, 0 the yellow guest, 2 the red guest and 3
                // the blue guest, the same digits sendChatTextsToOpponents builds on a guest.
                if(messageData[1].contains("1")){
                    updateOnlineChatMessage(chatText);
                    if (chatDialog == null || !chatDialog.isShowing()){
                        ludoGame.newMessageHasCome();
                    }
                }

                if(messageData[1].contains("0")){
                    if (hasYellowPlayerConnected)
                        btService.sendStringToYellowGuest("4~"+chatText);
                }

                if(messageData[1].contains("2")){
                    if (hasRedPlayerConnected)
                        btService.sendStringToRedGuest("4~"+chatText);
                }

                if(messageData[1].contains("3")){
                    if (hasBluePlayerConnected)
                        btService.sendStringToBlueGuest("4~"+chatText);
                }

            }else { // "-2~"
                if(readMessage.startsWith("\\-2~")){  // Disconnect Message sent by another guest
                    String[] messageData = readMessage.split("~");

                    int whoGotDisconnected = Integer.parseInt(messageData[2]);
                    switch (whoGotDisconnected) {
                        case 1:
                            ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.RED.getValue());
                            hasRedPlayerConnected = false;
                            break;
                        case 2:
                            ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.BLUE.getValue());
                            hasBluePlayerConnected = false;
                            break;
                        case 3:
                            ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.YELLOW.getValue());
                            hasYellowPlayerConnected = false;
                            break;
                    }
                }else {
                    // Applies the move locally and gets back a colour from the index in the
                    // message. The switch then forwards the raw text to the two guests other than
                    // that colour; for example an index of 2 gives RED and goes to yellow and
                    // blue.
                    GameData.CoinType coinType = executeBtMessage(readMessage);

                    switch (coinType) {
                        case BLUE:
                            if (hasRedPlayerConnected)
                                btService.sendStringToRedGuest(readMessage);
                            if (hasYellowPlayerConnected) {
                                btService.sendStringToYellowGuest(readMessage);
                            }
                            break;
                        case RED:
                            if (hasYellowPlayerConnected)
                                btService.sendStringToYellowGuest(readMessage);
                            if (hasBluePlayerConnected)
                                btService.sendStringToBlueGuest(readMessage);
                            break;
                        case YELLOW:
                            if (hasRedPlayerConnected)
                                btService.sendStringToRedGuest(readMessage);
                            if (hasBluePlayerConnected)
                                btService.sendStringToBlueGuest(readMessage);
                            break;
                    }
                }
            }
        } else if (hasThisGuestAssignedColor) {
            // After setup every message is a text move string, applied without any relay.
            if (hasThisGuestReceivedData) {
                String readMessage = new String(readBuf, 0, messageLength);
                Log.d(TAG, "Message Received: " + readMessage);
                executeBtMessage(readMessage);

            }else {
                try {
                    // The first message after the colour is the game data serialized by the host;
                    // if it cannot be read, the error is logged and the flag stays false, so the
                    // next message is tried as game data again.
                    GameDataBT dataBT = GameDataBT.deserialize(readBuf);
                    hasThisGuestReceivedData = true;
                    ludoApp.gameData.setBluetoothData(dataBT);
                    // The host is green and every guest sees it as an opponent; the guest's own
                    // colour becomes SELF, and the other colours still playing are marked
                    // connected so chat and flags match the match.
                    ludoApp.gameData.greenPlayerData.status = GameData.PlayerStatus.OPPONENT;
                    switch(thisGuestAssignedColor){
                        case BLUE:
                            ludoApp.gameData.bluePlayerData.status = GameData.PlayerStatus.SELF;

                            if(ludoApp.gameData.redPlayerData.isPlaying())
                                hasRedPlayerConnected = true;
                            if(ludoApp.gameData.yellowPlayerData.isPlaying())
                                hasYellowPlayerConnected = true;
                            break;
                        case RED:
                            ludoApp.gameData.redPlayerData.status = GameData.PlayerStatus.SELF;

                            if(ludoApp.gameData.yellowPlayerData.isPlaying())
                                hasYellowPlayerConnected = true;
                            if(ludoApp.gameData.bluePlayerData.isPlaying())
                                hasBluePlayerConnected = true;
                            break;
                        case YELLOW:
                            ludoApp.gameData.yellowPlayerData.status = GameData.PlayerStatus.SELF;

                            if(ludoApp.gameData.redPlayerData.isPlaying())
                                hasRedPlayerConnected = true;
                            if(ludoApp.gameData.bluePlayerData.isPlaying())
                                hasBluePlayerConnected = true;
                            break;
                    }

                    Log.d(TAG, "Game Data Received : " + ludoApp.gameData.toString());

                    // Only after the data is stored does the guest close its dialog and start play
                    // with green moving first.
                    guestIsReadyToStartTheMatch();
                }catch(Exception e){
                    Log.e(TAG,"Exception while deserializing game data..",e);
                }
            }
        } else {
            String readMessage = new String(readBuf, 0, messageLength);
            Log.d(TAG, "Message Received: " + readMessage);

            // Parses the host's "-1~n" colour message; n is the second field, and values outside 0
            // to 3 leave the colour unset even though the flag below is set.
            String []messageData = readMessage.split("~");
            int colorType = Integer.parseInt(messageData[1]);

            switch(colorType){
                case 0:
                    thisGuestAssignedColor = GameData.CoinType.GREEN;
                    if(connectDialog != null)
                        connectDialog.playerColorAssigned(GameData.CoinType.GREEN);
                    break;
                case 1:
                    thisGuestAssignedColor = GameData.CoinType.RED;
                    if(connectDialog != null)
                        connectDialog.playerColorAssigned(GameData.CoinType.RED);
                    break;
                case 2:
                    thisGuestAssignedColor = GameData.CoinType.BLUE;
                    if(connectDialog != null)
                        connectDialog.playerColorAssigned(GameData.CoinType.BLUE);
                    break;
                case 3:
                    thisGuestAssignedColor = GameData.CoinType.YELLOW;
                    if(connectDialog != null)
                        connectDialog.playerColorAssigned(GameData.CoinType.YELLOW);
                    break;
            }

            hasThisGuestAssignedColor = true;
        }
    }

    /**
     * Splits a move string on "~". The first field picks the action and, except for chat, the
     * second is the colour index of the sender. Returns a colour from that index so the host can
     * choose whom to relay to; chat and unknown types return GREEN.
     */
    private GameData.CoinType executeBtMessage(String readMessage) {
        String []messageData = readMessage.split("~");
        int dataType = Integer.parseInt(messageData[0]);
        int coinType = 1;
        switch(dataType){
            case -2: //disconnect
                // For a disconnect the second field is the colour that left, using the host's
                // THREAD numbering: 1 red, 2 blue, 3 yellow.
                coinType = Integer.parseInt(messageData[1]);
                switch (coinType) {
                    case 1:
                        ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.RED.getValue());
                        hasRedPlayerConnected = false;
                        break;
                    case 2:
                        ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.BLUE.getValue());
                        hasBluePlayerConnected = false;
                        break;
                    case 3:
                        ludoGame.opponentPlayerGotDisconnected(GameData.CoinType.YELLOW.getValue());
                        hasYellowPlayerConnected = false;
                        break;
                }
                break;
            case 0:// dice
                coinType = Integer.parseInt(messageData[1]);
                // Dice coordinates travel on a 0 to 100 scale. Dividing by the ratio scales them
                // back to this screen; for example 50.0 at a width of 1200 gives 50 / (100/1200) =
                // 600.
                ludoGame.diceIsThrown(Integer.parseInt(messageData[2]),Float.parseFloat(messageData[3])/widthRatio,Float.parseFloat(messageData[4])/heightRatio,
                        Float.parseFloat(messageData[5])/widthRatio,Float.parseFloat(messageData[6])/heightRatio);
                break;
            case 1:// coin chosen
                coinType = Integer.parseInt(messageData[1]);
                ludoGame.coinIsChoosen(Integer.parseInt(messageData[2]));
                break;
            case 2: // retire
                coinType = Integer.parseInt(messageData[1]);
                ludoGame.retireCoin(Boolean.parseBoolean(messageData[2]));
                break;
            case 3:
                coinType = Integer.parseInt(messageData[1]);

                int userIcon = Integer.parseInt(messageData[2]);
                int opponentIcon = Integer.parseInt(messageData[3]);
                ludoGame.emoticonsChoosen(userIcon, opponentIcon);
                break;
            case 4:
                if(!isHostingTheMatch){
                    // A guest gets host chat as "4~<name: text>"; a split limit of 2 keeps the
                    // text whole. The host never takes this path for chat because it handles "4~"
                    // first.
                    String chatText = readMessage.split("~", 2)[1]+System.getProperty("line.separator");
                    updateOnlineChatMessage(chatText);
                    if (chatDialog == null || !chatDialog.isShowing()){
                        ludoGame.newMessageHasCome();
                    }
                }
                break;
        }

        GameData.CoinType returnCoinType = GameData.CoinType.GREEN;

        // This index mapping is used only for the return value, so it decides which guests the
        // host relays to and not which move is applied.
        switch(coinType){
            case 0:
                returnCoinType = GameData.CoinType.YELLOW;
                break;
            case 1:
                returnCoinType = GameData.CoinType.GREEN;
                break;
            case 2:
                returnCoinType = GameData.CoinType.RED;
                break;
            case 3:
                returnCoinType = GameData.CoinType.BLUE;
                break;
        }
        return returnCoinType;
    }

    /**
     * Shared start for a guest once its game data is applied: green moves first, and the game is
     * marked online so exits also close Bluetooth.
     */
    private void guestIsReadyToStartTheMatch() {
        if(connectDialog != null)
            connectDialog.dismiss();

        ludoGame.isOnlineMatch = true;
        ludoApp.gameData.whoIsTurnNow = GameData.CoinType.GREEN;
        ludoGame.allPlayersJoined();
    }

    /**
     * Sends the same serialized game data to each connected guest; this is the message each guest
     * waits for after its colour. If serializing fails, the error is logged and the host still
     * starts locally.
     */
    public void hostWantsToStartTheMatch() {
        acceptDialog.dismiss();

        try{
            GameDataBT dataBT = ludoApp.gameData.getBluetoothData();

            if(hasBluePlayerConnected){
                Log.d(TAG,"sending Data To B Guest");
                btService.sendDataToBlueGuest(dataBT.serialize());
            }
            if(hasRedPlayerConnected){
                Log.d(TAG,"sending Data To R Guest");
                btService.sendDataToRedGuest(dataBT.serialize());
            }
            if(hasYellowPlayerConnected){
                Log.d(TAG,"sending Data To Y Guest");
                btService.sendDataToYellowGuest(dataBT.serialize());
            }

        }catch(Exception e){
            Log.e(TAG,"Exception while serializing game data..",e);

        }

        ludoGame.isOnlineMatch = true;
        ludoApp.gameData.whoIsTurnNow = GameData.CoinType.GREEN;
        ludoGame.allPlayersJoined();

    }



    /**
     * The host sends straight to every connected guest; a guest sends only to the host, which
     * forwards through btMessageReceived.
     */
    private void sendPlayDataToParticipants(String message) {
        if(isHostingTheMatch){
            if(hasRedPlayerConnected)
                btService.sendStringToRedGuest(message);
            if(hasBluePlayerConnected)
                btService.sendStringToBlueGuest(message);
            if(hasYellowPlayerConnected)
                btService.sendStringToYellowGuest(message);

        }else{
            btService.sendDataToHost(message);
        }

    }

    @Override
    public void appOptionPressedOnExitPopup(int appIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Indices 0 to 4 all set the same URI; any other index starts the view intent with
                // no data set.
                switch (appIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        intent.setData(Uri.parse("0000"));
                        break;
                }
                startActivity(intent);

            }
        });
    }

    @Override
    public void exitPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleUserExit();
            }
        });
    }

    /**
     * During play, back goes to the game to handle; once the game is over, it starts the exit
     * path.
     */
    @Override
    public void onBackPressed() {
        if (ludoGame.isGameOver()) {
            handleUserExit();
        } else {
            ludoGame.backPressedByUser();
        }
    }

    /**
     * Closes the Bluetooth links only in an online match, and then shows the interstitial or
     * closes.
     */
    private void handleUserExit() {
        hasUserPressedExit = true;
        if (ludoGame.isOnlineMatch) {
            btService.exit();
        }
        handleInterstitalAdBeforeExit();

    }

    /**
     * If the ad is shown here, closing it calls closeActivity through the listener from
     * createInterstitial; otherwise closeActivity runs at once.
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
     * Called on exit, on cancel and when any interstitial closes. Each colour's name, status and
     * type is reset, and all four tokens go back to the launch pad, so the shared game data is
     * ready for the next screen.
     */
    private void closeActivity() {
        // Revert user data with old data saved.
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

        // After game over without an exit request (the ad closing at game over), the data is reset
        // but the activity stays, so the result remains on screen.
        if (!ludoGame.isGameOver() || hasUserPressedExit) {
            btService.exit();
            finish();
        }
    }

    private void handleShowStats() {
        partStatsData.isOnlineMatch = ludoGame.isOnlineMatch;
        StatsDialog statsDialog = new StatsDialog(this, partStatsData);
        statsDialog.show();
    }

    @Override
    public void statsButtonPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleShowStats();
            }
        });
    }

    @Override
    public void ratingButtonPressed() {
        sendFirebaseEvent("game_screen_rating");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);

        ludoApp.setUserRated();
    }

    @Override
    public void scoreUpdated(GameData gameData) {

    }

    /**
     * Counts each face twice, in the lasting online totals and in this match's stats; values
     * outside 1 to 6 count nowhere, but the save still runs.
     */
    @Override
    public void diceIsThrown(int diceResult, boolean wasSelfTurn) {
        if(wasSelfTurn){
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

        }else{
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
    }

    private float widthRatio;
    private float heightRatio;

    /**
     * Converts screen size into a factor toward a 0 to 100 scale; for example a width of 800 gives
     * 0.125, so x = 400 is sent as 50.0. Dice messages in either direction depend on this having
     * been called.
     */
    @Override
    public void screenDimensionsSet(float width, float height) {
        widthRatio = 100f/width;
        heightRatio = 100f/height;
    }

    @Override
    public void gameOver(GameData gameData) {
        // Saves the game-over data and shows the interstitial if it is ready; the activity stays
        // open after the ad closes, because closeActivity finishes only on a user exit.
        ludoApp.saveGameOverData(0);
        Log.d("GPGSC","gameOver: TotalWins: "+ludoApp.getTotalWins());
        showInterstitialAd();
    }

    private void showInterstitialAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    hasInterstitalAdShown = true;
                }
            }
        });
    }

    @Override
    public void onlinePlayerSelfHasWon(int pendingPlayers) {
        Log.d("GPGSC","onlinePlayerSelfHasWon: pendingPlayers: "+pendingPlayers);

        // pendingPlayers goes to the app's win counter, and the new total is then sent to the
        // leaderboard.
        ludoApp.saveTotalWinsData(pendingPlayers);

        setGPGSScore();

        Log.d("GPGSC","onlinePlayerSelfHasWon: TotalWins: "+ludoApp.getTotalWins());
    }

    /**
     * Only when signed in: submits the app's total wins as the leaderboard score and adds one step
     * to each of five achievements for every self win.
     */
    private void setGPGSScore(){
        Log.d("GPGSC","Setting GPGS Score");

        if(gpgsHelper.isSignedIn()){
            Games.Leaderboards.submitScore(gpgsHelper.getApiClient(), getString(R.string.leaderboard_main), ludoApp.getTotalWins());

            Games.Achievements.increment(gpgsHelper.getApiClient(),getString(R.string.achievement_one),1);
            Games.Achievements.increment(gpgsHelper.getApiClient(),getString(R.string.achievement_two),1);
            Games.Achievements.increment(gpgsHelper.getApiClient(),getString(R.string.achievement_three),1);
            Games.Achievements.increment(gpgsHelper.getApiClient(),getString(R.string.achievement_four),1);
            Games.Achievements.increment(gpgsHelper.getApiClient(),getString(R.string.achievement_five),1);

        }else{
            Log.d("GPGSC", "Not signed-in");
        }

    }

    /**
     * Number of players who have finished so far in this match; it gives the place of the next
     * winner (0 is first).
     */
    private int totalPlayersWon;
    @Override
    public void playerHasWon(GameData.CoinType coinType, boolean isAndroid,boolean isOnlineSelf) {
        if(isOnlineSelf){
            updateOnlineChatMessage("[[[ You have won ]]]"+System.getProperty("line.separator"));
        }else{
            updateOnlineChatMessage("[[[ Your opponent has won ]]]"+System.getProperty("line.separator"));
        }
        // Only the first winner counts toward matches played and the winning-colour tally, so a
        // match is counted once however many players finish.
        if (totalPlayersWon == 0) {

            switch(coinType){
                case BLUE:
                    ludoApp.statsData.totalOnlineMatchesWonBlue++;
                    break;
                case GREEN:
                    ludoApp.statsData.totalOnlineMatchesWonGreen++;
                    break;
                case RED:
                    ludoApp.statsData.totalOnlineMatchesWonRed++;
                    break;
                case YELLOW:
                    ludoApp.statsData.totalOnlineMatchesWonYellow++;
                    break;
            }

            ludoApp.statsData.totalOnlineMatchesPlayed++;
            ludoApp.saveMatchWinningStatsData();
        }

        // The local player's place: 0, 1 or 2 earlier winners give first, second or third; a later
        // place is not counted, but the save still runs.
        if(isOnlineSelf){
            if(totalPlayersWon==0){
                ludoApp.statsData.totalOnlineMatchesWon1++;
            }else if(totalPlayersWon==1){
                ludoApp.statsData.totalOnlineMatchesWon2++;
            }else if(totalPlayersWon==2){
                ludoApp.statsData.totalOnlineMatchesWon3++;
            }
            ludoApp.saveCoinWinningStatsData();
        }

        totalPlayersWon++;



    }


    /**
     * The online events below build the move strings that executeBtMessage parses: type, this
     * device's colour index, then the data fields.
     */
    @Override
    public void onlineEventEmoticonsChoosen(int playerIcon, int opponentIcon) {
        sendPlayDataToParticipants("3~"+getCurrentPlayerColorIndex()+"~"+playerIcon+"~"+opponentIcon);
    }

    @Override
    public void onlineEventRetireCoin(boolean hasCutCoin) {
        sendPlayDataToParticipants("2~"+getCurrentPlayerColorIndex()+"~"+hasCutCoin);
    }

    @Override
    public void onlineEventCoinIsChoosen(int coinPosition) {
        sendPlayDataToParticipants("1~"+getCurrentPlayerColorIndex()+"~"+coinPosition);

    }

    @Override
    public void onlineEventDiceIsThrown(int dice,float x,float y, float toX, float toY) {
        // Coordinates are multiplied by the ratios to put them on the 0 to 100 scale before
        // sending, so screens of different sizes agree.
        sendPlayDataToParticipants("0~"+getCurrentPlayerColorIndex()+"~"+dice+"~"+(widthRatio*x)+"~"+(heightRatio*y)+"~"+(widthRatio*toX)
                +"~"+(heightRatio*toY));
    }

    /**
     * The host always reports 1; a guest reports the value of its assigned colour, which is set
     * only after the colour message has arrived.
     */
    private int getCurrentPlayerColorIndex() {
        return isHostingTheMatch?1:thisGuestAssignedColor.getValue();
    }

    @Override
    public void showChatDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once and reused, so the chat history and listener carry over; initViews
                // runs on every show with the current connection flags and player names.
                if (chatDialog == null){
                    chatDialog = new ChatDialog(BTPlayActivity.this, BTPlayActivity.this, chatMessages);
                    chatDialog.setOnDismissListener(BTPlayActivity.this);
                }

                chatDialog.show();
                GameData gameData = ludoGame.data;
                chatDialog.initViews(hasHostPlayerConnected,
                        hasRedPlayerConnected, hasBluePlayerConnected, hasYellowPlayerConnected,
                        gameData.greenPlayerData.name, gameData.redPlayerData.name,
                        gameData.bluePlayerData.name, gameData.yellowPlayerData.name);
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The item index matches the soundOptions list below: 0 is "Turn Off" and 1 is "Turn On".
        ludoGame.data.isSoundEnabled = (which == 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.appcontextmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.soundOption:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Set Sound Mode");

                String[] soundOptions = {"Turn Off", "Turn On"};

                builder.setItems(soundOptions, this);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.moreMenu:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public void sendChatTextsToOpponents(String chatText, boolean toGreenPlayerOpponent, boolean toRedPlayerOpponent, boolean toBluePlayerOpponent,
                                         boolean toYellowPlayerOpponent) {
        Log.d("GPGSC", "sendChatTextsToOpponents called with "+
                "G["+toGreenPlayerOpponent+"] R[" +toRedPlayerOpponent+"] B[" +toBluePlayerOpponent+"] Y["+toYellowPlayerOpponent+"]");

        // With nobody connected for this role, the text is not sent and only a note is added to
        // the local history.
        if(isHostingTheMatch){
            if(!hasRedPlayerConnected && !hasBluePlayerConnected && !hasYellowPlayerConnected){
                updateOnlineChatMessage("Every one has left the chat room.."+ System.getProperty("line.separator"));
                return;
            }
        }else{
            if(!hasHostPlayerConnected){
                updateOnlineChatMessage("Every one has left the chat room.."+ System.getProperty("line.separator"));
                return;
            }
        }
        if(chatText != null && chatText.length() > 0){

            // Long texts are cut; for example, a 300-character text becomes its first 255
            // characters plus "...".
            if(chatText.length() > 256){
                chatText = chatText.substring(0,255)+"...";
            }

            updateOnlineChatMessage("You: "+chatText+System.getProperty("line.separator"));

            if(isHostingTheMatch){
                // The host sends only "4~name: text" and relays nothing further, so each checked
                // and connected guest gets it once.
                String chatMessage = "4~"+thisHostPlayerName+": "+chatText;

                if (toRedPlayerOpponent && hasRedPlayerConnected)
                    btService.sendStringToRedGuest(chatMessage);
                if (toBluePlayerOpponent && hasBluePlayerConnected)
                    btService.sendStringToBlueGuest(chatMessage);
                if (toYellowPlayerOpponent && hasYellowPlayerConnected)
                    btService.sendStringToYellowGuest(chatMessage);
            }else{
                // A guest lists its target digits for the host to act on: 0 yellow, 1 green (the
                // host), 2 red and 3 blue; for example red and green checked gives "12".
                String includePlayers = (toYellowPlayerOpponent?"0":"")+
                        (toGreenPlayerOpponent?"1":"")+
                        (toRedPlayerOpponent?"2":"")+
                        (toBluePlayerOpponent?"3":"");
                String chatMessage = "4~"+includePlayers+"~"+thisGuestPlayerName+": "+chatText;
                if(hasHostPlayerConnected)
                    btService.sendDataToHost(chatMessage);
            }
        }
    }

    /**
     * Posted to the UI thread because calls come from the Bluetooth handler and from game
     * callbacks; the open dialog is refreshed so new lines appear at once.
     */
    private void updateOnlineChatMessage(final String chatText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatMessages.append(chatText);

                if (chatDialog != null && chatDialog.isShowing()){
                    chatDialog.refreshChatMessage();
                }
            }
        });
    }

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }
}
