/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here: initialization finishes at
 * once, and the version is the stand-in's own.
 */
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    private val VERSION = VersionInfo(0, 1, 0)

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(InitializationStatus())
    }

    fun getVersion(): VersionInfo = VERSION
}

class VersionInfo(private val major: Int, private val minor: Int, private val micro: Int) {
    override fun toString(): String = "$major.$minor.$micro"
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

class InitializationStatus internal constructor()
