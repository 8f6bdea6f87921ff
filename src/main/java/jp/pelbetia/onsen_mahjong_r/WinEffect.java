/*
 * Plays a win effect for one seat. startAnimation reads the table to choose the seat shown (the
 * calling player if there is one, otherwise the player whose turn it is), that seat's screen slot
 * and a mark image taken from the call table. It then sets up four sprites, each with its own
 * GroupAnimation, with the badge, stamp and effect sprites parented to the shade sprite. Listener
 * callbacks drive the rest: the "ring" group starting unhides the effect sprite, and the "finish"
 * group on the shade ending sets finished. update steps all four sprites, and draw paints shade,
 * badge, effect and stamp in that order, so the stamp ends up on top.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.fendatia.core.MahjongTable;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.SpriteNode;

/**
 * キャラクターとマークを表示する演出。
 */
public class WinEffect implements AnimationListener {

	private SpriteNode				shade = new SpriteNode();
	private GroupAnimation			shadeAnimation = new GroupAnimation();
	/**
	 * Two fades: the first goes to 255 and the second, delayed, goes back to 0.
	 */
	private IntAnimation[]			shadeFade = new IntAnimation[2];
	private SpriteNode			badge = new SpriteNode();
	private GroupAnimation			badgeAnimation = new GroupAnimation();
	private IntAnimation[]			badgeFade = new IntAnimation[2];
	private LineAnimation[]			badgeLine = new LineAnimation[3];
	private SpriteNode			stamp = new SpriteNode();
	private GroupAnimation			stampAnimation = new GroupAnimation();
	private IntAnimation[]			stampFade = new IntAnimation[2];
	private LineAnimation[]			stampLine = new LineAnimation[2];
	private SpriteNode			effect = new SpriteNode();
	private GroupAnimation			effectAnimation = new GroupAnimation();
	private PointAnimation			effectResize = new PointAnimation();
	private IntAnimation			effectFade = new IntAnimation();

	private boolean					drawnFromWall;
	private boolean					finished;

	private GameLogic				logic;
	private GameContext				assets;


	public WinEffect(GameLogic logic, GameContext assets) {

		this.logic = logic;
		this.assets = assets;

		for (int i = 0; i < shadeFade.length; ++i) {
			shadeFade[i] = new IntAnimation();
		}

		for (int i = 0; i < badgeFade.length; ++i) {
			badgeFade[i] = new IntAnimation();
		}

		for (int i = 0; i < badgeLine.length; ++i) {
			badgeLine[i] = new LineAnimation();
		}

		for (int i = 0; i < stampFade.length; ++i) {
			// stampFade and stampLine both have length 2, so one loop fills both arrays.
			stampFade[i] = new IntAnimation();
			stampLine[i] = new LineAnimation();
		}
	}

	/**
	 * Reached only through onStart on "ring", so the effect stays hidden until its delayed group
	 * starts.
	 */
	private void showEffect() {

		// エフェクトを表示する
		this.effect.setHidden(false);
	}

	private void markFinished() {

		// 終了
		this.finished = true;
	}

	public void startAnimation() {

		ImageBank ui = this.assets.getTileAtlas();
		PositionTable resources = this.assets.getResources();
		MahjongTable table = this.logic.getTable();

		Point2 point = new Point2();
		Size size = new Size();

		int discard;
		int owner;

		// 鳴いたプレイヤー(いなければ -1)
		discard = table.getNakiPn();

		// 画面上の位置(自分から見た相対位置)
		int player = (discard == -1 ? table.getTeban() : table.getNakiPn()) - this.logic.getPlayerBottom() & 3;

		// マーク画像
		int sprite = 297;

		if (discard != -1) {
			int marker;
			int count;

			count = table.getCpkTbl(discard);
			// A count of 2 or 3 picks 298, 4 picks 297 and any other count picks 296; with no
			// caller the mark stays 297.
			switch (count) {
			case 3:
			case 2:
				marker = 298;
				break;
			case 4:
				marker = 297;
				break;

			default:
				marker = 296;
				break;
			}
			sprite = marker;

			this.drawnFromWall = false;
		} else {
			// 手番のプレイヤー
			owner = table.getTeban();
			// drawnFromWall is true when no player called the tile, and is read back by
			// getDrawnFromWall.
			this.drawnFromWall = true;
			// discard is reused from here on as the seat whose character image is shown.
			discard = owner;
		}

		int[] tiles = new int[] {
			314,
			315,
			316,
			317
		};
		// The & 3 above keeps player between 0 and 3, so this index stays inside the four-entry
		// array.
		int tile = tiles[player];

		this.finished = false;

		// Clears every group before the adds below, so repeated calls do not pile up animations.
		reset();

		// 背景
		this.shadeFade[0].start(5, 255);
		this.shadeFade[1].start(5, 0);
		// The shade fades in over 5 steps and starts fading out after a delay of 20.
		this.shadeFade[1].setDelay(20);

		this.shadeAnimation.add(this.shadeFade[0]);
		this.shadeAnimation.add(this.shadeFade[1]);
		this.shadeAnimation.setDelay(5);
		// The "finish" listener on the background group sets finished, which getFinished reports.
		this.shadeAnimation.setListener(this, "finish");

		point = resources.getPoint(tile);

		this.shade.setImage(ui.getImage(235));
		this.shade.setPosition(point.x, point.y);
		this.shade.setAnchor(0.5f, 0.5f);

		this.shade.setAlpha(0);
		this.shade.setAnimation(this.shadeAnimation);

		// キャラクター表示
		this.badgeFade[0].start(5, 255);
		this.badgeFade[1].start(5, 0);
		this.badgeFade[1].setDelay(20);

		// The badge y is half the shade image height plus the y of entry 322, then raised by the
		// character image height.
		point.y = ui.getImage(235).getHeight() >> 1;
		point.y += resources.getY(322);

		// キャラクター画像
		owner = this.logic.getCharacter(discard) < 7
			? this.logic.getCharacter(discard) + 45
			: this.logic.getCharacter(discard) - 7 + 167;
		// A character below 7 maps to image 45 + id, and others to 167 + (id - 7); for example,
		// character 9 gives 169.
		point.y -= ui.getImage(owner).getHeight();
		point.x = resources.getX(319);

		// 入ってきて止まり、出ていく
		this.badgeLine[0].start(5, point.x, point.y);
		this.badgeLine[0].setEasing(2);

		point.x = resources.getX(320);
		this.badgeLine[1].start(15, point.x, point.y);
		this.badgeLine[1].setDelay(5);

		point.x = resources.getX(321);
		this.badgeLine[2].start(5, point.x, point.y);
		this.badgeLine[2].setDelay(20);
		this.badgeLine[2].setEasing(2);

		this.badgeAnimation.add(this.badgeFade[0]);
		this.badgeAnimation.add(this.badgeFade[1]);
		this.badgeAnimation.add(this.badgeLine[0]);
		this.badgeAnimation.add(this.badgeLine[1]);
		this.badgeAnimation.add(this.badgeLine[2]);
		this.badgeAnimation.setDelay(5);

		point.x = resources.getX(318);

		// Recomputed with the same rule as above, from the same seat.
		owner = this.logic.getCharacter(discard) < 7
			? this.logic.getCharacter(discard) + 45
			: this.logic.getCharacter(discard) - 7 + 167;

		this.badge.setImage(ui.getImage(owner));
		this.badge.setPosition(point.x, point.y);
		// Centred across, and hung from its top edge.
		this.badge.setAnchor(0.5f, 0.0f);

		this.badge.setAlpha(0);
		this.badge.setParent(this.shade);
		this.badge.setAnimation(this.badgeAnimation);

		// マーク表示
		this.stampFade[0].start(5, 255);
		this.stampFade[0].setEasing(2);
		this.stampFade[1].start(5, 0);
		this.stampFade[1].setEasing(2);
		// The stamp fade-out and its second move both wait 17 steps.
		this.stampFade[1].setDelay(17);

		point = resources.getPoint(324);
		this.stampLine[0].start(5, point.x, point.y);
		this.stampLine[0].setEasing(2);

		point = resources.getPoint(325);
		this.stampLine[1].start(5, point.x, point.y);
		this.stampLine[1].setEasing(2);
		this.stampLine[1].setDelay(17);

		this.stampAnimation.add(this.stampFade[0]);
		this.stampAnimation.add(this.stampFade[1]);
		this.stampAnimation.add(this.stampLine[0]);
		this.stampAnimation.add(this.stampLine[1]);
		this.stampAnimation.setDelay(8);

		point = resources.getPoint(323);

		this.stamp.setImage(ui.getImage(sprite));
		this.stamp.setPosition(point.x, point.y);
		this.stamp.setAnchor(0.5f, 0.5f);

		this.stamp.setRotation(-25.0f);

		this.stamp.setAlpha(0);
		this.stamp.setParent(this.shade);
		this.stamp.setAnimation(this.stampAnimation);

		// エフェクト(開始時に表示される)
		this.effectFade.start(6, 0);
		this.effectFade.setEasing(2);

		size = resources.getSize(328);
		this.effectResize.start(6, size.width, size.height);
		this.effectResize.setEasing(2);

		this.effectAnimation.add(this.effectFade);
		this.effectAnimation.add(this.effectResize);
		// The effect group waits 12 steps; its start fires "ring", which unhides the sprite.
		this.effectAnimation.setDelay(12);
		this.effectAnimation.setListener(this, "ring");

		point = resources.getPoint(326);
		size = resources.getSize(327);

		this.effect.setImage(ui.getImage(295));
		this.effect.setPosition(point.x, point.y);
		this.effect.setDisplaySize(size.width, size.height);

		this.effect.setAnchor(0.5f, 0.5f);

		// Although alpha is set to 255, the sprite stays hidden until "ring"; effectFade then
		// takes it to 0 over 6 steps while it resizes.
		this.effect.setAlpha(255);
		this.effect.setHidden(true);
		this.effect.setParent(this.shade);
		this.effect.setAnimation(this.effectAnimation);
	}

	@Override
	public void onStart(Node node, String event) {

		// Only the "ring" tag is acted on; the "finish" tag is handled in onEnd.
		if (event.equals("ring") == true) {
			showEffect();
		}
	}

	public void update(SceneHolder controller) {

		this.shade.stepAnimation();
		this.badge.stepAnimation();
		this.stamp.stepAnimation();
		this.effect.stepAnimation();
	}

	public void draw(Renderer2D renderer) {

		// The stamp is drawn last, so it lies over the effect ring.
		this.shade.draw(renderer);
		this.badge.draw(renderer);
		this.effect.draw(renderer);
		this.stamp.draw(renderer);
	}

	public void reset() {

		// Clears each node's animation and empties each group; startAnimation calls this before
		// adding new animations.
		this.shade.clearAnimation();
		this.badge.clearAnimation();
		this.stamp.clearAnimation();
		this.effect.clearAnimation();

		this.shadeAnimation.clear();
		this.badgeAnimation.clear();
		this.stampAnimation.clear();
		this.effectAnimation.clear();
	}

	@Override
	public void onEnd(Node node, String event) {

		// Only the shade group registers "finish", so finished follows the shade's fade-out.
		if (event.equals("finish") == true) {
			markFinished();
		}
	}

	public boolean getFinished() {

		return this.finished;
	}

	public boolean getDrawnFromWall() {

		// True when no player called, that is when the turn player's character is shown.
		return this.drawnFromWall;
	}
}
