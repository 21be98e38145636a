/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. A request keeps its network
 * extras by adapter class; each load logs the request's kind, ad unit id and AdMobAdapter extras
 * (tag "Ads"), and fills any well-formed ad unit id, with no ad server behind it.
 */
package com.google.android.gms.ads

import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter

open class AdRequest internal constructor(private val extras: Map<Class<*>, Bundle>) {

    /**
     * Logs this request for [adUnitId] and gives null when the id is well formed, else the error
     * that the load reports.
     */
    internal fun check(adUnitId: String?): LoadAdError? {
        Log.i("Ads", "${javaClass.simpleName} for $adUnitId with AdMobAdapter extras ${extras[AdMobAdapter::class.java]}")
        return if (adUnitId != null && UNIT_ID.matches(adUnitId)) null
        else LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: $adUnitId")
    }

    open class Builder {
        protected val extras = HashMap<Class<*>, Bundle>()

        open fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder =
            apply { extras[adapterClass] = networkExtras }

        open fun build(): AdRequest = AdRequest(extras)
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
        const val ERROR_CODE_APP_ID_MISSING = 8
        const val ERROR_CODE_MEDIATION_NO_FILL = 9
        const val ERROR_CODE_REQUEST_ID_MISMATCH = 10
        const val ERROR_CODE_INVALID_AD_STRING = 11

        /** An AdMob unit, "ca-app-pub-<digits>/<digits>", or an Ad Manager one, "/<network code>/<path>". */
        private val UNIT_ID = Regex("""ca-app-pub-\d+/\d+|/\d+/\S+""")
    }
}
