/*
 * Wraps one interstitial ad. The constructor starts loading it at once, and showAd later either
 * shows it or tells the listener it is unavailable. Only the close event is passed on from the ad
 * SDK. A failed load shows up only as onAdUnavailable, when showAd finds nothing loaded.
 */
package com.bradarix.applock.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

	private Context context;
	private InterstitialAd interstitial;
	private InterstitialAdListener listener;

	public InterstitialAdManager(Context context, InterstitialAdListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		loadAd();
	}
	
	private void loadAd() {
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			
			@Override
			public void onAdClosed() {
				listener.onAdClosed();
			}
		});
	}
	
	public void showAd() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			listener.onAdUnavailable();
		}
	}

}
