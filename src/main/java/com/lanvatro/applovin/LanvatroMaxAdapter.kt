/*
 * Bridges the AppLovin MAX mediation SDK to the Google Mobile Ads SDK for interstitial, rewarded
 * and banner-style formats. Each load call reads the third-party placement id. Ids beginning with
 * "/" go to Ad Manager classes and requests, and all others go to AdMob ones. Consent and
 * do-not-sell extras are attached, and the loaded ad is stored in a field. Google callbacks are
 * translated into MAX listener calls, with load errors mapped to MAX error codes. Show calls need
 * a live Activity and consume the stored ad so it is shown once, rewarded ads hold the earned
 * reward until dismissal, and onDestroy releases every held ad and view.
 */
package com.lanvatro.applovin

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Hybrid MAX adapter: runs Google Ad Manager units alongside or instead of
 * AdMob units. Placement ids starting with "/" are treated as Ad Manager units.
 */
class LanvatroMaxAdapter(sdk: AppLovinSdk) :
    MediationAdapterBase(sdk),
    MaxInterstitialAdapter,
    MaxRewardedAdapter,
    MaxAdViewAdapter {

    /**
     * Only one interstitial is held at a time, because each load clears both this and
     * gamInterstitialAd, and showInterstitialAd checks the Ad Manager slot first.
     */
    private var interstitialAd: InterstitialAd? = null
    private var gamInterstitialAd: AdManagerInterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var adView: AdView? = null
    private var gamAdView: AdManagerAdView? = null
    /**
     * Reward earned during the current rewarded show; it is set from the show callback and
     * consumed when the ad is dismissed.
     */
    private var pendingReward: MaxReward? = null

    override fun getSdkVersion(): String = MobileAds.getVersion().toString()

    override fun getAdapterVersion(): String = ADAPTER_VERSION

    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity?,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        // Falls back to the adapter base's application context when no Activity is given.
        val context = activity?.applicationContext ?: applicationContext
        // Completion is always reported as success once the Google SDK finishes initializing; the
        // status object it passes to this lambda is not inspected.
        MobileAds.initialize(context) {
            onCompletionListener.onCompletion(
                MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null
            )
        }
    }

    /**
     * Detaches the full-screen callbacks so late Google events no longer invoke the MAX listeners
     * captured at load time, and destroys both banner views before dropping them.
     */
    override fun onDestroy() {
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
        gamInterstitialAd?.fullScreenContentCallback = null
        gamInterstitialAd = null
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
        adView?.destroy()
        adView = null
        gamAdView?.destroy()
        gamAdView = null
        pendingReward = null
    }

    /**
     * For example "/1234/home" is treated as an Ad Manager unit, while an id without the leading
     * slash is treated as an AdMob unit.
     */
    private fun isGamPath(placementId: String): Boolean = placementId.startsWith("/")

    /**
     * Builds the AdMob network extras shared by both request builders; when consent and
     * do-not-sell are both unknown, the bundle stays empty.
     */
    private fun privacyExtras(parameters: MaxAdapterParameters): Bundle {
        val extras = Bundle()
        // Only an explicit refusal of consent requests non-personalized ads.
        if (parameters.hasUserConsent() == false) {
            extras.putString("npa", "1")
        }
        // Only an explicit true sets restricted data processing; null or false leaves the key out.
        if (parameters.isDoNotSell == true) {
            extras.putInt("rdp", 1)
        }
        return extras
    }

    private fun admobRequest(parameters: MaxAdapterParameters): AdRequest =
        AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, privacyExtras(parameters))
            .build()

    /**
     * Ad Manager requests carry the same extras keyed to AdMobAdapter, so privacy handling matches
     * the AdMob path.
     */
    private fun gamRequest(parameters: MaxAdapterParameters): AdManagerAdRequest =
        AdManagerAdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, privacyExtras(parameters))
            .build()

    /**
     * Maps a Google error to the closest MAX category, then builds a new MAX error that keeps that
     * category's code and message and records the Google code and message alongside. For example a
     * no-fill load error becomes NO_FILL carrying Google's no-fill code and text, and any unlisted
     * code becomes UNSPECIFIED.
     */
    private fun AdError.toMaxError(): MaxAdapterError {
        val base = when (this.code) {
            AdRequest.ERROR_CODE_INVALID_REQUEST,
            AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH,
            AdRequest.ERROR_CODE_INVALID_AD_STRING -> MaxAdapterError.BAD_REQUEST
            AdRequest.ERROR_CODE_NETWORK_ERROR -> MaxAdapterError.NO_CONNECTION
            AdRequest.ERROR_CODE_NO_FILL,
            AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> MaxAdapterError.NO_FILL
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> MaxAdapterError.INTERNAL_ERROR
            AdRequest.ERROR_CODE_APP_ID_MISSING -> MaxAdapterError.INVALID_CONFIGURATION
            else -> MaxAdapterError.UNSPECIFIED
        }
        return MaxAdapterError(
            base.errorCode, base.errorMessage, this.code, this.message
        )
    }

    /**
     * Display failures always use AD_DISPLAY_FAILED whatever the Google code is; the Google code
     * and message are kept as the extra details.
     */
    private fun AdError.toDisplayError(): MaxAdapterError =
        MaxAdapterError(
            MaxAdapterError.AD_DISPLAY_FAILED.errorCode,
            MaxAdapterError.AD_DISPLAY_FAILED.errorMessage,
            this.code,
            this.message
        )

    // region Interstitial

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxInterstitialAdapterListener
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        // A missing or empty id fails the load at once without touching the stored ads.
        if (placementId.isNullOrEmpty()) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        val context = activity?.applicationContext ?: applicationContext
        // Clearing both slots before loading means a failed load leaves nothing to show, and an Ad
        // Manager ad from an earlier load cannot shadow a new AdMob one in showInterstitialAd.
        interstitialAd = null
        gamInterstitialAd = null

        if (isGamPath(placementId)) {
            AdManagerInterstitialAd.load(
                context, placementId, gamRequest(parameters),
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                        gamInterstitialAd = ad
                        // The content callback is bound to this load's listener, so show-time
                        // events go to the listener passed here, not to the one passed to
                        // showInterstitialAd.
                        ad.fullScreenContentCallback = interstitialCallback(listener)
                        listener.onInterstitialAdLoaded()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        listener.onInterstitialAdLoadFailed(loadAdError.toMaxError())
                    }
                }
            )
        } else {
            InterstitialAd.load(
                context, placementId, admobRequest(parameters),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        ad.fullScreenContentCallback = interstitialCallback(listener)
                        listener.onInterstitialAdLoaded()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        listener.onInterstitialAdLoadFailed(loadAdError.toMaxError())
                    }
                }
            )
        }
    }

    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxInterstitialAdapterListener
    ) {
        // A finishing or destroyed Activity cannot host full-screen content, so display fails
        // before any stored ad is consumed.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY)
            return
        }
        val gam = gamInterstitialAd
        if (gam != null) {
            // The field is cleared before show so each loaded ad is shown at most once; a second
            // show without a new load reports AD_NOT_READY.
            gamInterstitialAd = null
            gam.show(activity)
        } else if (interstitialAd != null) {
            val ad = interstitialAd!!
            interstitialAd = null
            ad.show(activity)
        } else {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
        }
    }

    /**
     * Shared by both interstitial kinds, since each accepts a FullScreenContentCallback.
     */
    private fun interstitialCallback(listener: MaxInterstitialAdapterListener) =
        object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                listener.onInterstitialAdDisplayed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener.onInterstitialAdDisplayFailed(adError.toDisplayError())
            }

            override fun onAdClicked() {
                listener.onInterstitialAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                listener.onInterstitialAdHidden()
            }
        }

    // endregion

    // region Rewarded

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxRewardedAdapterListener
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        if (placementId.isNullOrEmpty()) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        val context = activity?.applicationContext ?: applicationContext
        // Only the previous rewarded ad is dropped here; pendingReward is reset at show time
        // instead.
        rewardedAd = null

        // One callback object serves both the Ad Manager and AdMob paths, since both load a
        // RewardedAd.
        val loadCallback = object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        listener.onRewardedAdDisplayed()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        listener.onRewardedAdDisplayFailed(adError.toDisplayError())
                    }

                    override fun onAdClicked() {
                        listener.onRewardedAdClicked()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // The reward is paid at dismissal, just before hidden, and only if the
                        // earn callback fired during this show. A user who closes early gets
                        // onRewardedAdHidden alone.
                        pendingReward?.let { listener.onUserRewarded(it) }
                        pendingReward = null
                        listener.onRewardedAdHidden()
                    }
                }
                listener.onRewardedAdLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                listener.onRewardedAdLoadFailed(loadAdError.toMaxError())
            }
        }

        if (isGamPath(placementId)) {
            // Ad Manager units are loaded with an Ad Manager request.
            RewardedAd.load(context, placementId, gamRequest(parameters), loadCallback)
        } else {
            RewardedAd.load(context, placementId, admobRequest(parameters), loadCallback)
        }
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxRewardedAdapterListener
    ) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY)
            return
        }
        val ad = rewardedAd
        if (ad == null) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
            return
        }
        rewardedAd = null
        // Cleared here so a reward left over from an earlier show cannot be paid for this one.
        pendingReward = null
        // The earn callback only records the reward; payout waits for
        // onAdDismissedFullScreenContent.
        ad.show(activity) { reward ->
            pendingReward = LanvatroReward(reward.type, reward.amount)
        }
    }

    /**
     * Carries the Google reward's type as the label and its amount unchanged; for example type
     * "coins" with amount 10 yields label "coins" and amount 10.
     */
    private class LanvatroReward(private val label: String, private val amount: Int) : MaxReward {
        override fun getLabel(): String = label
        override fun getAmount(): Int = amount
    }

    // endregion

    // region Banner

    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity?,
        listener: MaxAdViewAdapterListener
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        if (placementId.isNullOrEmpty()) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        // Banner views are built with the Activity itself when present, unlike the full-screen
        // loads, which use its application context.
        val context = activity ?: applicationContext
        // MREC maps to the medium rectangle and LEADER to the leaderboard. Every other format,
        // including BANNER, gets the standard banner size.
        val size = when (adFormat) {
            MaxAdFormat.MREC -> AdSize.MEDIUM_RECTANGLE
            MaxAdFormat.LEADER -> AdSize.LEADERBOARD
            else -> AdSize.BANNER
        }

        // A local factory, so each listener captures its own view and hands that exact view to
        // onAdViewAdLoaded. An impression maps to displayed, and the ad's open and close events
        // map to expanded and collapsed.
        fun callback(view: View) = object : AdListener() {
            override fun onAdLoaded() {
                listener.onAdViewAdLoaded(view)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                listener.onAdViewAdLoadFailed(loadAdError.toMaxError())
            }

            override fun onAdImpression() {
                listener.onAdViewAdDisplayed()
            }

            override fun onAdClicked() {
                listener.onAdViewAdClicked()
            }

            override fun onAdOpened() {
                listener.onAdViewAdExpanded()
            }

            override fun onAdClosed() {
                listener.onAdViewAdCollapsed()
            }
        }

        if (isGamPath(placementId)) {
            // The previous view of the same kind is destroyed before it is replaced. A view of the
            // other kind stays held until its own next load or onDestroy.
            gamAdView?.destroy()
            val view = AdManagerAdView(context)
            gamAdView = view
            view.adUnitId = placementId
            // Only the single mapped size is passed, so Ad Manager is asked for just that size.
            view.setAdSizes(size)
            view.adListener = callback(view)
            view.loadAd(gamRequest(parameters))
        } else {
            adView?.destroy()
            val view = AdView(context)
            adView = view
            view.adUnitId = placementId
            view.setAdSize(size)
            view.adListener = callback(view)
            view.loadAd(admobRequest(parameters))
        }
    }

    // endregion

    companion object {
        /**
         * Reported to MAX through getAdapterVersion.
         */
        const val ADAPTER_VERSION = "1.0.0"
    }
}
