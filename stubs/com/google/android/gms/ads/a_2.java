/*
 * Stand-in for the ad SDK's ad listener (obfuscated name a_2, = AdListener). This is not the SDK.
 * a() is the "ad closed" callback; the stand-in never shows an ad, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

    /** Called when a shown ad is closed. */
    public void a() {
    }
}
