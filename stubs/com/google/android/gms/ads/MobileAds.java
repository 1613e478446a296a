// Stand-in for the ad library's entry point; it hands out the stand-in rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	public static RewardedVideoAd a(Context context) {
		return new RewardedVideoAd();
	}
}
