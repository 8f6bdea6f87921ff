// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that never loads an ad and takes no room. */
public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Zero size, unlike a real banner.
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String id)
	{
	}

	public void setAdSize(AdSize size)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}
}
