/*
 * Writes settings into shared preferences before any activity exists. It then asks the package
 * manager for the app's launcher activity, builds that activity with the launcher intent, and
 * checks that it is LaunchActivity under LudoApplication and that its controls show the stored
 * values.
 */
package com.sylanix.apps.ludoorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: the manifest's launcher opens LaunchActivity through LudoApplication, and the
 * controls show the settings saved before.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheSavedSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The file name and keys must be the ones the app reads; commit writes them at once,
		// before the activity loads them.
		context.getSharedPreferences("sylanix.ludonew.pref", Context.MODE_PRIVATE).edit()
				.putInt(AppConstants.APP_BOARD_TYPE, 1)
				.putBoolean(AppConstants.APP_SOUND_ON, false)
				.putInt(AppConstants.APP_ANDROID_STRATEGY_LEVEL, 2)
				.putFloat(AppConstants.APP_COIN_MOVE_SPEED, 0.2f)
				.putString(AppConstants.APP_GREEN_PLAYER_NAME, "Asha")
				.commit();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
		// Exactly one activity may answer the launcher intent, and that single entry is the one
		// built below.
		assertEquals(1, found.size());
		Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(start, launcher).setup().get();

		assertTrue(activity instanceof LaunchActivity);
		assertTrue(activity.getApplication() instanceof LudoApplication);
		assertEquals("Paper", ((Button) activity.findViewById(R.id.btn_board_type)).getText().toString());
		assertEquals("Muted", ((Button) activity.findViewById(R.id.btn_sound)).getText().toString());
		assertEquals("Strategist", ((Button) activity.findViewById(R.id.btn_android_strategy)).getText().toString());
		assertEquals("Asha", ((Button) activity.findViewById(R.id.btn_player_green)).getText().toString());
		// A stored coin speed of 0.2f puts the seek bar at progress 1.
		assertEquals(1, ((SeekBar) activity.findViewById(R.id.seek_coin_speed)).getProgress());
	}
}
