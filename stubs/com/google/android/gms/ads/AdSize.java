// Stand-in for the ad service's banner size (the service is not rebuilt here): the one size
// Rpn00 asks for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
