// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.ads;

/** Ad sizes as opaque constants. */
public final class AdSize
{
	/**
	 * Carries no dimensions, unlike the real sizes.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize LARGE_BANNER = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();
	public static final AdSize LEADERBOARD = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();
}
