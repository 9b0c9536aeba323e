package com.bradarix.applock.ads;

import android.content.Context;

import com.google.android.gms.ads.c;
import com.google.android.gms.ads.f;

public class InterstitialAdManager {

	private Context context;
	private f interstitial;
	private InterstitialAdListener listener;

	public InterstitialAdManager(Context context, InterstitialAdListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		loadAd();
	}
	
	private void loadAd() {
		interstitial = new f(context);
		interstitial.a("ca-app-pub-0000000000000000/0000000000");
		
		c adRequest = new c.a_2().a();
		interstitial.a(adRequest);
		interstitial.a(new com.google.android.gms.ads.a_2() {
			
			@Override
			public void a() {
				listener.onAdClosed();
			}
		});
	}
	
	public void showAd() {
		if (interstitial.b()) {
			interstitial.c();
		} else {
			listener.onAdUnavailable();
		}
	}

}
