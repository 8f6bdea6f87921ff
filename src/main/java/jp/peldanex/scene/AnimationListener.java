/*
 * Receives an animation's start and end callbacks along with its tag.
 */
package jp.peldanex.scene;

public interface AnimationListener {

    void onStart(Node node, String animationId);
    void onEnd(Node node, String animationId);

}
