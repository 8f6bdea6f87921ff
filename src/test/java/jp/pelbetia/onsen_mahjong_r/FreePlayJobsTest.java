package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.pelbetia.onsen_mahjong_r.GameRun.get;
import static jp.pelbetia.onsen_mahjong_r.GameRun.load;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.fendatia.core.Board;
import jp.fendatia.core.MahjongTable;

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

	@Test
	public void aWholeOneHandGameIsCountedPaidSavedAndReturnsToTheMenu()
	{
		game = GameRun.withTwoOpenCharacters();
		GameState2 table = game.freePlayToTable(0); // the game-length row's first choice: 1局勝負
		// Read once the table is reached, so this is the balance after the game's entry.
		int paid = load(7, new MahjongPointData()).getPoints();
		GameState result = (GameState) GameRun.field(game.scene(5), "progress");

		// The CPU plays the player's seat (the debug menu's CPU操作); the result screens are tapped on.
		game.context().getSettings().setCpuOperation(true);
		List<Integer> scenes = new ArrayList<>();
		int hands = 0;
		// last holds the previous frame's phase, so a hand counts once, when the phase first
		// becomes 14.
		for (int f = 0, last = 0; f < 60000 && game.controller().getScene() != 2; f++) {
			int scene = game.controller().getScene();
			// Records scene changes only, giving the path the game took.
			if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != scene)
				scenes.add(scene);
			int phase = get(table, "phase");
			if (phase == 14 && last != 14)
				hands++; // a hand's round end
			last = phase;
			// A tapping frame skips frame() here, since the tap runs frames of its own.
			if (f % 30 != 0)
				game.frame();
			else if (scene == 5 && (phase == 12 || phase == 13))
				game.tapImageAt(423, 181); // MahjongYakuScene's OK button
			else if (scene == 6 || scene == 5 && phase >= 14 && phase <= 15)
				game.tap(400, 220);
			else
				game.frame();
		}
		scenes.add(game.controller().getScene());
		// Table, result, loader, menu.
		assertEquals(List.of(5, 6, 0, 2), scenes);
		assertEquals(1, hands);

		// The result counted the player's points, bonuses, uma (and the top prize) into the final score.
		int player = result.getPlayerSeat();
		assertEquals(result.getTotalScoreAt(player), ((int[]) GameRun.field(game.scene(6), "scores"))[player]);

		// The onsen points: the return points' hundredth and the payout for the player's score.
		int payout = new MahjongPointData().calcPayout(result.getTotalScoreAt(player), result.getRules().getPointPreset(),
				result.getKaesiTen(), 0);
		assertEquals(paid + result.getKaesiTen() / 100 + payout, load(7, new MahjongPointData()).getPoints());

		PlayStatistics stats = load(5, new PlayStatistics());
		assertEquals(1, stats.getFreePlayCount());
		assertEquals(1, stats.getFreeRankCount(result.getPlayerRank()));
		assertEquals(result.getTotalScoreAt(player), stats.getFreeRecentTensu(0));
		// A finished game leaves no saved free play to resume.
		assertFalse(load(0, new FreePlayData()).isExists());
	}

	/** Runs the table, passing any call offered, until the player has been to discard for 10 frames. */
	private void untilPlayersTurn(GameState2 table, GameLogic logic)
	{
		PlayerController player = (PlayerController) GameRun.field(table, "controller");
		MahjongTable mt = logic.getTable();
		// waiting counts consecutive frames with the player at the discard; any other frame resets
		// it to 0, and 10 in a row end the loop.
		for (int f = 0, waiting = 0; f < 3000 && waiting < 10; f++) {
			int phase = get(table, "phase");
			int ui = get(player, "state");
			boolean turn = phase == 5 && mt.getKyokuMode() == 3 && mt.getTeban() == logic.getPlayerBottom() && ui == 0;
			waiting = turn ? waiting + 1 : 0;
			// Phase 7 with UI state 3 offers the player a call.
			if (phase == 7 && ui == 3)
				game.tapImageAt(216, 238); // pass the call
			else
				game.frame();
		}
		assertTrue("the player's turn did not come", get(table, "phase") == 5 && mt.getTeban() == logic.getPlayerBottom());
	}

	@Test
	public void aGameQuitFromItsMenuIsResumedAtTheSameTable()
	{
		game = GameRun.withTwoOpenCharacters();
		GameState2 table = game.freePlayToTable();
		GameLogic logic = (GameLogic) GameRun.field(table, "logic");
		MahjongTable mt = logic.getTable();

		// The CPU plays the player's seat through the first hand, so the scores have moved; then the player's turn.
		game.context().getSettings().setCpuOperation(true);
		// Stops at phase 5 once a later hand is in play, when kyoku or honba is past 0.
		for (int f = 0; f < 10000 && !(get(table, "phase") == 5 && mt.getKyoku() + mt.getHonba() > 0); f++) {
			int phase = get(table, "phase");
			if (f % 30 != 0)
				game.frame();
			else if (phase == 12 || phase == 13)
				game.tapImageAt(423, 181); // MahjongYakuScene's OK button
			else if (phase >= 14 && phase <= 15)
				game.tap(400, 220);
			else
				game.frame();
		}
		// Back to manual play so the player's turn and the in-game menu can be reached.
		game.context().getSettings().setCpuOperation(false);
		untilPlayersTurn(table, logic);
		int bottom = logic.getPlayerBottom();
		int[] scores = new int[4], chars = new int[4];
		for (int seat = 0; seat < 4; seat++) {
			scores[seat] = mt.getTensu(seat);
			chars[seat] = logic.getCharacter(seat);
		}
		// Taken before quitting, to compare with the resumed board.
		Board hand = new Board(mt.getBoard(bottom));
		int kyoku = mt.getKyoku(), honba = mt.getHonba(), left = mt.getYamaCnt();

		// The in-game menu (button 0), 中断, Yes: the game goes back to the menu through the loader.
		game.tapImageAt(213, 233);
		GameFlow menu = (GameFlow) GameRun.field(table, "gameFlow");
		game.until(() -> get(menu, "phase") == 2, 200);
		game.tapPoint(329);
		game.tapDialogButton(GameRun.field(menu, "screen"), 139, 509); // Yes
		game.untilScene(0, 300);
		game.untilScene(2, 600);
		// Quitting leaves a free play save in store 0.
		assertTrue(load(0, new FreePlayData()).isExists());

		// Card 0 asks to resume: Yes loads the saved table.
		GameScene3 start = (GameScene3) game.scene(2);
		game.until(() -> get(start, "state") == 2, 200);
		game.tapPoint(24);
		game.tapDialogButton(GameRun.field(start, "dialog"), 139, 509); // Yes
		game.untilScene(0, 300);
		game.untilScene(5, 600);
		// table and logic are read again after the resume, so the resumed game must use these same
		// objects.
		untilPlayersTurn(table, logic);

		assertEquals(bottom, logic.getPlayerBottom());
		for (int seat = 0; seat < 4; seat++) {
			assertEquals(scores[seat], mt.getTensu(seat));
			assertEquals(chars[seat], logic.getCharacter(seat));
		}
		assertEquals(kyoku, mt.getKyoku());
		assertEquals(honba, mt.getHonba());
		// The wall count matches too, so the game resumed at the same position, not at a new deal.
		assertEquals(left, mt.getYamaCnt());
		Board now = mt.getBoard(bottom);
		assertArrayEquals(hand.handTiles, now.handTiles); // the hand's tiles
		assertArrayEquals(hand.discards, now.discards); // the river
		assertEquals(hand.handCount, now.handCount);
	}
}
