/*
 * Resumes every banner created so far, skipping null slots among the first bannerCount entries.
 */
package jp.pelbetia.onsen_mahjong_r;

class ResumeAdsRunnable implements Runnable {
	private final AdManager _adManager;

	ResumeAdsRunnable(AdManager adManager)
	{
		_adManager = adManager;
	}

	public void run()
	{
		for (int i = 0; i < AdManager.bannerCount; ++i){
			if (AdManager.banners[i] != null){
				AdManager.banners[i].resume();
			}
		}
	}
}
