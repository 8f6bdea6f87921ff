package jp.obverel.random;

import jp.obverel.RandomUtil;

/**
 * Shuffles an int array in place, swapping each index i with i + j where j comes from
 * RandomUtil.randomRange(0, length - i); also exposes a fixed seed.
 */
public class Randomizer
{
	private static int seed = 0x12345678;
	
	private static int stateB = 0;
	private static int stateC = 0;
	
	public static int getSeed()
	{
		return seed;
	}
	
	public static int[] shuffle(int[] array, int length)
	{
		int i, j, temp;
		
		for (i = 0; i < length; ++i)
		{
			j = RandomUtil.randomRange(0, length - i);
			temp = array[i];
			array[i] = array[i + j];
			array[j + i] = temp;
		}

		return array;
	}
}
