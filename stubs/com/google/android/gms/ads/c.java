/*
 * Stand-in for the ad SDK's ad request (obfuscated name c, = AdRequest) and its builder (nested
 * a_2, = AdRequest.Builder, whose a() builds). This is not the SDK: the request carries nothing,
 * because the stand-in never loads an ad.
 */
package com.google.android.gms.ads;

public class c {

    public static class a_2 {

        /** Builds the request. */
        public c a() {
            return new c();
        }
    }
}
