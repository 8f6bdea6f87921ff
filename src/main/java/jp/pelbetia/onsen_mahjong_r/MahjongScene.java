/*
 * Hosts the settings state machine as a scene. It opens the machine in normal mode on entry, steps
 * and draws it every frame over a full-screen background image, switches to scene 2 when the
 * machine reports 1, and stops its animations on exit.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;

public class MahjongScene extends Scene {
    private GameStateMachine game;

    public MahjongScene(GameController ctrl, SceneHolder holder, GameContext host, GameStateMachine game) {
        super(ctrl, holder, host);
        this.game = game;
    }

    @Override
    public void onEnter() {
        game.open(0);
    }

    @Override
    public void update(SceneHolder holder) {
        game.update(holder);
        int result = game.getResult();
        switch (result) {
            case 1:
                getManager().setScene(2);
                break;
        }
    }

    @Override
    public void draw(Renderer2D renderer) {
        ImageBank tiles = getContext().getTileAtlas();
        // The background is drawn first so the menu and its dialogs render on top of it.
        renderer.drawTexture(tiles.getImage(158), 0, 0);
        game.draw(renderer);
    }

    @Override
    public void onExit() {
        game.resetAll();
    }
}
