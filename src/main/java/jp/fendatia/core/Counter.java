/*
 * Plain holder of five int fields, with a field-by-field copy constructor usable only inside its
 * package.
 */
package jp.fendatia.core;

public class Counter
{
	public Counter()
	{
		
	}
	
	Counter(Counter source)
	{
		this.kind = source.kind;
		this.firstTile = source.firstTile;
		this.fu = source.fu;
		this.completedByWin = source.completedByWin;
		this.meldIndex = source.meldIndex;
	}
	
	public int kind;
	public int firstTile;
	public int fu;
	public int completedByWin;
	public int meldIndex;
}
