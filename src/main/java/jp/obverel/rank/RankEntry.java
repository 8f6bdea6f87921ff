package jp.obverel.rank;

/**
 * Mutable record of two counts, a label and four int values.
 */
public class RankEntry
{
	public int count;
	public int total;
	public int[] values;
	public String label;
	
	public RankEntry()
	{
		values = new int[4];
	}
}
