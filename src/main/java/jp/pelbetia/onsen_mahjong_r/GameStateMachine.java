/*
 * Runs an animated settings menu as a frame-driven state machine: four buttons (music, sound
 * effects, discard touch mode, data reset) plus a back pad that rides on a sliding header.
 * setState records the new state and runs that state's entry action, so every transition must go
 * through it, while update and draw dispatch on the current state each frame. The intro settles
 * into STATE_SELECT. A toggle flips one setting, saves it and returns to selection. Reset plays
 * the exit animation, then a confirm dialog and a done dialog, and then replays the intro. The
 * back pad plays the exit animation and then sets result to RES_EXIT, which the owner polls
 * through getResult.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.ShapeNode;
import jp.raltator.Button;

public class GameStateMachine {
    /**
     * Indices into buttons[] and the switch cases that decide what a tap on each button does.
     */
    private static final int ID_BGM_ON = 0;
    private static final int ID_SE_ON = 1;
    private static final int ID_TOUCH = 2;
    private static final int ID_INIT = 3;

    /**
     * Values passed to open; in MODE_FREE_PLAY the reset button ignores taps and is left out of
     * the animation waits.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_FREE_PLAY = 1;

    /**
     * States handled by update, draw and setState; STATE_SELECT is the only one without an entry
     * action.
     */
    private static final int STATE_MAIN = 0;
    private static final int STATE_SELECT = 2;
    private static final int STATE_CONFIG = 3;
    private static final int STATE_INIT_CONFIRM = 4;
    private static final int STATE_INIT_READY = 5;
    private static final int STATE_EXIT = 7;

    /**
     * Value getResult reports once the back-out animation has settled; result is 0 while the menu
     * is running.
     */
    private static final int RES_EXIT = 1;

    private GameContext host;
    private SeatScene dialog;
    private FreePlayData stats;
    private GameProgress renderer;
    private GameSettings matchStore;
    private PlayStatistics tableStore;
    private GameSettings2 ruleConfig;
    private MahjongPointData playerStore;

    /**
     * One button per ID_ constant, all created in the constructor.
     */
    private TextFadeActor[] buttons = new TextFadeActor[4];
    /**
     * canvas is the header node driven by the sprites slide animation, and the pad is repositioned
     * onto it each frame.
     */
    private ShapeNode canvas = new ShapeNode();
    private LineAnimation sprites = new LineAnimation();
    private Button pad = new Button();
    /**
     * Images are loaded in open; it receives input and is drawn every frame after the
     * state-specific work.
     */
    private RiseAnimator inputRouter = new RiseAnimator();

    private int state;
    /**
     * State to enter once the fade-out in STATE_EXIT finishes; STATE_EXIT here means
     * leave the menu instead.
     */
    private int nextState;
    /**
     * Button that fades out in place during the exit while the others drop away; -1 when the back
     * pad was used, so that every button drops.
     */
    private int marked;
    /**
     * Button whose setting is being toggled in STATE_CONFIG.
     */
    private int current;
    private int mode;
    /**
     * Cleared by open and set only by updateExit.
     */
    private int result;

    public GameStateMachine(GameContext host, SeatScene dialog, FreePlayData stats,
                            GameProgress renderer, GameSettings matchStore,
                            PlayStatistics tableStore, GameSettings2 ruleConfig, MahjongPointData playerStore) {
        this.host = host;
        this.dialog = dialog;
        this.stats = stats;
        this.renderer = renderer;
        this.matchStore = matchStore;
        this.tableStore = tableStore;
        this.ruleConfig = ruleConfig;
        this.playerStore = playerStore;

        for (int i = 0; i < 4; i++) {
            buttons[i] = new TextFadeActor(host.getResources(), this.host);
        }
    }

    /**
     * STATE_MAIN frame step: advances the header slide and the buttons, then enters STATE_SELECT
     * once every counted button reports STATE_DONE; the header's own progress is not checked.
     */
    private void checkAllDone(SceneHolder holder) {
        canvas.stepAnimation();
        boolean allDone = true;
        for (int i = 0; i < 4; i++) {
            // In free play the reset button is neither updated nor waited for, so the intro can
            // finish without it.
            if (mode == MODE_FREE_PLAY && i == ID_INIT) continue;
            buttons[i].update();
            if (buttons[i].getState() != TextFadeActor.STATE_DONE) {
                allDone = false;
            }
        }
        if (allDone) {
            setState(STATE_SELECT);
        }
    }

    /**
     * All four buttons are drawn whatever the mode, then the pad.
     */
    private void drawAll(Renderer2D renderer) {
        for (int i = 0; i < 4; i++) {
            buttons[i].draw(renderer);
        }
        // Reading the header position every frame keeps the pad moving with the header's slide.
        Point2 p = canvas.getAbsolutePosition();
        pad.setPosition(p.x, p.y);
        pad.draw(renderer);
    }

    /**
     * Entry action for STATE_MAIN: sets up the pad images, starts the header sliding in over 10
     * steps toward point 202, and animates each button down to its origin.
     */
    private void startIntro() {
        ShapeNode shape = null;
        ImageBank tiles = this.host.getTileAtlas();
        PositionTable res = this.host.getResources();

        pad.setNormalImage(tiles.getImage(0));
        pad.setPressedImage(tiles.getImage(0));

        shape = canvas;
        Point2 slidePos = res.getPoint(202);
        sprites.start(10, slidePos.x, slidePos.y);
        sprites.setEasing(2);
        // the header starts off-screen to the left and slides in
        slidePos.x = -tiles.getImage(0).getWidth();
        shape.setPosition(slidePos.x, slidePos.y);
        shape.setAnimation(sprites);

        // pdi holds the resource point ids for the button origins and resids the image ids, paired
        // by index.
        int[] pdi = {198, 199, 200, 201};
        int[] resids = {62, 64, 65, 66};

        for (int i = 0; i < 4; i++) {
            Point2 p = res.getPoint(pdi[i]);
            buttons[i].setOrigin(p.x, p.y);
            int resid = resids[i];
            // Start position is one image height above the origin; for an origin y of 300 and an
            // image 60 tall, the button starts at 240.
            p.y -= tiles.getImage(resid).getHeight();
            buttons[i].setStartPosition(p.x, p.y);
            // Down position uses a fixed y of 440 plus half the image height, so a 60-tall image
            // gives 470.
            p.y = 440 + (tiles.getImage(resid).getHeight() >> 1);
            buttons[i].setDownPos(p.x, p.y);
            // reset comes before startAnimation so the intro restarts from scratch when the state
            // is re-entered after a dialog.
            buttons[i].reset();
            buttons[i].startAnimation();
            buttons[i].setImage(tiles.getImage(resid));
        }

        // Labels are built from the current ruleConfig values.
        updateLabels();
    }

    /**
     * STATE_SELECT frame step: a return of 3 from a button or from the pad means it was activated.
     * The pad is checked last, so a pad tap in the same frame overrides a button tap.
     */
    private void handleSelect(SceneHolder holder) {
        TouchInput input = holder.getState();

        for (int i = 0; i < 4; i++) {
            int result = buttons[i].updateInput(input);
            if (result == 3) {
                switch (i) {
                    case ID_BGM_ON:
                    case ID_SE_ON:
                    case ID_TOUCH:
                        current = i;
                        setState(STATE_CONFIG);
                        break;
                    case ID_INIT:
                        // The reset button does nothing in free play.
                        if (mode == MODE_NORMAL) {
                            // The tapped reset button fades out in place, and nextState sends the
                            // finished exit animation on to the confirm dialog.
                            marked = i;
                            nextState = STATE_INIT_CONFIRM;
                            setState(STATE_EXIT);
                        }
                        break;
                }
            }
        }

        int result = pad.resolveState(input);
        if (result == 3) {
            // -1 matches no button, so every button drops away; nextState of STATE_EXIT tells
            // updateExit to report RES_EXIT instead of changing state.
            marked = -1;
            nextState = STATE_EXIT;
            setState(STATE_EXIT);
        }
    }

    private void drawDialog(Renderer2D renderer) {
        dialog.draw(renderer);
    }

    /**
     * Entry action for STATE_CONFIG: starts the flip animation on the tapped button.
     */
    private void refreshCurrent() {
        buttons[current].startFlip(host.getTileAtlas());
    }

    /**
     * STATE_CONFIG frame step: waits for the flip to finish, then inverts the setting, relabels,
     * returns to selection and saves. Turning a sound setting on sets its volume to 50; turning it
     * off sets it to 0.
     */
    private void applyToggle(SceneHolder holder) {
        buttons[current].update();
        if (buttons[current].getState() == TextFadeActor.STATE_DONE) {
            switch (current) {
                case ID_BGM_ON:
                    ruleConfig.setBgmOn(!ruleConfig.isBgmOn());
                    if (ruleConfig.isBgmOn()) {
                        host.getSoundManager().setBgmVolume(50);
                    } else {
                        host.getSoundManager().setBgmVolume(0);
                    }
                    break;
                case ID_SE_ON:
                    ruleConfig.setSeOn(!ruleConfig.isSeOn());
                    if (ruleConfig.isSeOn()) {
                        host.getSoundManager().setSeVolume(50);
                    } else {
                        host.getSoundManager().setSeVolume(0);
                    }
                    break;
                case ID_TOUCH:
                    // Any touch type other than 0 becomes 0, so the value only ever alternates
                    // between 0 and 1.
                    if (ruleConfig.getTouchType() == 0) {
                        ruleConfig.setTouchType(1);
                    } else {
                        ruleConfig.setTouchType(0);
                    }
                    break;
            }
            // Labels are rebuilt before selection resumes so the flipped button shows its new
            // text.
            updateLabels();
            setState(STATE_SELECT);
            host.getSaveManager().save2(6);
        }
    }

    private void drawFlowDialog(Renderer2D renderer) {
        dialog.draw(renderer);
    }

    /**
     * Entry action for STATE_INIT_CONFIRM: loads four message lines into the dialog with type 1.
     */
    private void showResetConfirm() {
        String[] msg = {
                "\u521d\u671f\u5316\u3092\u884c\u3044\u307e\u3059\u3002\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f",
                "",
                "\u203b\u521d\u671f\u5316\u3092\u884c\u3046\u3068\u6210\u7e3e\u95a2\u9023\u3001\u5bfe\u5c40\u8a2d\u5b9a\u306a\u3069\u306e",
                "\u30c7\u30fc\u30bf\u304c\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059"
        };
        dialog.setup(1, msg, 4);
    }

    /**
     * STATE_INIT_CONFIRM frame step: dialog result 2 confirms and 3 cancels, and any other result
     * keeps waiting. Confirming resets five stores and saves slots 0, 3, 2, 5 and 7; ruleConfig is
     * not reset. Cancelling replays the intro.
     */
    private void handleResetConfirm(SceneHolder holder) {
        dialog.handleEvent(holder);
        switch (dialog.getResult()) {
            case 2:
                stats.reset();
                renderer.reset();
                matchStore.reset();
                tableStore.reset();
                playerStore.reset();

                host.getSaveManager().save2(0);
                host.getSaveManager().save2(3);
                host.getSaveManager().save2(2);
                host.getSaveManager().save2(5);
                host.getSaveManager().save2(7);

                setState(STATE_INIT_READY);
                break;
            case 3:
                setState(STATE_MAIN);
                break;
        }
    }

    /**
     * Entry action for STATE_INIT_READY: loads two message lines into the dialog with type 0.
     */
    private void showReady() {
        String[] msg = {
                "\u521d\u671f\u5316\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f",
                "\u5f15\u304d\u7d9a\u304d\u672c\u30b2\u30fc\u30e0\u3092\u304a\u697d\u3057\u307f\u304f\u3060\u3055\u3044"
        };
        dialog.setup(0, msg, 2);
    }

    /**
     * Dialog result 1 closes the notice and replays the intro through STATE_MAIN.
     */
    private void handleReady(SceneHolder holder) {
        dialog.handleEvent(holder);
        if (dialog.getResult() == 1) {
            setState(STATE_MAIN);
        }
    }

    /**
     * Entry action for STATE_EXIT: slides the header back off to the left and sends the
     * buttons away.
     */
    private void startExit() {
        ImageBank tiles = host.getTileAtlas();
        Point2 p = host.getResources().getPoint(202);
        // The header slides to minus its image width at the same y, which takes it fully off the
        // left edge.
        sprites.start(10, -tiles.getImage(0).getWidth(), p.y);
        sprites.setEasing(1);
        canvas.setAnimation(sprites);

        for (int i = 0; i < 4; i++) {
            if (mode == MODE_FREE_PLAY && i == ID_INIT) continue;
            // Each button is reset before its fade starts, so leftover animation state from
            // selection or a flip does not carry over.
            buttons[i].reset();
            if (i == marked) {
                buttons[i].startFadeOut();
            } else {
                buttons[i].startFadeOutDown();
            }
        }
    }

    /**
     * Per-frame handler for STATE_EXIT: once everything has settled, either reports RES_EXIT
     * or enters nextState.
     */
    private void updateExit(SceneHolder holder) {
        canvas.stepAnimation();
        boolean allDone = true;
        for (int i = 0; i < 4; i++) {
            if (mode == MODE_FREE_PLAY && i == ID_INIT) continue;
            buttons[i].update();
            if (buttons[i].getState() != TextFadeActor.STATE_DONE) {
                allDone = false;
            }
        }
        if (allDone) {
            // The state stays STATE_EXIT, so result remains RES_EXIT on later frames until the
            // owner leaves the scene.
            if (nextState == STATE_EXIT) {
                result = RES_EXIT;
            } else {
                setState(nextState);
            }
        }
    }

    /**
     * Rebuilds all four labels in white at point 3, choosing each text from the current ruleConfig
     * values; the reset label never changes.
     */
    private void updateLabels() {
        Point2 p = host.getResources().getPoint(3);
        for (int i = 0; i < 4; i++) {
            buttons[i].setColor(255, 255, 255);
            switch (i) {
                case ID_BGM_ON:
                    if (ruleConfig.isBgmOn()) {
                        buttons[i].setText("\uff22\uff27\uff2d\u3000\uff2f\uff2e", p.x, p.y);
                    } else {
                        buttons[i].setText("\uff22\uff27\uff2d\u3000\uff2f\uff26\uff26", p.x, p.y);
                    }
                    break;
                case ID_SE_ON:
                    if (ruleConfig.isSeOn()) {
                        buttons[i].setText("\uff33\uff25\u3000\u3000\uff2f\uff2e", p.x, p.y);
                    } else {
                        buttons[i].setText("\uff33\uff25\u3000\u3000\uff2f\uff26\uff26", p.x, p.y);
                    }
                    break;
                case ID_TOUCH:
                    if (ruleConfig.getTouchType() == 0) {
                        buttons[i].setText("\u724c\u6368\u3066\u3000\u30ef\u30f3\u30bf\u30c3\u30c1", p.x, p.y);
                    } else {
                        buttons[i].setText("\u724c\u6368\u3066\u3000\u30c4\uff5c\u30bf\u30c3\u30c1", p.x, p.y);
                    }
                    break;
                case ID_INIT:
                    buttons[i].setText("\u521d\u671f\u5316", p.x, p.y);
                    break;
            }
        }
    }

    /**
     * Stops every button and clears the pad images; open calls it, and so does the owning scene on
     * exit.
     */
    public void resetAll() {
        for (int i = 0; i < 4; i++) {
            buttons[i].stop();
        }
        pad.clearImages();
    }

    /**
     * mode is stored before setState so that the intro and exit loops see it, and result is
     * cleared so a previous exit is not reported again.
     */
    public void open(int mode) {
        this.mode = mode;
        result = 0;
        resetAll();
        inputRouter.loadImages(host.getTileAtlas());
        setState(STATE_MAIN);
    }

    /**
     * Runs the current state's handler, then passes input to inputRouter on every frame whatever
     * the state.
     */
    public void update(SceneHolder holder) {
        switch (state) {
            case STATE_MAIN:
                checkAllDone(holder);
                break;
            case STATE_SELECT:
                handleSelect(holder);
                break;
            case STATE_CONFIG:
                applyToggle(holder);
                break;
            case STATE_INIT_CONFIRM:
                handleResetConfirm(holder);
                break;
            case STATE_INIT_READY:
                handleReady(holder);
                break;
            case STATE_EXIT:
                updateExit(holder);
                break;
        }
        inputRouter.handleInput(holder);
    }

    /**
     * Menu states draw the buttons and pad, while the two dialog states draw only the dialog;
     * inputRouter is drawn last, on top.
     */
    public void draw(Renderer2D renderer) {
        switch (state) {
            case STATE_MAIN:
            case STATE_SELECT:
            case STATE_CONFIG:
            case STATE_EXIT:
                drawAll(renderer);
                break;
            case STATE_INIT_CONFIRM:
                drawDialog(renderer);
                break;
            case STATE_INIT_READY:
                drawFlowDialog(renderer);
                break;
        }
        inputRouter.drawRise(renderer);
    }

    public int getResult() {
        return result;
    }

    /**
     * Switching into a state runs its entry action immediately, including when a handler calls
     * this during update.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_MAIN:
                startIntro();
                break;
            case STATE_CONFIG:
                refreshCurrent();
                break;
            case STATE_INIT_CONFIRM:
                showResetConfirm();
                break;
            case STATE_INIT_READY:
                showReady();
                break;
            case STATE_EXIT:
                startExit();
                break;
        }
    }
}
