/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here: an Ad Manager request is an
 * AdRequest built by its own Builder.
 */
package com.google.android.gms.ads.admanager

import android.os.Bundle
import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(extras: Map<Class<*>, Bundle>) : AdRequest(extras) {

    class Builder : AdRequest.Builder() {
        override fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder =
            apply { super.addNetworkExtrasBundle(adapterClass, networkExtras) }

        override fun build(): AdManagerAdRequest = AdManagerAdRequest(extras)
    }
}
