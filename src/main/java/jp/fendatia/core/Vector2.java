package jp.fendatia.core;

/**
 * One node of the evaluator's split: a shape code and its first tile; both start at 0.
 */
public class Vector2
{
	public int shape;
	public int tile;

	public Vector2()
	{
		
	}
}
