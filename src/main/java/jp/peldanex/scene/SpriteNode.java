/*
 * Draws a region of a texture for a node. The source rectangle picks the part of the texture, and
 * the display size sets how large it is drawn; setImage resets both to the whole texture. draw
 * picks one of three renderer calls: a rotation about the parent when the parent is rotated, a
 * plain or resized region draw shifted by the anchor when neither is rotated, and a scaled,
 * rotated draw otherwise. The node's alpha is set on the texture for the draw.
 */
package jp.peldanex.scene;

import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.Size;
import jp.obverel.Texture;

public class SpriteNode extends Node {

    private Texture image;
    private Rect sourceRect = new Rect();
    private Size displaySize = new Size();
    private int transform;

    public SpriteNode() {
        super(0);
        setImage(null);
        transform = 0;
    }

    public void setImage(Texture image) {

        if (image != null) {

            this.image = image;

            sourceRect.x = 0;
            sourceRect.y = 0;
            sourceRect.width = image.getWidth();
            sourceRect.height = image.getHeight();

            displaySize.width = image.getWidth();
            displaySize.height = image.getHeight();

        }
        else {

            // A null image keeps the old source rectangle and display size.
            this.image = image;

        }

    }

    public void clearImage() {
        image = null;
    }

    public void setSourceRect(int x, int y, int width, int height) {
        sourceRect.x = x;
        sourceRect.y = y;
        sourceRect.width = width;
        sourceRect.height = height;
    }

    public void setDisplaySize(int width, int height) {
        displaySize.width = width;
        displaySize.height = height;
    }

    public Texture getImage() {
        return image;
    }

    public Rect getSourceRect() {
        return new Rect(sourceRect);
    }

    public Size getDisplaySize() {
        return new Size(displaySize);
    }

    public void draw(Renderer2D g) {

        if (super.isHidden() || image == null) {
            return;
        }

        // The texture's alpha is changed for this draw, so its earlier value is kept here and put
        // back at the end.
        int prevAlpha = image.getAlpha();

        Point2 pos = super.getAbsolutePosition();

        int alpha = super.getAlpha();

        int x1 = pos.x;
        int y1 = pos.y;

        int sx = sourceRect.x;
        int sy = sourceRect.y;

        int dw = displaySize.width;
        int dh = displaySize.height;

        int sw = sourceRect.width;
        int sh = sourceRect.height;

        float parentRotation = 0.0f;

        if (parent != null) {
            parentRotation = parent.getRotation();
        }

        image.setAlpha(alpha);

        if (parentRotation != 0.0f) {

            // Scale compares the display size with the whole texture, not the source rectangle: a
            // display width of 128 on a 64-wide texture gives 2.0.
            float scaleX = (float) dw / image.getWidth();
            float scaleY = (float) dh / image.getHeight();

            // The parent's absolute position and rotation are passed along with the sprite's own
            // anchor and rotation.
            g.drawTextureRotated(image,
                    x1, y1, sx, sy, sw, sh,
                    super.anchorX, super.anchorY, super.rotation,
                    scaleX, scaleY,
                    parent.getAbsolutePosition().x, parent.getAbsolutePosition().y,
                    parentRotation);

        }
        else {

            if (super.rotation == 0.0f) {

                // The anchor is a fraction of the display size. With anchor 0.5 and width 64, x
                // moves left by 32.
                x1 -= (int) (dw * super.anchorX);
                y1 -= (int) (dh * super.anchorY);

                // The transform is set only for this draw and returned to 0 after it.
                g.setTransform(transform);

                // When the sizes are equal the region is drawn as it is; otherwise it is stretched
                // to the display size.
                if (dw == sw && dh == sh) {
                    g.drawTextureRegion(image, x1, y1, sx, sy, sw, sh);
                }
                else {
                    g.drawTextureSized(image, x1, y1, dw, dh, sx, sy, sw, sh);
                }

                g.setTransform(0);

            }
            else {

                float scaleX = (float) dw / image.getWidth();
                float scaleY = (float) dh / image.getHeight();

                g.drawTextureScaled(image, x1, y1, sx, sy, sw, sh, super.anchorX, super.anchorY, super.rotation, scaleX, scaleY);

            }

        }

        image.setAlpha(prevAlpha);

    }

}
