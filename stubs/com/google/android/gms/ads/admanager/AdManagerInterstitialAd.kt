/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here: an Ad Manager interstitial,
 * loaded with an Ad Manager request and shown as an InterstitialAd.
 */
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

class AdManagerInterstitialAd internal constructor() : InterstitialAd() {
    companion object {
        fun load(
            context: Context,
            adUnitId: String,
            adManagerAdRequest: AdManagerAdRequest,
            loadCallback: AdManagerInterstitialAdLoadCallback
        ) = loadCallback.load(adManagerAdRequest, adUnitId) { AdManagerInterstitialAd() }
    }
}

abstract class AdManagerInterstitialAdLoadCallback : AdLoadCallback<AdManagerInterstitialAd>()
