/*
 * Runs the records screen as a state machine. A three-button menu slides in, and a tap picks
 * free-mode records, arcade records, the achievements view or leaving; the records pages then
 * slide in with arrows for paging. setState stores a state and runs its one-time setup, update
 * runs the per-tick step for the current state, and draw picks menu or records rendering from the
 * same state. Menu transitions are polled from the buttons' finished state, while records opening,
 * paging and closing move on when a tween's listener reaches onEnd and enters nextPhase. onEnter
 * configures every sprite and tween, binds the views to the statistics and only then enters
 * STATE_MENU_OPEN.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.ActivityHolder;
import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.ShapeNode;
import jp.raltator.Button;

/**
 * 成績シーン。
 * モード選択メニューから成績ページの表示・切り替えと達成記録の表示を担う。
 */
public class OnsenMahjongScene extends Scene implements AnimationListener {

    /**
     * States used by setState, update and draw. STATE_MENU and STATE_SEISEKI take no entry setup
     * in setState and only wait for input. The values only need to differ from each other and from
     * NEXT_EXIT.
     */
    private static final int STATE_MENU_OPEN = 0;
    private static final int STATE_MENU_CLOSE = 1;
    private static final int STATE_MENU = 2;
    private static final int STATE_SEISEKI_OPEN = 3;
    private static final int STATE_PAGE_NEXT = 4;
    private static final int STATE_PAGE_PREV = 5;
    private static final int STATE_PAGE_CHANGED = 6;
    private static final int STATE_SEISEKI_CLOSE = 7;
    private static final int STATE_SEISEKI = 8;
    private static final int STATE_NETWORK_ERROR = 13;

    /** nextPhase に入れるとメニューを閉じた後に別シーンへ移る */
    private static final int NEXT_EXIT = 9;

    /** 成績ページ */
    private static final int PAGE_BOARD = 1;
    /**
     * pendingSide uses 0, outside this 1 to 3 range, to mean no page change is in progress, and
     * advanceSide and retreatSide wrap on these bounds.
     */
    private static final int PAGE_DETAIL = 2;
    private static final int PAGE_SUMMARY = 3;

    /**
     * Indexes into sprites, in the same order as posIds and imgIds in onEnter.
     */
    private static final int BTN_ACTION = 0;
    private static final int BTN_NEXT = 1;
    private static final int BTN_PREV = 2;
    private static final int BTN_CYCLE = 3;

    /**
     * Indexes into menuButtons; the position ids 119, 120 and 121 in onEnter follow the same
     * order.
     */
    private static final int MENU_FREE = 0;
    private static final int MENU_ARCADE = 1;
    private static final int MENU_ACHIEVEMENTS = 2;

    /**
     * Return value of TextFadeActor.updateInput and Button.resolveState that checkOpenMenu and
     * updateSeiseki treat as a tap.
     */
    private static final int TAPPED = 3;

    /**
     * Position table entry used as the text offset for all three menu buttons.
     */
    private static final int TEXT_IDX_BTN0 = 3;

    /**
     * Tile atlas ids. The cursor image also serves as the action button, and IMG_ARROW is shared
     * by the next and previous buttons.
     */
    private static final int IMG_CURSOR = 0;
    private static final int IMG_ARROW = 181;
    private static final int IMG_CYCLE = 198;
    private static final int IMG_WINDOW = 158;

    /**
     * Position table ids for the four sprites, in BTN_* order.
     */
    private static final int POS_BTN0 = 39;
    private static final int POS_NEXT = 95;
    private static final int POS_PREV = 96;
    private static final int POS_CYCLE = 97;

    /**
     * Current state; only setState writes it, so every change also runs that state's entry setup.
     */
    private int state;
    /**
     * State to enter when the current transition ends. resumePhase, finishOrResume,
     * onArrowButtonfadein and onSeisekifadeout read it, and NEXT_EXIT makes finishOrResume leave
     * the scene instead.
     */
    private int nextPhase;
    /**
     * Page currently shown, one of PAGE_BOARD, PAGE_DETAIL or PAGE_SUMMARY. It changes in
     * enterPageChanged, and onEnter and the menu choices reset it to PAGE_BOARD.
     */
    private int side;
    /**
     * Page being slid in during STATE_PAGE_NEXT or STATE_PAGE_PREV, or 0 when none.
     * onSeisekifadeout uses 0 to tell closing the records apart from a page change.
     */
    private int pendingSide;
    /**
     * 0 after the free-mode choice and 1 after the arcade choice; it decides whether paging cycles
     * through three pages or flips between two, and which images drawSeiseki adds to each page.
     */
    private int recordMode;
    /**
     * Which of the four detail panels is drawn and receives touches; updateSeiseki keeps it in 0
     * to 3.
     */
    private int selectedIndex;

    /**
     * Action cursor, next arrow, previous arrow and cycle button, indexed by BTN_*.
     */
    private Button[] sprites = new Button[4];
    private StatsPanel board = new StatsPanel();
    private ScoreBoardView rightPanel = new ScoreBoardView();
    /**
     * Detail-page views, each given its own mode in checkOpenMenu; only panels[selectedIndex] is
     * drawn or gets touches.
     */
    private ScoreBoardView[] panels = new ScoreBoardView[4];
    private TextFadeActor[] menuButtons = new TextFadeActor[3];
    private RiseAnimator effects = new RiseAnimator();
    private PlayStatistics stats;
    private SeatScene dialog;

    /**
     * A ShapeNode holds the position of one moving element and follows whichever animation was
     * last attached: pieceTween moves the action cursor, arrowTween and sideArrowTween the
     * previous and next arrows, panelTween the page offset, dotTween the cycle button, and
     * alphaTween carries the arrow pulse.
     */
    private ShapeNode pieceTween;
    private LineAnimation cursorTween;
    private LineAnimation cursorSlideTween;
    private ShapeNode panelTween;
    private LineAnimation fadeTween;
    private LineAnimation fadeOutLeft;
    private LineAnimation fadeOutRight;
    private ShapeNode alphaTween;
    private IntAnimation blendEffect;
    private ShapeNode arrowTween;
    private ShapeNode sideArrowTween;
    private LineAnimation arrowFadeIn;
    private LineAnimation arrowReturn;
    private LineAnimation arrowLeftFade;
    private LineAnimation arrowRightFade;
    private ShapeNode dotTween;
    private LineAnimation rightFadeIn;
    private LineAnimation rightFadeOut;
    private ShapeNode tileTween;
    private LineAnimation jissekiFadeIn;
    private LineAnimation jissekiFadeOut;

    /**
     * Creates the tween objects and fixed-size arrays once; images, positions, listeners and
     * statistics are applied in onEnter, which sets them again on each entry.
     */
    public OnsenMahjongScene(GameController manager, SceneHolder activity, GameContext context, PlayStatistics stats, SeatScene errorDlg) {
        super(manager, activity, context);
        this.stats = stats;
        dialog = errorDlg;

        pieceTween = new ShapeNode();
        cursorTween = new LineAnimation();
        cursorSlideTween = new LineAnimation();
        panelTween = new ShapeNode();
        fadeTween = new LineAnimation();
        fadeOutLeft = new LineAnimation();
        fadeOutRight = new LineAnimation();
        alphaTween = new ShapeNode();
        blendEffect = new IntAnimation();
        arrowTween = new ShapeNode();
        sideArrowTween = new ShapeNode();
        arrowFadeIn = new LineAnimation();
        arrowReturn = new LineAnimation();
        arrowLeftFade = new LineAnimation();
        arrowRightFade = new LineAnimation();
        dotTween = new ShapeNode();
        rightFadeIn = new LineAnimation();
        rightFadeOut = new LineAnimation();
        tileTween = new ShapeNode();
        jissekiFadeIn = new LineAnimation();
        jissekiFadeOut = new LineAnimation();

        // TextFadeActor needs the position table and context when built, unlike the other views,
        // which are bound in onEnter.
        PositionTable table = getContext().getResources();
        for (int i = 0; i < 4; i++) {
            sprites[i] = new Button();
        }
        for (int i = 0; i < 3; i++) {
            menuButtons[i] = new TextFadeActor(table, getContext());
        }
        for (int i = 0; i < 4; i++) {
            panels[i] = new ScoreBoardView();
        }
    }

    /**
     * Sets up sprites, menu buttons and tweens from the position table and tile atlas, then binds
     * the views to stats. STATE_MENU_OPEN is entered last because setupOpenMenu attaches
     * cursorTween, which is configured here.
     */
    @Override
    public void onEnter() {
        PositionTable table = getContext().getResources();
        ImageBank images = getContext().getTileAtlas();

        // posIds and imgIds run parallel to BTN_*, so sprites[i] takes the position and image at
        // index i, using the same image for the normal and pressed looks.
        int[] posIds = { POS_BTN0, POS_NEXT, POS_PREV, POS_CYCLE };
        int[] imgIds = { IMG_CURSOR, IMG_ARROW, IMG_ARROW, IMG_CYCLE };
        for (int i = 0; i < 4; i++) {
            Point2 p = table.getPoint(posIds[i]);
            sprites[i].setPosition(p.x, p.y);
            sprites[i].setNormalImage(images.getImage(imgIds[i]));
            sprites[i].setPressedImage(images.getImage(imgIds[i]));
        }
        // The previous arrow uses the next arrow's image and differs only by this transform.
        sprites[BTN_PREV].setTransform(4);

        // Entry 58 gives the touch area of the action button as offsets from its position.
        Rect hit = table.getEntry(58);
        sprites[BTN_ACTION].setOffsets(hit.x, hit.y, hit.width, hit.height);

        // Each menu button gets an origin point, a start y of minus half its image height and a
        // lower y of half its height plus 440, with x kept from the origin point. For an image 80
        // high that gives a start y of -40 and a down y of 480.
        menuButtons[MENU_FREE].reset();
        menuButtons[MENU_FREE].setImage(images.getImage(64));
        Point2 p = table.getPoint(119);
        menuButtons[MENU_FREE].setOrigin(p.x, p.y);
        p.y = -(images.getImage(64).getHeight() / 2);
        menuButtons[MENU_FREE].setStartPosition(p.x, p.y);
        p.y = images.getImage(64).getHeight() / 2 + 440;
        menuButtons[MENU_FREE].setDownPos(p.x, p.y);
        p = table.getPoint(TEXT_IDX_BTN0);
        menuButtons[MENU_FREE].setText("フリ｜モ｜ド", p.x, p.y);
        menuButtons[MENU_FREE].setColor(250, 250, 250);

        menuButtons[MENU_ARCADE].reset();
        menuButtons[MENU_ARCADE].setImage(images.getImage(65));
        p = table.getPoint(120);
        menuButtons[MENU_ARCADE].setOrigin(p.x, p.y);
        p.y = -(images.getImage(65).getHeight() / 2);
        menuButtons[MENU_ARCADE].setStartPosition(p.x, p.y);
        p.y = images.getImage(65).getHeight() / 2 + 440;
        menuButtons[MENU_ARCADE].setDownPos(p.x, p.y);
        p = table.getPoint(TEXT_IDX_BTN0);
        menuButtons[MENU_ARCADE].setText("ア｜ケ｜ド", p.x, p.y);
        menuButtons[MENU_ARCADE].setColor(250, 250, 250);

        menuButtons[MENU_ACHIEVEMENTS].reset();
        menuButtons[MENU_ACHIEVEMENTS].setImage(images.getImage(63));
        p = table.getPoint(121);
        menuButtons[MENU_ACHIEVEMENTS].setOrigin(p.x, p.y);
        p.y = -(images.getImage(63).getHeight() / 2);
        menuButtons[MENU_ACHIEVEMENTS].setStartPosition(p.x, p.y);
        p.y = images.getImage(63).getHeight() / 2 + 440;
        menuButtons[MENU_ACHIEVEMENTS].setDownPos(p.x, p.y);
        p = table.getPoint(TEXT_IDX_BTN0);
        menuButtons[MENU_ACHIEVEMENTS].setText("達成記録", p.x, p.y);
        menuButtons[MENU_ACHIEVEMENTS].setColor(250, 250, 250);

        // cursorTween moves the cursor toward x 0 on the action button's row; cursorSlideTween
        // below moves it off the left edge by the cursor's own width.
        int cursorY = table.getY(POS_BTN0);
        cursorTween.start(10, 0, cursorY);
        cursorTween.setEasing(2);

        int cursorStartX = -images.getImage(IMG_CURSOR).getWidth();
        int cursorStartY = table.getY(POS_BTN0);
        cursorSlideTween.start(10, cursorStartX, cursorStartY);
        cursorSlideTween.setEasing(1);

        // blendEffect ping-pongs and drives alphaTween, which update steps every tick in every
        // state; drawSeiseki applies its alpha to both arrows so they pulse.
        blendEffect.start(20, 0);
        blendEffect.setPingPong(true);
        blendEffect.setRepeatCount(-1);
        alphaTween.setAnimation(blendEffect);
        alphaTween.setAlpha(255);

        // fadeTween brings panelTween from the 800 offset set in enterSeisekiOpen back to 0.
        fadeTween.start(10, 0, 0);
        fadeTween.setEasing(2);

        // Both page slide-outs wait 10 before moving and report SeisekiFadeOut when done, which
        // onEnd routes to onSeisekifadeout, so the name must match the check there. fadeOutLeft
        // moves the page to -800 for the next page, fadeOutRight to 800 for the previous page and
        // for closing.
        fadeOutLeft.start(10, -800, 0);
        fadeOutLeft.setEasing(2);
        fadeOutLeft.setDelay(10);
        fadeOutLeft.setListener(this, "SeisekiFadeOut");

        fadeOutRight.start(10, 800, 0);
        fadeOutRight.setEasing(2);
        fadeOutRight.setDelay(10);
        fadeOutRight.setListener(this, "SeisekiFadeOut");

        // arrowFadeIn ends the opening and page-change slides: its ArrowButtonFadeIn event makes
        // onArrowButtonfadein enter nextPhase, so STATE_SEISEKI_OPEN and STATE_PAGE_CHANGED are
        // left only through it.
        Point2 onsenPos = table.getPoint(POS_PREV);
        arrowFadeIn.start(10, onsenPos.x, onsenPos.y);
        arrowFadeIn.setEasing(2);
        arrowFadeIn.setDelay(10);
        arrowFadeIn.setListener(this, "ArrowButtonFadeIn");

        // arrowReturn moves the previous arrow off the left edge by its width; arrowLeftFade and
        // arrowRightFade move the next arrow in and out, using x 800 on the right.
        Point2 resetPos = table.getPoint(POS_PREV);
        resetPos.x = -images.getImage(IMG_ARROW).getWidth();
        arrowReturn.start(10, resetPos.x, resetPos.y);
        arrowReturn.setEasing(2);

        Point2 sidePos = table.getPoint(POS_NEXT);
        arrowLeftFade.start(10, sidePos.x, sidePos.y);
        arrowLeftFade.setEasing(2);
        arrowLeftFade.setDelay(10);

        Point2 rightStart = table.getPoint(POS_NEXT);
        arrowRightFade.start(10, 800, rightStart.y);
        arrowRightFade.setEasing(2);

        // rightFadeIn and rightFadeOut move the cycle button between its table position and just
        // off the left edge; only the detail page uses them.
        Point2 rightIn = table.getPoint(POS_CYCLE);
        rightFadeIn.start(10, rightIn.x, rightIn.y);
        rightFadeIn.setEasing(2);
        rightFadeIn.setDelay(10);

        Point2 rightOut = table.getPoint(POS_CYCLE);
        rightOut.x = -images.getImage(IMG_CYCLE).getWidth();
        rightFadeOut.start(10, rightOut.x, rightOut.y);
        rightFadeOut.setEasing(2);

        jissekiFadeIn.start(10, 0, 0);
        jissekiFadeIn.setEasing(2);
        jissekiFadeIn.setListener(this, "JissekiFadeIn");

        jissekiFadeOut.start(10, 800, 0);
        jissekiFadeOut.setEasing(2);
        jissekiFadeOut.setDelay(10);
        jissekiFadeOut.setListener(this, "JissekiFadeOut");

        // All views read the same stats object; effects gets its images here as well.
        board.bind(stats, table, images);
        rightPanel.bindData(stats, table, images);
        for (int i = 0; i < 4; i++) {
            panels[i].bindData(stats, table, images);
        }
        effects.loadImages(images);
        // Each entry starts on the board page with the first detail panel selected.
        side = PAGE_BOARD;
        selectedIndex = 0;
        setState(STATE_MENU_OPEN);
    }

    /**
     * Releases sprite images, stops the menu buttons and resets the board; onEnter sets all of
     * them up again.
     */
    @Override
    public void onExit() {
        for (int i = 0; i < 4; i++) {
            sprites[i].clearImages();
        }
        for (int i = 0; i < 3; i++) {
            menuButtons[i].stop();
        }

        board.reset();
    }

    /**
     * Runs the step for the current state, then effects input and the alpha pulse, which run in
     * every state. A step that calls setState runs the new entry setup at once, and the new
     * state's step from the next tick.
     */
    @Override
    public void update(SceneHolder activity) {
        switch (state) {
            case STATE_MENU_OPEN:
                checkOpenAnimation();
                break;
            case STATE_MENU_CLOSE:
                checkFadeMenusOut();
                break;
            case STATE_MENU:
                checkOpenMenu(activity);
                break;
            case STATE_SEISEKI_OPEN:
                stepSeisekiOpen();
                break;
            case STATE_PAGE_NEXT:
                stepPageNext();
                break;
            case STATE_PAGE_PREV:
                stepPagePrev();
                break;
            case STATE_PAGE_CHANGED:
                stepPageChanged();
                break;
            case STATE_SEISEKI_CLOSE:
                checkReturnMenu();
                break;
            case STATE_SEISEKI:
                updateSeiseki(activity);
                break;
            case STATE_NETWORK_ERROR:
                updateErrorDlg(activity);
                break;
            default:
                break;
        }
        effects.handleInput(activity);

        alphaTween.stepAnimation();
    }

    /**
     * Menu states and the error state draw the menu, the error dialog goes on top of it, and
     * effects is drawn last above everything.
     */
    @Override
    public void draw(Renderer2D canvas) {
        switch (state) {
            case STATE_MENU_OPEN:
            case STATE_MENU_CLOSE:
            case STATE_MENU:
                drawOpenMenu(canvas);
                break;
            case STATE_SEISEKI_OPEN:
            case STATE_PAGE_NEXT:
            case STATE_PAGE_PREV:
            case STATE_PAGE_CHANGED:
            case STATE_SEISEKI_CLOSE:
            case STATE_SEISEKI:
                drawSeiseki(canvas);
                break;
            case STATE_NETWORK_ERROR:
                drawOpenMenu(canvas);
                drawErrorDlg(canvas);
                break;
            default:
                break;
        }
        effects.drawRise(canvas);
    }

    @Override
    public void onStart(Node tf, String animName) {
    }

    /**
     * Dispatches tween end events by the name given to setListener; ArrowButtonFadeIn and
     * SeisekiFadeOut are the only names acted on.
     */
    @Override
    public void onEnd(Node tf, String animName) {
        if (animName.equals("ArrowButtonFadeIn")) {
            onArrowButtonfadein();
        } else if (animName.equals("SeisekiFadeOut")) {
            onSeisekifadeout();
        }
    }

    // State transition methods

    private void raiseErrorDialog() {
        // The dialog gets the two message lines and their count.
        String[] lines = new String[2];
        lines[0] = "ネットワークに接続できませんでした";
        lines[1] = "通信環境の良い場所でプレイしてください";
        dialog.setup(0, lines, 2);
    }

    /**
     * Stores the state before the entry setup so the setup runs with it already set; states
     * without a case here take no setup.
     */
    private void setState(int newState) {
        state = newState;
        switch (state) {
            case STATE_MENU_OPEN:
                setupOpenMenu();
                break;
            case STATE_MENU_CLOSE:
                setupRecordTapped();
                break;
            case STATE_SEISEKI_OPEN:
                enterSeisekiOpen();
                break;
            case STATE_PAGE_NEXT:
                advanceSide();
                break;
            case STATE_PAGE_PREV:
                retreatSide();
                break;
            case STATE_PAGE_CHANGED:
                enterPageChanged();
                break;
            case STATE_SEISEKI_CLOSE:
                enterSeisekiClose();
                break;
            case STATE_NETWORK_ERROR:
                raiseErrorDialog();
                break;
            default:
                break;
        }
    }

    // Tick methods

    private void checkOpenMenu(SceneHolder activity) {
        // The branches form an else-if chain, so one tap is handled per tick and later buttons are
        // not polled once an earlier one reports TAPPED. The chosen path sets nextPhase before
        // setState so finishOrResume knows where to go after the buttons finish fading.
        TouchInput is = activity.getState();
        if (menuButtons[MENU_FREE].updateInput(is) == TAPPED) {
            nextPhase = STATE_SEISEKI_OPEN;
            board.setScreen(0);
            recordMode = 0;
            side = PAGE_BOARD;
            rightPanel.setMode(0);
            // Only the free-mode path assigns modes to the four detail panels. The other path sets
            // recordMode 1, which never reaches PAGE_DETAIL.
            panels[0].setMode(2);
            panels[1].setMode(4);
            panels[2].setMode(5);
            panels[3].setMode(3);
            setState(STATE_MENU_CLOSE);
            // The chosen button uses startFadeOut and the other two startFadeOutDown;
            // checkFadeMenusOut waits for all three to finish.
            menuButtons[MENU_FREE].startFadeOut();
            menuButtons[MENU_ARCADE].startFadeOutDown();
            menuButtons[MENU_ACHIEVEMENTS].startFadeOutDown();
        } else if (menuButtons[MENU_ARCADE].updateInput(is) == TAPPED) {
            nextPhase = STATE_SEISEKI_OPEN;
            board.setScreen(1);
            recordMode = 1;
            side = PAGE_BOARD;
            rightPanel.setMode(1);
            setState(STATE_MENU_CLOSE);
            menuButtons[MENU_FREE].startFadeOutDown();
            menuButtons[MENU_ARCADE].startFadeOut();
            menuButtons[MENU_ACHIEVEMENTS].startFadeOutDown();
        } else if (menuButtons[MENU_ACHIEVEMENTS].updateInput(is) == TAPPED) {
            // Achievements keep the menu state. With a network it unlocks clear achievements and
            // shows them when connected, starts connecting when not, and does nothing while a
            // connection is in progress; without a network it switches to the error dialog.
            if (isNetworkAvailable()) {
                if (!GooglePlayHelper.getInstance().isConnecting()) {
                    if (GooglePlayHelper.getInstance().isConnected()) {
                        stats.unlockClearAchievements();
                        GooglePlayHelper.getInstance().showAchievements();
                    } else {
                        GooglePlayHelper.getInstance().connect2();
                    }
                }
            } else {
                setState(STATE_NETWORK_ERROR);
            }
        } else if (sprites[BTN_ACTION].resolveState(is) == TAPPED) {
            // Leaving closes the menu like the other choices, with all three buttons fading down,
            // and finishOrResume then switches scenes.
            nextPhase = NEXT_EXIT;
            setState(STATE_MENU_CLOSE);
            menuButtons[MENU_FREE].startFadeOutDown();
            menuButtons[MENU_ARCADE].startFadeOutDown();
            menuButtons[MENU_ACHIEVEMENTS].startFadeOutDown();
        }
    }

    /**
     * Opening tick: moves the action button with the cursor tween and advances the menu buttons.
     * Once all three report STATE_DONE it enters nextPhase, which setupOpenMenu set to STATE_MENU.
     */
    private void checkOpenAnimation() {
        int ci = 0;
        pieceTween.stepAnimation();

        Point2 cp = pieceTween.getAbsolutePosition();
        sprites[BTN_ACTION].setPosition(cp.x, cp.y);

        for (int i = 0; i < 3; i++) {
            menuButtons[i].update();
            if (menuButtons[i].getState() == TextFadeActor.STATE_DONE) {
                ci++;
            }
        }
        if (ci >= 3) {
            resumePhase();
        }
    }

    /**
     * Closing tick with the same count of finished buttons as the opening, except that
     * finishOrResume may leave the scene instead of changing state.
     */
    private void checkFadeMenusOut() {
        int ci = 0;
        pieceTween.stepAnimation();

        Point2 cp = pieceTween.getAbsolutePosition();
        sprites[BTN_ACTION].setPosition(cp.x, cp.y);

        for (int i = 0; i < 3; i++) {
            menuButtons[i].update();
            if (menuButtons[i].getState() == TextFadeActor.STATE_DONE) {
                ci++;
            }
        }
        if (ci >= 3) {
            finishOrResume();
        }
    }

    /**
     * Only steps the tweens; the move to STATE_SEISEKI comes from the arrowFadeIn listener, not
     * from a check here.
     */
    private void stepSeisekiOpen() {
        pieceTween.stepAnimation();
        Point2 cp = pieceTween.getAbsolutePosition();
        sprites[BTN_ACTION].setPosition(cp.x, cp.y);

        arrowTween.stepAnimation();
        Point2 ap = arrowTween.getAbsolutePosition();
        sprites[BTN_PREV].setPosition(ap.x, ap.y);

        sideArrowTween.stepAnimation();
        Point2 lp = sideArrowTween.getAbsolutePosition();
        sprites[BTN_NEXT].setPosition(lp.x, lp.y);

        panelTween.stepAnimation();
    }

    /**
     * Called when fadeOutLeft or fadeOutRight finishes. pendingSide 0 means the records are
     * closing, so nextPhase follows; any other value means a page switch is under way.
     */
    private void onSeisekifadeout() {
        if (pendingSide == 0) {
            setState(nextPhase);
        } else {
            setState(STATE_PAGE_CHANGED);
        }
    }

    /**
     * Sprite positions are not set here because drawSeiseki reads the tween positions each frame.
     * dotTween moves only while the leaving page is the detail page.
     */
    private void stepPageNext() {
        pieceTween.stepAnimation();
        arrowTween.stepAnimation();
        sideArrowTween.stepAnimation();
        panelTween.stepAnimation();
        if (side == PAGE_DETAIL) {
            dotTween.stepAnimation();
        }
    }

    /**
     * Reached at the end of arrowFadeIn, both after opening and after a page change; nextPhase
     * still holds what enterSeisekiOpen set, since advanceSide, retreatSide and enterPageChanged
     * leave it alone.
     */
    private void onArrowButtonfadein() {
        setState(nextPhase);
    }

    /**
     * Same steps as stepPageNext; the direction lies only in which fade-out retreatSide attached.
     */
    private void stepPagePrev() {
        pieceTween.stepAnimation();
        arrowTween.stepAnimation();
        sideArrowTween.stepAnimation();
        panelTween.stepAnimation();
        if (side == PAGE_DETAIL) {
            dotTween.stepAnimation();
        }
    }

    /**
     * panelTween is not stepped here, so the new page stays at the (0, 0) offset enterPageChanged
     * gave it while the cursor and arrows slide back in.
     */
    private void stepPageChanged() {
        pieceTween.stepAnimation();
        arrowTween.stepAnimation();
        sideArrowTween.stepAnimation();
        if (side == PAGE_DETAIL) {
            dotTween.stepAnimation();
        }
    }

    /**
     * side is set before playDotIntro, which checks it for the detail page, and pendingSide is
     * cleared so drawSeiseki draws a single page again.
     */
    private void enterPageChanged() {
        resetCursor();
        setupSideArrows();
        panelTween.setPosition(0, 0);
        side = pendingSide;
        pendingSide = 0;
        playDotIntro();
    }

    /**
     * The cycle button is polled only on the detail page; for example, selectedIndex 3 plus one
     * gives 4, which wraps to 0. board gets every touch, while mode touches go to the summary view
     * or, in free mode, to the selected detail panel.
     */
    private void updateSeiseki(SceneHolder activity) {
        TouchInput is = activity.getState();
        if (sprites[BTN_ACTION].resolveState(is) == TAPPED) {
            nextPhase = STATE_MENU_OPEN;
            pendingSide = 0;
            setState(STATE_SEISEKI_CLOSE);
        }
        if (sprites[BTN_NEXT].resolveState(is) == TAPPED) {
            setState(STATE_PAGE_NEXT);
        }
        if (sprites[BTN_PREV].resolveState(is) == TAPPED) {
            setState(STATE_PAGE_PREV);
        }
        if (side == PAGE_DETAIL && sprites[BTN_CYCLE].resolveState(is) == TAPPED) {
            selectedIndex++;
            if (selectedIndex > 3) {
                selectedIndex = 0;
            }
        }
        board.handleTouch(activity);
        if (side == PAGE_SUMMARY) {
            rightPanel.setModeFrom(activity);
        } else if (side == PAGE_DETAIL && recordMode == 0) {
            panels[selectedIndex].setModeFrom(activity);
        }
    }

    /**
     * Closing tick; the return to the menu is started by fadeOutRight's listener through
     * onSeisekifadeout.
     */
    private void checkReturnMenu() {
        pieceTween.stepAnimation();
        Point2 cp = pieceTween.getAbsolutePosition();
        sprites[BTN_ACTION].setPosition(cp.x, cp.y);

        arrowTween.stepAnimation();
        Point2 ap = arrowTween.getAbsolutePosition();
        sprites[BTN_PREV].setPosition(ap.x, ap.y);

        sideArrowTween.stepAnimation();
        Point2 lp = sideArrowTween.getAbsolutePosition();
        sprites[BTN_NEXT].setPosition(lp.x, lp.y);

        if (side == PAGE_DETAIL) {
            dotTween.stepAnimation();
        }

        panelTween.stepAnimation();
    }

    /**
     * Any result other than 1 keeps this state, so the dialog stays over the menu and keeps
     * getting events. Result 1 writes the next-scene values into the round status and switches the
     * manager's scene.
     */
    private void updateErrorDlg(SceneHolder activity) {
        dialog.handleEvent(activity);
        if (dialog.getResult() == 1) {
            RoundStatus in = getContext().getRoundStatus();
            in.setKind(5);
            in.setNextScene(1);
            getManager().setScene(0);
        }
    }

    // Tween control methods

    private void setupOpenMenu() {
        // The cursor slides in from the left and the menu buttons start; checkOpenAnimation moves
        // to STATE_MENU when they finish.
        resetCursor();
        for (int i = 0; i < 3; i++) {
            menuButtons[i].startAnimation();
        }

        nextPhase = STATE_MENU;
    }

    /**
     * Only the cursor slides out here; the callers start the menu button fade-outs right after
     * setState returns.
     */
    private void setupRecordTapped() {
        resetCursorPosition();
    }

    /**
     * Places the page 800 to the right and slides it to 0 with fadeTween while the cursor and
     * arrows slide in; the arrowFadeIn event then enters nextPhase.
     */
    private void enterSeisekiOpen() {
        resetCursor();
        setupSideArrows();
        panelTween.setPosition(800, 0);
        panelTween.setAnimation(fadeTween);
        nextPhase = STATE_SEISEKI;
    }

    /**
     * Slides the page right with fadeOutRight and the cursor and arrows out; pendingSide is 0
     * here, so the end event returns to the menu.
     */
    private void enterSeisekiClose() {
        resetCursorPosition();
        sideArrowTransformStart();

        panelTween.setPosition(0, 0);
        panelTween.setAnimation(fadeOutRight);
        if (side == PAGE_DETAIL) {
            playDotOutro();
        }
        nextPhase = STATE_MENU_OPEN;
    }

    /** 次のページへ切り替える */
    private void advanceSide() {
        // With recordMode 0 (free mode) the pages cycle forward through 1, 2 and 3. For example,
        // side 3 gives 4, which wraps to PAGE_BOARD. Any other recordMode only flips between the
        // board page and the summary page, so PAGE_DETAIL is never reached.
        if (recordMode == 0) {
            pendingSide = side + 1;
            if (pendingSide > PAGE_SUMMARY) {
                pendingSide = PAGE_BOARD;
            }
        } else if (side == PAGE_BOARD) {
            pendingSide = PAGE_SUMMARY;
        } else if (side == PAGE_SUMMARY) {
            pendingSide = PAGE_BOARD;
        }

        // The page starts at 0 and fadeOutLeft moves it to -800, while drawSeiseki draws
        // pendingSide 800 further right so it follows in. The end event leads to
        // STATE_PAGE_CHANGED.
        panelTween.setPosition(0, 0);
        panelTween.setAnimation(fadeOutLeft);
        resetCursorPosition();
        sideArrowTransformStart();
        // playDotOutro checks side, which still holds the page that is leaving. side is only
        // updated later, in enterPageChanged.
        if (side == PAGE_DETAIL) {
            playDotOutro();
        }
    }

    /** 前のページへ切り替える */
    private void retreatSide() {
        // Backward version of advanceSide. With recordMode 0, side 1 gives 0, which wraps to
        // PAGE_SUMMARY. Otherwise it flips between the board page and the summary page.
        if (recordMode == 0) {
            pendingSide = side - 1;
            if (pendingSide < PAGE_BOARD) {
                pendingSide = PAGE_SUMMARY;
            }
        } else if (side == PAGE_BOARD) {
            pendingSide = PAGE_SUMMARY;
        } else if (side == PAGE_SUMMARY) {
            pendingSide = PAGE_BOARD;
        }

        // fadeOutRight moves the page toward 800, and drawSeiseki draws the incoming page 800 to
        // the left of it.
        panelTween.setPosition(0, 0);
        panelTween.setAnimation(fadeOutRight);
        resetCursorPosition();
        sideArrowTransformStart();
        if (side == PAGE_DETAIL) {
            playDotOutro();
        }
    }

    /**
     * Puts the cursor just off the left edge on the action button's row and attaches cursorTween
     * to bring it in.
     */
    private void resetCursor() {
        PositionTable table = getContext().getResources();
        int startX = -getContext().getTileAtlas().getImage(IMG_CURSOR).getWidth();
        int endY = table.getY(POS_BTN0);
        pieceTween.setPosition(startX, endY);
        pieceTween.setAnimation(cursorTween);
    }

    /**
     * Starts the cursor at the action button's table position and attaches cursorSlideTween to
     * take it off screen.
     */
    private void resetCursorPosition() {
        Point2 resetPos = getContext().getResources().getPoint(POS_BTN0);
        pieceTween.setPosition(resetPos.x, resetPos.y);
        pieceTween.setAnimation(cursorSlideTween);
    }

    /**
     * Places the previous arrow off the left edge and the next arrow at x 800, then attaches the
     * fade-ins; arrowFadeIn's end event is what finishes the opening or page change.
     */
    private void setupSideArrows() {
        PositionTable table = getContext().getResources();
        ImageBank images = getContext().getTileAtlas();

        Point2 arrowPos = table.getPoint(POS_PREV);
        arrowPos.x = -images.getImage(IMG_ARROW).getWidth();
        arrowTween.setPosition(arrowPos.x, arrowPos.y);
        arrowTween.setAnimation(arrowFadeIn);

        Point2 sidePos = table.getPoint(POS_NEXT);
        sideArrowTween.setPosition(800, sidePos.y);
        sideArrowTween.setAnimation(arrowLeftFade);
    }

    /**
     * Reverse of setupSideArrows: both arrows start at their table positions and slide off, to the
     * left and to the right.
     */
    private void sideArrowTransformStart() {
        PositionTable table = getContext().getResources();
        Point2 arrowPos = table.getPoint(POS_PREV);
        arrowTween.setPosition(arrowPos.x, arrowPos.y);
        arrowTween.setAnimation(arrowReturn);

        Point2 sidePos = table.getPoint(POS_NEXT);
        sideArrowTween.setPosition(sidePos.x, sidePos.y);
        sideArrowTween.setAnimation(arrowRightFade);
    }

    /**
     * Only the detail page has the cycle button, so other pages leave dotTween untouched.
     */
    private void playDotIntro() {
        PositionTable table = getContext().getResources();
        ImageBank images = getContext().getTileAtlas();

        if (side == PAGE_DETAIL) {
            Point2 scrollPos = table.getPoint(POS_CYCLE);
            scrollPos.x = -images.getImage(IMG_CYCLE).getWidth();
            dotTween.setPosition(scrollPos.x, scrollPos.y);
            dotTween.setAnimation(rightFadeIn);
        }
    }

    /**
     * Callers run this before side changes, so the check sees the page that is leaving.
     */
    private void playDotOutro() {
        PositionTable table = getContext().getResources();

        if (side == PAGE_DETAIL) {
            Point2 scrollPos = table.getPoint(POS_CYCLE);
            dotTween.setPosition(scrollPos.x, scrollPos.y);
            dotTween.setAnimation(rightFadeOut);
        }
    }

    // Phase-end callbacks

    private void finishOrResume() {
        // NEXT_EXIT is not a state, so it is caught here instead of being passed to setState.
        if (nextPhase == NEXT_EXIT) {
            getManager().setScene(2);
        } else {
            setState(nextPhase);
        }
    }

    /**
     * Called once the menu buttons finish opening.
     */
    private void resumePhase() {
        setState(nextPhase);
    }

    // View rendering methods

    private void drawOpenMenu(Renderer2D canvas) {
        getContext().getResources();
        ImageBank images = getContext().getTileAtlas();

        // The window image is drawn first at the origin, under the menu buttons and the action
        // button.
        canvas.drawTexture(images.getImage(IMG_WINDOW), 0, 0);

        for (int i = 0; i < 3; i++) {
            menuButtons[i].draw(canvas);
        }
        sprites[BTN_ACTION].draw(canvas);
    }

    private void drawErrorDlg(Renderer2D canvas) {
        dialog.draw(canvas);
    }

    /**
     * Draws the current page and, during a page slide, the incoming one at the same tween offset
     * shifted by 800. For example, mid-way through STATE_PAGE_NEXT with panelTween at x -300, the
     * leaving page sits 300 left of its base point and the incoming one 500 right of it. Arrows
     * and cursor then take their tween positions and are drawn on top.
     */
    private void drawSeiseki(Renderer2D canvas) {
        PositionTable table = getContext().getResources();
        ImageBank images = getContext().getTileAtlas();

        int alpha = alphaTween.getAlpha();

        canvas.drawTexture(images.getImage(IMG_WINDOW), 0, 0);

        // Board page, based at point 89; the two images at points 93 and 94 depend on recordMode
        // and move with the page.
        if (side == PAGE_BOARD || pendingSide == PAGE_BOARD) {
            Point2 basePos = table.getPoint(89);
            Point2 panelPos = panelTween.getAbsolutePosition();

            // 切り替え先のページは隣の画面位置に描く
            if (pendingSide == PAGE_BOARD) {
                if (state == STATE_PAGE_NEXT) {
                    panelPos.x += 800;
                } else if (state == STATE_PAGE_PREV) {
                    panelPos.x -= 800;
                }
            }
            board.setOrigin(basePos.x + panelPos.x, basePos.y + panelPos.y);
            board.draw(canvas);

            if (recordMode == 0) {
                Point2 pp = table.getPoint(93);
                canvas.drawTexture(images.getImage(203), pp.x + panelPos.x, pp.y + panelPos.y);

                Point2 np = table.getPoint(94);
                canvas.drawTexture(images.getImage(202), np.x + panelPos.x, np.y + panelPos.y);
            } else {
                Point2 pp = table.getPoint(93);
                canvas.drawTexture(images.getImage(202), pp.x + panelPos.x, pp.y + panelPos.y);

                Point2 np = table.getPoint(94);
                canvas.drawTexture(images.getImage(202), np.x + panelPos.x, np.y + panelPos.y);
            }
        }

        // Summary page, based at point 122 like the detail page.
        if (side == PAGE_SUMMARY || pendingSide == PAGE_SUMMARY) {
            Point2 basePos = table.getPoint(122);
            Point2 panelPos = panelTween.getAbsolutePosition();

            if (pendingSide == PAGE_SUMMARY) {
                if (state == STATE_PAGE_NEXT) {
                    panelPos.x += 800;
                } else if (state == STATE_PAGE_PREV) {
                    panelPos.x -= 800;
                }
            }
            rightPanel.setPosition(basePos.x + panelPos.x, basePos.y + panelPos.y);
            rightPanel.draw(canvas);

            if (recordMode == 0) {
                Point2 pp = table.getPoint(93);
                canvas.drawTexture(images.getImage(204), pp.x + panelPos.x, pp.y + panelPos.y);

                Point2 np = table.getPoint(94);
                canvas.drawTexture(images.getImage(203), np.x + panelPos.x, np.y + panelPos.y);
            } else {
                Point2 pp = table.getPoint(93);
                canvas.drawTexture(images.getImage(204), pp.x + panelPos.x, pp.y + panelPos.y);

                Point2 np = table.getPoint(94);
                canvas.drawTexture(images.getImage(204), np.x + panelPos.x, np.y + panelPos.y);
            }
        }

        // The detail page shows only panels[selectedIndex]; the cycle button is drawn only while
        // the detail page is the current side, at dotTween's position.
        if (side == PAGE_DETAIL || pendingSide == PAGE_DETAIL) {
            Point2 basePos = table.getPoint(122);
            Point2 panelPos = panelTween.getAbsolutePosition();

            if (pendingSide == PAGE_DETAIL) {
                if (state == STATE_PAGE_NEXT) {
                    panelPos.x += 800;
                } else if (state == STATE_PAGE_PREV) {
                    panelPos.x -= 800;
                }
            }
            panels[selectedIndex].setPosition2(basePos.x + panelPos.x, basePos.y + panelPos.y);
            panels[selectedIndex].draw(canvas);

            if (recordMode == 0) {
                Point2 pp = table.getPoint(93);
                canvas.drawTexture(images.getImage(202), pp.x + panelPos.x, pp.y + panelPos.y);

                Point2 np = table.getPoint(94);
                canvas.drawTexture(images.getImage(204), np.x + panelPos.x, np.y + panelPos.y);
            }

            if (side == PAGE_DETAIL) {
                Point2 dotPos = dotTween.getAbsolutePosition();
                sprites[BTN_CYCLE].setPosition(dotPos.x, dotPos.y);
                sprites[BTN_CYCLE].draw(canvas);
            }
        }

        // alpha is the pulsing value from alphaTween, applied to both arrows but not to the
        // cursor.
        Point2 ap = arrowTween.getAbsolutePosition();
        sprites[BTN_PREV].setPosition(ap.x, ap.y);
        sprites[BTN_PREV].setAlpha(alpha);
        sprites[BTN_PREV].draw(canvas);

        Point2 lp = sideArrowTween.getAbsolutePosition();
        sprites[BTN_NEXT].setPosition(lp.x, lp.y);
        sprites[BTN_NEXT].setAlpha(alpha);
        sprites[BTN_NEXT].draw(canvas);

        Point2 cp = pieceTween.getAbsolutePosition();
        sprites[BTN_ACTION].setPosition(cp.x, cp.y);
        sprites[BTN_ACTION].draw(canvas);
    }

    /**
     * Asks the running activity, cast to MyApplet, whether a network is available; checkOpenMenu
     * calls it before opening achievements.
     */
    public boolean isNetworkAvailable() {
        MyApplet act = (MyApplet) ActivityHolder.getActivity();
        return act.isNetworkAvailable();
    }

}
