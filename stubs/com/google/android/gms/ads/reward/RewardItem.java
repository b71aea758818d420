// Stand-in for the reward of Google's ad service (see RewardedVideoAd).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
