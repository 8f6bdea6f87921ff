/*
 * Runs one mahjong game on screen as a phase machine: update and draw each switch on the phase
 * field, and changePhase records the old phase and runs the new phase's entry step. The shared
 * GameLogic calls back through the listener methods to move play between draw, discard, win and
 * scoring phases, while per-phase scene objects animate and report when they finish. setRules must
 * come before initNewGame, restartGame, beginRound, read or write, since each reads rules, and
 * seats must be filled by startDeal or beginRound before any table drawing.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.ActivityHolder;
import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;
import jp.obverel.GameRenderer;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.fendatia.core.MahjongTable;
import jp.raltator.Button;

/**
 * A game reaches play by one of two routes. initNewGame enters phase 96, whose scroll leads to
 * phase 0 and a fresh deal. restartGame prepares the logic without changing phase, and beginRound
 * then fills the seats, finishes the dice at once and enters phase 96 with startPending set, so
 * the scroll leads straight to phase 4.
 */
public class GameState2 implements DataSerializable, GameLogicListener {
    private GameLogic logic;
    /**
     * Indexed by absolute seat 0-3, each slot holding one of the four panels; the slots stay null
     * until startDeal or beginRound assigns them.
     */
    private BasePanel[] seats = new BasePanel[4];
    private ScrollController scrollController;
    private Button[] buttons;
    /**
     * One counter per yaku id 0-58. initNewGame and restartGame clear it, startYaku and
     * startYakuWin add to it, write and read persist it, and saveRoundScores copies it into
     * gameState.
     */
    private int[] yakuCounts = new int[59];
    /**
     * Reported by getProgress: 0 after initNewGame or restartGame, 1 once saveRoundScores has run,
     * 2 once the reverse scroll of phase 97 has finished.
     */
    private int progress;
    private GameContext context;
    private PlayStatistics stats;
    private GameState gameState;
    private PlayerController controller;
    private CpuAiPlayer cpu;
    private GameRules rules;
    private BoardTileRenderer boardRenderer;
    private SeatPanel opponentRenderer;
    private OppositePlayerView fieldRenderer;
    private TileBoardRenderer tileBoardRenderer;
    private TableDrawer tableDrawer;
    private TurnMarker turnMarker;
    private TableScene tableScene;
    private DiceScene diceScene;
    private ScoreScene scoreScene;
    private DiscardMarker discardMarker;
    private WinEffect winEffect;
    private GameFlow gameFlow;
    private RonEffect ronEffect;
    private MahjongYakuScene yakuScene;
    private GameScene2 gameScene;
    private RoundTransitionScene roundScene;
    /**
     * Phase code read by both update and draw; the values used are 0-15, 96, 97 and 99.
     */
    private int phase;
    /**
     * Set by changePhase to the phase being left. Phases 9 and 10 read it so that, when entered
     * from discard selection (7), they return there instead of to 5.
     */
    private int previousPhase;
    /**
     * True from beginRound until the score scene of phase 4 finishes. While set, the end of the
     * forward scroll goes to phase 4 instead of 0, and updateScore calls controller.onPause once.
     */
    private boolean startPending;

    /**
     * Every component shares the one GameLogic and context, so they all see the same table state.
     * rules is not set here and stays null until setRules. The buttons are created without images,
     * which initNewGame or restartGame supply.
     */
    public GameState2(SeatScene host, GameContext context, GameSettings2 settings, PlayStatistics stats, GameState gameState, GameStateMachine machine) {
        this.logic = new GameLogic();
        this.scrollController = new ScrollController();
        this.buttons = new Button[2];
        this.context = context;
        this.stats = stats;
        this.gameState = gameState;
        this.controller = new PlayerController(this.logic, context, settings);
        this.cpu = new CpuAiPlayer(this.logic, context);
        this.boardRenderer = new BoardTileRenderer(this.logic, this.controller, context);
        this.opponentRenderer = new SeatPanel(this.logic, this.cpu, context);
        this.fieldRenderer = new OppositePlayerView(this.logic, this.cpu, context);
        this.tileBoardRenderer = new TileBoardRenderer(this.logic, this.cpu, context);
        this.tableDrawer = new TableDrawer(this.logic, context);
        this.turnMarker = new TurnMarker(this.logic, context);
        this.tableScene = new TableScene(this.logic, context);
        this.diceScene = new DiceScene(this.logic, context);
        this.scoreScene = new ScoreScene(this.logic, context);
        this.discardMarker = new DiscardMarker(this.logic, context);
        this.winEffect = new WinEffect(this.logic, context);
        this.gameFlow = new GameFlow(context, host, machine);
        this.ronEffect = new RonEffect(this.logic, context);
        this.yakuScene = new MahjongYakuScene(this.logic, context);
        this.gameScene = new GameScene2(this.logic, context);
        this.roundScene = new RoundTransitionScene(this.logic, context);
        for (int i = 0; i < 2; i++) {
            this.buttons[i] = new Button();
        }
        this.startPending = false;
    }

    /**
     * Phase 13 entry: shows the yaku scene in mode 1. Unlike startYaku, it counts only the first
     * yaku entry, and only when the winner in slot 0 is the bottom player.
     */
    private void startYakuWin() {
        this.yakuScene.start(this.seats, 1);
        if (this.logic.getTable().getRonPlayer(0) == this.logic.getPlayerBottom()) {
            jp.fendatia.core.GameState hand = this.logic.getHand(0);
            // entries[0].id is used as an index into yakuCounts, so it must be below 59.
            this.yakuCounts[hand.entries[0].id]++;
        }
    }

    private void startRoundResult() {
        this.roundScene.startRound(1);
    }

    private void startScoreBoard() {
        this.gameScene.startRound(this.seats);
    }

    /**
     * Phase 96 entry. It and startScrollReverse restart the same controller with the same atlas
     * image and differ only in scroll direction.
     */
    private void startCharaScroll() {
        ImageBank atlas = this.context.getTileAtlas();
        this.scrollController.start(atlas.getImage(512), this.context.getResources());
        this.scrollController.startForward();
    }

    /**
     * Phase 97 entry; updateScrollDone waits for this scroll to finish.
     */
    private void startScrollReverse() {
        ImageBank atlas = this.context.getTileAtlas();
        this.scrollController.start(atlas.getImage(512), this.context.getResources());
        this.scrollController.startReverse();
    }

    /**
     * Writes the final per-seat results into gameState and ranks the seats. Each points value
     * excludes the bust bonus and yakitori amounts, both counted at 1000 per unit, and the uma
     * goes to slot H. For example, points 32000 with 1 bonus and 2 yakitori stores 29000.
     */
    private void saveRoundScores() {
        MahjongTable table = this.logic.getTable();
        // computeFinalScores runs before any per-seat value is read, so the scores and counts below
        // reflect the prepared table.
        table.computeFinalScores();
        // Each seat's character, uma, bonuses and points come from the table after
        // computeFinalScores. The first bonus is stored as 0 when bonusEnabled is off.
        for (int seat = 0; seat < 4; seat++) {
            this.gameState.setCharacterAt(seat, this.logic.getCharacter(seat));
            this.gameState.setUmaAt(seat, table.getUma(seat));
            if (this.rules.bonusEnabled) {
                this.gameState.setRankBonusAt(seat, table.getRankBonus(seat) * 1000);
            } else {
                this.gameState.setRankBonusAt(seat, 0);
            }
            this.gameState.setRankBonus2At(seat, table.getRankBonus2(seat) * 1000);
            int points = table.getTensu(seat) - (table.getRankBonus(seat) * 1000) - (table.getRankBonus2(seat) * 1000);
            this.gameState.setPointsAt(seat, points);
        }
        // Total = points + uma + both bonuses. For example, points 29000, uma 5000, bonus 1000 and
        // bonus2 2000 give 37000.
        int[] totalsSum = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            totalsSum[seat] = this.gameState.getPointsAt(seat);
            totalsSum[seat] += this.gameState.getUmaAt(seat);
            totalsSum[seat] += this.gameState.getRankBonusAt(seat);
            totalsSum[seat] += this.gameState.getRankBonus2At(seat);
            this.gameState.setTotalScoreAt(seat, totalsSum[seat]);
        }
        // A seat's rank is the number of seats with a higher total, plus the tied seats with a
        // lower index, so the four ranks are always 0-3 with no duplicates. Totals 30000, 30000,
        // 20000, 40000 give ranks 1, 2, 3, 0.
        int[] ranks = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            int rank = 0;
            for (int other = 0; other < 4; other++) {
                if (seat != other) {
                    if (totalsSum[seat] < totalsSum[other]) {
                        rank++;
                    } else if (totalsSum[seat] == totalsSum[other] && seat > other) {
                        rank++;
                    }
                }
            }
            ranks[seat] = rank;
        }
        this.gameState.setPlayerRank(ranks[this.logic.getPlayerBottom()]);
        this.gameState.setPlayerSeat(this.logic.getPlayerBottom());
        this.gameState.setTop(table.getTop());
        this.gameState.setKaesiTen(table.getKaesiTen());
        this.gameState.setRibou(table.getRibou());
        // The table's top prize is added only when the bottom player ranks first; other seats'
        // stored totals stay as computed above.
        if (ranks[this.logic.getPlayerBottom()] == 0) {
            int value = this.gameState.getTotalScoreAt(this.logic.getPlayerBottom()) + table.getTop();
            this.gameState.setTotalScoreAt(this.logic.getPlayerBottom(), value);
        }
        for (int i = 0; i < 59; i++) {
            this.gameState.setYakuCountAt(i, this.yakuCounts[i]);
        }
        // Marks the game as scored for getProgress. Phase 99 has no update step, so the state
        // machine stays here.
        this.progress = 1;
    }

    /**
     * previousPhase is updated before the entry step runs, and the entry step runs inside the
     * caller. A listener callback made during update therefore takes effect at once, and the next
     * update frame runs the new phase. Phases 0, 1 and 5 have no entry step.
     */
    private void changePhase(int next) {
        this.previousPhase = this.phase;
        this.phase = next;
        switch (next) {
            case 2: startDice(); break;
            case 3: setupTableScene(); break;
            case 4: startScore(); break;
            case 6: showDrawnTile(); break;
            case 7: showDiscard(); break;
            case 8: startWinEffect(); break;
            case 9: startGameFlow(); break;
            case 10: startRoundScene(); break;
            case 11: prepareRon(); break;
            case 12: startYaku(); break;
            case 13: startYakuWin(); break;
            case 14: startRoundResult(); break;
            case 15: startScoreBoard(); break;
            case 96: startCharaScroll(); break;
            case 97: startScrollReverse(); break;
            case 99: saveRoundScores(); break;
        }
    }

    private void drawDiceOnly(Renderer2D renderer) {
        drawBackground(renderer);
        this.diceScene.draw(renderer);
    }

    /**
     * Phase 0: yaku flags and rules go into the logic before startGame, then characters are
     * placed. Phase 1 follows, so the next frame runs startDeal.
     */
    private void initRound(SceneHolder holder) {
        this.logic.getTable().setYakuEnabled(YakuTable.getFlags());
        this.logic.applyRule(this.rules);
        this.logic.startGame();
        layoutSeats();
        changePhase(1);
    }

    private void drawDiceAndTable(Renderer2D renderer) {
        drawBackground(renderer);
        this.diceScene.draw(renderer);
        this.tableScene.drawAll(renderer);
    }

    /**
     * Phase 1: resets the logic for a new deal and hides the turn marker before the panels are
     * reassigned.
     */
    private void startDeal(SceneHolder holder) {
        this.logic.resetGame();
        this.turnMarker.hide();
        // (bottom + i) & 3 wraps the seat into 0-3. With bottom 2 the board panel goes to seat 2,
        // the opponent panel to seat 3, the field panel to seat 0 and the tile board panel to seat
        // 1.
        for (int i = 0; i < 4; i++) {
            int seat = (this.logic.getPlayerBottom() + i) & 3;
            switch (i) {
                case 0: this.seats[seat] = this.boardRenderer; break;
                case 1: this.seats[seat] = this.opponentRenderer; break;
                case 2: this.seats[seat] = this.fieldRenderer; break;
                case 3: this.seats[seat] = this.tileBoardRenderer; break;
            }
            this.seats[seat].onActivate();
        }
        // Every panel is disabled after activation; the panels are not re-enabled anywhere in this
        // class.
        for (int i = 0; i < 4; i++) {
            this.seats[i].setEnabled(false);
        }
        changePhase(2);
    }

    private void drawScoreScene(Renderer2D renderer) {
        drawTable(renderer);
        this.scoreScene.draw(renderer);
    }

    /**
     * Phase 2: pointer state 3 finishes the dice at once and jumps to phase 4, skipping the table
     * scene. Otherwise the table scene of phase 3 starts only when the dice report done.
     */
    private void updateDice(SceneHolder holder) {
        TouchInput touch = holder.getState();
        this.diceScene.update();
        if (touch.getPointerState(0) == 3) {
            this.diceScene.runToCompletion();
            changePhase(4);
        } else if (this.diceScene.isDone()) {
            changePhase(3);
        }
    }

    /**
     * Layers are drawn back to front, so the board and turn marker end up over the seats, table
     * and dice. The discard marker appears only while in phase 7.
     */
    private void drawTable(Renderer2D renderer) {
        drawBackground(renderer);
        for (int i = 0; i < 4; i++) {
            this.seats[i].draw(renderer);
        }
        this.tableDrawer.draw(renderer);
        this.diceScene.draw(renderer);
        if (this.phase == 7) {
            this.discardMarker.draw(renderer);
        }
        drawButtons(renderer);
        this.boardRenderer.drawBoard(renderer);
        this.turnMarker.drawMarker(renderer);
    }

    private void drawBoardOnly(Renderer2D renderer) {
        drawTable(renderer);
    }

    /**
     * Phase 3: the table scene advances every frame, and pointer state 3 or the scene finishing
     * moves on to the score scene.
     */
    private void updateTable(SceneHolder holder) {
        TouchInput touch = holder.getState();
        this.tableScene.advanceFrame(holder);
        if (touch.getPointerState(0) == 3 || this.tableScene.isFinished()) {
            changePhase(4);
        }
    }

    /**
     * Phase 4: on the frame the score scene finishes, play moves to phase 5. On the resume path it
     * also pauses the controller and clears startPending so this happens once.
     */
    private void updateScore(SceneHolder holder) {
        this.scoreScene.update(holder);
        if (this.scoreScene.isFinished()) {
            changePhase(5);
            if (this.startPending) {
                this.controller.onPause();
                this.startPending = false;
            }
        }
    }

    private void drawScoreOverlay(Renderer2D renderer) {
        drawTable(renderer);
        this.discardMarker.drawOverlay(renderer);
    }

    /**
     * Phase 5: hands the frame to the logic, which drives the phase through the listener
     * callbacks.
     */
    private void handleInput(SceneHolder holder) {
        this.logic.handleAction(holder);
    }

    private void drawWinEffect(Renderer2D renderer) {
        drawTable(renderer);
        this.winEffect.draw(renderer);
    }

    /**
     * Phase 6: steps only the current turn's panel each frame. Once its draw animation ends it
     * starts the follow-up animation and returns to phase 5.
     */
    private void updateDraw(SceneHolder holder) {
        int teban = this.logic.getTable().getTeban();
        this.seats[teban].stepTumo();
        if (this.seats[teban].getTumoFinished()) {
            this.seats[teban].startAnim();
            changePhase(5);
        }
    }

    private void drawGameFlow(Renderer2D renderer) {
        drawTable(renderer);
        this.gameFlow.draw(renderer);
    }

    /**
     * Phase 7: the logic still processes actions while the discard marker updates, and a button
     * press can switch to phase 9 or 10 in the same frame.
     */
    private void updateDiscardSelect(SceneHolder holder) {
        this.logic.handleAction(holder);
        this.discardMarker.update(holder);
        handleButtons(holder);
    }

    private void drawRoundScene(Renderer2D renderer) {
        drawTable(renderer);
        this.roundScene.draw(renderer);
    }

    /**
     * Phase 8: for a tile drawn from the wall, the current panel's draw animation steps alongside
     * the effect. On finish that panel starts its animation, or, for other wins, only shows the
     * drawn tile, and play returns to phase 5.
     */
    private void updateWin(SceneHolder holder) {
        int teban = this.logic.getTable().getTeban();
        this.winEffect.update(holder);
        if (this.winEffect.getDrawnFromWall()) {
            this.seats[teban].stepTumo();
        }
        if (this.winEffect.getFinished()) {
            if (this.winEffect.getDrawnFromWall()) {
                this.seats[teban].startAnim();
            } else {
                this.seats[teban].showTumo();
            }
            changePhase(5);
        }
    }

    private void drawRonEffect(Renderer2D renderer) {
        drawTable(renderer);
        this.ronEffect.drawAll(renderer);
    }

    /**
     * Phase 9: any result other than the two handled keeps the flow running. Returning through
     * changePhase(7) reruns showDiscard, and a suspend leads to the reverse scroll of phase 97.
     */
    private void updateGameFlow(SceneHolder holder) {
        this.gameFlow.update(holder);
        switch (this.gameFlow.getResult()) {
            case GameFlow.RESULT_CONTROL_ROOM:
                if (this.previousPhase == 7) {
                    changePhase(7);
                    break;
                }
                changePhase(5);
                break;
            case GameFlow.RESULT_SUSPEND:
                changePhase(97);
                break;
        }
    }

    /**
     * The table is drawn behind the yaku scene only while the scene says its background is
     * visible.
     */
    private void drawYaku(Renderer2D renderer) {
        if (this.yakuScene.isYakuBgVisible()) {
            drawTable(renderer);
        }
        this.yakuScene.draw(renderer);
    }

    /**
     * Phase 10: on finish, returns to discard selection when that is where the scene was opened
     * from, otherwise to phase 5.
     */
    private void updateRoundScene(SceneHolder holder) {
        this.roundScene.update(holder);
        if (this.roundScene.isFinished()) {
            if (this.previousPhase == 7) {
                changePhase(7);
            } else {
                changePhase(5);
            }
        }
    }

    private void drawYakuScene(Renderer2D renderer) {
        if (this.yakuScene.isYakuBgVisible()) {
            drawTable(renderer);
        }
        this.yakuScene.draw(renderer);
    }

    /**
     * Phase 11: waits for the effect's sprites to finish, then returns to phase 5.
     */
    private void updateRon(SceneHolder holder) {
        this.ronEffect.updateSprites(holder);
        if (this.ronEffect.getFinished()) {
            changePhase(5);
        }
    }

    /**
     * Phase 14: table state 3 puts the game scene behind the result, any other state the yaku
     * view; the round scene is drawn over either.
     */
    private void drawResult(Renderer2D renderer) {
        if (this.logic.getTable().getState() == 3) {
            drawGameScene(renderer);
        } else {
            drawYaku(renderer);
        }
        this.roundScene.draw(renderer);
    }

    /**
     * Characters are assigned relative to the bottom player. The bottom seat gets playerChara and
     * the seat before it gets playerChara + 7. The seat after gets cpuChara + 7 and the opposite
     * seat gets cpuChara. For example, bottom 1, playerChara 2, cpuChara 3 gives seat 1=2, 0=9,
     * 2=10, 3=3.
     */
    private void layoutSeats() {
        int seat = this.logic.getPlayerBottom();
        int playerChara = this.rules.getPlayerChara();
        int cpuChara = this.rules.getCpuChara();
        this.logic.setCharacter(seat, playerChara);
        if (seat == 0) {
            this.logic.setCharacter(1, cpuChara + 7);
            this.logic.setCharacter(2, cpuChara);
            playerChara += 7;
            this.logic.setCharacter(3, playerChara);
        } else if (seat == 1) {
            playerChara += 7;
            this.logic.setCharacter(0, playerChara);
            this.logic.setCharacter(2, cpuChara + 7);
            this.logic.setCharacter(3, cpuChara);
        } else if (seat == 2) {
            this.logic.setCharacter(0, cpuChara);
            playerChara += 7;
            this.logic.setCharacter(1, playerChara);
            this.logic.setCharacter(3, cpuChara + 7);
        } else {
            this.logic.setCharacter(0, cpuChara + 7);
            this.logic.setCharacter(1, cpuChara);
            playerChara += 7;
            this.logic.setCharacter(2, playerChara);
        }
    }

    /**
     * Phase 12 and phase 13 (updateYakuSelect) both lead to the round result of phase 14 once the
     * yaku scene finishes.
     */
    private void updateYaku(SceneHolder holder) {
        this.yakuScene.update(holder);
        if (this.yakuScene.isFinished()) {
            changePhase(14);
        }
    }

    private void drawGameScene(Renderer2D renderer) {
        drawTable(renderer);
        this.gameScene.draw(renderer);
    }

    private void setupTableScene() {
        this.tableScene.setupTable();
    }

    private void updateYakuSelect(SceneHolder holder) {
        this.yakuScene.update(holder);
        if (this.yakuScene.isFinished()) {
            changePhase(14);
        }
    }

    private void drawScrollChara(Renderer2D renderer) {
        drawBackground(renderer);
        this.scrollController.draw(renderer);
    }

    private void startDice() {
        this.diceScene.setup();
    }

    /**
     * Phase 14: when the result scene ends, the round advances first so the bust and round checks
     * see the new state. The game ends on any bust under end rule 0, once the table mode reaches
     * 4, or after the one hand of a 1局勝負 game. Otherwise a new deal starts from phase 1.
     */
    private void updateRoundEnd(SceneHolder holder) {
        this.roundScene.update(holder);
        if (this.roundScene.isFinished()) {
            this.logic.endPhase();
            if (this.rules.getEndRule() == 0 && this.logic.getTable().getBustedCount() > 0) {
                changePhase(99);
            } else if (this.logic.getTable().getMode() == 4 || this.rules.eastWindOnly) {
                changePhase(99);
            } else {
                changePhase(1);
            }
        }
    }

    private void drawScrollDice(Renderer2D renderer) {
        drawGameFlow(renderer);
        this.scrollController.draw(renderer);
    }

    /**
     * Phase 4 entry: builds the score scene, saves progress and resets the controller before any
     * score frame runs.
     */
    private void startScore() {
        this.scoreScene.build();
        saveProgress();
        this.controller.reset();
    }

    /**
     * Phase 15: table state 2 routes to the yaku scene of phase 13; any other state goes straight
     * to the round result.
     */
    private void updateGameScene(SceneHolder holder) {
        this.gameScene.update(holder);
        if (this.gameScene.isFinished()) {
            if (this.logic.getTable().getState() == 2) {
                changePhase(13);
            } else {
                changePhase(14);
            }
        }
    }

    /**
     * Drawn first in every phase, so it clears the previous frame.
     */
    private void drawBackground(Renderer2D renderer) {
        renderer.drawTexture(this.context.getTileAtlas().getImage(230), 0, 0);
    }

    /**
     * Entry to phase 6. For the bottom player it picks sound 6 or 5. A code with bit 0x40 set
     * always gives state 6. Otherwise state 6 is chosen only if the code matches a tile referenced
     * by one of the dora indicators, using the indicator's low 6 bits as the index.
     */
    private void showDrawnTile() {
        boolean isDora = true;
        int teban = this.logic.getTable().getTeban();
        this.seats[teban].showTumo();
        // Only the board panel's seat plays a sound here; startDeal and beginRound always give
        // that panel to the bottom player's seat.
        if (this.seats[teban] == this.boardRenderer) {
            // Progress is saved on every tile the bottom player draws, before the sound is chosen.
            saveProgress();
            int code = this.logic.getTable().getBoard(this.logic.getPlayerBottom()).drawnTile;
            int count = this.logic.getTable().getDoraCount();
            // codes with bit 0x40 set skip the tile lookup
            if ((code & 0x40) == 0) {
                boolean found = false;
                for (int i = 0; i < count; i++) {
                    // Each indicator is masked to its low 6 bits before the lookup, and the loop
                    // stops at the first match.
                    if (code == this.logic.getTable().getDoraNext(this.logic.getTable().getDoraAt(i) & 0x3f)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    isDora = false;
                }
            }
            if (isDora) {
                this.context.getSoundManager().switchSound(6);
            } else {
                this.context.getSoundManager().switchSound(5);
            }
        }
    }

    /**
     * Phase 96: when the scroll finishes, the resume path jumps to the score scene of phase 4,
     * because beginRound already ran the dice. Otherwise phase 0 sets up a fresh round.
     */
    private void updateScrollEnd(SceneHolder holder) {
        this.scrollController.step();
        if (this.scrollController.getState() == ScrollController.STATE_DONE) {
            if (this.startPending) {
                changePhase(4);
            } else {
                changePhase(0);
            }
        }
    }

    private void drawButtons(Renderer2D renderer) {
        for (int i = 0; i < 2; i++) {
            this.buttons[i].draw(renderer);
        }
    }

    /**
     * Free play (mode 0) saves slots 0-2; arcade saves slots 3 and 4.
     */
    private void saveProgress() {
        SaveManager saveManager = this.context.getSaveManager();
        if (this.gameState.getMode() == 0) {
            saveManager.save2(0);
            saveManager.save2(1);
            saveManager.save2(2);
        } else {
            saveManager.save2(3);
            saveManager.save2(4);
        }
    }

    /**
     * Phase 97: on finish it marks the tutorial as shown and sets progress to 2. An ad is
     * requested unless AdManager reports height 1, and debuggable builds use the other string
     * resource.
     */
    private void updateScrollDone(SceneHolder holder) {
        this.scrollController.step();
        if (this.scrollController.getState() == ScrollController.STATE_DONE) {
            this.context.setTutorialShown(true);
            this.progress = 2;
            if (AdManager.getInstance().getHeight() != 1) {
                if (GameRenderer.isDebuggable()) {
                    AdManager.getInstance().showAd(0, 2, 2, 0, 0, ActivityHolder.getActivity().getString(R.string.t_rect_unit_id));
                } else {
                    AdManager.getInstance().showAd(0, 2, 2, 0, 0, ActivityHolder.getActivity().getString(R.string.rect_unit_id));
                }
            }
        }
    }

    private void drawBackdrop(Renderer2D renderer) {
        drawBackground(renderer);
    }

    private void showDiscard() {
        this.discardMarker.showDiscard(this.seats);
    }

    /**
     * The first button in state 3 wins: button 0 opens phase 9 and button 1 opens phase 10. The
     * early return ensures at most one phase change per call.
     */
    private void handleButtons(SceneHolder holder) {
        TouchInput touch = holder.getState();
        int i = 0;
        while (i < 2) {
            if (this.buttons[i].resolveState(touch) != 3) {
                i++;
            } else {
                switch (i) {
                    case 0: changePhase(9); break;
                    case 1: changePhase(10); break;
                }
                return;
            }
        }
    }

    /**
     * Phase 8 entry: for a win drawn from the wall, the drawn tile is shown before the effect's
     * sound plays.
     */
    private void startWinEffect() {
        this.winEffect.startAnimation();
        if (this.winEffect.getDrawnFromWall()) {
            int teban = this.logic.getTable().getTeban();
            this.seats[teban].showTumo();
        }
        this.context.getSoundManager().switchSound(7);
    }

    private void startGameFlow() {
        this.gameFlow.start();
    }

    private void startRoundScene() {
        this.roundScene.startRound(0);
    }

    private void prepareRon() {
        this.ronEffect.prepareEffect(this.seats);
    }

    /**
     * Counts every yaku entry below hand.yakuCount, but only when seat 0's winner is the bottom
     * player. Each entry's id must be below 59.
     */
    private void startYaku() {
        int i = 0;
        this.yakuScene.start(this.seats, 0);
        if (this.logic.getTable().getRonPlayer(0) == this.logic.getPlayerBottom()) {
            jp.fendatia.core.GameState hand = this.logic.getHand(0);
            while (i < hand.yakuCount) {
                this.yakuCounts[hand.entries[i].id]++;
                i++;
            }
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * Each ready seat's panel starts its turn, but only the bottom player's readiness enters
     * discard selection.
     */
    @Override
    public void onReady(int seat) {
        this.seats[seat].onTurnStart(seat);
        if (seat == this.logic.getPlayerBottom()) {
            changePhase(7);
        }
    }

    /**
     * teban is the seat whose turn it is. With CPU operation on, the CPU discards for the bottom
     * player instead of that seat's panel.
     */
    @Override
    public void onAction(SceneHolder holder) {
        int teban = this.logic.getTable().getTeban();
        // The debug option CPU操作 (CpuOptions.cpuOperation) lets the CPU play the player's seat.
        if (teban == this.logic.getPlayerBottom() && this.context.getSettings().getCpuOperation()) {
            this.cpu.chooseDiscard(holder);
        } else {
            this.seats[teban].update(holder);
        }
        // Buttons and the timeout highlight are handled on every bottom-player turn, whether or
        // not the CPU is playing that seat.
        if (teban == this.logic.getPlayerBottom()) {
            handleButtons(holder);
            boolean flag = this.controller.isTimedOut();
            this.boardRenderer.setHighlighted(flag);
        }
    }

    /**
     * Mirrors onAction for call choices, using the seat passed in rather than teban.
     */
    @Override
    public void onSelect(SceneHolder holder, int seat) {
        if (seat == this.logic.getPlayerBottom() && this.context.getSettings().getCpuOperation()) {
            this.cpu.chooseCall(holder, seat);
        } else {
            this.seats[seat].updateStep(holder, seat);
        }
    }

    /**
     * The turn marker pulses before any sound. Riichi always plays sound 6; otherwise the low byte
     * of sutehai goes through the same indicator lookup as showDrawnTile.
     */
    @Override
    public void onDiscard(SceneHolder holder, int seat, int sutehai, boolean riichi) {
        boolean flag = true;
        this.turnMarker.pulse();
        int code = sutehai & 0xff;
        if (riichi) {
            this.context.getSoundManager().switchSound(6);
        } else {
            // codes with bit 0x40 set skip the tile lookup
            if ((code & 0x40) == 0) {
                int count = this.logic.getTable().getDoraCount();
                flag = false;
                for (int i = 0; i < count; i++) {
                    if (code == this.logic.getTable().getDoraNext(this.logic.getTable().getDoraAt(i) & 0x3f)) {
                        flag = true;
                        break;
                    }
                }
            }
            if (flag) {
                this.context.getSoundManager().switchSound(6);
            } else {
                this.context.getSoundManager().switchSound(5);
            }
        }
    }

    /**
     * Phases 5 and 6 draw the same view, phases 0 and 1 draw only the background, and any other
     * phase draws nothing.
     */
    public void draw(Renderer2D renderer) {
        switch (this.phase) {
            case 0: drawBackground(renderer); break;
            case 1: drawBackground(renderer); break;
            case 2: drawDiceOnly(renderer); break;
            case 3: drawDiceAndTable(renderer); break;
            case 4: drawScoreScene(renderer); break;
            case 5: drawTable(renderer); break;
            case 6: drawBoardOnly(renderer); break;
            case 7: drawScoreOverlay(renderer); break;
            case 8: drawWinEffect(renderer); break;
            case 9: drawGameFlow(renderer); break;
            case 10: drawRoundScene(renderer); break;
            case 11: drawRonEffect(renderer); break;
            case 12: drawYaku(renderer); break;
            case 13: drawYakuScene(renderer); break;
            case 14: drawResult(renderer); break;
            case 15: drawGameScene(renderer); break;
            case 96: drawScrollChara(renderer); break;
            case 97: drawScrollDice(renderer); break;
            case 99: drawBackdrop(renderer); break;
        }
    }

    /**
     * Must read in the same order as write: Level, the 59 yaku counters, then the CPU and logic
     * data. rules must already be set.
     */
    @Override
    public void read(DataReader reader) {
        this.rules.setPointPreset(reader.readIntKey("Level"));
        for (int i = 0; i < 59; i++) {
            this.yakuCounts[i] = reader.readIntKey("MahjongYakuCount[" + i);
        }
        this.cpu.read(reader);
        this.logic.read(reader);
    }

    @Override
    public void write(DataWriter writer) {
        writer.writeIntKey("Level", this.rules.getPointPreset());
        for (int i = 0; i < 59; i++) {
            writer.writeIntKey("MahjongYakuCount[" + i, this.yakuCounts[i]);
        }
        this.cpu.write(writer);
        this.logic.write(writer);
    }

    public void setRules(GameRules rules) {
        this.rules = rules;
    }

    /**
     * Adjusts the turn marker, then enters phase 6 so the drawn tile is shown and its sound
     * picked.
     */
    @Override
    public void onDraw() {
        this.turnMarker.hideOnPlayersTurn();
        changePhase(6);
    }

    /**
     * The turn marker advances every frame in every phase, including 99, which has no update step.
     */
    public void update(SceneHolder holder) {
        switch (this.phase) {
            case 0: initRound(holder); break;
            case 1: startDeal(holder); break;
            case 2: updateDice(holder); break;
            case 3: updateTable(holder); break;
            case 4: updateScore(holder); break;
            case 5: handleInput(holder); break;
            case 6: updateDraw(holder); break;
            case 7: updateDiscardSelect(holder); break;
            case 8: updateWin(holder); break;
            case 9: updateGameFlow(holder); break;
            case 10: updateRoundScene(holder); break;
            case 11: updateRon(holder); break;
            case 12: updateYaku(holder); break;
            case 13: updateYakuSelect(holder); break;
            case 14: updateRoundEnd(holder); break;
            case 15: updateGameScene(holder); break;
            case 96: updateScrollEnd(holder); break;
            case 97: updateScrollDone(holder); break;
        }
        this.turnMarker.advance();
    }

    /**
     * Enters phase 8, the win effect.
     */
    @Override
    public void onMeld() {
        changePhase(8);
    }

    /**
     * Enters phase 11, the ron effect.
     */
    @Override
    public void onRiichi() {
        changePhase(11);
    }

    @Override
    public void onScoringStart() {
        this.turnMarker.hideForScoring();
    }

    /**
     * Enters the yaku display of phase 12.
     */
    @Override
    public void onWinScored() {
        changePhase(12);
    }

    /**
     * Enters phase 15, the game scene.
     */
    @Override
    public void onDrawSettled() {
        changePhase(15);
    }

    /**
     * Ends the game straight away through saveRoundScores.
     */
    @Override
    public void onHalt() {
        changePhase(99);
    }

    public boolean loadTables() {
        return this.cpu.loadTables();
    }

    /**
     * Registers this object as the logic's listener before anything can call back. It then lays
     * out the two buttons, clears the yaku counters and enters phase 96, so the forward scroll
     * plays before phase 0 sets up the round.
     */
    public void initNewGame() {
        ImageBank atlas = this.context.getTileAtlas();
        PositionTable positions = this.context.getResources();
        this.progress = 0;
        this.logic.setListener(this);
        this.tableDrawer.setRules(this.rules);
        this.turnMarker.create();
        this.boardRenderer.setLayout(this.rules);
        this.opponentRenderer.setLayout(this.rules);
        this.fieldRenderer.setLayout(this.rules);
        this.tileBoardRenderer.setLayout(this.rules);
        this.controller.onStart();
        this.cpu.onStart();
        this.cpu.attach(this.rules);
        int[] pointIds = {213, 214};
        int[] imageIds1 = {233, 231};
        int[] imageIds2 = {234, 232};
        for (int i = 0; i < 2; i++) {
            Point2 point = positions.getPoint(pointIds[i]);
            this.buttons[i].setPosition(point.x, point.y);
            int normalId = imageIds1[i];
            this.buttons[i].setNormalImage(atlas.getImage(normalId));
            int pressedId = imageIds2[i];
            this.buttons[i].setPressedImage(atlas.getImage(pressedId));
            // The pressed image's width times 4 is passed as the third offset of each button.
            int offset = atlas.getImage(pressedId).getWidth() * 4;
            this.buttons[i].setOffsets(0, 0, offset, 0);
        }
        for (int i = 0; i < 59; i++) {
            this.yakuCounts[i] = 0;
        }
        this.startPending = false;
        changePhase(96);
        this.context.getSoundManager().switchSound(1);
    }

    /**
     * Repeats initNewGame's setup but starts the logic directly here and leaves phase and
     * startPending untouched. beginRound is the step that then moves the game on.
     */
    public void restartGame() {
        ImageBank atlas = this.context.getTileAtlas();
        PositionTable positions = this.context.getResources();
        this.progress = 0;
        this.logic.setListener(this);
        this.tableDrawer.setRules(this.rules);
        this.turnMarker.create();
        this.boardRenderer.setLayout(this.rules);
        this.opponentRenderer.setLayout(this.rules);
        this.fieldRenderer.setLayout(this.rules);
        this.tileBoardRenderer.setLayout(this.rules);
        this.controller.onStart();
        this.cpu.onStart();
        this.cpu.attach(this.rules);
        int[] pointIds = {213, 214};
        int[] imageIds1 = {233, 231};
        int[] imageIds2 = {234, 232};
        for (int i = 0; i < 2; i++) {
            Point2 point = positions.getPoint(pointIds[i]);
            this.buttons[i].setPosition(point.x, point.y);
            int normalId = imageIds1[i];
            this.buttons[i].setNormalImage(atlas.getImage(normalId));
            int pressedId = imageIds2[i];
            this.buttons[i].setPressedImage(atlas.getImage(pressedId));
            int offset = atlas.getImage(pressedId).getWidth() * 4;
            this.buttons[i].setOffsets(0, 0, offset, 0);
        }
        for (int i = 0; i < 59; i++) {
            this.yakuCounts[i] = 0;
        }
        this.logic.getTable().setYakuEnabled(YakuTable.getFlags());
        this.logic.applyRule(this.rules);
        this.logic.startGame();
        this.logic.resetGame();
        this.context.getSoundManager().switchSound(1);
    }

    /**
     * Repeats startDeal's seat mapping without resetting the logic or disabling panels. The dice
     * run to completion at once, and startPending routes the end of the scroll to phase 4.
     */
    public void beginRound() {
        layoutSeats();
        for (int i = 0; i < 4; i++) {
            int seat = (this.logic.getPlayerBottom() + i) & 3;
            switch (i) {
                case 0: this.seats[seat] = this.boardRenderer; break;
                case 1: this.seats[seat] = this.opponentRenderer; break;
                case 2: this.seats[seat] = this.fieldRenderer; break;
                case 3: this.seats[seat] = this.tileBoardRenderer; break;
            }
            this.seats[seat].onActivate();
        }
        this.diceScene.setup();
        this.diceScene.runToCompletion();
        this.startPending = true;
        changePhase(96);
    }

    /**
     * Ends the controller and CPU, then resets each scene, the turn marker and the button images.
     */
    public void releaseAll() {
        this.controller.onEnd();
        this.cpu.onEnd();
        this.diceScene.reset();
        this.tableScene.recycleTiles();
        this.scoreScene.reset();
        this.discardMarker.clearMarker();
        this.winEffect.reset();
        this.gameFlow.release();
        this.ronEffect.resetAll();
        this.yakuScene.resetState();
        this.gameScene.reset();
        this.roundScene.resetTiles();
        this.turnMarker.release();
        for (int i = 0; i < 2; i++) {
            this.buttons[i].clearImages();
        }
    }

    public int getProgress() {
        return this.progress;
    }
}
