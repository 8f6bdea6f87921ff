/*
 * When adType is 0, hides the current banner and closes its PopupWindow; other ad types are left
 * untouched.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.view.View;

class HidePopupAdRunnable implements Runnable {
	private final AdManager _adManager;

	HidePopupAdRunnable(AdManager adManager)
	{
		_adManager = adManager;
	}

	public void run()
	{
		if (_adManager.adType == 0) {
			AdManager.banners[AdManager.currentAd].setVisibility(View.INVISIBLE);
			AdManager.popup.dismiss();
		}
	}
}
