// Stand-in for the ad SDK's full-screen ad (ad services are not rebuilt): it never loads, so nothing shows.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false here; the SDK reports true once an ad has arrived.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
