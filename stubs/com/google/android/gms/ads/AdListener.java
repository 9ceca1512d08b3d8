// Stand-in for the ad service's listener (no ad network is reached here): only the callback that
// the settings screen overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
