/*
 * Makes the current banner invisible without removing it from its layout, and only when adType is
 * 0.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.view.View;

class HideTopAdRunnable implements Runnable {
	private final AdManager _adManager;

	HideTopAdRunnable(AdManager adManager)
	{
		_adManager = adManager;
	}

	public void run()
	{
		if (_adManager.adType == 0){
			AdManager.banners[AdManager.currentAd].setVisibility(View.INVISIBLE);
		}
	}
}
