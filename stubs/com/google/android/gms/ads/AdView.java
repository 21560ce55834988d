// Stand-in for Google Mobile Ads (com.google.android.gms.ads), with no ad server: an empty banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public class AdView extends ViewGroup {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The size is ignored here; the library's AdView keeps it and throws if it is set a second
	 * time.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** No ad server: the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
}
