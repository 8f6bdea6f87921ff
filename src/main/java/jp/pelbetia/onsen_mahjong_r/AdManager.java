/*
 * Keeps ad settings for the game in one lazily created shared object and hands every ad action to
 * a Runnable posted on a UI thread. Each public action first writes its arguments into fields.
 * Then, depending on useNative, it posts either to the plain Activity given to setActivity or to
 * the stored NativeActivity, and passes this manager to the Runnable. Most fields are static, so
 * values written through the instance are shared class-wide. When the chosen activity is null the
 * call does nothing, so setActivity has to run before ads can be shown, hidden, paused or resumed.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
	/**
	 * Sets the length of the banner, label and id arrays. It is read only when getInstance first
	 * creates the instance, so changing it later does not resize them.
	 */
	public static int maxAds = 10;
	private static AdManager instance = null;
	private boolean paused = false;
	private boolean destroyed = false;
	private Handler handler = new Handler();
	@SuppressWarnings("unused")
	private static boolean loading = false;
	@SuppressWarnings("unused")
	private static int frame = 0;
	static boolean shown = false;
	static int adState = 0;
	static boolean enabled = true;
	private static boolean useNative = false;
	static NativeActivity nativeActivity = null;
	@SuppressWarnings("unused")
	private static FrameLayout frameLayout = null;
	static int height = 0;
	static int bannerCount;
	static AdView[] banners;
	static InterstitialAd interstitial;
	@SuppressWarnings("unused")
	private static AdRequest adRequest = null;
	static int currentAd;
	static String[] labels;
	static int[] ids;
	static Activity activity = null;
	static PopupWindow popup = null;
	static LinearLayout layoutA = null;
	static LinearLayout layoutB = null;
	static String adText;

	final AdSize getAdSize(int size) {
		// 0:BANNER 1:LARGE_BANNER 2:MEDIUM_RECTANGLE 3:FULL_BANNER 4:LEADERBOARD 5:SMART_BANNER
		AdSize result = AdSize.SMART_BANNER;
		switch(size) {
		case 0: result = AdSize.BANNER; break;
		case 1: result = AdSize.LARGE_BANNER; break;
		case 2: result = AdSize.MEDIUM_RECTANGLE; break;
		case 3: result = AdSize.FULL_BANNER; break;
		case 4: result = AdSize.LEADERBOARD; break;
		case 5: result = AdSize.SMART_BANNER; break;
		default: result = AdSize.SMART_BANNER; break;
		}
		return result;
	}

	int adType = 0;
	int adX = 0;
	int adY = 0;
	int adWidth = 0;
	int gravity = -1;

	private AdManager() {
	}
	public static AdManager getInstance() {
		// Only the first call builds the object and resets the shared arrays and flags; later
		// calls return the same object untouched, and currentAd starts at -1 meaning no ad chosen.
		if(instance == null) {
			instance = new AdManager();
			instance.banners = new AdView[instance.maxAds];
			instance.labels = new String[instance.maxAds];
			instance.ids = new int[instance.maxAds];
			instance.popup = null;
			instance.nativeActivity = null;
			instance.layoutA = null;
			instance.layoutB = null;
			instance.shown = false;
			instance.useNative = false;
			instance.bannerCount = 0;
			instance.currentAd = -1;
		}
		return instance;
	}
	public void hideBanner(int adType) {
		// Stored before posting so the value is already in place when the posted task, which
		// receives this manager, runs later on the UI thread.
		this.adType = adType;
		if(this.useNative == false) {
			if(activity != null) {
				activity.runOnUiThread(new HideTopAdRunnable(this));
			}
		}else {
			if(this.nativeActivity != null) {
				this.nativeActivity.runOnUiThread(new HidePopupAdRunnable(this));
			}}}
	public void showAd(int adType, int adState, int x, int y, int width, String label) {
		this.adType = adType;
		this.adX = x;
		// adState and adText are static, so these writes change the values for the whole class,
		// not only for this instance.
		this.adState = adState;
		this.adText = label;
		this.adY = y;
		this.adWidth = width;
		Log.d("adlog", "show");
		if(this.useNative == false) {
			if(activity != null) {
				activity.runOnUiThread(new TopAdRunnable(this));}
		}else {
			if(this.nativeActivity != null) {
				this.nativeActivity.runOnUiThread(new PopupAdRunnable(this));}}}
	public void setActivity(Activity activity) {
		AdManager.activity = activity;
		// Selects the plain-Activity path for every later show, hide, pause, resume and text call.
		this.useNative = false;}
	public void setAdText(String text) {
		// The text is stored before the loader is posted, so the loader, which receives this
		// manager, can read it when it runs.
		this.adText  = text;
		if(this.useNative == false) {
			if(activity != null) {
				activity.runOnUiThread(new InterstitialLoader(this));
			}
		}else {
			if(this.nativeActivity != null) {
				this.nativeActivity.runOnUiThread(new InterstitialLoader2(this));
			}}}
	public int getHeight() {
		return height;
	}
	public void pauseBanners() {
		if(this.useNative == false) {
			if(activity != null) {
				activity.runOnUiThread(new PauseAdsRunnable(this));
			}
		}else {
			if(this.nativeActivity != null) {
				this.nativeActivity.runOnUiThread(new PauseAllAdsRunnable(this));
			}}}
	public void resumeBanners() {
		if(this.useNative == false) {
			if(activity != null) {
				activity.runOnUiThread(new ResumeAdsRunnable(this));
			}
		}else {
			if(this.nativeActivity != null) {
				this.nativeActivity.runOnUiThread(new ResumeRunnable(this));
			}}}}
