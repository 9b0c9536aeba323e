/*
 * Stand-in for the ad SDK's interstitial ad (obfuscated name f, = InterstitialAd). This is not the
 * SDK: it never loads an ad, so b() (isLoaded) is always false, c() (show) has nothing to show and
 * the listener is never called. InterstitialAdManager.showAd() therefore always reports
 * onAdUnavailable().
 */
package com.google.android.gms.ads;

import android.content.Context;

public class f {

    public f(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads an ad for the request; the stand-in has no ad to load. */
    public void a(c adRequest) {
    }

    /** Sets the listener; it is never called, because no ad is ever shown. */
    public void a(a_2 adListener) {
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad; there never is one. */
    public void c() {
    }
}
