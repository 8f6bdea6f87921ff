/*
 * Listener attached to banners created by PopupAdRunnable; both its loaded and failed-to-load
 * callbacks do nothing.
 */
package jp.pelbetia.onsen_mahjong_r;

import com.google.android.gms.ads.AdListener;

class PopupAdListener extends AdListener
{
	private final PopupAdRunnable _runnable;

	PopupAdListener(PopupAdRunnable runnable)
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
