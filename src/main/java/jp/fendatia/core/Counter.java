package jp.fendatia.core;

public class Counter
{
	public Counter()
	{
		
	}
	
	/**
	 * Package-private copy constructor that copies all five fields; it is used by the GameState
	 * copy.
	 */
	Counter(Counter source)
	{
		this.primary = source.primary;
		this.secondary = source.secondary;
		this.tertiary = source.tertiary;
		this.quaternary = source.quaternary;
		this.quinary = source.quinary;
	}
	
	public int primary;
	public int secondary;
	public int tertiary;
	public int quaternary;
	public int quinary;
}
