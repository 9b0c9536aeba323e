/*
 * Stand-in for the ad SDK class com.google.android.gms.ads.AdView (the banner view). This is not
 * the SDK: it is a plain, empty FrameLayout with the constructor a layout needs, and it never
 * loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
