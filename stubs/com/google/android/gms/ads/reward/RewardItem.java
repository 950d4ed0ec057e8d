// Stand-in for the Google Mobile Ads SDK (reward of a watched video): carries nothing the app reads.
package com.google.android.gms.ads.reward;

public final class RewardItem {
}
