// Stand-in for the ad service's interstitial ad: it fetches nothing. loadAd makes an ad ready at
// once, and show uses the ready ad up and tells the listener that it was closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
