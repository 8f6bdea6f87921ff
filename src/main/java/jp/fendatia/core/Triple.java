package jp.fendatia.core;

/**
 * Mutable holder of three int values, each starting at zero.
 */
public class Triple
{
	public Triple()
	{
		
	}
	
	public int first;
	public int second;
	public int third;
}
