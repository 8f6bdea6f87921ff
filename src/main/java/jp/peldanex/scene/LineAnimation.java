/*
 * Slides a node's position along a straight line from a start point to an end point over the
 * duration. On the first applied tick of a pass it reads the start when needed and sets the end
 * from the target. It then works out the distance and unit direction. Each tick places the node
 * that far along the line, straight or eased, and reversed ping-pong halves come back from the end
 * point.
 */
package jp.peldanex.scene;

import jp.obverel.Point2;

public class LineAnimation extends Animation {

    private Point2 target = new Point2();
    private Point2 endPoint = new Point2();
    private Point2 startPoint = new Point2();

    private int mode;

    private double distance = 0.0;
    private double unitX = 0.0;
    private double unitY = 0.0;

    @Override
    void apply(Node node) {

        int elapsed = super.getCount() - super.getDelay();
        if (elapsed < 0 || elapsed > super.getDuration()) {
            return;
        }

        if (needsStart) {

            needsStart = false;

            if (super.isPingPong() || mode == 1 || needsCapture) {
                needsCapture = false;
                startPoint.x = node.getPosition().x;
                startPoint.y = node.getPosition().y;
            }

            switch (mode) {
            case 0: // absolute
                endPoint.x = target.x;
                endPoint.y = target.y;
                break;
            case 1: // relative
                endPoint.x = target.x + startPoint.x;
                endPoint.y = target.y + startPoint.y;
                break;
            default:
                break;
            }

            // If the start and end coincide, the distance is 0 and the unit values are NaN. The
            // int casts below turn NaN into 0, so the node stays where it is.
            distance = Math.sqrt((endPoint.x - startPoint.x) * (endPoint.x - startPoint.x) + (endPoint.y - startPoint.y) * (endPoint.y - startPoint.y));
            unitX = (endPoint.x - startPoint.x) / distance;
            unitY = (endPoint.y - startPoint.y) / distance;

        }

        int deltaX = 0, deltaY = 0;

        if (super.getEasing() == 0 || elapsed == super.getDuration()) {
            // From (0, 0) to (30, 40) the distance is 50 and the unit is (0.6, 0.8). With duration
            // 10 at elapsed 5 the node is 25 along the line, a delta of (15, 20).
            deltaX = (int) (unitX * ((distance / super.getDuration()) * elapsed));
            deltaY = (int) (unitY * (elapsed * (distance / super.getDuration())));
        }
        else {

            double sumX = 0, sumY = 0;
            double[] weights = super.computeWeights();

            for (int i = 0; i < weights.length; i++) {
                sumX += (unitX * weights[i]) * (distance / super.getDuration());
                sumY += (unitY * weights[i]) * (distance / super.getDuration());
            }

            // Each axis is truncated toward zero on its own.
            deltaX = (int)sumX;
            deltaY = (int)sumY;

        }

        int x, y;

        if (! super.isReversed()) {
            x = deltaX + startPoint.x;
            y = deltaY + startPoint.y;
        }
        else {
            x = endPoint.x - deltaX;
            y = endPoint.y - deltaY;
        }

        node.setPosition(x, y);

    }

    public void start(int duration, int x, int y) {
        start(duration, x, y, 0);
    }

    // mode 0 moves to an absolute position, mode 1 is relative to the current one
    public void start(int duration, int x, int y, int mode) {
        super.setDuration(duration);
        this.target.x = x;
        this.target.y = y;
        this.mode = mode;
    }

}
