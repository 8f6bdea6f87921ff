package jp.fendatia.core;

/**
 * Eight int lanes and a total, either zeroed or copied from another Tally into a new array.
 */
public class Tally
{
	public Tally()
	{
		this.lanes = new int[8];
		
		for (int i = 0; i < 8; ++i)
		{
			lanes[i] = 0;
		}
		
		total = 0;
	}
	
	public Tally(Tally source)
	{
		this.lanes = new int[8];

		for (int i = 0; i < 8; ++i)
		{
			this.lanes[i] = source.lanes[i];
		}

		this.total = source.total;
	}

	public int[] lanes;
	public int total;
}
