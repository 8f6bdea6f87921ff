/*
 * A sprite actor driven by one of four animations: a fade-in with two sideways wobbles, a return
 * to the start point, a drop to downPos, or a six-step flip. AnimationListener callbacks move its
 * state from READY to ACTIVE to DONE. The owner sets positions, colour, delay and text, then calls
 * one start method. Each frame it calls update, which steps the animation and keeps hitButton over
 * the centre-anchored sprite, and it also calls updateInput and draw. Text is drawn one character
 * per line, going down, and only while the state is not ACTIVE.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.RandomUtil;
import jp.obverel.Renderer2D;
import jp.obverel.Size;
import jp.obverel.Texture;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PathAnimation;
import jp.peldanex.scene.SpriteNode;
import jp.raltator.Button;

public class TextFadeActor implements AnimationListener {
	/**
	 * Values of state returned by getState. Each start method resets it to READY.
	 */
	public static int STATE_READY = 0;
	public static int STATE_ACTIVE = 1;
	public static int STATE_DONE = 2;

	private GameContext host;
	private Button hitButton;

	private SpriteNode root;
	private LineAnimation[] tweens;
	private LineAnimation fadeOutTween;
	private LineAnimation fadeOutDownTween;
	private FloatAnimation[] rotateTweens;
	private GroupAnimation sequence;

	private Point2 startPos;
	private Point2 origin;
	private Point2 downPos;
	private PathAnimation[] flipParts;
	private GroupAnimation flipSequence;

	private int state;
	private int delay;

	private Size size;
	private Point2 textOffset;

	private int red;
	private int green;
	private int blue;

	/**
	 * -1 means unset; showFace only checks backIndex against it.
	 */
	private int faceIndex;
	private int backIndex;
	private boolean pressLowered;

	private PositionTable layout;

	private String text = null;

	public TextFadeActor(PositionTable layout, GameContext host) {
		hitButton = new Button();
		root = new SpriteNode();
		tweens = new LineAnimation[5];
		fadeOutTween = new LineAnimation();
		fadeOutDownTween = new LineAnimation();
		rotateTweens = new FloatAnimation[4];
		sequence = new GroupAnimation();

		startPos = new Point2();
		origin = new Point2();
		downPos = new Point2();
		size = new Size();
		textOffset = new Point2();
		flipParts = new PathAnimation[6];
		flipSequence = new GroupAnimation();
		this.layout = layout;
		this.host = host;

		for (int i = 0; i < 5; i++) {
			tweens[i] = new LineAnimation();
		}

		for (int i = 0; i < 4; i++) {
			rotateTweens[i] = new FloatAnimation();
		}

		// With a centred anchor, the root position is the sprite centre, so drawText and update
		// subtract half the size to reach the top-left corner.
		root.setAnchor(0.5f, 0.5f);

		tweens[0].setEasing(1);
		tweens[0].setListener(this, "FadeInStart");

		fadeOutTween.setEasing(1);
		fadeOutTween.setListener(this, "FadeOut");

		fadeOutDownTween.setEasing(1);
		fadeOutDownTween.setListener(this, "FadeOutDown");

		// The last rotation ends the fade-in, so its end marks the actor DONE.
		rotateTweens[3].setListener(this, "FadeInEnd");
		hitButton.setHidden(true);
		delay = 0;
		state = STATE_READY;
		pressLowered = false;

		for (int i = 0; i < 6; i++) {
			flipParts[i] = new PathAnimation();
		}

		faceIndex = -1;
		backIndex = -1;
	}

	private void drawText(Renderer2D renderer) {
		if (text != null) {
			if (state != STATE_ACTIVE) {
				renderer.setColorBytes(red, green, blue);

				// Example: with lineHeight 20 and text "AB", "A" is drawn at the top-left plus
				// textOffset and "B" 20 pixels below it.
				int lineHeight = renderer.getFont().getLineHeight();
				Point2 pos = root.getAbsolutePosition();

				pos.x -= size.width / 2;
				pos.y -= size.height / 2;

				for (int i = 0; i < text.length(); i++) {
					String s = "" + text.charAt(i);

					renderer.drawOutlinedString(s,
							pos.x + textOffset.x,
							pos.y + textOffset.y, 
							red, green, blue, 
							47, 47, 44);

					pos.y += lineHeight;
				}
			}
		}
	}

	public int updateInput(TouchInput input) {
		// This local is the button's touch state, not the actor's animation state.
		int state = hitButton.resolveState(input);

		// Resolved state 2 lowers the sprite by layout Y 38; pressLowered keeps the offset from
		// being applied twice and undoes it on release.
		if (state == 2) {
			if (!pressLowered) {
				int offset = layout.getY(38);
				Point2 pos = root.getAbsolutePosition();

				root.setPosition(pos.x, offset + pos.y);
				pressLowered = true;
			}
		} else {
			if (pressLowered) {
				int offset = layout.getY(38);
				Point2 pos = root.getAbsolutePosition();

				root.setPosition(pos.x, pos.y - offset);
				pressLowered = false;
			}
		}

		return state;
	}

	public void reset() {
		// Clearing text makes drawText draw nothing until setText is called again.
		root.restartAnimation();
		state = STATE_READY;
		text = null;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setStartPosition(int x, int y) {
		startPos.x = x;
		startPos.y = y;
	}

	public void setColor(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
	}

	public void setText(String text, int x, int y) {
		this.text = text;
		this.textOffset.x = x;
		this.textOffset.y = y;
	}

	@Override
	public void onStart(Node node, String token) {
		// Every animation start marks the actor ACTIVE. SE_PLAY and FadeInEnd only act on end.
		if (token.equals("FadeInStart")) {
			state = STATE_ACTIVE;
		} else if (token.equals("FadeOut")) {
			state = STATE_ACTIVE;
		} else if (token.equals("FadeOutDown")) {
			state = STATE_ACTIVE;
		} else if (token.equals("Flip")) {
			state = STATE_ACTIVE;
		}
	}

	public void draw(Renderer2D renderer) {
		root.draw(renderer);
		drawText(renderer);
	}

	public void setImage(Texture image) {
		root.setImage(image);

		// The hit area matches the texture, so setImage must come before update for touches to
		// line up.
		size.width = image.getWidth();
		size.height = image.getHeight();

		hitButton.setSize(size.width, size.height);
	}

	public void startFlip(ImageBank bank) {
		state = STATE_READY;
		// The flip group is rebuilt from empty each call. Parts 0 to 4 use bank images 69 to 73,
		// and part 5 reuses the current image, so the flip ends on the actor's own picture.
		flipSequence.clear();

		for (int i = 0; i < 6; i++) {
			if (i == 5) {
				flipParts[i].start(i, root.getImage());
			} else {
				flipParts[i].start(i, bank.getImage(69 + i));
			}

			flipSequence.add(flipParts[i]);
		}

		flipSequence.setListener(this, "Flip");

		root.setAnimation(flipSequence);
	}

	public void showFace(ImageBank imageBank, boolean visible) {
		if (visible == true) {
			// When hidden with no back index set, the current image stays. Touches are only
			// enabled while visible.
			root.setImage(imageBank.getImage(faceIndex));
		} else {
			if (backIndex != -1) {
				root.setImage(imageBank.getImage(backIndex));
			}
		}

		hitButton.setEnabled(visible);
	}

	public void stop() {
		// Clears images from the root and every flip part and empties the flip group.
		root.clearImage();

		flipSequence.clear();

		for (int i = 0; i < 6; i++) {
			flipParts[i].clearImage();
		}
	}

	public void setFaceIndex(int index) {
		faceIndex = index;
	}

	public void setOrigin(int x, int y) {
		origin.x = x;
		origin.y = y;
	}

	@Override
	public void onEnd(Node node, String token) {
		if (token.equals("FadeInEnd")) {
			state = STATE_DONE;
		} else if (token.equals("FadeOut")) {
			state = STATE_DONE;
		} else if (token.equals("FadeOutDown")) {
			state = STATE_DONE;
		} else if (token.equals("Flip")) {
			state = STATE_DONE;
		} else if (token.equals("SE_PLAY")) {
			// Fires when tweens[1], the first sideways swing, ends.
			host.getSoundManager().switchSound(2);
		}
	}

	public int getState() {
		return state;
	}

	public void setBackIndex(int index) {
		backIndex = index;
	}

	public void setDownPos(int x, int y) {
		downPos.x = x;
		downPos.y = y;
	}

	public void startAnimation() {
		Point2 roffset = new Point2();
		Point2 toffset = new Point2();
		int rotateDir, rotate;

		// Zero swings left first; any other value mirrors the motion to the right.
		int side = RandomUtil.randomRange(0, 2);

		if (side == 0) {
			roffset.x = -layout.getX(36);
			roffset.y = layout.getY(36);

			toffset.x = layout.getX(37);
			toffset.y = layout.getY(37);

			rotateDir = RandomUtil.randomRange(5, 13);
			// Integer division makes the second tilt about half of the first and opposite in sign.
			// Example: rotateDir 9 gives rotate -4; on the mirrored side rotateDir -9 gives rotate
			// 4.
			rotate = -(rotateDir / 2);
		} else {
			roffset.x = layout.getX(36);
			roffset.y = layout.getY(36);

			toffset.x = -layout.getX(37);
			toffset.y = layout.getY(37);

			rotateDir = -RandomUtil.randomRange(5, 13);
			rotate = -(rotateDir / 2);
		}

		int offset = RandomUtil.randomRange(0, 9);

		state = STATE_READY;
		root.setPosition(startPos.x, startPos.y);

		// The timeline runs as follows. The sprite moves from startPos to origin at delay 0. Then
		// come a swing and tilt at 11, a return to rest at 14, the opposite swing at 17, and a
		// final rest at 20. Each step starts where the previous one's first argument, added to its
		// delay, ends.
		tweens[0].start(10, origin.x, origin.y);
		tweens[0].setDelay(0);

		tweens[1].start(3, origin.x + roffset.x, origin.y + roffset.y);
		tweens[1].setDelay(11);
		tweens[1].setListener(this, "SE_PLAY");

		rotateTweens[0].start(3, rotateDir);
		rotateTweens[0].setDelay(11);

		tweens[2].start(3, origin.x, origin.y);
		tweens[2].setDelay(14);

		rotateTweens[1].start(3, 0);
		rotateTweens[1].setDelay(14);

		tweens[3].start(3, origin.x + toffset.x, origin.y + toffset.y);
		tweens[3].setDelay(17);

		rotateTweens[2].start(3, rotate);
		rotateTweens[2].setDelay(17);

		tweens[4].start(3, origin.x, origin.y);
		tweens[4].setDelay(20);

		rotateTweens[3].start(3, 0);
		rotateTweens[3].setDelay(20);

		sequence.clear();
		sequence.add(rotateTweens[0]);
		sequence.add(rotateTweens[1]);
		sequence.add(rotateTweens[2]);
		sequence.add(rotateTweens[3]);
		sequence.add(tweens[0]);
		sequence.add(tweens[1]);
		sequence.add(tweens[2]);
		sequence.add(tweens[3]);
		sequence.add(tweens[4]);
		// The random offset staggers actors that share the same base delay.
		sequence.setDelay(delay + offset);

		root.setAnimation(sequence);
	}

	public void startFadeOut() {
		state = STATE_READY;
		int offset = layout.getY(38);

		// The sprite starts from origin lowered by the same layout Y 38 offset as a pressed
		// button, then moves back to startPos.
		root.setPosition(origin.x, offset + origin.y);
		fadeOutTween.start(10, startPos.x, startPos.y);
		fadeOutTween.setDelay(0);

		root.setAnimation(fadeOutTween);
	}

	public void startFadeOutDown() {
		state = STATE_READY;
		root.setPosition(origin.x, origin.y);
		fadeOutDownTween.start(10, downPos.x, downPos.y);
		int offset = RandomUtil.randomRange(0, 15);
		// The drop starts after 2 plus a random offset, so a group of actors does not fall
		// together.
		fadeOutDownTween.setDelay(2 + offset);

		root.setAnimation(fadeOutDownTween);
	}

	public void update() {
		root.stepAnimation();

		Point2 position = root.getAbsolutePosition();
		hitButton.setPosition(position.x - size.width / 2,
				position.y - size.height / 2);
	}
}
