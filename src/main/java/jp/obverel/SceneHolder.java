package jp.obverel;

/**
 * Owns the single TouchInput that touches are recorded into and the game reads on each update.
 */
public class SceneHolder
{
	private TouchInput state;
	
	public SceneHolder()
	{
		state = new TouchInput();
	}
	
	public TouchInput getState() {return state;}
}
