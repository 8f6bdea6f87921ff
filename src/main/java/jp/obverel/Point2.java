package jp.obverel;

/**
 * Mutable integer 2D point with zero, explicit and copy constructors.
 */
public class Point2
{
	public Point2()
	{
		x = 0;
		y = 0;
	}
	
	public Point2(int x_, int y_)
	{
		x = x_;
		y = y_;
	}
	
	public Point2(Point2 copy)
	{
		x = copy.x;
		y = copy.y;
	}
	
	public int x, y;
}
