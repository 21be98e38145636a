/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here: the callbacks an app overrides.
 */
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}

    /** Answers at once, on the calling thread, with [ad] or the request's error. */
    internal fun load(request: AdRequest, adUnitId: String, ad: () -> AdT) {
        val error = request.check(adUnitId)
        if (error == null) onAdLoaded(ad()) else onAdFailedToLoad(error)
    }
}
