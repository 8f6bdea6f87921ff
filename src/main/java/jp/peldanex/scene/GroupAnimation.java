/*
 * Runs up to 31 child animations side by side on the same node, stepping each live one every tick
 * after the group's own delay. Each add recomputes the group's duration as the longest child span,
 * and sets the group to repeat forever if any child does. When the group repeats, onCycle resets
 * the children and uses up one of each slot's passes. restart refills those passes and restarts
 * every child, and the children only run after that.
 */
package jp.peldanex.scene;

public class GroupAnimation extends Animation {

    private Animation[] anims = new Animation[32];
    /**
     * Holds how many more group passes each slot is stepped, with -1 meaning always. budgets keeps
     * the first value so restart can refill it.
     */
    private int[] repeats = new int[32];
    private int[] budgets = new int[32];
    private int size;
    private int usedSlots;

    public GroupAnimation() {
        clear();
    }

    @Override
    public void restart() {
        super.restart();
        for (int i = 0; i < 32; i++) {
            if (anims[i] != null) {
                repeats[i] = budgets[i];
                anims[i].restart();
            }
        }
    }

    public void add(Animation anim) {

        // Slots 0 to 30 can be filled; calls after that are ignored.
        if (size == 31) {
            return;
        }

        anims[size] = anim;

        if (anim.getRepeatCount() == -1) {
            repeats[size] = -1;
        }
        else {
            repeats[size] = anim.getRepeatCount() + 1;
        }
        budgets[size] = repeats[size];

        usedSlots = size + 1;

        int max = 0;
        boolean infinite = false;

        for (int i = 0; i < usedSlots; i++) {

            if (anims[i] == null) {
                continue;
            }

            // A child runs duration + 1 ticks per pass, doubled for ping-pong and multiplied by
            // its passes. Its delay is then added once, or once per pass when it resets on repeat.
            // For example, duration 10 with ping-pong, repeat 2 and delay 5 gives 11 × 2 × 3 + 5 =
            // 71.
            int current = anims[i].getDuration() + 1;

            if (anims[i].isPingPong()) {
                current *= 2;
            }

            int repeatCnt = anims[i].getRepeatCount();

            if (repeatCnt > 0) {
                current *= repeatCnt + 1;
            }
            else if (repeatCnt == -1) {
                infinite = true;
            }

            int delay = anims[i].getDelay();

            if (delay > 0) {
                if (anims[i].isResetOnRepeat()) {
                    current += ++repeatCnt * delay;
                }
                else {
                    current += delay;
                }
            }

            if (max < current) {
                max = current;
            }

        }

        super.setDuration(max);

        if (infinite) {
            super.setRepeatCount(-1);
        }

        size++;

    }

    @Override
    void apply(Node node) {

        int elapsed = super.getCount() - super.getDelay();
        if (elapsed < 0) {
            return;
        }

        for (int i = 0; i < anims.length; i++) {
            // Children share the group's node and are stepped in slot order, skipping slots whose
            // passes have run out.
            if (anims[i] == null || (repeats[i] <= 0 && ! (repeats[i] == -1))) {
                continue;
            }
            anims[i].update(node);
        }

    }

    @Override
    public void setRepeatCount(int count) {
        super.setRepeatCount(count);
        for (int i = 0; i < usedSlots; i++) {
            repeats[i] = count == -1 ? -1 : count + 1;
            budgets[i] = repeats[i];
        }
    }

    @Override
    void onCycle() {

        for (int i = 0; i < anims.length; i++) {
            if (anims[i] == null) {
                continue;
            }
            // Each group repeat sets every child running again and uses up one counted pass; a
            // slot that reaches 0 is skipped by apply from then on.
            anims[i].reset();
            if (repeats[i] > 0) {
                repeats[i]--;
            }
        }

    }

    /**
     * This empties the slots but leaves repeats, usedSlots and duration unchanged.
     */
    public void clear() {
        size = 0;
        for (int i = 0; i < 32; i++) {
            anims[i] = null;
        }
    }

}
