/*
 * Turns a node's rotation from a start angle toward an end angle over the duration, straight or
 * eased by computeWeights, and writes the result on each applied tick. start only stores the
 * duration, amount and mode. The start angle is read from the node on the first applied tick when
 * a capture is due, and reversed ping-pong halves count back from the end.
 */
package jp.peldanex.scene;

public class FloatAnimation extends Animation {

    private float start;
    private float end;
    private float amount;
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
                this.start = node.getRotation();
            }

            switch (mode) {
            case 0: // absolute
                this.end = this.amount;
                break;
            case 1: // relative
                this.end = amount + this.start;
                break;
            default:
                break;
            }

        }

        float delta = 0.0f;

        // At elapsed == duration the straight formula is used, so the pass lands exactly on the
        // end value.
        if (super.getEasing() == 0 || elapsed == super.getDuration()) {
            delta = ((end - this.start) * elapsed) / getDuration();
        }
        else {

            double sum = 0;
            double[] weights = super.computeWeights();
            double step = (end - this.start) / getDuration();

            for (int i = 0; i < weights.length; i++) {
                sum += weights[i] * step;
            }

            delta = (float)sum;

        }

        float value;
        if (! super.isReversed()) {
            value = delta + this.start;
        }
        else {
            value = end - delta;
        }

        // The value is wrapped by at most one turn: 350 plus 20 gives 370, which is stored as 10.
        if (value >= 360.0f) {
            value -= 360.0f;
        }

        if (value <= -360.0f) {
            value += 360.0f;
        }

        node.setRotation(value);

    }

    public void start(int duration, float amount) {
        start(duration, amount, 0);
    }

    // mode 0 sets an absolute value, mode 1 is relative to the current one
    public void start(int duration, float amount, int mode) {
        super.setDuration(duration);
        this.amount = amount;
        this.mode = mode;
    }

}
