/*
 * Runs one arcade-mode match as a scene, handing the shared rules, progress, statistics and score
 * objects to the match sequence. On entry it either reloads a saved round, when progress is marked
 * finished, or sets up a new game from the stage's rule defaults. Each frame it advances the
 * sequence and acts on its progress code. Code 1 records the result, updates statistics, saves
 * slots 3 and 5 and moves to scene 6. Code 2 sets the round status and moves to scene 0. The
 * shared objects are passed in, so other holders see the changes made here.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;

public class GameController2 extends Scene{

    private GameState2 sequence;
    private GameProgress progress;
    private GameRules rules;
    private PlayStatistics statistics;
    private GameState score;

    public GameController2(GameController game, SceneHolder owner, GameContext context, GameState2 sequence, GameProgress progress, GameRules rules, PlayStatistics statistics, GameState score)
    {
        super(game, owner, context);
        this.sequence = sequence;
        this.progress = progress;
        this.rules = rules;
        this.statistics = statistics;
        this.score = score;
    }
    /**
     * Restores a saved round: defaults and character rules are set, then slot 3 and slot 4 are
     * loaded around restartGame and beginRound.
     */
    private void beginRound()
    {
        SaveManager saveManager = getContext().getSaveManager();
        saveManager.load2(3);

        setRoundDefaults();

        rules.setPlayerChara(progress.getArcadePlayerChara());
        rules.setCpuChara(progress.getArcadeCpuChara());

        sequence.setRules(rules);

        score.setMode(1);
        score.setRules(rules);
        sequence.restartGame();

        saveManager.load2(4);
        sequence.beginRound();

        progress.setExists(true);
    }
    @Override
    public void onEnter()
    {
        if (progress.isFinished()) {
            beginRound();
        }
        else{
            rules.setPlayerChara(progress.getArcadePlayerChara());
            rules.setCpuChara(progress.getArcadeCpuChara());

            setRoundDefaults();

            // The rules go to the sequence before initNewGame, so the new game is built from the
            // defaults just set.
            sequence.setRules(rules);
            sequence.initNewGame();

            score.setMode(1);
            score.setRules(rules);

            progress.setExists(true);
        }
    }
    private void setRoundDefaults()
    {
        rules.setGameLength(1);
        rules.setPointPair(8);
        rules.setUmaLevel(0);
        rules.setWaremeRule(0);
        rules.setKuiTanyao(0);
        rules.setAkaCount(1);
        rules.setYakitori(0);
        rules.setAgariYame(0);
        rules.setBonusEnabled(0);

        // Stages 1 to 4 each pick the point preset with the same number; any other stage keeps the
        // preset that was already set.
        int stage = progress.getStage();
        if (stage == 1){
            rules.setPointPreset(1);
        }
        else if (stage == 2){
            rules.setPointPreset(2);
        }
        else if (stage == 3){
            rules.setPointPreset(3);
        }
        else if (stage == 4){
            rules.setPointPreset(4);
        }
    }
    private void recordScore()
    {
        // Stage is 1-based and the score table 0-based, so stage 2 writes scores[1]; stage must be
        // 1..4 for the index to fit the four-entry table.
        int currentStage = progress.getStage() - 1;

        // Get the score of the player.
        int tempIndex = score.getPlayerSeat();
        progress.setScore(currentStage, score.getTotalScoreAt(tempIndex));

        // Rank 0 is first place and records result 1; any other rank records 2.
        if (score.getPlayerRank() == 0){
            progress.setMatchResult(1);
        }
        else{
            progress.setMatchResult(2);
        }

        if (progress.getStage() == 4  && score.getPlayerRank() == 0){
            // Clear!
            progress.setClearState(progress.getArcadePlayerChara(), true);
        }
    }
    private void saveRoundResult()
    {
        int currentStage = progress.getStage() - 1;
        statistics.incrementArcadePlayCount(currentStage);
        statistics.incrementArcadeRankCount(currentStage, score.getPlayerRank());
        // Each of the 59 yaku ids is counted once per occurrence, so a yaku scored twice adds two.
        for (int i=0; i<59; i++) {
            for (int j=0; j<score.getYakuCountAt(i); j++)
                statistics.incrementArcadeYakuCount(i);
        }
        if (progress.getStage() == 4 && score.getPlayerRank() == 0)
            statistics.incrementArcadeClearCount();
        int tempIndex = score.getPlayerSeat();
        statistics.setArcadeMaxTensu(currentStage, score.getTotalScoreAt(tempIndex));
        // Get total score.
        int totalScore = 0;
        // Sums the stages played so far: at stage 3 it adds scores[0], scores[1] and scores[2].
        for (int i=0; i<progress.getStage(); i++)
            totalScore += progress.getScore(i);
        statistics.updateArcadeHiScore(totalScore);
        int targetScore = progress.getScore(currentStage);
        // All 15 flags are cleared first, so afterwards a set flag marks only an achievement newly
        // earned this round.
        for (int i=0; i<15; i++)
            score.setFlagAt(i,false);
        // The thresholds are checked separately, so one score can earn several: 65000 earns 6 and
        // 7 if neither is held yet; an achievement already recorded stays unflagged.
        if (targetScore >= 50000) {
            if (!statistics.isClearJisseki(6)) {
                statistics.markClearJisseki(6);
                score.setFlagAt(6,true);
            }
        }
        if (targetScore >= 60000) {
            if (!statistics.isClearJisseki(7)) {
                statistics.markClearJisseki(7);
                score.setFlagAt(7,true);
            }
        }
        if (targetScore >= 70000) {
            if (!statistics.isClearJisseki(8)) {
                statistics.markClearJisseki(8);
                score.setFlagAt(8,true);
            }
        }
    }
    @Override
    public void update(SceneHolder owner)
    {
        RoundStatus status = getContext().getRoundStatus();
        sequence.update(owner);
        switch (sequence.getProgress()){
            case 1:
                progress.setExists(false);
                progress.setFinished(false);
                // recordScore must run before saveRoundResult, which reads the stage score
                // recordScore just stored; exists is cleared before the saves so the saved
                // progress holds no match in play.
                recordScore();
                saveRoundResult();
                getContext().getSaveManager().save2(3);
                getContext().getSaveManager().save2(5);
                getManager().setScene(6);
                break;
            case 2:
                status.setNextScene(2);
                status.setKind(1);
                getManager().setScene(0);
                break;
            // Any other code keeps this scene running unchanged.
            default:
                break;
        }
    }

    @Override
    public void draw(Renderer2D graphics)
    {
        sequence.draw(graphics);
    }

    @Override
    public void onExit()
    {
        sequence.releaseAll();
    }
}
