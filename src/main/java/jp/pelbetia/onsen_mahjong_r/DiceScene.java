/*
 * Plays a two-die animation and then shows each die's rolled face with a companion sprite per die.
 * The constructor allocates every sprite and animation object once. setup() clears them through
 * reset(), refills each die's group with a looping sub-group plus three timed move and resize
 * steps, and gives each companion its own three-step group. When a die's group reports its end
 * through onEnd, showDiceFinish swaps in the face image for that die's value from the game table
 * and hides its companion. update() steps all four sprites and counts frames, and draw() renders
 * them, so setup() must run before either.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.Size;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PathAnimation;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.SpriteNode;
import jp.fendatia.core.MahjongTable;

public class DiceScene implements AnimationListener
{
    /**
     * Set by update() once more than 50 updates have run since setup(); runToCompletion and isDone
     * read it.
     */
    private boolean done;
    private int frameCount;
    /**
     * Turned on only when die 0's group ends; draw() then adds the extra image before drawing the
     * sprites.
     */
    private boolean diceShown;
    private SpriteNode diceTops[] = new SpriteNode[2];
    private GroupAnimation handGroups[] = new GroupAnimation[2];
    private GroupAnimation handSides[] = new GroupAnimation[2];
    /**
     * Nine path steps per die are allocated and cleared by reset(), while setup() starts and adds
     * the first eight.
     */
    private PathAnimation handTiles[][] = new PathAnimation[2][9];
    private LineAnimation meldTiles[][] = new LineAnimation[2][3];
    private PointAnimation meldLabels[][] = new PointAnimation[2][3];
    private SpriteNode discardTops[] = new SpriteNode[2];
    private GroupAnimation discardGroups[] = new GroupAnimation[2];
    private IntAnimation discardTiles[][] = new IntAnimation[2][3];
    private LineAnimation discardMelds[][] = new LineAnimation[2][3];
    private PointAnimation discardLabels[][] = new PointAnimation[2][3];
    private GameLogic game;
    private GameContext provider;

    /**
     * Creates every node up front, so setup() and reset() only restart and clear these objects and
     * never allocate new ones.
     */
    public DiceScene(GameLogic logic, GameContext context)
    {
        int i1;
        int j1;

        game = logic;
        provider = context;
        i1 = 0;
        while (i1 < 2)
        {
            diceTops[i1] = new SpriteNode();
            handGroups[i1] = new GroupAnimation();
            handSides[i1] = new GroupAnimation();
            j1 = 0;
            while (j1 < 9)
            {
                handTiles[i1][j1] = new PathAnimation();
                j1++;
            }
            j1 = 0;
            while (j1 < 3)
            {
                meldTiles[i1][j1] = new LineAnimation();
                meldLabels[i1][j1] = new PointAnimation();
                j1++;
            }
            i1++;
        }

        i1 = 0;
        while (i1 < 2)
        {
            discardTops[i1] = new SpriteNode();
            discardGroups[i1] = new GroupAnimation();
            j1 = 0;
            while (j1 < 3)
            {
                discardTiles[i1][j1] = new IntAnimation();
                discardMelds[i1][j1] = new LineAnimation();
                discardLabels[i1][j1] = new PointAnimation();
                j1++;
            }
            i1++;
        }
        return;
    }

    private void showDiceFinish(int i)
    {
        ImageBank tilespriteprovider = provider.getTileAtlas();
        PositionTable resourceprovider = provider.getResources();
        // The face image index is the die value + 248 after the - 1 below; a value of 3 gives j =
        // 252 and image 251.
        int j = game.getTable().getDice(i) + 249;
        // Clearing the animation first means no further group steps run on this sprite once the
        // face is placed.
        diceTops[i].clearAnimation();
        diceTops[i].setImage(tilespriteprovider.getImage(j - 1));
        discardTops[i].setHidden(true);
        // Die i is shifted in x by getX(226) times i, the same offset setup() adds to each die's
        // move targets.
        Point2 point = resourceprovider.getPoint(225);
        point.x += resourceprovider.getX(226) * i;
        diceTops[i].setPosition(point.x, point.y);
        // Only die 0's finish enables the extra drawing, whether or not die 1 has finished yet.
        if (i == 0)
        {
            diceShown = true;
        }
    }

    public void setup()
    {
        ImageBank tilespriteprovider = provider.getTileAtlas();
        PositionTable resourceprovider = provider.getResources();
        MahjongTable dt = game.getTable();
        Point2 point1 = new Point2();
        Size size1 = new Size();
        dt.getDice(0);
        dt.getDice(1);
        frameCount = 0;
        done = false;
        diceShown = false;
        // reset() runs first so each group is cleared before setup() adds its children again;
        // otherwise a second setup() would append the steps a second time.
        reset();

        String dice_findish[] = {"dice_finish0", "dice_finish1"};
        int listen_dt[] = {15, 8, 7};
        int hand_pos[] = {222, 223, 224};
        int egging_hand[] = {1, 0, 0};
        int rightside[] = {228, 229, 230};
        for (int i = 0; i < 2; i++)
        {
            int start = 0;
            // Each die's looping sub-group gets eight path steps, j = 0 to 7, using images 265 to
            // 272.
            for (int j = 0; j < 8; j++) {
                handTiles[i][j].start(j, tilespriteprovider.getImage(265 + j));
                handSides[i].add(handTiles[i][j]);
            }
            handGroups[i].add(handSides[i]);
            handSides[i].setRepeatCount(-1);
            // The three steps run one after another because each delay is the sum of the earlier
            // durations: 15, 8 and 7 give delays 0, 15 and 23, or 30 in all before the group's own
            // delay.
            for (int k = 0; k < 3; k++) {
                point1 = resourceprovider.getPoint(hand_pos[k]);
                point1.x += resourceprovider.getX(226) * i;
                meldTiles[i][k].start(listen_dt[k], point1.x, point1.y);
                meldTiles[i][k].setDelay(start);
                meldTiles[i][k].setEasing(egging_hand[k]);
                // After this loop, size1 holds the size from entry 230, the last step's size, and
                // it is reused below as the die sprite's display size.
                size1 = resourceprovider.getSize(rightside[k]);
                meldLabels[i][k].start(listen_dt[k], size1.width, size1.height);
                meldLabels[i][k].setDelay(start);
                handGroups[i].add(meldTiles[i][k]);
                handGroups[i].add(meldLabels[i][k]);
                start += listen_dt[k];
            }
            // Both delays are set on every pass, which leaves die 0's group with delay 12 and die
            // 1's with 10.
            handGroups[0].setDelay(12);
            handGroups[1].setDelay(10);
            // onEnd compares against this key to pick which die to finish.
            handGroups[i].setListener(this, dice_findish[i]);

            Point2 point = resourceprovider.getPoint(221);
            diceTops[i].setPosition(point.x, point.y);
            diceTops[i].setDisplaySize(size1.width, size1.height);
            diceTops[i].setAnchor(0.5F, 0.5F);
            diceTops[i].setAnimation(handGroups[i]);
        }

        int _dt[] = {15, 8, 7};
        int _m[] = {127, 25, 127};
        int _n[] = {232, 233, 234};
        int _k[] = {1, 2, 1};
        int _l[] = {237, 238, 239};
        for (int i = 0; i < 2; i++)
        {
            int start = 0;
            // Companion steps use the same 15, 8, 7 timing as the dice, with delays 0, 15 and 23,
            // but index 1's move targets are shifted by getX(235) rather than getX(226).
            for (int j = 0; j < 3; j++) {
                discardTiles[i][j].start(_dt[j], _m[j]);
                discardTiles[i][j].setDelay(start);
                point1 = resourceprovider.getPoint(_n[j]);
                point1.x += resourceprovider.getX(235) * i;
                discardMelds[i][j].start(_dt[j], point1.x, point1.y);
                discardMelds[i][j].setDelay(start);
                discardMelds[i][j].setEasing(_k[j]);
                Size size2 = resourceprovider.getSize(_l[j]);
                discardLabels[i][j].start(_dt[j], size2.width, size2.height);
                discardLabels[i][j].setDelay(start);
                discardGroups[i].add(discardTiles[i][j]);
                discardGroups[i].add(discardMelds[i][j]);
                discardGroups[i].add(discardLabels[i][j]);
                start += _dt[j];
            }
            discardGroups[0].setDelay(12);
            discardGroups[1].setDelay(10);
            Point2 point = resourceprovider.getPoint(231);
            resourceprovider.getSize(236);
            Size size = resourceprovider.getSize(236);
            // Every companion uses image 274 and starts at alpha 0 but not hidden; showDiceFinish
            // hides it when its die finishes.
            discardTops[i].setImage(tilespriteprovider.getImage(274));
            discardTops[i].setPosition(point.x, point.y);
            discardTops[i].setDisplaySize(size.width, size.height);
            discardTops[i].setAnchor(0.5F, 0.5F);
            discardTops[i].setAlpha(0);
            discardTops[i].setHidden(false);
            discardTops[i].setAnimation(discardGroups[i]);
        }
    }

    @Override
	public void onStart(Node node, String string)
    {
    }

    public void draw(Renderer2D graphics)
    {
        // Image 371 goes at point 240 plus the per-die x offset, and only after die 0 has
        // finished.
        if (diceShown)
        {
            ImageBank tilespriteprovider = provider.getTileAtlas();
            PositionTable resourceprovider = provider.getResources();
            int i = 0;
            while (i < 2)
            {
                Point2 point = resourceprovider.getPoint(240);
                point.x += resourceprovider.getX(226) * i;
                graphics.drawTexture(tilespriteprovider.getImage(371), point.x, point.y);
                i++;
            }
        }
        // Companions are drawn before dice, so each die is painted over its companion where they
        // overlap.
        int i = 0;
        while (i < 2)
        {
            discardTops[i].draw(graphics);
            diceTops[i].draw(graphics);
            i++;
        }
    }

    /**
     * The move, resize, int and discard step objects are not cleared here; setup() restarts them
     * with start().
     */
    public void reset()
    {
        int i = 0;
        while (i < 2)
        {
            diceTops[i].clearImage();
            handGroups[i].clear();
            handSides[i].clear();
            int j = 0;
            while (j < 9)
            {
                handTiles[i][j].clearImage();
                j++;
            }
            i++;
        }
        i = 0;
        while (i < 2)
        {
            discardTops[i].clearImage();
            discardGroups[i].clear();
            i++;
        }
    }

    @Override
	public void onEnd(Node node, String string)
    {
        // Keys other than the two registered in setup() are ignored.
        if (string.equals("dice_finish0"))
        {
            showDiceFinish(0);
        } else if (string.equals("dice_finish1"))
        {
            showDiceFinish(1);
        }
    }

    public void update()
    {
        int i = 0;
        while (i < 2)
        {
            diceTops[i].stepAnimation();
            discardTops[i].stepAnimation();
            i++;
        }
        // done becomes true on the 51st update after setup(), whether or not either group has
        // ended.
        frameCount += 1;
        if (frameCount > 50)
        {
            done = true;
        }
    }
    
    /**
     * ダイス演出が終わるまで update() を繰り返す。
     */
    public void runToCompletion()
    {
        // The do-while runs update() at least once, even when done is already true, and never
        // calls draw().
        do
        {
            update();
        }
        while (!done);
    }

    public boolean isDone()
    {
        return done;
    }
}
