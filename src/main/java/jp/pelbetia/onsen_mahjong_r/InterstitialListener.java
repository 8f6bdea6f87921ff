/*
 * Stores the result of an interstitial ad load in the static AdManager.height: 1 after a load and
 * 2 after a failure. GameController shows the interstitial only when it is 1.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * インタースティシャルリスナパネルクラス
 */
	
class InterstitialListener extends AdListener {
	final InterstitialLoader _panel;
	InterstitialListener(InterstitialLoader panel) {
		_panel=panel;
	}
	//広告読み込み失敗時のコールバック
	@Override public void onAdFailedToLoad(int errorCode){
		AdManager.height=2;
		Log.d("libgame", "m_isInterstitialState=2");
	}
	//広告読み込み完了時のコールバック
	@Override public void onAdLoaded(){
		AdManager.height=1;
		Log.d("libgame", "m_isInterstitialState=1");
	}
}
