package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.SceneHolder;

/** The events of a hand that GameLogic.handleAction reports; GameState2 implements it. */
public interface GameLogicListener
{
    /** Kyoku mode 0, before the first draw. */
    void onStart();

    /** A tile was drawn. */
    void onDraw();

    /** The seat whose turn it is decides; called every frame. */
    void onAction(SceneHolder holder);

    /** A tile was discarded; riichi is true when the discard declared riichi. */
    void onDiscard(SceneHolder holder, int seat, int sutehai, boolean riichi);

    /** A kan or a call was made. */
    void onMeld();

    /** Riichi was declared. */
    void onRiichi();

    /** A seat is first asked to answer a call prompt. */
    void onReady(int seat);

    /** A seat answers a call prompt; called every frame. */
    void onSelect(SceneHolder holder, int seat);

    /** Scoring of the hand begins. */
    void onScoringStart();

    /** A draw or nagashi was settled. */
    void onDrawSettled();

    /** The scoring of a win is done. */
    void onWinScored();

    /** The game is over. */
    void onHalt();
}
