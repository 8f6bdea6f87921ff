/*
 * Shows a banner ad inside a PopupWindow, or an interstitial, depending on adType. Banners are
 * cached in AdManager's parallel static arrays and reused when both the unit id and the size state
 * match. Otherwise a new AdView is appended at bannerCount and starts loading. The popup and its
 * layouts are built on the first call and rebuilt whenever a different banner is chosen, then
 * shown at the top, bottom or centre if they are not already showing.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class PopupAdRunnable implements Runnable
{
	private final AdManager _adManager;

	PopupAdRunnable(AdManager adManager)
	{
		_adManager = adManager;
	}

	public void run()
	{
		// adType 0 is a banner and 1 an interstitial; other values do nothing.
		if (_adManager.adType == 0){
			// Previous banner index, kept so its view can be torn down if the choice changes.
			int tempAd = AdManager.currentAd;
			AdManager.currentAd = -1;
			for (int i = 0; i < AdManager.bannerCount; ++i){
				if (AdManager.labels[i].equals(AdManager.adText) && AdManager.ids[i] == AdManager.adState){
					AdManager.currentAd = i;
					break;
				}
			}
			if (AdManager.currentAd == -1){
				AdRequest.Builder builder = new AdRequest.Builder();
				AdRequest adRequest = builder.build();
				// Appended at bannerCount, so the arrays need room for one more entry.
				AdManager.banners[AdManager.bannerCount] = new AdView(AdManager.nativeActivity);
				AdManager.labels[AdManager.bannerCount] = AdManager.adText;
				AdManager.ids[AdManager.bannerCount] = AdManager.adState;
				AdManager.banners[AdManager.bannerCount].setAdUnitId(AdManager.adText);
				AdManager.banners[AdManager.bannerCount].setAdSize(_adManager.getAdSize(AdManager.adState));
				AdManager.banners[AdManager.bannerCount].setAdListener(new PopupAdListener(this));
				AdManager.banners[AdManager.bannerCount].loadAd(adRequest);
				AdManager.currentAd = AdManager.bannerCount;
				AdManager.bannerCount++;
			}
			if (tempAd != AdManager.currentAd || !AdManager.shown){
				if (!AdManager.shown){
					AdManager.shown = true;
					AdManager.popup = new PopupWindow(AdManager.nativeActivity);
					AdManager.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					AdManager.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					AdManager.popup.setClippingEnabled(false);
				}
				else{
					// Closes the popup, hides the old banner and empties both layouts before new
					// ones are built.
					AdManager.popup.dismiss();
					AdManager.banners[tempAd].setVisibility(View.INVISIBLE);
					AdManager.layoutA.removeAllViews();
					AdManager.layoutB.removeAllViews();
				}
				AdManager.layoutA = new LinearLayout(AdManager.nativeActivity);
				// layoutB becomes the activity content and is the anchor view for showAtLocation.
				AdManager.layoutB = new LinearLayout(AdManager.nativeActivity.getApplicationContext());
				AdManager.layoutA.setPadding(-5, -5, -5, -5);
				ViewGroup.MarginLayoutParams params;
				// State 5 stretches the banner to the display width; other states wrap their
				// content.
				if (AdManager.adState == 5)
				{
					Point size = new Point();
					Display d = AdManager.nativeActivity.getWindowManager().getDefaultDisplay();
					d.getSize(size);
					params = new ViewGroup.MarginLayoutParams(size.x, FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				else{
					params = new ViewGroup.MarginLayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				params.setMargins(0, 0, 0, 0);
				AdManager.layoutA.setOrientation(LinearLayout.VERTICAL);
				AdManager.layoutA.addView(AdManager.banners[AdManager.currentAd], params);
				AdManager.popup.setContentView(AdManager.layoutA);

				// Colour 0 is fully transparent.
				AdManager.banners[AdManager.currentAd].setBackgroundColor(0);

				AdManager.nativeActivity.setContentView(AdManager.layoutB, params);

			}
			if (!AdManager.popup.isShowing()){
				AdManager.banners[AdManager.currentAd].setVisibility(View.VISIBLE);
				// adX 0 is top, 1 bottom and anything else centre; adY gives the horizontal offset
				// and adWidth the vertical one.
				if (_adManager.adX == 0){
					AdManager.popup.showAtLocation(AdManager.layoutB, Gravity.TOP, _adManager.adY, _adManager.adWidth);
				}
				else if (_adManager.adX == 1){
					AdManager.popup.showAtLocation(AdManager.layoutB, Gravity.BOTTOM, _adManager.adY, _adManager.adWidth);
				}
				else{
					AdManager.popup.showAtLocation(AdManager.layoutB, Gravity.CENTER, _adManager.adY, _adManager.adWidth);
				}
				AdManager.popup.update();
			}
		}
		else if (_adManager.adType == 1) {
			// If the interstitial has not loaded yet, nothing is shown.
			if (AdManager.interstitial.isLoaded()) {
				AdManager.interstitial.show();
			}
		}
	}
};
