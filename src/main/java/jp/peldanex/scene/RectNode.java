/*
 * Draws a filled, coloured rectangle of the node's size at its absolute position, shifted by the
 * anchor and blended with the node's alpha. Hidden nodes draw nothing, and rotation is not used.
 */
package jp.peldanex.scene;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.Size;

public class RectNode extends Node {

    private Size size = new Size();
    private int red;
    private int green;
    private int blue;

    public RectNode() {
        super(1);
    }

    public void setSize(int width, int height) {
        size.width = width;
        size.height = height;
    }

    public Size getSize() {
        return new Size(size);
    }

    public void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void draw(Renderer2D g) {

        if (super.isHidden()) {
            return;
        }

        Point2 pos = super.getAbsolutePosition();

        int alpha = super.getAlpha();

        // The anchor fraction moves the rectangle left and up. Anchor 0.5 on width 40 moves it 20
        // pixels.
        int x = pos.x - (int) (super.getAnchorX() * size.width);
        int y = pos.y - (int) (super.getAnchorY() * size.height);

        // The colour is set on the renderer before the fill that uses it.
        g.setColorBytes(red, green, blue);

        g.fillRectAlpha(x, y, size.width, size.height, alpha);

    }

}
