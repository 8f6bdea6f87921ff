package jp.obverel;

/**
 * Mutable integer width and height, zero by default, with a copy constructor.
 */
public class Size
{
	public Size()
	{
		width = 0;
		height = 0;
	}
	
	public Size(Size copy)
	{
		width = copy.width;
		height = copy.height;
	}
	
	public int width, height;
}
