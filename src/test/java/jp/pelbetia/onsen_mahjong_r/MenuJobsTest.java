package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

import jp.obverel.ActivityHolder;
import jp.obverel.DataSerializable;
import jp.obverel.Point2;

/** The menu's jobs from the start: free-play setup and its rules, rules help, records, options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest
{
	private GameRun game;

	@After
	public void finish()
	{
		game.finish();
	}

	/** Saves a store to its slot's file through the game's SaveManager, as an earlier session would have. */
	private static void seed(int slot, DataSerializable store)
	{
		ActivityHolder.setContext(RuntimeEnvironment.getApplication());
		SaveManager saves = new SaveManager();
		saves.setHandler(slot, store);
		saves.save2(slot);
	}

	/** Reads a slot's file back into a store through the game's SaveManager. */
	private static <T extends DataSerializable> T load(int slot, T store)
	{
		SaveManager saves = new SaveManager();
		saves.setHandler(slot, store);
		saves.load2(slot);
		return store;
	}

	/** Title, then the menu with its cards settled. */
	private GameScene3 startToMenu()
	{
		game = new GameRun();
		game.untilScene(1, 300);
		game.frames(30);
		tap(400, 300);
		game.untilScene(2, 300);
		GameScene3 menu = (GameScene3) game.scene(2);
		until(() -> is(menu, "state", 2), 200);
		return menu;
	}

	private void until(BooleanSupplier done, int maxFrames)
	{
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
			game.frames(1);
		assertTrue("state not reached", done.getAsBoolean());
	}

	private static boolean is(Object owner, String field, int value)
	{
		return (Integer) GameRun.field(owner, field) == value;
	}

	private Point2 point(int entry)
	{
		return game.context().getResources().getPoint(entry);
	}

	private void tap(int x, int y)
	{
		game.tap(x, y);
	}

	/** Taps the point of layout entry i (the centre of a menu card). */
	private void tapEntry(int i)
	{
		Point2 p = point(i);
		tap(p.x, p.y);
	}

	/** Taps the middle of image `image` drawn with its top left at p (a Button's hit area). */
	private void tapImage(Point2 p, int image)
	{
		jp.obverel.Texture t = game.context().getTileAtlas().getImage(image);
		tap(p.x + t.getWidth() / 2, p.y + t.getHeight() / 2);
	}

	/** Taps a button and waits for the scene to go busy and come back to idle. */
	private void tapAndSettle(Point2 p, int image, BooleanSupplier idle)
	{
		tapImage(p, image);
		until(() -> !idle.getAsBoolean(), 10);
		until(idle, 200);
	}

	@Test
	public void freePlayStaysLockedForANewPlayerWithOneCharacter()
	{
		GameScene3 menu = startToMenu();
		tapEntry(24);
		game.frames(30);
		assertEquals(2, game.controller().getScene());
		assertTrue(is(menu, "state", 2));
	}

	@Test
	public void freePlaySetupChangesOpponentLevelCharacterAndRulesThenGoesBack()
	{
		// A player past 8000 onsen points has characters 3, 2 and 0 open (MahjongPointData.awardRewards).
		MahjongPointData points = new MahjongPointData();
		points.setCharaOpen(2, true);
		points.setCharaOpen(0, true);
		seed(7, points);

		startToMenu();
		tapEntry(24);
		game.untilScene(3, 200);
		StageScene stage = (StageScene) game.scene(3);
		BooleanSupplier idle = () -> is(stage, "mode", 2);
		until(idle, 200);

		// Opponent: right, left, then the random shuffle, which lands on an open character.
		int first = StageScene.getSelectedIndex();
		tapAndSettle(point(42), 9, idle);
		assertEquals((first + 1) % StageScene.getCharacterCount(), StageScene.getSelectedIndex());
		tapAndSettle(point(41), 8, idle);
		assertEquals(first, StageScene.getSelectedIndex());
		tapAndSettle(point(46), 28, idle);
		assertTrue(StageScene.getSlotEnabled()[StageScene.getSlotIndexes()[StageScene.getSelectedIndex()]]);

		// Own character: the embedded selector, one step right (character 2), decide.
		Object selector = GameRun.field(stage, "slotSelector");
		tapImage(point(47), 26);
		until(() -> is(selector, "phase", 2), 200);
		tapAndSettle(point(42), 9, () -> is(selector, "phase", 2));
		tapImage(point(40), 10);
		until(idle, 200);
		FreePlayData free = (FreePlayData) GameRun.field(game.controller(), "freeData");
		assertEquals(2, free.getSelected());
		for (int i = 0; i < StageScene.getCharacterCount(); i++)
			assertNotEquals(2, StageScene.getSlotIndexes()[i]);

		// Rules (scene 4): the points row set to its first choice (table fee 150), back to scene 3.
		GameSettings rules = (GameSettings) GameRun.field(game.controller(), "ruleData");
		tapImage(point(45), 30);
		game.untilScene(4, 100);
		GameScene ruleScene = (GameScene) game.scene(4);
		until(() -> is(ruleScene, "phase", 2), 100);
		Point2 row = point(63);
		tap(row.x + 347 / 2, row.y + 77 / 2);
		until(() -> is(ruleScene, "phase", 6), 100);
		Point2 panel = point(72);
		Point2 grid = point(76);
		tapImage(new Point2(panel.x + grid.x, panel.y + grid.y), 213);
		until(() -> is(ruleScene, "phase", 2), 100);
		assertEquals(0, rules.getPointPair());
		tapImage(point(39), 0);
		game.untilScene(3, 100);
		until(idle, 200);
		assertEquals(0, rules.getPointPair());
		assertEquals(4, GameRun.field(stage, "portraitIndex")); // the 150 fee board

		// CPU level: + then -.
		int level = (Integer) GameRun.field(stage, "charaPosition");
		tapImage(point(43), 24);
		assertEquals(level + 1, GameRun.field(stage, "charaPosition"));
		tapImage(point(44), 13);
		assertEquals(level, GameRun.field(stage, "charaPosition"));

		// Back to the menu.
		tapImage(point(39), 0);
		game.untilScene(2, 200);
	}

	@Test
	public void rulesHelpShowsItsThreePagesScrolled()
	{
		startToMenu();
		tapEntry(26);
		game.untilScene(9, 200);
		RulesScene rules = (RulesScene) game.scene(9);
		RuleScreen page = (RuleScreen) GameRun.field(rules, "pageView");
		until(() -> is(rules, "state", 2), 200);
		for (int i = 0; i < 3; i++) {
			int shown = 5 + i;
			tapEntry(78 + i);
			until(() -> is(rules, "state", shown), 200);
			assertEquals(i, GameRun.field(page, "mode"));
			Point2 list = point(86);
			drag(list.x + 100, list.y + 360, list.y + 60);
			// The yaku list is longer than the panel; the yakuman and rules lists fit it whole (16 px glyphs).
			assertEquals(i == 1, page.getOffset() > 0);
			tapImage(point(77), 0);
			until(() -> is(rules, "state", 2), 200);
		}
		tapImage(point(77), 0);
		game.untilScene(2, 200);
	}

	@Test
	public void recordsTurnTheirPagesAndCycleTheSortedLists()
	{
		// A player whose free games scored yaku 7 twice and yaku 3 once.
		PlayStatistics stats = new PlayStatistics();
		stats.incrementFreeYakuCount(3);
		stats.incrementFreeYakuCount(7);
		stats.incrementFreeYakuCount(7);
		seed(5, stats);

		startToMenu();
		tapEntry(28);
		game.untilScene(10, 200);
		OnsenMahjongScene records = (OnsenMahjongScene) game.scene(10);
		BooleanSupplier idle = () -> is(records, "state", 8);
		until(() -> is(records, "state", 2), 200);
		tapEntry(119); // free mode
		until(idle, 200);
		assertEquals(1, GameRun.field(records, "side"));

		// Page 2: the four score lists, cycled by the sort button.
		tapAndSettle(point(95), 181, idle);
		assertEquals(2, GameRun.field(records, "side"));
		tapImage(point(97), 198);
		assertEquals(1, GameRun.field(records, "selectedIndex"));
		ScoreBoardView[] lists = (ScoreBoardView[]) GameRun.field(records, "panels");
		assertEquals(4, GameRun.field(lists[1], "mode"));

		// Page 3: yaku ranked by count, then back to page 2 and out to the menu.
		tapAndSettle(point(95), 181, idle);
		assertEquals(3, GameRun.field(records, "side"));
		ScoreBoardView ranks = (ScoreBoardView) GameRun.field(records, "rightPanel");
		assertEquals(7, ((int[]) GameRun.field(ranks, "indexes"))[0]);
		assertEquals(3, ((int[]) GameRun.field(ranks, "indexes"))[1]);
		assertEquals(2, ((int[]) GameRun.field(ranks, "rankOf"))[1]);
		tapAndSettle(point(96), 181, idle);
		assertEquals(2, GameRun.field(records, "side"));
		tapImage(point(39), 0);
		until(() -> is(records, "state", 2), 200);

		// Arcade: its board page and its yaku ranking.
		tapEntry(120);
		until(idle, 200);
		assertEquals(1, GameRun.field(records, "side"));
		tapAndSettle(point(95), 181, idle);
		assertEquals(3, GameRun.field(records, "side"));
		assertEquals(1, GameRun.field(ranks, "mode"));
		tapImage(point(39), 0);
		until(() -> is(records, "state", 2), 200);
		tapImage(point(39), 0);
		game.untilScene(2, 200);
	}

	@Test
	public void optionsToggleAndSaveTheSettingsAndResetAllData()
	{
		// A player with 5000 onsen points and 7 free games played.
		MahjongPointData points = new MahjongPointData();
		points.setPoints(5000);
		points.setCharaOpen(2, true);
		seed(7, points);
		PlayStatistics stats = new PlayStatistics();
		stats.setFreePlayCount(7);
		seed(5, stats);

		startToMenu();
		tapEntry(29);
		game.untilScene(11, 200);
		GameStateMachine options = (GameStateMachine) GameRun.field(game.scene(11), "game");
		BooleanSupplier idle = () -> is(options, "state", 2);
		until(idle, 200);
		for (int entry = 198; entry <= 200; entry++) {
			tapEntry(entry);
			until(() -> !idle.getAsBoolean(), 10);
			until(idle, 100);
		}
		GameSettings2 settings = load(6, new GameSettings2());
		assertFalse(settings.isBgmOn());
		assertFalse(settings.isSeOn());
		assertEquals(0, settings.getTouchType());

		// Reset all data: confirm Yes, then the OK of the done message.
		SeatScene dialog = (SeatScene) GameRun.field(options, "dialog");
		tapEntry(201);
		until(() -> is(options, "state", 4) && is(dialog, "state", 1), 200);
		Point2 window = point(135);
		Point2 yes = point(139);
		tapImage(new Point2(window.x + yes.x, window.y + yes.y), 509);
		until(() -> is(options, "state", 5) && is(dialog, "state", 1), 200);
		Point2 ok = point(138);
		tapImage(new Point2(window.x + ok.x, window.y + ok.y), 505);
		until(idle, 200);
		assertEquals(1200, load(7, points).getPoints());
		assertEquals(1, points.countOpenCharas());
		assertEquals(0, load(5, stats).getFreePlayCount());

		tapImage(point(202), 0);
		game.untilScene(2, 200);
	}

	private void drag(int x, int fromY, int toY)
	{
		game.touch(MotionEvent.ACTION_DOWN, x, fromY);
		game.frames(2);
		for (int y = fromY; y > toY; y -= 30) {
			game.touch(MotionEvent.ACTION_MOVE, x, y);
			game.frames(1);
		}
		game.touch(MotionEvent.ACTION_UP, x, toY);
		game.frames(2);
	}
}
