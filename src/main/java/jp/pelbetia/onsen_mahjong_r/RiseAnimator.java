/*
 * Plays a touch effect of sprites centered on the first pointer, and the pointer's state picks the
 * mode each frame. State 1 places three sprites on looping animations. State 2 keeps them on the
 * pointer and steps and shows them once eleven frames of state 2 have passed. State 3 moves all
 * four sprites onto one-shot animations, which run until the "TouchOut" listener stops them.
 * loadImages must run before handleInput and drawRise, because it sets the images, sizes and
 * animation groups that the start methods use. handleInput is meant to run each frame before
 * drawRise.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.SpriteNode;

public class RiseAnimator implements AnimationListener {

    /**
     * Each mode constant is also the pointer state that selects it in handleInput; state falls
     * back to 0 when none matches.
     */
    private static final int MODE_RISE = 1;
    private static final int MODE_BOUNCE = 2;
    private static final int MODE_DROP = 3;

    /**
     * The last mode chosen; drawRise reads it to apply the bounce drawing rule.
     */
    private int state;
    /**
     * Set by startFall and cleared by startRise or by the "TouchOut" end; it gates both
     * stepSprites and the four-sprite drawing.
     */
    private boolean animating;

    /**
     * True while the hold counter runs; it turns false once bounceFrames passes 10, and from then
     * on the bounce sprites step and draw.
     */
    private boolean bounceDone;
    private int bounceFrames;

    /**
     * One entry per rise sprite, in the order imageA, imageB, imageD; groupsA[i] holds tilesA[i]
     * and shadowsA[i].
     */
    private PointAnimation[] tilesA;
    private IntAnimation[] shadowsA;
    private GroupAnimation[] groupsA;

    /**
     * Even indices form the first stage and odd indices the second; groupsB[i] takes indices 2i
     * and 2i+1 for imageA, imageB, imageC and imageD.
     */
    private PointAnimation[] tilesB;
    private IntAnimation[] shadowsB;
    private GroupAnimation[] groupsB;

    /**
     * Replaced by the first pointer's position on every frame that selects a mode.
     */
    private Point2 center;
    /**
     * Natural sizes of images 500, 501 and 502, filled once in loadImages; posB sizes both imageB
     * and imageC.
     */
    private Size posA;
    private Size posB;
    private Size posC;

    private SpriteNode imageA;
    private SpriteNode imageB;
    private SpriteNode imageC;
    private SpriteNode imageD;

    private boolean firstLoad;

    public RiseAnimator() {

        tilesA = new PointAnimation[3];
        shadowsA = new IntAnimation[3];
        groupsA = new GroupAnimation[3];
        tilesB = new PointAnimation[8];
        shadowsB = new IntAnimation[8];
        groupsB = new GroupAnimation[4];
        center = new Point2();
        posA = new Size();
        posB = new Size();
        posC = new Size();
        imageA = new SpriteNode();
        imageB = new SpriteNode();
        imageC = new SpriteNode();
        imageD = new SpriteNode();

        for (int i = 0; i < 3; i++) {
            tilesA[i] = new PointAnimation();
            shadowsA[i] = new IntAnimation();
            groupsA[i] = new GroupAnimation();
        }
        for (int i = 0; i < 8; i++) {
            tilesB[i] = new PointAnimation();
            shadowsB[i] = new IntAnimation();
        }
        for (int i = 0; i < 4; i++) {
            groupsB[i] = new GroupAnimation();
        }

        firstLoad = true;
    }

    /**
     * imageC is cleared here but gets no animation, and the bounce drawing rule leaves it out.
     * Scaled sizes are truncated: a posB of 45x45 gives 1.5 × 45 = 67.5, so 67x67. Setting
     * animating to false stops any drop still running, and the counter reset makes the state-2
     * hold start from zero.
     */
    private void startRise() {
        imageA.clearAnimation();
        imageB.clearAnimation();
        imageC.clearAnimation();
        imageD.clearAnimation();

        imageA.setPosition(center.x, center.y);
        imageA.setDisplaySize(posA.width, posA.height);
        imageA.setAlpha(127);
        imageA.setAnimation(groupsA[0]);

        imageB.setPosition(center.x, center.y);
        imageB.setDisplaySize((int)(posB.width * 1.5f), (int)(posB
                .height * 1.5f));
        imageB.setAlpha(127);
        imageB.setAnimation(groupsA[1]);

        imageD.setPosition(center.x, center.y);
        imageD.setDisplaySize((int)(posC.width * 1.5f), (int)(posC
                .height * 1.5f));
        imageD.setAlpha(127);
        imageD.setAnimation(groupsA[2]);

        animating = false;
        bounceFrames = 0;
        bounceDone = true;
    }

    /**
     * The sprites follow the pointer on every call. During the hold, bounceFrames reaches 11 on
     * the eleventh call and flips bounceDone, so stepping begins on the twelfth call; drawing
     * already starts after the eleventh.
     */
    private void updateBounce() {
        imageA.setPosition(center.x, center.y);
        imageB.setPosition(center.x, center.y);
        imageD.setPosition(center.x, center.y);

        if (bounceDone) {
            bounceFrames++;
            if (bounceFrames > 10) {
                bounceDone = false;
            }
        } else {
            imageA.stepAnimation();
            imageB.stepAnimation();
            imageD.stepAnimation();
        }
    }

    /**
     * All four sprites restart from shrunken or enlarged sizes, for example 0.5 × posA, before
     * groupsB drives them. Setting animating here lets handleInput step them in this same frame.
     */
    private void startFall() {
        imageA.clearAnimation();
        imageB.clearAnimation();
        imageC.clearAnimation();
        imageD.clearAnimation();

        imageA.setPosition(center.x, center.y);
        imageA.setDisplaySize((int)(posA.width * 0.5f), (int)(posA.height * 0.5f));
        imageA.setAlpha(127);
        imageA.setAnimation(groupsB[0]);

        imageB.setPosition(center.x, center.y);
        imageB.setDisplaySize((int)(posB.width * 1.2f), (int)(posB.height * 1.2f));
        imageB.setAlpha(127);
        imageB.setAnimation(groupsB[1]);

        imageC.setPosition(center.x, center.y);
        imageC.setDisplaySize((int)(posB.width * 0.4f), (int)(posB.height * 0.4f));
        imageC.setAlpha(127);
        imageC.setAnimation(groupsB[2]);

        imageD.setPosition(center.x, center.y);
        imageD.setDisplaySize((int)(posC.width * 0.5f), (int)(posC.height * 0.5f));
        imageD.setAlpha(127);
        imageD.setAnimation(groupsB[3]);

        animating = true;
    }

    private void stepSprites() {
        imageA.stepAnimation();
        imageB.stepAnimation();
        imageC.stepAnimation();
        imageD.stepAnimation();
    }

    @Override
    public void onStart(Node node, String tag) {
    }

    /**
     * The only tag registered is "TouchOut", on shadowsB[7] in imageD's second stage; its end
     * stops both stepping and the four-sprite drawing.
     */
    @Override
    public void onEnd(Node node, String tag) {
        if (tag.equals("TouchOut")) {
            animating = false;
        }
    }

    public void handleInput(SceneHolder holder) {
        TouchInput input = holder.getState();

        // If no mode matches, state drops to 0, but a drop that is already running keeps stepping,
        // because animating is tracked separately.
        int pointerState = input.getPointerState(0);
        if (pointerState == MODE_RISE) {
            center = input.getPointerPosition(0);
            state = MODE_RISE;
            startRise();
        } else if (pointerState == MODE_BOUNCE) {
            center = input.getPointerPosition(0);
            state = MODE_BOUNCE;
            updateBounce();
        } else if (pointerState == MODE_DROP) {
            center = input.getPointerPosition(0);
            state = MODE_DROP;
            startFall();
        } else {
            state = 0;
        }

        if (animating) {
            stepSprites();
        }
    }

    /**
     * In state 2 only imageA, imageB and imageD are drawn, and only after the hold. In any other
     * state all four are drawn while a drop runs, even when the pointer reports no mode.
     */
    public void drawRise(Renderer2D r) {
        if (state == MODE_BOUNCE) {
            if (!bounceDone) {
                imageA.draw(r);
                imageB.draw(r);
                imageD.draw(r);
            }
        } else if (animating) {
            imageA.draw(r);
            imageB.draw(r);
            imageC.draw(r);
            imageD.draw(r);
        }
    }

    public void loadImages(ImageBank images) {
        // These resets run on every call. The image and animation setup below runs only the first
        // time, so later calls do not add the animations to the groups a second time.
        state = 0;
        animating = false;
        bounceDone = true;
        bounceFrames = 0;

        if (firstLoad) {
            {
                imageA.setImage(images.getImage(500));
                imageA.setAnchor(0.5f, 0.5f);
                posA.width = images.getImage(500).getWidth();
                posA.height = images.getImage(500).getHeight();
            }
            {
                imageB.setImage(images.getImage(501));
                imageB.setAnchor(0.5f, 0.5f);
                posB.width = images.getImage(501).getWidth();
                posB.height = images.getImage(501).getHeight();
            }
            {
                imageC.setImage(images.getImage(501));
                imageC.setAnchor(0.5f, 0.5f);
            }
            {
                imageD.setImage(images.getImage(502));
                imageD.setAnchor(0.5f, 0.5f);
                posC.width = images.getImage(502).getWidth();
                posC.height = images.getImage(502).getHeight();
            }

            // All three looping pairs share the first argument 15 and send the IntAnimation to 0;
            // for example, a posA of 40x40 gives a target of 60x60 here.
            tilesA[0].start(15, (int)(posA.width * 1.5f), (int)(posA.height * 1.5f));
            tilesA[0].setRepeatCount(-1);
            shadowsA[0].start(15, 0);
            shadowsA[0].setRepeatCount(-1);
            tilesA[1].start(15, (int)(posB.width * 0.8f), (int)(posB.height * 0.8f));
            tilesA[1].setRepeatCount(-1);
            shadowsA[1].start(15, 0);
            shadowsA[1].setRepeatCount(-1);
            tilesA[2].start(15, (int)(posC.width * 0.8f), (int)(posC.height * 0.8f));
            tilesA[2].setRepeatCount(-1);
            shadowsA[2].start(15, 0);
            shadowsA[2].setRepeatCount(-1);
            for (int i = 0; i < 3; i++) {
                groupsA[i].add(tilesA[i]);
                groupsA[i].add(shadowsA[i]);
            }

            // First-stage entries have first argument 3 and delay 0, and second-stage entries have
            // delay 3. The second stage therefore begins as the first one ends, provided that
            // argument is a frame count.
            tilesB[0].start(3, posA.width, posA.height);
            tilesB[0].setDelay(0);
            shadowsB[0].start(3, 255);
            shadowsB[0].setDelay(0);
            tilesB[2].start(3, posB.width, posB.height);
            tilesB[2].setDelay(0);
            shadowsB[2].start(3, 178);
            shadowsB[2].setDelay(0);
            tilesB[4].start(3, posB.width, posB.height);
            tilesB[4].setDelay(0);
            shadowsB[4].start(3, 178);
            shadowsB[4].setDelay(0);
            tilesB[6].start(3, posC.width, posC.height);
            tilesB[6].setDelay(0);
            shadowsB[6].start(3, 178);
            shadowsB[6].setDelay(0);

            tilesB[1].start(7, posA.width, posA.height);
            tilesB[1].setDelay(3);
            shadowsB[1].start(7, 0);
            shadowsB[1].setDelay(3);
            tilesB[3].start(7, (int)(posB.width * 0.8f), (int)(posB.height * 0.8f));
            tilesB[3].setDelay(3);
            shadowsB[3].start(7, 0);
            shadowsB[3].setDelay(3);
            tilesB[5].start(7, (int)(posB.width * 1.5f), (int)(posB.height *1.5f));
            tilesB[5].setDelay(3);
            shadowsB[5].start(7, 0);
            shadowsB[5].setDelay(3);
            tilesB[7].start(7, (int)(posC.width * 0.9f), (int)(posC.height * 0.9f));
            tilesB[7].setDelay(3);
            shadowsB[7].start(7, 0);
            shadowsB[7].setDelay(3);
            shadowsB[7].setListener(this, "TouchOut");
            // For example, i = 2 gives imageC's group tilesB[4], tilesB[5], shadowsB[4] and
            // shadowsB[5], which run from full posB to 1.5 × posB.
            for (int i = 0; i < 4; i++) {
                groupsB[i].add(tilesB[i * 2]);
                groupsB[i].add(tilesB[i * 2 + 1]);
                groupsB[i].add(shadowsB[i * 2]);
                groupsB[i].add(shadowsB[i * 2 + 1]);
            }
            firstLoad = false;
        }
    }
}
