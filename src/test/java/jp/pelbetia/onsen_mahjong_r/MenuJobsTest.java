package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static jp.pelbetia.onsen_mahjong_r.GameRun.get;
import static jp.pelbetia.onsen_mahjong_r.GameRun.load;
import static jp.pelbetia.onsen_mahjong_r.GameRun.seed;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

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

	private static boolean is(Object owner, String field, int value)
	{
		// Both sides are ints, so == compares values, not Integer identity.
		return get(owner, field) == value;
	}

	/** Taps a button at layout point p and waits for the scene to go busy and come back to idle. */
	private void tapAndSettle(int p, int image, BooleanSupplier idle)
	{
		game.tapImageAt(p, image);
		// Waits first for the scene to leave idle. Otherwise the idle wait could pass on the state
		// from before the tap took effect.
		game.until(() -> !idle.getAsBoolean(), 10);
		game.until(idle, 200);
	}

	@Test
	public void freePlayStaysLockedForANewPlayerWithOneCharacter()
	{
		game = new GameRun();
		GameScene3 menu = game.toMenu();
		game.tapPoint(24);
		// Thirty frames with no switch: the tap on card 24 leaves the menu on scene 2 and idle.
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

		game = new GameRun();
		game.toMenu();
		game.tapPoint(24);
		game.untilScene(3, 200);
		StageScene stage = (StageScene) game.scene(3);
		BooleanSupplier idle = () -> is(stage, "mode", 2);
		game.until(idle, 200);

		// Opponent: right, left, then the random shuffle, which lands on an open character.
		int first = StageScene.getSelectedIndex();
		tapAndSettle(42, 9, idle);
		// Wraps: with 4 characters, index 3 goes right to 0.
		assertEquals((first + 1) % StageScene.getCharacterCount(), StageScene.getSelectedIndex());
		tapAndSettle(41, 8, idle);
		assertEquals(first, StageScene.getSelectedIndex());
		tapAndSettle(46, 28, idle);
		// The selected index goes through the slot indexes into the enabled table.
		assertTrue(StageScene.getSlotEnabled()[StageScene.getSlotIndexes()[StageScene.getSelectedIndex()]]);

		// Own character: the embedded selector, one step right (character 2), decide.
		Object selector = GameRun.field(stage, "slotSelector");
		game.tapImageAt(47, 26);
		game.until(() -> is(selector, "phase", 2), 200);
		// The selector's right arrow is the same point and image as the setup's. Its idle state is
		// its own phase 2.
		tapAndSettle(42, 9, () -> is(selector, "phase", 2));
		game.tapImageAt(40, 10);
		game.until(idle, 200);
		FreePlayData free = (FreePlayData) GameRun.field(game.controller(), "freeData");
		assertEquals(2, free.getSelected());
		// The player's own character is removed from the opponent slots.
		for (int i = 0; i < StageScene.getCharacterCount(); i++)
			assertNotEquals(2, StageScene.getSlotIndexes()[i]);

		// CPU level: + before a visit to the rules (scene 4), where the points row is set to its first choice
		// (table fee 150); the level is kept over the visit, then -.
		int level = (Integer) GameRun.field(stage, "charaPosition");
		game.tapImageAt(43, 24);
		// + changes the level at once, without a busy phase. The int is boxed and compared by
		// equals, so the field must hold an Integer.
		assertEquals(level + 1, GameRun.field(stage, "charaPosition"));
		GameSettings rules = (GameSettings) GameRun.field(game.controller(), "ruleData");
		game.chooseFirstRuleChoice(1);
		assertEquals(0, rules.getPointPair());
		assertEquals(4, GameRun.field(stage, "portraitIndex")); // the 150 fee board
		assertEquals(level + 1, GameRun.field(stage, "charaPosition"));
		game.tapImageAt(44, 13);
		assertEquals(level, GameRun.field(stage, "charaPosition"));

		// Back to the menu.
		game.tapImageAt(39, 0);
		game.untilScene(2, 200);
	}

	@Test
	public void rulesHelpShowsItsThreePagesScrolled()
	{
		game = new GameRun();
		game.toMenu();
		game.tapPoint(26);
		game.untilScene(9, 200);
		RulesScene rules = (RulesScene) game.scene(9);
		RuleScreen page = (RuleScreen) GameRun.field(rules, "pageView");
		game.until(() -> is(rules, "state", 2), 200);
		for (int i = 0; i < 3; i++) {
			// Page i shows as state 5 + i (0 -> 5, 2 -> 7). It is copied to a local because the
			// lambda needs an effectively final value.
			int shown = 5 + i;
			game.tapPoint(78 + i);
			game.until(() -> is(rules, "state", shown), 200);
			assertEquals(i, GameRun.field(page, "mode"));
			Point2 list = game.point(86);
			// Drags 300 px up, starting 360 px below the list's point.
			drag(list.x + 100, list.y + 360, list.y + 60);
			// The yaku list is longer than the panel; the yakuman and rules lists fit it whole (16 px glyphs).
			assertEquals(i == 1, page.getOffset() > 0);
			game.tapImageAt(77, 0);
			game.until(() -> is(rules, "state", 2), 200);
		}
		game.tapImageAt(77, 0);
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

		game = new GameRun();
		game.toMenu();
		game.tapPoint(28);
		game.untilScene(10, 200);
		OnsenMahjongScene records = (OnsenMahjongScene) game.scene(10);
		// State 8 is the page view at rest, state 2 the choice of mode.
		BooleanSupplier idle = () -> is(records, "state", 8);
		game.until(() -> is(records, "state", 2), 200);
		game.tapPoint(119); // free mode
		game.until(idle, 200);
		assertEquals(1, GameRun.field(records, "side"));

		// Page 2: the four score lists, cycled by the sort button.
		tapAndSettle(95, 181, idle);
		assertEquals(2, GameRun.field(records, "side"));
		game.tapImageAt(97, 198);
		// The sort button acts at once: list 1 becomes the selected one, in mode 4.
		assertEquals(1, GameRun.field(records, "selectedIndex"));
		ScoreBoardView[] lists = (ScoreBoardView[]) GameRun.field(records, "panels");
		assertEquals(4, GameRun.field(lists[1], "mode"));

		// Page 3: yaku ranked by count, then back to page 2 and out to the menu.
		tapAndSettle(95, 181, idle);
		assertEquals(3, GameRun.field(records, "side"));
		ScoreBoardView ranks = (ScoreBoardView) GameRun.field(records, "rightPanel");
		// Sorted by count: yaku 7 (two) before yaku 3 (one), and the second entry is ranked 2.
		assertEquals(7, ((int[]) GameRun.field(ranks, "indexes"))[0]);
		assertEquals(3, ((int[]) GameRun.field(ranks, "indexes"))[1]);
		assertEquals(2, ((int[]) GameRun.field(ranks, "rankOf"))[1]);
		// Point 96 turns back one page, as 95 turns forward.
		tapAndSettle(96, 181, idle);
		assertEquals(2, GameRun.field(records, "side"));
		game.tapImageAt(39, 0);
		game.until(() -> is(records, "state", 2), 200);

		// Arcade: its board page and its yaku ranking.
		game.tapPoint(120);
		game.until(idle, 200);
		assertEquals(1, GameRun.field(records, "side"));
		tapAndSettle(95, 181, idle);
		// In arcade mode one turn goes from page 1 straight to page 3.
		assertEquals(3, GameRun.field(records, "side"));
		assertEquals(1, GameRun.field(ranks, "mode"));
		game.tapImageAt(39, 0);
		game.until(() -> is(records, "state", 2), 200);
		game.tapImageAt(39, 0);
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

		game = new GameRun();
		game.toMenu();
		game.tapPoint(29);
		game.untilScene(11, 200);
		GameStateMachine options = (GameStateMachine) GameRun.field(game.scene(11), "game");
		BooleanSupplier idle = () -> is(options, "state", 2);
		game.until(idle, 200);
		// Entries 198 to 200 are toggled one at a time. Each must go busy and come back idle
		// before the next tap.
		for (int entry = 198; entry <= 200; entry++) {
			game.tapPoint(entry);
			game.until(() -> !idle.getAsBoolean(), 10);
			game.until(idle, 100);
		}
		// Read back from slot 6's file, so the toggles must have been saved, not only changed in
		// memory.
		GameSettings2 settings = load(6, new GameSettings2());
		assertFalse(settings.isBgmOn());
		assertFalse(settings.isSeOn());
		assertEquals(0, settings.getTouchType());

		// Reset all data: confirm Yes, then the OK of the done message.
		SeatScene dialog = (SeatScene) GameRun.field(options, "dialog");
		game.tapPoint(201);
		// State 4 is the confirmation and 5 the done message. Each waits for the dialog to finish
		// sliding in.
		game.until(() -> is(options, "state", 4) && is(dialog, "state", 1), 200);
		game.tapDialogButton(dialog, 139, 509); // Yes
		game.until(() -> is(options, "state", 5) && is(dialog, "state", 1), 200);
		game.tapDialogButton(dialog, 138, 505); // OK
		game.until(idle, 200);
		// The seeded stores are reused for reading. The counts asserted come from the reset files:
		// 1200 points, one open character, no free games.
		assertEquals(1200, load(7, points).getPoints());
		assertEquals(1, points.countOpenCharas());
		assertEquals(0, load(5, stats).getFreePlayCount());

		game.tapImageAt(202, 0);
		game.untilScene(2, 200);
	}

	private void drag(int x, int fromY, int toY)
	{
		game.touch(MotionEvent.ACTION_DOWN, x, fromY);
		game.frames(2);
		// Moves in 30 px steps from fromY down to just above toY (360 to 60 gives ten moves), then
		// releases at toY.
		for (int y = fromY; y > toY; y -= 30) {
			game.touch(MotionEvent.ACTION_MOVE, x, y);
			game.frames(1);
		}
		game.touch(MotionEvent.ACTION_UP, x, toY);
		game.frames(2);
	}
}
