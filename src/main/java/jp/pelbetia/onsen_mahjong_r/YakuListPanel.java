/*
 * Reveals the yaku entries of hand 0 one at a time in a scrolling list. startYakuList sizes the
 * viewport for every entry and starts a timer of duration 90 on timeline, which update steps on
 * each call. When that timer ends with tag "yaku", onEnd calls revealNextYaku, which shows one
 * more entry and restarts a timer of 10 while entries remain. drawTrail draws only the entries
 * shown so far.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.DelayAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.ShapeNode;
import jp.fendatia.core.GameState;
import jp.raltator.Scroller;
import jp.obverel.rank.ShogiTables;

public class YakuListPanel extends Scroller implements AnimationListener {

	private ShapeNode timeline;
	private DelayAnimation timer;
	private boolean ready;
	private int shownCount;
	private GameContext game;
	private GameLogic yakuSource;

	public YakuListPanel(GameLogic yakuSource, GameContext gameContext) {
		super();
		timeline = new ShapeNode();
		timer = new DelayAnimation();
		this.yakuSource = yakuSource;
		game = gameContext;
	}

	/**
	 * Each timer end reveals one more entry and restarts the short timer until every entry of
	 * hand.yakuCount is shown.
	 */
	private void revealNextYaku() {
		GameState hand = yakuSource.getHand(0);
		shownCount++;
		// With yakuCount 3, reveals 1 and 2 restart the timer and reveal 3 does not, so the chain
		// ends.
		if (hand.yakuCount > shownCount) {
			timer.setDuration(10);
			timeline.setAnimation(timer);
		}
		// Scroll once more entries are shown than fit in the panel
		if (shownCount > 6) {
			PositionTable layout = game.getResources();
			int extra = shownCount - 6;
			// With shownCount 8 and a row step of 30, extra is 2 and the list scrolls to 60.
			super.scrollTo(layout.getY(417) * extra, true);
		}
		// update passes input to the scroller only once this is set, so scrolling stays off until
		// the first entry appears.
		ready = true;
	}

	@Override
	public void onStart(Node node, String tag) {
	}

	public void update(SceneHolder holder) {
		if (ready) {
			super.handleInput(holder.getState());
		}
		timeline.stepAnimation();
	}

	@Override
	public void draw(Renderer2D renderer) {
		super.draw(renderer);
	}

	@Override
	public void clearItems() {
	}

	@Override
	public void onEnd(Node node, String tag) {
		if (tag.equals("yaku")) {
			revealNextYaku();
		}
	}

	@Override
	public void drawTrail(Renderer2D renderer) {
		int index = 0;
		String str = null;
		ImageBank imageBank = game.getTileAtlas();
		PositionTable layout = game.getResources();
		GameState hand = yakuSource.getHand(0);
		Point2 origin = new Point2();
		origin.x = super.getPosition().x;
		// The scroll offset moves the first row up, and each later row advances by getY(417).
		origin.y = super.getPosition().y - super.getOffset();
		renderer.setColorBytes(255, 255, 255);
		// Only entries already revealed are drawn, never more than hand.yakuCount.
		for (; index < hand.yakuCount && shownCount > index; index++) {
			renderer.drawTexture(imageBank.getImage(473), origin.x, origin.y);
			Point2 iconPos = layout.getPoint(418);
			iconPos.x += origin.x;
			iconPos.y += origin.y;
			renderer.drawString(YakuTable.getName(hand.entries[index].id),
					iconPos.x, iconPos.y);
			Point2 textPos = layout.getPoint(419);
			textPos.x += origin.x;
			textPos.y += origin.y;
			// Yakuman counts 1 and 2 and id 38 get fixed labels. Otherwise han is shown as two
			// full-width digits, with an ideographic space for the tens below 10: han 3 gives a
			// space, ３ and 翻, and han 13 gives １３翻.
			if (hand.entries[index].yakumanCount == 1) {
				str = "\u3000役満";
			} else if (hand.entries[index].yakumanCount == 2) {
				str = "Ｗ役満";
			} else if (hand.entries[index].id == 38) {
				str = "ーーー";
			} else {
				str = "";
				int han = hand.entries[index].han;
				str += han >= 10 ? ShogiTables.fullWidthDigit(han / 10) : "\u3000";
				str += ShogiTables.fullWidthDigit(han % 10);
				str += "翻";
			}
			renderer.drawString(str, textPos.x, textPos.y);
			origin.y += layout.getY(417);
		}
	}

	public void startYakuList() {
		ImageBank imageBank = game.getTileAtlas();
		PositionTable layout = game.getResources();
		GameState hand = yakuSource.getHand(0);
		shownCount = 0;
		ready = false;
		Point2 pos = layout.getPoint(415);
		Size viewport = layout.getSize(416);
		// The content height is one image 473 plus one row step for each further entry: 4 entries,
		// a step of 30 and an image of 40 give 130.
		int spacing = layout.getY(417) * (hand.yakuCount - 1);
		int startY = imageBank.getImage(473).getHeight() + spacing;
		super.setPosition(pos.x, pos.y);
		super.setViewport(viewport.width, viewport.height, startY);
		super.scrollTo(0, false);
		timer.setDuration(90);
		timer.setListener(this, "yaku");
		timeline.setAnimation(timer);
	}

	public int getShownCount() {
		return shownCount;
	}
}
