/*
 * Pauses each created banner among the first bannerCount slots; null slots are skipped.
 */
package jp.pelbetia.onsen_mahjong_r;

class PauseAllAdsRunnable implements Runnable {
	private final AdManager _adManager;

	PauseAllAdsRunnable(AdManager adManager)
	{
		_adManager = adManager;
	}

	public void run()
	{
		for (int i = 0; i < AdManager.bannerCount; ++i){
			if (AdManager.banners[i] != null){
				AdManager.banners[i].pause();
			}
		}
	}
}
