package com.lanvatro.applovin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LanvatroMaxAdapterTest {
    /**
     * JUnit builds a new test object for each test, so each test starts with a fresh adapter and
     * an empty call record.
     */
    private val adapter = LanvatroMaxAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()))
    /**
     * setup() takes the Activity through create, start and resume, so show calls get a live,
     * non-finishing Activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val max = MaxCalls()
    private val admob = MaxParameters("ca-app-pub-1/2")
    private val gam = MaxParameters("/1/home")
    private val viewEvents =
        listOf("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked", "onAdViewAdExpanded", "onAdViewAdCollapsed")

    private fun lastRequest() = ShadowLog.getLogsForTag("Ads").last().msg

    /**
     * Reads the first argument of the recorded call at index, which a failure callback passes as
     * its MaxAdapterError; by default this is the newest call.
     */
    private fun error(index: Int = max.calls.lastIndex) = max.calls[index].second.first() as MaxAdapterError

    @Test
    fun initializeReportsSuccessAndTheVersions() {
        var status: MaxAdapter.InitializationStatus? = null
        adapter.initialize(MaxParameters(), activity) { initializationStatus, _ -> status = initializationStatus }
        assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, status)
        assertEquals(MobileAds.getVersion().toString(), adapter.sdkVersion)
        assertEquals("1.0.0", adapter.adapterVersion)
    }

    @Test
    fun fullScreenLoadsSendAdManagerUnitsByTheirLeadingSlash() {
        // Both passes load an interstitial, then a rewarded ad, so the expected names are those
        // two loaded calls, twice in turn.
        for ((parameters, request) in listOf(gam to "AdManagerAdRequest for /1/home", admob to "AdRequest for ca-app-pub-1/2")) {
            adapter.loadInterstitialAd(parameters, activity, max.interstitial)
            assertTrue(lastRequest().startsWith(request))
            adapter.loadRewardedAd(parameters, activity, max.rewarded)
            assertTrue(lastRequest().startsWith(request))
        }
        assertEquals(List(2) { listOf("onInterstitialAdLoaded", "onRewardedAdLoaded") }.flatten(), max.names)
    }

    @Test
    fun interstitialShowDisplaysThenHidesOnce() {
        for (parameters in listOf(admob, gam)) {
            max.calls.clear()
            adapter.loadInterstitialAd(parameters, activity, max.interstitial)
            adapter.showInterstitialAd(parameters, activity, max.interstitial)
            adapter.showInterstitialAd(parameters, activity, max.interstitial)
            assertEquals(
                listOf("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden", "onInterstitialAdDisplayFailed"),
                max.names
            )
            assertEquals(MaxAdapterError.AD_NOT_READY, error())
        }
    }

    @Test
    fun rewardedShowPaysTheRewardAtDismissalOnce() {
        adapter.loadRewardedAd(admob, activity, max.rewarded)
        adapter.showRewardedAd(admob, activity, max.rewarded)
        adapter.showRewardedAd(admob, activity, max.rewarded)
        assertEquals(
            listOf("onRewardedAdLoaded", "onRewardedAdDisplayed", "onUserRewarded", "onRewardedAdHidden", "onRewardedAdDisplayFailed"),
            max.names
        )
        val reward = max.calls[2].second.first() as MaxReward
        assertEquals("coins" to 10, reward.label to reward.amount)
        assertEquals(MaxAdapterError.AD_NOT_READY, error())
    }

    @Test
    fun adViewLoadsEachFormatAtItsSizeWithItsEvents() {
        val cases = listOf(
            Triple(MaxAdFormat.BANNER, admob, AdView::class.java to AdSize.BANNER),
            Triple(MaxAdFormat.MREC, gam, AdManagerAdView::class.java to AdSize.MEDIUM_RECTANGLE),
            Triple(MaxAdFormat.LEADER, admob, AdView::class.java to AdSize.LEADERBOARD)
        )
        for ((format, parameters, expected) in cases) {
            max.calls.clear()
            adapter.loadAdViewAd(parameters, format, activity, max.adView)
            // The newest record is onAdViewAdLoaded, whose first argument is the view.
            val view = max.calls.last().second.first() as BaseAdView
            activity.addContentView(view, ViewGroup.LayoutParams(-2, -2))
            view.performClick()
            assertEquals(expected, view.javaClass to view.adSize)
            assertEquals(viewEvents, max.names)
        }
    }

    @Test
    fun onDestroyReleasesTheHeldAdsAndViews() {
        adapter.loadInterstitialAd(gam, activity, max.interstitial)
        adapter.loadRewardedAd(admob, activity, max.rewarded)
        adapter.loadAdViewAd(admob, MaxAdFormat.BANNER, activity, max.adView)
        adapter.loadAdViewAd(gam, MaxAdFormat.MREC, activity, max.adView)
        // The two newest records are the two views' loaded calls.
        val views = max.calls.takeLast(2).map { it.second.first() as View }
        adapter.onDestroy()
        max.calls.clear()
        adapter.showInterstitialAd(gam, activity, max.interstitial)
        adapter.showRewardedAd(admob, activity, max.rewarded)
        for (view in views) {
            activity.addContentView(view, ViewGroup.LayoutParams(-2, -2))
            view.performClick()
        }
        assertEquals(listOf("onInterstitialAdDisplayFailed", "onRewardedAdDisplayFailed"), max.names)
        assertEquals(List(2) { MaxAdapterError.AD_NOT_READY }, (0..1).map { error(it) })
    }

    @Test
    fun privacyExtrasFollowOnlyExplicitAnswers() {
        // Consent false expects npa=1 and do-not-sell true expects rdp=1. Any other answer, null
        // included, expects an empty extras Bundle, not a missing one.
        val cases = mapOf(
            MaxParameters("/1/home", consent = false, doNotSell = true) to "{npa=1, rdp=1}",
            MaxParameters("ca-app-pub-1/2", consent = true, doNotSell = false) to "{}",
            MaxParameters("ca-app-pub-1/2") to "{}"
        )
        for ((parameters, extras) in cases) {
            adapter.loadInterstitialAd(parameters, activity, max.interstitial)
            // Gives the logged request as the failure message.
            assertTrue(lastRequest(), lastRequest().endsWith("extras Bundle[$extras]"))
        }
    }

    @Test
    fun failedLoadsKeepGoogleCodeAndMessageAndLeaveNothingToShow() {
        adapter.loadInterstitialAd(gam, activity, max.interstitial)
        val invalid = MaxParameters("home")
        adapter.loadInterstitialAd(invalid, activity, max.interstitial)
        adapter.loadRewardedAd(invalid, activity, max.rewarded)
        adapter.loadAdViewAd(invalid, MaxAdFormat.BANNER, activity, max.adView)
        // Index 0 is the gam interstitial that loaded, so the three failures sit at 1 to 3.
        for (index in 1..3) {
            val error = error(index)
            assertEquals(MaxAdapterError.BAD_REQUEST.errorCode, error.errorCode)
            assertEquals(1 to "Invalid ad unit id: home", error.mediatedNetworkErrorCode to error.mediatedNetworkErrorMessage)
        }
        // The earlier gam interstitial did load, yet the failed reload must leave nothing to show.
        adapter.showInterstitialAd(gam, activity, max.interstitial)
        assertEquals(MaxAdapterError.AD_NOT_READY, error())
    }

    @Test
    fun missingPlacementIdFailsWithoutTouchingTheStoredAds() {
        adapter.loadInterstitialAd(admob, activity, max.interstitial)
        adapter.loadRewardedAd(admob, activity, max.rewarded)
        max.calls.clear()
        // A null id and an empty id must both fail as INVALID_CONFIGURATION. The shows that follow
        // prove the ads loaded earlier were kept.
        adapter.loadInterstitialAd(MaxParameters(), activity, max.interstitial)
        adapter.loadRewardedAd(MaxParameters(""), activity, max.rewarded)
        adapter.loadAdViewAd(MaxParameters(""), MaxAdFormat.BANNER, activity, max.adView)
        assertEquals(List(3) { MaxAdapterError.INVALID_CONFIGURATION }, (0..2).map { error(it) })
        adapter.showInterstitialAd(admob, activity, max.interstitial)
        adapter.showRewardedAd(admob, activity, max.rewarded)
        assertTrue(max.names.containsAll(listOf("onInterstitialAdDisplayed", "onRewardedAdDisplayed")))
    }

    @Test
    fun missingOrFinishingActivityFailsBeforeTheStoredAdsAreUsed() {
        adapter.loadInterstitialAd(admob, activity, max.interstitial)
        adapter.loadRewardedAd(admob, activity, max.rewarded)
        max.calls.clear()
        adapter.showInterstitialAd(admob, null, max.interstitial)
        // finish() marks the Activity as finishing, which must count as no Activity.
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        adapter.showRewardedAd(admob, finishing, max.rewarded)
        assertEquals(List(2) { MaxAdapterError.MISSING_ACTIVITY }, (0..1).map { error(it) })
        adapter.showInterstitialAd(admob, activity, max.interstitial)
        adapter.showRewardedAd(admob, activity, max.rewarded)
        assertTrue(max.names.containsAll(listOf("onInterstitialAdDisplayed", "onRewardedAdDisplayed")))
    }

    @Test
    fun newViewLoadDestroysOnlyThePreviousViewOfTheSameKind() {
        adapter.loadAdViewAd(gam, MaxAdFormat.MREC, activity, max.adView)
        adapter.loadAdViewAd(admob, MaxAdFormat.BANNER, activity, max.adView)
        // Exactly two calls have been recorded so far: the MREC view's loaded call, then the first
        // banner's.
        val (gamView, firstView) = max.calls.map { it.second.first() as View }
        adapter.loadAdViewAd(admob, MaxAdFormat.BANNER, activity, max.adView)
        max.calls.clear()
        // The second banner load must have destroyed firstView, so its click reports nothing.
        // gamView was never attached, so its click gives only clicked, expanded and collapsed,
        // with no displayed call.
        firstView.performClick()
        gamView.performClick()
        assertEquals(viewEvents.drop(2), max.names)
    }
}
