/*
 * Marks the newest discard. showDiscard starts a black dimming rectangle over an 800×440 area. It
 * then picks a cursor image, a "local" flag and a blink flag from the discarding seat relative to
 * the bottom player, the kyoku mode and the board's riichi index. The marker sprite is placed at
 * that panel's discard cell, or at a meld grid cell when the kyoku mode is 5 or 6. update steps
 * both animations. draw paints only the dim layer and drawOverlay only the marker, so callers can
 * draw other things between the two.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.fendatia.core.Board;
import jp.fendatia.core.MahjongTable;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.RectNode;
import jp.peldanex.scene.SpriteNode;

/**
 * 捨て牌ビューコントローラ。
 */
public class DiscardMarker {

	private GameLogic				logic;
	private GameContext				assets;

	private RectNode			dimLayer;				// 画面
	private IntAnimation			dimAnim;
	private SpriteNode				marker;				// カーソル
	private IntAnimation			blinkAnim;				// 点滅


	public DiscardMarker(GameLogic logic, GameContext assets) {

		this.dimLayer = new RectNode();
		this.dimAnim = new IntAnimation();
		this.marker = new SpriteNode();
		this.blinkAnim = new IntAnimation();

		this.logic = logic;
		this.assets = assets;
	}

	public void clearMarker() {

		this.marker.clearAnimation();
	}

	public void showDiscard(BasePanel[] panel) {

		ImageBank ui = this.assets.getTileAtlas();
		PositionTable resources = this.assets.getResources();
		MahjongTable table = this.logic.getTable();

		Point2 point = new Point2();
		Size size = new Size();

		int sutehai;

		boolean blink = false;

		// Drops any blink animation left from an earlier call before a new one is attached below.
		clearMarker();

		this.dimAnim.start(10, 150);

		this.dimLayer.setPosition(0, 0);
		this.dimLayer.setSize(800, 440);
		this.dimLayer.setColor(0, 0, 0);
		this.dimLayer.setAlpha(0);
		this.dimLayer.setAnimation(this.dimAnim);

		sutehai = table.getSutehai();

		// 手番
		int turn = table.getTeban();

		Board board = table.getBoard(turn);

		// In hold mode the marker goes on the newest meld's grid cell instead of a discard cell,
		// and no blink rule applies.
		boolean hold = table.getKyokuMode() == 5 || table.getKyokuMode() == 6;

		boolean local;

		// カーソル画像
		int cursorImageId;

		// 右隣のプレイヤー
		if (turn == (this.logic.getPlayerBottom() + 1 & 3)) {
			cursorImageId = 354;
			if (hold == true) {
				local = true;

			} else {
				// This branch is taken when the newest discard sits at riichiIndex; it keeps image
				// 354 and the local set.
				if (board.riichiIndex == board.discardCount - 1) {
					local = true;
				} else {
					cursorImageId = 353;

					local = false;
				}
			}

			if (hold == false) {
				// For this seat, blink is set for every discard count except 0 and 9.
				if (board.discardCount != 0 && board.discardCount != 9) {
					blink = true;
				}
			}

		// 向かいのプレイヤー
		} else if (turn == (this.logic.getPlayerBottom() + 2 & 3)) {
			cursorImageId = 315;
			if (hold == true) {
				local = false;
			} else {
				if (board.riichiIndex == board.discardCount - 1) {
					local = false;
				} else {
					cursorImageId = 354;
					local = true;
				}
			}

			if (hold == false) {
				// The opposite seat blinks only while discardCount is between 9 and 17 inclusive.
				if (board.discardCount >= 9 && board.discardCount < 18) {
					blink = true;
				} else {
					blink = false;
				}
			}

		} else {
			// Any other seat, including the bottom player, never sets blink, so it stays false.
			if (hold == true) {
				cursorImageId = 314;
				local = true;

			} else {
				if (board.riichiIndex == board.discardCount - 1) {
					cursorImageId = 314;
					local = true;
				} else {
					cursorImageId = 315;

					local = false;
				}
			}
		}

		// カーソル位置
		if (hold == true) {
			int count;
			// Requires meldCount from 1 to 4, since the row index is meldCount - 1; for example, 2
			// melds select row 1.
			count = board.meldCount - 1;

			// The panel is refreshed with reset here, or with build below, before its position is
			// read.
			panel[turn].reset();

			point = panel[turn].getGridCell(count, 3);

		} else {
			panel[turn].build();

			// Requires discardCount from 1 to 30; the newest discard is at index discardCount - 1.
			point = panel[turn].getCell(board.discardCount - 1);
		}

		// The four size entries cover blink × local; blink only changes which size is displayed.
		if (blink == true) {
			if (local == true) {
				size = resources.getSize(207);

			} else {
				size = resources.getSize(208);
			}

		} else {
			if (local == true) {
				size = resources.getSize(205);

			} else {
				size = resources.getSize(206);
			}
		}

		// 点滅
		this.blinkAnim.start(20, 50);
		this.blinkAnim.setPingPong(true);
		this.blinkAnim.setRepeatCount(-1);

		int spriteResource;
		// The cutout step comes from the non-blink local or remote entry, whatever the blink value
		// is.
		spriteResource = local == true ? 205
				: 206;

		// 捨て牌の種類から切り出し位置を求める
		int offsetX;
		// The cutout offset is the cell size times the tile kind's column; for example, width 30
		// and column 4 give x = 120.
		offsetX = resources.getWidth(spriteResource) * TileSprites.toTileKind(sutehai).x;

		int offsetY;
		offsetY = resources.getHeight(spriteResource) * TileSprites.toTileKind(sutehai).y;

		this.marker.setImage(ui.getImage(cursorImageId));
		this.marker.setPosition(point.x, point.y);

		this.marker.setSourceRect(offsetX, offsetY, size.width, size.height);
		this.marker.setDisplaySize(size.width, size.height);

		this.marker.setAlpha(255);
		this.marker.setAnimation(this.blinkAnim);
	}

	public void update(SceneHolder controller) {

		this.dimLayer.stepAnimation();
		this.marker.stepAnimation();
	}

	public void draw(Renderer2D renderer) {

		this.dimLayer.draw(renderer);
	}

	/**
	 * The marker is drawn separately from the dim layer so that anything drawn between draw and
	 * drawOverlay sits under the marker and over the dimming.
	 */
	public void drawOverlay(Renderer2D renderer) {

		this.marker.draw(renderer);
	}
}
