/*
 * Resets AdManager.height to zero and replaces the shared AdManager.interstitial with a new ad on
 * AdManager.activity whose unit id is AdManager.adText. The listener is attached before loadAd so
 * it is in place when load results come back.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialLoader implements Runnable {
    final AdManager manager;

    InterstitialLoader(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Log.d("libyuki", "initInterstitial");
        AdManager.height = 0;
        AdRequest adRequest = new AdRequest.Builder().build();
        AdManager.interstitial =
                new InterstitialAd(AdManager.activity);
        AdManager.interstitial.setAdUnitId(
                AdManager.adText);
        AdManager.interstitial
                .setAdListener(new InterstitialListener(this));
        AdManager.interstitial.loadAd(adRequest);
    }
}
