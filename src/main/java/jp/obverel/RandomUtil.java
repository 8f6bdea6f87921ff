/*
 * Maps a fresh Random's int into the range min to max-1 using its absolute value and a remainder.
 */
package jp.obverel;

import java.util.Random;

public class RandomUtil {
	public static int randomRange(int min, int max) {
		int rnd = new Random().nextInt();

		if (rnd < 0) {
			rnd *= -1;
		}

		// For example, rnd 17, min 2, max 5: 17 % 3 + 2 = 4. If max equals min, this divides by
		// zero.
		rnd = rnd % (max - min) + min;
		return rnd;
	}
}
