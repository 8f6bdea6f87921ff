/*
 * Shows a banner ad added straight into the activity's content with FrameLayout gravity, or an
 * interstitial, depending on adType. Banner lookup and creation use the same cached AdManager
 * arrays as the popup variant. AdManager.enabled marks that no banner has been attached yet: the
 * first call attaches one without detaching anything, and every banner call clears the flag.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class TopAdRunnable implements Runnable
{
	private final AdManager _adManager;

	TopAdRunnable(AdManager adManager)
	{
		_adManager = adManager;
	}

	public void run()
	{
		if (_adManager.adType == 0){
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
				AdManager.banners[AdManager.bannerCount] = new AdView(AdManager.activity);
				AdManager.labels[AdManager.bannerCount] = AdManager.adText;
				AdManager.ids[AdManager.bannerCount] = AdManager.adState;
				AdManager.banners[AdManager.bannerCount].setAdUnitId(AdManager.adText);
				AdManager.banners[AdManager.bannerCount].setAdSize(_adManager.getAdSize(AdManager.adState));
				AdManager.banners[AdManager.bannerCount].setAdListener(new TopAdListener(this));
				AdManager.banners[AdManager.bannerCount].loadAd(adRequest);
				AdManager.currentAd = AdManager.bannerCount;
				AdManager.bannerCount++;
			}
			// Attach when a different banner was picked or on the first call; otherwise the same
			// banner is already in place and only its visibility is set.
			if (tempAd != AdManager.currentAd || AdManager.enabled){
				if (!AdManager.enabled){

					// Removes the previous banner from its parent so only one banner stays in the
					// layout.
					final ViewGroup parent = (ViewGroup)AdManager.banners[tempAd].getParent();
					parent.removeView(AdManager.banners[tempAd]);
				}
				final FrameLayout.LayoutParams layParams;
				if (AdManager.adState == 5){
					Point size = new Point();
					Display d = AdManager.activity.getWindowManager().getDefaultDisplay();
					d.getSize(size);
					layParams = new FrameLayout.LayoutParams(size.x, FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				else{
					layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				// adX 0 is top, 1 bottom and 2 centre, each centred horizontally; other values
				// leave the default gravity.
				if (_adManager.adX == 1){
					layParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				}
				else if (_adManager.adX == 0){
					layParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				}
				else if (_adManager.adX == 2){
					layParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
				}
				AdManager.activity.addContentView(AdManager.banners[AdManager.currentAd], layParams);
			}
			AdManager.banners[AdManager.currentAd].setVisibility(View.VISIBLE);
			// Cleared so later calls with the same banner skip adding it again.
			AdManager.enabled = false;
		}
		else if (_adManager.adType == 1) {
			if (AdManager.interstitial.isLoaded()) {
				AdManager.interstitial.show();
			}
		}
	}
};
