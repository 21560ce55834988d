/*
 * Shows the Ludo launch screen, where the players, turn order, dice and rule options are chosen,
 * saved and handed to a game. Each setting lives in a field of this activity. loadSettingsData
 * reads the fields from a private preferences file, and updateSettingControls paints them onto
 * buttons. Each click handler changes one field, repaints its control and calls saveSettingsData.
 * Starting a match copies the fields into the shared game data held by the application object,
 * then starts a play activity. The screenMode field switches the same colour buttons between local
 * player setup, online match choices and Bluetooth host/join choices, and the game-services
 * sign-in callbacks can open an online match or offer a pending invitation.
 */
package com.sylanix.apps.ludoorg;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.ludoorg.gpgs.GameHelper;
import com.sylanix.games.ludo.main.data.GameData;
import com.sylanix.games.ludo.main.data.GameData.BoardType;
import com.sylanix.games.ludo.main.data.GameData.CoinType;
import com.sylanix.games.ludo.main.data.GameData.PlayerStatus;
import com.sylanix.games.ludo.main.data.GameData.PlayerType;

import java.util.Set;

/**
 * The activity is its own listener for the name-entry dialog buttons, the game-services sign-in
 * callbacks and the coin speed seek bar. onButtonClick, onHelpButtonClick and onResetButtonClick
 * are public and take a View, the signature Android requires for click handlers named in a layout.
 */
public class LaunchActivity extends Activity implements DialogInterface.OnClickListener, GameHelper.GameHelperListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Sets what the four colour player buttons and the exit/back actions currently mean. OFFLINE
	 * is local player setup; ONLINE and BLUETOOTH relabel the buttons as match choices.
	 */
	public enum ScreenModes 
	{
	    OFFLINE,
	    ONLINE,
	    BLUETOOTH;
	}
	
	/**
	 * Starts as OFFLINE in onCreate and changes only through the turnOn/turnOff mode methods. Back
	 * and exit first leave a non-offline mode, and only in OFFLINE do they close the activity.
	 */
	private ScreenModes screenMode;
		
	/**
	 * Index of the last colour button pressed. In OFFLINE mode it selects which player onClick
	 * renames. In BLUETOOTH mode 0, 1 and 3 host 2, 3 and 4 player matches and 2 joins one. In
	 * ONLINE mode it is sent as ONLINE_GAMEMODE, and handleInvitation sets it to 4.
	 */
	private int whichPlayerButtonPressed = 0; //0. Green, 1. Red, 2. Blue, 3. Yellow
	
	/**
	 * The text box of the most recent name dialog. onClick reads it only for the positive button
	 * and only while it is non-null, so it stays null until the first name dialog opens.
	 */
	private EditText playerTextView;
	
	/**************************************************************************
	*								Game Settings						      	*
	**************************************************************************/
	
	private String redPlayerName;
	/**
	 * Name, type and status for each colour. resetSettingsData sets green to a PLAYER named
	 * "Player 1", blue to SYSTEM named "Android", and red and yellow to NONE with NOT_PLAYING.
	 */
	private String bluePlayerName;
	private String yellowPlayerName;
	private String greenPlayerName;
	private PlayerType redPlayerType;
	private PlayerType bluePlayerType;
	private PlayerType yellowPlayerType;
	private PlayerType greenPlayerType;
	private PlayerStatus redPlayerStatus;
	private PlayerStatus bluePlayerStatus;
	private PlayerStatus yellowPlayerStatus;
	private PlayerStatus greenPlayerStatus;
	/**
	 * The colour that throws first. The order buttons rotate it through the fixed cycle Green,
	 * Red, Blue, Yellow, and launchPlayActivity may move it forward to the first colour that is
	 * actually playing.
	 */
	private CoinType whoIsTurnNow = CoinType.GREEN;
	private BoardType boardType = BoardType.WOOD;
	private boolean isSoundEnabled = true;
	private boolean isFlingEffectEnabled = true; //true: Fling Effect & false: Touch Effect 
	private boolean isFasterDice = false;
	private boolean isRealDice = false;
	private boolean isMultiColorDice = true;
	private int magicDiceNo = 6;
	private boolean canPlayerThrowAgainAfterMagicNo = true;
	private boolean askPlayerForCuttingOpponentsCoin = false;
	private boolean areStarCellsEnabled = false;
	private boolean magicNo3Times = true;
	private boolean areBarriersBeingAllowed = false; //true => coins can be kept together in a single cell to make a barrier
	private boolean canEnterHouseWithoutCutting = true;
	/**
	 * The strategy button cycles it 0, 1, 2, 0 and shows it as Trained, Expert or Strategist. It
	 * is stored as an int in preferences and cast back to short on load.
	 */
	private short androidStrageyLevel = 1; //0: Trained, 1: Expert, 2: Strategic
	private boolean autoCoinSelectionEnabled = true;
	/**
	 * The seek bar writes only the six values 0.25, 0.20, 0.15, 0.10, 0.05 and 0.025.
	 * setCoinMoveSpeedSeekbar maps any stored value to the step with the largest value not above
	 * it.
	 */
	private float coinMovingSpeed = 0.1f;
	
	
	/**************************************************************************
	*								Game Dynamic Data						  	*
	**************************************************************************/
	
	private boolean hasPlayerInitiatedGPGSLogin;
	
	
	/**************************************************************************
	*							Resources/ Application						  	*
	**************************************************************************/
	private LudoApplication ludoApp;
	/**
	 * Kept so that accepting an online invitation can dismiss the unfinished-game prompt if it is
	 * still on screen.
	 */
	private AlertDialog lastPlayedAlertDialog = null;
	/**
	 * Set in initializeFirebaseAnalytics near the end of onCreate. sendFirebaseEvent depends on
	 * it, and its callers are the rating dialog buttons and settings buttons, which only fire
	 * after onCreate has returned.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * The order of steps matters. Window features come before super and setContentView, and the
	 * ads need the inflated layout. Application data and the game-services helper are set up
	 * before the settings. The settings are painted before the seek bar listener is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature must run before setContentView or Android throws, so the window is
		// configured before the layout is inflated.
		setActivityWindow();
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_launch);
	    
	    // Needs the banner container from the layout, so it comes after setContentView.
	    initializeAds();
	    
	    screenMode = ScreenModes.OFFLINE;
	    
	    hasPlayerInitiatedGPGSLogin = false;

	    // The application object outlives this activity. It holds the game data, the statistics
	    // and the game-services helper that the play activities also use.
	    ludoApp = (LudoApplication) getApplication();
	    ludoApp.loadGameData();
	    ludoApp.loadStatsData();
	    
	    // The helper is created once per application and reused when this activity is recreated.
	    // setup is still called every time, with the current activity, which implements the
	    // GameHelperListener callbacks below.
	    if (ludoApp.gpgsHelper == null) {

	        ludoApp.gpgsHelper = new GameHelper(this, 1);

	    }
	    
	    ludoApp.gpgsHelper.setup(this);
	    
	    // Preferences are loaded before the controls are painted, because updateSettingControls
	    // only reads the fields.
	    loadSettingsData();
	    updateSettingControls();
	    
	    // Only one of the two prompts opens here. Every way of closing the rating dialog then
	    // calls handleLeftOutLastPlayedGame, so the unfinished-game prompt follows the rating
	    // dialog instead of stacking on it.
	    if (ludoApp.canRatingNowShown()) {
			showRateNowPopup();
		} else {
			handleLeftOutLastPlayedGame();
		}
	    
	    initializeFirebaseAnalytics();
	    
	    // Attached after updateSettingControls, so the setProgress call during the first paint
	    // does not reach onProgressChanged, which would save the settings again.
	    SeekBar coinSpeedSeekbar = (SeekBar) findViewById(R.id.seek_coin_speed);
	    coinSpeedSeekbar.setOnSeekBarChangeListener(this);
	    
	}
	
	/**
	 * Reads every setting from the private preferences file and uses a default for any missing
	 * key. Enum fields are stored as ints and turned back with values()[index], so a stored int
	 * outside an enum's range throws ArrayIndexOutOfBoundsException. saveSettingsData writes
	 * getValue(), so those values have to equal the enum positions.
	 */
	public void loadSettingsData() 
	{
	    // The file name must be the same as in saveSettingsData, otherwise settings would be saved
	    // to one file and read from another.
	    SharedPreferences appSettings =
	    			getSharedPreferences("sylanix.ludonew.pref", MODE_PRIVATE);
	    	
   	   whoIsTurnNow = CoinType.values()[appSettings.getInt(AppConstants.APP_WHOS_TURN_NOW, 1)];	   
   	   boardType = BoardType.values()[appSettings.getInt(AppConstants.APP_BOARD_TYPE, 0)];
	   isSoundEnabled = appSettings.getBoolean(AppConstants.APP_SOUND_ON, true);
	   isFlingEffectEnabled = appSettings.getBoolean(AppConstants.APP_DICE_ROLL_EFFECT, true);
	   isRealDice = appSettings.getBoolean(AppConstants.APP_IS_REAL_DICE, false);
	   isFasterDice = appSettings.getBoolean(AppConstants.APP_IS_FASTER_DICE, false);
	   isMultiColorDice = appSettings.getBoolean(AppConstants.APP_MULTI_COLOR_DICE, true);
	   magicDiceNo = appSettings.getInt(AppConstants.APP_MAGIC_NO, 6);
	   coinMovingSpeed = appSettings.getFloat(AppConstants.APP_COIN_MOVE_SPEED, 0.1f);
	   canPlayerThrowAgainAfterMagicNo = appSettings.getBoolean(AppConstants.APP_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO, true);
	   askPlayerForCuttingOpponentsCoin = appSettings.getBoolean(AppConstants.APP_ASK_PLAYER_FOR_CUTTING_COINS, false);
	   areStarCellsEnabled = appSettings.getBoolean(AppConstants.APP_STAR_CELLS_ENABLED, false);
	   magicNo3Times = appSettings.getBoolean(AppConstants.APP_MAGIC_NO_3, true);
	   areBarriersBeingAllowed = appSettings.getBoolean(AppConstants.APP_BARRIERS_BEING_ALLOWED, false);
	   canEnterHouseWithoutCutting = appSettings.getBoolean(AppConstants.APP_CAN_ENTER_HOUSE_WITHOUT_CUT, true);
	   autoCoinSelectionEnabled = appSettings.getBoolean(AppConstants.APP_AUTO_SELECT_COINS, true);
	   // Stored with putInt, so the int is narrowed back to short here. A value other than 0 to 2
	   // leaves the strategy button label unchanged.
	   androidStrageyLevel = (short) appSettings.getInt(AppConstants.APP_ANDROID_STRATEGY_LEVEL, 1);
	   
	   yellowPlayerName = appSettings.getString(AppConstants.APP_YELLOW_PLAYER_NAME, "None");
	   yellowPlayerType = PlayerType.values()[appSettings.getInt(AppConstants.APP_YELLOW_PLAYER_TYPE, 2)];
	   yellowPlayerStatus = PlayerStatus.values()[appSettings.getInt(AppConstants.APP_YELLOW_PLAYER_STATUS, 3)];
	   
	   greenPlayerName = appSettings.getString(AppConstants.APP_GREEN_PLAYER_NAME, "Player 1");
	   greenPlayerType = PlayerType.values()[appSettings.getInt(AppConstants.APP_GREEN_PLAYER_TYPE, 0)];
	   greenPlayerStatus = PlayerStatus.values()[appSettings.getInt(AppConstants.APP_GREEN_PLAYER_STATUS, 0)];
	   
	   bluePlayerName = appSettings.getString(AppConstants.APP_BLUE_PLAYER_NAME, "Android");
	   bluePlayerType = PlayerType.values()[appSettings.getInt(AppConstants.APP_BLUE_PLAYER_TYPE, 1)];
	   bluePlayerStatus = PlayerStatus.values()[appSettings.getInt(AppConstants.APP_BLUE_PLAYER_STATUS, 0)];
	   
	   redPlayerName = appSettings.getString(AppConstants.APP_RED_PLAYER_NAME, "None");
	   redPlayerType = PlayerType.values()[appSettings.getInt(AppConstants.APP_RED_PLAYER_TYPE, 2)];
	   redPlayerStatus = PlayerStatus.values()[appSettings.getInt(AppConstants.APP_RED_PLAYER_STATUS, 3)];
	    
	}
	
	/**
	 * Writes every settings field back in one editor transaction. Each handler that changes a
	 * setting calls it right away, so the change outlives the activity.
	 */
	private void saveSettingsData()
	{
	    SharedPreferences appSettings =
	    			getSharedPreferences("sylanix.ludonew.pref", MODE_PRIVATE);
	    	
	    // commit writes synchronously and returns only once the write is done, so the next
	    // loadSettingsData sees these values.
	    SharedPreferences.Editor editor = appSettings.edit();
	    
	    // Enum fields are written as getValue(); loadSettingsData reads them back as an index into
	    // values().
	    editor.putInt(AppConstants.APP_WHOS_TURN_NOW, whoIsTurnNow.getValue());
	    editor.putInt(AppConstants.APP_BOARD_TYPE, boardType.getValue());
	    editor.putBoolean(AppConstants.APP_SOUND_ON, isSoundEnabled);
	    editor.putBoolean(AppConstants.APP_MULTI_COLOR_DICE, isMultiColorDice);
	    editor.putBoolean(AppConstants.APP_DICE_ROLL_EFFECT, isFlingEffectEnabled);
	    editor.putBoolean(AppConstants.APP_IS_REAL_DICE, isRealDice);
	    editor.putBoolean(AppConstants.APP_IS_FASTER_DICE, isFasterDice);
	    editor.putInt(AppConstants.APP_MAGIC_NO, magicDiceNo);
	    editor.putFloat(AppConstants.APP_COIN_MOVE_SPEED, coinMovingSpeed);
	    editor.putBoolean(AppConstants.APP_CAN_PLAYER_THROW_AGAIN_AFTER_MAGIC_NO, canPlayerThrowAgainAfterMagicNo);
	    editor.putBoolean(AppConstants.APP_ASK_PLAYER_FOR_CUTTING_COINS, askPlayerForCuttingOpponentsCoin);
	    editor.putBoolean(AppConstants.APP_STAR_CELLS_ENABLED, areStarCellsEnabled);
	    editor.putBoolean(AppConstants.APP_MAGIC_NO_3, magicNo3Times);
	    editor.putBoolean(AppConstants.APP_BARRIERS_BEING_ALLOWED, areBarriersBeingAllowed);
	    editor.putBoolean(AppConstants.APP_CAN_ENTER_HOUSE_WITHOUT_CUT, canEnterHouseWithoutCutting);
	    editor.putBoolean(AppConstants.APP_AUTO_SELECT_COINS, autoCoinSelectionEnabled);
	    editor.putInt(AppConstants.APP_ANDROID_STRATEGY_LEVEL, androidStrageyLevel);
	    
	    editor.putString(AppConstants.APP_BLUE_PLAYER_NAME, bluePlayerName);
	    editor.putInt(AppConstants.APP_BLUE_PLAYER_TYPE, bluePlayerType.getValue());
	    editor.putInt(AppConstants.APP_BLUE_PLAYER_STATUS, bluePlayerStatus.getValue());
	    
	    editor.putString(AppConstants.APP_GREEN_PLAYER_NAME, greenPlayerName);
	    editor.putInt(AppConstants.APP_GREEN_PLAYER_TYPE, greenPlayerType.getValue());
	    editor.putInt(AppConstants.APP_GREEN_PLAYER_STATUS, greenPlayerStatus.getValue());
	    
	    editor.putString(AppConstants.APP_RED_PLAYER_NAME, redPlayerName);
	    editor.putInt(AppConstants.APP_RED_PLAYER_TYPE, redPlayerType.getValue());
	    editor.putInt(AppConstants.APP_RED_PLAYER_STATUS, redPlayerStatus.getValue());
	    
	    editor.putString(AppConstants.APP_YELLOW_PLAYER_NAME, yellowPlayerName);
	    editor.putInt(AppConstants.APP_YELLOW_PLAYER_TYPE, yellowPlayerType.getValue());
	    editor.putInt(AppConstants.APP_YELLOW_PLAYER_STATUS, yellowPlayerStatus.getValue());
	    
	    editor.commit();
	}
	
	/**
	 * Paints the four order buttons as the cycle Green, Red, Blue, Yellow starting at
	 * whoIsTurnNow. For RED the buttons show red, blue, yellow, green.
	 */
	private void setPlayerOrderButtons()
	{
		switch(whoIsTurnNow)
		{
			case GREEN:
			{
				setPlayerOrderButtons(R.drawable.coin_green, R.drawable.coin_red, 
						R.drawable.coin_blue, R.drawable.coin_yellow);
				
				break;
			}
			case RED:
			{
				setPlayerOrderButtons(R.drawable.coin_red, R.drawable.coin_blue, 
						R.drawable.coin_yellow, R.drawable.coin_green);
				
				break;
			}
			case BLUE:
			{
				setPlayerOrderButtons(R.drawable.coin_blue, R.drawable.coin_yellow, 
						R.drawable.coin_green, R.drawable.coin_red);
				break;
			}
			case YELLOW:
			{
				setPlayerOrderButtons(R.drawable.coin_yellow, R.drawable.coin_green, 
						R.drawable.coin_red, R.drawable.coin_blue);
				break;
			}
		}
	}
	
	/**
	 * Button one shows the first thrower and buttons two to four show the following colours. The
	 * order cases in onButtonClick depend on this layout when they rotate whoIsTurnNow.
	 */
	private void setPlayerOrderButtons(int btn1ImageResId, int btn2ImageResId,
									   int btn3ImageResId, int btn4ImageResId)
	{
		findViewById(R.id.btn_player_one).setBackgroundResource(btn1ImageResId);
		findViewById(R.id.btn_player_two).setBackgroundResource(btn2ImageResId);
		findViewById(R.id.btn_player_three).setBackgroundResource(btn3ImageResId);
		findViewById(R.id.btn_player_four).setBackgroundResource(btn4ImageResId);
	}

	
	/**
	 * Besides getting the analytics instance, this opens links that arrive in the launch intent's
	 * extras. app_url is appended to the store URL string resource; otherwise http_url is opened
	 * as it is. The launch screen is still created underneath.
	 */
	private void initializeFirebaseAnalytics()
	{
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		// getExtras returns null when the launching intent carries no extras, as in an ordinary
		// start from the launcher.
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
		    // app_url wins; http_url is checked only when app_url is absent.
		    String appURL = getIntent().getStringExtra("app_url");
		    if (appURL != null)
		    {
			    Intent i = new Intent(Intent.ACTION_VIEW, 
			    		Uri.parse(getString(R.string.play_store_direct_url) + appURL));
			    startActivity(i);
		    }
		    else
		    {
		    	String httpURL = getIntent().getStringExtra("http_url");
			    if (httpURL != null)
			    {
				    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(httpURL));
				    startActivity(i);
			    }
		    }
		}
	}
	
	/**
	 * Removes the title bar and requests full screen. It is called first in onCreate, before any
	 * content is set.
	 */
	private void setActivityWindow() 
	{
	     requestWindowFeature(Window.FEATURE_NO_TITLE);

	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     
	     // Clears the flag that would override FLAG_FULLSCREEN, so the full-screen request takes
	     // effect.
	     getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	/**
	 * Logs every tracked action as a SELECT_CONTENT event and puts the action name in the
	 * CONTENT_TYPE parameter, so reports tell actions apart by that parameter.
	 */
	private void sendFirebaseEvent(String eventName)
	{
		Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
		
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}
	
	/**
	 * Builds a smart banner ad in code and places it in the launch layout's banner container. The
	 * request carries no extra options.
	 */
	private void initializeAds() 
	{
		    LinearLayout adLayout =  (LinearLayout)findViewById(R.id.admob_banner_launch);
		    AdView adView = new AdView(this);
		    adView.setAdSize(AdSize.SMART_BANNER);
		    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		    AdRequest adRequest = adRequestBuilder.build();
		    adView.loadAd(adRequest);
		    adLayout.addView(adView);

		    // Lets the layout's background show behind the banner.
		    adView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	/**
	 * Each of the four outcomes logs its own analytics event, updates the application's rating
	 * state in its own way, and then moves on to the unfinished-game check.
	 */
	private void showRateNowPopup() 
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			
		alertBuilder.setTitle("Please help us to improve!");
		alertBuilder.setMessage("Like the Game? Please take a moment to rate the game and leave your valuable comments!");
			
	    alertBuilder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener()
	    	{
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	
	    	    	sendFirebaseEvent("ratenow_popup_rate");
	    	    	
	    	        // Opens this package's store page through a market: URI.
	    	        Intent intent = new Intent(Intent.ACTION_VIEW);
	    	        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
	    	        startActivity(intent);
	    	        
	    	        // Marked as rated as soon as the store page opens, without knowing whether a
	    	        // rating was left.
	    	        ludoApp.setUserRated();
	    	        handleLeftOutLastPlayedGame();
	    	    }
	    	});
	    
	    alertBuilder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener()
	    	{
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	
	    	    	sendFirebaseEvent("ratenow_popup_later");
	    	    	
	    	        // Remind Later only resets the application's play counter. Unlike Rate Now and
	    	        // Not Interested, it records neither rated nor denied.
	    	        ludoApp.resetTotalTimesPlayed();
	    	        handleLeftOutLastPlayedGame();
	    	    }
	    	});
	    
	    alertBuilder.setNegativeButton("Not Interested", new DialogInterface.OnClickListener()
    	{
    	    	    @Override
    	    	    public void onClick(DialogInterface dialog, int which) 
    	    	    {
    	    	    	sendFirebaseEvent("ratenow_popup_no");
    	    	        ludoApp.setUserDenied();
    	    	        handleLeftOutLastPlayedGame();
    	    	    }
    	});
	    
	    // Runs when the dialog is cancelled by the back key or a touch outside it. Button clicks
	    // dismiss without cancelling, so the unfinished-game check runs once per dialog.
	    alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {	    	
			@Override
			public void onCancel(DialogInterface dialog) 
			{
    	    	sendFirebaseEvent("ratenow_popup_cancel");
    	        handleLeftOutLastPlayedGame();
			}
		});
	    
	    alertBuilder.create().show();
	}
	
	/**
	 * Offers to resume a saved unfinished game. Cancel resets the game data and writes the reset
	 * data back. When no game is pending, the in-memory data is reset but not saved.
	 */
	private void handleLeftOutLastPlayedGame()
	{
		if (ludoApp.isLastPlayedGamePending())
		{
	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
	        alert.setTitle("Do you want to continue from last unfinished game?");
	        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	        	  // OK resumes from the saved game data as it is; launchPlayActivity copies no
	        	  // settings for a last-played game.
	        	  openLastPlayedGame();
	          }
	        });
	
	        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	        	  ludoApp.resetGameData();
	        	  ludoApp.saveGameData();
	          }
	        });
	        
	        // Stored in a field so that handleInvitation can close this prompt when an invitation
	        // is accepted.
	        lastPlayedAlertDialog = alert.create();
	        lastPlayedAlertDialog.show();
		}
		else
		{
			ludoApp.resetGameData();
		}
	}
	
	/**
	 * A colour takes part only if its type is not NONE and its status is neither NOT_PLAYING nor
	 * WON. For example, SYSTEM with SELF counts and PLAYER with WON does not.
	 */
	public boolean isThePlayerPlaying(PlayerType playerType, PlayerStatus playerStatus) 
	{
		if ( playerType != PlayerType.NONE && 
			 playerStatus != PlayerStatus.NOT_PLAYING && 
			 playerStatus != PlayerStatus.WON ) 
		{
			return true;
		} 
		else
		{
			return false;
		}		
	}
	
	/**
	 * Counts the playing colours and refuses to launch with fewer than two. Example: the defaults
	 * give green PLAYER/SELF and blue SYSTEM/SELF, so the count is 2 and the game starts; setting
	 * blue to NONE leaves 1 and shows the correction dialog.
	 */
	private void startNewGame()
	{
	    short totalPlayerCount = 0;
	    
	    if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus)) {
	    	// The counter starts at 0, so setting it to 1 here is the same as incrementing it.
	    	totalPlayerCount = 1;
	    }
	    if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus)) {
	    	totalPlayerCount++;	   
	    }
	    if (isThePlayerPlaying(redPlayerType, redPlayerStatus)) {
	    	totalPlayerCount++;
	    }
	    if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus)) {
	    	totalPlayerCount++;
	    }
	    
	    // launchPlayActivity depends on this check: with at least two colours playing, its turn
	    // search always finds a playing colour.
	    if (totalPlayerCount >= 2) {
	    	launchPlayActivity(false, false, null);
	    } else {
	    	// The message is put in a TextView passed as the dialog's view, not set with
	    	// setMessage.
	    	TextView messageTextView = new TextView(this);
			messageTextView.setText("Please choose minimum two players / android to play!...");
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Correction");
			alert.setView(messageTextView);
			alert.setPositiveButton("OK", null);			
		
	        AlertDialog alertDialog = alert.create();
	        alertDialog.show();
	        
	    }
	}
	
	/**
	 * Resumes from the application's saved game data, which launchPlayActivity leaves untouched in
	 * this case.
	 */
	private void openLastPlayedGame() {
		launchPlayActivity(true, false, null);
	}
	
	
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Passes the start on to the shared helper together with this activity; the helper reports
	    // back through the GameHelperListener methods below.
	    ludoApp.gpgsHelper.onStart(this);
	}

	/**
	 * Called to stop the activity.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);
	    // Every result goes to the helper, including the results for the achievements and
	    // leaderboard screens started in onButtonClick.
	    ludoApp.gpgsHelper.onActivityResult(requestCode, responseCode, intent);
	}
	
	
	
	
	
	/**
	 * Back first leaves Bluetooth or online mode and returns to offline setup; only in offline
	 * mode does it close the activity.
	 */
	@Override
	public void onBackPressed() 
	{
		switch(screenMode)
		{
			case BLUETOOTH :
				turnOffBluetoothMode();
				break;
				
			case ONLINE :
				turnOffOnlineMode();
				break;
				
			case OFFLINE :
				super.onBackPressed();
				break;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Handles both buttons of the name dialog and ignores the negative one. An empty entry
		// keeps the default name already set on the button, but the settings are saved either way.
		if( DialogInterface.BUTTON_POSITIVE == which && playerTextView != null )
        {          	
			String textViewData = playerTextView.getText().toString();
			
			if ( textViewData.length() > 0)
			{
				// Uses the index set by the colour button that opened the dialog. The value 4,
				// used for invitations, matches no case.
				switch(whichPlayerButtonPressed)
				{
					case 0 :
						greenPlayerName = setPlayerName(textViewData, 
								(Button) findViewById(R.id.btn_player_green));
						break;
					case 1 :
						redPlayerName = setPlayerName(textViewData, 
								(Button) findViewById(R.id.btn_player_red));
						break;
					case 2 :
						bluePlayerName = setPlayerName(textViewData, 
								(Button) findViewById(R.id.btn_player_blue));
						break;
					case 3 :
						yellowPlayerName = setPlayerName(textViewData, 
								(Button) findViewById(R.id.btn_player_yellow));
						break;
				}
			}
			
			saveSettingsData();
        }
	}
	
	/**
	 * Puts the typed name on the button, shortened when it is longer than 12 characters. It
	 * returns the button's text, so the stored name is exactly what the button shows.
	 */
	private String setPlayerName(String playerName, Button playerButton) 
	{
		if (playerName.length() > 12) 
		{
			playerButton.setText(playerName.substring(0, 11));
		}
		else
		{
			playerButton.setText(playerName);
		}

		return playerButton.getText().toString();
	}
	
	/**
	 * Each help button opens HelpActivity at a fixed page index. A view id not listed here starts
	 * it without the HELP_PAGE_INDEX extra.
	 */
	public void onHelpButtonClick( View v )
	{
		Intent helpActivityIntent = new Intent(this, HelpActivity.class);
		
		switch( v.getId() )
		{
			case R.id.btn_help_dice_roll_effect :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 4);
				break;
			}
			
			case R.id.btn_help_real_dice :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 8);
				break;
			}
			
			case R.id.btn_help_board_type :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 2);
				break;
			}
			
			case R.id.btn_help_multicolor_dice :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 7);
				break;
			}
			
			case R.id.btn_help_android_strategy :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 0);
				break;
			}
			
			case R.id.btn_help_coin_cut_ask :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 3);
				break;
			}
			
			case R.id.btn_help_magic_no_ask_player :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 6);
				break;
			}
			
			case R.id.btn_help_throw_again :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 9);
				break;
			}
			
			case R.id.btn_help_barriers :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 1);
				break;
			}
			
			case R.id.btn_help_enter_house :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 5);
				break;
			}
			
			case R.id.btn_help_auto_coin :
			{
				helpActivityIntent.putExtra("HELP_PAGE_INDEX", 10);
				break;
			}
		}
		
		startActivity(helpActivityIntent);
	}
	
	/**
	 * Central handler for the launch screen buttons. Most cases change one setting field, repaint
	 * its control and save at once. The colour buttons' meaning depends on screenMode, and
	 * btn_exit acts like onBackPressed except that in offline mode it calls finish directly.
	 */
	public void onButtonClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_exit:
			{  //leave the current mode or close the application
				
				switch(screenMode)
				{
					case BLUETOOTH :
						turnOffBluetoothMode();
						break;
						
					case ONLINE :
						turnOffOnlineMode();
						break;
					case OFFLINE :
						finish();
						break;
				}
				
				break;
			}
			
			// The online button toggles the mode. Turning it on does not check sign-in; sign-in is
			// checked when a match button is pressed.
			case R.id.btn_online:
			{
				if (screenMode == ScreenModes.ONLINE)
				{
					turnOffOnlineMode();
				}
				else
				{
					turnOnOnlineMode();
				}
				
				break;
			}
			
			case R.id.btn_achievements:
			{
			    // Both game-services screens need a signed-in helper. Otherwise the user is
			    // offered a sign-in, and choosing it marks the login as user-started.
			    if (ludoApp.gpgsHelper.isSignedIn()) {
			        startActivityForResult(Games.Achievements.getAchievementsIntent(
			        		ludoApp.gpgsHelper.getApiClient()), REQUEST_ACHIEVEMENT);
			    } else {
			        askUserToLoginToGooglePlayServies();
			    }
			    
				break;
			}
			
			case R.id.btn_leaderboard:
			{
			    if (ludoApp.gpgsHelper.isSignedIn()) {
			        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(ludoApp.gpgsHelper.getApiClient(),
			        		getString(R.string.leaderboard_main)), REQUEST_LEADERBOARD);
			    } else {
			    	askUserToLoginToGooglePlayServies();
			    }
			    
				break;
			}
			
			case R.id.btn_bluetooth:
			{
				if (screenMode == ScreenModes.BLUETOOTH)
				{
					turnOffBluetoothMode();
				}
				else
				{
					turnOnBluetoothMode();
				}
				break;
			}
			
			case R.id.btn_stats:
			{
				Intent intent = new Intent(this, StatsActivity.class);
				startActivity(intent);
				
				break;
			}
			
			case R.id.btn_play:
			{
				startNewGame();
				break;
			}
			
			// The colour index is recorded first, because each mode handler and the later name
			// dialog read whichPlayerButtonPressed.
			case R.id.btn_player_green:
			{
				whichPlayerButtonPressed = 0;
				
				switch(screenMode)
				{
					case BLUETOOTH:
						bluetoothPlayerButtonPressed();
						break;
					case ONLINE:
						onlineMultiplayerButtonPressed();
						break;
					case OFFLINE:
						offlinePlayerButtonPressed();
						break;
				}
				
				// Saved in every mode. In online and Bluetooth modes the names were captured from
				// the buttons when the mode began, so relabelling the buttons does not change the
				// stored names.
				saveSettingsData();
				
				break;
			}
			case R.id.btn_player_red:
			{
				whichPlayerButtonPressed = 1;
				
				switch (screenMode) {
				case BLUETOOTH:
					bluetoothPlayerButtonPressed();
					break;
				case ONLINE:
					onlineMultiplayerButtonPressed();
					break;
				case OFFLINE:
					offlinePlayerButtonPressed();
					break;
				}
				
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_player_yellow:
			{
				whichPlayerButtonPressed = 3;
				
				switch (screenMode) {
				case BLUETOOTH:
					bluetoothPlayerButtonPressed();
					break;
				case ONLINE:
					onlineMultiplayerButtonPressed();
					break;
				case OFFLINE:
					offlinePlayerButtonPressed();
					break;
				}
				
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_player_blue:
			{
				whichPlayerButtonPressed = 2;
				
				switch (screenMode) {
				case BLUETOOTH:
					bluetoothPlayerButtonPressed();
					break;
				case ONLINE:
					onlineMultiplayerButtonPressed();
					break;
				case OFFLINE:
					offlinePlayerButtonPressed();
					break;
				}
				
				saveSettingsData();
				
				break;
			}
			
			// Button two shows the colour after the current first thrower, so pressing it makes
			// that colour first. For example, GREEN becomes RED, and the buttons then read red,
			// blue, yellow, green.
			case R.id.btn_player_two:
			{
				switch(whoIsTurnNow)
				{
					case GREEN:
					{
						whoIsTurnNow = CoinType.RED;
						break;
					}
					case RED:
					{
						whoIsTurnNow = CoinType.BLUE;
						break;
					}
					case BLUE:
					{
						whoIsTurnNow = CoinType.YELLOW;						
						break;
					}
					case YELLOW:
					{
						whoIsTurnNow = CoinType.GREEN;
						break;
					}
				}
				
				setPlayerOrderButtons();
				
				saveSettingsData();
				
				break;
			}
			
			// Button three is two steps ahead in the cycle: GREEN becomes BLUE, RED becomes
			// YELLOW, BLUE becomes GREEN and YELLOW becomes RED.
			case R.id.btn_player_three:
			{
				switch (whoIsTurnNow) {
				case GREEN: {
					whoIsTurnNow = CoinType.BLUE;
					break;
				}
				case RED: {
					whoIsTurnNow = CoinType.YELLOW;
					break;
				}
				case BLUE: {
					whoIsTurnNow = CoinType.GREEN;
					break;
				}
				case YELLOW: {
					whoIsTurnNow = CoinType.RED;
					break;
				}
				}
				
				setPlayerOrderButtons();
				
				saveSettingsData();
				
				break;
			}
			
			// Button four is three steps ahead, which is one step back: RED becomes GREEN and
			// GREEN becomes YELLOW.
			case R.id.btn_player_four:
			{
				switch (whoIsTurnNow) {
				case GREEN: {
					whoIsTurnNow = CoinType.YELLOW;
					break;
				}
				case RED: {
					whoIsTurnNow = CoinType.GREEN;
					break;
				}
				case BLUE: {
					whoIsTurnNow = CoinType.RED;
					break;
				}
				case YELLOW: {
					whoIsTurnNow = CoinType.BLUE;
					break;
				}
				}
				
				setPlayerOrderButtons();
				
				saveSettingsData();
				
				break;
			}
			
			// Each magic-number button stores its own value from 1 to 6 and highlights the new
			// choice.
			case R.id.btn_magic_one:
			{
				magicDiceNo = 1;
				setMagicNoButtonTexts();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_magic_two:
			{
				magicDiceNo = 2;
				setMagicNoButtonTexts();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_magic_three:
			{
				magicDiceNo = 3;
				setMagicNoButtonTexts();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_magic_four:
			{
				magicDiceNo = 4;
				setMagicNoButtonTexts();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_magic_five:
			{
				magicDiceNo = 5;
				setMagicNoButtonTexts();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_magic_six:
			{
				magicDiceNo = 6;
				setMagicNoButtonTexts();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_dice_roll_effect:
			{
				// Each toggle below flips its boolean, repaints its label and saves at once.
				isFlingEffectEnabled = (isFlingEffectEnabled)?(false):(true);
				setDiceRollEffectButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_real_dice:
			{
				// Changing the dice type also shows or hides the faster-dice button, inside
				// setRealDiceButtonText.
				isRealDice = (isRealDice)?(false):(true);
				setRealDiceButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_faster_dice:
			{
				isFasterDice = (isFasterDice)?(false):(true);
				setFasterDiceButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_sound:
			{
				isSoundEnabled = (isSoundEnabled)?(false):(true);
				setSoundButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_board_type:
			{
				// Cycles WOOD, PAPER, WHITE and back to WOOD.
				switch(boardType)
				{
					case WOOD:
					{
						boardType = BoardType.PAPER;						
						break;
					}
					
					case PAPER:
					{
						boardType = BoardType.WHITE;
						break;
					}
					
					case WHITE:
					{
						boardType = BoardType.WOOD;
						break;
					}
				
				}
				
				setBoardTypeButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_multicolor_dice:
			{
				isMultiColorDice = (isMultiColorDice)?(false):(true);
				setMultiColorDiceButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_android_strategy:
			{
				// Cycles 0, 1, 2, 0. A stored value above 2 also goes back to 0 on the next press.
				androidStrageyLevel++;
				if (androidStrageyLevel > 2) {
					androidStrageyLevel = 0;
				}
				
				setAndroidStrategyButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_star_cells_ask:
			{
				areStarCellsEnabled = (areStarCellsEnabled)?(false):(true);
				setStarCellsButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_coin_cut_ask:
			{
				askPlayerForCuttingOpponentsCoin = (askPlayerForCuttingOpponentsCoin)?(false):(true);
				setCoinCutAskButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_magic_no_ask_player:
			{
				magicNo3Times = (magicNo3Times)?(false):(true);
				setMagicNo3TimesButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_throw_again:
			{
				canPlayerThrowAgainAfterMagicNo = (canPlayerThrowAgainAfterMagicNo)?(false):(true);
				setThrowAgainButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_barriers:
			{
				areBarriersBeingAllowed = (areBarriersBeingAllowed)?(false):(true);
				setBarrierButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_enter_house:
			{
				canEnterHouseWithoutCutting = (canEnterHouseWithoutCutting)?(false):(true);
				setEnterHouseButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_auto_coin:
			{
				autoCoinSelectionEnabled = (autoCoinSelectionEnabled)?(false):(true);
				setAutoCoinButtonText();
				saveSettingsData();
				
				break;
			}
			
			case R.id.btn_rate_us :
			{
				// Opens this app's store page and sets the same rated mark as the rating dialog's
				// Rate Now button.
				sendFirebaseEvent("settings_rateus");
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
    	        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
    	        startActivity(intent);
    	        
    	        ludoApp.setUserRated();
				
				break;
			}
			
			case R.id.btn_mail_us :
			{
				sendFirebaseEvent("settings_mailus");
				
				// A SENDTO intent with a mailto URI limits the chooser to email apps; the subject
				// and body are filled in beforehand.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, 
													Uri.fromParts("mailto", "feedback@mail.example", null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ludo Parchis Android - Suggestions");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Developer, " + "My suggestions for the game are");
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				
                break;
			}
			
			case R.id.btn_snl :
			{
				sendFirebaseEvent("settings_snl_download");
				
			    // Opens the store page of another package, given by its id.
			    Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=com.example.games.snl"));
		        startActivity(intent);
				
				break;
			}
			
		}
	}
	
	/**
	 * Sets the label for each board type; a value outside the three cases leaves the label
	 * unchanged.
	 */
	private void setBoardTypeButtonText()
	{
		switch (boardType) {
		case WOOD:
			((Button) findViewById(R.id.btn_board_type)).setText("Wood");
			break;
		case PAPER:
			((Button) findViewById(R.id.btn_board_type)).setText("Paper");
			break;
		case WHITE:
			((Button) findViewById(R.id.btn_board_type)).setText("White");
			break;
		}
	}
	
	/**
	 * Runs in this order: defaults into the fields, fields onto the controls, fields into
	 * preferences, then a confirmation dialog. If the seek bar position changes while the controls
	 * are repainted, onProgressChanged saves too, and the later save writes the same values. The
	 * reset button is disabled in online mode.
	 */
	public void onResetButtonClick(View v)
	{
		resetSettingsData();
	    updateSettingControls();
	    saveSettingsData();
	    informUserForSettingsReset();
	}


	/**
	 * Sets the same defaults as loadSettingsData uses for missing keys, for example magic number
	 * 6, coin speed 0.1 and Android level 1.
	 */
	private void resetSettingsData() 
	{
		greenPlayerName = "Player 1";
		greenPlayerType = PlayerType.PLAYER;
		greenPlayerStatus = PlayerStatus.SELF;
		
		redPlayerName = "None";
		redPlayerType = PlayerType.NONE;
		redPlayerStatus = PlayerStatus.NOT_PLAYING;
		
		yellowPlayerName = "None";
		yellowPlayerType = PlayerType.NONE;
		yellowPlayerStatus = PlayerStatus.NOT_PLAYING;
		
		bluePlayerName = "Android";
		bluePlayerType = PlayerType.SYSTEM;
		bluePlayerStatus = PlayerStatus.SELF;
		
		whoIsTurnNow = GameData.CoinType.GREEN;
		boardType = BoardType.WOOD;
		magicDiceNo = 6;
		coinMovingSpeed = 0.1F;
		isSoundEnabled = true;
		isFlingEffectEnabled = true;
		isFasterDice = false;
		isRealDice = false;
		isMultiColorDice = true;
		canPlayerThrowAgainAfterMagicNo = true;
		androidStrageyLevel = 1;
		askPlayerForCuttingOpponentsCoin = false;
		areStarCellsEnabled = false;
		areBarriersBeingAllowed = false;
		magicNo3Times = true;
		canEnterHouseWithoutCutting = true;
		autoCoinSelectionEnabled = true;
	}

	/**
	 * Repaints every control from the fields alone; it neither reads nor writes preferences.
	 */
	private void updateSettingControls() 
	{
		setPlayerNamesButtons();
		setPlayerOrderButtons();
		setBoardTypeButtonText();
		setMagicNoButtonTexts();
		setCoinMoveSpeedSeekbar();
		setSoundButtonText();
		setDiceRollEffectButtonText();
		setFasterDiceButtonText();
		setRealDiceButtonText();
		setMultiColorDiceButtonText();
		setThrowAgainButtonText();
		setAndroidStrategyButtonText();
		setCoinCutAskButtonText();
		setStarCellsButtonText();
		setBarrierButtonText();
		setMagicNo3TimesButtonText();
		setEnterHouseButtonText();
		setAutoCoinButtonText();
	}
	
	/**
	 * The OK listener is empty; pressing it only closes the dialog.
	 */
	private void informUserForSettingsReset() 
	{
	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle("Reset Settings");
	    alertDialog.setMessage("All the settings have been reset to their respective default values successfully!..");
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", 
	    		new DialogInterface.OnClickListener() {

			    	@Override
					public void onClick(DialogInterface dialog, int which) {
			    		
					}
		});  
	    alertDialog.show();
	}

	private void setAutoCoinButtonText() 
	{
		((Button) findViewById(R.id.btn_auto_coin)).setText((autoCoinSelectionEnabled)?("Enabled"):("Disabled"));
	}


	private void setEnterHouseButtonText() 
	{
		((Button) findViewById(R.id.btn_enter_house)).setText((canEnterHouseWithoutCutting)?("Yes"):("No"));
	}


	private void setMagicNo3TimesButtonText()
	{
		((Button) findViewById(R.id.btn_magic_no_ask_player)).setText((magicNo3Times)?("Yes"):("No"));
	}


	/**
	 * Picks the button for the stored number and highlights it. A number outside 1 to 6 leaves all
	 * six colours as they were.
	 */
	private void setMagicNoButtonTexts()
	{
		switch(magicDiceNo)
		{
			case 1 :
			{
				setMagicButtonsColor((Button) findViewById(R.id.btn_magic_one));
				break;
				
			}
			case 2 :
			{
				setMagicButtonsColor((Button) findViewById(R.id.btn_magic_two));
				break;
			}
			case 3 :
			{
				setMagicButtonsColor((Button) findViewById(R.id.btn_magic_three));
				break;
			}
			case 4 :
			{
				setMagicButtonsColor((Button) findViewById(R.id.btn_magic_four));
				break;
			}
			case 5 :
			{
				setMagicButtonsColor((Button) findViewById(R.id.btn_magic_five));
				break;
			}
			case 6 :
			{
				setMagicButtonsColor((Button) findViewById(R.id.btn_magic_six));
				break;
			}
		}
	}


	private void setBarrierButtonText() 
	{
		((Button) findViewById(R.id.btn_barriers)).setText((areBarriersBeingAllowed)?("Yes"):("No"));
	}


	private void setCoinCutAskButtonText() 
	{
		((Button) findViewById(R.id.btn_coin_cut_ask)).setText((askPlayerForCuttingOpponentsCoin)?("Yes"):("No"));
	}


	private void setStarCellsButtonText()
	{
		((Button) findViewById(R.id.btn_star_cells_ask)).setText((areStarCellsEnabled)?("Yes"):("No"));
	}


	/**
	 * Labels for levels 0 to 2; any other value leaves the previous text.
	 */
	private void setAndroidStrategyButtonText() 
	{
		switch(androidStrageyLevel)
		{
			case 0:
			{
				((Button) findViewById(R.id.btn_android_strategy)).setText("Trained");
				break;
			}
			case 1:
			{
				((Button) findViewById(R.id.btn_android_strategy)).setText("Expert");
				break;
			}
			case 2:
				((Button) findViewById(R.id.btn_android_strategy)).setText("Strategist");
				break;
		}		
	}


	private void setThrowAgainButtonText()
	{
		((Button) findViewById(R.id.btn_throw_again)).setText((canPlayerThrowAgainAfterMagicNo)?("Yes"):("No"));
	}


	private void setMultiColorDiceButtonText()
	{
		((Button) findViewById(R.id.btn_multicolor_dice)).setText((isMultiColorDice)?("Yes"):("No"));
	}


	private void setSoundButtonText() 
	{
		((Button) findViewById(R.id.btn_sound)).setText((isSoundEnabled)?("Sound On"):("Muted"));
	}


	private void setFasterDiceButtonText()
	{
		((Button) findViewById(R.id.btn_faster_dice)).setText((isFasterDice)?("Speedy"):("Standard"));
	}

	private void setDiceRollEffectButtonText()
	{
		((Button) findViewById(R.id.btn_dice_roll_effect)).
				setText((isFlingEffectEnabled)?("Fling Effect"):("Touch Effect"));
	}

	/**
	 * While real dice is chosen, the faster-dice button is made INVISIBLE, which keeps its space
	 * in the layout. It is shown again for virtual dice. isFasterDice itself keeps its value.
	 */
	private void setRealDiceButtonText()
	{
		if (isRealDice)
		{
			((Button) findViewById(R.id.btn_real_dice)).setText("Real Dice");
			findViewById(R.id.btn_faster_dice).setVisibility(View.INVISIBLE);
		}
		else
		{
			((Button) findViewById(R.id.btn_real_dice)).setText("Virtual Dice");
			findViewById(R.id.btn_faster_dice).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Login sets hasPlayerInitiatedGPGSLogin before sign-in starts, so the sign-in callbacks know
	 * whether to show a failure message or open the online match.
	 */
	private void askUserToLoginToGooglePlayServies()
	{
	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle("Google Play Game Services");
	    alertDialog.setMessage("Please Login into your Google Play Game Account to access leaderboards, achievements and multi-player online features!");
	  
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Login", 
	    		new DialogInterface.OnClickListener() {

			    	@Override
					public void onClick(DialogInterface dialog, int which) {
			    		hasPlayerInitiatedGPGSLogin = true;
			    		ludoApp.gpgsHelper.beginUserInitiatedSignIn();
					}
		});
	    
	    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", 
	    		new DialogInterface.OnClickListener() {

			    	@Override
					public void onClick(DialogInterface dialog, int which) {
			    		//Do Nothing
					}
		});
	    
	    alertDialog.show();
	}
	
	
	
	/**
	 * Request codes for the game-services screens; this activity only passes their results on to
	 * the helper in onActivityResult.
	 */
	private final static int REQUEST_LEADERBOARD = 9005;
	private final static int REQUEST_ACHIEVEMENT = 9006;
	
	/**
	 * In Bluetooth mode the colour buttons are host and join choices. Hosting a match for n
	 * players needs at least n-1 paired devices, and joining needs at least one. Example: with one
	 * paired device, green can host a 2-player match, but red shows the pairing alert.
	 */
	private void bluetoothPlayerButtonPressed()
	{
		Set<BluetoothDevice> pairedDevices = ludoApp.getPairedDevices();
		
		switch (whichPlayerButtonPressed) {
	        case 0: //Host Match
				if ( pairedDevices.size() > 0 ) {
					launchBTPlayActivity(BTPlayActivity.BT_MODE_HOST_2_PLAYERS);
				} else {
					showBTAlertMessage("No Paired Devices Found!..", "Please pair the device with which you want to play a match!..");
				}
					
				break;
					
			case 1: //Host Match
				if ( pairedDevices.size() > 1 ) {
					launchBTPlayActivity(BTPlayActivity.BT_MODE_HOST_3_PLAYERS);
				} else {
					showBTAlertMessage("No Paired Devices Found!..", "Please pair all the devices with each other before you can play a match!..");
				}
				
				break;
				
			case 2: //Join Match
				if ( pairedDevices.size() > 0 ) {
					launchBTPlayActivity(BTPlayActivity.BT_MODE_GUEST_CONNECT);
				} else {
					showBTAlertMessage("No Paired Devices Found!..", "Please pair the device which is hosting the match");
				}
				
				break;
				
			case 3: //Host Match
				if ( pairedDevices.size() > 2 ) {
					launchBTPlayActivity(BTPlayActivity.BT_MODE_HOST_4_PLAYERS);
				} else {
					showBTAlertMessage("No Paired Devices Found!..", "Please pair all the devices with each other before you can play a match!..");
				}
				
				break;
		}
	}
	
	/**
	 * A one-button alert; the empty listener only lets OK close it.
	 */
	private void showBTAlertMessage(String title, String message)
	{
	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(message);
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", 
	    		new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			
	    		//Do nothing
			}
		});  
	    
	    alertDialog.show();
	}
	
	/**
	 * Offline colour buttons cycle the player type from PLAYER to SYSTEM to NONE and back to
	 * PLAYER, setting the name, status and label together. Only the step into PLAYER asks for a
	 * name. Example: a red SYSTEM player becomes NONE and NOT_PLAYING, with the label "None".
	 */
	private void offlinePlayerButtonPressed()
	{
		switch (whichPlayerButtonPressed) {

		case 0: // Green Player Button

			switch (greenPlayerType) {
			case PLAYER: {
				greenPlayerType = PlayerType.SYSTEM;
				greenPlayerStatus = PlayerStatus.SELF;
				greenPlayerName = "Android";

				((Button) findViewById(R.id.btn_player_green)).setText("Android");

				break;
			}

			case SYSTEM: {
				greenPlayerType = PlayerType.NONE;
				greenPlayerStatus = PlayerStatus.NOT_PLAYING;
				greenPlayerName = "None";

				((Button) findViewById(R.id.btn_player_green)).setText("None");

				break;
			}

			case NONE: {
				greenPlayerType = PlayerType.PLAYER;
				greenPlayerStatus = PlayerStatus.SELF;
				greenPlayerName = "Player 1";

				((Button) findViewById(R.id.btn_player_green)).setText("Player 1");

				// The name shown is stored here, so a cancelled dialog keeps it. onClick stores the
				// typed name only when the dialog is confirmed.
				askUserToEnterPlayerText("Player 1");
				break;
			}
			}
			
			break;

		case 1: // Red Player Button
			switch (redPlayerType) {
			case PLAYER: {
				redPlayerType = PlayerType.SYSTEM;
				redPlayerStatus = PlayerStatus.SELF;
				redPlayerName = "Android";

				((Button) findViewById(R.id.btn_player_red)).setText("Android");

				break;

			}

			case SYSTEM: {
				redPlayerType = PlayerType.NONE;
				redPlayerStatus = PlayerStatus.NOT_PLAYING;
				redPlayerName = "None";

				((Button) findViewById(R.id.btn_player_red)).setText("None");

				break;
			}

			case NONE: {
				redPlayerType = PlayerType.PLAYER;
				redPlayerStatus = PlayerStatus.SELF;
				redPlayerName = "Player 2";

				((Button) findViewById(R.id.btn_player_red)).setText("Player 2");

				askUserToEnterPlayerText("Player 2");
				break;
			}
			}
			
			break;
			
		case 2: // Blue Player Button

			switch (bluePlayerType) {
			case PLAYER: {
				bluePlayerType = PlayerType.SYSTEM;
				bluePlayerStatus = PlayerStatus.SELF;
				bluePlayerName = "Android";

				((Button) findViewById(R.id.btn_player_blue)).setText("Android");

				break;

			}

			case SYSTEM: {
				bluePlayerType = PlayerType.NONE;
				bluePlayerStatus = PlayerStatus.NOT_PLAYING;
				bluePlayerName = "None";

				((Button) findViewById(R.id.btn_player_blue)).setText("None");

				break;
				
			}

			case NONE: {
				bluePlayerType = PlayerType.PLAYER;
				bluePlayerStatus = PlayerStatus.SELF;
				bluePlayerName = "Player 3";

				((Button) findViewById(R.id.btn_player_blue)).setText("Player 3");

				askUserToEnterPlayerText("Player 3");
				break;
			}
			}
			
			break;
		
		case 3: // Yellow Player Button

		switch (yellowPlayerType) {
		case PLAYER: {
			yellowPlayerType = PlayerType.SYSTEM;
			yellowPlayerStatus = PlayerStatus.SELF;
			yellowPlayerName = "Android";

			((Button) findViewById(R.id.btn_player_yellow)).setText("Android");

			break;

		}

		case SYSTEM: {
			yellowPlayerType = PlayerType.NONE;
			yellowPlayerStatus = PlayerStatus.NOT_PLAYING;
			yellowPlayerName = "None";

			((Button) findViewById(R.id.btn_player_yellow)).setText("None");

			break;
			
		}

		case NONE: {
			yellowPlayerType = PlayerType.PLAYER;
			yellowPlayerStatus = PlayerStatus.SELF;
			yellowPlayerName = "Player 4";

			((Button) findViewById(R.id.btn_player_yellow)).setText("Player 4");

			askUserToEnterPlayerText("Player 4");
			break;
		}
		}
		
		break;

		}
	}
	
	/**
	 * Online match buttons need a signed-in helper; otherwise the login prompt is shown. A
	 * successful user-started login while still in online mode then opens the match from
	 * onSignInSucceeded.
	 */
	private void onlineMultiplayerButtonPressed()
	{
		if (ludoApp.gpgsHelper.isSignedIn())
		{
			launchPlayActivity(false, true, null);
		}
		else
		{
			askUserToLoginToGooglePlayServies();
		}
	}	
	
	/**************************************************************************
	*					 Game Launch Activities & Others				      	*
	**************************************************************************/
	
	private void launchBTPlayActivity(int mode)
	{
		// With CLEAR_TOP, if a BTPlayActivity is already in the task, the activities above it are
		// closed instead of a second one being stacked.
		Intent playActivityIntent = new Intent(this, BTPlayActivity.class);
		playActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		playActivityIntent.putExtra("BT_MODE", mode);
		
		// The order matters: player records are reset first, then setGameDataFromControls writes
		// names, types, statuses and rules into them.
		setDefaultGameData();
	    setGameDataFromControls();
		
		startActivity(playActivityIntent);
	}
	
	/**
	 * Resets all four players' game records and copies the settings used by every kind of match:
	 * roll effect, faster dice, sound, board and Android level. The turn order and the rule
	 * settings are left to the caller.
	 */
	private void setDefaultGameData()
	{
		ludoApp.gameData.greenPlayerData.reset();
		ludoApp.gameData.redPlayerData.reset();
		ludoApp.gameData.bluePlayerData.reset();
		ludoApp.gameData.yellowPlayerData.reset();
		 
		ludoApp.gameData.isFlingEffectEnabled = isFlingEffectEnabled;
		ludoApp.gameData.isFasterDice = isFasterDice;
		ludoApp.gameData.isSoundEnabled = isSoundEnabled;
		ludoApp.gameData.boardType = boardType;
		ludoApp.gameData.androidStrageyLevel = androidStrageyLevel;
	}
	
	/**
	 * Copies the player setup and rule settings from the fields. Bluetooth and local matches use
	 * it; online matches set fixed rule values instead.
	 */
	private void setGameDataFromControls()
	{
		ludoApp.gameData.greenPlayerData.name = greenPlayerName;
		ludoApp.gameData.greenPlayerData.status = greenPlayerStatus;
		ludoApp.gameData.greenPlayerData.type = greenPlayerType;
		        
		ludoApp.gameData.redPlayerData.name = redPlayerName;
		ludoApp.gameData.redPlayerData.status = redPlayerStatus;
		ludoApp.gameData.redPlayerData.type = redPlayerType;
		        
		ludoApp.gameData.bluePlayerData.name = bluePlayerName;
		ludoApp.gameData.bluePlayerData.type = bluePlayerType;
		ludoApp.gameData.bluePlayerData.status = bluePlayerStatus;
		        
		ludoApp.gameData.yellowPlayerData.name = yellowPlayerName;
		ludoApp.gameData.yellowPlayerData.type = yellowPlayerType;
		ludoApp.gameData.yellowPlayerData.status = yellowPlayerStatus;
		 
		ludoApp.gameData.magicDiceNo = magicDiceNo;
		ludoApp.gameData.isRealDice = isRealDice;
		ludoApp.gameData.askPlayerForCuttingOpponentsCoin = askPlayerForCuttingOpponentsCoin;
		ludoApp.gameData.areStarCellsEnabled = areStarCellsEnabled;
		ludoApp.gameData.canPlayerThrowAgainAfterMagicNo = canPlayerThrowAgainAfterMagicNo;
		ludoApp.gameData.areBarriersBeingAllowed = areBarriersBeingAllowed;
		ludoApp.gameData.canEnterHouseWithoutCutting = canEnterHouseWithoutCutting;
		ludoApp.gameData.autoCoinSelectionEnabled = autoCoinSelectionEnabled;
		ludoApp.gameData.magicNo3Times = magicNo3Times;		
		ludoApp.gameData.coinMovingSpeed = coinMovingSpeed;
		ludoApp.gameData.isMultiColorDice = isMultiColorDice;
	}
	
	/**
	 * For a last-played game, PlayActivity starts on the saved game data untouched. Otherwise the
	 * game data is rebuilt, with fixed online rules or from this screen's settings. The invitation
	 * id is added only when it is not null.
	 */
	private void launchPlayActivity( boolean isLastPlayedGame, 
									 boolean isOnline,
									 String gpgsInvitation  )
	{
		Intent playActivityIntent = new Intent(this, PlayActivity.class);
		playActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if ( ! isLastPlayedGame )
		{
			setDefaultGameData();
			
			if ( isOnline ) //Online game through Google Play Game Services
			{
				// ONLINE_GAMEMODE carries the pressed button index, 0 to 3, or 4 for an accepted
				// invitation.
				playActivityIntent.putExtra("IS_ONLINE_GAME", true);			
				playActivityIntent.putExtra("ONLINE_GAMEMODE", whichPlayerButtonPressed);
				if(gpgsInvitation != null) {
					playActivityIntent.putExtra("ONLINE_INVITATION", gpgsInvitation);
				}
				
				// Online games use these fixed values whatever this screen's settings are; the
				// texts set by turnOnOnlineMode describe the same values.
				ludoApp.gameData.greenPlayerData.mute();
				ludoApp.gameData.redPlayerData.mute();
				ludoApp.gameData.bluePlayerData.mute();
				ludoApp.gameData.yellowPlayerData.mute();
				
				ludoApp.gameData.coinMovingSpeed = 0.1f;
				ludoApp.gameData.whoIsTurnNow = CoinType.GREEN;
				ludoApp.gameData.magicDiceNo = 6;
				ludoApp.gameData.isMultiColorDice = true;
				ludoApp.gameData.isRealDice = false;
				ludoApp.gameData.askPlayerForCuttingOpponentsCoin = true;
				ludoApp.gameData.areStarCellsEnabled = false;
				ludoApp.gameData.canPlayerThrowAgainAfterMagicNo = true;
				ludoApp.gameData.areBarriersBeingAllowed = false;
				ludoApp.gameData.canEnterHouseWithoutCutting = true;
				ludoApp.gameData.autoCoinSelectionEnabled = true;
				ludoApp.gameData.magicNo3Times = true;
			} 
			else
			{
				setGameDataFromControls();
			    
				// Moves the first turn forward through the cycle Green, Red, Blue, Yellow to the
				// first colour that is playing. Example: GREEN is chosen, green is NONE and red is
				// SYSTEM/SELF, so RED goes first. startNewGame requires two playing colours, so
				// one of the three checks always succeeds before the final else.
				switch(whoIsTurnNow)
			    {
			    	case GREEN:
			    	{
			    		if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus)) {
				    		whoIsTurnNow = CoinType.GREEN;
				    	} else if (isThePlayerPlaying(redPlayerType, redPlayerStatus)) {
				    		whoIsTurnNow = CoinType.RED;
				    	} else if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus)) {
				    		whoIsTurnNow = CoinType.BLUE;
				    	} else {
				    		whoIsTurnNow = CoinType.YELLOW;
				    	}
			    		
			    		break;
			    	}
			    	
			    	case RED:
			    	{
			    		if (isThePlayerPlaying(redPlayerType, redPlayerStatus)) {
				    		whoIsTurnNow = CoinType.RED;
				    	} else if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus)) {
				    		whoIsTurnNow = CoinType.BLUE;
				    	} else if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus)) {
				    		whoIsTurnNow = CoinType.YELLOW;
				    	} else {
				    		whoIsTurnNow = CoinType.GREEN;
				    	}
			    		
			    		break;
			    	}
			    	
			    	case BLUE:
			    	{
			    		if (isThePlayerPlaying(bluePlayerType, bluePlayerStatus)) {
				    		whoIsTurnNow = CoinType.BLUE;
				    	} else if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus)) {
				    		whoIsTurnNow = CoinType.YELLOW;
				    	} else if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus)) {
				    		whoIsTurnNow = CoinType.GREEN;
				    	} else {
				    		whoIsTurnNow = CoinType.RED;
				    	}
			    		
			    		break;
			    	}
			    	
			    	case YELLOW:
			    	{
			    		if (isThePlayerPlaying(yellowPlayerType, yellowPlayerStatus)) {
				    		whoIsTurnNow = CoinType.YELLOW;
				    	} else if (isThePlayerPlaying(greenPlayerType, greenPlayerStatus)) {
				    		whoIsTurnNow = CoinType.GREEN;
				    	} else if (isThePlayerPlaying(redPlayerType, redPlayerStatus)) {
				    		whoIsTurnNow = CoinType.RED;
				    	} else {
				    		whoIsTurnNow = CoinType.BLUE;
				    	}
			    		
			    		break;
			    	}
			    }
			    
			    // The adjusted colour goes into the game data; the field also keeps the adjusted
			    // colour.
			    ludoApp.gameData.whoIsTurnNow = whoIsTurnNow;
			}
		}
		
		startActivity(playActivityIntent);		
	}
	
	
	/**************************************************************************
	*									Screen Modes						  	*
	**************************************************************************/
	
	private void turnOnBluetoothMode()
	{
	    // The dialog opens in all three cases. Only when Bluetooth is present and switched on does
	    // the method go on to put the screen into Bluetooth mode.
	    boolean isControlsLocked = false;
	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle("Bluetooth Play Option");

	    if ( ! ludoApp.isBluetoothAvailable() ) { 
	    	
	    	alertDialog.setMessage("Your device no longer supports Bluetooth!.. "
					+ "Please ensure you are playing the game in Bluetooth enabled devices..");
	    	
	    	isControlsLocked = true;
	    	
	    } else if ( ! ludoApp.isBluetoothEnabled() ) {
	    	
	    	alertDialog.setMessage("Before you can start a game in bluetooth mode, please turn "
					+ "on your device's bluetooth and pair it with your opponent devices!..");
	    	
	    	isControlsLocked = true;
	    	
	    } else {
	    	
	    	isControlsLocked = false;
	    	
			alertDialog.setMessage("In order to play the game on bluetooth mode,\n"
					+ "1. Ensure all opponent devices are already paired with your device\n" 
					+ "2. Ensure the game is opened in all the devices\n" 
					+ "3. In any one device, you can host a match with your preferred game settings\n" 
					+ "4. From all other devices (1 to 3), you can join the hosted match");
	    }
	    
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		alertDialog.show();
		
		if (isControlsLocked) {
			return;
		}
		
		// Hides play, achievements, leaderboard, online and stats. The Bluetooth button stays
		// visible and enabled so the user can leave the mode again.
		screenMode = ScreenModes.BLUETOOTH;
		
		setImageViewProperties(R.id.btn_play, false, true);
		setImageViewProperties(R.id.btn_achievements, false, true);
		setImageViewProperties(R.id.btn_leaderboard, false, true);
		setImageViewProperties(R.id.btn_online, false, true);
		setImageViewProperties(R.id.btn_bluetooth, true, false);		
		setImageViewProperties(R.id.btn_stats, false, true);
		
		// Each name is read from its button before the button is relabelled, so
		// turnOffBluetoothMode can restore the labels from the fields.
		greenPlayerName = ((Button)findViewById(R.id.btn_player_green)).getText().toString();
		setButtonProperties(R.id.btn_player_green, "Host 2 Players Match", Color.BLACK);
		redPlayerName = ((Button)findViewById(R.id.btn_player_red)).getText().toString();
		setButtonProperties(R.id.btn_player_red, "Host 3 Players Match", Color.BLACK);
		yellowPlayerName = ((Button)findViewById(R.id.btn_player_yellow)).getText().toString();
		setButtonProperties(R.id.btn_player_yellow, "Host 4 Players Match", Color.BLACK);		
		bluePlayerName = ((Button)findViewById(R.id.btn_player_blue)).getText().toString();
		setButtonProperties(R.id.btn_player_blue, "Join A Hosted Match", Color.BLACK);
		
		((TextView) findViewById(R.id.txt_title_players)).setText("You can host a match and join from other devices "
				+ "or you can join a match which is hosted on other devices..");
	}

	
	/**
	 * Switches to online mode without checking sign-in. It disables reset and every setting that
	 * launchPlayActivity fixes for online matches, and replaces each title with the fixed value.
	 */
	private void turnOnOnlineMode() 
	{
		screenMode = ScreenModes.ONLINE;
		findViewById(R.id.btn_reset).setEnabled(false);
		
		setImageViewProperties(R.id.btn_play, false, true);
		setImageViewProperties(R.id.btn_achievements, true, false);
		setImageViewProperties(R.id.btn_leaderboard, true, false);
		setImageViewProperties(R.id.btn_online, true, false);
		setImageViewProperties(R.id.btn_bluetooth, false, true);
		setImageViewProperties(R.id.btn_stats, false, true);
		
		((TextView) findViewById(R.id.txt_title_players)).setText("Online Multiplayer Options");
		
		// The names are saved from the buttons first, as in Bluetooth mode, because the buttons
		// are relabelled as match choices.
		greenPlayerName = ((Button)findViewById(R.id.btn_player_green)).getText().toString();
		setButtonProperties(R.id.btn_player_green, "Quick 2 Players Match", Color.BLACK);
		redPlayerName = ((Button)findViewById(R.id.btn_player_red)).getText().toString();
		setButtonProperties(R.id.btn_player_red, "Quick 3 / 4 Players Match", Color.BLACK);
		yellowPlayerName = ((Button)findViewById(R.id.btn_player_yellow)).getText().toString();
		setButtonProperties(R.id.btn_player_yellow, "Invite Friends & Players", Color.BLACK);
		bluePlayerName = ((Button)findViewById(R.id.btn_player_blue)).getText().toString();
		setButtonProperties(R.id.btn_player_blue, "My Pending Invitations", Color.BLACK);
		
		((TextView) findViewById(R.id.txt_title_magicno)).setText("Magic Dice Number: 6");
		findViewById(R.id.btn_magic_one).setEnabled(false);
		findViewById(R.id.btn_magic_two).setEnabled(false);
		findViewById(R.id.btn_magic_three).setEnabled(false);
		findViewById(R.id.btn_magic_four).setEnabled(false);
		findViewById(R.id.btn_magic_five).setEnabled(false);
		findViewById(R.id.btn_magic_six).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_title_player_order)).setText("Player order will be Green -> Red -> Blue -> Yellow, "
				+ "and the color assignment to the players will be decided random.");
		findViewById(R.id.btn_player_one).setEnabled(false);
		findViewById(R.id.btn_player_two).setEnabled(false);
		findViewById(R.id.btn_player_three).setEnabled(false);
		findViewById(R.id.btn_player_four).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_dice_type)).setText("Dice Type: Virtual Dice");
		findViewById(R.id.btn_real_dice).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_coin_speed)).setText("Coin Moving Speed: Fast");
		findViewById(R.id.seek_coin_speed).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_multicolor_dice)).setText("Different Color Dices will be used for each player");
		findViewById(R.id.btn_multicolor_dice).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_coin_cut_ask)).setText("Players will be asked for cutting opponent's coins");
		findViewById(R.id.btn_coin_cut_ask).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_star_cells_ask)).setText("Star cells will not be allowed");
		findViewById(R.id.btn_star_cells_ask).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_magic_no_ask_player)).setText("Players will be allowed to throw dice again even after "
						+ "getting magic number for consecutive 3 times");
		findViewById(R.id.btn_magic_no_ask_player).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_throw_again)).setText("Players will be allowed to throw dice again if he/she gets "
						+ "magic number but unable to move any of his/her coins");
		findViewById(R.id.btn_throw_again).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_barriers)).setText("Players will not be allowed to place barriers");
		findViewById(R.id.btn_barriers).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_enter_house)).setText("Players can enter house with out cutting opponent's coin");
		findViewById(R.id.btn_enter_house).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_android_strategy)).setText("Android Intelligence: Not Applicable");
		findViewById(R.id.btn_android_strategy).setEnabled(false);
		
		((TextView) findViewById(R.id.txt_auto_coin)).setText("Players can only select coins when there are more than one coin "
					+ "that can be moved");
		findViewById(R.id.btn_auto_coin).setEnabled(false);
	}
	
	/**
	 * Restores all six image buttons and the player labels. Bluetooth mode never disabled the
	 * settings controls, so nothing else needs to be enabled again.
	 */
	private void turnOffBluetoothMode()
	{
		screenMode = ScreenModes.OFFLINE;
		
		setImageViewProperties(R.id.btn_play, true, false);
		setImageViewProperties(R.id.btn_achievements, true, false);
		setImageViewProperties(R.id.btn_leaderboard, true, false);
		setImageViewProperties(R.id.btn_online, true, false);
		setImageViewProperties(R.id.btn_bluetooth, true, false);
		setImageViewProperties(R.id.btn_stats, true, false);
		
		setPlayerNamesButtons();
		
		((TextView) findViewById(R.id.txt_title_players)).setText("Set Player Details Below "
				+ "(Green -> Red -> Blue -> Yellow)");
	}
	
	/**
	 * Undoes turnOnOnlineMode: enables reset and every disabled control again and restores the
	 * editable titles. Online mode did not change the setting fields, so the controls keep their
	 * earlier values.
	 */
	private void turnOffOnlineMode()
	{
		screenMode = ScreenModes.OFFLINE;
		findViewById(R.id.btn_reset).setEnabled(true);
		
		setImageViewProperties(R.id.btn_play, true, false);
		setImageViewProperties(R.id.btn_achievements, true, false);
		setImageViewProperties(R.id.btn_leaderboard, true, false);
		setImageViewProperties(R.id.btn_online, true, false);
		setImageViewProperties(R.id.btn_bluetooth, true, false);
		setImageViewProperties(R.id.btn_stats, true, false);
		
		setPlayerNamesButtons();		
		
		((TextView) findViewById(R.id.txt_title_players)).setText("Set Player Details Below "
				+ "(Green -> Red -> Blue -> Yellow)");
		
		((TextView) findViewById(R.id.txt_title_magicno)).setText("Set Magic Dice Number Below "
				+ "(The number that brings a coin into the house)");
		findViewById(R.id.btn_magic_one).setEnabled(true);
		findViewById(R.id.btn_magic_two).setEnabled(true);
		findViewById(R.id.btn_magic_three).setEnabled(true);
		findViewById(R.id.btn_magic_four).setEnabled(true);
		findViewById(R.id.btn_magic_five).setEnabled(true);
		findViewById(R.id.btn_magic_six).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_title_player_order)).setText("Set Playing Order (Choose "
				+ "who throws dice first)");
		findViewById(R.id.btn_player_one).setEnabled(true);
		findViewById(R.id.btn_player_two).setEnabled(true);
		findViewById(R.id.btn_player_three).setEnabled(true);
		findViewById(R.id.btn_player_four).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_dice_type)).setText("Set Dice Type (Virtual Dice / Real Dice)");
		findViewById(R.id.btn_real_dice).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_coin_speed)).setText("Set Coin Moving Speed");
		findViewById(R.id.seek_coin_speed).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_multicolor_dice)).setText("Use Different Color Dices for each players on the board");
		findViewById(R.id.btn_multicolor_dice).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_coin_cut_ask)).setText("Ask players before cutting the opponent's coin from the house");
		findViewById(R.id.btn_coin_cut_ask).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_star_cells_ask)).setText("Include star cells (Coins on the star cells cannot be cut by opponents)");
		findViewById(R.id.btn_star_cells_ask).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_magic_no_ask_player)).setText("Allow players to throw dice again even after "
						+ "getting magic number for consecutive 3 times");
		findViewById(R.id.btn_magic_no_ask_player).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_throw_again)).setText("Allow players to throw dice again if he/she gets "
						+ "magic number but unable to move any of his/her coins");
		findViewById(R.id.btn_throw_again).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_barriers)).setText("Allow players to put barrier by brining two or more coins in a single cell");
		findViewById(R.id.btn_barriers).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_enter_house)).setText("Enter house with out cutting opponent's coin");
		findViewById(R.id.btn_enter_house).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_android_strategy))
			.setText("Android Intelligence on coin selection and movement (Trained / Expert / Strategic)");
		findViewById(R.id.btn_android_strategy).setEnabled(true);
		
		((TextView) findViewById(R.id.txt_auto_coin)).setText("Auto Coin Selection (if you have only one coin"
					+ " that can move for the Dice outcome, it will be auto selected)");
		findViewById(R.id.btn_auto_coin).setEnabled(true);
	}

	/**
	 * Paints the names from the fields, each in its colour's text colour. It runs at start-up and
	 * when a mode ends, replacing the match-choice labels.
	 */
	private void setPlayerNamesButtons()
	{
		setButtonProperties(R.id.btn_player_green, greenPlayerName, Color.GREEN);
		setButtonProperties(R.id.btn_player_red, redPlayerName, Color.RED);
		setButtonProperties(R.id.btn_player_yellow, yellowPlayerName, Color.YELLOW);		
		setButtonProperties(R.id.btn_player_blue, bluePlayerName, Color.BLUE);
	}
	
	/**
	 * isHidden uses INVISIBLE, which keeps the view's place in the layout.
	 */
	private void setImageViewProperties( int imgViewId, boolean isEnabled, boolean isHidden )
	{
		ImageView imgView = (ImageView) findViewById(imgViewId);
		imgView.setEnabled(isEnabled);
		
		if ( isHidden )
		{
			imgView.setVisibility( View.INVISIBLE );
		}
		else
		{
			imgView.setVisibility( View.VISIBLE );
		}
	}
	
	private void setButtonProperties( int btnViewId, String btnText, int btnColor )
	{
		Button btn = (Button) findViewById(btnViewId);
		btn.setText(btnText);
		btn.setTextColor(btnColor);
	}
	
	
	
	/**
	 * Sets all six buttons to white, then the chosen one to black; callers pass the button for
	 * magicDiceNo.
	 */
	private void setMagicButtonsColor( Button selectedButton )
	{
		((Button) findViewById(R.id.btn_magic_one)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.btn_magic_two)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.btn_magic_three)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.btn_magic_four)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.btn_magic_five)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.btn_magic_six)).setTextColor(Color.WHITE);
	    
		selectedButton.setTextColor(Color.BLACK);
	}
	
	/**
	 * Creates a new text box for each dialog and keeps it in playerTextView for onClick. The
	 * default name is preselected so that typing replaces it, and the keyboard is requested
	 * through the dialog's window after show.
	 */
	private void askUserToEnterPlayerText(String player)
	{
		playerTextView = new EditText(this);
		playerTextView.setText(player);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle("Type " + player + " Name");
		alert.setView(playerTextView);
		if(player != null && player.length() > 0)
		{
			playerTextView.setSelection(0, player.length());
		}
		
		alert.setPositiveButton("OK", this);
		
	    alert.setNegativeButton("Cancel", this);
	    
	    AlertDialog alertDialog = alert.create();	    
	    alertDialog.show();
	    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
	/**************************************************************************
	*							Google Play Game Services					  	*
	**************************************************************************/
	
	@Override
	public void onSignInFailed() 
	{
		// A failure dialog appears only for logins the user started from the prompt; sign-in
		// failures the user did not start show nothing. The flag is cleared in both cases.
		if ( hasPlayerInitiatedGPGSLogin )
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle("Login Failed");
		    alertDialog.setMessage("We are not able to connect to Google Play Services, please try again after ensuring a proper network connection!");
		    alertDialog.show();
		}
		
		hasPlayerInitiatedGPGSLogin = false;
	}


	@Override
	public void onSignInSucceeded() 
	{
		// A pending invitation comes before opening an online match.
		if ( ludoApp.gpgsHelper.hasInvitation() )
		{
			Log.d("GPGSC", "onSignInSucceeded : Pending Invitations");
			handleInvitation();
		}
		else
		{
			Log.d("GPGSC", "onSignInSucceeded : No Pending Invitations");
			// A login started from the prompt while in online mode goes straight on into the
			// online match; a sign-in the user did not start does nothing more.
			if ( hasPlayerInitiatedGPGSLogin && screenMode == ScreenModes.ONLINE )
			{
				launchPlayActivity(false, true, null);
			}
			
			hasPlayerInitiatedGPGSLogin = false;
		}
	}


	/**
	 * Yes joins the invited match with mode 4, clears the login flag and closes the
	 * unfinished-game prompt if it is open. No behaves like a sign-in without an invitation.
	 */
	private void handleInvitation() 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle("Online Match Invitation Pending");
	    alertDialog.setMessage("Do you want to join an online match invited by your friends / players in your circle?");
	  
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", 
	    		new DialogInterface.OnClickListener() {

			    	@Override
					public void onClick(DialogInterface dialog, int which) {
			    		// 4 is outside the 0 to 3 set by the colour buttons. It is sent as
			    		// ONLINE_GAMEMODE together with ONLINE_INVITATION.
			    		whichPlayerButtonPressed = 4;
			    		launchPlayActivity(false, true, ludoApp.gpgsHelper.getInvitationId());
			    		hasPlayerInitiatedGPGSLogin = false;
			    		
			    		if ( lastPlayedAlertDialog != null && lastPlayedAlertDialog.isShowing() ) {
			    			lastPlayedAlertDialog.dismiss();
			    		}
					}
		});
	    
	    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "No", 
	    		new DialogInterface.OnClickListener() {

			    	@Override
					public void onClick(DialogInterface dialog, int which) {
			    		if (hasPlayerInitiatedGPGSLogin && screenMode == ScreenModes.ONLINE) {
							launchPlayActivity(false, true, null);
						}
						
						hasPlayerInitiatedGPGSLogin = false;
					}
		});
	    
	    alertDialog.show();
	}
	
	
	/**************************************************************************
	*								Coin Moving Speed						  	*
	**************************************************************************/
	private void setCoinMoveSpeedSeekbar()
	{
		// Maps the stored speed to a position from 0 (0.25) to 5 (0.025), using the largest step
		// not above it; 0.12 shows as 3. A value below 0.025 leaves the bar where it was.
		SeekBar coinSpeedSeekbar = (SeekBar) findViewById(R.id.seek_coin_speed);
		
		if ( coinMovingSpeed >= 0.25F ) {
			coinSpeedSeekbar.setProgress(0);
		} else if ( coinMovingSpeed >= 0.20F ) {
			coinSpeedSeekbar.setProgress(1);
		} else if ( coinMovingSpeed >= 0.15F ) {
			coinSpeedSeekbar.setProgress(2);
		} else if ( coinMovingSpeed >= 0.10F ) {
			coinSpeedSeekbar.setProgress(3);
		} else if ( coinMovingSpeed >= 0.05F ) {
			coinSpeedSeekbar.setProgress(4);
		} else if ( coinMovingSpeed >= 0.025F ) {
			coinSpeedSeekbar.setProgress(5);
		}
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{	
		// Reads the bar's own progress, which equals the progress argument, and maps each position
		// to one speed. Settings are saved on every change, including changes made by setProgress.
		switch(seekBar.getProgress()) {
	        case 0:
	        {
	        	coinMovingSpeed = 0.25F;	
	        	break;
	        }	
	        case 1:
	        {
	        	coinMovingSpeed = 0.20F;	
	        	break;
	        }
	        case 2:
	        {
	        	coinMovingSpeed = 0.15F;	
	        	break;
	        }
	        case 3:
	        {
	        	coinMovingSpeed = 0.10F;	
	        	break;
	        }
	        case 4:
	        {
	        	coinMovingSpeed = 0.05F;	
	        	break;
	        }
	        case 5:
	        {
	        	coinMovingSpeed = 0.025F;	
	        	break;
	        }
		}
		
		saveSettingsData();
	}

	
	/**
	 * Empty, because saving already happens in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
