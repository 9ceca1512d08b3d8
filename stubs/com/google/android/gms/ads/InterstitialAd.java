// Stand-in for the ad service's interstitial ad: it fetches nothing. loadAd makes an ad ready at
// once, and show uses the ready ad up and tells the listener that it was closed. Both are logged
// under the tag "Ads", in place of the ad that a person would see.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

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
		Log.i("Ads", "ad loaded");
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		Log.i("Ads", "ad shown");
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
