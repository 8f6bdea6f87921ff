/*
 * Runs the rules menu: three items drop in beside a sliding button, and tapping one slides the
 * menu away and fades in a RuleScreen page in one of three modes. The state int drives both update
 * and draw: 0 menu entering, 2 waiting for taps, 1 menu leaving, 3 page fading in, 5 to 7 page
 * shown, 4 page fading out. From the menu the button leaves for scene 2; from a page it returns to
 * the menu. selectedPage doubles as the state entered once the page has faded in.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.ShapeNode;
import jp.raltator.Button;

public class RulesScene extends Scene {
    /**
     * Items 0, 1 and 2 lead to pages 5, 6 and 7.
     */
    private TextFadeActor[] items;
    private RuleScreen pageView;
    private RiseAnimator overlay;
    private int state;
    /**
     * Carries the slide animation; pageButton is moved to its position every frame, so the button
     * travels with it.
     */
    private ShapeNode background;
    private LineAnimation slide;
    private Button pageButton;

    /**
     * The item that fades out on leaving, or -1 when the button was tapped, so that every item
     * drops.
     */
    private int selectedItem;
    /**
     * What follows the menu's exit: 1 means leave for scene 2, while 5, 6 or 7 is both the page to
     * show and the state to enter after its fade-in.
     */
    private int selectedPage;

    public RulesScene(GameController controller, SceneHolder sceneHolder, GameContext gameContext) {
        super(controller, sceneHolder, gameContext);
        this.items = new TextFadeActor[3];
        this.overlay = new RiseAnimator();
        this.background = new ShapeNode();
        this.slide = new LineAnimation();
        this.pageButton = new Button();
        this.pageView = new RuleScreen(gameContext);
        for (int i = 0; i < 3; ++i) {
            this.items[i] = new TextFadeActor(gameContext.getResources(), this.getContext());
        }
    }

    /**
     * States 2 and 5 to 7 have no setup and only store the value.
     */
    private void setState(final int state) {
        this.state = state;
        switch (state) {
            case 0: {
                this.enterMenu();
                break;
            }
            case 1: {
                this.leaveMenu();
                break;
            }
            case 3: {
                this.showPage();
                break;
            }
            case 4: {
                this.hidePage();
                break;
            }
        }
    }

    /**
     * State 0 ends when all three items are done; the background is stepped but does not gate the
     * switch.
     */
    private void updateItems(final SceneHolder sceneHolder) {
        boolean b = true;
        this.background.stepAnimation();
        for (int i = 0; i < 3; ++i) {
            this.items[i].update();
            if (this.items[i].getState() != TextFadeActor.STATE_DONE) {
                b = false;
            }
        }
        if (b) {
            this.setState(2);
        }
    }

    private void drawItems(final Renderer2D renderer2D) {
        for (int i = 0; i < 3; ++i) {
            this.items[i].draw(renderer2D);
        }
        final Point2 absolutePosition = this.background.getAbsolutePosition();
        this.pageButton.setPosition(absolutePosition.x, absolutePosition.y);
        this.pageButton.draw(renderer2D);
    }

    /**
     * Setup for state 0, which also slides the button back in through layoutPage. Items start one
     * image height above their table point, with text at table point 3, and their down position is
     * half the image height plus 440.
     */
    private void enterMenu() {
        final ImageBank tileAtlas = this.getContext().getTileAtlas();
        final PositionTable table = this.getContext().getResources();
        new Point2();
        this.layoutPage();
        final int[] array = { 78, 79, 80, 81 };
        final int[] array2 = { 62, 64, 65, 66 };
        final Point2 point3 = table.getPoint(3);
        final String[] array3 = { "役満一覧", "役一覧", "麻雀ル｜ル" };
        for (int i = 0; i < 3; ++i) {
            final Point2 point4 = table.getPoint(array[i]);
            this.items[i].setOrigin(point4.x, point4.y);
            final int n = array2[i];
            point4.y -= tileAtlas.getImage(n).getHeight();
            this.items[i].setStartPosition(point4.x, point4.y);
            point4.y = (tileAtlas.getImage(n).getHeight() >> 1) + 440;
            this.items[i].setDownPos(point4.x, point4.y);
            this.items[i].reset();
            this.items[i].startAnimation();
            this.items[i].setImage(tileAtlas.getImage(n));
            this.items[i].setColor(255, 255, 255);
            this.items[i].setText(array3[i], point3.x, point3.y);
        }
    }

    /**
     * State 1 waits for all three items to finish, then leaves for scene 2 after a button tap or
     * starts the page fade-in.
     */
    private void checkMenuDone(final SceneHolder sceneHolder) {
        this.background.stepAnimation();
        boolean b = true;
        for (int i = 0; i < 3; ++i) {
            this.items[i].update();
            if (this.items[i].getState() != TextFadeActor.STATE_DONE) {
                b = false;
            }
        }
        if (b) {
            if (this.selectedPage == 1) {
                this.getManager().setScene(2);
            }
            else {
                this.setState(3);
            }
        }
    }

    private void drawPage(final Renderer2D renderer2D) {
        this.pageView.draw(renderer2D);
        final Point2 absolutePosition = this.background.getAbsolutePosition();
        this.pageButton.setPosition(absolutePosition.x, absolutePosition.y);
        this.pageButton.draw(renderer2D);
    }

    /**
     * Only the first item reporting 3 is taken in a frame. The button is checked afterwards, so
     * when it also reports 3 its choice replaces the item's.
     */
    private void handleMenuTouch(final SceneHolder sceneHolder) {
        final TouchInput touchInput = sceneHolder.getState();
        for (int i = 0; i < 3; ++i) {
            if (this.items[i].updateInput(touchInput) == 3) {
                switch (i) {
                    case 0: {
                        this.selectedPage = 5;
                        break;
                    }
                    case 1: {
                        this.selectedPage = 6;
                        break;
                    }
                    case 2: {
                        this.selectedPage = 7;
                        break;
                    }
                }
                this.selectedItem = i;
                this.setState(1);
                break;
            }
        }
        if (this.pageButton.resolveState(touchInput) == 3) {
            this.selectedItem = -1;
            this.selectedPage = 1;
            this.setState(1);
        }
    }

    /**
     * Serves states 3 to 7, and the page view and background are updated every frame. States 3 and
     * 4 wait for the page fade to end, and the shown-page states 5 to 7 watch the button to start
     * hiding the page.
     */
    private void handlePageTouch(final SceneHolder sceneHolder) {
        final TouchInput touchInput = sceneHolder.getState();
        this.pageView.update(sceneHolder);
        this.background.stepAnimation();
        switch (this.state) {
            case 4: {
                if (!this.pageView.isFading()) {
                    // Returning to state 0 re-runs enterMenu, so the items drop in again.
                    this.setState(0);
                    break;
                }
                break;
            }
            case 3: {
                if (!this.pageView.isFading()) {
                    // selectedPage 5, 6 or 7 becomes the new state, which has no setup in
                    // setState.
                    this.setState(this.selectedPage);
                    break;
                }
                break;
            }
            default: {
                if (this.pageButton.resolveState(touchInput) == 3) {
                    this.setState(4);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Slides the button out. The chosen item fades out while the others drop; with selectedItem -1
     * every item drops.
     */
    private void leaveMenu() {
        this.layoutSelection();
        for (int i = 0; i < 3; ++i) {
            this.items[i].reset();
            if (i == this.selectedItem) {
                this.items[i].startFadeOut();
            }
            else {
                this.items[i].startFadeOutDown();
            }
        }
    }

    /**
     * Slides the button back in and maps pages 5, 6 and 7 to page modes 0, 1 and 2 before fading
     * the page in.
     */
    private void showPage() {
        this.layoutPage();
        switch (this.selectedPage) {
            case 5: {
                this.pageView.setMode(0);
                break;
            }
            case 6: {
                this.pageView.setMode(1);
                break;
            }
            case 7: {
                this.pageView.setMode(2);
                break;
            }
        }
        this.pageView.fadeIn();
    }

    private void hidePage() {
        this.layoutSelection();
        this.pageView.fadeOut();
    }

    /**
     * Restarts the slide from one image width past the left edge to table point 77 with easing 2;
     * layoutSelection runs the same slide back out with easing 1.
     */
    private void layoutPage() {
        final ImageBank tileAtlas = this.getContext().getTileAtlas();
        final PositionTable table = this.getContext().getResources();
        new Point2();
        this.pageButton.setNormalImage(tileAtlas.getImage(0));
        this.pageButton.setPressedImage(tileAtlas.getImage(0));
        final Point2 point = table.getPoint(77);
        this.slide.start(10, point.x, point.y);
        this.slide.setEasing(2);
        point.x = -tileAtlas.getImage(0).getWidth();
        this.background.setPosition(point.x, point.y);
        this.background.setAnimation(this.slide);
    }

    private void layoutSelection() {
        final ImageBank tileAtlas = this.getContext().getTileAtlas();
        final Point2 point = this.getContext().getResources().getPoint(77);
        this.slide.start(10, -tileAtlas.getImage(0).getWidth(), point.y);
        this.slide.setEasing(1);
        this.background.setAnimation(this.slide);
    }

    @Override
    public void onEnter() {
        this.overlay.loadImages(this.getContext().getTileAtlas());
        this.setState(0);
    }

    @Override
    public void update(final SceneHolder sceneHolder) {
        switch (this.state) {
            case 0: {
                this.updateItems(sceneHolder);
                break;
            }
            case 1: {
                this.checkMenuDone(sceneHolder);
                break;
            }
            case 2: {
                this.handleMenuTouch(sceneHolder);
                break;
            }
            case 3: {
            }
            case 4: {
            }
            case 5: {
            }
            case 6: {
            }
            case 7: {
                this.handlePageTouch(sceneHolder);
                break;
            }
        }
        this.overlay.handleInput(sceneHolder);
    }

    @Override
    public void draw(final Renderer2D renderer2D) {
        renderer2D.drawTexture(this.getContext().getTileAtlas().getImage(158), 0, 0);
        switch (this.state) {
            case 0: {
            }
            case 1: {
            }
            case 2: {
                this.drawItems(renderer2D);
                break;
            }
            case 3: {
            }
            case 4: {
            }
            case 5: {
            }
            case 6: {
            }
            case 7: {
                this.drawPage(renderer2D);
                break;
            }
        }
        this.overlay.drawRise(renderer2D);
    }

    @Override
    public void onExit() {
        for (int i = 0; i < 3; ++i) {
            this.items[i].stop();
        }
    }
}
