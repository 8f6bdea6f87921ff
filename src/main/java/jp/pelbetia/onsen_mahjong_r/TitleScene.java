/*
 * Runs the title screen as a four-phase state machine keyed on phase. Phase 0 fades in from black
 * while the logo animates in. Phase 2 shows a blinking menu and waits for a tap. Phase 1 plays the
 * board and panel transition, and phase 3 shows a network-error dialog. onEnter builds every
 * timeline and starts phase 0, and animation listeners drive the later phases: the end of "FadeIn"
 * opens the menu, the end of "FadeOut" leaves the scene, and the start of "SE_PLAY" plays sound 3.
 * update and draw both dispatch on the same phase, and onExit clears what onEnter set up.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.content.Intent;
import android.net.Uri;

import jp.obverel.ActivityHolder;
import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Texture;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.ShapeNode;
import jp.peldanex.scene.SpriteNode;
import jp.raltator.Button;

public class TitleScene extends Scene implements AnimationListener {
    // Phase
    private int phase;

    // Phase 0: Logo animation
    private LineAnimation spritesA[];
    private PointAnimation fadesA[];
    /**
     * This node is not drawn itself; drawTitle reads only its alpha, which backgroundFill
     * animates, and uses it for the black overlay.
     */
    private ShapeNode background;
    private IntAnimation backgroundFill;
    private SpriteNode logo;
    private GroupAnimation fadeInGroup;

    // Phase 2: Menu display
    private SpriteNode menuImage;
    /**
     * Drives the menu image's blink from alpha 0, which enterMenuPhase sets, up to 255 and back.
     */
    private IntAnimation menuFill;

    // Phase 1: Board animation (panels)
    // Logo movement (3 steps)
    private LineAnimation spritesB[];
    private PointAnimation fadesB[];
    /**
     * Despite its name, this group holds the logo's three-step move for phase 1, not anything of
     * the ad button.
     */
    private GroupAnimation buttonGroup;
    private SpriteNode leftPanel;
    private SpriteNode rightPanel;
    // Panel tweens
    private LineAnimation spritesC[];
    private PointAnimation fadesC[];
    private LineAnimation spritesD[];
    private PointAnimation fadesD[];
    private FloatAnimation leftTween;
    private FloatAnimation rightTween;
    private GroupAnimation leftPanelGroup;
    private GroupAnimation rightPanelGroup;
    // Center reveal + fade out
    private SpriteNode centerImage;
    private LineAnimation spritesE[];
    private PointAnimation fadesE[];
    private IntAnimation fadeOutFill;
    private GroupAnimation fadeOutGroup;

    // UI widgets and dialogs
    private Button adButton;
    /**
     * Shown and fed input only in phase 3.
     */
    private SeatScene dialog;

    /**
     * Constructor: initialize all animation and node objects.
     */
    public TitleScene(GameController owner, SceneHolder holder, GameContext ctx) {
        super(owner, holder, ctx);

        // The array sizes fix how many steps each timeline in onEnter can use: five logo steps,
        // three logo moves, two per panel and two for the center image.
        spritesA = new LineAnimation[5];
        fadesA = new PointAnimation[5];
        spritesB = new LineAnimation[3];
        fadesB = new PointAnimation[3];
        spritesC = new LineAnimation[2];
        fadesC = new PointAnimation[2];
        spritesD = new LineAnimation[2];
        fadesD = new PointAnimation[2];
        spritesE = new LineAnimation[2];
        fadesE = new PointAnimation[2];

        background = new ShapeNode();
        backgroundFill = new IntAnimation();
        logo = new SpriteNode();

        for (int i = 0; i < 5; i++) {
            spritesA[i] = new LineAnimation();
            fadesA[i] = new PointAnimation();
        }
        fadeInGroup = new GroupAnimation();

        menuImage = new SpriteNode();
        menuFill = new IntAnimation();

        for (int i = 0; i < 3; i++) {
            spritesB[i] = new LineAnimation();
            fadesB[i] = new PointAnimation();
        }
        buttonGroup = new GroupAnimation();
        leftPanel = new SpriteNode();
        rightPanel = new SpriteNode();

        for (int i = 0; i < 2; i++) {
            spritesC[i] = new LineAnimation();
            fadesC[i] = new PointAnimation();
            spritesD[i] = new LineAnimation();
            fadesD[i] = new PointAnimation();
        }
        leftTween = new FloatAnimation();
        rightTween = new FloatAnimation();
        leftPanelGroup = new GroupAnimation();
        rightPanelGroup = new GroupAnimation();
        centerImage = new SpriteNode();

        for (int i = 0; i < 2; i++) {
            spritesE[i] = new LineAnimation();
            fadesE[i] = new PointAnimation();
        }
        fadeOutFill = new IntAnimation();
        fadeOutGroup = new GroupAnimation();

        adButton = new Button();
        dialog = new SeatScene(ctx);
    }

    /**
     * Set the current animation phase and initialize phase-specific state.
     */
    private void setPhase(int newPhase) {
        this.phase = newPhase;

        // Reaching phase 2 through setPhase reruns enterMenuPhase, whereas handleDialogInput
        // assigns phase directly and skips it. A phase outside 0 to 3 is stored but gets no setup.
        switch (newPhase) {
        case 0: // Logo animation
            enterLogoPhase();
            break;
        case 1: // Panel animation
            setupPanels();
            break;
        case 2: // Menu display (tap to continue)
            enterMenuPhase();
            break;
        case 3: // Error dialog
            showConnectionError();
            break;
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityHolder.getActivity().startActivity(intent);
    }

    private void handleTitleInput(SceneHolder holder) {
        TouchInput input = holder.getState();

        // The ad button is checked first, and the else-if keeps a tap on it from also starting the
        // game.
        if (getContext().isAdsEnabled() && adButton.resolveState(input) == 3) {
            openUrl("market://details?id=jp.example.reversi&hl=ja");
        } else if (input.getPointerState(0) == 3) {
            // Check network availability
            if (((MyApplet) ActivityHolder.getActivity()).isNetworkAvailable()) {
                setPhase(1);
            } else {
                setPhase(3);
            }
        }

        // Stepped on every phase-2 update, so the blink keeps running whether or not there is
        // input.
        menuImage.stepAnimation();
    }

    private void drawTitle(Renderer2D r) {
        getContext().getResources();
        ImageBank tile = getContext().getTileAtlas();

        // Background
        r.drawTexture(tile.getImage(494), 0, 0);
        r.drawTexture(tile.getImage(496), 0, 0);
        int w = tile.getImage(496).getWidth();
        r.drawTexture(tile.getImage(497), w, 0);

        // Logo
        logo.draw(r);

        if (getContext().isAdsEnabled()) {
            adButton.draw(r);
        }

        // Full-screen fade overlay
        int alpha = background.getAlpha();
        r.setColorBytes(0, 0, 0);
        r.fillRectAlpha(0, 0, 800, 440, alpha);
    }

    /**
     * Initialize phase 0: start logo animation and fade-in.
     */
    private void enterLogoPhase() {
        PositionTable res = getContext().getResources();

        // Start background fade
        background.setAlpha(255);
        // Alpha is reset to 255 before the animation is attached, so every entry into phase 0
        // starts from black.
        background.setAnimation(backgroundFill);

        // Start logo animation
        Point2 logoPos = res.getPoint(4);
        logo.setPosition(logoPos.x, logoPos.y);
        logo.setAnimation(fadeInGroup);
    }

    private void handleDialogInput(SceneHolder holder) {
        dialog.handleEvent(holder);

        // Result 1 returns to the menu without running enterMenuPhase, so the menu keeps its
        // earlier position and alpha and the sound is not switched. Any other result leaves the
        // dialog showing.
        if (dialog.getResult() == 1) {
            phase = 2;
        }
    }

    private void drawMenu(Renderer2D r) {
        PositionTable res = getContext().getResources();
        ImageBank tile = getContext().getTileAtlas();

        // Background
        r.drawTexture(tile.getImage(494), 0, 0);
        r.drawTexture(tile.getImage(496), 0, 0);
        int w = tile.getImage(496).getWidth();
        r.drawTexture(tile.getImage(497), w, 0);

        // Logo
        logo.draw(r);

        // Menu
        menuImage.draw(r);

        Point2 pc = res.getPoint(10);
        r.drawTexture(tile.getImage(495), pc.x, pc.y);

        if (getContext().isAdsEnabled()) {
            adButton.draw(r);
        }
    }

    private void drawBoard(Renderer2D r) {
        getContext().getResources();
        ImageBank tile = getContext().getTileAtlas();

        // Background board (tile 158)
        Texture tex = tile.getImage(158);
        // The board image is drawn first, and the logo is drawn last, so the logo sits above the
        // panels and the center image.
        r.drawTexture(tex, 0, 0);

        // Center image and panels
        centerImage.draw(r);
        leftPanel.draw(r);
        rightPanel.draw(r);

        // Logo
        logo.draw(r);
    }

    /**
     * Draw the menu screen with the dialog on top.
     */
    private void drawDialogScreen(Renderer2D r) {
        drawMenu(r);
        dialog.draw(r);
    }

    /**
     * Phase 0 update: advance the background fade and logo animations.
     */
    private void updateLogoPhase() {
        background.stepAnimation();
        logo.stepAnimation();
    }

    private void showMenu() {
        setPhase(2);
    }

    /**
     * Initialize phase 2: place the menu image and play sound 0.
     */
    private void enterMenuPhase() {
        PositionTable res = getContext().getResources();
        Point2 pos = res.getPoint(11);
        menuImage.setPosition(pos.x, pos.y);
        // Alpha 0 is the starting point for menuFill's ping-pong up to 255.
        menuImage.setAlpha(0);

        getContext().getSoundManager().switchSound(0);
    }

    /**
     * Initialize phase 1: start board and panel animations.
     */
    private void setupPanels() {
        PositionTable res = getContext().getResources();
        ImageBank tile = getContext().getTileAtlas();

        // Logo position during board phase
        Point2 delta = res.getPoint(5);
        // Placed at point 5, the same point given to spritesA[0], before buttonGroup takes over
        // the move.
        logo.setPosition(delta.x, delta.y);
        logo.setAnimation(buttonGroup);

        // Left panel
        Rect panelSize;
        panelSize = res.getEntry(15);
        leftPanel.setPosition(panelSize.x, panelSize.y);
        leftPanel.setDisplaySize(panelSize.width, panelSize.height);
        // Rotation is reset to 0 on each run because leftTween, 30, and rightTween, -25, inside
        // the panel groups animate it.
        leftPanel.setRotation(0);
        // The panels use images 496 and 497, the same pair that drawTitle and drawMenu lay side by
        // side.
        leftPanel.setAnimation(leftPanelGroup);

        // Right panel
        panelSize = res.getEntry(16);
        rightPanel.setPosition(panelSize.x, panelSize.y);
        rightPanel.setDisplaySize(panelSize.width, panelSize.height);
        rightPanel.setRotation(0);
        rightPanel.setAnimation(rightPanelGroup);

        // Center image
        int w = tile.getImage(494).getWidth();
        int h = tile.getImage(494).getHeight();
        // With the 0.5 anchor set in onEnter, a position at half the width and height lines this
        // up with image 494 as drawTitle draws it at 0,0.
        centerImage.setPosition(w/2, h/2);
        centerImage.setDisplaySize(w, h);
        centerImage.setAlpha(255);
        centerImage.setAnimation(fadeOutGroup);
    }

    /**
     * Phase 1 update: advance panel, logo and center image animations.
     */
    private void updatePanels() {
        leftPanel.stepAnimation();
        rightPanel.stepAnimation();
        logo.stepAnimation();
        centerImage.stepAnimation();
    }

    private void leaveTitle() {
        getManager().setScene(2);
    }

    private void showConnectionError() {
        // Show connection error dialog
        String[] msg = new String[2];
        msg[0] = "ネットワークに接続できませんでした";
        msg[1] = "通信環境の良い場所でプレイしてください";
        // handleDialogInput leaves phase 3 only when the dialog's result becomes 1.
        dialog.setup(0, msg, 2);
    }

    /**
     * Initialize all animation nodes and animations, then set initial phase.
     */
    @Override
    public void onEnter() {
        PositionTable res = getContext().getResources();
        ImageBank tile = getContext().getTileAtlas();

        // === Background fade animation ===
        backgroundFill.start(10, 0);

        // === Logo ===
        logo.setImage(tile.getImage(498));
        logo.setAnchor(0.5f, 0.5f);
        Point2 pc = res.getPoint(5);

        // The logo timeline runs back to back: spritesA[0] has delay 10 and first argument 5,
        // ending at 15, then steps 1 to 4 start at 15, 18, 21 and 24, each with argument 3, so the
        // last ends at 27.
        spritesA[0].start(5, pc.x, pc.y);
        spritesA[0].setEasing(1);
        spritesA[0].setDelay(10);

        Rect rect = res.getEntry(6);
        spritesA[1].start(3, rect.x, rect.y);
        spritesA[1].setDelay(15);
        // onStart plays sound 3 when this step begins, not when it ends.
        spritesA[1].setListener(this, "SE_PLAY");

        fadesA[1].start(3, rect.width, rect.height);
        fadesA[1].setDelay(15);

        rect = res.getEntry(7);
        spritesA[2].start(3, rect.x, rect.y);
        spritesA[2].setDelay(18);
        fadesA[2].start(3, rect.width, rect.height);
        fadesA[2].setDelay(18);

        rect = res.getEntry(8);
        spritesA[3].start(3, rect.x, rect.y);
        spritesA[3].setDelay(21);
        fadesA[3].start(3, rect.width, rect.height);
        fadesA[3].setDelay(21);

        rect = res.getEntry(9);
        spritesA[4].start(3, rect.x, rect.y);
        spritesA[4].setDelay(24);
        // The end of this last logo step triggers showMenu, which moves to phase 2.
        spritesA[4].setListener(this, "FadeIn");
        fadesA[4].start(3, rect.width, rect.height);
        fadesA[4].setDelay(24);

        // Fade in group
        fadeInGroup.add(spritesA[0]);
        fadeInGroup.add(spritesA[1]);
        fadeInGroup.add(spritesA[2]);
        fadeInGroup.add(spritesA[3]);
        fadeInGroup.add(spritesA[4]);
        fadeInGroup.add(fadesA[1]);
        fadeInGroup.add(fadesA[2]);
        fadeInGroup.add(fadesA[3]);
        fadeInGroup.add(fadesA[4]);

        // === Menu ===
        menuFill.start(15, 255);
        menuFill.setPingPong(true);
        menuFill.setRepeatCount(-1);
        menuImage.setImage(tile.getImage(499));
        menuImage.setAnimation(menuFill);

        // === Logo movement ===
        rect = res.getEntry(12);
        // The three logo moves have delays 0, 3 and 6 and arguments 3, 3 and 5, so each starts as
        // the previous one ends.
        spritesB[0].start(3, rect.x, rect.y);
        spritesB[0].setDelay(0);
        fadesB[0].start(3, rect.width, rect.height);
        fadesB[0].setDelay(0);

        rect = res.getEntry(13);
        spritesB[1].start(3, rect.x, rect.y);
        spritesB[1].setDelay(3);
        fadesB[1].start(3, rect.width, rect.height);
        fadesB[1].setDelay(3);

        rect = res.getEntry(14);
        spritesB[2].start(5, rect.x, rect.y);
        spritesB[2].setDelay(6);
        spritesB[2].setEasing(1);
        fadesB[2].start(5, rect.width, rect.height);
        fadesB[2].setDelay(6);

        buttonGroup.add(spritesB[0]);
        buttonGroup.add(fadesB[0]);
        buttonGroup.add(spritesB[1]);
        buttonGroup.add(fadesB[1]);
        buttonGroup.add(spritesB[2]);
        buttonGroup.add(fadesB[2]);

        // === Left panel ===
        leftPanel.setImage(tile.getImage(496));
        leftPanel.setAnchor(0.5f, 0.5f);

        // Left panel position/rotation
        rect = res.getEntry(17);
        // The left panel makes two moves, with delays 15 and 20 and argument 5 each, while
        // leftTween runs alongside the first move.
        spritesC[0].start(5, rect.x, rect.y);
        spritesC[0].setDelay(15);
        fadesC[0].start(5, rect.width, rect.height);
        fadesC[0].setDelay(15);

        leftTween.start(5, 30.0f);
        leftTween.setDelay(15);

        rect = res.getEntry(18);
        spritesC[1].start(5, rect.x, rect.y);
        spritesC[1].setDelay(20);
        fadesC[1].start(5, rect.width, rect.height);
        fadesC[1].setDelay(20);

        leftPanelGroup.add(spritesC[0]);
        leftPanelGroup.add(fadesC[0]);
        leftPanelGroup.add(spritesC[1]);
        leftPanelGroup.add(fadesC[1]);
        leftPanelGroup.add(leftTween);

        // === Right panel ===
        rightPanel.setImage(tile.getImage(497));
        rightPanel.setAnchor(0.5f, 0.5f);

        rect = res.getEntry(19);
        spritesD[0].start(5, rect.x, rect.y);
        spritesD[0].setDelay(15);
        fadesD[0].start(5, rect.width, rect.height);
        fadesD[0].setDelay(15);

        // The sign is the opposite of the left panel's 30, so the two panels turn in opposite
        // directions.
        rightTween.start(5, -25.0f);
        rightTween.setDelay(15);

        rect = res.getEntry(20);
        spritesD[1].start(5, rect.x, rect.y);
        spritesD[1].setDelay(20);
        fadesD[1].start(5, rect.width, rect.height);
        fadesD[1].setDelay(20);

        rightPanelGroup.add(spritesD[0]);
        rightPanelGroup.add(fadesD[0]);
        rightPanelGroup.add(spritesD[1]);
        rightPanelGroup.add(fadesD[1]);
        rightPanelGroup.add(rightTween);

        // === Center image (fade out) ===
        centerImage.setImage(tile.getImage(494));
        centerImage.setAnchor(0.5f, 0.5f);
        rect = res.getEntry(21);

        // The center image moves from 15 to 25, then spritesE[1] and fadeOutFill both run from 25
        // to 30; fadeOutFill carries "FadeOut", so leaveTitle runs when the transition ends.
        spritesE[0].start(10, rect.x, rect.y);
        spritesE[0].setDelay(15);
        fadesE[0].start(10, rect.width, rect.height);
        fadesE[0].setDelay(15);

        rect = res.getEntry(22);
        spritesE[1].start(5, rect.x, rect.y);
        spritesE[1].setDelay(25);
        fadesE[1].start(5, rect.width, rect.height);
        fadesE[1].setDelay(25);

        fadeOutFill.start(5, 0);
        fadeOutFill.setDelay(25);
        fadeOutFill.setListener(this, "FadeOut");

        fadeOutGroup.add(spritesE[0]);
        fadeOutGroup.add(fadesE[0]);
        fadeOutGroup.add(spritesE[1]);
        fadeOutGroup.add(fadesE[1]);
        fadeOutGroup.add(fadeOutFill);

        Point2 pos = res.getPoint(23);
        adButton.setPosition(pos.x, pos.y);
        // The normal and pressed states share image 521, so pressing the button does not change
        // how it looks.
        adButton.setNormalImage(tile.getImage(521));
        adButton.setPressedImage(tile.getImage(521));

        // === Start with phase 0 ===
        setPhase(0);
    }

    @Override
    public void onStart(Node node, String tag) {
        // Only "SE_PLAY" is acted on at start; "FadeIn" and "FadeOut" are handled in onEnd.
        if (tag.equals("SE_PLAY")) {
            getContext().getSoundManager().switchSound(3);
        }
    }

    @Override
    public void update(SceneHolder holder) {
        // ゲームのアップデートを行う
        switch (phase) {
        case 0:
            updateLogoPhase();
            break;
        case 1:
            updatePanels();
            break;
        case 2:
            handleTitleInput(holder);
            break;
        case 3:
            handleDialogInput(holder);
            break;
        }
    }

    @Override
    public void draw(Renderer2D r) {
        // 画面の描画を行う
        switch (phase) {
        case 0:
            drawTitle(r);
            break;
        case 1:
            drawBoard(r);
            break;
        case 2:
            drawMenu(r);
            break;
        case 3:
            drawDialogScreen(r);
            break;
        }
    }

    @Override
    public void onExit() {
        ImageBank tile = getContext().getTileAtlas();

        // Release nodes and animations
        logo.clearImage();
        // onEnter adds to these groups again on every entry, and clearing them here pairs with
        // that.
        fadeInGroup.clear();
        menuImage.clearImage();
        buttonGroup.clear();
        leftPanel.clearImage();
        rightPanel.clearImage();
        leftPanelGroup.clear();
        rightPanelGroup.clear();
        centerImage.clearImage();
        fadeOutGroup.clear();

        // The nodes above drop their images before the atlas release.
        tile.release(2);
    }

    @Override
    public void onEnd(Node node, String tag) {
        // "FadeIn" ends phase 0 by opening the menu, and "FadeOut" ends phase 1 by leaving through
        // the manager.
        if (tag.equals("FadeIn")) {
            showMenu();
        } else if (tag.equals("FadeOut")) {
            leaveTitle();
        }
    }
}
