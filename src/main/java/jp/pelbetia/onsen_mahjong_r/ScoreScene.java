/*
 * Builds and plays three animated sprites: a rotating title, a label picked by wind and kyoku, and
 * a honba label with two digits drawn beside it. build clears and refills the three animation
 * groups from the image bank and position table. update steps them and draw paints them, drawing
 * the honba part only when the count is above zero. Only the title group has a listener: its
 * "finish" end sets the flag that isFinished returns.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.fendatia.core.MahjongTable;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.SpriteNode;

public class ScoreScene implements AnimationListener {

	private boolean finished;

	private SpriteNode title = new SpriteNode();

	private GroupAnimation seq = new GroupAnimation();

	private FloatAnimation angle = new FloatAnimation();

	private PointAnimation[] size = new PointAnimation[2];

	private IntAnimation[] alpha = new IntAnimation[2];

	private SpriteNode kyokuLabel = new SpriteNode();

	private GroupAnimation seq2 = new GroupAnimation();

	private PointAnimation[] size2 = new PointAnimation[2];

	private IntAnimation[] alpha2 = new IntAnimation[2];

	private LineAnimation[] move2 = new LineAnimation[2];

	private SpriteNode honbaLabel = new SpriteNode();

	private GroupAnimation seq3 = new GroupAnimation();

	private IntAnimation[] alpha3 = new IntAnimation[2];

	private LineAnimation[] move3 = new LineAnimation[2];

	private GameLogic state;

	private GameContext context;

	/**
	 * The two digits of the honba count, clamped to 99. build sets them and draw reads them.
	 */
	private int tensDigit;

	private int onesDigit;

	public ScoreScene(GameLogic p, GameContext c) {
		state = p;
		context = c;
		for (int i = 0; i < 2; ++i) {
			size[i] = new PointAnimation();
			alpha[i] = new IntAnimation();
			size2[i] = new PointAnimation();
			alpha2[i] = new IntAnimation();
			move2[i] = new LineAnimation();
			alpha3[i] = new IntAnimation();
			move3[i] = new LineAnimation();
		}
	}

	private void markFinished() {

		finished = true;

	}

	public void build() {

		ImageBank textures = context.getTileAtlas();
		PositionTable settings = context.getResources();
		MahjongTable game = state.getTable();

		Point2 pt = new Point2();
		Size sz = new Size();

		finished = false;

		reset();

		alpha[0].start(10, 255);
		alpha[1].start(5, 0);
		alpha[1].setDelay(75);

		// The rotation animates from the initial 67.5 to level; start takes a target value.
		angle.start(80, 0f);

		// The title has display size 303, animates to 304 over 10, and after a delay of 75 returns
		// to 303. Meanwhile its alpha fades in to 255, then out to 0.
		Size headerA = settings.getSize(304);
		size[0].start(10, headerA.width, headerA.height);
		Size headerB = settings.getSize(303);
		size[1].start(10, headerB.width, headerB.height);
		size[1].setDelay(75);

		seq.add(alpha[0]);
		seq.add(alpha[1]);
		seq.add(angle);
		seq.add(size[0]);
		seq.add(size[1]);
		seq.setDelay(5);
		// Only this group has a listener, so the scene ends with the title's animations, whatever
		// state the two labels are in.
		seq.setListener(this, "finish");

		Point2 headerC = settings.getPoint(302);

		title.setImage(textures.getImage(275));
		title.setPosition(headerC.x, headerC.y);
		title.setDisplaySize(headerB.width, headerB.height);
		title.setAnchor(0.5f, 0.5f);
		title.setRotation(67.5f);
		title.setAlpha(0x00);
		title.setAnimation(seq);

		// "局" の表示
		int wind = game.getKaze();

		int kyoku = game.getKyoku();

		alpha2[0].start(10, 255);
		alpha2[1].start(5, 0);
		alpha2[1].setDelay(75);

		Size kyokuA = settings.getSize(309);
		size2[0].start(10, kyokuA.width, kyokuA.height);

		Size kyokuB = settings.getSize(308);
		size2[1].start(5, kyokuB.width, kyokuB.height);
		size2[1].setDelay(75);

		Point2 kyokuC = settings.getPoint(306);
		move2[0].start(10, kyokuC.x, kyokuC.y);

		Point2 kyokuD = settings.getPoint(307);
		move2[1].start(10, kyokuD.x, kyokuD.y);
		move2[1].setDelay(75);

		seq2.add(alpha2[0]);
		seq2.add(alpha2[1]);
		seq2.add(size2[0]);
		seq2.add(size2[1]);
		seq2.add(move2[0]);
		seq2.add(move2[1]);
		seq2.setDelay(5);

		Point2 kyokuE = settings.getPoint(305);
		// The image index steps by 4 per wind plus the kyoku. For example, wind 1 and kyoku 2 give
		// 277 + 4 + 2 = 283.
		kyokuLabel.setImage(textures.getImage(277 + wind * 0x04 + kyoku));
		kyokuLabel.setPosition(kyokuE.x, kyokuE.y);
		kyokuLabel.setDisplaySize(kyokuB.width, kyokuB.height);
		kyokuLabel.setAnchor(0.5f, 0.5f);
		kyokuLabel.setAlpha(0x00);
		kyokuLabel.setAnimation(seq2);

		// "本場" の表示

		int honba = game.getHonba();

		// Clamped so that two digit images always suffice. For example, 27 gives 2 and 7, and 123
		// becomes 99, giving 9 and 9.
		if (honba > 99)
			honba = 99;

		tensDigit = (honba / 10);
		onesDigit = (honba % 10);

		alpha3[0].start(10, 255);
		alpha3[1].start(5, 0);
		alpha3[1].setDelay(75);

		Point2 honbaA = settings.getPoint(311);
		move3[0].start(10, honbaA.x, honbaA.y);

		Point2 honbaB = settings.getPoint(312);
		move3[1].start(10, honbaB.x, honbaB.y);
		move3[1].setDelay(75);

		seq3.add(alpha3[0]);
		seq3.add(alpha3[1]);
		seq3.add(move3[0]);
		seq3.add(move3[1]);
		seq3.setDelay(5);

		Point2 honbaC = settings.getPoint(310);
		honbaLabel.setImage(textures.getImage(276));
		honbaLabel.setPosition(honbaC.x, honbaC.y);
		honbaLabel.setAlpha(0x00);
		honbaLabel.setAnimation(seq3);

	}

	public void reset() {

		title.clearImage();
		kyokuLabel.clearImage();
		honbaLabel.clearImage();

		seq.clear();
		seq2.clear();
		seq3.clear();

	}

	@Override
	public void onEnd(Node body, String value) {

		if (value.equals("finish"))
			markFinished();

	}

	@Override
	public void onStart(Node body, String value) {

	}

	/**
	 * Only steps animations and needs no input, because the "finish" end sets finished directly.
	 */
	public void update(SceneHolder holder) {

		title.stepAnimation();
		kyokuLabel.stepAnimation();
		honbaLabel.stepAnimation();

	}

	public void draw(Renderer2D g) {

		title.draw(g);
		kyokuLabel.draw(g);

		// Within 0 to 99, the digit sum is zero only for honba 0, which hides the label. A
		// single-digit count such as 5 still draws a leading 0 image.
		if (onesDigit + tensDigit > 0) {
			ImageBank textures = context.getTileAtlas();
			honbaLabel.draw(g);
			int labelAlpha = honbaLabel.getAlpha();
			Point2 pos = honbaLabel.getAbsolutePosition();
			// digits are drawn right to left, starting left of the label
			textures.getImage(285 + onesDigit).setAlpha(labelAlpha);
			// Each digit steps left by image 285's width. With the label at x 400 and a width of
			// 20, the ones digit goes at 380 and the tens digit at 360.
			pos.x -= textures.getImage(285).getWidth();
			g.drawTexture(textures.getImage(285 + onesDigit), pos.x, pos.y);
			// Putting back full alpha keeps the label's fade from staying on the digit image after
			// this draw.
			textures.getImage(285 + onesDigit).setAlpha(0xFF);
			textures.getImage(285 + tensDigit).setAlpha(labelAlpha);
			pos.x -= textures.getImage(285).getWidth();
			g.drawTexture(textures.getImage(285 + tensDigit), pos.x, pos.y);
			textures.getImage(285 + tensDigit).setAlpha(0xFF);
		}

	}

	public boolean isFinished() {

		return finished;

	}

}
