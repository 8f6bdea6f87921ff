/*
 * Runs the main menu scene: six tiles drop in beside a sliding board and title, and a tap on a
 * tile opens a dialog, shows leaderboards, or slides everything out and switches to another scene.
 * One int state drives both update and draw: 0 intro, 2 waiting for taps, 3 slide-out, 5 resume
 * dialog, 7 network-error dialog, 4 fade-in and 6 fade-out. setState runs each state's setup once.
 * The per-frame methods move to the next state when their animations report done. The shared
 * dialog, the free-play and arcade data and the context's round status carry the player's choice
 * on to the next scene.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.content.Intent;
import android.net.Uri;

import jp.obverel.ActivityHolder;
import jp.obverel.Point2;
import jp.obverel.RandomUtil;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.SpriteNode;
import jp.raltator.Button;

public class GameScene3 extends Scene implements AnimationListener {
    /**
     * Store pages opened by the ad banner; onEnter also uses this index to pick the banner image,
     * so these five entries line up with images 184 to 188.
     */
    private static final String[] marketUrls = {
        "market://details?id=com.example.reversi&hl=ja",
        "market://details?id=com.example.portmahjong&hl=ja",
        "market://details?id=com.example.daifugo&hl=ja",
        "market://details?id=com.example.solitaire&hl=ja",
        "market://details?id=com.example.shogi&hl=ja"
    };
    /**
     * Static, so the rotation carries over between instances and entries; -1 means no entry has
     * happened yet, and onEnter sets a real index before handleTouch reads it.
     */
    private static int lastUrlIndex = -1;
    /**
     * Menu tiles by index: 0 free play, 1 arcade, 3 leaderboards, and 2, 4 and 5 lead straight to
     * scenes 9, 10 and 11.
     */
    private TextFadeActor[] tiles;
    private SpriteNode boardSprite;
    private SpriteNode titleSprite;
    /**
     * One dialog serves both the resume prompt (state 5) and the network error (state 7); setup is
     * called each time one of those states is entered.
     */
    private SeatScene dialog;
    private FreePlayData freePlayData;
    private GameProgress arcadeProgress;
    private PlayStatistics playStats;
    private MahjongPointData pointData;
    /**
     * Drawn on top of everything in every state, but fed input only in states 2, 3, 5 and 7.
     */
    private RiseAnimator overlay = new RiseAnimator();
    /**
     * Full-screen fade, run forward in state 4 and in reverse in state 6.
     */
    private ScrollController fadeState = new ScrollController();
    /**
     * All four are rebuilt in each onEnter: the slide-ins run from off screen to table points 30
     * and 31, and the slide-outs run back. startIntro and startSlideOut only set the start
     * position and attach them.
     */
    private LineAnimation boardSlideIn = new LineAnimation();
    private LineAnimation titleSlideIn = new LineAnimation();
    private LineAnimation boardSlideOut = new LineAnimation();
    private LineAnimation titleSlideOut = new LineAnimation();
    private int state;
    /**
     * Tile whose fade-out resolveRound waits for; it is set only when tile 0, 1, 2, 4 or 5 is
     * chosen.
     */
    private int selectedIndex;
    /**
     * True when the player chose to continue suspended data; resolveRound reads it for tiles 0 and
     * 1.
     */
    private boolean resumeSaved;
    /**
     * Scene id passed on through RoundStatus after the state 6 fade: 5 for free play, 8 for
     * arcade.
     */
    private int nextScene;
    /**
     * Created anew in each onEnter; only state 2 and onExit use it.
     */
    private Button adBanner;

    /**
     * Only allocates the six tiles and two sprites; their images, positions and animations are set
     * in onEnter.
     */
    public GameScene3(GameController controller, SceneHolder sceneHolder, GameContext gameContext, SeatScene dialog, FreePlayData freePlayData, GameProgress arcadeProgress, PlayStatistics playStats, MahjongPointData pointData) {
        super(controller, sceneHolder, gameContext);
        this.boardSprite = new SpriteNode();
        this.titleSprite = new SpriteNode();
        this.tiles = new TextFadeActor[6];
        this.dialog = dialog;
        this.freePlayData = freePlayData;
        this.arcadeProgress = arcadeProgress;
        this.playStats = playStats;
        this.pointData = pointData;
        final PositionTable table = getContext().getResources();
        for (int i = 0; i < 6; ++i) {
            this.tiles[i] = new TextFadeActor(table, this.getContext());
        }
        this.getContext().getTileAtlas();
    }

    /**
     * Stores the new state and runs its one-time setup; states without a case here, such as 2,
     * only store the value.
     */
    private void setState(final int state) {
        this.state = state;
        switch (this.state) {
        	case 0: {
                this.startIntro();
                break;
            }
            case 3: {
                this.startSlideOut();
                break;
            }
            case 5: {
                this.showResumeDialog();
                break;
            }
            case 7: {
                this.showNetworkError();
                break;
            }
            case 6: {
                this.startFadeOut();
                break;
            }
            case 4: {
                this.startFadeIn();
                break;
            }
        }
    }

    /**
     * Runs in state 2. The ad banner is checked first and returns early, so a banner tap never
     * also selects a tile. Tiles 0, 1 and 3 need the network and switch to the error dialog when
     * isOnline is false.
     */
    private void handleTouch(final SceneHolder sceneHolder) {
        final TouchInput touchInput = sceneHolder.getState();
        if (this.getContext().isAdsEnabled() && this.adBanner.resolveState(touchInput) == 3) {
            // lastUrlIndex was set in onEnter, so this page matches the banner image chosen there.
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrls[lastUrlIndex]));
            ActivityHolder.getActivity().startActivity(intent);
            return;
        }
        for (int i = 0; i < 6; ++i) {
            if (this.tiles[i].updateInput(touchInput) == 3) {
                switch (i) {
                    case 0: {
                        if (!this.isOnline()) {
                            this.setState(7);
                            break;
                        }
                        // With no suspended data the tile leaves straight away with resumeSaved
                        // false; otherwise the resume dialog (state 5) sets resumeSaved from the
                        // player's answer.
                        if (!this.freePlayData.isExists()) {
                            this.resumeSaved = false;
                            this.tiles[i].startFadeOut();
                            this.setState(3);
                            this.selectedIndex = i;
                            // The chosen tile fades out while every other tile drops away;
                            // resolveRound waits for all six to finish.
                            for (int j = 0; j < 6; ++j) {
                                if (j != i) {
                                    this.tiles[j].startFadeOutDown();
                                }
                            }
                            break;
                        }
                        this.selectedIndex = i;
                        this.setState(5);
                        break;
                    }
                    case 1: {
                        if (!this.isOnline()) {
                            this.setState(7);
                            break;
                        }
                        // A brand-new arcade run with nothing saved skips the dialog and clears
                        // the cleared flag. Any other case goes through the resume dialog, which
                        // sets the flag and the lock from the answer.
                        if (!this.arcadeProgress.isExists() && this.arcadeProgress.isBeginning()) {
                            this.arcadeProgress.setClearedFlag(false);
                            this.resumeSaved = false;
                            this.tiles[i].startFadeOut();
                            this.setState(3);
                            this.selectedIndex = i;
                            for (int j = 0; j < 6; ++j) {
                                if (j != i) {
                                    this.tiles[j].startFadeOutDown();
                                }
                            }
                            break;
                        }
                        this.selectedIndex = i;
                        this.setState(5);
                        break;
                    }
                    case 3: {
                        if (!this.isOnline()) {
                            this.setState(7);
                            break;
                        }
                        // Taps are ignored while a connection attempt is in progress. When
                        // connected, the clear achievements are unlocked before the leaderboards
                        // open; otherwise a connect starts. The state stays at 2 in every branch.
                        final GooglePlayHelper instance = GooglePlayHelper.getInstance();
                        if (instance.isConnecting()) {
                            break;
                        }
                        if (instance.isConnected()) {
                            this.playStats.unlockClearAchievements();
                            instance.showLeaderboards();
                            break;
                        }
                        instance.connect2();
                        break;
                    }
                    // These tiles need neither the network nor saved data and always slide out
                    // toward their scene.
                    case 2:
                    case 4:
                    case 5: {
                        this.tiles[i].startFadeOut();
                        this.setState(3);
                        this.selectedIndex = i;
                        for (int j = 0; j < 6; ++j) {
                            if (j != i) {
                                this.tiles[j].startFadeOutDown();
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws the label image at table point 34, then the point total with digit images 93 to 102,
     * starting at table point 35 and stepping left by the width of entry 35.
     */
    private void drawScore(final Renderer2D renderer2D) {
        final PositionTable table = this.getContext().getResources();
        final ImageBank tileAtlas = this.getContext().getTileAtlas();
        final Point2 point = table.getPoint(34);
        renderer2D.drawTexture(tileAtlas.getImage(118), point.x, point.y);
        int points = this.pointData.getPoints();
        final int width = table.getWidth(35);
        final Point2 point2 = table.getPoint(35);
        // Digits are drawn right to left, at most eight of them
        for (int i = 0; i < 8; ++i) {
            // Example: 305 draws 5 at the start point, then 0 and 3, each one width further left.
            // A score of 0 still draws one 0, because the digit is drawn before the check.
            renderer2D.drawTexture(tileAtlas.getImage(points % 10 + 93), point2.x, point2.y);
            point2.x -= width;
            points /= 10;
            if (points <= 0) {
                break;
            }
        }
    }

    /**
     * Draws the background, the sliding sprites, the greeting (state 2 only), the tiles and the
     * score in that order, then any overlay the state needs, so dialogs and fades cover the menu.
     */
    private void drawFrame(final Renderer2D renderer2D) {
        final PositionTable table = this.getContext().getResources();
        final ImageBank tileAtlas = this.getContext().getTileAtlas();
        renderer2D.drawTexture(tileAtlas.getImage(158), 0, 0);
        this.boardSprite.draw(renderer2D);
        this.titleSprite.draw(renderer2D);
        if (this.state == 2) {
            renderer2D.setColorBytes(250, 250, 250);
            final String text;
            final String text2;
            // When the previous scene is not 0 the welcome lines are shown. Returning from scene 0
            // shows a thank-you line, plus a pointer to the banner when ads are on.
            if (this.getManager().getPrevScene() != 0) {
                text = "ようこそ、蔵玉温泉へ。";
                text2 = "本日のプランは如何いたしましょうか？";
            }
            else {
                text = "おつかれさまでした。";
                text2 = this.getContext().isAdsEnabled()
                        ? "気晴らしにこちらもどうぞ→→→"
                        : "";
            }
            final Rect entry = table.getEntry(32);
            renderer2D.drawString(text, entry.x, entry.y);
            final Rect entry2 = table.getEntry(33);
            renderer2D.drawString(text2, entry2.x, entry2.y);
            if (this.getContext().isAdsEnabled()) {
            	this.adBanner.draw(renderer2D);
            	renderer2D.drawTexture(tileAtlas.getImage(183), 679, 300);
            }
        }
        for (int i = 0; i < 6; ++i) {
            this.tiles[i].draw(renderer2D);
        }
        this.drawScore(renderer2D);
        if (this.state == 5) {
            this.dialog.draw(renderer2D);
        }
        else if (this.state == 7) {
            this.drawDialog(renderer2D);
        }
        else if (this.state == 4 || this.state == 6) {
            this.fadeState.draw(renderer2D);
        }
    }

    /**
     * Used in state 7; result 1 leaves to scene 0 with kind 5 and next scene 1 in the shared
     * status.
     */
    private void handleNetworkErrorInput(final SceneHolder sceneHolder) {
        this.dialog.handleEvent(sceneHolder);
        if (this.dialog.getResult() == 1) {
            final RoundStatus input = this.getContext().getRoundStatus();
            input.setKind(5);
            input.setNextScene(1);
            this.getManager().setScene(0);
        }
    }

    private void drawDialog(final Renderer2D renderer2D) {
        this.dialog.draw(renderer2D);
    }

    /**
     * Setup for state 0: the board starts one image width past the left edge and the title at x
     * 800, then both slide in; all six tiles restart after a delay of 10.
     */
    private void startIntro() {
        final PositionTable table = this.getContext().getResources();
        final ImageBank tileAtlas = this.getContext().getTileAtlas();
        final int y = table.getY(30);
        this.boardSprite.setPosition(-tileAtlas.getImage(41).getWidth(), y);
        this.boardSprite.setAnimation(this.boardSlideIn);
        this.titleSprite.setPosition(800, table.getY(31));
        this.titleSprite.setAnimation(this.titleSlideIn);
        for (int i = 0; i < 6; ++i) {
            this.tiles[i].setDelay(10);
            this.tiles[i].startAnimation();
        }
        // Tile 0 shows one face while fewer than two characters are open and the other from two
        // on.
        if (this.pointData.countOpenCharas() < 2) {
            this.tiles[0].showFace(this.getContext().getTileAtlas(), false);
        }
        else {
            this.tiles[0].showFace(this.getContext().getTileAtlas(), true);
        }
    }

    /**
     * n is incremented only for a tile in STATE_DONE, so the move to state 2 happens once all six
     * are done in the same frame. The sprites are stepped but do not gate the switch.
     */
    private void updateTilesSettle() {
        int n = 0;
        this.boardSprite.stepAnimation();
        this.titleSprite.stepAnimation();
        for (int i = 0; i < 6; ++i) {
            this.tiles[i].update();
            if (this.tiles[i].getState() == TextFadeActor.STATE_DONE && ++n >= 6) {
                this.setState(2);
            }
        }
    }

    /**
     * Snaps both sprites to their resting table points first, so the slide-out always starts from
     * there.
     */
    private void startSlideOut() {
        final PositionTable table = this.getContext().getResources();
        final Point2 point = table.getPoint(30);
        this.boardSprite.setPosition(point.x, point.y);
        this.boardSprite.setAnimation(this.boardSlideOut);
        final Point2 point2 = table.getPoint(31);
        this.titleSprite.setPosition(point2.x, point2.y);
        this.titleSprite.setAnimation(this.titleSlideOut);
    }

    private void stepSprites() {
        this.boardSprite.stepAnimation();
        this.titleSprite.stepAnimation();
    }

    /**
     * Runs each frame of state 3 and does nothing until all six tiles, including the selected one,
     * are done. Tiles 2, 4 and 5 then switch scene at once. Tiles 0 and 1 either switch directly
     * for a fresh start or, when resuming, store nextScene and go through the state 6 fade.
     */
    private void resolveRound() {
        int n = 0;
        for (int i = 0; i < 6; ++i) {
            this.tiles[i].update();
            if (this.tiles[i].getState() == TextFadeActor.STATE_DONE) {
                ++n;
            }
        }
        if (n < 6 || this.tiles[this.selectedIndex].getState() != TextFadeActor.STATE_DONE) {
            return;
        }
        switch (this.selectedIndex) {
            case 0: {
                // resumeSaved true resumes saved data through a fade and scene 0; false starts a
                // fresh session in scene 3 directly.
                if (this.resumeSaved) {
                    this.freePlayData.setSelected(-1);
                    this.nextScene = 5;
                    this.freePlayData.setUnlocked(true);
                	this.setState(6);
                } else {
                    this.freePlayData.setUnlocked(false);
                    this.getManager().setScene(3);
                }
                break;
            }
            case 1: {
                // Same pattern as tile 0: fresh arcade play goes to scene 7 at once, while a
                // resume fades out and finishRound hands over scene 8.
                if (!this.resumeSaved) {
                    this.arcadeProgress.setFinished(false);
                    this.getManager().setScene(7);
                    break;
                }
                this.nextScene = 8;
                this.arcadeProgress.setFinished(true);
                this.setState(6);
                break;
            }
            case 2: {
                this.getManager().setScene(9);
                break;
            }
            case 4: {
                this.getManager().setScene(10);
                break;
            }
            case 5: {
                this.getManager().setScene(11);
                break;
            }
        }
    }

    /**
     * State 4 is entered from onEnter when the tutorial flag is set, so this fade plays before the
     * intro.
     */
    private void startFadeIn() {
        this.fadeState.startForward();
        this.setPaused(true);
    }

    /**
     * When the forward fade is done the intro starts and the tutorial flag is cleared, so the next
     * onEnter goes straight to state 0.
     */
    private void updateFade() {
        this.fadeState.step();
        if (this.fadeState.getState() == ScrollController.STATE_DONE) {
            this.setState(0);
            this.getContext().setTutorialShown(false);
        }
    }

    /**
     * Prompts to continue from suspended data; handleDialogInput takes result 2 as yes and 3 as
     * no.
     */
    private void showResumeDialog() {
        final String[] array = { "中断データが存在します。", "続きから対局を開始しますか？" };
        this.dialog.setup(1, array, 2);
    }

    private void startFadeOut() {
        this.fadeState.startReverse();
        this.setPaused(false);
    }

    /**
     * After the reverse fade completes, picks the character pair from free-play data when
     * nextScene is 5 and from arcade progress otherwise. It then writes kind 2 and nextScene into
     * the shared round status and switches to scene 0.
     */
    private void finishRound() {
        this.fadeState.step();
        if (this.fadeState.getState() == ScrollController.STATE_DONE) {
            final ImageBank tileAtlas = this.getContext().getTileAtlas();
            if (this.nextScene == 5) {
                tileAtlas.setCharaIndices(this.freePlayData.getFreePlayerCharas(), this.freePlayData.getFreeCpuCharas());
            }
            else {
                tileAtlas.setCharaIndices(this.arcadeProgress.getArcadePlayerChara(), this.arcadeProgress.getArcadeCpuChara());
            }
            final RoundStatus input = this.getContext().getRoundStatus();
            input.setKind(2);
            input.setNextScene(this.nextScene);
            this.getManager().setScene(0);
        }
    }

    /**
     * The network-error dialog; handleNetworkErrorInput waits for result 1.
     */
    private void showNetworkError() {
        final String[] array = { "ネットワークに接続できませんでした", "通信環境の良い場所でプレイしてください" };
        this.dialog.setup(0, array, 2);
    }
    
    /**
     * Rebuilds every per-entry setting: the banner rotation, tile images and paths, sprite
     * animations and the fade. It then picks the first state.
     */
    @Override
    public void onEnter() {
        final PositionTable table = this.getContext().getResources();
        final ImageBank tileAtlas = this.getContext().getTileAtlas();
        // The advertised app starts at random and then rotates on each entry
    	if (lastUrlIndex == -1) {
    		lastUrlIndex = RandomUtil.randomRange(0, 5);
    	} else {
    	    if (++lastUrlIndex > 4) {
    	    	lastUrlIndex = 0;
    	    }
    	}
        // Per tile: the table entry for its resting point, its face image, and its back image;
        // only tile 0 has a back image, the rest get -1.
        final int[] array = { 24, 25, 26, 27, 28, 29 };
        final int[] array2 = { 111, 113, 114, 115, 116, 117 };
        final int[] array3 = { 112, -1, -1, -1, -1, -1 };
        for (int i = 0; i < 6; ++i) {
            this.tiles[i].reset();
            this.tiles[i].setImage(tileAtlas.getImage(array2[i]));
            final Point2 point = table.getPoint(array[i]);
            this.tiles[i].setOrigin(point.x, point.y);
            // getPoint returns a copy, so changing y here leaves the table alone. Tiles start one
            // image height above the top edge, and their down position is 440 plus the image
            // height.
            point.y = -tileAtlas.getImage(array2[i]).getHeight();
            this.tiles[i].setStartPosition(point.x, point.y);
            this.tiles[i].setDownPos(point.x, tileAtlas.getImage(array2[i]).getHeight() + 440);
            this.tiles[i].setFaceIndex(array2[i]);
            this.tiles[i].setBackIndex(array3[i]);
        }
        this.boardSprite.setImage(tileAtlas.getImage(41));
        this.boardSprite.setAnchor(0.5f, 0.5f);
        this.titleSprite.setImage(tileAtlas.getImage(60));
        final Point2 point2 = table.getPoint(30);
        this.boardSlideIn.start(10, point2.x, point2.y);
        this.boardSlideIn.setEasing(2);
        // Only the board's slide-in reports to this scene, and onStart and onEnd here do nothing.
        this.boardSlideIn.setListener(this, "FadeIn");
        final Point2 point3 = table.getPoint(31);
        this.titleSlideIn.start(10, point3.x, point3.y);
        this.titleSlideIn.setEasing(2);
        final int y = table.getY(30);
        this.boardSlideOut.start(10, -tileAtlas.getImage(41).getWidth(), y);
        this.boardSlideOut.setEasing(1);
        this.titleSlideOut.start(10, 800, table.getY(31));
        this.titleSlideOut.setEasing(1);
        this.overlay.loadImages(tileAtlas);
        this.fadeState.start(tileAtlas.getImage(512), table);
        // With the tutorial flag set, the fade-in runs first and updateFade starts the intro
        // afterwards.
        if (this.getContext().isTutorialShown()) {
            this.setState(4);
        }
        else {
            this.setState(0);
            this.setPaused(true);
        }
        // Created after setState; this is fine because only state 2 and onExit use it.
        this.adBanner = new Button();
        // The banner image follows the URL index; for example, index 2 gives image 186.
        final int n = lastUrlIndex + 184;
        this.adBanner.setNormalImage(tileAtlas.getImage(n));
        this.adBanner.setPressedImage(tileAtlas.getImage(n));
        this.adBanner.setPosition(703, 309);
        AdManager.getInstance().setAdText(ActivityHolder.getActivity().getString(R.string.inter_unit_id));
        this.getContext().getSoundManager().switchSound(0);
    }

    @Override
    public void onStart(final Node node, final String s) {
    }

    /**
     * Per-frame step for the current state. The overlay gets input in the interactive and
     * slide-out states, not during the intro or the fades.
     */
    @Override
    public void update(final SceneHolder sceneHolder) {
        switch (this.state) {
            case 0: {
                this.updateTilesSettle();
                break;
            }
            case 3: {
                this.resolveRound();
                this.stepSprites();
                this.overlay.handleInput(sceneHolder);
                break;
            }
            case 2: {
                this.handleTouch(sceneHolder);
                this.overlay.handleInput(sceneHolder);
                break;
            }
            case 5: {
                this.handleDialogInput(sceneHolder);
                this.overlay.handleInput(sceneHolder);
                break;
            }
            case 7: {
                this.handleNetworkErrorInput(sceneHolder);
                this.overlay.handleInput(sceneHolder);
                break;
            }
            case 4: {
                this.updateFade();
                break;
            }
            case 6: {
                this.finishRound();
                break;
            }
        }
    }

    /**
     * Every state this scene uses falls through to the same frame draw. drawFrame adds the
     * per-state extras itself, and the overlay is drawn last, on top.
     */
    @Override
    public void draw(final Renderer2D renderer2D) {
        switch (this.state) {
            case 0: {
            }
            case 1: {
            }
            case 2: {
            }
            case 3: {
            }
            case 5: {
            }
            case 7: {
            }
            case 4: {
            }
            case 6: {
                this.drawFrame(renderer2D);
                this.overlay.drawRise(renderer2D);
                break;
            }
        }
    }

    public void setPaused(boolean paused) {
    }

    /**
     * Stops the tile animations and drops the sprite and banner images; the next onEnter sets them
     * up again.
     */
    @Override
    public void onExit() {
        for (int i = 0; i < 6; ++i) {
            this.tiles[i].stop();
        }
        this.boardSprite.clearImage();
        this.titleSprite.clearImage();
        this.adBanner.clearImages();
    }

    @Override
    public void onEnd(final Node node, final String s) {
    }

    /**
     * Only results 2 and 3 close the prompt; any other result keeps state 5. On 2 the arcade tile
     * sets its cleared flag and lock, and resumes only if saved progress exists. On 3 both arcade
     * flags are cleared. Either way the same slide-out as a direct choice follows.
     */
    private void handleDialogInput(final SceneHolder sceneHolder) {
        this.dialog.handleEvent(sceneHolder);
        if (this.dialog.getResult() == 2 || this.dialog.getResult() == 3) {
            if (this.dialog.getResult() == 2) {
                if (this.selectedIndex == 1) {
                    this.arcadeProgress.setClearedFlag(true);
                	this.arcadeProgress.setLocked(true);
                    if (this.arcadeProgress.isExists()) {
                        this.resumeSaved = true;
                    } else {
                        this.resumeSaved = false;
                    }
                } else {
                    this.resumeSaved = true;
                }
            }
            else {
                if (this.selectedIndex == 1) {
                    this.arcadeProgress.setClearedFlag(false);
                    this.arcadeProgress.setLocked(false);
                }
                this.resumeSaved = false;
            }
            this.tiles[this.selectedIndex].startFadeOut();
            this.setState(3);
            for (int i = 0; i < 6; ++i) {
                if (i != this.selectedIndex) {
                    this.tiles[i].startFadeOutDown();
                }
            }
        }
    }

	/**
	 * Requires the current activity to be a MyApplet; the cast fails otherwise.
	 */
	public boolean isOnline() {
		return ((MyApplet)ActivityHolder.getActivity()).isNetworkAvailable();
	}
}
