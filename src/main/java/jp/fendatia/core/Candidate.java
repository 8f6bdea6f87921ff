package jp.fendatia.core;

/** One winning tile after a discard, as MahjongTable.tryDiscard fills it. */
public class Candidate
{
	public int tile;
	public int hu;
	public int fan;
	public int tensu;
	public long yakuBits;
	/** Set when checkCpkLite finds a winning tile among the seat's discards (furiten). */
	public boolean furiten;
}
