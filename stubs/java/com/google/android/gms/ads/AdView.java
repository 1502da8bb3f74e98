// Stand-in for the ad SDK's banner view (ad services are not rebuilt): an empty view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	// No ad is ever loaded, so the view takes no room.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * The id is ignored here; the SDK keeps it for loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}
}
