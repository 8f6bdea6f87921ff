/*
 * Resizes a sprite's display size or a rect node's size from a start size toward an end size over
 * the duration, straight or eased. Each applied tick reads the current size from the node,
 * overwrites its width and height, and writes it back through the node's setter. Nodes of any
 * other type are left alone.
 */
package jp.peldanex.scene;

import jp.obverel.Size;

public class PointAnimation extends Animation {

    private Size target = new Size();
    private Size end = new Size();
    private Size start = new Size();

    private int mode;

    @Override
    void apply(Node node) {

        // Type 2 is skipped. Other types besides 0 and 1 have no size here and are skipped
        // further on.
        if (node.getType() == 2) {
            return;
        }

        int elapsed = super.getCount() - super.getDelay();

        Size size;

        switch (node.getType()) {
        case 0:
            size = ((SpriteNode)node).getDisplaySize();
            break;
        case 1:
            size = ((RectNode)node).getSize();
            break;
        default:
            return;
        }

        if (elapsed < 0 || elapsed > super.getDuration()) {
            return;
        }

        if (needsStart) {

            needsStart = false;

            // Relative mode and ping-pong read a new start size each pass; absolute mode keeps the
            // first one until restart.
            if (super.isPingPong() || mode == 1 || needsCapture) {
                needsCapture = false;
                start.width = size.width;
                start.height = size.height;
            }

            switch (mode) {
            case 0: // absolute
                this.end.width = target.width;
                this.end.height = target.height;
                break;
            case 1: // relative
                this.end.width = target.width + start.width;
                this.end.height = target.height + start.height;
                break;
            default:
                break;
            }

        }

        int deltaWidth = 0, deltaHeight = 0;

        if (super.getEasing() == 0 || elapsed == super.getDuration()) {
            // Start 100 × 50, an absolute target of 200 × 50, duration 4 and elapsed 1 give a
            // width delta of 100 × 1 / 4 = 25, so the size becomes 125 × 50.
            deltaWidth = ((end.width - start.width) * elapsed) / super.getDuration();
            deltaHeight = ((end.height - start.height) * elapsed) / super.getDuration();
        }
        else {

            double sumX = 0, sumY = 0;
            double[] weights = super.computeWeights();
            double stepX, stepY;
            stepX = ((double)(this.end.width - this.start.width)) / super.getDuration();
            stepY = ((double)(this.end.height - this.start.height)) / super.getDuration();

            for (int i = 0; i < weights.length; i++) {
                sumX += weights[i] * stepX;
                sumY += weights[i] * stepY;
            }

            // Both sums are truncated toward zero before use.
            deltaWidth = (int)sumX;
            deltaHeight = (int)sumY;

        }

        // Reversed halves count back from the end: with the same numbers, elapsed 1 gives a width
        // of 200 - 25 = 175.
        if (! super.isReversed()) {
            size.width = deltaWidth + start.width;
            size.height = deltaHeight + start.height;
        }
        else {
            size.width = end.width - deltaWidth;
            size.height = end.height - deltaHeight;
        }

        switch (node.getType()) {
        case 0:
            ((SpriteNode)node).setDisplaySize(size.width, size.height);
            break;
        case 1:
            ((RectNode)node).setSize(size.width, size.height);
            break;
        default:
            break;
        }

    }

    public void start(int duration, int width, int height) {
        start(duration, width, height, 0);
    }

    // mode 0 sets an absolute size, mode 1 is relative to the current one
    public void start(int duration, int width, int height, int mode) {
        super.setDuration(duration);
        this.target.width = width;
        this.target.height = height;
        this.mode = mode;
    }

}
