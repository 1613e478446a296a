// Stand-in for the ad library's reward; the stand-in ads never hand one out.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
