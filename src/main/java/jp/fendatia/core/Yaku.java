package jp.fendatia.core;

/** One yaku of a scored hand: its id, its han and, for a yakuman, 1 (single) or 2 (double). */
public class Yaku
{
	public Yaku()
	{
		
	}
	
	/**
	 * Copies the three ints field by field; a null source throws NullPointerException.
	 */
	public Yaku(Yaku source)
	{
		this.id = source.id;
		this.han = source.han;
		this.yakumanCount = source.yakumanCount;
	}
	
	public int id;
	public int han;
	public int yakumanCount;
}
