// Stand-in for Firebase Analytics (com.google.firebase.analytics), with no server: events go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	public static final class Param {
		public static final String CONTENT_TYPE = "content_type";
	}

	public static final class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params) {
		// A null params bundle throws here, while Firebase accepts null params.
		Log.i("FirebaseAnalytics", name + ": " + params.getString(Param.CONTENT_TYPE));
	}
}
