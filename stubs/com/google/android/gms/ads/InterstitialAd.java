// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads and calls no listener. */
public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String id)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public boolean isLoaded()
	{
		// Never true, unlike a loaded real ad.
		return false;
	}

	public void show()
	{
	}
}
