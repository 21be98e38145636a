/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here: the fixed banner sizes, in dp.
 */
package com.google.android.gms.ads

data class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
        val LEADERBOARD = AdSize(728, 90)
    }
}
