package jp.peldanex.scene;

/**
 * Type code 3. No animation here treats it as a sprite or rect.
 */
public class ShapeNode extends Node {

    public ShapeNode() {
        super(3);
    }

}
