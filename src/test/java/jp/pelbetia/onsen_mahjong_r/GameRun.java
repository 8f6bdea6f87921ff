package jp.pelbetia.onsen_mahjong_r;

import java.lang.reflect.Field;

import jp.obverel.GameDriver;
import jp.obverel.Rect;

/**
 * The game started from MyApplet under the GameDriver host, with what a test reads of it: the scene
 * GameController shows (printed as it switches) and the layout's tap points.
 */
public class GameRun extends GameDriver<MyApplet>
{
	private int shownScene = -1;

	public GameRun()
	{
		super(MyApplet.class);
	}

	public GameController controller()
	{
		return (GameController) field(renderer(), "scene");
	}

	public GameContext context()
	{
		return (GameContext) field(controller(), "gameContext");
	}

	public Scene scene(int n)
	{
		return ((Scene[]) field(controller(), "scenes"))[n];
	}

	static Object field(Object owner, String name)
	{
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean frame()
	{
		boolean drawn = super.frame();
		GameController game = drawn ? controller() : null;
		if (game != null && game.getScene() != shownScene) {
			shownScene = game.getScene();
			System.out.println("scene " + shownScene + ": " + scene(shownScene).getClass().getSimpleName());
		}
		return drawn;
	}

	/** Runs frames until GameController shows scene n; fails after maxFrames. */
	public void untilScene(int n, int maxFrames)
	{
		for (int i = 0; i < maxFrames; i++) {
			if (!frame())
				throw new AssertionError("no frame requested, scene " + shownScene);
			if (controller() != null && controller().getScene() == n)
				return;
		}
		throw new AssertionError("scene " + n + " not reached, still on " + shownScene);
	}

	/** Taps the middle of layout entry i. */
	public void tapEntry(int i)
	{
		Rect r = context().getResources().getEntry(i);
		tap(r.x + r.width / 2, r.y + r.height / 2);
	}
}
