/*
 * Runs a setup screen where the player picks a CPU character from a rotating ring of five or six
 * sprites, sets a preset value from 0 to 5, can roll a random CPU character, change the player's
 * own character or open scene 4, and then confirms. update and draw dispatch on mode each frame,
 * while setMode runs each mode's one-time setup. Animation nodes report completion through onEnd
 * with string tags, and those completions are what move the scene from one mode to the next. The
 * ring contents, their image ids, the enabled flags and the front index are static, so they
 * survive re-entry and can be read through the static getters. Confirming writes the picks to the
 * free-play data, settings and atlas, saves, and switches scenes.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.ShapeNode;
import jp.peldanex.scene.SpriteNode;
import jp.obverel.Point2;
import jp.obverel.RandomUtil;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.raltator.Button;

/**
 * Acts as the listener for every tagged animation it creates, and onEnd is the only place where
 * those completions become mode changes.
 */
public class StageScene extends Scene implements AnimationListener {
    /**
     * Mode ids. Only values passed to setMode ever become mode. STATE_ENTER, STATE_START and
     * STATE_CHOICE are used only as nextMode targets, which decide what happens when the fade-out
     * chain ends.
     */
    private static final int STATE_NAV            = 0;
    private static final int STATE_CHANGE         = 1;
    private static final int STATE_LEFT           = 2;
    private static final int STATE_RANDOM         = 3;
    private static final int STATE_RIGHT          = 4;
    private static final int STATE_ENTER          = 5;
    private static final int STATE_START          = 6;
    private static final int STATE_CHOICE         = 7;
    private static final int STATE_FADE_FROM_CHOICE = 8;
    private static final int STATE_FADE_TO_CHOICE_INTERNAL = 9;
    private static final int STATE_CHOICE_INTERNAL = 10;
    private static final int STATE_PLAYER_SELECT  = 11;
    /**
     * The random roll leaves STATE_RANDOM once frameCounter passes this value, which is after 25
     * updates counted from 0.
     */
    private static final int RANDOM_MINIMUM       = 24;
    /**
     * A new random pick is drawn only on updates where frameCounter is a multiple of this value.
     * Frames 0, 4, ..., 24 therefore give seven picks per roll.
     */
    private static final int MOVE_INTERVAL        = 4;
    /**
     * Atlas image ids for the portrait drawn at point 61, chosen in onEnter from
     * progress.getPointPair(). PORTRAIT_DEFAULT covers every pair value not listed there.
     */
    private static final int PORTRAIT_DEFAULT     = 7;
    private static final int PORTRAIT_INDEX_0     = 4;
    private static final int PORTRAIT_INDEX_1     = 5;
    private static final int PORTRAIT_INDEX_FINAL = 6;
    /**
     * Number of character ids. SLOT_ORDER is a permutation of 0 to 6, so each id has exactly one
     * slot position.
     */
    private static final int SLOT_COUNT      = 7;
    /**
     * Length of the ring: 6 when character 5 is open in config, otherwise 5. Every wraparound in
     * the layout methods uses this value.
     */
    private static int characterCount;
    private static int portraitIndex;
    /**
     * Indexed by character id, not by slot position. refreshSlotStates fills all seven entries
     * from config on each onEnter.
     */
    private static boolean[] slotEnabled = new boolean[SLOT_COUNT];
    /**
     * Atlas ids of each character's normal image, in slot-position order, so entry i belongs to
     * character SLOT_ORDER[i].
     */
    private static final int[] CHARA_NORMAL_ID = {
        37, 35, 33, 31, 39, 43, 41
    };
    /**
     * Parallel to CHARA_NORMAL_ID. These images are shown instead of the normal one for characters
     * whose slotEnabled flag is false.
     */
    private static final int[] CHARA_YOKO_ID = {
        38, 36, 34, 32, 40, 44, 42
    };
    /**
     * Maps slot position to character id. selectedSlot and the ring builder walk positions, while
     * config, cursor and slotEnabled use ids.
     */
    private static final int[] SLOT_ORDER = {3,2,1,0,4,6,5};
    /**
     * The ring. Entry i holds the images, and in slotIndexes the character id, of ring position i.
     * The ring is built from SLOT_ORDER with the player's position left out, and only the first
     * characterCount entries are meaningful.
     */
    private static int[] normalImageIds = new int[SLOT_COUNT];
    private static int[] grayImageIds   = new int[SLOT_COUNT];
    private static int[] slotIndexes   = new int[SLOT_COUNT];

    /**
     * Current mode. It is written only through setMode, so each mode's setup runs when the mode is
     * entered.
     */
    private int mode;
    /**
     * Counts updates during the random roll and is reset to 0 by checkAnyEnabled.
     */
    private int frameCounter;
    /**
     * Where to go when the fade-out chain started by STATE_CHANGE finishes. Read by onFadeOut and
     * onCharaFadeOut.
     */
    private int nextMode;
    /**
     * Preset value from 0 to 5, clamped by the plus and minus buttons. It is drawn as atlas image
     * charaPosition + 15 and stored with setPointPreset only on confirm.
     */
    private int charaPosition;
    /**
     * Frames counted while the plus or minus button reports state 2. A step fires when the count
     * passes 10.
     */
    private int holdFrames;
    /**
     * Position in SLOT_ORDER of the player's own character, which the ring leaves out.
     */
    private int selectedSlot;
    private CharacterSelectScene slotSelector = new CharacterSelectScene();
    private Button[] buttons = new Button[9];
    /**
     * Rotation direction for STATE_RIGHT. With 0 the next ring entry comes to the front and
     * selectedIndex rises; with 1 the previous entry comes forward and selectedIndex falls.
     */
    private int side = 0;
    /**
     * Becomes false after leaving for scene 4. The next onEnter then keeps charaPosition and
     * starts in STATE_NAV without the ring rise-in. setupCharaSprites sets it back to true.
     */
    private boolean interactive;
    /**
     * When true, the next onEnter resets selectedIndex to the first enabled ring entry. It is
     * cleared after that and can be set again from outside through setNeedsInit.
     */
    private boolean needsInit;
    /**
     * Ring position of the CPU character shown at the front. It is static, so it survives between
     * entries unless needsInit is set.
     */
    private static int selectedIndex = 0;

    private RiseAnimator textPanel = new RiseAnimator();
    private ScrollController dialog = new ScrollController();
    /**
     * Ring sprites. Sprite 0 is the front. Sprites 1 and 2 hold the next two entries at points 52
     * and 53, and sprites 5 and 4 hold the previous two at points 55 and 54. Sprite 3 is a spare
     * kept at alpha 0 except while layoutBackCharas and layoutCharacters rotate it in.
     */
    private SpriteNode[] charaSprites = new SpriteNode[6];
    /**
     * Rotation tracks. Group i bundles the alpha, position and size tracks with the same index and
     * is attached to one sprite in layoutCharacters. Only group 5 carries the CharacterChange
     * listener.
     */
    private GroupAnimation[] charaGroups = new GroupAnimation[6];
    private IntAnimation[] charaImages = new IntAnimation[6];
    private LineAnimation[] charaPositions = new LineAnimation[6];
    private PointAnimation[] charaSizes = new PointAnimation[6];
    /**
     * Rise-in tracks move the ring sprites from below the front area to their layout points with
     * staggered delays. choiceFades are the matching drop-out tracks.
     */
    private LineAnimation[] choiceSprites = new LineAnimation[5];
    private LineAnimation[] choiceFades = new LineAnimation[5];
    private GameSettings progress;
    private FreePlayData cursor;
    private GameProgress sound;
    private MahjongPointData config;
    /**
     * fadeEffect carries this endless ping-pong value, and fadeEffect.getAlpha() is applied to
     * buttons 2 to 5 in drawNavigation.
     */
    private IntAnimation fadeTint;
    private ShapeNode fadeEffect;
    /**
     * Selection frame (image 27), moved between point 59 and a hidden y below it.
     */
    private SpriteNode highlightSprite;
    private LineAnimation highlightFadeIn;
    private LineAnimation highlightFadeOut;
    /**
     * These nodes are never drawn. Their animated positions are added to button and image
     * coordinates in drawNavigation, so buttons 1 to 3 slide vertically with arrowLeft, the preset
     * controls horizontally with arrowRight, and buttons 6 to 8 with titleMark.
     */
    private ShapeNode arrowLeft;
    private ShapeNode arrowRight;
    private ShapeNode titleMark;
    private LineAnimation arrowLeftFadeIn;
    private LineAnimation arrowRightFadeIn;
    private LineAnimation titleFadeIn;
    private LineAnimation arrowLeftFadeOut;
    private LineAnimation arrowRightFadeOut;
    private LineAnimation titleFadeOut;
    /**
     * Carries button 0's position. Its fade-in and fade-out tracks hold the FadeIn and FadeOut
     * listeners that end STATE_NAV and STATE_CHANGE.
     */
    private ShapeNode backdrop;
    private LineAnimation backdropFadeIn;
    private LineAnimation backdropFadeOut;
    /**
     * Guards the one-time image loading of textPanel and dialog and the first initPositions call.
     */
    private boolean firstRun;

    /**
     * Only builds the node and animation objects. Images, positions and tracks are filled in by
     * onEnter.
     */
    public StageScene(GameController gp, SceneHolder input, GameContext rp,
                      GameSettings gs, FreePlayData freePlayData, GameProgress gameProgress, MahjongPointData score) {
        super(gp, input, rp);
        getContext().getResources();
        progress = gs;
        cursor = freePlayData;
        sound = gameProgress;
        config = score;
        interactive = true;
        needsInit = true;
        for (int i = 0; i < 9; i++) {
            buttons[i] = new Button();
        }
        fadeTint = new IntAnimation();
        fadeEffect = new ShapeNode();
        for(int i=0; i< 6; i++) {
            charaSprites[i] = new SpriteNode();
            charaImages[i] = new IntAnimation();
            charaPositions[i] = new LineAnimation();
            charaSizes[i] = new PointAnimation();
            charaGroups[i] = new GroupAnimation();
        }
        highlightSprite = new SpriteNode();
        highlightFadeIn = new LineAnimation();
        highlightFadeOut = new LineAnimation();
        for(int i=0; i< 5; i++) {
            choiceSprites[i] = new LineAnimation();
            choiceFades[i] = new LineAnimation();
        }
        arrowLeft = new ShapeNode();
        arrowRight = new ShapeNode();
        titleMark = new ShapeNode();
        arrowLeftFadeIn = new LineAnimation();
        arrowRightFadeIn = new LineAnimation();
        titleFadeIn = new LineAnimation();
        arrowLeftFadeOut = new LineAnimation();
        arrowRightFadeOut = new LineAnimation();
        titleFadeOut = new LineAnimation();
        backdrop = new ShapeNode();
        backdropFadeIn = new LineAnimation();
        backdropFadeOut = new LineAnimation();
        firstRun = true;
    }

    // == パブリックメソッド ==

    @Override
    public void onEnter() {
        // Rebuilds everything the scene shows each time it becomes active: button images, every
        // fade track, the player and CPU picks, the ring layout and the portrait. It then enters
        // STATE_FADE_FROM_CHOICE, or STATE_NAV when returning with interactive false.
        PositionTable rd = getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();

        frameCounter = 0;
        // Per-button tables indexed by button number: resource point, atlas image, and an optional
        // disabled image where -1 means none. Only button 1 has a disabled image, which matches
        // its use in updateChoiceButton.
        final int[] buttonPos = {
            39, 40, 41, 42, 43, 44, 45, 46, 47
        };
        final int[] buttonImage = {
            0, 10, 8, 9, 24, 13, 30, 28, 26
        };
        final int[] buttonImageOn = {
            -1, 11, -1, -1, -1, -1, -1, -1, -1
        };
        for (int i = 0; i < 9; i++) {
            Point2 p = rd.getPoint(buttonPos[i]);
            buttons[i].setPosition(p.x, p.y);
            buttons[i].setNormalImage(ta.getImage(buttonImage[i]));
            buttons[i].setPressedImage(ta.getImage(buttonImage[i]));
            if (buttonImageOn[i] != -1) {
                buttons[i].setDisabledImage(ta.getImage(buttonImageOn[i]));
            }
        }
        // Button 0 alone also receives the offsets from rectangle entry 58.
        Rect r = rd.getEntry(58);
        buttons[0].setOffsets(r.x, r.y, r.width, r.height);

        // Starts the endless ping-pong pulse that is read back through fadeEffect's alpha.
        fadeTint.start(20, 0);
        fadeTint.setPingPong(true);
        fadeTint.setRepeatCount(-1);
        fadeEffect.setAnimation(fadeTint);
        fadeEffect.setAlpha(255);

        // ステージ選択画面にセット
        int by = rd.getY(39);
        // The backdrop slides from x = -width of image 0, where initPositions places it, to x 0 on
        // the row of point 39, and the fade-out track sends it back. These two tracks are the only
        // control tracks with listeners, so the mode change waits on the backdrop alone.
        backdropFadeIn.start(2*5, 0, by);
        backdropFadeIn.setEasing(2);
        backdropFadeIn.setListener(this, "FadeIn");
        int bx = -ta.getImage(0).getWidth();
        by = rd.getY(39);
        backdropFadeOut.start(2*5, bx, by);
        backdropFadeOut.setEasing(1);
        backdropFadeOut.setListener(this, "FadeOut");
        // The other three carriers are offsets. Their fade-in target is therefore (0, 0), and
        // their fade-out targets are the start positions that initPositions gives them.
        arrowLeftFadeIn.start(2*5, 0, 0);
        arrowLeftFadeIn.setEasing(2);
		arrowRightFadeIn.start(2*5, 0, 0);
		arrowRightFadeIn.setEasing(2);
		titleFadeIn.start(2*5, 0, 0);
		titleFadeIn.setEasing(2);
		by = rd.getY(40);
		arrowLeftFadeOut.start(2*5, 0, by);
		arrowLeftFadeOut.setEasing(1);
		bx = rd.getX(41) + ta.getImage(8).getWidth();
		arrowRightFadeOut.start(2*5, -bx, 0);
		arrowRightFadeOut.setEasing(1);
		bx = ta.getImage(30).getWidth();
		by = rd.getY(48);
		titleFadeOut.start(2 * 5, bx, by);
		titleFadeOut.setEasing(1);

        // キャラクター選択画面にセット
        Point2 p = rd.getPoint(51);
        // Rise-in targets. The front track (point 51) has delay 0, the near pair (52 and 55) delay
        // 3, and the far pair (53 and 54) delay 6. Track 4 carries the CharaFadeIn listener, so
        // the next mode begins when that track ends.
        choiceSprites[0].start(2*4, p.x, p.y);
        choiceSprites[0].setDelay(0);
        choiceSprites[0].setEasing(2);
        p = rd.getPoint(52);
        choiceSprites[1].start(2*4, p.x, p.y);
        choiceSprites[1].setDelay(3);
        choiceSprites[1].setEasing(2);
        p = rd.getPoint(53);
        choiceSprites[2].start(2*4, p.x, p.y);
        choiceSprites[2].setDelay(6);
        choiceSprites[2].setEasing(2);
        p = rd.getPoint(55);
        choiceSprites[3].start(2*4, p.x, p.y);
        choiceSprites[3].setDelay(3);
        choiceSprites[3].setEasing(2);
        p = rd.getPoint(54);
        choiceSprites[4].start(2 * 4, p.x, p.y);
        choiceSprites[4].setDelay(6);
        choiceSprites[4].setEasing(2);
        choiceSprites[4].setListener(this, "CharaFadeIn");

        // キャラクター選択画面からセット
        int sy = ta.getImage(31).getHeight() / 2 + 440;
        p = rd.getPoint(51);
        choiceFades[0].start(2*4, p.x, sy);
        choiceFades[0].setDelay(0);
        choiceFades[0].setEasing(1);
        p = rd.getPoint(52);
        choiceFades[1].start(2*4, p.x, sy);
        choiceFades[1].setDelay(3);
        choiceFades[1].setEasing(1);
        p = rd.getPoint(53);
        choiceFades[2].start(2*4, p.x, sy);
        choiceFades[2].setDelay(6);
        choiceFades[2].setEasing(1);
        p = rd.getPoint(55);
        choiceFades[3].start(2 * 4, p.x, sy);
        choiceFades[3].setDelay(3);
        choiceFades[3].setEasing(1);
        p = rd.getPoint(54);
        choiceFades[4].start(2 * 4, p.x, sy);
        choiceFades[4].setDelay(6);
        choiceFades[4].setEasing(1);
        choiceFades[4].setListener(this, "CharaFadeOut");

		// 選択表示セット
		highlightSprite.setImage(ta.getImage(27));
		p = rd.getPoint(59);
		highlightFadeIn.start(2 * 5, p.x, p.y);
		highlightFadeIn.setEasing(2);
		// The frame's hidden y is four times its image height plus 440. highlightFadeOut ends
		// there, and initPositions starts the frame there.
		p.y = ta.getImage(27).getHeight() * 4 + 440;
		highlightFadeOut.start(2 * 5, p.x, p.y);
		highlightFadeOut.setEasing(1);

        // Enabled flags must be current before the player search below reads them.
        refreshSlotStates();
        // 前回のチャラセレで選択したキャラ(なければ通常モードのやつ)
        int playerIndex = cursor.getSelected();
        // A getSelected() value of -1 means no pick is stored from the player-select screen, so
        // the player of the last confirmed game is used instead.
        if (playerIndex == -1) {
            playerIndex = cursor.getFreePlayerCharas();
        }
        selectedSlot = -1;
        // Maps the character id back to its slot position, accepting it only if that character is
        // enabled.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (playerIndex == SLOT_ORDER[i] && slotEnabled[SLOT_ORDER[i]]) {
                selectedSlot = i;
                break;
            }
        }
        // 設定していない場合は、初期データの0を選んでるものとする
        if (selectedSlot == -1) {
            // Fallback: the first enabled position, or 0 if none is enabled.
            selectedSlot = 0;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (slotEnabled[SLOT_ORDER[i]]) {
                    selectedSlot = i;
                    break;
                }
            }
        }
        // キャラクター選択画面の設定
        if (config.isCharaOpen(5)) {
            characterCount = 6;
        } else {
            characterCount = 5;
        }
        // プレイヤーのキャラを除いて並べる
        int k = 0;
        // Builds the ring by copying SLOT_ORDER entries in order and skipping the player's
        // position once. Example with selectedSlot 2 and 5 entries: k takes 0, 1, 3, 4, 5, giving
        // slotIndexes {3, 2, 0, 4, 6}. If selectedSlot is at or past characterCount, nothing is
        // skipped and the first characterCount positions are used.
        for (int i = 0; i < characterCount; i++) {
            if (i == selectedSlot) {
                k++;
            }
            normalImageIds[i] = CHARA_NORMAL_ID[k];
            grayImageIds[i]   = CHARA_YOKO_ID[k];
            slotIndexes[i] = SLOT_ORDER[k];
            k++;
        }
        // Only on a requested reset does the front move to the first enabled ring entry, or to 0
        // when none is enabled.
        if (needsInit) {
            selectedIndex = 0;
            for (int i = 0; i < characterCount; i++) {
                if (slotEnabled[slotIndexes[i]]) {
                    selectedIndex = i;
                    break;
                }
            }
            needsInit = false;
        }
        // Sets images, sizes and alphas at the rest points. setupCharaFade later moves these same
        // sprites below and lets them rise back to these points.
        layoutSprites();

        // The level chosen here is only stored at Decide, so the return from the rules screen keeps it.
        if (interactive)
            charaPosition = progress.getPointPreset();

        slotSelector.init(rd, ta, 0, config);
        slotSelector.setSlotLayout(-1, characterCount+1);

        // One-time setup. initPositions here places the control carriers at their hidden start
        // before any fade-in runs.
        if (firstRun) {
            // チェインリストのロード
            textPanel.loadImages(ta);
            // ダイアログ
            dialog.start(ta.getImage(512), rd);
            firstRun = false;
            initPositions();
        }

        // 下部に表示する画像
        switch(progress.getPointPair()) {
            // Portrait by pair value: 0 gives image 4; 1 and 4 give 5; 2, 5 and 7 give 6; any
            // other value gives 7.
            case 0:
                portraitIndex = PORTRAIT_INDEX_0;
                break;
            case 1:
            case 4:
                portraitIndex = PORTRAIT_INDEX_1;
                break;
            case 2:
            case 5:
            case 7:
                portraitIndex = PORTRAIT_INDEX_FINAL;
                break;
            default:
                portraitIndex = PORTRAIT_DEFAULT;
                break;
        }
        // After scene 4 the ring keeps the rest positions set by layoutSprites, so only the
        // control fade-in runs. Otherwise the ring rises in first, and its CharaFadeIn leads to
        // STATE_NAV.
        if (!interactive) {
            setMode(STATE_NAV);
        } else {
            setMode(STATE_FADE_FROM_CHOICE);
        }
    }

    @Override
    public void onStart(Node node, String tag) {}

    /**
     * Routes animation completions by tag. FadeIn ends the control fade-in, FadeOut the control
     * fade-out, CharaFadeIn and CharaFadeOut the ring rise and drop, and CharacterChange a
     * rotation. Unknown tags are ignored.
     */
    @Override
    public void onEnd(Node node, String tag) {
        if (tag.equals("FadeIn")) {
            onFadeIn();
        } else if (tag.equals("FadeOut")) {
            onFadeOut();
        } else if (tag.equals("CharacterChange")) {
            onCharacterChange();
        } else if (tag.equals("CharaFadeIn")) {
            onCharaFadeIn();
        } else if (tag.equals("CharaFadeOut")) {
            onCharaFadeOut();
        }
    }

    /**
     * Advances the current mode by one frame. textPanel receives input in STATE_CHANGE,
     * STATE_LEFT, STATE_RANDOM, STATE_RIGHT and the ring drop-out. It gets no input in STATE_NAV,
     * during the rise-in, during confirmation or on the player-select screen.
     */
    @Override
    public void update(SceneHolder input) {
        switch(mode){
            case STATE_NAV:
                stepNavigation();
                break;
            case STATE_CHANGE:
                stepSlotSelect();
                textPanel.handleInput(input);
                break;
            case STATE_LEFT:
                handleNavigation(input);
                textPanel.handleInput(input);
                break;
            case STATE_RANDOM:
                updateMove();
                textPanel.handleInput(input);
                break;
            case STATE_RIGHT:
                stepHighlight();
                textPanel.handleInput(input);
                break;
            case STATE_FADE_FROM_CHOICE:
                stepCharaFade();
                break;
            case STATE_PLAYER_SELECT:
                handleSlotSelect(input);
                break;
            case STATE_CHOICE_INTERNAL:
                confirmSelection();
                break;
            case STATE_FADE_TO_CHOICE_INTERNAL:
                stepCharaSprites();
                textPanel.handleInput(input);
                break;
        }
    }

    /**
     * Every active mode except player select draws the main screen. textPanel's overlay is drawn
     * after the screen in both cases.
     */
    @Override
    public void draw(Renderer2D g) {
        switch(mode){
            case STATE_NAV:
            case STATE_CHANGE:
            case STATE_LEFT:
            case STATE_RANDOM:
            case STATE_RIGHT:
            case STATE_FADE_FROM_CHOICE:
            case STATE_FADE_TO_CHOICE_INTERNAL:
            case STATE_CHOICE_INTERNAL:
                drawNavigation(g);
                textPanel.drawRise(g);
                break;
            case STATE_PLAYER_SELECT:
                drawSlotSelect(g);
                textPanel.drawRise(g);
                break;
        }
    }

    public void setActive(boolean f) {}


    /**
     * Drops the images set in onEnter and layoutSprites; the next onEnter sets them again.
     */
    @Override
    public void onExit() {
        for (int i = 0; i < 9; i++) {
            buttons[i].clearImages();
        }
        for(int i = 0; i< 6; i++) {
            charaSprites[i].clearImage();
        }
        highlightSprite.clearImage();
        slotSelector.clearImages();
    }

    // == プライベートメソッド ==

    private void onFadeIn(){
        setMode(STATE_LEFT);
    }

    /**
     * End of the control fade-out. Leaving for scene 4 marks the scene non-interactive and leaves
     * the ring where it is; every other target first drops the ring out.
     */
    private void onFadeOut(){
        if(nextMode == STATE_ENTER){
        	getManager().setScene(4);
            interactive = false;
        } else {
        	setMode(STATE_FADE_TO_CHOICE_INTERNAL);
        }
    }

    private void onCharaFadeIn(){
        setMode(STATE_NAV);
    }

    /**
     * End of the ring drop-out. Start switches scenes, confirm runs the dialog and saving in
     * STATE_CHOICE_INTERNAL, and player select opens the selector.
     */
    private void onCharaFadeOut(){
        switch(nextMode){
            case STATE_START:
            	getManager().setScene(2);
                break;
            case STATE_CHOICE:
            	setMode(STATE_CHOICE_INTERNAL);
                break;
            case STATE_PLAYER_SELECT:
            	setMode(STATE_PLAYER_SELECT);
                break;
        }
    }

    /**
     * Steps the control carriers and the frame. In STATE_NAV they carry the fade-in tracks from
     * initPositions.
     */
    private void stepNavigation(){
        backdrop.stepAnimation();
        arrowLeft.stepAnimation();
        arrowRight.stepAnimation();
        titleMark.stepAnimation();
        highlightSprite.stepAnimation();
    }

    /**
     * Same nodes as stepNavigation, but here they carry the fade-out tracks attached by
     * setupFadeOut.
     */
    private void stepSlotSelect(){
        backdrop.stepAnimation();
        arrowLeft.stepAnimation();
        arrowRight.stepAnimation();
        titleMark.stepAnimation();
        highlightSprite.stepAnimation();
    }

    /**
     * During a rotation all six sprites step, including the spare sprite 3, and the pulse keeps
     * running.
     */
    private void stepHighlight() {
        fadeEffect.stepAnimation();
        for(int i=0; i<6; i++){
            charaSprites[i].stepAnimation();
        }
    }

    /**
     * Ring fades step every sprite except 3, which gets no fade track and stays at alpha 0.
     */
    private void stepCharaFade(){
        charaSprites[0].stepAnimation();
        charaSprites[1].stepAnimation();
        charaSprites[2].stepAnimation();
        charaSprites[4].stepAnimation();
        charaSprites[5].stepAnimation();
    }

    /**
     * Same sprites as stepCharaFade, but here they carry the choiceFades drop-out tracks.
     */
    private void stepCharaSprites(){
        charaSprites[0].stepAnimation();
        charaSprites[1].stepAnimation();
        charaSprites[2].stepAnimation();
        charaSprites[4].stepAnimation();
        charaSprites[5].stepAnimation();
    }

    /**
     * Runs the dialog backwards. confirmSelection steps it until it reports STATE_DONE.
     */
    private void hideChoices() {
        dialog.startReverse();
        setActive(false);
    }

    /**
     * Steps the dialog each frame and commits only once the dialog reaches STATE_DONE.
     */
    private void confirmSelection() {
        dialog.step();
        if(dialog.getState() == ScrollController.STATE_DONE) {
        	ImageBank ta = getContext().getTileAtlas();
            // Clears the stored player-select pick so the next entry falls back to the confirmed
            // player. It then stores the player and CPU character ids and the preset, and passes
            // the pair to the atlas.
            cursor.setSelected(-1);
            cursor.setFreePlayerCharas(SLOT_ORDER[selectedSlot]);
            cursor.setFreeCpuCharas(slotIndexes[selectedIndex]);
            progress.setPointPreset(charaPosition);
            ta.setCharaIndices(SLOT_ORDER[selectedSlot],slotIndexes[selectedIndex]);
            RoundStatus rs = getContext().getRoundStatus();
            rs.setKind(2);
            rs.setNextScene(5);
            getManager().setScene(0);
            // Saves with 0 and 2, then deducts from config by the current pair value before saving
            // with 7, so that last save holds the deducted state.
            getContext().getSaveManager().save2(0);
            getContext().getSaveManager().save2(2);
            config.deductByRank(progress.getPointPair());
            getContext().getSaveManager().save2(7);
        }
    }

    /**
     * Opens the selector on the player's current position and locks its input. handleSlotSelect
     * then feeds it input each frame.
     */
    private void selectCurrent() {
        slotSelector.selectSlot(selectedSlot);
        slotSelector.setInputLocked(true);
    }

    /**
     * Sub-phase 1 returns to the ring rise-in with nothing changed. Sub-phase 2 applies the slot
     * id the selector reports, rebuilds the ring without that character, and returns the same way.
     */
    private void handleSlotSelect(SceneHolder input){
        slotSelector.update(input);
        if (slotSelector.getSubPhase() == 1) {
            setMode(STATE_FADE_FROM_CHOICE);
        } else if (slotSelector.getSubPhase() == 2) {
            // An id that is not in SLOT_ORDER leaves selectedSlot and the stored pick unchanged.
            int s = slotSelector.getCurrentSlotId();
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (s == SLOT_ORDER[i]) {
                    selectedSlot = i;
                    cursor.setSelected(SLOT_ORDER[selectedSlot]);
                    break;
                }
            }
            // プレイヤーのキャラを除いて並べる
            int k = 0;
            // Same ring build as in onEnter, so the newly chosen character is left out of the
            // ring.
            for (int i = 0; i < characterCount; i++) {
                if (i == selectedSlot) {
                    k++;
                }
                normalImageIds[i] = CHARA_NORMAL_ID[k];
                grayImageIds[i]   = CHARA_YOKO_ID[k];
                slotIndexes[i] = SLOT_ORDER[k];
                k++;
            }
            // The ring contents have changed, so the front resets to the first enabled entry
            // regardless of needsInit.
            selectedIndex = 0;
            for (int i = 0; i < characterCount; i++) {
                if (slotEnabled[slotIndexes[i]]) {
                    selectedIndex = i;
                    break;
                }
            }
            layoutSprites();
            setMode(STATE_FADE_FROM_CHOICE);
        }
    }

    /**
     * Reads one frame of touch state. Buttons are tested in a fixed order and the first match
     * wins, so at most one action runs per frame. State 3 triggers the actions; the arrows and the
     * preset buttons also react to state 2.
     */
    private void handleNavigation(SceneHolder input){
        TouchInput state = input.getState();
        fadeEffect.stepAnimation();
        // Start, confirm, player select and the scene-4 button all begin the same control fade-out
        // and differ only in nextMode.
        if(buttons[0].resolveState(state) == 3){
            nextMode = STATE_START;
            setMode(STATE_CHANGE);
        } else if(buttons[1].resolveState(state) == 3){
            // キャラクターを選択
            nextMode = STATE_CHOICE;
            setMode(STATE_CHANGE);
        } else if(buttons[2].resolveState(state) == 3
        		|| buttons[2].resolveState(state) == 2) {
        	// Button 2 sets side 1 and button 3 sets side 0. The rotation begins in
        	// setMode(STATE_RIGHT), which leaves STATE_LEFT, so no buttons are read until the
        	// rotation ends.
        	side = 1;
        	setMode(STATE_RIGHT);
        } else if(buttons[3].resolveState(state) == 3
        		|| buttons[3].resolveState(state) == 2){
        	side = 0;
        	setMode(STATE_RIGHT);
        } else if (buttons[4].resolveState(state) == 3) {
            // A single press steps once, clamps at 5 and resets the hold counter.
            charaPosition++;
            if (charaPosition > 5) {
                charaPosition = 5;
            }
            holdFrames = 0;
        } else if (buttons[4].resolveState(state) == 2) {
            // The step fires when holdFrames reaches 11, then the count restarts. The count is
            // shared by both buttons and is reset only by a step or a state-3 press.
            holdFrames++;
            if (holdFrames > 10) {
            	charaPosition++;
                if (charaPosition > 5) {
                	charaPosition = 5;
                }
                holdFrames = 0;
            }
        } else if (buttons[5].resolveState(state) == 3) {
            charaPosition--;
            if (charaPosition < 0) {
                charaPosition = 0;
            }
            holdFrames = 0;
        } else if (buttons[5].resolveState(state) == 2) {
            holdFrames++;
            if (holdFrames > 10) {
                charaPosition--;
                if (charaPosition < 0) {
                    charaPosition = 0;
                }
                holdFrames = 0;
            }
        } else if(buttons[8].resolveState(state) == 3) {
            nextMode = STATE_PLAYER_SELECT;
            // The selector cursor is set to 0 before the fade-out begins.
            slotSelector.setCursor(0);
            setMode(STATE_CHANGE);
        } else if (buttons[6].resolveState(state) == 3) {
            // チェーンリストを出す
            nextMode = STATE_ENTER;
            setMode(STATE_CHANGE);
        } else if (buttons[7].resolveState(state) == 3) {
            // The random roll starts at once, without any fade.
            setMode(STATE_RANDOM);
        }
    }

    /**
     * Draws the main screen back to front: background, ring, frame, name label, buttons and preset
     * display, portrait, and the dialog during confirmation.
     */
    private void drawNavigation(Renderer2D g){
        PositionTable rd = getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();
        g.drawTexture(ta.getImage(158), 0, 0);
        // The far sprites go first. Sprite 3 is drawn too, but only a rotation gives it nonzero
        // alpha.
        charaSprites[3].draw(g);
        charaSprites[4].draw(g);
        charaSprites[2].draw(g);
        // During a rotation, of the two sprites trading the front place, whichever is nearer x =
        // 400 is drawn last. For side 1, sprite 0 heads to point 52 while sprite 5 heads to 51;
        // for side 0, sprite 0 heads to 55 while sprite 1 heads to 51.
        if (mode == STATE_RIGHT) {
            if (side == 1) {
                charaSprites[1].draw(g);
                int diff1 = 400 - charaSprites[0].getAbsolutePosition().x;
                if (diff1 < 0) {
                    diff1 *= -1;
                }
                int diff2 = 400 - charaSprites[5].getAbsolutePosition().x;
                if (diff2 < 0) {
                    diff2 *= -1;
                }
                if (diff1 < diff2) {
                    charaSprites[5].draw(g);
                    charaSprites[0].draw(g);
                } else {
                    charaSprites[0].draw(g);
                    charaSprites[5].draw(g);
                }
            } else if (side == 0) {
                charaSprites[5].draw(g);
                int diff1 = 400 - charaSprites[0].getAbsolutePosition().x;
                if (diff1 < 0) {
                    diff1 *= -1;
                }
                int diff2 = 400 - charaSprites[1].getAbsolutePosition().x;
                if (diff2 < 0) {
                    diff2 *= -1;
                }
                if (diff1 < diff2) {
                    charaSprites[1].draw(g);
                    charaSprites[0].draw(g);
                } else {
                    charaSprites[0].draw(g);
                    charaSprites[1].draw(g);
                }
            }
        } else {
            // At rest the front sprite 0 is drawn last.
            charaSprites[5].draw(g);
            charaSprites[1].draw(g);
            charaSprites[0].draw(g);
        }

        highlightSprite.draw(g);
        // The front CPU character's name label appears only while idle or rolling.
        if (mode == STATE_LEFT || mode == STATE_RANDOM) {
            int k = 250;
            g.setColorBytes(k, k, k);
            int y = rd.getY(60);
            g.drawStringCentered(StringTable.getLabel(slotIndexes[selectedIndex]), y);
        }

        // The pulse alpha is read once and applied to both arrow buttons and both preset buttons.
        int l = fadeEffect.getAlpha();
        Point2 p = backdrop.getAbsolutePosition();
        // Button 0 is placed on the backdrop every frame, so it moves with the backdrop's tracks.
        buttons[0].setPosition(p.x, p.y);
        buttons[0].draw(g);

        Point2 pt;
        // The confirm and arrow buttons are not drawn during the roll. Otherwise they take
        // arrowLeft's y offset.
        if(mode != STATE_RANDOM){
	        p = arrowLeft.getAbsolutePosition();
	        pt = rd.getPoint(40);
	        buttons[1].setPosition(pt.x, pt.y + p.y);
	        buttons[1].draw(g);
	        pt = rd.getPoint(41);
	        buttons[2].setPosition(pt.x, pt.y + p.y);
	        buttons[2].setAlpha(l);
	        buttons[2].draw(g);
	        pt = rd.getPoint(42);
	        buttons[3].setPosition(pt.x, pt.y + p.y);
	        buttons[3].setAlpha(l);
	        buttons[3].draw(g);
        }
        // ＋
        Point2 cp = rd.getPoint(49);
        // アニメーションの座標
        Point2 ap = arrowRight.getAbsolutePosition();
        g.drawTexture(ta.getImage(12), cp.x + ap.x, cp.y);
        Point2 arrangement = rd.getPoint(50);
        // The preset image and its buttons follow arrowRight's x offset only. Value 0 to 5 selects
        // atlas ids 15 to 20. Plus is drawn only below 5 and minus only above 0, matching the
        // clamps in handleNavigation.
        g.drawTexture(ta.getImage(charaPosition + 15), arrangement.x + ap.x, arrangement.y);
        // 右(プラス)
        if (charaPosition < 5) {
            pt = rd.getPoint(43);
            buttons[4].setAlpha(l);
            buttons[4].setPosition(pt.x + ap.x, pt.y);
            buttons[4].draw(g);
        }
        // 左(マイナス)
        if (charaPosition > 0) {
            pt = rd.getPoint(44);
            buttons[5].setAlpha(l);
            buttons[5].setPosition(pt.x + ap.x, pt.y);
            buttons[5].draw(g);
        }
        // プレイヤーキャラ選択へ
        cp = rd.getPoint(47);
        p = titleMark.getAbsolutePosition();
        // Buttons 8, 6 and 7 add titleMark's offset on both axes.
        buttons[8].setPosition(cp.x + p.x, cp.y + p.y);
        buttons[8].draw(g);
        // チェインリスト表示ボタン
        pt = rd.getPoint(45);
        p = titleMark.getAbsolutePosition();
        buttons[6].setPosition(pt.x + p.x, pt.y + p.y);
        buttons[6].draw(g);
        // キャラをランダムで選ぶボタン
        cp = rd.getPoint(46);
        buttons[7].setPosition(cp.x + p.x, cp.y + p.y);
        buttons[7].draw(g);
        // 下部の女
        pt = rd.getPoint(61);
        g.drawTexture(ta.getImage(portraitIndex), pt.x, pt.y);
        // The dialog is drawn only while confirmation runs it.
        if (mode == STATE_CHOICE_INTERNAL) {
            dialog.draw(g);
        }
    }

    /**
     * The player-select screen draws only the background and the selector.
     */
    private void drawSlotSelect(Renderer2D g){
        getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();
        g.drawTexture(ta.getImage(158), 0, 0);
        slotSelector.draw(g);
    }

    /**
     * Puts the control carriers and the frame at their hidden start points and attaches the
     * fade-in tracks. Runs on first entry and on every entry into STATE_NAV, and also refreshes
     * the confirm button's enabled state.
     */
    private void initPositions(){
        PositionTable rd = getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();
        int bx = -ta.getImage(0).getWidth();
        int by = rd.getY(39);
        backdrop.setPosition(bx, by);
        backdrop.setAnimation(backdropFadeIn);
		by = rd.getY(40);
		arrowLeft.setPosition(0, by);
		arrowLeft.setAnimation(arrowLeftFadeIn);
		bx = rd.getX(41) + ta.getImage(8).getWidth();
		arrowRight.setPosition(-bx, 0);
		arrowRight.setAnimation(arrowRightFadeIn);
		bx = ta.getImage(30).getWidth();
		by = rd.getY(48);
		titleMark.setPosition(bx, by);
		titleMark.setAnimation(titleFadeIn);
		// 選択枠
		Point2 p = rd.getPoint(59);
		p.y = ta.getImage(27).getHeight() * 4 + 440;
		highlightSprite.setPosition(p.x, p.y);
		highlightSprite.setAnimation(highlightFadeIn);
		// 選択ボタンを有効にするかを判定
        updateChoiceButton();
    }

    /**
     * Attaches the drop-out tracks to the ring sprites at their rest points. Sprite 5 takes track
     * 3 because its rest point is 55.
     */
    private void setupCharaSprites(){
        PositionTable rd = getContext().getResources();
        getContext().getTileAtlas();
        Point2 p = rd.getPoint(51);
        charaSprites[0].setPosition(p.x, p.y);
        charaSprites[0].setAnimation(choiceFades[0]);
        p = rd.getPoint(52);
        charaSprites[1].setPosition(p.x, p.y);
        charaSprites[1].setAnimation(choiceFades[1]);
        p = rd.getPoint(53);
        charaSprites[2].setPosition(p.x, p.y);
        charaSprites[2].setAnimation(choiceFades[2]);
        p = rd.getPoint(54);
        charaSprites[4].setPosition(p.x, p.y);
        charaSprites[4].setAnimation(choiceFades[4]);
        p = rd.getPoint(55);
        charaSprites[5].setPosition(p.x, p.y);
        charaSprites[5].setAnimation(choiceFades[3]);
        // The drop-out runs only when the scene is not leaving for scene 4, so the non-interactive
        // flag is cleared here.
        interactive = true;
    }

    /**
     * Moves the five visible ring sprites to the off-area y at their rest x and attaches the
     * rise-in tracks, so they rise back to their rest points.
     */
    private void setupCharaFade(){
        PositionTable rd = getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();
        // キャラクター選択領域
        int sy = ta.getImage(31).getHeight() / 2 + 440;
        int px = rd.getX(51);
        charaSprites[0].setPosition(px, sy);
        charaSprites[0].setAnimation(choiceSprites[0]);
        px = rd.getX(52);
        charaSprites[1].setPosition(px, sy);
        charaSprites[1].setAnimation(choiceSprites[1]);
        px = rd.getX(55);
        charaSprites[5].setPosition(px, sy);
        charaSprites[5].setAnimation(choiceSprites[3]);
        px = rd.getX(53);
        charaSprites[2].setPosition(px, sy);
        charaSprites[2].setAnimation(choiceSprites[2]);
        px = rd.getX(54);
        charaSprites[4].setPosition(px, sy);
        charaSprites[4].setAnimation(choiceSprites[4]);
    }

    /**
     * One frame of the random roll. Every fourth frame it makes a random enabled ring position the
     * new front and re-lays the ring without animation; after 25 frames it returns to STATE_LEFT.
     */
    private void updateMove(){
        // b collects the ring positions of enabled characters, and k ends as their count.
        int[] b = new int[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            b[i] = 0;
        }
        // 4フレームに一回
        if (frameCounter % MOVE_INTERVAL == 0) {
            // checkAnyEnabled has already left this mode when no ring entry is enabled, so k is at
            // least 1 here.
            int k = 0;
            for (int i = 0; i < characterCount; i++) {
                if (slotEnabled[slotIndexes[i]]) {
                    b[k] = i;
                    k++;
                }
            }
            int selected = b[RandomUtil.randomRange(0, k)];
            if(selectedIndex == selected) {
                // With a single enabled character, a repeat draw leaves the selection as it is.
                if (k > 1) {
                    selected++;
                    if(selected >= k) {
                        selected=0;
                    }
                    selectedIndex = b[selected];
                }
            } else {
                selectedIndex = selected;
            }
            layoutSprites();
        }
        frameCounter++;
        if (frameCounter > RANDOM_MINIMUM) {
            setMode(STATE_LEFT);
        }
    }

    /**
     * Places the ring at rest around selectedIndex, without animation. The front is at full size
     * and alpha 255. The next two entries are at 84% and 68% size with alpha 153 and 76, and the
     * previous two mirror them at points 55 and 54. Disabled characters show their gray image.
     * Example with 5 entries and selectedIndex 0: sprites 1, 2, 5 and 4 show ring positions 1, 2,
     * 4 and 3.
     */
    private void layoutSprites() {
        PositionTable rd = getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();
        int a = selectedIndex;
        // 手前 sprites[0] 1.0
        if (slotEnabled[slotIndexes[a]]) {
            charaSprites[0].setImage(ta.getImage(normalImageIds[a]));
        } else {
            charaSprites[0].setImage(ta.getImage(grayImageIds[a]));
        }
        charaSprites[0].setAnchor(0.5f, 0.5f);
        // Sizes always come from the normal image, so a gray image is drawn at its normal
        // counterpart's size.
        int w = ta.getImage(normalImageIds[a]).getWidth();
        int h = ta.getImage(normalImageIds[a]).getHeight();
        Point2 p = rd.getPoint(51);
        charaSprites[0].setAlpha(255);
        charaSprites[0].setDisplaySize(w, h);
        charaSprites[0].setPosition(p.x, p.y);

        // 左後ろ sprites[1] 84%
        a++;
        if (a >= characterCount) {
            a = 0;
        }
        if (slotEnabled[slotIndexes[a]]) {
            charaSprites[1].setImage(ta.getImage(normalImageIds[a]));
        } else {
            charaSprites[1].setImage(ta.getImage(grayImageIds[a]));
        }
        charaSprites[1].setAnchor(0.5f, 0.5f);
        w = (int) (ta.getImage(normalImageIds[a]).getWidth() * 0.84);
        h = (int) (ta.getImage(normalImageIds[a]).getHeight() * 0.84);
        p = rd.getPoint(52);
        charaSprites[1].setAlpha(255 * 60 / 100);
        charaSprites[1].setDisplaySize(w, h);
        charaSprites[1].setPosition(p.x, p.y);

        // 左後ろ後ろ sprites[2] 68%
        a++;
        if (a >= characterCount) {
            a = 0;
        }
        if (slotEnabled[slotIndexes[a]]) {
            charaSprites[2].setImage(ta.getImage(normalImageIds[a]));
        } else {
            charaSprites[2].setImage(ta.getImage(grayImageIds[a]));
        }
        charaSprites[2].setAnchor(0.5f, 0.5f);
        w = (int) (ta.getImage(normalImageIds[a]).getWidth() * 0.68);
        h = (int) (ta.getImage(normalImageIds[a]).getHeight() * 0.68);
        p = rd.getPoint(53);
        charaSprites[2].setAlpha(255 * 30 / 100);
        charaSprites[2].setDisplaySize(w, h);
        charaSprites[2].setPosition(p.x, p.y);

        // 右後ろ sprites[5] 84%
        a = selectedIndex;
        a--;
        if (a < 0) {
            a = characterCount-1;
        }
        if (slotEnabled[slotIndexes[a]]) {
            charaSprites[5].setImage(ta.getImage(normalImageIds[a]));
        } else {
            charaSprites[5].setImage(ta.getImage(grayImageIds[a]));
        }
        charaSprites[5].setAnchor(0.5f, 0.5f);
        w = (int) (ta.getImage(normalImageIds[a]).getWidth() * 0.84);
        h = (int) (ta.getImage(normalImageIds[a]).getHeight() * 0.84);
        p = rd.getPoint(55);
        charaSprites[5].setAlpha(255 * 60 / 100);
        charaSprites[5].setDisplaySize(w, h);
        charaSprites[5].setPosition(p.x, p.y);

        // 右後ろ後ろ sprites[4] 68%
        a--;
        if (a < 0) {
            a = characterCount-1;
        }
        if (slotEnabled[slotIndexes[a]]) {
            charaSprites[4].setImage(ta.getImage(normalImageIds[a]));
        } else {
            charaSprites[4].setImage(ta.getImage(grayImageIds[a]));
        }
        charaSprites[4].setAnchor(0.5f, 0.5f);
        w = (int) (ta.getImage(normalImageIds[a]).getWidth() * 0.68);
        h = (int) (ta.getImage(normalImageIds[a]).getHeight() * 0.68);
        p = rd.getPoint(54);
        charaSprites[4].setAlpha(255 * 30 / 100);
        charaSprites[4].setDisplaySize(w, h);
        charaSprites[4].setPosition(p.x, p.y);

        // 最背面 sprites[3]
        charaSprites[3].setAlpha(0);
    }

    /**
     * Builds one rotation step. Each ring sprite gets a group of alpha, position and size tracks,
     * all with the same first argument 6, that carry it toward a neighbour's rest values. Sprites
     * leaving or entering at the back use hidden points 56 and 57 at 48% size and alpha 0.
     */
    private void layoutCharacters(){
        PositionTable rd = getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();
        // Restarted and cleared each time, so the reused groups hold only this step's tracks.
        for (int i = 0; i < 6; i++) {
            charaSprites[i].restartAnimation();
            charaGroups[i].clear();
        }
        // Side 0 targets: sprite 0 to 55, sprite 1 to 51 (the new front), sprite 2 to 52, spare 3
        // from 57 to 53, sprite 5 to 54, and sprite 4 to hidden point 56. For sprites 4 and 5 the
        // group index differs from the sprite index.
        if (side == 0) {
            int a = selectedIndex;
            // 前々から1個後ろ IN
            Point2 p = rd.getPoint(55);
            int w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.84);
            int h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.84);
            charaImages[0].start(6, 255 * 60 / 100);
            charaPositions[0].start(6, p.x, p.y);
            charaSizes[0].start(6, w, h);
            charaGroups[0].add(charaImages[0]);
            charaGroups[0].add(charaPositions[0]);
            charaGroups[0].add(charaSizes[0]);
            charaSprites[0].setAnimation(charaGroups[0]);
            
            // 前
            a++;
            if (a >= characterCount) {
                a = 0;
            }
            p = rd.getPoint(51);
            w = ta.getImage(normalImageIds[a]).getWidth();
            h = ta.getImage(normalImageIds[a]).getHeight();
            charaImages[1].start(6, 255);
            charaPositions[1].start(6, p.x, p.y);
            charaSizes[1].start(6, w, h);
            charaGroups[1].add(charaImages[1]);
            charaGroups[1].add(charaPositions[1]);
            charaGroups[1].add(charaSizes[1]);
            charaSprites[1].setAnimation(charaGroups[1]);

            //　前々 IN
            a++;
            if (a >= characterCount) {
                a = 0;
            }
            p = rd.getPoint(52);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.84);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.84);
            charaImages[2].start(6, 255 * 60 / 100);
            charaPositions[2].start(6, p.x, p.y);
            charaSizes[2].start(6, w, h);
            charaGroups[2].add(charaImages[2]);
            charaGroups[2].add(charaPositions[2]);
            charaGroups[2].add(charaSizes[2]);
            charaSprites[2].setAnimation(charaGroups[2]);

            // 前々々
            a++;
            if (a >= characterCount) {
                a = 0;
            }
            p = rd.getPoint(53);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.68);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.68);
            charaImages[3].start(6, 255 * 30 / 100);
            charaPositions[3].start(6, p.x, p.y);
            charaSizes[3].start(6, w, h);
            charaGroups[3].add(charaImages[3]);
            charaGroups[3].add(charaPositions[3]);
            charaGroups[3].add(charaSizes[3]);
            charaSprites[3].setAnimation(charaGroups[3]);

            // 後々
            a = selectedIndex;
            a--;
            if (a < 0) {
                a = characterCount-1;
            }
            p = rd.getPoint(54);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.68);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.68);
            charaImages[4].start(6, 255 * 30 / 100);
            charaPositions[4].start(6, p.x, p.y);
            charaSizes[4].start(6, w, h);
            charaGroups[4].add(charaImages[4]);
            charaGroups[4].add(charaPositions[4]);
            charaGroups[4].add(charaSizes[4]);
            charaSprites[5].setAnimation(charaGroups[4]);

            // 後々々
            a--;
            if (a < 0) {
                a = characterCount-1;
            }
            p = rd.getPoint(56);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.48);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.48);
            // 見えないようにしている
            charaImages[5].start(6, 0);
            charaPositions[5].start(6, p.x, p.y);
            charaSizes[5].start(6, w, h);
            charaGroups[5].add(charaImages[5]);
            charaGroups[5].add(charaPositions[5]);
            charaGroups[5].add(charaSizes[5]);
            // Sprite 4, which leaves the ring, carries the listener group, so the end of its
            // tracks triggers onCharacterChange.
            charaGroups[5].setListener(this, "CharacterChange");
            charaSprites[4].setAnimation(charaGroups[5]);
        } else if (side == 1) {
            int a = selectedIndex;
            // 前々から1個後ろ
            Point2 p = rd.getPoint(52);
            int w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.84);
            int h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.84);
            charaImages[0].start(6, 255 * 60 / 100);
            charaPositions[0].start(6, p.x, p.y);
            charaSizes[0].start(6, w, h);
            charaGroups[0].add(charaImages[0]);
            charaGroups[0].add(charaPositions[0]);
            charaGroups[0].add(charaSizes[0]);
            charaSprites[0].setAnimation(charaGroups[0]);

            // 前
            a++;
            if (a >= characterCount) {
                a = 0;
            }
            p = rd.getPoint(53);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.68);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.68);
            charaImages[1].start(6, 255 * 30 / 100);
            charaPositions[1].start(6, p.x, p.y);
            charaSizes[1].start(6, w, h);
            charaGroups[1].add(charaImages[1]);
            charaGroups[1].add(charaPositions[1]);
            charaGroups[1].add(charaSizes[1]);
            charaSprites[1].setAnimation(charaGroups[1]);

            //　前々 IN
            a++;
            if (a >= characterCount) {
                a = 0;
            }
            p = rd.getPoint(57);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.48);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.48);
            charaImages[2].start(6, 0);
            charaPositions[2].start(6, p.x, p.y);
            charaSizes[2].start(6, w, h);
            charaGroups[2].add(charaImages[2]);
            charaGroups[2].add(charaPositions[2]);
            charaGroups[2].add(charaSizes[2]);
            charaSprites[2].setAnimation(charaGroups[2]);

            // 後
            a = selectedIndex;
            a--;
            if (a < 0) {
                a = characterCount-1;
            }
            p = rd.getPoint(51);
            w = ta.getImage(normalImageIds[a]).getWidth();
            h = ta.getImage(normalImageIds[a]).getHeight();
            charaImages[3].start(6, 255);
            charaPositions[3].start(6, p.x, p.y);
            charaSizes[3].start(6, w, h);
            charaGroups[3].add(charaImages[3]);
            charaGroups[3].add(charaPositions[3]);
            charaGroups[3].add(charaSizes[3]);
            charaSprites[5].setAnimation(charaGroups[3]);

            // 後後
            a--;
            if (a < 0) {
                a = characterCount-1;
            }
            p = rd.getPoint(55);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.84);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.84);
            charaImages[4].start(6, 255 * 60 / 100);
            charaPositions[4].start(6, p.x, p.y);
            charaSizes[4].start(6, w, h);
            charaGroups[4].add(charaImages[4]);
            charaGroups[4].add(charaPositions[4]);
            charaGroups[4].add(charaSizes[4]);
            charaSprites[4].setAnimation(charaGroups[4]);

            // 後後後
            a--;
            if (a < 0) {
                a = characterCount-1;
            }
            p = rd.getPoint(54);
            w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.68);
            h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.68);
            charaImages[5].start(6, 255 * 30 / 100);
            charaPositions[5].start(6, p.x, p.y);
            charaSizes[5].start(6, w, h);
            charaGroups[5].add(charaImages[5]);
            charaGroups[5].add(charaPositions[5]);
            charaGroups[5].add(charaSizes[5]);
            charaGroups[5].setListener(this, "CharacterChange");
            charaSprites[3].setAnimation(charaGroups[5]);
        }
    }

    /**
     * Loads spare sprite 3 with the entry three steps ahead for side 0, or three back for side 1,
     * at 48% size and alpha 0 on the hidden point it enters from. Example with 5 entries,
     * selectedIndex 1 and side 0: 1 + 3 = 4. With 5 entries, this is the same character that
     * sprite 4 (side 0) or sprite 2 (side 1) shows.
     */
    private void layoutBackCharas() {
        PositionTable rd = getContext().getResources();
        ImageBank ta = getContext().getTileAtlas();
        int a = selectedIndex;
        if (side == 0) {
            a++;
            if (a >= characterCount) {
                a = 0;
            }
            a++;
            if (a >= characterCount) {
                a = 0;
            }
            a++;
            if (a >= characterCount) {
                a = 0;
            }

            if (slotEnabled[slotIndexes[a]]) {
                charaSprites[3].setImage(ta.getImage(normalImageIds[a]));
            } else {
                charaSprites[3].setImage(ta.getImage(grayImageIds[a]));
            }
            charaSprites[3].setAnchor(0.5f, 0.5f);
            int w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.48);
            int h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.48);
            Point2 p = rd.getPoint(57);
            charaSprites[3].setAlpha(0);
            charaSprites[3].setDisplaySize(w, h);
            charaSprites[3].setPosition(p.x, p.y);
        } else {
            a--;
            if (a < 0) {
                a = characterCount - 1;
            }
            a--;
            if (a < 0) {
                a = characterCount - 1;
            }
            a--;
            if (a < 0) {
                a = characterCount - 1;
            }

            if (slotEnabled[slotIndexes[a]]) {
                charaSprites[3].setImage(ta.getImage(normalImageIds[a]));
            } else {
                charaSprites[3].setImage(ta.getImage(grayImageIds[a]));
            }
            charaSprites[3].setAnchor(0.5f, 0.5f);
            int w = (int)(ta.getImage(normalImageIds[a]).getWidth() * 0.48);
            int h = (int)(ta.getImage(normalImageIds[a]).getHeight() * 0.48);
            Point2 p = rd.getPoint(56);
            charaSprites[3].setAlpha(0);
            charaSprites[3].setDisplaySize(w, h);
            charaSprites[3].setPosition(p.x, p.y);
        }
    }

    /**
     * Loads the spare sprite first, then attaches the rotation tracks to all six sprites.
     */
    private void layoutAll(){
        layoutBackCharas();
        layoutCharacters();
    }

    /**
     * Enables the confirm button only when the front CPU character is enabled. Both STATE_LEFT and
     * initPositions call this after the front may have changed.
     */
    private void updateChoiceButton(){
        if (isSlotEnabled(slotIndexes[selectedIndex])) {
            buttons[1].setEnabled(true);
        } else {
            buttons[1].setEnabled(false);
        }
    }

    /**
     * Entry check for the roll. With no enabled ring entry it switches straight to STATE_LEFT,
     * replacing STATE_RANDOM inside setMode; otherwise it restarts the frame counter.
     */
    private void checkAnyEnabled(){
        // 残り解放されたキャラはいますか？
        int k = 0;
        for (int i = 0; i < characterCount; i++) {
            if (slotEnabled[slotIndexes[i]]) {
                k++;
            }
        }
        if (k <= 0) {
            // 誰も居ない
            setMode(STATE_LEFT);
        } else {
            // 自動選択を開始
            frameCounter = 0;
        }
    }

    /**
     * Rotation finished. Shifts selectedIndex one step with wraparound in the side's direction,
     * snaps the ring to its rest layout, and returns to STATE_LEFT, which refreshes the confirm
     * button.
     */
    private void onCharacterChange() {
        if (side == 0) {
            selectedIndex++;
            if(selectedIndex >= characterCount) {
                selectedIndex = 0;
            }
        } else if (side == 1) {
            selectedIndex--;
            if(selectedIndex < 0) {
                selectedIndex = characterCount - 1;
            }
        }
        layoutSprites();
        setMode(STATE_LEFT);
    }

    /**
     * Sets the mode first, then runs its one-time setup. A setup may itself call setMode, as
     * checkAnyEnabled does, and then the later mode wins. Modes without a case only record the
     * value.
     */
    private void setMode(int state){
        mode = state;
        switch(mode){
            case STATE_NAV:
            	initPositions();
                break;
            case STATE_CHANGE:
            	setupFadeOut();
                break;
            case STATE_LEFT:
            	updateChoiceButton();
                break;
            case STATE_RANDOM:
            	checkAnyEnabled();
                break;
            case STATE_RIGHT:
            	layoutAll();
                break;
            case STATE_FADE_FROM_CHOICE:
            	setupCharaFade();
                break;
            case STATE_FADE_TO_CHOICE_INTERNAL:
            	setupCharaSprites();
                break;
            case STATE_CHOICE_INTERNAL:
                hideChoices();
                break;
            case STATE_PLAYER_SELECT:
                selectCurrent();
                break;
        }
    }

    /**
     * Starts the control fade-out: the backdrop from point 39, the offset carriers from zero
     * offset, and the frame from point 59, each toward its hidden position.
     */
    private void setupFadeOut(){
        PositionTable rd = getContext().getResources();
        getContext().getTileAtlas();
        Point2 p = rd.getPoint(39);
        backdrop.setPosition(p.x, p.y);
        backdrop.setAnimation(backdropFadeOut);
		arrowLeft.setPosition(0, 0);
		arrowLeft.setAnimation(arrowLeftFadeOut);
		arrowRight.setPosition(0, 0);
		arrowRight.setAnimation(arrowRightFadeOut);
		titleMark.setPosition(0, 0);
		titleMark.setAnimation(titleFadeOut);
		// 選択枠
		p = rd.getPoint(59);
		highlightSprite.setPosition(p.x, p.y);
		highlightSprite.setAnimation(highlightFadeOut);
    }

    /**
     * Lets other code request that the next onEnter reset the front CPU character.
     */
    public void setNeedsInit(boolean flag){
    	needsInit = flag;
    }

    private void setSlotEnabled(int index, boolean val) {
        slotEnabled[index] = val;
    }

    private boolean isSlotEnabled(int index) {
        return slotEnabled[index];
    }

    /**
     * Copies each character's open flag from config into slotEnabled. SLOT_ORDER covers every id,
     * so all seven flags are refreshed.
     */
    private void refreshSlotStates() {
        for(int i=0; i<SLOT_COUNT; i++) {
            boolean f = config.isCharaOpen(SLOT_ORDER[i]);
            setSlotEnabled(SLOT_ORDER[i], f);
        }
    }

    /**
     * Static accessors for the ring state, shared by every instance.
     */
    public static int getCharacterCount() {
        return characterCount;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The array getters return the arrays themselves, so callers see later rebuilds and can write
     * into them.
     */
    public static int[] getNormalImageIds() {
    	return normalImageIds;
    }

    public static int[] getGrayImageIds() {
    	return grayImageIds;
    }

    public static boolean[] getSlotEnabled() {
    	return slotEnabled;
    }

    public static int[] getSlotIndexes() {
    	return slotIndexes;
    }
}
