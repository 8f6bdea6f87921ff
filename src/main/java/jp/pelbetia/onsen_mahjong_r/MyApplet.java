/*
 * Main game activity: it hands a new MahjongApplication to GameActivity, offers an exit call and a
 * network check, passes activity results on to GooglePlayHelper and sends the back key to a scene
 * reset.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import jp.obverel.GameActivity;

public class MyApplet extends GameActivity
{
	public MyApplet()
	{
		super(new MahjongApplication());
	}



	public void exitApp()
	{
		super.finish();
	}



	public boolean isNetworkAvailable()
	{
	    ConnectivityManager cm;
	    cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // False when there is no active network or when it is not connected.
	    return null != netInfo && netInfo.isConnected();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on first; connect2 then runs only for request code 9001 with
		// RESULT_OK.
		GooglePlayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9001 && resultCode == RESULT_OK)
		{
			GooglePlayHelper.getInstance().connect2();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back resets the scene and returns false, so the key is not reported as handled; every
		// other key goes to GameActivity.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			((MahjongApplication) getRenderer()).resetScene();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
