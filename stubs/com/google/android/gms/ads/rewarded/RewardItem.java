// Stand-in for Google's mobile ads SDK (its API module is not served here): no ad network is reached.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
