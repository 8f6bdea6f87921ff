// Stand-in for Google Play Services (not the real library): called members only, so the game builds and runs without it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** A failed connection with no resolution. */
public class ConnectionResult
{
	public int getErrorCode()
	{
		// 0 is SUCCESS in the real class.
		return 0;
	}

	public boolean hasResolution()
	{
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		throw new IntentSender.SendIntentException("no resolution");
	}
}
