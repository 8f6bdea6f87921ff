/*
 * Changes nothing on the node; it only takes up ticks and fires the listener callbacks, with a
 * duration of one tick by default.
 */
package jp.peldanex.scene;

public class DelayAnimation extends Animation {

    public DelayAnimation() {
        super.setDuration(1);
    }

    @Override
    void apply(Node node) {

    }

    @Override
    public void setDuration(int ticks) {
        super.setDuration(ticks);
    }

}
