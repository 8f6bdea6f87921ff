package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.fendatia.core.Board;
import jp.fendatia.core.Candidate;
import jp.fendatia.core.GameState;
import jp.fendatia.core.MahjongTable;
import jp.obverel.ActivityHolder;
import jp.obverel.SceneHolder;
import jp.obverel.rank.ShogiTables;

@RunWith(RobolectricTestRunner.class)
public class GameLogicTest
{
	private static class Events implements GameLogicListener
	{
		@Override public void onStart() {}
		@Override public void onDraw() {}
		@Override public void onAction(SceneHolder holder) {}
		@Override public void onDiscard(SceneHolder holder, int seat, int sutehai, boolean riichi) {}
		@Override public void onMeld() {}
		@Override public void onRiichi() {}
		@Override public void onReady(int seat) {}
		@Override public void onSelect(SceneHolder holder, int seat) {}
		@Override public void onScoringStart() {}
		@Override public void onDrawSettled() {}
		@Override public void onWinScored() {}
		@Override public void onHalt() {}
	}

	/** Every seat is played by CpuAiPlayer, the way GameState2's seat panels hand it the events. */
	private static class CpuTable extends Events
	{
		final GameLogic logic = new GameLogic();
		final MahjongTable table = logic.getTable();
		final GameSettings rules = new GameSettings();
		final CpuAiPlayer cpu = new CpuAiPlayer(logic, new GameContext());
		int[] before = new int[15];
		boolean handOver, gameOver;
		int riichis, rons, calls;

		CpuTable()
		{
			assertTrue(cpu.loadTables());
			rules.setUmaLevel(2); // uma 10-20
			cpu.attach(rules);
			logic.setListener(this);
			table.setYakuEnabled(YakuTable.getFlags());
			logic.applyRule(rules);
			logic.startGame();
			logic.resetGame();
		}

		int startTotal()
		{
			return 4 * (30000 - 5000 * rules.startLevel);
		}

		void play(int frames)
		{
			for (int i = 0; i < frames && !gameOver; i++) {
				logic.handleAction(null);
				if (!handOver)
					continue;
				handOver = false;
				if (table.getState() == 1)
					rons++;
				int sum = 1000 * table.getRibou();
				for (int s = 0; s < 4; s++) {
					sum += table.getTensu(s);
					Board b = table.getBoard(s);
					for (int m = 0; m < b.meldCount; m++)
						if (b.meldTypes[m] >= 1 && b.meldTypes[m] <= 3)
							calls++;
				}
				assertEquals(startTotal(), sum);
				logic.endPhase();
				if (table.getMode() == 4)
					gameOver = true;
				else
					logic.resetGame();
			}
		}

		@Override public void onAction(SceneHolder holder)
		{
			Board b = table.getBoard(table.getTeban());
			System.arraycopy(b.handTiles, 0, before, 0, 14);
			before[14] = b.drawnTile;
			cpu.chooseDiscard(holder);
		}

		@Override public void onDiscard(SceneHolder holder, int seat, int sutehai, boolean riichi)
		{
			boolean held = false;
			for (int t : before)
				held |= t != 0 && t == (sutehai & 0xff); // 0x400 marks a discarded drawn tile
			assertTrue("seat " + seat + " discarded a tile it did not hold", held);
			Board b = table.getBoard(seat);
			assertEquals(13, b.handCount + 3 * b.meldCount);
		}

		@Override public void onSelect(SceneHolder holder, int seat)
		{
			cpu.chooseCall(holder, seat);
		}

		@Override public void onRiichi() { riichis++; }
		@Override public void onWinScored() { handOver = true; }
		@Override public void onDrawSettled() { handOver = true; }
	}

	/** A new hand at default rules; only the seat after the dealer answers a call, with ron. */
	private static class ScriptedHand extends Events
	{
		final GameLogic logic = new GameLogic();
		final MahjongTable table = logic.getTable();
		final int dealer, winner;
		boolean scored;

		ScriptedHand()
		{
			table.setYakuEnabled(YakuTable.getFlags());
			logic.applyRule(new GameSettings());
			logic.startGame();
			logic.resetGame();
			dealer = table.getTeban();
			winner = dealer + 1 & 3;
			logic.setListener(this);
		}

		/** Plays the queued action and the call prompts until the win is scored, ten frames at most. */
		void settle()
		{
			for (int i = 0; i < 10 && !scored; i++)
				logic.handleAction(null);
		}

		@Override public void onSelect(SceneHolder holder, int seat) { logic.answerCall(seat, seat == winner ? 1 : 0); }
		@Override public void onWinScored() { scored = true; }
	}

	/** The thirteen terminals and honours: tenpai on all thirteen. */
	private static final int[] KOKUSHI = {0x01, 0x09, 0x11, 0x19, 0x21, 0x29, 0x31, 0x33, 0x35, 0x37, 0x39, 0x3b, 0x3d};

	/** Moves a tile to another number suit: rot 1 turns man to pin, pin to sou and sou to man. */
	private static int rotate(int tile, int rot)
	{
		return tile & 15 | ((tile >> 4) + rot) % 3 << 4;
	}

	@Before
	public void setUp()
	{
		ActivityHolder.setContext(RuntimeEnvironment.getApplication());
		ShogiTables.init(); // as GameActivity.onCreate does
	}

	@Test
	public void cpuGamesRunToTheirEndWithRiichiRonAndCallsAndScoresThatAddUp()
	{
		int riichis = 0, rons = 0, calls = 0;
		for (int game = 0; game < 20 && (riichis == 0 || rons == 0 || calls == 0); game++) {
			CpuTable t = new CpuTable();
			t.play(200000);
			assertTrue("game " + game + " did not end", t.gameOver);
			riichis += t.riichis;
			rons += t.rons;
			calls += t.calls;

			// the final standings: uma is zero-sum and the top bonus brings the total to the return score
			MahjongTable table = t.table;
			table.computeFinalScores();
			int sum = table.getTop() + 1000 * table.getRibou();
			for (int s = 0; s < 4; s++)
				sum += table.getTensu(s) + table.getUma(s);
			assertEquals(4 * (30000 - 5000 * t.rules.endLevel), sum);
		}
		assertTrue("no riichi", riichis > 0);
		assertTrue("no ron", rons > 0);
		assertTrue("no pon or chi", calls > 0);
	}

	@Test
	public void aKnownHandScoresItsYakuFuHanAndPoints()
	{
		ScriptedHand hand = new ScriptedHand();
		GameLogic logic = hand.logic;
		MahjongTable table = hand.table;
		int dealer = hand.dealer, winner = hand.winner;

		// 111m 234m 234m 5_7p 99s: ranks 1-4, 5-7 and 8-9 each in one suit, so one suit rotation misses the dora
		int[] tiles = {0x01, 0x01, 0x01, 0x02, 0x02, 0x03, 0x03, 0x04, 0x04, 0x15, 0x17, 0x29, 0x29};
		int dora = table.getDoraNext(table.getDoraAt(0) & 0x3f);
		Board w = table.getBoard(winner);
		int rot = -1;
		for (boolean hit = true; hit; ) {
			hit = false;
			rot++;
			for (int i = 0; i < 13; i++)
				hit |= (w.handTiles[i] = rotate(tiles[i], rot)) == dora;
			hit |= rotate(0x16, rot) == dora; // the winning tile too
		}
		w.flags &= ~0x20; // past the first go-around
		int[] noten = {0x01, 0x04, 0x07, 0x11, 0x14, 0x17, 0x21, 0x24, 0x27, 0x31, 0x33, 0x35, 0x37};
		for (int s = 2; s < 4; s++)
			System.arraycopy(noten, 0, table.getBoard(dealer + s & 3).handTiles, 0, 13);

		logic.handleAction(null); // the dealer draws
		Board d = table.getBoard(dealer);
		d.drawnTile = rotate(0x16, rot);
		logic.queueAction(dealer, d.handCount); // and discards 6p, the kanchan wait
		hand.settle();

		assertEquals(1, table.getState()); // ron
		GameState result = logic.getHand(0);
		assertEquals(1, result.yakuCount);
		assertEquals(7, result.entries[0].id); // iipeikou
		assertEquals(1, result.han); // han
		assertEquals(40, result.fu); // 20 + 10 closed ron + 8 concealed 111m + 2 kanchan
		assertEquals(1300, table.getTensuDelta(winner)); // 40 * 2^(2+1) * 4 = 1280, up to 1300
		assertEquals(-1300, table.getTensuDelta(dealer));
	}

	@Test
	public void aThirteenSidedKokushiRobsAClosedKan()
	{
		int[] kan = {0x01, 0x01, 0x01, 0x01, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x22, 0x23, 0x24};
		int[] noten = {0x02, 0x04, 0x07, 0x12, 0x14, 0x17, 0x22, 0x24, 0x27, 0x31, 0x33, 0x35, 0x37};
		ScriptedHand hand;
		do { // dealt again when the dealer draws a fifth 1m, which leaves no kan to declare
			hand = new ScriptedHand();
			System.arraycopy(KOKUSHI, 0, hand.table.getBoard(hand.winner).handTiles, 0, 13);
			System.arraycopy(kan, 0, hand.table.getBoard(hand.dealer).handTiles, 0, 13);
			for (int s = 2; s < 4; s++)
				System.arraycopy(noten, 0, hand.table.getBoard(hand.dealer + s & 3).handTiles, 0, 13);
			hand.logic.handleAction(null); // the dealer draws
		} while (hand.table.getBoard(hand.dealer).drawnTile == 0x01);
		GameLogic logic = hand.logic;
		MahjongTable table = hand.table;
		int dealer = hand.dealer;
		assertEquals(1, table.getKanKaCnt());
		logic.queueAction(dealer, 257); // and declares the closed kan of 1m
		hand.settle();

		assertEquals(1, table.getState()); // ron
		assertEquals(54, logic.getHand(0).entries[0].id); // 純正国士無双
	}

	@Test
	public void theWaitsShownForADiscardKeepTheirYakumanAmongTheYaku()
	{
		ScriptedHand hand = new ScriptedHand();
		MahjongTable table = hand.table;
		System.arraycopy(KOKUSHI, 0, table.getBoard(hand.dealer).handTiles, 0, 13);
		hand.logic.handleAction(null); // the dealer draws
		Board d = table.getBoard(hand.dealer);
		d.drawnTile = 0x02;

		Candidate[] c = new Candidate[40];
		for (int i = 0; i < 40; i++)
			c[i] = new Candidate();
		int n = table.tryDiscard(hand.dealer, d.handCount, c); // as the hint for discarding the 2m
		assertEquals(13, n);
		for (int i = 0; i < n; i++)
			assertTrue("wait " + c[i].tile, (c[i].yakuBits & (1L << 53 | 1L << 54)) != 0); // 国士無双 ids
	}

	@Test
	public void aSavedGameReadsBackToTheSameState() throws Exception
	{
		CpuTable t = new CpuTable();
		t.play(150);
		SaveManager saves = new SaveManager();
		saves.setHandler(1, t.logic);
		saves.save2(1);

		GameLogic restored = new GameLogic();
		saves.setHandler(1, restored);
		saves.load2(1);
		saves.setHandler(4, restored);
		saves.save2(4);

		MahjongTable table = restored.getTable();
		assertEquals(t.table.getTeban(), table.getTeban());
		assertEquals(t.table.getKyokuMode(), table.getKyokuMode());
		for (int s = 0; s < 4; s++) {
			assertEquals(t.table.getTensu(s), table.getTensu(s));
			assertArrayEquals(t.table.getBoard(s).handTiles, table.getBoard(s).handTiles);
			assertArrayEquals(t.table.getBoard(s).discards, table.getBoard(s).discards);
		}
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		assertArrayEquals(Files.readAllBytes(new File(dir, "free_mahjong.dat").toPath()),
				Files.readAllBytes(new File(dir, "arcade_mahjong.dat").toPath()));
	}
}
