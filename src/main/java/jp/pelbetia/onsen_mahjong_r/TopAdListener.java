/*
 * Listener attached to banners created by TopAdRunnable; its load and load-failure callbacks take
 * no action.
 */
package jp.pelbetia.onsen_mahjong_r;

import com.google.android.gms.ads.AdListener;

class TopAdListener extends AdListener
{
	private final TopAdRunnable _runnable;

	TopAdListener(TopAdRunnable runnable)
	{
		_runnable = runnable;
	}

	@Override
	public void onAdLoaded()
	{

	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
	}
};
