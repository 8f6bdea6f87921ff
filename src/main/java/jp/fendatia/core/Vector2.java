package jp.fendatia.core;

/**
 * Plain integer pair whose fields start at 0.
 */
public class Vector2
{
	public int horizontal;
	public int vertical;

	public Vector2()
	{
		
	}
}
