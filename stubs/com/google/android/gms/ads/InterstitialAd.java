// Stand-in for Google Mobile Ads (com.google.android.gms.ads), with no ad server: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is ignored here; the library keeps it and throws if it is set a second time.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/** No ad server: nothing loads. */
	public void loadAd(AdRequest request) {
	}

	/** Never called back, as no ad is ever shown. */
	public void setAdListener(AdListener adListener) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** Nothing to show: isLoaded() is false. */
	public void show() {
	}
}
