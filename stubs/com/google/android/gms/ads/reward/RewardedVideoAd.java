// Stand-in for the ad library's rewarded video ad: it never loads, plays or rewards.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
	}

	public void loadAd(String adUnitId, AdRequest request) {
	}
}
