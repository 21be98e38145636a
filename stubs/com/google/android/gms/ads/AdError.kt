/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here: an error's code and message.
 */
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)
