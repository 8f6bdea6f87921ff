/*
 * Abstract base for one player's tile panel: it keeps 30 cell positions and a 4×4 grid of
 * positions that other code reads through copies, and it plays a short draw-tile animation on its
 * own panel node. Per-frame update, step update, turn start and start/stop of animation are passed
 * on to the CpuPlayer held in pieces. After showTumo has built the animation, the caller drives it
 * with stepTumo each frame and polls getTumoFinished. That flag turns true when onEnd receives the
 * "finish_tumo" tag that showTumo registered.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.ShapeNode;

/**
 * プレイヤーごとの牌表示パネルの基底クラス。
 * 配置座標の管理とツモ表示のアニメーションを提供する。
 */
public abstract class BasePanel implements AnimationListener {

	protected GameRules layout;

	/**
	 * Thirty cell positions, indexed 0 to 29; getCell with any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected Point2[] cells;
	/**
	 * Indexed [axis][direction], each from 0 to 3, and read back through getGridCell.
	 */
	protected Point2[][] gridCells;
	protected int index;

	protected boolean enabled;
	/**
	 * Cleared by showTumo and set only by onEnd when the "finish_tumo" event arrives.
	 */
	protected boolean tumoFinished;

	protected ShapeNode panel;
	protected GroupAnimation tween;
	protected IntAnimation bar;
	protected LineAnimation stamp;

	protected GameLogic stage;
	protected CpuPlayer pieces;
	protected GameContext resources;


	// 初期化・設定
	public BasePanel(GameLogic stage, CpuPlayer pieces, GameContext resources) {

		this.cells = new Point2[30];
		this.gridCells = new Point2[4][4];

		this.panel = new ShapeNode();
		this.tween = new GroupAnimation();
		this.bar = new IntAnimation();
		this.stamp = new LineAnimation();

		this.stage = stage;
		this.pieces = pieces;
		this.resources = resources;

		// Each slot gets its own Point2 before any subclass code runs, so getCell and getGridCell
		// never read an empty slot.
		for (int i = 0; i < 30; ++i) {
			this.cells[i] = new Point2();
		}

		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {
				this.gridCells[i][j] = new Point2();
			}
		}
	}

	private void onTumoFinished() {

		this.tumoFinished = true;
	}

	/**
	 * Hands back a new Point2 built from the stored one rather than the stored object, and does so
	 * on each call.
	 */
	public final Point2 getCell(int index) {

		return new Point2(this.cells[index]);
	}
	public final Point2 getGridCell(int axis, int direction) {

		return new Point2(this.gridCells[axis][direction]);
	}

	public abstract void build();

	@Override
	public void onStart(Node node, String event) {}


	public void update(SceneHolder controller) {

		this.pieces.chooseDiscard(controller);
	}

	public void updateStep(SceneHolder controller, int step) {

		this.pieces.chooseCall(controller, step);
	}

	public abstract void draw(Renderer2D renderer);

	public void drawFlag(Renderer2D renderer, boolean pause) {}

	public void setLayout(GameRules layout) {

		this.layout = layout;
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public void reset() {}

	public void onTurnStart(int seat) {

		this.pieces.onTurnStart(seat);
	}

	@Override
	public void onEnd(Node node, String event) {

		// Only the tag that showTumo registers is acted on; any other event reaching this listener
		// is ignored.
		if (event.equals("finish_tumo") == true) {
			onTumoFinished();
		}
	}

	public abstract void onActivate();

	public void startAnim() {

		this.pieces.onPause();
	}

	public void stopAnim() {

		this.pieces.onResume();
	}

	public void showTumo() {

		PositionTable resource = this.resources.getResources();
		Point2 point = new Point2();

		// Cleared before the new animation is attached, so a poll made between showTumo and the
		// end event reads false.
		this.tumoFinished = false;

		// フェード開始
		this.bar.start(5, 255);
		this.stamp.start(5, 0, 0);
		this.stamp.setEasing(2);

		// Emptying the group first keeps it to just the bar and stamp animations when showTumo
		// runs more than once.
		this.tween.clear();
		this.tween.add(this.bar);
		this.tween.add(this.stamp);
		this.tween.setListener(this, "finish_tumo");

		point = resource.getPoint(313);
		this.panel.setPosition(point.x, point.y);
		// The panel starts fully transparent, and the bar animation set up above is attached to it
		// through the group.
		this.panel.setAlpha(0);
		this.panel.setAnimation(this.tween);
	}

	/**
	 * Advances the panel animation by one step per call; the end event, and so the finished flag,
	 * only comes from repeated calls.
	 */
	public void stepTumo() {

		this.panel.stepAnimation();
	}

	public boolean getTumoFinished() {

		return this.tumoFinished;
	}
}
