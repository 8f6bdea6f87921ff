/*
 * When run, builds a fresh interstitial ad from AdManager's activity and ad unit text and starts
 * loading it. AdManager.height is reset to 0 first, so it reads 0 until InterstitialListener2
 * writes 1 for loaded or 2 for failed.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialLoader2 implements Runnable {
  final AdManager manager;
  
  InterstitialLoader2(AdManager manager) {
    this.manager = manager;
  }
  
  @Override
  public void run() {
    Log.d("libyuki", "initInterstitial");
    AdManager.height = 0;
    AdRequest adRequest = new AdRequest.Builder().build();
    AdManager.interstitial = new InterstitialAd(AdManager.nativeActivity);
    AdManager.interstitial.setAdUnitId(AdManager.adText);
    AdManager.interstitial.setAdListener(new InterstitialListener2(this));
    AdManager.interstitial.loadAd(adRequest);
  }
}
