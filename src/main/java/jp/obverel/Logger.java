package jp.obverel;

import android.util.Log;

/**
 * Writes to the Android debug log only when the app is flagged debuggable.
 */
public class Logger
{
	public static void log(String msg)
	{
		if (GameRenderer.isDebuggable())
			Log.d("Taro-Debug", msg);
	}
}
