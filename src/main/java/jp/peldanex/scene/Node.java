/*
 * Holds the state that drawable scene items share and drives their single animation. setAnimation
 * restarts the new animation, and each stepAnimation call passes the node to the animation's
 * update for one tick. Positions are relative to the parent, and getAbsolutePosition adds up the
 * chain. The anchor and alpha setters clamp their input, so animations writing out-of-range values
 * stay within range.
 */
package jp.peldanex.scene;

import jp.obverel.Point2;

/**
 * Base scene node with a position, alpha, anchor and rotation. It holds at most one animation,
 * stepped once per call to stepAnimation.
 */
public abstract class Node {

    protected Animation animation;

    // 0 sprite, 1 rect, 3 shape
    protected int type;

    protected Point2  posOffset = new Point2();
    protected Point2      pos = new Point2();

    protected int alpha;

    protected Node parent;

    protected boolean hidden;

    protected float anchorX;
    protected float anchorY;

    protected float rotation;

    public Node(int type) {
        this.type = type;
        this.parent = null;
        this.animation = null;
        this.rotation = 0.0f;
        setPosition(0, 0);
        // The anchor starts at 0, the top-left corner.
        setAnchor(0.0f, 0.0f);
        setAlpha(255);
        setHidden(false);
    }

    public void setRotation(float deg) {
        rotation = deg;
    }

    public void restartAnimation() {
        if (animation != null) {
            animation.restart();
        }
    }

    public void stepAnimation() {
        if (animation != null) {
            animation.update(this);
        }
    }

    /**
     * Drops the animation without any listener callback.
     */
    public void clearAnimation() {
        animation = null;
    }

    /**
     * Setting an animation also restarts it, which sets it running and makes it read its start
     * values from this node again.
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;
        restartAnimation();
    }

    public void setParent(Node node) {
        parent = node;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPosition(int x, int y) {
        pos.x = x;
        pos.y = y;
    }

    /**
     * Adds the parent's absolute position, found by walking up the chain, to this node's pos and
     * posOffset. A parent at (10, 5) and a child pos of (3, 4) give (13, 9).
     */
    public Point2 getAbsolutePosition() {

        Point2 absPos = new Point2();

        if (parent != null) {
            absPos.x += parent.getAbsolutePosition().x;
            absPos.y += parent.getAbsolutePosition().y;
        }

        absPos.x += pos.x + posOffset.x;
        absPos.y += pos.y + posOffset.y;

        return absPos;

    }

    Point2 getPosition() {
        return new Point2(pos);
    }

    public void setAnchor(float anchorX, float anchorY) {

        // Each axis is clamped to 0–1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (anchorX > 1.0f) {
            anchorX = 1.0f;
        }

        if (anchorY > 1.0f) {
            anchorY = 1.0f;
        }

        if (anchorY < 0.0f) {
            anchorY = 0.0f;
        }

        if (anchorX < 0.0f) {
            anchorX = 0.0f;
        }

        this.anchorX = anchorX;
        this.anchorY = anchorY;

    }

    public void setAlpha(int alpha) {

        // Clamped to 0–255, so 300 is stored as 255 and -5 as 0.
        if (alpha < 0) {
            alpha = 0;
        }

        if (alpha > 255) {
            alpha = 255;
        }

        this.alpha = alpha;

    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isHidden() {
        return hidden;
    }

    int getType() {
        return type;
    }

}
