package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import jp.obverel.ActivityHolder;
import jp.obverel.DataSerializable;
import jp.obverel.GameDriver;
import jp.obverel.Point2;
import jp.obverel.Texture;

/**
 * The game started from MyApplet under the GameDriver host, with what a test reads of it: the scene
 * GameController shows (printed as it switches) and the layout's tap points.
 */
public class GameRun extends GameDriver<MyApplet>
{
	/**
	 * Starts below any scene index so the first drawn frame always prints its scene. Scene numbers
	 * index the scenes array and are never negative.
	 */
	private int shownScene = -1;

	public GameRun()
	{
		super(MyApplet.class);
	}

	public GameController controller()
	{
		// All reads go through reflection on private field names. A renamed field fails only when
		// the test runs, as an AssertionError.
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
			// getDeclaredField sees only fields declared on the owner's runtime class, not on its
			// superclasses.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			// Wrapped so that a missing or inaccessible field fails the test like an assertion,
			// not as a checked exception.
			throw new AssertionError(e);
		}
	}

	static int get(Object owner, String field)
	{
		// Unboxing cast. It throws ClassCastException if the field is not an Integer, and
		// NullPointerException if it is null.
		return (Integer) field(owner, field);
	}

	/** Saves a store to its slot's file through the game's SaveManager, as an earlier session would have. */
	static void seed(int slot, DataSerializable store)
	{
		// Seeding runs before any GameRun is created, so the application context is set here
		// before SaveManager is used.
		ActivityHolder.setContext(RuntimeEnvironment.getApplication());
		SaveManager saves = new SaveManager();
		saves.setHandler(slot, store);
		saves.save2(slot);
	}

	/** Reads a slot's file back into a store through the game's SaveManager. */
	static <T extends DataSerializable> T load(int slot, T store)
	{
		SaveManager saves = new SaveManager();
		saves.setHandler(slot, store);
		saves.load2(slot);
		return store;
	}

	/**
	 * The game started for a player with two characters open: a fresh player has one and free play locked, so a
	 * second one is opened in mahjong_point.dat first.
	 */
	static GameRun withTwoOpenCharacters()
	{
		MahjongPointData points = new MahjongPointData();
		points.setCharaOpen(2, true);
		seed(7, points);
		return new GameRun();
	}

	@Override
	public boolean frame()
	{
		boolean drawn = super.frame();
		// The controller is read only after a drawn frame, and it can still be null then. The
		// scene is printed once for each switch, not every frame.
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
			// With no frame requested, further waiting cannot change the scene, so the wait fails
			// at once instead of using up maxFrames.
			if (!frame())
				throw new AssertionError("no frame requested, scene " + shownScene);
			// controller() is null until the renderer holds its scene.
			if (controller() != null && controller().getScene() == n)
				return;
		}
		throw new AssertionError("scene " + n + " not reached, still on " + shownScene);
	}

	/** Runs frames until done holds; fails after maxFrames. */
	public void until(BooleanSupplier done, int maxFrames)
	{
		// done is checked before each frame, so no frame runs if it already holds. The assertion
		// rechecks it after the last frame.
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
			frames(1);
		assertTrue("state not reached", done.getAsBoolean());
	}

	public Point2 point(int p)
	{
		return context().getResources().getPoint(p);
	}

	/** Taps the centre point of layout entry p (a menu card, TextFadeActor). */
	public void tapPoint(int p)
	{
		Point2 at = point(p);
		tap(at.x, at.y);
	}

	/** Taps the middle of image i drawn with its top left at `at` (a Button's hit area). */
	public void tapImageAt(Point2 at, int i)
	{
		Texture image = context().getTileAtlas().getImage(i);
		// Integer halves: a 101x40 image at 10,20 is tapped at 60,40.
		tap(at.x + image.getWidth() / 2, at.y + image.getHeight() / 2);
	}

	/** Taps the middle of image i drawn with its top left at layout point p. */
	public void tapImageAt(int p, int i)
	{
		tapImageAt(point(p), i);
	}

	/** Waits for a SeatScene dialog to slide in, then taps its button at layout point 135 + point, sized as its image. */
	public void tapDialogButton(Object dialog, int point, int image)
	{
		until(() -> get(dialog, "state") == 1, 200);
		Point2 panel = point(135);
		Point2 at = point(point);
		// Button points are offsets from the panel's top left: panel 100,50 plus button 20,30
		// gives 120,80.
		tapImageAt(new Point2(panel.x + at.x, panel.y + at.y), image);
	}

	/** From the start to the title waiting for its tap. */
	public void toTitle()
	{
		untilScene(1, 300);
		frames(30);
		until(() -> get(scene(1), "phase") == 2, 200);
	}

	/** From the start: the title, its tap, then the menu with its cards settled. */
	public GameScene3 toMenu()
	{
		toTitle();
		tap(400, 300);
		untilScene(2, 300);
		GameScene3 menu = (GameScene3) scene(2);
		until(() -> get(menu, "state") == 2, 200);
		return menu;
	}

	/** From the free-play setup, idle: the rules (scene 4), a row set to its first choice, back to the setup, idle. */
	public void chooseFirstRuleChoice(int row)
	{
		StageScene stage = (StageScene) scene(3);
		tapImageAt(45, 30);
		untilScene(4, 100);
		GameScene rules = (GameScene) scene(4);
		until(() -> get(rules, "phase") == 2, 100);
		Point2 at = point(62 + row); // GameScene's rule rows, 347x77
		// The centre of the row: 173 and 38 px in from its top left.
		tap(at.x + 347 / 2, at.y + 77 / 2);
		until(() -> get(rules, "phase") == 6, 100);
		Point2 panel = point(row == 1 ? 72 : 74); // the points row has the full panel, the others one column
		Point2 grid = point(76);
		tapImageAt(new Point2(panel.x + grid.x, panel.y + grid.y), 213);
		until(() -> get(rules, "phase") == 2, 100);
		tapImageAt(39, 0);
		untilScene(3, 100);
		until(() -> get(stage, "mode") == 2, 200);
	}

	/**
	 * From the start to the dealt table: the menu, card 0, the given rule rows set to their first choice in the
	 * setup, Decide, the loader, the dice and the deal.
	 */
	public GameState2 freePlayToTable(int... firstChoiceRows)
	{
		toMenu();
		tapPoint(24);
		untilScene(3, 300);
		StageScene stage = (StageScene) scene(3);
		until(() -> get(stage, "mode") == 2, 200);
		for (int row : firstChoiceRows)
			chooseFirstRuleChoice(row);
		tapImageAt(40, 10); // Decide (StageScene buttons[1])
		untilScene(0, 300);
		// The loader (scene 0) comes between the setup and the table, so the table gets the larger
		// budget.
		untilScene(5, 600);
		GameState2 state = (GameState2) field(scene(5), "gameState");
		// Waits by phase, not by scene, because the table is already scene 5 before the deal.
		// frame()'s result is ignored here, and the loop stops after 1000 frames.
		for (int f = 0; get(state, "phase") != 4; f++) {
			assertTrue("no deal, phase " + get(state, "phase"), f < 1000);
			frame();
		}
		return state;
	}
}
