/*
 * Plays the between-round results screen. A dimming overlay and four seat panels slide in, then
 * each advance steps through an optional flight of tiles showing payments between seats, an
 * optional second score count-up, and a fade-out. startRound must be called first: it loads the
 * scores, sets up every sprite and animation, and enters the intro. After that the caller runs
 * update and draw once per frame and polls isFinished. setPhase runs each phase's entry step, and
 * animation end events come back through onEnd by tag to advance the phase or count finished tile
 * groups.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TextRenderer;
import jp.fendatia.core.MahjongTable;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.RectNode;
import jp.peldanex.scene.SpriteNode;

public class RoundTransitionScene implements AnimationListener {
    // --- Phase constants ---
    private static final int PHASE_INTRO = 0;
    /**
     * Phases run in this numeric order, but WAIT_DRAW can jump straight to FINISH and TILE_SCORING
     * can skip SCORE_SLIDE.
     */
    private static final int PHASE_WAIT_DRAW = 1;
    private static final int PHASE_TILE_SCORING = 2;
    private static final int PHASE_SCORE_SLIDE = 3;
    private static final int PHASE_FINISH = 4;

    // --- Instance fields ---
    private GameLogic match;
    private GameContext context;
    private boolean finished;
    private int phase;
    /**
     * Zero means the screen shows only table totals (getTensu), and the first advance goes
     * straight to the fade-out; any other value loads the round deltas and plays the scoring
     * phases.
     */
    private int startMode;
    /**
     * Number of tile groups started in enterScoring whose 'Ribou' end event has not yet arrived;
     * while it is above zero, the next advance skips the flight instead of moving on.
     */
    private int pendingTileAnims;
    /**
     * Count-up frame counter from 0 to 20, shared by the scoring and slide phases.
     */
    private int animTick;
    /**
     * Set by startRound and cleared only by the first advance inside SCORE_SLIDE, so the slide
     * holds still for one extra advance before counting.
     */
    private boolean introPending;

    // --- Scores and fade overlay ---
    private int[] startScores;
    /**
     * All four score arrays are indexed by screen position, where position i is seat (playerBottom
     * + i) & 3; during a count-up, displayed plus remaining always equals start plus delta.
     */
    private int[] scoreDeltas;
    private int[] displayedScores;
    private int[] remainingDeltas;
    /**
     * 800x440 black rectangle whose alpha fadeAnim animates to dim the game behind the panels.
     */
    private RectNode spriteGroup;
    private IntAnimation fadeAnim;

    // --- Sprites and animations ---
    private SpriteNode[] seatLabels;
    private LineAnimation[] labelFades;
    /**
     * Tile arrays are [row][tile]: 12 rows, one per ordered pair of screen positions in
     * enterScoring, each with 8 tiles.
     */
    private SpriteNode[][] tileSprites;
    private GroupAnimation[][] tileGroups;
    private LineAnimation[][] tileFaces;
    private FloatAnimation[][] tileScales;
    /**
     * For each tile, [0] animates a value up to 255 and [1] animates it back to 0 after a delay of
     * 10.
     */
    private IntAnimation[][][] tileFlips;

    // --- Constructor ---
    public RoundTransitionScene(GameLogic matchArg, GameContext contextArg) {
        // Every node and animation is allocated once here and reused across rounds; startRound
        // only reconfigures them.
        this.startScores = new int[4];
        this.scoreDeltas = new int[4];
        this.displayedScores = new int[4];
        this.remainingDeltas = new int[4];
        this.spriteGroup = new RectNode();
        this.fadeAnim = new IntAnimation();
        this.seatLabels = new SpriteNode[4];
        this.labelFades = new LineAnimation[4];
        this.tileSprites = new SpriteNode[12][8];
        this.tileGroups = new GroupAnimation[12][8];
        this.tileFaces = new LineAnimation[12][8];
        this.tileScales = new FloatAnimation[12][8];
        this.tileFlips = new IntAnimation[12][8][2];
        this.match = matchArg;
        this.context = contextArg;
        for (int i = 0; i < 4; i++) {
            this.seatLabels[i] = new SpriteNode();
            this.labelFades[i] = new LineAnimation();
        }
        for (int i2 = 0; i2 < 12; i2++) {
            for (int j = 0; j < 8; j++) {
                this.tileSprites[i2][j] = new SpriteNode();
                this.tileGroups[i2][j] = new GroupAnimation();
                this.tileFaces[i2][j] = new LineAnimation();
                this.tileScales[i2][j] = new FloatAnimation();
                this.tileFlips[i2][j][0] = new IntAnimation();
                this.tileFlips[i2][j][1] = new IntAnimation();
            }
        }
    }

    // --- Phase transition ---
    private void setPhase(int newPhase) {
        // The phase is stored before the entry step runs, so an entry step that calls setPhase
        // itself (enterScoring with no deltas) leaves the later phase in place.
        this.phase = newPhase;
        switch (newPhase) {
            case PHASE_INTRO:
                enterIntro();
                break;
            case PHASE_TILE_SCORING:
                enterScoring();
                break;
            case PHASE_SCORE_SLIDE:
                resetScoreTimer();
                break;
            case PHASE_FINISH:
                enterFadeOut();
                break;
        }
    }

    // --- State update methods ---
    private void updateIntro(SceneHolder holder) {
        // The label-0 slide ends with 'fade_in', which moves the scene on to WAIT_DRAW.
        this.spriteGroup.stepAnimation();
        for (int i = 0; i < 4; i++) {
            this.seatLabels[i].stepAnimation();
        }
    }

    private void onFadeInDone() {
        setPhase(PHASE_WAIT_DRAW);
    }

    private void updateWaitDraw(SceneHolder holder) {
        // The scene advances when pointer 0 reports state 3; mode 0 has no deltas to show, so it
        // fades out directly.
        if (holder.getState().getPointerState(0) == 3) {
            if (this.startMode == 0) {
                setPhase(PHASE_FINISH);
            } else {
                setPhase(PHASE_TILE_SCORING);
            }
        }
    }

    private void onFadeOutDone() {
        this.finished = true;
    }

    private void updateScoring(SceneHolder holder) {
        // Stepping the tile sprites runs their group animations, whose ends arrive in onEnd as
        // 'Ribou' and lower pendingTileAnims.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 8; j++) {
                this.tileSprites[i][j].stepAnimation();
            }
        }
        if (this.animTick < 20) {
            this.animTick++;
        }
        for (int i2 = 0; i2 < 4; i2++) {
            // Integer count-up: a delta of -3900 at tick 7 shows -27300 / 20 = -1365, leaving
            // -2535 remaining; at tick 20 the whole delta is shown and 0 remains.
            int delta = (this.scoreDeltas[i2] * this.animTick) / 20;
            this.displayedScores[i2] = this.startScores[i2] + delta;
            this.remainingDeltas[i2] = this.scoreDeltas[i2] - delta;
        }
        if (holder.getState().getPointerState(0) == 3) {
            // While tile groups are still running, an advance only skips: it jumps the count-up to
            // its end, hides every tile and zeroes the pending count, so the following advance
            // picks the next phase.
            if (this.pendingTileAnims > 0) {
                this.animTick = 20;
                this.pendingTileAnims = 0;
                for (int i3 = 0; i3 < 12; i3++) {
                    for (int j2 = 0; j2 < 8; j2++) {
                        this.tileSprites[i3][j2].setHidden(true);
                    }
                }
                return;
            }
            // A second count-up runs only if some seat has a positive ribou delta; checking raw
            // seats covers the same four values as the rotated loop below.
            boolean hasPoints = false;
            for (int i4 = 0; i4 < 4; i4++) {
                if (this.match.getRibouDelta(i4) > 0) {
                    hasPoints = true;
                }
            }
            if (hasPoints) {
                for (int i5 = 0; i5 < 4; i5++) {
                    int seat = ((this.match.getPlayerBottom() + i5) & 3) & 3;
                    // The second count-up starts from what is currently shown and adds each
                    // position's ribou delta; entering SCORE_SLIDE resets animTick to 0.
                    this.startScores[i5] = this.displayedScores[i5];
                    this.scoreDeltas[i5] = this.match.getRibouDelta(seat);
                    this.remainingDeltas[i5] = this.scoreDeltas[i5];
                }
                setPhase(PHASE_SCORE_SLIDE);
            } else {
                setPhase(PHASE_FINISH);
            }
        }
    }

    private void updateScoreSlide(SceneHolder holder) {
        // The first advance in this phase only releases the hold and counts nothing.
        if (this.introPending) {
            if (holder.getState().getPointerState(0) == 3) {
                this.introPending = false;
            }
            return;
        }
        if (this.animTick < 20) {
            this.animTick++;
        }
        for (int i = 0; i < 4; i++) {
            int delta = (this.scoreDeltas[i] * this.animTick) / 20;
            this.displayedScores[i] = this.startScores[i] + delta;
            this.remainingDeltas[i] = this.scoreDeltas[i] - delta;
        }
        if (holder.getState().getPointerState(0) == 3) {
            // An advance during the count-up completes it; only an advance after tick 20 leaves
            // the phase.
            if (this.animTick < 20) {
                this.animTick = 20;
            } else {
                setPhase(PHASE_FINISH);
            }
        }
    }

    private void updateFinish(SceneHolder holder) {
        // Same stepping as the intro; the overlay's 'fade_out' end sets finished.
        this.spriteGroup.stepAnimation();
        for (int i = 0; i < 4; i++) {
            this.seatLabels[i].stepAnimation();
        }
    }

    // --- Phase entry methods ---
    private void enterIntro() {
        PositionTable resources = this.context.getResources();
        this.fadeAnim.start(10, 150);
        this.fadeAnim.setDelay(0);
        // Clearing the listener stops the previous round's 'fade_out' tag from firing at the end
        // of the intro fade.
        this.fadeAnim.clearListener();
        this.spriteGroup.setAnimation(this.fadeAnim);
        for (int i = 0; i < 4; i++) {
            // Panels slide from their start points (440 + i, set in startRound) to 444 + i after a
            // delay of 10.
            Point2 pos = resources.getPoint(i + 444);
            this.labelFades[i].start(10, pos.x, pos.y);
            this.labelFades[i].setDelay(10);
            this.labelFades[i].setEasing(2);
            this.seatLabels[i].setAnimation(this.labelFades[i]);
        }
        // Only label 0 carries the listener, so the intro ends once, when that slide completes.
        this.labelFades[0].setListener(this, "fade_in");
    }

    private void enterScoring() {
        // If no delta is nonzero, nothing was paid, so the scene fades out directly.
        boolean anyDelta = false;
        for (int i = 0; i < 4; i++) {
            if (this.scoreDeltas[i] != 0) {
                anyDelta = true;
                break;
            }
        }
        if (!anyDelta) {
            setPhase(PHASE_FINISH);
            return;
        }
        this.animTick = 0;
        // (receiving seat, paying seat) for each of the 12 tile rows
        int[][] seatPairs = {{3, 2}, {2, 3}, {1, 2}, {2, 1}, {0, 1}, {1, 0}, {3, 0}, {0, 3}, {0, 2}, {2, 0}, {3, 1},
                {1, 3}};
        this.pendingTileAnims = 0;
        for (int pair = 0; pair < 12; pair++) {
            int receiver = seatPairs[pair][0];
            int payer = seatPairs[pair][1];
            // A row flies only when its receiver gains and its payer loses; e.g. deltas {+8000,
            // -8000, 0, 0} match only {0, 1} at row 4, giving a pending count of 8, one for each
            // 'Ribou' end.
            if (this.scoreDeltas[receiver] > 0 && this.scoreDeltas[payer] < 0
                    && this.scoreDeltas[receiver] > this.scoreDeltas[payer]) {
                for (int j = 0; j < 8; j++) {
                    this.tileSprites[pair][j].setHidden(false);
                    this.tileSprites[pair][j].setAnimation(this.tileGroups[pair][j]);
                    this.pendingTileAnims++;
                }
            }
        }
    }

    private void resetScoreTimer() {
        this.animTick = 0;
    }

    private void enterFadeOut() {
        PositionTable resources = this.context.getResources();
        // The overlay waits 10 before fading back to 0, while the panels start sliding back to 440
        // + i at once; its 'fade_out' end marks the scene finished.
        this.fadeAnim.start(10, 0);
        this.fadeAnim.setDelay(10);
        this.fadeAnim.setListener(this, "fade_out");
        this.spriteGroup.setAnimation(this.fadeAnim);
        for (int i = 0; i < 4; i++) {
            Point2 pos = resources.getPoint(i + 440);
            this.labelFades[i].start(10, pos.x, pos.y);
            this.labelFades[i].setDelay(0);
            this.labelFades[i].setEasing(1);
            this.seatLabels[i].setAnimation(this.labelFades[i]);
        }
        // Label 0 would otherwise keep its 'fade_in' listener from the intro and send the scene
        // back to WAIT_DRAW when this slide ends.
        this.labelFades[0].clearListener();
    }

    // --- AnimationListener interface ---
    @Override
    public void onStart(Node node, String tag) {
    }

    @Override
    public void onEnd(Node node, String tag) {
        // Tags come from enterIntro, enterFadeOut and startRound; any other tag is ignored.
        if (tag.equals("fade_in")) {
            onFadeInDone();
        } else if (tag.equals("fade_out")) {
            onFadeOutDone();
        } else if (tag.equals("Ribou")) {
            this.pendingTileAnims--;
        }
    }

    // --- Public API methods ---
    public void resetTiles() {
        // Emptying every tile group keeps startRound's add calls from stacking animations from
        // earlier rounds onto the same group.
        for (int i = 0; i < 4; i++) {
            this.seatLabels[i].clearImage();
        }
        for (int i2 = 0; i2 < 12; i2++) {
            for (int j = 0; j < 8; j++) {
                this.tileSprites[i2][j].clearImage();
                this.tileGroups[i2][j].clear();
            }
        }
    }

    public void startRound(int mode) {
        ImageBank atlas = this.context.getTileAtlas();
        PositionTable resources = this.context.getResources();
        MahjongTable table = this.match.getTable();
        this.finished = false;
        this.introPending = true;
        this.startMode = mode;
        resetTiles();
        for (int i = 0; i < 4; i++) {
            // Mode 0 shows table totals with no change pending; other modes show remaining scores
            // and preload the round deltas as the first count-up.
            int seat = ((this.match.getPlayerBottom() + i) & 3) & 3;
            if (mode == 0) {
                this.displayedScores[i] = table.getTensu(seat);
                this.remainingDeltas[i] = 0;
            } else {
                this.displayedScores[i] = this.match.getRemainingScore(seat);
                this.remainingDeltas[i] = this.match.getRoundDelta(seat);
                this.startScores[i] = this.displayedScores[i];
                this.scoreDeltas[i] = this.remainingDeltas[i];
            }
        }
        this.spriteGroup.setPosition(0, 0);
        this.spriteGroup.setSize(800, 440);
        this.spriteGroup.setColor(0, 0, 0);
        // The overlay starts transparent; enterIntro animates it to 150.
        this.spriteGroup.setAlpha(0);
        for (int i2 = 0; i2 < 4; i2++) {
            Point2 pos = resources.getPoint(i2 + 440);
            this.seatLabels[i2].setPosition(pos.x, pos.y);
            this.seatLabels[i2].setImage(atlas.getImage(444));
        }
        // For each row, facePosIndices gives the point each tile starts at and faceIndices the
        // point its move animation heads for.
        int[] facePosIndices = {452, 453, 452, 451, 451, 450, 450, 453, 452, 450, 451, 453};
        int[] faceIndices = {453, 452, 451, 452, 450, 451, 453, 450, 450, 452, 453, 451};
        for (int i3 = 0; i3 < 12; i3++) {
            for (int j = 0; j < 8; j++) {
                // Each tile's group runs a scale to 345 over 23, a move over 20 and both value
                // animations; delaying the group by j * 2 sends a row's 8 tiles out one after
                // another.
                this.tileFlips[i3][j][0].start(10, 255);
                this.tileFlips[i3][j][0].setEasing(1);
                this.tileFlips[i3][j][1].start(10, 0);
                this.tileFlips[i3][j][1].setEasing(2);
                this.tileFlips[i3][j][1].setDelay(10);
                this.tileScales[i3][j].start(23, 345.0f);
                Point2 facePos = resources.getPoint(faceIndices[i3]);
                this.tileFaces[i3][j].start(20, facePos.x, facePos.y);
                this.tileGroups[i3][j].add(this.tileScales[i3][j]);
                this.tileGroups[i3][j].add(this.tileFaces[i3][j]);
                this.tileGroups[i3][j].add(this.tileFlips[i3][j][0]);
                this.tileGroups[i3][j].add(this.tileFlips[i3][j][1]);
                this.tileGroups[i3][j].setDelay(j * 2);
                this.tileGroups[i3][j].setListener(this, "Ribou");
                Point2 tilePos = resources.getPoint(facePosIndices[i3]);
                this.tileSprites[i3][j].setImage(atlas.getImage(438));
                this.tileSprites[i3][j].setPosition(tilePos.x, tilePos.y);
                this.tileSprites[i3][j].setAnchor(0.5f, 0.5f);
                this.tileSprites[i3][j].setRotation(0.0f);
                this.tileSprites[i3][j].setAlpha(0);
                // Tiles stay hidden until enterScoring reveals the rows that apply.
                this.tileSprites[i3][j].setHidden(true);
            }
        }
        setPhase(PHASE_INTRO);
    }

    // --- update and draw ---
    public void update(SceneHolder holder) {
        // Unknown phases do nothing.
        switch (this.phase) {
            case PHASE_INTRO:
                updateIntro(holder);
                return;
            case PHASE_WAIT_DRAW:
                updateWaitDraw(holder);
                return;
            case PHASE_TILE_SCORING:
                updateScoring(holder);
                return;
            case PHASE_SCORE_SLIDE:
                updateScoreSlide(holder);
                return;
            case PHASE_FINISH:
                updateFinish(holder);
                return;
            default:
                return;
        }
    }

    public void draw(Renderer2D renderer) {
        ImageBank atlas = this.context.getTileAtlas();
        PositionTable resources = this.context.getResources();
        TextRenderer text = this.context.getTextRenderer();
        Point2 pos = new Point2();
        // The overlay is drawn first, then each panel's contents, then the tiles on top.
        this.spriteGroup.draw(renderer);
        renderer.setColorBytes(255, 255, 255);
        for (int i = 0; i < 4; i++) {
            int seat = ((this.match.getPlayerBottom() + i) & 3) & 3;
            Point2 seatPos = this.seatLabels[i].getAbsolutePosition();
            this.seatLabels[i].draw(renderer);
            pos.x = seatPos.x;
            // The portrait is bottom-aligned with the panel; characters below 7 use image 45 + c
            // and the rest use 167 + (c - 7), e.g. character 9 uses 169.
            pos.y = seatPos.y + atlas.getImage(444).getHeight();
            pos.y -= atlas.getImage(this.match.getCharacter(seat) < 7 ? this.match.getCharacter(seat) + 45 : (this.match.getCharacter(seat) - 7) + 167).getHeight();
            renderer.drawTexture(atlas.getImage(this.match.getCharacter(seat) < 7 ? this.match.getCharacter(seat) + 45 : (this.match.getCharacter(seat) - 7) + 167), pos.x, pos.y);
            Point2 rankPos = resources.getPoint(448);
            rankPos.x += seatPos.x;
            rankPos.y += seatPos.y;
            // Rank badge at offset point 448 from the panel, using image 439 + rank.
            renderer.drawTexture(atlas.getImage(this.match.getRankOf(seat) + 439), rankPos.x, rankPos.y);
            String name = StringTable.getLabel(this.match.getCharacter(seat));
            pos = resources.getPoint(449);
            // Text is right-aligned in a box six ideographic spaces wide: x adds that width minus
            // the string's width, so shorter strings move right.
            renderer.drawString(name, seatPos.x + pos.x + (text.measureText("\u3000\u3000\u3000\u3000\u3000\u3000") - text.measureText(name)), seatPos.y + pos.y);
            pos.y += text.getCellSize();
            String pointsText = this.displayedScores[i] + "点";
            renderer.drawString(pointsText, seatPos.x + pos.x + (text.measureText("\u3000\u3000\u3000\u3000\u3000\u3000") - text.measureText(pointsText)), seatPos.y + pos.y);
            pos.y += text.getCellSize();
            // The icon is vertically centred in the text cell.
            if (this.phase == PHASE_SCORE_SLIDE) {
                int iconX = seatPos.x + pos.x;
                int iconY = seatPos.y + pos.y + ((text.getCellSize() - atlas.getImage(443).getHeight()) >> 1);
                renderer.drawTexture(atlas.getImage(443), iconX, iconY);
            }
            // The third line shows the part of the delta not yet counted in, which reaches 0 at
            // tick 20.
            String remainingText = this.remainingDeltas[i] + "点";
            renderer.drawString(remainingText, seatPos.x + pos.x + (text.measureText("\u3000\u3000\u3000\u3000\u3000\u3000") - text.measureText(remainingText)), seatPos.y + pos.y);
        }
        for (int i2 = 0; i2 < 12; i2++) {
            for (int j = 0; j < 8; j++) {
                this.tileSprites[i2][j].draw(renderer);
            }
        }
    }

    // --- Status ---
    public boolean isFinished() {
        // Set only by the overlay's 'fade_out' end; startRound clears it.
        return this.finished;
    }
}
