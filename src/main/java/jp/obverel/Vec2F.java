package jp.obverel;

/**
 * Mutable float 2D vector whose fields start at zero.
 */
public class Vec2F
{
	public float x = 0;
	public float y = 0;
}
