package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: `mvn -B test -Dtest=StartTest` runs MyApplet through the loader to the title and the menu, printing each scene. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	private GameRun game;

	@After
	public void finish()
	{
		game.finish();
	}

	@Test
	public void theLoaderHandsOverToTheTitleAndATapReachesTheMenu()
	{
		game = new GameRun();
		// Counts the atlas slots holding a loaded image; the count is only printed, so a partial
		// load does not fail the test here.
		game.untilScene(1, 300);
		ImageBank images = game.context().getTileAtlas();
		int loaded = 0;
		for (int i = 0; i < 522; i++)
			if (images.getImage(i).getWidth() > 0)
				loaded++;
		System.out.println("loaded: layout, font, sounds and " + loaded + " images");
		assertEquals(800, images.getImage(494).getWidth()); // title_bg
		assertTrue(game.context().getTextRenderer().getLineHeight() > 0);

		// Comes after the title asserts, so a failed load stops the test before any tap.
		game.toMenu();
	}
}
