package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TextRenderer;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.SpriteNode;
import jp.raltator.Button;

/**
 * Panel that offers one button when buttonLayout is 0 and two otherwise, slides in, waits for a tap,
 * slides out and then reports the choice through getResult.
 */
public class SeatScene implements AnimationListener {
    /**
     * The state only moves forward: 0 leaves for 1 when the "fade_in" animation ends, 1 leaves for
     * 2 on a tap, and 2 is never left.
     */
    private int state;                         // 0=fade-in, 1=waiting, 2=fade-out
    private int buttonLayout;
    private int result;
    private int selection;
    private boolean finished;
    private boolean confirmed;
    private int lineCount;
    /**
     * Ten slots, so setup fails with an index error if count is above 10.
     */
    private String[] labels = new String[10];
    private Button[] items = new Button[3];
    private SpriteNode animator = new SpriteNode();
    private LineAnimation fadeEffect = new LineAnimation();
    private GameContext game;

    public SeatScene(GameContext game) {
        this.game = game;
        for (int i = 0; i < 3; i++) {
            items[i] = new Button();
        }
    }

    /*
     * Switches to the given state and starts its fade animation, if it has one.
     */
    private void changeState(int state) {
        this.state = state;
        switch (this.state) {
        case 0:
            startFadeIn();
            break;
        case 2:
            startFadeOut();
            break;
        }
    }

    /*
     * Enters the waiting (input) state.
     */
    private void enterWaitingState() {
        changeState(1);
    }

    /*
     * Advances the fade-in animation.
     */
    private void handleFadeIn(SceneHolder holder) {
        animator.stepAnimation();
    }

    /**
     * result stays 0 until the slide-out has ended, so a caller polling getResult sees the choice
     * only after the panel has left.
     */
    private void finishFadeOut() {
        result = selection;
    }

    /*
     * Stores the chosen button (1-3) and starts the fade-out.
     */
    private void handleChoice(SceneHolder holder) {
        TouchInput touch = holder.getState();
        // A disabled button is still resolved here, and more than one tap in the same frame lets
        // the last match overwrite selection and restart the fade-out.
        for (int i = 0; i < 3; i++) {
            if (items[i].resolveState(touch) == 3) {
                switch (i) {
                case 0:
                    selection = 1;
                    break;
                case 1:
                    selection = 2;
                    break;
                case 2:
                    selection = 3;
                    break;
                }
                changeState(2);
            }
        }
    }

    /*
     * Moves the panel towards its resting position.
     */
    private void startFadeIn() {
        // Both slides reuse the single fadeEffect and listener, so at most one of them is ever
        // running.
        Point2 pos = game.getResources().getPoint(135);
        fadeEffect.start(10, pos.x, pos.y);
        fadeEffect.setEasing(2);
        fadeEffect.setListener(this, "fade_in");
        animator.setAnimation(fadeEffect);
    }

    /*
     * Advances the fade-out animation.
     */
    private void handleFadeOut(SceneHolder holder) {
        animator.stepAnimation();
    }

    /*
     * Moves the panel out to x = 800.
     */
    private void startFadeOut() {
        // The fade-out starts from wherever the panel is and ends at the stored y with x moved to
        // 800.
        Point2 pos = game.getResources().getPoint(135);
        pos.x = 800;
        fadeEffect.start(10, pos.x, pos.y);
        fadeEffect.setEasing(1);
        fadeEffect.setListener(this, "fade_out");
        animator.setAnimation(fadeEffect);
    }

    /*
     * The chosen button (1-3) once the fade-out has finished, otherwise 0.
     */
    public int getResult() {
        return result;
    }

    /*
     * Stores the labels and buttonLayout, loads the button images and starts the
     * fade-in.
     */
    public void setup(int buttonLayout, String[] labels, int count) {
        ImageBank tileAtlas = game.getTileAtlas();
        PositionTable resources = game.getResources();
        // Only the first count labels are copied, so slots from an earlier setup with a larger
        // count stay but are not drawn, because draw loops to lineCount.
        for (int i = 0; i < count; i++) {
            this.labels[i] = labels[i];
        }
        this.lineCount = count;
        this.buttonLayout = buttonLayout;
        // Clears the previous choice so a reused panel does not report a stale result.
        result = 0;
        finished = false;
        confirmed = false;
        int[] firstIds = { 505, 509, 503 };
        int[] secondIds = { 506, 510, 504 };
        for (int i = 0; i < 3; i++) {
            int firstId = firstIds[i];
            items[i].setNormalImage(tileAtlas.getImage(firstId));
            int secondId = secondIds[i];
            items[i].setPressedImage(tileAtlas.getImage(secondId));
        }
        // Layout 0 gets only button 0; every other layout gets buttons 1 and 2, which matches the
        // buttons that draw positions and shows.
        if (buttonLayout == 0) {
            items[0].setEnabled(true);
            items[1].setEnabled(false);
            items[2].setEnabled(false);
        } else {
            items[1].setEnabled(true);
            items[2].setEnabled(true);
            items[0].setEnabled(false);
        }
        Point2 pos = resources.getPoint(135);
        // The panel starts at x = 800, so the fade-in slides it in from the same place the
        // fade-out sends it.
        pos.x = 800;
        animator.setImage(tileAtlas.getImage(508));
        animator.setPosition(pos.x, pos.y);
        changeState(0);
    }

    @Override
    public void onStart(Node node, String name) {
    }

    /*
     * Hands the frame to the handler of the current state.
     */
    public void handleEvent(SceneHolder holder) {
        switch (state) {
        case 0:
            handleFadeIn(holder);
            break;
        case 1:
            handleChoice(holder);
            break;
        case 2:
            handleFadeOut(holder);
            break;
        }
    }

    /*
     * Draws the panel, its centred labels and the buttons for the buttonLayout.
     */
    public void draw(Renderer2D renderer) {
        game.getTileAtlas();
        PositionTable resources = game.getResources();
        TextRenderer text = game.getTextRenderer();
        animator.draw(renderer);
        // Labels and buttons are offset by the panel's current position so they move with it
        // during both slides.
        Point2 offset = animator.getAbsolutePosition();
        Point2 pos = resources.getPoint(136);
        pos.x += offset.x;
        pos.y += offset.y;
        renderer.setColorBytes(255, 255, 255);
        for (int i = 0; i < lineCount; i++) {
            // Centres each label in a box 20 glyphs wide; >> binds looser than -, so the whole
            // difference is halved. Example: glyph size 16 and text width 100 give (320 - 100) / 2
            // = 110.
            int x = pos.x + (text.getGlyphSize() * 20 - text
                    .measureText(labels[i]) >> 1);
            renderer.drawString(labels[i], x, pos.y);
            pos.y += resources.getY(137);
        }
        if (buttonLayout == 0) {
            Point2 pos3 = resources.getPoint(138);
            pos3.x += offset.x;
            pos3.y += offset.y;
            items[0].setPosition(pos3.x, pos3.y);
            items[0].draw(renderer);
        } else {
            Point2 pos3 = resources.getPoint(139);
            pos3.x += offset.x;
            pos3.y += offset.y;
            items[1].setPosition(pos3.x, pos3.y);
            items[1].draw(renderer);
            Point2 pos4 = resources.getPoint(140);
            pos4.x += offset.x;
            pos4.y += offset.y;
            items[2].setPosition(pos4.x, pos4.y);
            items[2].draw(renderer);
        }
    }

    /*
     * End-of-animation callback: dispatches to the named effect's transition.
     */
    @Override
    public void onEnd(Node node, String name) {
        // The names must match those passed to setListener in startFadeIn and startFadeOut; any
        // other name is ignored.
        if (name.equals("fade_in")) {
            enterWaitingState();
        } else if (name.equals("fade_out")) {
            finishFadeOut();
        }
    }
}
