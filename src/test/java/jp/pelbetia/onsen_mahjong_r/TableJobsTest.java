package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.pelbetia.onsen_mahjong_r.GameRun.get;
import static jp.pelbetia.onsen_mahjong_r.GameRun.load;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.fendatia.core.Board;
import jp.fendatia.core.MahjongTable;
import jp.obverel.Point2;

/** Table jobs from the start: free-play setup to the dealt table, and a hand played to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableJobsTest
{
	private GameRun game;

	@After
	public void finish()
	{
		game.finish();
	}

	@Test
	public void decidingInFreePlaySetupPaysTheFeeAndDealsTheTable()
	{
		game = GameRun.withTwoOpenCharacters();
		GameState2 state = game.freePlayToTable();
		assertEquals(1200 - 300, load(7, new MahjongPointData()).getPoints()); // the fee for the default 25000/30000 points
		assertEquals(800, game.context().getTileAtlas().getImage(230).getWidth()); // the table, loaded by kind 2
		GameLogic logic = (GameLogic) GameRun.field(state, "logic");
		MahjongTable table = logic.getTable();
		assertTrue(((DiceScene) GameRun.field(state, "diceScene")).isDone());
		assertTrue(((TableScene) GameRun.field(state, "tableScene")).isFinished()); // the wall built and dealt
		assertEquals(13 * 4, table.getYamaCnt());
		assertEquals(13, table.getBoard(logic.getPlayerBottom()).handCount);
	}

	/** Taps hand slot i of the player's board where PlayerController.findHoveredTile looks (slot row: the drawn tile). */
	private void tapHandSlot(Board board, int i)
	{
		PositionTable layout = game.context().getResources();
		Point2 hand = layout.getPoint(247);
		int w = layout.getWidth(209);
		// Centre of slot i: with a slot width of 40 and i = 2, x = hand.x + 80 + 20.
		int x = hand.x + w * i + w / 2;
		int y = hand.y + layout.getHeight(209) / 2;
		// The drawn tile's slot, index handCount, sits past the hand by an extra gap.
		if (i == board.handCount)
			x += layout.getX(249);
		game.tap(x, y);
	}

	/** In the pon/chi pick, taps the two hand tiles of option 0 (MahjongTable.getCpkSelect) and the accept button. */
	private void pickFirstOption(MahjongTable table, int seat)
	{
		Board board = table.getBoard(seat);
		// Keeps the first tapped slot so that two equal tiles tap two slots, not one slot twice.
		int first = -1;
		for (int k = 0; k < 2; k++)
			for (int i = 0; i < board.handCount; i++)
				if (i != first && board.handTiles[i] == table.getCpkSelect(0, k)) {
					tapHandSlot(board, i);
					first = i;
					break;
				}
		game.tapImageAt(215, 238);
	}

	@Test
	public void aHandIsPlayedByTapsToItsEndAndTheNextIsDealt()
	{
		game = GameRun.withTwoOpenCharacters();
		GameState2 state = game.freePlayToTable();
		GameLogic logic = (GameLogic) GameRun.field(state, "logic");
		MahjongTable table = logic.getTable();
		PlayerController player = (PlayerController) GameRun.field(state, "controller");
		int bottom = logic.getPlayerBottom();
		int discards = 0, taken = 0, passed = 0, melds = 0, end = 0, endedHand = -1;
		boolean ron = false;
		// Ends only back at the deal (phase 2), after a hand has ended with one call taken and one
		// passed.
		for (int f = 0; !(end > 0 && taken > 0 && passed > 0 && get(state, "phase") == 2); f++) {
			assertTrue("frame " + f, f < 20000 && game.frame());
			int phase = get(state, "phase");
			int ui = get(player, "state");
			if (phase == 5 && table.getKyokuMode() == 3 && table.getTeban() == bottom && ui == 0) {
				Board board = table.getBoard(bottom);
				int turn = board.discardCount;
				melds = Math.max(melds, board.meldCount);
				// Taps the drawn tile once a discard has been made, otherwise the leftmost hand
				// tile.
				tapHandSlot(board, board.drawnTile > 0 && discards > 0 ? board.handCount : 0);
				game.frames(2);
				// Counted only if the discard count grew; otherwise the tap is retried on a later
				// frame.
				if (table.getBoard(bottom).discardCount > turn)
					discards++;
			} else if (phase == 7 && ui == 3) { // the call window: ron 215, chi 217, pon 218, pass 216
				int flag = table.getCpkFlag(bottom);
				// Mask 0x0b takes ron, then pon, else chi; bit 4 is not in it, so a call with only
				// that bit is passed.
				if (taken == 0 && (flag & 0x0b) != 0) {
					ron = (flag & 1) != 0;
					game.tapImageAt(ron ? 215 : (flag & 2) != 0 ? 218 : 217, 238);
					taken++;
				} else {
					game.tapImageAt(216, 238);
					passed++;
				}
			} else if (phase == 7 && (ui == 4 || ui == 5)) {
				pickFirstOption(table, bottom);
			} else if (phase >= 12 && phase <= 15) { // yaku screen (12, 13), tenpai screen (15), score changes (14)
				if (endedHand == -1 && phase != 14) {
					for (int seat = 0; seat < 4; seat++) // in a drawn hand the CPU seats have discarded too
						assertTrue(table.getBoard(seat).discardCount > 0 || table.getState() != 3);
					// Hand key, e.g. kyoku 2 with honba 1 gives 201; the final assert needs the
					// next hand's key to differ.
					endedHand = table.getKyoku() * 100 + table.getHonba();
					end = phase;
				}
				game.tapImageAt(423, 181); // the yaku screen's OK button; any tap ends the others
			} else if (phase == 2 && end > 0 && !(taken > 0 && passed > 0))
				endedHand = -1; // another hand, until a call has been taken and one passed
		}
		assertTrue(discards > 0);
		assertTrue(melds > 0 || ron);
		assertEquals(13, table.getBoard(bottom).handCount);
		assertEquals(13 * 4, table.getYamaCnt());
		assertTrue(table.getKyoku() * 100 + table.getHonba() != endedHand);
	}
}
