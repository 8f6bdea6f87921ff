/*
 * Runs a free-play game as a scene, sharing the rule, free-play, statistics and progress objects
 * handed to its constructor. onEnter either resumes a saved game or starts a new one with the
 * chosen characters. update then drives gameState each frame and reacts to its progress value. A
 * value of 1 records statistics and achievements, saves slots 0 and 5 and switches to scene 6, and
 * a value of 2 leaves to scene 0. onExit releases everything held by gameState.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;

public class ResultScene extends Scene
{
	private GameState2 gameState;
	private FreePlayData freePlay;
	private GameSettings settings;
	private PlayStatistics stats;
	private GameState progress;



	public ResultScene(GameController controller, SceneHolder holder, GameContext gameContext, GameState2 gameState, FreePlayData freePlay, GameSettings settings, PlayStatistics stats, GameState progress)
	{
		super(controller, holder, gameContext);
		this.gameState = gameState;
		this.freePlay = freePlay;
		this.settings = settings;
		this.stats = stats;
		this.progress = progress;
	}



	/**
	 * Used for an unlocked free play. Save slots are loaded in order 0, 2, 1, and the round is set
	 * up and then started between them; keep that sequence when changing it.
	 */
	private void resumeSavedGame()
	{
		SaveManager mgr = this.getContext().getSaveManager();
		mgr.load2(0);
		mgr.load2(2);
		// Characters are copied into settings before setRules so the rules given to both gameState
		// and progress already carry them.
		this.settings.setPlayerChara(this.freePlay.getFreePlayerCharas());
		this.settings.setCpuChara(this.freePlay.getFreeCpuCharas());
		this.gameState.setRules(this.settings);
		this.progress.setMode(0);
		this.progress.setRules(this.settings);
		this.gameState.restartGame();
		mgr.load2(1);
		this.gameState.beginRound();
		this.freePlay.setExists(true);
	}



	private void recordResults()
	{
		this.stats.incrementFreePlayCount();
		this.stats.incrementFreeRankCount(this.progress.getPlayerRank());
		
        // Yaku ids 0 to 58 are each counted once per occurrence, e.g. a yaku that appeared 3 times
        // calls incrementFreeYakuCount 3 times.
        for(int yaku = 0; yaku < 59; yaku++)
        {
            for(int count = 0; count < this.progress.getYakuCountAt(yaku); count++)
    			{
    				this.stats.incrementFreeYakuCount(yaku);
    			}
        }
		
		int playerSlot = this.progress.getPlayerSeat();
        // The player's seat selects which total score goes into the recent-score history and the
        // score ranking.
        this.stats.addFreeRecentTensu(this.progress.getTotalScoreAt(playerSlot));
        this.stats.addFreeRecentRank(this.progress.getPlayerRank());
        this.stats.incrementFreeRecentCount();

		int roundType = this.progress.getRules().getGameLength();
		int scoreSystem = this.progress.getRules().getWaremeRule();
        // The ranking entry is filed under the current game length and wareme rule, so the same
        // score can rank separately under other rule settings.
        this.stats.insertTensuRank(this.progress.getTotalScoreAt(playerSlot), roundType, scoreSystem);
		
        // Reset all achievement flags
        for(int i = 0; i < 15; i++)
        {
        	this.progress.setFlagAt(i, false);
        }
        
        // Check play-count achievements
        int playCount = this.stats.getFreePlayCount();
        // Each threshold marks its achievement once. The flag is raised only in the game that
        // first crosses it, e.g. the 10th play sets flag 0, and the 11th finds achievement 0
        // already clear and leaves the flag false.
        if(playCount >= 10 && !this.stats.isClearJisseki(0))
        {
        	this.stats.markClearJisseki(0);
        	this.progress.setFlagAt(0, true);
        }
        if(playCount >= 20 && !this.stats.isClearJisseki(1))
        {
        	this.stats.markClearJisseki(1);
        	this.progress.setFlagAt(1, true);
        }
        if(playCount >= 30 && !this.stats.isClearJisseki(2))
        {
        	this.stats.markClearJisseki(2);
        	this.progress.setFlagAt(2, true);
        }
        
        // Check 1st-place count achievements
        int firstPlaceCount = this.stats.getFreeRankCount(0);
        // Same pattern, counted on rank index 0: achievements 3, 4 and 5 unlock at 10, 15 and 20
        // such results.
        if(firstPlaceCount >= 10 && !this.stats.isClearJisseki(3))
        {
        	this.stats.markClearJisseki(3);
        	this.progress.setFlagAt(3, true);
        }
        if(firstPlaceCount >= 15 && !this.stats.isClearJisseki(4))
        {
        	this.stats.markClearJisseki(4);
        	this.progress.setFlagAt(4, true);
        }
        if(firstPlaceCount >= 20 && !this.stats.isClearJisseki(5))
        {
        	this.stats.markClearJisseki(5);
        	this.progress.setFlagAt(5, true);
        }
	}



	@Override
	public void onEnter()
	{
		if(this.freePlay.isUnlocked())
		{
			this.resumeSavedGame();
		}
		else
		{
			// New game path: characters go into settings before setRules, and initNewGame replaces
			// the load-and-restart sequence used for a resumed game.
			this.settings.setPlayerChara(this.freePlay.getFreePlayerCharas());
			this.settings.setCpuChara(this.freePlay.getFreeCpuCharas());
			this.gameState.setRules(this.settings);
			this.gameState.initNewGame();
			this.progress.setMode(0);
			this.progress.setRules(this.settings);
			// Marks a game as in progress; update clears this again when the game finishes.
			this.freePlay.setExists(true);
		}
	}



	@Override
	public void onExit()
	{
		// Runs on every exit, whether the game finished or was left.
		this.gameState.releaseAll();
	}



	@Override
	public void update(SceneHolder sceneHolder)
	{
		// Fetched every frame but used only when the game is left.
		RoundStatus status = this.getContext().getRoundStatus();

		this.gameState.update(sceneHolder);
		switch(this.gameState.getProgress())
		{
			// game finished
			case 1:
				// Cleared before recordResults and the two saves, so anything they read already
				// sees no game in progress.
				this.freePlay.setExists(false);
				this.recordResults();
				this.getContext().getSaveManager().save2(0);
				this.getContext().getSaveManager().save2(5);
				this.getManager().setScene(6);
				break;

			// game left
			case 2:
				// Next scene 2 and kind 1 are stored on the round status before switching to scene
				// 0, so that scene can read them.
				status.setNextScene(2);
				status.setKind(1);
				this.getManager().setScene(0);
				break;

			default:
				break;
		}
	}



	@Override
	public void draw(Renderer2D g)
	{
		this.gameState.draw(g);
	}
}
