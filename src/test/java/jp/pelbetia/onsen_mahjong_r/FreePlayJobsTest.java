package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.fendatia.core.Board;
import jp.fendatia.core.MahjongTable;
import jp.obverel.ActivityHolder;
import jp.obverel.DataSerializable;
import jp.obverel.Point2;
import jp.obverel.Texture;

/** Free play from the start: a whole game to its result and the menu; a game quit from its menu and resumed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreePlayJobsTest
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

	private static int get(Object owner, String field)
	{
		return (Integer) GameRun.field(owner, field);
	}

	/** Taps the middle of image i drawn with its top left at layout point p (a Button's hit area). */
	private void tapImageAt(int p, int i)
	{
		Point2 at = game.context().getResources().getPoint(p);
		Texture image = game.context().getTileAtlas().getImage(i);
		game.tap(at.x + image.getWidth() / 2, at.y + image.getHeight() / 2);
	}

	/** Taps the centre point of layout entry p (a menu card, TextFadeActor). */
	private void tapPoint(int p)
	{
		Point2 at = game.context().getResources().getPoint(p);
		game.tap(at.x, at.y);
	}

	private void until(BooleanSupplier done, int maxFrames)
	{
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
			game.frame();
		assertTrue("state not reached", done.getAsBoolean());
	}

	/** A player with two characters open (free play unlocked) goes from the title to the menu's free-play card. */
	private void startToMenu()
	{
		MahjongPointData points = new MahjongPointData();
		points.setCharaOpen(2, true);
		seed(7, points);
		game = new GameRun();
		game.untilScene(1, 300);
		game.frames(30);
		game.tap(400, 300);
		game.untilScene(2, 300);
		GameScene3 menu = (GameScene3) game.scene(2);
		until(() -> get(menu, "state") == 2, 200);
	}

	/** Menu card 0, then Decide in the setup: the fee is paid and the table dealt. */
	private GameState2 newFreeGame()
	{
		startToMenu();
		tapPoint(24);
		game.untilScene(3, 300);
		StageScene stage = (StageScene) game.scene(3);
		until(() -> get(stage, "mode") == 2, 200);
		tapImageAt(40, 10); // Decide (StageScene buttons[1])
		game.untilScene(0, 300);
		game.untilScene(5, 600);
		return (GameState2) GameRun.field(game.scene(5), "gameState");
	}

	@Test
	public void aWholeGameIsCountedPaidSavedAndReturnsToTheMenu()
	{
		GameState2 table = newFreeGame();
		int paid = load(7, new MahjongPointData()).getPoints();
		GameState result = (GameState) GameRun.field(game.scene(5), "progress");

		// The CPU plays the player's seat (the debug menu's CPU操作); the result screens are tapped on.
		game.context().getSettings().setCpuOperation(true);
		List<Integer> scenes = new ArrayList<>();
		for (int f = 0; f < 60000 && game.controller().getScene() != 2; f++) {
			int scene = game.controller().getScene();
			if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != scene)
				scenes.add(scene);
			int phase = get(table, "phase");
			if (f % 30 != 0)
				game.frame();
			else if (scene == 5 && (phase == 12 || phase == 13))
				tapImageAt(423, 181); // MahjongYakuScene's OK button
			else if (scene == 6 || scene == 5 && phase >= 14 && phase <= 15)
				game.tap(400, 220);
			else
				game.frame();
		}
		scenes.add(game.controller().getScene());
		assertEquals(List.of(5, 6, 0, 2), scenes);

		// The result counted the player's points, bonuses, uma (and the top prize) into the final score.
		int player = result.getCategory2Index();
		assertEquals(result.getSlotFAt(player), ((int[]) GameRun.field(game.scene(6), "scores"))[player]);

		// The onsen points: the return points' hundredth and the payout for the player's score.
		int payout = new MahjongPointData().calcPayout(result.getSlotFAt(player), result.getTextSource().getPointPreset(),
				result.getCategory5Index(), 0);
		assertEquals(paid + result.getCategory5Index() / 100 + payout, load(7, new MahjongPointData()).getPoints());

		PlayStatistics stats = load(5, new PlayStatistics());
		assertEquals(1, stats.getFreePlayCount());
		assertEquals(1, stats.getFreeRankCount(result.getCategory1Index()));
		assertEquals(result.getSlotFAt(player), stats.getFreeRecentTensu(0));
		assertFalse(load(0, new FreePlayData()).isExists());
	}

	/** Taps Yes on the message dialog (SeatScene's button 1 in its window) once it has slid in. */
	private void tapYes(SeatScene dialog)
	{
		until(() -> get(dialog, "state") == 1, 200);
		Point2 window = game.context().getResources().getPoint(135);
		Point2 yes = game.context().getResources().getPoint(139);
		Texture image = game.context().getTileAtlas().getImage(509);
		game.tap(window.x + yes.x + image.getWidth() / 2, window.y + yes.y + image.getHeight() / 2);
	}

	/** Runs the table, passing any call offered, until the player has been to discard for 10 frames. */
	private void untilPlayersTurn(GameState2 table, GameLogic logic)
	{
		PlayerController player = (PlayerController) GameRun.field(table, "controller");
		MahjongTable mt = logic.getTable();
		for (int f = 0, waiting = 0; f < 3000 && waiting < 10; f++) {
			int phase = get(table, "phase");
			int ui = get(player, "state");
			boolean turn = phase == 5 && mt.getKyokuMode() == 3 && mt.getTeban() == logic.getPlayerBottom() && ui == 0;
			waiting = turn ? waiting + 1 : 0;
			if (phase == 7 && ui == 3)
				tapImageAt(216, 238); // pass the call
			else
				game.frame();
		}
		assertTrue("the player's turn did not come", get(table, "phase") == 5 && mt.getTeban() == logic.getPlayerBottom());
	}

	@Test
	public void aGameQuitFromItsMenuIsResumedAtTheSameTable()
	{
		GameState2 table = newFreeGame();
		GameLogic logic = (GameLogic) GameRun.field(table, "logic");
		MahjongTable mt = logic.getTable();

		// The CPU plays the player's seat through the first hand, so the scores have moved; then the player's turn.
		game.context().getSettings().setCpuOperation(true);
		for (int f = 0; f < 10000 && !(get(table, "phase") == 5 && mt.getKyoku() + mt.getHonba() > 0); f++) {
			int phase = get(table, "phase");
			if (f % 30 != 0)
				game.frame();
			else if (phase == 12 || phase == 13)
				tapImageAt(423, 181); // MahjongYakuScene's OK button
			else if (phase >= 14 && phase <= 15)
				game.tap(400, 220);
			else
				game.frame();
		}
		game.context().getSettings().setCpuOperation(false);
		untilPlayersTurn(table, logic);
		int bottom = logic.getPlayerBottom();
		int[] scores = new int[4], chars = new int[4];
		for (int seat = 0; seat < 4; seat++) {
			scores[seat] = mt.getTensu(seat);
			chars[seat] = logic.getCharacter(seat);
		}
		Board hand = new Board(mt.getBoard(bottom));
		int kyoku = mt.getKyoku(), honba = mt.getHonba(), left = mt.getYamaCnt();

		// The in-game menu (button 0), 中断, Yes: the game goes back to the menu through the loader.
		tapImageAt(213, 233);
		GameFlow menu = (GameFlow) GameRun.field(table, "gameFlow");
		until(() -> get(menu, "phase") == 2, 200);
		tapPoint(329);
		tapYes((SeatScene) GameRun.field(menu, "screen"));
		game.untilScene(0, 300);
		game.untilScene(2, 600);
		assertTrue(load(0, new FreePlayData()).isExists());

		// Card 0 asks to resume: Yes loads the saved table.
		GameScene3 start = (GameScene3) game.scene(2);
		until(() -> get(start, "state") == 2, 200);
		tapPoint(24);
		tapYes((SeatScene) GameRun.field(start, "dialog"));
		game.untilScene(0, 300);
		game.untilScene(5, 600);
		untilPlayersTurn(table, logic);

		assertEquals(bottom, logic.getPlayerBottom());
		for (int seat = 0; seat < 4; seat++) {
			assertEquals(scores[seat], mt.getTensu(seat));
			assertEquals(chars[seat], logic.getCharacter(seat));
		}
		assertEquals(kyoku, mt.getKyoku());
		assertEquals(honba, mt.getHonba());
		assertEquals(left, mt.getYamaCnt());
		Board now = mt.getBoard(bottom);
		assertArrayEquals(hand.bits, now.bits); // the hand's tiles
		assertArrayEquals(hand.table, now.table); // the river
		assertEquals(hand.row, now.row);
	}
}
