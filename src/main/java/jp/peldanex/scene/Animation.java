/*
 * Runs the per-tick timing shared by every node animation. Each update calls the subclass's apply
 * for the current count, then advances the count and fires the listener callbacks. At the end of a
 * pass it flips direction, repeats or stops. Nothing happens until reset or restart sets the
 * running flag. Subclasses read getCount, getDelay and isReversed inside apply, and use needsStart
 * and needsCapture to decide when to read their start value again. computeWeights supplies the
 * eased per-tick weights.
 */
package jp.peldanex.scene;

public abstract class Animation {

    private int duration = 0;
    private int delay = 0;
    private int repeatCount = 0;
    private boolean pingPong = false;
    private int easing = 0;
    private boolean resetOnRepeat = false;

    /**
     * Set by restart and cleared by a subclass once it has read its start value from the node.
     * reset alone leaves it unchanged, so an absolute, non-ping-pong repeat keeps the earlier
     * start.
     */
    protected boolean needsCapture = true;

    private AnimationListener listener  = null;
    private String tag;

    private int count;
    private boolean reversed;
    private boolean running;
    private int cycles;

    /**
     * Tells apply to work out its end value again. It is set by reset and at each repeat, and
     * cleared by the subclass on its first applied tick.
     */
    protected boolean needsStart = true;

    public void setRepeatCount(int count) {
        this.repeatCount = count;
    }

    public void setEasing(int easing) {
        this.easing = easing;
    }

    int getDuration() {
        return duration;
    }

    public void setDelay(int ticks) {
        this.delay = ticks;
    }

    public void setPingPong(boolean pingPong) {
        this.pingPong = pingPong;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public boolean isPingPong() {
        return pingPong;
    }

    public int getDelay() {
        return delay;
    }

    public int getEasing() {
        return easing;
    }

    public boolean isResetOnRepeat() {
        return resetOnRepeat;
    }

    abstract void apply(Node node);

    void update(Node node) {

        if (! running) {
            return;
        }

        // apply sees the count before it is advanced. With delay 0 and duration 3 it runs at
        // counts 0 to 3, and the fourth update ends the pass.
        apply(node);

        count++;

        // Fires once per pass, on the first tick after the delay. With delay 2 the counts after
        // three updates are 1, 2 and 3, so onStart comes on the third.
        if ((delay == 0 && count == 1) || count == delay + 1) {
            if (listener != null) {
                listener.onStart(node, tag);
            }
        }

        if (count > duration + delay) {

            // The first end of a ping-pong pass flips to reversed and replays the same counts
            // without counting a cycle or calling onEnd. Only the end of the reversed half goes on
            // to the repeat test.
            if (pingPong) {
                reversed = !reversed;
                if (reversed) {
                    count = delay;
                    return;
                }
            }

            // a repeat count of -1 repeats forever
            if (repeatCount > cycles || repeatCount == -1) {
                cycles++;
                // With resetOnRepeat each repeat replays the delay; otherwise the next pass starts
                // right after it.
                if (resetOnRepeat) {
                    count = 0;
                }
                else {
                    count = delay;
                }
                if (listener != null) {
                    listener.onEnd(node, tag);
                }
                needsStart = true;
                onCycle();
            }
            else {
                running = false;
                if (listener != null) {
                    listener.onEnd(node, tag);
                }
            }

        }

    }

    void onCycle() {

    }

    /**
     * Starts again from count 0 with no cycles done and running forward. Until this runs, update
     * returns at once.
     */
    public void reset() {
        count = 0;
        cycles = 0;
        reversed = false;
        running = true;
        needsStart = true;
    }

    public void restart() {
        reset();
        needsCapture = true;
    }

    void setDuration(int ticks) {
        duration = ticks;
    }

    protected int getCount() {
        return count;
    }

    protected boolean isReversed() {
        return reversed;
    }

    // Per-tick weights around the midpoint; easing 1 starts slow, other modes start fast.
    protected double[] computeWeights() {

        // With duration 4, easing 1 and elapsed 4, half is 2 and step is 0.375, giving weights
        // 0.25, 1, 1 and 1.75. These add up to 4, so the full eased sum matches the straight one.
        // elapsed must not be negative, since it sizes the array.
        int elapsed = getCount() - getDelay();
        int ticks = getDuration() >> 1;
        int odd = getDuration() % 2;
        double step = (1.0f / getDuration()) * 1.5f;

        double[] weights = new double[elapsed];

        for (int i = 0; i < elapsed; i++) {

            int t = 0;

            if (odd == 0 && i > ticks) {
                t = ticks - i - 1;
            }
            else {
                t = ticks - i;
            }

            if (i == ticks || (odd == 0 && i == ticks - 1)) {
                weights[i] = 1.0;
            }
            else if (getEasing() == 1) {
                weights[i] = 1.0 - (t * step);
            }
            else {
                weights[i] = 1.0 + (t * step);
            }
        }

        return weights;

    }

    public void setListener(AnimationListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    public void clearListener() {
        this.listener = null;
    }

}
