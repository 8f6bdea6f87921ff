/*
 * Plays an animated overlay at the start of a round and reports when it is done. startRound fills
 * the sprites and animation groups from the context's image bank and position table. update then
 * steps every node's animation each frame, and draw paints them back to front. Animation listeners
 * call back into onStart and onEnd by tag: "ring" reveals a ring sprite, "MojiFinish" enables
 * status panels, and "finish" arms the ending. isFinished turns true only after the ending is
 * armed and update then sees pointer 0 in state 3.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.obverel.TouchInput;
import jp.fendatia.core.MahjongTable;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.RectNode;
import jp.peldanex.scene.SpriteNode;

/**
 * Round-start overlay: a dimming rectangle, two ring sprites, a center banner and, in variation 1
 * only, four sliding panels with character sprites and badges. Call startRound before update or
 * draw, since enableTenpaiPanels reads statusPanels.
 */
public class GameScene2 implements AnimationListener {

	private RectNode body = new RectNode();

	/**
	 * finished is what isFinished returns. finishRunning is set first, by the "finish" end event,
	 * and update turns it into finished only on the touch check, so the overlay stays until then.
	 */
	private boolean finished;

	private boolean finishRunning;

	private GroupAnimation seq2 = new GroupAnimation();

	private IntAnimation[] alpha2 = new IntAnimation[2];

	private SpriteNode[] body9 = new SpriteNode[2];

	private GroupAnimation[] seq3 = new GroupAnimation[2];

	private PointAnimation[] size2 = new PointAnimation[2];

	private IntAnimation[] angle = new IntAnimation[2];

	private SpriteNode center = new SpriteNode();

	private GroupAnimation seq4 = new GroupAnimation();

	private IntAnimation[] alpha3 = new IntAnimation[2];

	private SpriteNode[] body13 = new SpriteNode[4];

	private GroupAnimation[] seq5 = new GroupAnimation[4];

	private LineAnimation[][] move = new LineAnimation[4][2];

	private SpriteNode[] character = new SpriteNode[4];

	private SpriteNode[] body16 = new SpriteNode[4];

	private GroupAnimation[] seq6 = new GroupAnimation[4];

	private IntAnimation[][] alpha4 = new IntAnimation[4][2];

	private PointAnimation[] size3 = new PointAnimation[4];

	/**
	 * Supplied by startRound and indexed by player id 0 to 3 in enableTenpaiPanels, so it is null
	 * until the first startRound.
	 */
	private BasePanel[] statusPanels;

	private GameLogic state;

	private GameContext context;

	public GameScene2(GameLogic p, GameContext c) {
		state = p;
		context = c;
		int i;
		for (i = 0; i < 2; ++i)
			alpha2[i] = new IntAnimation();
		for (i = 0; i < 2; ++i) {
			body9[i] = new SpriteNode();
			seq3[i] = new GroupAnimation();
			size2[i] = new PointAnimation();
			angle[i] = new IntAnimation();
		}
		for (i = 0; i < 2; ++i) {
			alpha3[i] = new IntAnimation();
		}
		for (i = 0; i < 4; ++i) {
			body13[i] = new SpriteNode();
			seq5[i] = new GroupAnimation();
			for (int j = 0; j < 2; ++j) {
				move[i][j] = new LineAnimation();
			}
		}
		for (i = 0; i < 4; ++i) {
			character[i] = new SpriteNode();
		}
		for (i = 0; i < 4; ++i) {
			body16[i] = new SpriteNode();
			seq6[i] = new GroupAnimation();
			size3[i] = new PointAnimation();
			for (int j = 0; j < 2; ++j) {
				alpha4[i][j] = new IntAnimation();
			}
		}
	}

	/**
	 * Runs when a ring sequence starts, so each ring appears only once its delay has passed.
	 */
	private void showSprite(Node body) {

		body.setHidden(false);

	}

	private void markFinished() {

		finishRunning = true;

	}

	/**
	 * Enables the status panel of every player for whom getTenpai is nonzero. It runs once for each
	 * of the four alpha4[i][0] animations, so it repeats up to four times; enabling twice is
	 * harmless.
	 */
	private void enableTenpaiPanels() {

		for (int i = 0; i < 4; ++i) {
			// The + binds tighter than &, so this is (bottom + i) mod 4. With bottom 2, i from 0
			// to 3 gives ids 2, 3, 0, 1, so every id is visited exactly once.
			int id = state.getPlayerBottom() + i & 3;
			if (state.getTable().getTenpai(id) != 0)
				statusPanels[id].setEnabled(true);
		}
	}

	/**
	 * Clears images and empties every animation group. startRound calls this before adding
	 * animations again, so groups do not keep members from an earlier round.
	 */
	public void reset() {

		body9[0].clearImage();
		body9[1].clearImage();
		center.clearImage();

		seq2.clear();
		seq3[0].clear();
		seq3[1].clear();
		seq4.clear();

		for (int i = 0; i < 4; ++i) {
			body13[i].clearImage();
			character[i].clearImage();
			body16[i].clearImage();

			seq5[i].clear();
			seq6[i].clear();
		}

	}

	@Override
	public void onEnd(Node body, String value) {

		// The empty tag that seq4 gets in variation 1 matches neither branch, so in that variation
		// the banner's end does nothing.
		if (value.equals("finish"))
			markFinished();
		else if (value.equals("MojiFinish"))
			enableTenpaiPanels();

	}

	@Override
	public void onStart(Node body, String value) {

		if (value.equals("ring"))
			showSprite(body);

	}

	public void update(SceneHolder holder) {

		final TouchInput input = holder.getState();

		body.stepAnimation();
		body9[0].stepAnimation();
		body9[1].stepAnimation();
		center.stepAnimation();
		// Character sprites are not stepped here; they have no animation of their own and are
		// parented to body13.
		for (int i = 0; i < 4; ++i) {
			body13[i].stepAnimation();
			body16[i].stepAnimation();
		}
		// finished latches true on the first update that sees finishRunning set and pointer 0 in
		// state 3. Only startRound sets it back to false.
		if (finishRunning && input.getPointerState(0) == 3)
			finished = true;

	}

	/**
	 * Paints back to front: dimming rectangle, rings and banner, then for each slot its panel,
	 * character and badge.
	 */
	public void draw(Renderer2D g) {

		body.draw(g);
		body9[0].draw(g);
		body9[1].draw(g);
		center.draw(g);
		for (int i = 0; i < 4; ++i) {
			body13[i].draw(g);
			character[i].draw(g);
			body16[i].draw(g);
		}

	}

	/**
	 * Callers pass the same panels array that enableTenpaiPanels will enable by player id, so it
	 * needs at least four entries.
	 */
	public void startRound(BasePanel[] panels) {

		ImageBank textures = context.getTileAtlas();
		PositionTable settings = context.getResources();
		MahjongTable game = state.getTable();

		finished = false;
		finishRunning = false;

		reset();

		statusPanels = panels;

		int variation = state.getTable().getStateArg();

		// State 2 forces variation 1 whatever getStateArg returned. The variation picks the banner
		// image and decides whether panels and badges are built.
		if (state.getTable().getState() == 2)
			variation = 1;

		// The dimming rectangle fades to alpha 150 over 10, then after a delay of 60 back to 0.
		// The whole group waits 5 before starting.
		alpha2[0].start(10, 150);
		alpha2[1].start(10, 0);
		alpha2[1].setDelay(60);

		seq2.add(alpha2[0]);
		seq2.add(alpha2[1]);
		seq2.setDelay(5);

		body.setPosition(0, 0);
		body.setSize(800, 440);
		body.setColor(0x00, 0x00, 0x00);
		body.setAlpha(0x00);
		body.setAnimation(seq2);

		// The second ring starts 3 later than the first and eases with mode 2 instead of 1, so the
		// two rings move out of step.
		final int[] delay1 = { 20, 23 };
		final int[] mode3 = { 1, 2 };

		final Point2 base = settings.getPoint(424);
		for (int i = 0; i < 2; ++i) {
			angle[i].start(25, 0);
			// Each ring has display size 425 and animates toward size 426 while its angle goes
			// toward 0 over 25.
			final Size sz = settings.getSize(426);
			size2[i].start(25, sz.width, sz.height);
			size2[i].setEasing(mode3[i]);

			seq3[i].add(angle[i]);
			seq3[i].add(size2[i]);
			seq3[i].setDelay(delay1[i]);
			seq3[i].setListener(this, "ring");

			final Size theme = settings.getSize(425);
			body9[i].setImage(textures.getImage(304));
			body9[i].setPosition(base.x, base.y);
			body9[i].setDisplaySize(theme.width, theme.height);
			body9[i].setAnchor(0.5f, 0.5f);
			body9[i].setAlpha(0xFF);
			// Hidden until the "ring" onStart fires after the group delay. Without this, the rings
			// would show at full alpha from the first frame.
			body9[i].setHidden(true);
			body9[i].setAnimation(seq3[i]);
		}

		alpha3[0].start(10, 255);
		alpha3[1].start(10, 0);
		alpha3[1].setDelay(25);

		seq4.add(alpha3[0]);
		seq4.add(alpha3[1]);
		seq4.setDelay(25);
		// Outside variation 1 the banner's end arms finishing. In variation 1, seq5[0] does it
		// instead, once the panels have slid.
		if (variation != 1)
			seq4.setListener(this, "finish");
		else
			seq4.setListener(this, "");

		Point2 pt = settings.getPoint(427);
		int pic = 310;

		// Variations 1 to 5 pick images 305, 307, 308, 309 and 306. Any other value, including 0,
		// keeps 310.
		switch (variation) {
		case 1:
			pic = 305;
			break;
		case 2:
			pic = 307;
			break;
		case 3:
			pic = 308;
			break;
		case 4:
			pic = 309;
			break;
		case 5:
			pic = 306;
			break;
		default:
			break;
		}

		center.setImage(textures.getImage(pic));
		center.setPosition(pt.x, pt.y);
		center.setAnchor(0.5f, 0.5f);
		center.setAlpha(0x00);
		center.setAnimation(seq4);

		if (variation != 1)
			return; // ↑以外はココまで

		final int[] pos = { 428, 429, 430, 431 };
		final int[] off = { 432, 433, 434, 435 };

		// Each panel starts at pos[i] and slides to off[i] over 10 with easing 2. After a delay of
		// 60 it slides back to pos[i] with easing 1, all after a group delay of 80.
		for (int i = 0; i < 4; ++i) {
			final Point2 avatar = settings.getPoint(off[i]);
			move[i][0].start(10, avatar.x, avatar.y);
			move[i][0].setEasing(2);

			pt = settings.getPoint(pos[i]);
			move[i][1].start(10, pt.x, pt.y);
			move[i][1].setEasing(1);
			move[i][1].setDelay(60);

			seq5[i].add(move[i][0]);
			seq5[i].add(move[i][1]);
			seq5[i].setDelay(80);

			body13[i].setImage(textures.getImage(235));
			body13[i].setPosition(pt.x, pt.y);
			body13[i].setAnchor(0.5f, 0.5f);
			body13[i].setAnimation(seq5[i]);
		}

		// Only slot 0 carries "finish". All four panel groups share the same timings, so one
		// listener marks the end.
		seq5[0].setListener(this, "finish");

		if (variation != 1)
			return; // ↑以外はココまで

		for (int i = 0; i < 4; ++i) {
			pt.x = 0;
			// The character's bottom edge lands at half the panel image height plus getY(0x01B4).
			// With a 100-high panel, offset 20 and a 60-high sprite, y = 50 + 20 - 60 = 10.
			pt.y = textures.getImage(235).getHeight() >> 1;
			pt.y += settings.getY(0x01B4);

			final int playerId = state.getPlayerBottom() + i & 3;

			int sprite;
			// Character ids below 7 map to images from 45 and the rest to images from 167. For
			// example, id 3 gives 48 and id 9 gives 169.
			if (state.getCharacter(playerId) < 7) {
				sprite = 45 + state.getCharacter(playerId);
			} else {
				sprite = (state.getCharacter(playerId) - 7) + 167;
			}

			pt.y -= textures.getImage(sprite).getHeight();

			character[i].setImage(textures.getImage(sprite));
			character[i].setPosition(pt.x, pt.y);
			// Centred across, and hung from its top edge.
			character[i].setAnchor(0.5f, 0.0f);

			character[i].setParent(body13[i]);
		}

		if (variation != 1)
			return; // ↑以外はココまで

		// wind holds the same ids as off, so each badge sits at its panel's slid-out point,
		// shifted by the delta from 437.
		final int[] wind = { 432, 433, 434, 435 };

		final Point2 delta = settings.getPoint(437);

		for (int i = 0; i < 4; ++i) {
			int playerId = state.getPlayerBottom() + i & 3;

			// The badge fades in over 5, then after a delay of 45 fades out, while its size goes
			// to 0x01B7 with easing 2. Each slot's fade-in end fires "MojiFinish".
			alpha4[i][0].start(5, 0xFF);
			alpha4[i][0].setListener(this, "MojiFinish");

			alpha4[i][1].start(5, 0);
			alpha4[i][1].setDelay(45);

			final Size in = settings.getSize(0x01B7);
			size3[i].start(5, in.width, in.height);
			size3[i].setEasing(2);

			seq6[i].add(alpha4[i][0]);
			seq6[i].add(alpha4[i][1]);
			seq6[i].add(size3[i]);
			seq6[i].setDelay(95);

			final Point2 childPt = settings.getPoint(wind[i]);
			childPt.x += delta.x;
			childPt.y += delta.y;

			final Size fuseau = settings.getSize(438);
			// Badge 312 is used when getTenpai is nonzero for that player, otherwise 311. This is
			// the same test that enableTenpaiPanels uses.
			int badge = 311;
			if (game.getTenpai(playerId) != 0) {
				badge = 312;
			}
			body16[i].setImage(textures.getImage(badge));
			body16[i].setPosition(childPt.x, childPt.y);
			body16[i].setDisplaySize(fuseau.width, fuseau.height);
			body16[i].setAnchor(0.5f, 0.5f);
			body16[i].setAlpha(0x00);
			body16[i].setAnimation(seq6[i]);

		}

	}

	public boolean isFinished() {

		return finished;

	}

}
