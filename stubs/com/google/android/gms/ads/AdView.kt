/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. A banner view fills a
 * well-formed ad unit id, reports an impression on its first attach to a window after a fill,
 * and a click as clicked, opened and closed (a landing page opened and closed); after destroy()
 * it reports nothing more.
 */
package com.google.android.gms.ads

import android.content.Context
import android.view.View

abstract class BaseAdView internal constructor(context: Context) : View(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    protected var sizes: Array<out AdSize> = emptyArray()
    private var filled = false
    private var impressed = false
    private var destroyed = false

    /** The size this view was given. */
    val adSize: AdSize? get() = sizes.firstOrNull()

    fun loadAd(adRequest: AdRequest) {
        val error = adRequest.check(adUnitId)
        filled = error == null
        if (error == null) emit { onAdLoaded() } else emit { onAdFailedToLoad(error) }
    }

    fun destroy() {
        destroyed = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (filled && !impressed) {
            impressed = true
            emit { onAdImpression() }
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        if (filled) emit { onAdClicked(); onAdOpened(); onAdClosed() }
        return true
    }

    private fun emit(event: AdListener.() -> Unit) {
        if (!destroyed) adListener?.event()
    }
}

class AdView(context: Context) : BaseAdView(context) {
    fun setAdSize(adSize: AdSize) {
        sizes = arrayOf(adSize)
    }
}
