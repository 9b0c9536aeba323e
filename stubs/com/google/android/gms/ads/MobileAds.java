/*
 * Stand-in for the ad SDK class com.google.android.gms.ads.MobileAds. This is not the SDK: the app
 * is built without it, and only the member the app calls is here. There is no ad service to start,
 * so initialize does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // No SDK behind this stand-in: nothing to initialize, and no ad is ever requested.
    }
}
