/*
 * Returns milliseconds since boot, not counting deep sleep, from Android's uptime clock.
 */
package jp.obverel;

import android.os.SystemClock;

public class Clock {
	public static long getUptimeMillis(){
		return SystemClock.uptimeMillis();
	}
}
