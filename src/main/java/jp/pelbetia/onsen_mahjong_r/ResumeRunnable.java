/*
 * When run and the manager's adType is 0, resumes each non-null banner among the first
 * AdManager.bannerCount entries of AdManager.banners.
 */
package jp.pelbetia.onsen_mahjong_r;

class ResumeRunnable implements Runnable {
  final AdManager manager;
  
  ResumeRunnable(AdManager manager) {
    this.manager = manager;
  }
  
  @Override
  public void run() {
    if (this.manager.adType == 0)
      for (int i = 0; i < AdManager.bannerCount; i++) {
        if (AdManager.banners[i] != null)
          AdManager.banners[i].resume();
      }  
  }
}
