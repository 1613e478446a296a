// Stand-in for the ad library's rewarded video callbacks, as ShareActivity implements them.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void a();

	void onRewardedVideoAdFailedToLoad(int error);

	void onRewarded(RewardItem reward);

	void b();

	void c();

	void d();

	void e();
}
