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

/** Arcade from the start: a character, the talk, the entry fee, the first battle and the story it returns to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArcadeJobTest
{
	private GameRun game;

	@After
	public void finish()
	{
		game.finish();
	}

	@Test
	public void theFirstBattleIsPaidPlayedAndSavedIntoTheStory()
	{
		game = new GameRun();
		game.toMenu();
		game.tapPoint(25); // the Arcade card's centre (GameScene3.onEnter)
		// Scene 7 is the story scene, cast to BattleScene below.
		game.untilScene(7, 300);

		// The fresh player's one character is in the centre: decide (CharacterSelectScene buttons[1]).
		BattleScene story = (BattleScene) game.scene(7);
		Object selector = GameRun.field(story, "scoreBoard");
		for (int f = 0; f < 200 && get(selector, "phase") != 2; f++)
			game.frame();
		game.tapImageAt(40, 10);

		// The opening talk, the opponent's roulette and the talk with the opponent, read by taps.
		boolean talked = false;
		// Taps only while the story is in phase 2 and just runs frames otherwise, 1500 at most,
		// until the scene leaves 7.
		for (int f = 0; f < 1500 && game.controller().getScene() == 7; f++) {
			if (get(story, "phase") == 2) {
				// Stage 1 during a tapped talk marks the talk with the opponent.
				talked |= get(story, "stage") == 1;
				game.tap(400, 220);
			} else
				game.frame();
		}
		assertTrue("no talk with the opponent", talked);
		game.untilScene(8, 600);
		int opponent = get(story, "resultCode");
		// The entry fee: a fresh player's points less 300 in store 7.
		assertEquals(new MahjongPointData().getPoints() - 300, load(7, new MahjongPointData()).getPoints());

		// The CPU plays the player's seat (the debug menu's CPU操作); the result screens are tapped on.
		game.context().getSettings().setCpuOperation(true);
		GameState2 table = (GameState2) GameRun.field(game.scene(8), "sequence");
		GameState result = (GameState) GameRun.field(game.scene(8), "score");
		// Every frame runs, and every 30th also taps, which gives each screen time to appear; the
		// loop ends when the scene is 7 again.
		for (int f = 0; f < 30000 && game.controller().getScene() != 7; f++) {
			game.frame();
			int phase = get(table, "phase");
			if (f % 30 != 0)
				continue;
			if (game.controller().getScene() == 8 && (phase == 12 || phase == 13))
				game.tapImageAt(423, 181); // MahjongYakuScene's OK button
			else if (game.controller().getScene() == 6 || phase >= 14 && phase <= 15)
				game.tap(400, 220);
		}
		assertEquals(7, game.controller().getScene());

		GameProgress saved = load(3, new GameProgress());
		// Only rank 0 counts as a win; the saved match result is 1 for a win and 2 for a loss.
		boolean won = result.getPlayerRank() == 0;
		assertEquals(1, saved.getStage());
		assertEquals(3, saved.getArcadePlayerChara());
		assertEquals(opponent, saved.getArcadeCpuChara());
		assertEquals(won ? 1 : 2, saved.getMatchResult());
		assertEquals(result.getTotalScoreAt(result.getPlayerSeat()), saved.getScore(0));

		// A win goes on to the next opponent's pick, a loss to the score tally.
		int next = won ? 6 : 12;
		for (int f = 0; f < 300 && get(story, "phase") != next; f++)
			game.frame();
		assertEquals(next, get(story, "phase"));
	}
}
