/*
 * Moves a node's alpha from a start value toward an end value over the duration, straight or eased
 * by computeWeights, and writes it on each applied tick. The start is read from the node on the
 * first applied tick when a capture is due. Node.setAlpha clamps what is written to 0–255.
 */
package jp.peldanex.scene;

public class IntAnimation extends Animation {

    private int start;
    private int end;
    private int amount;
    private int mode;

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
                start = node.getAlpha();
            }

            switch (mode) {
            case 0: // absolute
                this.end = amount;
                break;
            case 1: // relative
                this.end = amount + start;
                break;
            }

        }

        int delta = 0;

        if (super.getEasing() == 0 || elapsed == super.getDuration()) {
            // Integer division truncates: start 0, end 255, duration 4 and elapsed 1 give a delta
            // of 63.
            delta = ((end - start) * elapsed) / super.getDuration();
        }
        else {

            double sum = 0;
            double[] weights = super.computeWeights();
            // Widen before dividing so each step keeps its fraction.
            double step = (double) (this.end - this.start) / super.getDuration();

            for (int i = 0; i < weights.length; i++) {
                sum += weights[i] * step;
            }

            // The eased sum is truncated toward zero before it is added.
            delta = (int) sum;

        }

        node.setAlpha(super.isReversed() ? end - delta : start + delta);

    }

    public void start(int duration, int amount) {
        start(duration, amount, 0);
    }

    // mode 0 sets an absolute value, mode 1 is relative to the current one
    public void start(int duration, int amount, int mode) {
        super.setDuration(duration);
        this.amount = amount;
        this.mode = mode;
    }

}
