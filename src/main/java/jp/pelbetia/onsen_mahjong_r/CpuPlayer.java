/*
 * Base for CPU players: it holds the GameLogic and GameContext given at construction for
 * subclasses, which supply the turn, discard, call, pause and resume handling, while onStart and
 * onEnd do nothing unless overridden.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.SceneHolder;

public abstract class CpuPlayer {

    protected GameLogic table;
    protected GameContext game;

    protected CpuPlayer(GameLogic table, GameContext context) {
        this.table = table;
        this.game = context;
    }

    public void onStart() {
    }

    public abstract void onTurnStart(int seat);

    public abstract void chooseDiscard(SceneHolder holder);

    public abstract void chooseCall(SceneHolder holder, int seat);

    public void onEnd() {
    }

    public abstract void onPause();

    public abstract void onResume();
}
