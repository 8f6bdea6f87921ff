/*
 * Drives one animated, tappable marker made of three sprites: a frame, an offset cursor and a tile
 * picture chosen by mode, over an invisible button that covers the frame's area. setMode must come
 * before init, which clears the sprites, rebuilds both animation groups and picks images by mode;
 * moveTo then places everything from a top-left corner. Each update steps the animations and polls
 * the button. Button state 3 latches roundOver; other states swap the frame between its dimmed and
 * highlighted images. setPaused(true) stops both updating and drawing.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.SpriteNode;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.obverel.TouchInput;
import jp.raltator.Button;

public class GameScreen implements AnimationListener {

    /**
     * Indexed by mode, so mode must be 0..7.
     */
    private static final int[] tileIds = {241, 242, 243, 247, 244, 248, 246, 245};
    private boolean paused;
    private SpriteNode cursor;
    private SpriteNode highlight;
    private SpriteNode frame;
    private int mode;
    private GroupAnimation frameMesh;
    private GroupAnimation cursorRing;
    private FloatAnimation panel;
    private PointAnimation[] buttonSprites;
    private PointAnimation[] slots;
    private GameContext context;
    private int highlightTile;
    private int dimTile;
    /**
     * Hidden button used only for its touch area; draw never draws it.
     */
    private Button background;
    /**
     * Latched true by button state 3 and cleared only by init.
     */
    private boolean roundOver;

    public GameScreen(GameContext context)
    {
        background = new Button();
        frame = new SpriteNode();
        frameMesh = new GroupAnimation();
        panel = new FloatAnimation();
        buttonSprites = new PointAnimation[2];
        cursor = new SpriteNode();
        cursorRing = new GroupAnimation();
        slots = new PointAnimation[2];
        highlight = new SpriteNode();
        this.context = context;
        for (int i=0; i<2; i++) {
            buttonSprites[i] = new PointAnimation();
            slots[i] = new PointAnimation();
        }
    }
    private void resetRotation()
    {
        frame.setRotation(0.0f);
    }
    public void init()
    {
        ImageBank images = context.getTileAtlas();
        PositionTable metrics = context.getResources();
        Point2 tilePos = new Point2();
        roundOver = false;
        paused = false;
        Size size;
        // Clears the images and empties both animation groups first, so repeated init calls do not
        // keep adding animations to them.
        reset();
        panel.start(47, 352.0f);
        size = metrics.getSize(142);
        buttonSprites[0].start(24, size.width, size.height);
        size = metrics.getSize(141);
        buttonSprites[1].start(23, size.width, size.height);
        buttonSprites[1].setDelay(24);
        frameMesh.add(panel);
        frameMesh.add(buttonSprites[0]);
        frameMesh.add(buttonSprites[1]);
        frameMesh.setRepeatCount(-1);
        // The "mark" id lets onEnd recognise this group's end and reset the frame's rotation.
        frameMesh.setListener(this, "mark");

        int indexB = 0;
        // Mode 0 uses images 238 and 239 for the highlighted and dimmed frame; every other mode
        // uses 236 and 237.
        switch (mode){
            case 0:
                indexB = 238;
                highlightTile = 238;
                dimTile = 239;
                break;
            default:
                indexB = 236;
                highlightTile = 236;
                dimTile = 237;
                break;
        }
        frame.setImage(images.getImage(indexB));
        // size still holds metrics entry 141 from the second button animation, so the frame is
        // shown at that size; the cursor below likewise takes entry 143's size.
        frame.setDisplaySize(size.width, size.height);
        frame.setAnchor(0.5f, 0.5f);
        frame.setRotation(0.0f);
        frame.setAnimation(frameMesh);
        size = metrics.getSize(144);
        slots[0].start(24, size.width, size.height);
        size = metrics.getSize(143);
        slots[1].start(23, size.width, size.height);
        slots[1].setDelay(24);
        cursorRing.add(slots[0]);
        cursorRing.add(slots[1]);
        cursorRing.setRepeatCount(-1);
        cursor.setImage(images.getImage(240));
        cursor.setDisplaySize(size.width, size.height);
        cursor.setAnchor(0.5f, 0.5f);
        cursor.setAnimation(cursorRing);
        // Set the tile for showing.
        int tempIndex = tileIds[mode];
        highlight.setImage(images.getImage(tempIndex));
        highlight.setAnchor(0.5f, 0.5f);
        // Set background button.
        int sx = images.getImage(238).getWidth();
        int sy = images.getImage(238).getHeight();
        background.setSize(sx,sy);
        background.setHidden(true);
    }
    public void setMode(int value)
    {
        mode = value;
    }
    public void moveTo(int x, int y)
    {
        ImageBank images = context.getTileAtlas();
        PositionTable metrics = context.getResources();
        Point2 tilePos = new Point2();
        Point2 patternPos;
        // x and y are the top-left corner and the sprites are anchored at their centre, so half of
        // image 238's size is added: a width of 100 at x 20 puts the centre at 70.
        tilePos.x = (images.getImage(238).getWidth() >> 1) + x;
        tilePos.y = (images.getImage(238).getHeight() >> 1) + y;
        frame.setPosition(tilePos.x, tilePos.y);
        patternPos = metrics.getPoint(145);
        // The cursor sits at metrics point 145, taken as an offset from that centre, while the
        // button below is placed by its corner.
        cursor.setPosition(patternPos.x + tilePos.x, patternPos.y + tilePos.y);
        highlight.setPosition(tilePos.x, tilePos.y);
        background.setPosition(x,y);
    }
    public void onStart(Node node, String id)
    {
    }

    public void update(SceneHolder owner)
    {
        // While paused, animations stop advancing and touches are ignored.
        if (paused){
            return;
        }
        TouchInput state = owner.getState();
        ImageBank images = context.getTileAtlas();

        int index = 0;
        int focus = 0;
        Size size;

        cursor.stepAnimation();

        frame.stepAnimation();
        // Only the touch for background button.
        focus = background.resolveState(state);
        switch (focus){
            case 3:
                roundOver = true;
                break;
            default:        // Button states 1 and 2 show the dimmed frame, others the highlighted one.
                // The display size is saved before setImage and put back after it, so the swap
                // keeps the frame's current size.
                size = frame.getDisplaySize();
                if (focus == 1 || focus == 2)
                    index = dimTile;
                else
                    index = highlightTile;
                frame.setImage(images.getImage(index));
                frame.setDisplaySize(size.width, size.height);
                break;
        }
    }
    public void draw(Renderer2D graphics)
    {
        if (paused){
            return;
        }
        cursor.draw(graphics);
        frame.draw(graphics);
        highlight.draw(graphics);
    }
    public void setPaused(boolean value) {
        paused = value;
    }
    public void reset()
    {
        frame.clearImage();
        cursor.clearImage();
        highlight.clearImage();
        frameMesh.clear();
        cursorRing.clear();
    }

    public void onEnd(Node node, String id)
    {
        // Only the end of the frame group, tagged "mark" in init, resets the rotation; other ids
        // are ignored.
        if (id.equals("mark"))
            resetRotation();
    }
    public boolean isRoundOver() {
        return roundOver;
    }
}
