/*
 * Callbacks through which an interstitial ad reports being closed or unavailable.
 */
package com.bradarix.applock.ads;

public interface InterstitialAdListener {

	public void onAdClosed();
	
	public void onAdUnavailable();
	
}
