/*
 * The example: it plays the part of the AppLovin MAX SDK, which loads this adapter only for the
 * networks that its server's waterfall names. It creates the adapter with the real AppLovinSdk,
 * initializes it, loads and shows each format in a live Robolectric Activity, and destroys it,
 * printing each call that the adapter makes to MAX and each request that reaches the Google Mobile
 * Ads stand-in. Run it with: mvn -B test -Dtest=MaxHostExample
 */
package com.lanvatro.applovin

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The parameters that MAX passes with each call: the placement id, consent and do-not-sell. */
class MaxParameters(
    private val placementId: String? = null,
    private val consent: Boolean? = null,
    private val doNotSell: Boolean? = null
) : MaxAdapterResponseParameters, MaxAdapterInitializationParameters {
    override fun getThirdPartyAdPlacementId(): String? = placementId
    override fun hasUserConsent(): Boolean? = consent
    override fun isDoNotSell(): Boolean? = doNotSell
    override fun getBidResponse(): String? = null
    override fun getBidExpirationMillis(): Long = 0
    override fun getAdUnitId(): String = "example"
    override fun getLocalExtraParameters(): Map<String, Any> = emptyMap()
    override fun getServerParameters(): Bundle = Bundle()
    override fun getCustomParameters(): Bundle = Bundle()
    override fun isAgeRestrictedUser(): Boolean? = null
    override fun getConsentString(): String? = null
    override fun isTesting(): Boolean = true
}

/** One listener for all three formats: it records each MAX call with its arguments, and prints it when asked. */
class MaxCalls(private val print: Boolean = false) {
    val calls = mutableListOf<Pair<String, List<Any?>>>()

    private val proxy = Proxy.newProxyInstance(
        javaClass.classLoader,
        arrayOf(
            MaxInterstitialAdapterListener::class.java,
            MaxRewardedAdapterListener::class.java,
            MaxAdViewAdapterListener::class.java
        )
    ) { _, method, args ->
        val arguments = args?.toList() ?: emptyList()
        calls += method.name to arguments
        if (print) println("  ${method.name}(${arguments.joinToString { describe(it) }})")
        null
    }

    val interstitial = proxy as MaxInterstitialAdapterListener
    val rewarded = proxy as MaxRewardedAdapterListener
    val adView = proxy as MaxAdViewAdapterListener

    val names get() = calls.map { it.first }

    private fun describe(argument: Any?) = when (argument) {
        is MaxReward -> "${argument.amount} ${argument.label}"
        is View -> argument.javaClass.simpleName
        else -> argument.toString()
    }
}

@RunWith(RobolectricTestRunner::class)
class MaxHostExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val sdk = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication())
        val adapter = LanvatroMaxAdapter(sdk)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val max = MaxCalls(print = true)
        val admob = MaxParameters("ca-app-pub-1234567890/1111111111", consent = true, doNotSell = false)
        val gam = MaxParameters("/1234/example", consent = false, doNotSell = true)

        println("Google Mobile Ads ${adapter.sdkVersion}, adapter ${adapter.adapterVersion}")
        println("initialize")
        adapter.initialize(MaxParameters(), activity) { status, message -> println("  $status $message") }
        for (parameters in listOf(admob, gam)) {
            println("interstitial ${parameters.thirdPartyAdPlacementId}")
            adapter.loadInterstitialAd(parameters, activity, max.interstitial)
            adapter.showInterstitialAd(parameters, activity, max.interstitial)
        }
        println("show with nothing loaded")
        adapter.showInterstitialAd(admob, activity, max.interstitial)
        println("rewarded ${admob.thirdPartyAdPlacementId}")
        adapter.loadRewardedAd(admob, activity, max.rewarded)
        adapter.showRewardedAd(admob, activity, max.rewarded)
        for ((format, parameters) in listOf(MaxAdFormat.MREC to gam, MaxAdFormat.BANNER to admob)) {
            println("${format.label} ${parameters.thirdPartyAdPlacementId}, added to the Activity and clicked")
            adapter.loadAdViewAd(parameters, format, activity, max.adView)
            val view = max.calls.last().second.first() as View
            activity.addContentView(view, ViewGroup.LayoutParams(-2, -2))
            view.performClick()
        }
        println("interstitial with an empty placement id")
        adapter.loadInterstitialAd(MaxParameters(""), activity, max.interstitial)
        println("onDestroy")
        adapter.onDestroy()
    }
}
