// Stand-in for the ad SDK's banner size (ad services are not rebuilt).
package com.google.android.gms.ads;

/**
 * Holds no dimensions, unlike the SDK's 320x50 banner.
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize();
}
