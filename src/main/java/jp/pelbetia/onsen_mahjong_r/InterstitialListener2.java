/*
 * Records the outcome of an interstitial ad load in the shared static AdManager.height: 1 when an
 * ad loads and 2 when loading fails, each logged.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class InterstitialListener2 extends AdListener {
  final InterstitialLoader2 loader;
  
  InterstitialListener2(InterstitialLoader2 loader) {
    this.loader = loader;
  }
  
  @Override
  public void onAdFailedToLoad(int errorCode) {
    AdManager.height = 2;
    Log.d("libyuki", "m_isInterstitialState=2");
  }
  
  @Override
  public void onAdLoaded() {
    AdManager.height = 1;
    Log.d("libyuki", "m_isInterstitialState=1");
  }
}
