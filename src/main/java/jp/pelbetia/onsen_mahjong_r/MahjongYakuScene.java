/*
 * Plays the animated win-result screen and draws its score. start() is called first: it clears
 * what a previous run left, builds fade, move and rotate animations for each sprite, and registers
 * this scene as their listener under a string tag. In mode 0 it also finds a focus point near the
 * winning tile, where the ring, thunder, light and star effects gather. After that, update() must
 * run once per frame to count frames, ramp the shown score and step every node. draw() paints the
 * nodes in a fixed layer order, then the tiles, the fu/han/score text and the continue button. The
 * onStart and onEnd callbacks show or hide sprites, set flags and play sounds. The caller polls
 * isFinished() to know when the button has been used.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.obverel.TouchInput;
import jp.fendatia.core.Board;
import jp.fendatia.core.GameState;
import jp.fendatia.core.MahjongTable;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.RectNode;
import jp.peldanex.scene.ShapeNode;
import jp.peldanex.scene.SpriteNode;
import jp.raltator.Button;
import jp.obverel.rank.ShogiTables;

/**
 * Each animation group is registered with a tag such as "ring2" or "tensu_bg". onStart and onEnd
 * compare that tag to decide what to do, so a tag changed in start() must also be changed in the
 * matching branch.
 */
public class MahjongYakuScene implements AnimationListener {
    /**
     * Resource index of the hand tile size. Its width sets both the bottom seat's focus point and
     * the step between hand tile slots.
     */
    private static final int HAND_SIZE_BASE = 209;
    /**
     * A character index below 7 is added to this base to get its image. For example, character 3
     * gives image 55.
     */
    private static final int CHARACTER_SPRITE_BASE_COLORED = 52;
    /**
     * A character index of 7 or more has 7 taken off and is then added to this base. For example,
     * character 9 gives 9 - 7 + 174 = 176.
     */
    private static final int CHARACTER_SPRITE_BASE_GRAY = 174;
    /**
     * Resource point ids for the character image: its rest position and the end points of its two
     * movement steps.
     */
    private static final int ID_CHARA = 370;
    private static final int ID_CHARA_POS = 371;
    private static final int ID_CHARA_POS2 = 372;
    /**
     * Resource point used as the start of the bottom seat's hand, both for the focus point and for
     * the hand slot targets.
     */
    private static final int SPRITE_POINT_MINUS = 247;

    /**
     * Set from start(). Only 0 enables the hand, the meld tiles and the focus-point effects.
     */
    private int mode;
    /**
     * Becomes true once the score button's resolveState returns 3. It is reset only in start().
     */
    private boolean finished;
    /**
     * Set when the finish badge's group ends.
     */
    private boolean finishShown;
    /**
     * True from start() until the first yaku strip's fade ends. It is exposed through
     * isYakuBgVisible().
     */
    private boolean yakuBgVisible;
    /**
     * Gates all of drawScore. It turns true only when the tensu background animation ends.
     */
    private boolean tensuBgShown;
    /**
     * Score shown digit by digit. update() ramps it from 0 to the round delta over 20 frames.
     */
    private int scoreAnimValue;
    /**
     * Frames since start(). update() is the only place that increments it, once per call.
     */
    private int frameCount;
    /**
     * Full-screen black rectangle whose alpha is animated by bgSprite.
     */
    private RectNode backgroundLayer = new RectNode();
    private IntAnimation bgSprite = new IntAnimation();
    private SpriteNode charaLayer = new SpriteNode();
    private GroupAnimation charaGroup = new GroupAnimation();
    /**
     * Two alpha steps and two movement steps for the character. Their delays chain them in
     * sequence.
     */
    private IntAnimation[] charaFades;
    private LineAnimation[] charaMoves;
    private SpriteNode fadeSprite = new SpriteNode();
    private GroupAnimation fadeGroup = new GroupAnimation();
    private PointAnimation fadeMove = new PointAnimation();
    private IntAnimation[] fadeAnims;
    private SpriteNode mojiSprite = new SpriteNode();
    private GroupAnimation mojiGroup = new GroupAnimation();
    private PointAnimation mojiMove = new PointAnimation();
    private IntAnimation mojiAnim = new IntAnimation();
    private SpriteNode ring1Sprite = new SpriteNode();
    private GroupAnimation ring1Group = new GroupAnimation();
    private PointAnimation ring1Move = new PointAnimation();
    private IntAnimation ring1Anim = new IntAnimation();
    private SpriteNode thunderSprite = new SpriteNode();
    private GroupAnimation thunderGroup = new GroupAnimation();
    private PointAnimation thunderMove = new PointAnimation();
    private IntAnimation thunderAnim = new IntAnimation();
    private SpriteNode ring2Sprite = new SpriteNode();
    private GroupAnimation ring2Group = new GroupAnimation();
    /**
     * Two alpha steps and two size steps that run back to back for the second ring.
     */
    private IntAnimation[] ring2Anims;
    private PointAnimation[] ring2Moves;
    private SpriteNode[] lightSprites;
    private GroupAnimation[] lightGroups;
    /**
     * Indexed [beam][step]: step 0 is a short opening move and step 1 the long move that follows.
     */
    private FloatAnimation[][] lightRotates = new FloatAnimation[2][2];
    private PointAnimation[][] lightMoves = new PointAnimation[2][2];
    private IntAnimation[][] lightAnims = new IntAnimation[2][2];
    private SpriteNode[] starSprites = new SpriteNode[8];
    private GroupAnimation[] starGroups = new GroupAnimation[8];
    private FloatAnimation[] starRotates = new FloatAnimation[8];
    private IntAnimation[] starAnims = new IntAnimation[8];
    private LineAnimation[] starMoves = new LineAnimation[8];
    private SpriteNode[] yakuSprites = new SpriteNode[3];
    private IntAnimation[] yakuAnims = new IntAnimation[3];
    private SpriteNode yakuLeftSprite = new SpriteNode();
    private IntAnimation yakuLeftAnim = new IntAnimation();
    private SpriteNode yakuRightSprite = new SpriteNode();
    private IntAnimation yakuRightAnim = new IntAnimation();
    private SpriteNode windSprite = new SpriteNode();
    private LineAnimation windMove = new LineAnimation();
    private SpriteNode yakuCenterSprite = new SpriteNode();
    private IntAnimation yakuCenterAnim = new IntAnimation();
    /**
     * One slot per hand tile plus one for the winning tile, so a hand of up to 13 tiles fits.
     */
    private ShapeNode[] handShapes = new ShapeNode[14];
    private LineAnimation[] handMoves = new LineAnimation[14];
    /**
     * One slot per meld drawn by drawHand.
     */
    private ShapeNode[] riverShapes = new ShapeNode[4];
    private LineAnimation[] riverMoves = new LineAnimation[4];
    /**
     * Holds no image. Its animated alpha is applied to every dora and uradora tile.
     */
    private ShapeNode lineShape = new ShapeNode();
    private IntAnimation lineAnim = new IntAnimation();
    private SpriteNode tensuSprite = new SpriteNode();
    private IntAnimation tensuBgAnim = new IntAnimation();
    private SpriteNode finishSprite = new SpriteNode();
    private GroupAnimation finishGroup = new GroupAnimation();
    private IntAnimation finishAnim = new IntAnimation();
    private PointAnimation finishMove = new PointAnimation();
    /**
     * Continue button. Each draw copies buttonShape's position and alpha onto it.
     */
    private Button scoreLabel = new Button();
    /**
     * Invisible carrier. First a slide animation moves it, then a ping-pong alpha animation runs
     * on it.
     */
    private ShapeNode buttonShape = new ShapeNode();
    private LineAnimation buttonMove = new LineAnimation();
    private IntAnimation buttonAnim = new IntAnimation();
    private GameLogic match;
    private GameContext view;
    /**
     * Yaku list panel. It controls how many yaku rows are revealed, and drawScore reads that count
     * to total the han.
     */
    private YakuListPanel sceneState;

    /**
     * Builds every node and animation once. The loop counts (2, 8, 3, 14, 4) match the fixed array
     * sizes, and update, draw and resetState use the same counts.
     */
    public MahjongYakuScene(GameLogic match, GameContext view) {
        this.charaFades = new IntAnimation[2];
        this.charaMoves = new LineAnimation[2];
        this.fadeAnims = new IntAnimation[2];
        this.lightSprites = new SpriteNode[2];
        this.lightGroups = new GroupAnimation[2];
        this.ring2Anims = new IntAnimation[2];
        this.ring2Moves = new PointAnimation[2];
        this.match = match;
        this.view = view;
        // The list panel shares this scene's match and view, so both read the same hand result.
        this.sceneState = new YakuListPanel(match, view);
        for (int i = 0; i < 2; i++) {
            this.charaFades[i] = new IntAnimation();
            this.charaMoves[i] = new LineAnimation();
        }
        for (int i2 = 0; i2 < 2; i2++) {
            this.fadeAnims[i2] = new IntAnimation();
        }
        for (int i3 = 0; i3 < 2; i3++) {
            this.lightSprites[i3] = new SpriteNode();
            this.lightGroups[i3] = new GroupAnimation();
            this.ring2Anims[i3] = new IntAnimation();
            this.ring2Moves[i3] = new PointAnimation();
            for (int j = 0; j < 2; j++) {
                this.lightRotates[i3][j] = new FloatAnimation();
                this.lightMoves[i3][j] = new PointAnimation();
                this.lightAnims[i3][j] = new IntAnimation();
            }
        }
        for (int i4 = 0; i4 < 8; i4++) {
            this.starSprites[i4] = new SpriteNode();
            this.starGroups[i4] = new GroupAnimation();
            this.starRotates[i4] = new FloatAnimation();
            this.starAnims[i4] = new IntAnimation();
            this.starMoves[i4] = new LineAnimation();
        }
        for (int i5 = 0; i5 < 3; i5++) {
            this.yakuSprites[i5] = new SpriteNode();
            this.yakuAnims[i5] = new IntAnimation();
        }
        for (int i6 = 0; i6 < 14; i6++) {
            this.handShapes[i6] = new ShapeNode();
            this.handMoves[i6] = new LineAnimation();
        }
        for (int i7 = 0; i7 < 4; i7++) {
            this.riverShapes[i7] = new ShapeNode();
            this.riverMoves[i7] = new LineAnimation();
        }
    }

    /**
     * Runs once for each of the two beams as its group starts, so sound 8 is asked for twice.
     */
    private void showLight(Node sprite) {
        sprite.setHidden(false);
        this.view.getSoundManager().switchSound(8);
    }

    private void showSprite(Node sprite) {
        sprite.setHidden(false);
    }

    /**
     * Draws the ron player's closed hand, winning tile and melds at the current animated positions
     * of their slot shapes. Tiles therefore follow the slide-in animations started in start().
     */
    private void drawHand(Renderer2D renderer) {
        ImageBank atlas = this.view.getTileAtlas();
        PositionTable res = this.view.getResources();
        MahjongTable table = this.match.getTable();
        Board board = table.getBoard(table.getRonPlayer(0));
        // Slots 0 to handCount - 1 take the hand tiles in order.
        for (int i = 0; i < board.handCount; i++) {
            Point2 p = this.handShapes[i].getAbsolutePosition();
            TileSprites.drawTileSprite(renderer, atlas, p.x, p.y, board.handTiles[i]);
        }
        // the winning tile sits in the slot after the hand
        Point2 p = this.handShapes[board.handCount].getAbsolutePosition();
        TileSprites.drawTileSprite(renderer, atlas, p.x, p.y, board.drawnTile);
        // One river shape per board.meldCount. riverShapes has 4 entries, so meldCount must not exceed 4.
        for (int i2 = 0; i2 < board.meldCount; i2++) {
            Point2 p2 = this.riverShapes[i2].getAbsolutePosition();
            BoardTileRenderer.drawTileAt(renderer, atlas, res, p2.x, p2.y, i2, board);
        }
    }

    private void hideSprite(Node sprite) {
        sprite.setHidden(true);
    }

    /**
     * Draws the dora row from point 412 and the uradora row from point 413. Both rows move right
     * by the width of resource 205 for each tile. Both loops use getDoraCount, so the two rows
     * always hold the same number of tiles.
     */
    private void drawWinningTiles(Renderer2D renderer) {
        ImageBank atlas = this.view.getTileAtlas();
        PositionTable res = this.view.getResources();
        MahjongTable table = this.match.getTable();
        // Taking the alpha from lineShape makes the dora rows fade in on the same 10-frame,
        // 75-delay schedule as the line.
        int alpha = this.lineShape.getAlpha();
        Point2 p = res.getPoint(412);
        for (int i = 0; i < table.getDoraCount(); i++) {
            // The shared tile image's alpha is put back to 255 after each tile, so later draws of
            // that image are not left translucent.
            atlas.getImage(314).setAlpha(alpha);
            TileSprites.drawSprite314(renderer, atlas, p.x, p.y, table.getDoraAt(i));
            atlas.getImage(314).setAlpha(255);
            p.x += res.getWidth(205);
        }
        Point2 p2 = res.getPoint(413);
        for (int i2 = 0; i2 < table.getDoraCount(); i2++) {
            atlas.getImage(314).setAlpha(alpha);
            TileSprites.drawSprite314(renderer, atlas, p2.x, p2.y, table.getUradoraAt(i2));
            atlas.getImage(314).setAlpha(255);
            p2.x += res.getWidth(205);
        }
    }

    /**
     * Prints fu, han and score only after the tensu background has finished fading in. Each value
     * is offset from base point 405 by its own point.
     */
    private void drawScore(Renderer2D renderer) {
        int han = 0;
        ImageBank atlas = this.view.getTileAtlas();
        PositionTable res = this.view.getResources();
        GameState result = this.match.getHand(0);
        if (this.tensuBgShown) {
            renderer.setColorBytes(255, 255, 255);
            Point2 base = res.getPoint(405);
            Point2 p = res.getPoint(406);
            p.x += base.x;
            p.y += base.y;
            String s;
            // Fu is padded to three columns: the hundreds digit or a padding character, then the
            // tens digit or padding, then the units digit. For example, fu 30 gives padding, 3, 0,
            // and fu 110 gives 1, 1, 0.
            if (result.fu >= 100) {
                s = "" + ShogiTables.fullWidthDigit(result.fu / 100);
            } else {
                s = "\u3000";
            }
            String fuText = (result.fu >= 10 ? s + ShogiTables.fullWidthDigit(result.fu / 10 % 10) : s + "\u3000")
                    + ShogiTables.fullWidthDigit(result.fu % 10);
            renderer.drawString(fuText + "\u7b26", p.x, p.y);
            Point2 p2 = res.getPoint(407);
            p2.x += base.x;
            p2.y += base.y;
            // Adds only the han of yaku rows the list panel has already revealed, so the han total
            // grows as rows appear. It is also capped by result.yakuCount, so it never reads past the
            // entries the hand records.
            for (int i = 0; i < result.yakuCount && this.sceneState.getShownCount() > i; i++) {
                han += result.entries[i].han;
            }
            // Han is padded to two columns the same way. For example, 3 han gives padding then 3.
            String hanText = (han >= 10 ? "" + ShogiTables.fullWidthDigit(han / 10) : "\u3000")
                    + ShogiTables.fullWidthDigit(han % 10);
            renderer.drawString(hanText + "\u7ffb", p2.x, p2.y);
            Point2 p3 = res.getPoint(408);
            p3.x += base.x;
            p3.y += base.y;
            // one digit image per step, lowest digit first
            int value = this.scoreAnimValue;
            while (true) {
                // The digit images are consecutive, starting at 450 for zero.
                renderer.drawTexture(atlas.getImage(value % 10 + 450), p3.x, p3.y);
                value /= 10;
                if (value == 0) {
                    // Leaves the whole method, since the score is the last thing drawn.
                    return;
                }
                p3.x += res.getX(409);
            }
        }
    }

    private void showMoji() {
        this.mojiSprite.setHidden(false);
    }

    private void showThunder() {
        this.thunderSprite.setHidden(false);
    }

    private void showRing2() {
        this.ring2Sprite.setHidden(false);
    }

    private void hideRing1() {
        this.ring1Sprite.setHidden(true);
    }

    private void setFinishShown() {
        this.finishShown = true;
    }

    private void hideYakuBg() {
        this.yakuBgVisible = false;
    }

    private void showTensuBg() {
        this.tensuBgShown = true;
    }

    /**
     * Called when the button's slide ends. It swaps buttonShape from the move animation to the
     * ping-pong alpha animation, so the button starts pulsing only once it has arrived.
     */
    private void playFadeIn() {
        this.buttonShape.setAnimation(this.buttonAnim);
    }

    /**
     * Runs when the character group ends. It only plays sound 9.
     */
    private void playCharaFade() {
        this.view.getSoundManager().switchSound(9);
    }

    /**
     * Clears the images and groups that start() fills again. Groups are cleared here before
     * start() calls add on them, so a second run of start() does not add to members left from the
     * first run. The hand and meld shapes, windSprite and mojiSprite are not cleared here; start()
     * gives them new positions, animations or images.
     */
    public void resetState() {
        this.sceneState.clearItems();
        this.charaLayer.clearImage();
        this.fadeSprite.clearImage();
        this.ring1Sprite.clearImage();
        this.thunderSprite.clearImage();
        this.ring2Sprite.clearImage();
        this.lightSprites[0].clearImage();
        this.lightSprites[1].clearImage();
        this.yakuLeftSprite.clearImage();
        this.yakuRightSprite.clearImage();
        this.yakuCenterSprite.clearImage();
        this.tensuSprite.clearImage();
        this.finishSprite.clearImage();
        this.charaGroup.clear();
        this.fadeGroup.clear();
        this.mojiGroup.clear();
        this.ring1Group.clear();
        this.thunderGroup.clear();
        this.ring2Group.clear();
        this.lightGroups[0].clear();
        this.lightGroups[1].clear();
        this.finishGroup.clear();
        for (int i = 0; i < 8; i++) {
            this.starSprites[i].clearImage();
            this.starGroups[i].clear();
        }
        for (int i2 = 0; i2 < 3; i2++) {
            this.yakuSprites[i2].clearImage();
        }
        this.scoreLabel.clearImages();
    }

    /**
     * Fires as a tagged group begins. Moji, thunder and ring2 are single sprites, so their fields
     * are used directly. Light and star each cover several groups, so the node passed in picks
     * which beam or star to reveal. Other tags have no start action.
     */
    @Override
    public void onStart(Node sprite, String data) {
        if (data.equals("moji2")) {
            showMoji();
            return;
        }
        if (data.equals("thunder")) {
            showThunder();
            return;
        }
        if (data.equals("ring2")) {
            showRing2();
        } else if (data.equals("light")) {
            showLight(sprite);
        } else if (data.equals("star")) {
            showSprite(sprite);
        }
    }

    /**
     * Per-frame step. It advances the frame counter and the score ramp, lets the list panel
     * update, steps every node's animation, then checks the button.
     */
    public void update(SceneHolder holder) {
        TouchInput state = holder.getState();
        GameState result = this.match.getHand(0);
        int actor = this.match.getTable().getRonPlayer(0);
        // Frame at which the score starts counting up. It moves back 10 frames for each entry in
        // result.yakuCount, so longer yaku lists finish revealing first. For example, yakuCount 3 gives
        // max 130.
        int max = (result.yakuCount * 10) + 100;
        this.frameCount++;
        // Over the 20 frames after max the score grows in a straight line to the actor's round
        // delta, then stays there. For example, with 3 yaku and a delta of 8000, frame 140 gives
        // (10 * 8000) / 20 = 4000 and frame 150 gives 8000. Multiplying before dividing keeps the
        // fraction from being lost to integer division.
        if (this.frameCount > max && this.frameCount <= max + 20) {
            this.scoreAnimValue = ((this.frameCount - max) * this.match.getRoundDelta(actor)) / 20;
        }
        // The panel is updated before nodes are stepped, so drawScore in the same frame sees its
        // latest shown count.
        this.sceneState.update(holder);
        this.backgroundLayer.stepAnimation();
        this.charaLayer.stepAnimation();
        this.fadeSprite.stepAnimation();
        this.mojiSprite.stepAnimation();
        this.ring1Sprite.stepAnimation();
        this.thunderSprite.stepAnimation();
        this.ring2Sprite.stepAnimation();
        this.lightSprites[0].stepAnimation();
        this.lightSprites[1].stepAnimation();
        this.yakuLeftSprite.stepAnimation();
        this.yakuRightSprite.stepAnimation();
        this.windSprite.stepAnimation();
        this.yakuCenterSprite.stepAnimation();
        this.lineShape.stepAnimation();
        this.tensuSprite.stepAnimation();
        this.finishSprite.stepAnimation();
        for (int i = 0; i < 8; i++) {
            this.starSprites[i].stepAnimation();
        }
        for (int i2 = 0; i2 < 3; i2++) {
            this.yakuSprites[i2].stepAnimation();
        }
        for (int i3 = 0; i3 < 14; i3++) {
            this.handShapes[i3].stepAnimation();
        }
        for (int i4 = 0; i4 < 4; i4++) {
            this.riverShapes[i4].stepAnimation();
        }
        this.buttonShape.stepAnimation();
        // Only when the button reports state 3 is the scene marked finished. Other states leave
        // the flag as it was.
        if (this.scoreLabel.resolveState(state) == 3) {
            this.finished = true;
        }
    }

    /**
     * Paints in layer order, later calls on top. The middle yaku strip sits under the list panel,
     * while the top and bottom strips, the character and all effects sit over it. Tiles, dora,
     * score text and the button come last, above every sprite.
     */
    public void draw(Renderer2D renderer) {
        this.backgroundLayer.draw(renderer);
        this.yakuSprites[1].draw(renderer);
        this.sceneState.draw(renderer);
        this.yakuSprites[0].draw(renderer);
        this.yakuSprites[2].draw(renderer);
        this.charaLayer.draw(renderer);
        this.fadeSprite.draw(renderer);
        this.mojiSprite.draw(renderer);
        this.ring1Sprite.draw(renderer);
        this.thunderSprite.draw(renderer);
        this.ring2Sprite.draw(renderer);
        this.lightSprites[0].draw(renderer);
        this.lightSprites[1].draw(renderer);
        for (int i = 0; i < 8; i++) {
            this.starSprites[i].draw(renderer);
        }
        this.windSprite.draw(renderer);
        this.yakuLeftSprite.draw(renderer);
        this.yakuRightSprite.draw(renderer);
        this.yakuCenterSprite.draw(renderer);
        this.tensuSprite.draw(renderer);
        this.finishSprite.draw(renderer);
        // Only mode 0 positions the hand and meld slots, so only mode 0 draws them.
        if (this.mode == 0) {
            drawHand(renderer);
        }
        drawWinningTiles(renderer);
        drawScore(renderer);
        // The button has no animation of its own. It copies buttonShape's animated position and
        // alpha every frame.
        Point2 p = this.buttonShape.getAbsolutePosition();
        this.scoreLabel.setPosition(p.x, p.y);
        this.scoreLabel.setAlpha(this.buttonShape.getAlpha());
        this.scoreLabel.draw(renderer);
    }

    /**
     * Sets up a full run and must come before update and draw. In mode 0, panels must have an
     * entry for the current turn seat (getTeban), which is used both as an index and as a board
     * seat. Most reveal animations share a 75-frame delay, while the finish badge and the button
     * are delayed further by 10 frames per yaku.
     */
    public void start(BasePanel[] panels, int mode) {
        Point2 p;
        int imageID;
        ImageBank atlas = this.view.getTileAtlas();
        PositionTable res = this.view.getResources();
        MahjongTable table = this.match.getTable();
        Point2 i_point = new Point2();
        Size i_size = new Size();
        int actorSeat = table.getRonPlayer(0);
        Board playerBoard = table.getBoard(actorSeat);
        GameState result = this.match.getHand(0);
        // Nonzero table state counts as host. It chooses the focus-point branch and the fade
        // image.
        boolean isHost = table.getState() != 0;
        this.mode = mode;
        this.finished = false;
        this.finishShown = false;
        this.yakuBgVisible = true;
        this.tensuBgShown = false;
        this.scoreAnimValue = 0;
        this.frameCount = 0;
        // Runs before any image is set or group filled, so this run's setup is not cleared
        // afterwards.
        resetState();
        this.sceneState.startYakuList();
        int minus = 0;
        // In mode 0, p becomes the centre of the tile the effects gather on, and is then copied
        // into i_point.
        if (mode == 0) {
            boolean isRon = (playerBoard.flags & 512) != 0;
            int wind = table.getTeban();
            // Bit 512 of the actor's flags set: the focus is the last meld on the turn seat's
            // panel, at grid column 3.
            if (isRon) {
                panels[wind].reset();
                p = panels[wind].getGridCell(table.getBoard(wind).meldCount - 1, 3);
                // Seats 0 and 2 centre using size 208, seats 1 and 3 using size 207. Half of each
                // dimension is added to reach the tile centre.
                switch (wind) {
                    case 0:
                    case 2:
                        minus = 208;
                        break;
                    default:
                        minus = 207;
                        break;
                }
                p.x += res.getWidth(minus) >> 1;
                p.y += res.getHeight(minus) >> 1;
            } else if (isHost) {
                panels[wind].build();
                p = panels[wind].getCell(table.getBoard(wind).discardCount - 1);
                switch (wind) {
                    case 0:
                    case 2:
                        // The size choice flips when the actor's last discard index equals
                        // riichiIndex. For seats 0 and 2 that means 208 instead of 207, and for
                        // seats 1 and 3 it means 207 instead of 208.
                        if (playerBoard.discardCount - 1 != playerBoard.riichiIndex) {
                            minus = 207;
                            break;
                        } else {
                            minus = 208;
                            break;
                        }
                    default:
                        if (playerBoard.discardCount - 1 != playerBoard.riichiIndex) {
                            minus = 208;
                            break;
                        } else {
                            minus = 207;
                            break;
                        }
                }
                p.x += res.getWidth(minus) >> 1;
                p.y += res.getHeight(minus) >> 1;
            } else {
                // Seat position relative to the bottom player, taken with & 3 so a negative
                // difference still maps into 0–3. Each case walks past board.handCount tiles along that
                // seat's direction, then centres on the next tile.
                switch ((actorSeat - this.match.getPlayerBottom()) & 3) {
                    case 0:
                        p = res.getPoint(SPRITE_POINT_MINUS);
                        p.x += res.getX(249);
                        p.x += res.getWidth(HAND_SIZE_BASE) * playerBoard.handCount;
                        p.x += res.getWidth(HAND_SIZE_BASE) >> 1;
                        p.y += res.getHeight(HAND_SIZE_BASE) >> 1;
                        break;
                    case 1:
                        p = res.getPoint(254);
                        p.y += res.getY(256);
                        p.x += res.getWidth(210) >> 1;
                        p.y -= res.getHeight(210) * playerBoard.handCount;
                        p.y += res.getHeight(210) >> 1;
                        break;
                    case 2:
                        p = res.getPoint(261);
                        p.x += res.getX(263);
                        p.x += res.getWidth(211) >> 1;
                        p.x -= res.getWidth(211) * playerBoard.handCount;
                        p.y += res.getHeight(211) >> 1;
                        break;
                    default:
                        p = res.getPoint(268);
                        p.y += res.getY(270);
                        p.x += res.getWidth(212) >> 1;
                        p.y += res.getHeight(212) * playerBoard.handCount;
                        p.y += res.getHeight(212) >> 1;
                        break;
                }
            }
            // p is reused for many later points, so the focus point is copied out here and keeps
            // its value for all effect sprites.
            i_point.x = p.x;
            i_point.y = p.y;
        }
        this.bgSprite.start(20, 150);
        this.backgroundLayer.setPosition(0, 0);
        this.backgroundLayer.setSize(800, 440);
        this.backgroundLayer.setColor(0, 0, 0);
        this.backgroundLayer.setAlpha(0);
        this.backgroundLayer.setAnimation(this.bgSprite);
        // The second fade's delay of 42 equals 8 + 34, the first arguments of the two moves. The
        // second move's delay of 8 equals the first move's first argument. Together these make
        // each step start after the one before it ends.
        this.charaFades[0].start(8, 127);
        this.charaFades[1].start(10, 255);
        this.charaFades[1].setDelay(42);
        p = res.getPoint(ID_CHARA_POS);
        this.charaMoves[0].start(8, p.x, p.y);
        this.charaMoves[0].setEasing(2);
        Point2 p3 = res.getPoint(ID_CHARA_POS2);
        this.charaMoves[1].start(34, p3.x, p3.y);
        this.charaMoves[1].setDelay(8);
        this.charaGroup.add(this.charaFades[0]);
        this.charaGroup.add(this.charaFades[1]);
        this.charaGroup.add(this.charaMoves[0]);
        this.charaGroup.add(this.charaMoves[1]);
        this.charaGroup.setDelay(33);
        this.charaGroup.setListener(this, "CharaFadeIn");
        p = res.getPoint(ID_CHARA);
        // Chooses between the two image runs for the actor's character. For example, index 6 gives
        // 58, while index 7 gives 174.
        if (this.match.getCharacter(actorSeat) < 7) {
            imageID = this.match.getCharacter(actorSeat) + CHARACTER_SPRITE_BASE_COLORED;
        } else {
            imageID = (this.match.getCharacter(actorSeat) - 7) + CHARACTER_SPRITE_BASE_GRAY;
        }
        this.charaLayer.setImage(atlas.getImage(imageID));
        this.charaLayer.setPosition(p.x, p.y);
        this.charaLayer.setAlpha(0);
        this.charaLayer.setAnimation(this.charaGroup);
        // Flash sprite at point 373: a quick rise to 255 with a size change, then a fade to 0
        // after 33 frames. The group itself waits 32 frames.
        if (mode == 0) {
            this.fadeAnims[0].start(3, 255);
            this.fadeAnims[1].start(8, 0);
            this.fadeAnims[1].setDelay(33);
            i_size = res.getSize(375);
            this.fadeMove.start(3, i_size.width, i_size.height);
            this.fadeMove.setEasing(1);
            this.fadeGroup.add(this.fadeAnims[0]);
            this.fadeGroup.add(this.fadeAnims[1]);
            this.fadeGroup.add(this.fadeMove);
            this.fadeGroup.setDelay(32);
            p = res.getPoint(373);
            i_size = res.getSize(374);
            int Id = 263;
            // Host uses image 263 and non-host image 264.
            if (!isHost) {
                Id = 264;
            }
            this.fadeSprite.setImage(atlas.getImage(Id));
            this.fadeSprite.setPosition(p.x, p.y);
            this.fadeSprite.setDisplaySize(i_size.width, i_size.height);
            this.fadeSprite.setAnchor(0.5f, 0.5f);
            this.fadeSprite.setAlpha(0);
            this.fadeSprite.setAnimation(this.fadeGroup);
        }
        if (mode == 0) {
            this.mojiAnim.start(12, 0);
            i_size = res.getSize(377);
            this.mojiMove.start(12, i_size.width, i_size.height);
            this.mojiMove.setEasing(2);
            this.mojiGroup.add(this.mojiAnim);
            this.mojiGroup.add(this.mojiMove);
            this.mojiGroup.setDelay(35);
            this.mojiGroup.setListener(this, "moji2");
            p = res.getPoint(373);
            i_size = res.getSize(376);
            int Id2 = 263;
            // getState() == 0 is the opposite of isHost, so the moji image always matches the
            // flash image above.
            if (table.getState() == 0) {
                Id2 = 264;
            }
            this.mojiSprite.setImage(atlas.getImage(Id2));
            this.mojiSprite.setPosition(p.x, p.y);
            this.mojiSprite.setDisplaySize(i_size.width, i_size.height);
            this.mojiSprite.setAnchor(0.5f, 0.5f);
            this.mojiSprite.setAlpha(255);
            // Hidden until the "moji2" tag starts, 35 frames in.
            this.mojiSprite.setHidden(true);
            this.mojiSprite.setAnimation(this.mojiGroup);
        }
        if (mode == 0) {
            // Ring one is the earliest effect, with a group delay of 22. It is visible from the
            // start at alpha 0, and the "ring1" end tag hides it.
            this.ring1Anim.start(12, 255);
            i_size = res.getSize(379);
            this.ring1Move.start(12, i_size.width, i_size.height);
            this.ring1Group.add(this.ring1Anim);
            this.ring1Group.add(this.ring1Move);
            this.ring1Group.setDelay(22);
            this.ring1Group.setListener(this, "ring1");
            i_size = res.getSize(378);
            this.ring1Sprite.setImage(atlas.getImage(295));
            this.ring1Sprite.setPosition(i_point.x, i_point.y);
            this.ring1Sprite.setDisplaySize(i_size.width, i_size.height);
            this.ring1Sprite.setAnchor(0.5f, 0.5f);
            this.ring1Sprite.setAlpha(0);
            this.ring1Sprite.setHidden(false);
            this.ring1Sprite.setAnimation(this.ring1Group);
        }
        if (mode == 0) {
            this.thunderAnim.start(11, 0);
            this.thunderAnim.setDelay(3);
            i_size = res.getSize(381);
            this.thunderMove.start(3, i_size.width, i_size.height);
            this.thunderGroup.add(this.thunderAnim);
            this.thunderGroup.add(this.thunderMove);
            this.thunderGroup.setDelay(33);
            this.thunderGroup.setListener(this, "thunder");
            i_size = res.getSize(380);
            this.thunderSprite.setImage(atlas.getImage(261));
            // Thunder runs from the left edge, x 0, at the focus point's height. It stays hidden
            // until its group starts.
            this.thunderSprite.setPosition(0, i_point.y);
            this.thunderSprite.setDisplaySize(i_size.width, i_size.height);
            this.thunderSprite.setAlpha(255);
            this.thunderSprite.setHidden(true);
            this.thunderSprite.setAnimation(this.thunderGroup);
        }
        if (mode == 0) {
            this.ring2Anims[0].start(3, 255);
            this.ring2Anims[1].start(22, 0);
            // The 3-frame delays line the long steps up after the 3-frame first steps.
            this.ring2Anims[1].setDelay(3);
            i_size = res.getSize(383);
            this.ring2Moves[0].start(3, i_size.width, i_size.height);
            i_size = res.getSize(384);
            this.ring2Moves[1].start(22, i_size.width, i_size.height);
            this.ring2Moves[1].setDelay(3);
            this.ring2Group.add(this.ring2Anims[0]);
            this.ring2Group.add(this.ring2Anims[1]);
            this.ring2Group.add(this.ring2Moves[0]);
            this.ring2Group.add(this.ring2Moves[1]);
            this.ring2Group.setDelay(35);
            this.ring2Group.setListener(this, "ring2");
            Size i_size3 = res.getSize(382);
            this.ring2Sprite.setImage(atlas.getImage(260));
            this.ring2Sprite.setPosition(i_point.x, i_point.y);
            this.ring2Sprite.setDisplaySize(i_size3.width, i_size3.height);
            this.ring2Sprite.setAnchor(0.5f, 0.5f);
            this.ring2Sprite.setAlpha(127);
            this.ring2Sprite.setHidden(true);
            this.ring2Sprite.setAnimation(this.ring2Group);
        }
        // Two beams mirror each other. They start tilted -20 and 20 degrees, animate to 0 over the
        // first 3 frames, then swing to 60 and -60 over 28 frames while their alpha goes 180 then
        // 100 and their size goes from the b entry to the c entry.
        if (mode == 0) {
            float[] rotations = {-20.0f, 20.0f};
            float[] s_star = {0.0f, 0.0f};
            float[] e_star = {60.0f, -60.0f};
            int[] a_light = {385, 388};
            int[] b_light = {386, 389};
            int[] c_light = {387, 390};
            for (int i = 0; i < 2; i++) {
                this.lightAnims[i][0].start(3, 180);
                this.lightAnims[i][1].start(28, 100);
                this.lightAnims[i][1].setDelay(3);
                this.lightRotates[i][0].start(3, s_star[i]);
                this.lightRotates[i][1].start(28, e_star[i]);
                this.lightRotates[i][1].setDelay(3);
                i_size = res.getSize(b_light[i]);
                this.lightMoves[i][0].start(3, i_size.width, i_size.height);
                Size i_size3 = res.getSize(c_light[i]);
                this.lightMoves[i][1].start(28, i_size3.width, i_size3.height);
                this.lightMoves[i][1].setDelay(3);
                this.lightMoves[i][1].setEasing(1);
                this.lightGroups[i].add(this.lightAnims[i][0]);
                this.lightGroups[i].add(this.lightAnims[i][1]);
                this.lightGroups[i].add(this.lightRotates[i][0]);
                this.lightGroups[i].add(this.lightRotates[i][1]);
                this.lightGroups[i].add(this.lightMoves[i][0]);
                this.lightGroups[i].add(this.lightMoves[i][1]);
                this.lightGroups[i].setDelay(35);
                this.lightGroups[i].setListener(this, "light");
                i_size3 = res.getSize(a_light[i]);
                this.lightSprites[i].setImage(atlas.getImage(259));
                this.lightSprites[i].setPosition(i_point.x, i_point.y);
                this.lightSprites[i].setDisplaySize(i_size3.width, i_size3.height);
                this.lightSprites[i].setAnchor(0.5f, 0.5f);
                this.lightSprites[i].setRotation(rotations[i]);
                // Each beam is hidden until its group starts, then showLight reveals it. onEnd
                // hides it again through the node passed in.
                this.lightSprites[i].setHidden(true);
                this.lightSprites[i].setAnimation(this.lightGroups[i]);
            }
        }
        // Eight stars leave the focus point 38 frames in. Over 27 frames each fades to 0, spins a
        // full 360 degrees and moves to its own point from 391 to 398.
        if (mode == 0) {
            int[] starIds = {391, 392, 393, 394, 395, 396, 397, 398};
            for (int i2 = 0; i2 < 8; i2++) {
                this.starAnims[i2].start(27, 0);
                this.starAnims[i2].setEasing(2);
                this.starRotates[i2].start(27, 360.0f);
                this.starRotates[i2].setEasing(2);
                p = res.getPoint(starIds[i2]);
                this.starMoves[i2].start(27, p.x, p.y, 1);
                this.starMoves[i2].setEasing(2);
                this.starGroups[i2].add(this.starAnims[i2]);
                this.starGroups[i2].add(this.starRotates[i2]);
                this.starGroups[i2].add(this.starMoves[i2]);
                this.starGroups[i2].setDelay(38);
                this.starGroups[i2].setListener(this, "star");
                this.starSprites[i2].setImage(atlas.getImage(262));
                this.starSprites[i2].setPosition(i_point.x, i_point.y);
                this.starSprites[i2].setAnchor(0.5f, 0.5f);
                this.starSprites[i2].setAlpha(255);
                this.starSprites[i2].setRotation(0.0f);
                this.starSprites[i2].setHidden(true);
                this.starSprites[i2].setAnimation(this.starGroups[i2]);
            }
        }
        // Three strips are cut in order from image 230. Each strip's source rect and position
        // start where the previous one ended. For example, with heights h0 and h1, the strips sit
        // at y 0, h0 and h0 + h1.
        int[] yakuIds = {399, 400, 401};
        p.x = 0;
        p.y = 0;
        for (int i3 = 0; i3 < 3; i3++) {
            this.yakuAnims[i3].start(10, 255);
            this.yakuAnims[i3].setDelay(75);
            Size i_size3 = res.getSize(yakuIds[i3]);
            this.yakuSprites[i3].setImage(atlas.getImage(230));
            this.yakuSprites[i3].setPosition(p.x, p.y);
            this.yakuSprites[i3].setDisplaySize(i_size3.width, i_size3.height);
            this.yakuSprites[i3].setSourceRect(p.x, p.y, i_size3.width, i_size3.height);
            this.yakuSprites[i3].setAlpha(0);
            this.yakuSprites[i3].setAnimation(this.yakuAnims[i3]);
            p.y += i_size3.height;
        }
        // Only the top strip reports its end. That single event clears yakuBgVisible.
        this.yakuAnims[0].setListener(this, "yaku_bg");
        this.yakuLeftAnim.start(10, 255);
        this.yakuLeftAnim.setDelay(75);
        p = res.getPoint(402);
        this.yakuLeftSprite.setImage(atlas.getImage(474));
        this.yakuLeftSprite.setPosition(p.x, p.y);
        this.yakuLeftSprite.setAlpha(0);
        this.yakuLeftSprite.setAnimation(this.yakuLeftAnim);
        this.yakuRightAnim.start(10, 255);
        this.yakuRightAnim.setDelay(75);
        Point2 p4 = res.getPoint(403);
        this.yakuRightSprite.setImage(atlas.getImage(474));
        this.yakuRightSprite.setPosition(p4.x, p4.y);
        this.yakuRightSprite.setAlpha(0);
        this.yakuRightSprite.setAnimation(this.yakuRightAnim);
        this.yakuCenterAnim.start(10, 255);
        this.yakuCenterAnim.setDelay(75);
        Point2 p5 = res.getPoint(404);
        this.yakuCenterSprite.setImage(atlas.getImage(445));
        this.yakuCenterSprite.setPosition(p5.x, p5.y);
        this.yakuCenterSprite.setAlpha(0);
        this.yakuCenterSprite.setAnimation(this.yakuCenterAnim);
        // Seat wind relative to the dealer, taken with & 3 so it stays in 0 to 3. For example, ron
        // player 1 with dealer 3 gives (1 - 3) & 3 = 2, which is image 448.
        int wind = (table.getRonPlayer(0) - table.getOya()) & 3;
        Point2 p6 = res.getPoint(414);
        this.windMove.start(10, p6.x, p6.y);
        this.windMove.setEasing(2);
        this.windMove.setDelay(75);
        int Id3 = wind + 446;
        this.windSprite.setImage(atlas.getImage(Id3));
        // slides in from just off the left edge
        this.windSprite.setPosition(-atlas.getImage(Id3).getWidth(), p6.y);
        this.windSprite.setAnimation(this.windMove);
        if (mode == 0) {
            Point2 p7 = res.getPoint(411);
            Point2 hand_i_point = res.getPoint(SPRITE_POINT_MINUS);
            // Fills handCount + 1 slots, so handCount must not exceed 13. All slots start at point
            // 411 and slide to their own x on that row.
            for (int i4 = 0; i4 < playerBoard.handCount + 1; i4++) {
                this.handMoves[i4].start(10, hand_i_point.x, p7.y);
                this.handMoves[i4].setDelay(75);
                this.handMoves[i4].setEasing(2);
                this.handShapes[i4].setPosition(p7.x, p7.y);
                this.handShapes[i4].setAnimation(this.handMoves[i4]);
                hand_i_point.x += res.getWidth(HAND_SIZE_BASE);
                // After the last hand tile an extra gap of getX(249) is added. For example, with
                // handCount 13 the gap sits between slot 12 and the winning tile's slot 13.
                if (i4 == playerBoard.handCount - 1) {
                    hand_i_point.x += res.getX(249);
                }
            }
            // Meld slots start from point 250, one step of getX(251) apart, and slide in on the
            // same schedule as the hand.
            Point2 river_i_point = res.getPoint(250);
            for (int i5 = 0; i5 < playerBoard.meldCount; i5++) {
                this.riverMoves[i5].start(10, river_i_point.x, p7.y);
                this.riverMoves[i5].setDelay(75);
                this.riverMoves[i5].setEasing(2);
                this.riverShapes[i5].setPosition(p7.x, p7.y);
                this.riverShapes[i5].setAnimation(this.riverMoves[i5]);
                river_i_point.x += res.getX(251);
            }
        }
        // Its alpha fades the dora rows in through drawWinningTiles.
        this.lineAnim.start(10, 255);
        this.lineAnim.setDelay(75);
        this.lineShape.setAlpha(0);
        this.lineShape.setAnimation(this.lineAnim);
        this.tensuBgAnim.start(10, 255);
        this.tensuBgAnim.setDelay(75);
        // The "tensu_bg" end sets tensuBgShown, so fu, han and score text appear only after this
        // background is fully in.
        this.tensuBgAnim.setListener(this, "tensu_bg");
        p5 = res.getPoint(405);
        this.tensuSprite.setImage(atlas.getImage(460));
        this.tensuSprite.setPosition(p5.x, p5.y);
        this.tensuSprite.setAlpha(0);
        this.tensuSprite.setAnimation(this.tensuBgAnim);
        // The finish badge exists only for a score level of 1 or more. Its delay of yakuCount * 10
        // + 90 lands 10 frames before the score ramp in update begins.
        if (table.getScoreLevel(result) >= 1) {
            this.finishAnim.start(5, 255);
            this.finishAnim.setEasing(2);
            i_size = res.getSize(422);
            this.finishMove.start(5, i_size.width, i_size.height);
            this.finishMove.setEasing(2);
            this.finishGroup.add(this.finishAnim);
            this.finishGroup.add(this.finishMove);
            this.finishGroup.setDelay((result.yakuCount * 10) + 90);
            this.finishGroup.setListener(this, "finish");
            Point2 p8 = res.getPoint(420);
            int Id4 = 421;
            Size i_size2 = res.getSize(421);
            // Levels 1 to 4 and 7 to 13 each get their own image, 5 and 6 share one, and any other
            // level keeps 421.
            switch (table.getScoreLevel(result)) {
                case 1:
                    Id4 = 461;
                    break;
                case 2:
                    Id4 = 462;
                    break;
                case 3:
                    Id4 = 463;
                    break;
                case 4:
                    Id4 = 464;
                    break;
                case 5:
                case 6:
                    Id4 = 465;
                    break;
                case 7:
                    Id4 = 466;
                    break;
                case 8:
                    Id4 = 467;
                    break;
                case 9:
                    Id4 = 468;
                    break;
                case 10:
                    Id4 = 469;
                    break;
                case 11:
                    Id4 = 470;
                    break;
                case 12:
                    Id4 = 471;
                    break;
                case 13:
                    Id4 = 472;
                    break;
            }
            this.finishSprite.setImage(atlas.getImage(Id4));
            this.finishSprite.setPosition(p8.x, p8.y);
            this.finishSprite.setDisplaySize(i_size2.width, i_size2.height);
            this.finishSprite.setAnchor(0.5f, 0.5f);
            this.finishSprite.setAlpha(0);
            this.finishSprite.setAnimation(this.finishGroup);
        }
        // The normal and pressed images are the same, so pressing does not change how the button
        // looks.
        this.scoreLabel.setNormalImage(atlas.getImage(181));
        this.scoreLabel.setPressedImage(atlas.getImage(181));
        Point2 pos9 = res.getPoint(423);
        this.buttonMove.start(10, pos9.x, pos9.y);
        // This delay equals max + 20 in update, the frame at which the score ramp ends. The button
        // therefore arrives after the final score is shown.
        this.buttonMove.setDelay((result.yakuCount * 10) + 120);
        this.buttonMove.setEasing(2);
        this.buttonMove.setListener(this, "fade_in_button");
        // Not attached yet. playFadeIn puts it on buttonShape when the slide ends.
        this.buttonAnim.start(20, 0);
        this.buttonAnim.setPingPong(true);
        this.buttonAnim.setRepeatCount(-1);
        // The button starts at x 800, the right edge of the 800-wide background, and slides to
        // point 423.
        this.buttonShape.setPosition(800, pos9.y);
        this.buttonShape.setAnimation(this.buttonMove);
        this.buttonShape.setAlpha(255);
    }

    /**
     * Fires as a tagged group or animation ends. For "light" the node passed in is the beam whose
     * group ended, so each beam hides on its own.
     */
    @Override
    public void onEnd(Node sprite, String data) {
        if (data.equals("ring1")) {
            hideRing1();
        } else if (data.equals("light")) {
            hideSprite(sprite);
        } else if (data.equals("finish")) {
            setFinishShown();
        } else if (data.equals("yaku_bg")) {
            hideYakuBg();
        } else if (data.equals("tensu_bg")) {
            showTensuBg();
        } else if (data.equals("fade_in_button")) {
            playFadeIn();
        } else if (data.equals("CharaFadeIn")) {
            playCharaFade();
        }
    }

    /**
     * Turns true only after the button reports state 3 in update().
     */
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * False once the top yaku strip's fade has ended in the current run.
     */
    public boolean isYakuBgVisible() {
        return this.yakuBgVisible;
    }
}
