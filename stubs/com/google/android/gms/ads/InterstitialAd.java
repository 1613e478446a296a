// Stand-in for the ad library's interstitial: no ad ever loads, so there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/** Is an ad loaded: never. */
	public boolean a() {
		return false;
	}

	/** Shows the loaded ad: there is none. */
	public void b() {
	}
}
