/*
 * Acts on sprite nodes only. In phase 0, which start sets, it swaps the sprite's image on the tick
 * where elapsed reaches the duration. setImage then resets the source rectangle and display size
 * to that image. In any other phase it slides the sprite's source rectangle from an origin toward
 * a target, the same way LineAnimation moves a position, keeping the rectangle's width and height.
 */
package jp.peldanex.scene;

import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Texture;

public class PathAnimation extends Animation {

    private Point2 offset = new Point2();
    private Point2 target = new Point2();
    private Point2 origin = new Point2();

    private Texture image = null;

    private int mode;

    private double distance;
    private double unitY;
    private double unitX;

    private int phase;

    @Override
    void apply(Node node) {

        int elapsed = super.getCount() - super.getDelay();

        // phase 0 swaps the sprite image once the duration has passed
        if (phase == 0) {
            // With delay 3 and duration 5 the swap happens at count 8, the last applied tick
            // before the pass ends. A null image clears the sprite's image.
            if (elapsed == super.getDuration() && node.getType() == 0) {
                ((SpriteNode)node).setImage(image);
            }
        }
        else if (node.getType() == 0) {

            SpriteNode sprite = (SpriteNode) node;
            Rect r = sprite.getSourceRect();

            if (elapsed < 0 || elapsed > super.getDuration()) {
                return;
            }

            if (needsStart) {

                needsStart = false;

                if (super.isPingPong() || mode == 1 || needsCapture) {
                    needsCapture = false;
                    origin.x = r.x;
                    origin.y = r.y;
                }

                switch (mode) {
                case 0: // absolute
                    target.x = offset.x;
                    target.y = offset.y;
                    break;
                case 1: // relative
                    target.x = offset.x + origin.x;
                    target.y = offset.y + origin.y;
                    break;
                }

                // An origin equal to the target gives distance 0 and NaN unit values, which the
                // int casts below turn into a zero delta.
                distance = Math.sqrt((target.x - origin.x) * (target.x - origin.x) + (target.y - origin.y) * (target.y - origin.y));
                unitX = (target.x - origin.x) / distance;
                unitY = (target.y - origin.y) / distance;

            }

            int deltaX = 0, deltaY = 0;

            if (super.getEasing() == 0 || elapsed == super.getDuration()) {
                deltaX = (int) (unitX * ((distance / super.getDuration()) * elapsed));
                deltaY = (int) (unitY * (elapsed * (distance / super.getDuration())));
            }
            else {

                double sumX = 0, sumY = 0;
                double[] weights = super.computeWeights();
                double stepX, stepY;
                stepX = (distance / super.getDuration());
                stepY = (distance / super.getDuration());

                for (int i = 0; i < weights.length; i++) {
                    sumX += (unitX * weights[i]) * stepX;
                    sumY += (unitY * weights[i]) * stepY;
                }

                deltaX = (int)sumX;
                deltaY = (int)sumY;

            }

            int x, y;

            if (! super.isReversed()) {
                x = deltaX + origin.x;
                y = deltaY + origin.y;
            }
            else {
                x = target.x - deltaX;
                y = target.y - deltaY;
            }

            // Only the rectangle's corner moves; its width and height are written back unchanged.
            sprite.setSourceRect(x, y, r.width, r.height);

        }

    }

    public void start(int ticks, Texture image) {

        super.setDuration(ticks);

        // Selects the image swap; the offset and mode are left as they were.
        phase = 0;

        this.image = image;

    }

    public void clearImage() {
        image = null;
    }

}
