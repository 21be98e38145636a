/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here: the Ad Manager banner view,
 * which takes its sizes as a list.
 */
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView

class AdManagerAdView(context: Context) : BaseAdView(context) {
    fun setAdSizes(vararg adSizes: AdSize) {
        sizes = adSizes
    }
}
