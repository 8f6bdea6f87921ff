package jp.obverel;

/**
 * Mutable integer rectangle, zero by default. contains uses strict comparisons, so a point on any
 * edge counts as outside.
 */
public class Rect
{
	public Rect()
	{
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
	
	public Rect (Rect copy)
	{
		x = copy.x;
		y = copy.y;
		width = copy.width;
		height = copy.height;
	}
	
	public int x, y, width, height;
	
	public boolean contains(Point2 pt)
	{
		return pt.x > x && pt.x < x + width && pt.y > y && pt.y < y + height;
	}
}
