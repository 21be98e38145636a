/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. A load fills any well-formed
 * ad unit id with an ad that grants 10 coins; show() plays a viewer who watches the ad to its
 * end, earning the reward, and closes it.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedAd internal constructor(private val rewardItem: RewardItem) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, userEarnedRewardListener: OnUserEarnedRewardListener) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        userEarnedRewardListener.onUserEarnedReward(rewardItem)
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            loadCallback.load(adRequest, adUnitId) { RewardedAd(RewardItem("coins", 10)) }
    }
}

class RewardItem(val type: String, val amount: Int)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
