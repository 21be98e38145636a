/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. AdMobAdapter only keys the
 * network extras that a request carries.
 */
package com.google.ads.mediation.admob

class AdMobAdapter private constructor()
