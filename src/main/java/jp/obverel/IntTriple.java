package jp.obverel;

/**
 * Plain mutable holder for three ints, all starting at zero.
 */
public class IntTriple
{
	public int x = 0;
	public int y = 0;
	public int z = 0;
}
