/*
 * Draws a scrolled list of the 15 modeNames over image 511, clipped to that image's size, and
 * shades each row by whether gameData reports it cleared.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.raltator.Scroller;

public class ModeListView extends Scroller {

	/**
	 * Row i shows modeNames[i] and asks isClearJisseki(i), and drawTrail draws exactly 15 rows, so
	 * the array needs at least 15 entries in this order.
	 */
	public static String[] modeNames = { "フリーモード-対局数10回",
			"フリーモード-対局数20回", "フリーモード-対局数30回", "フリーモード-1位数10回",
			"フリーモード-1位数15回", "フリーモード-1位数20回", "アーケード-1局の点数50,000点以上",
			"アーケード-1局の点数60,000点以上", "アーケード-1局の点数70,000点以上", "麻雀力3000以上",
			"麻雀力8000以上", "麻雀力15000以上", "麻雀力25000以上", "麻雀力50000以上",
			"麻雀力100000以上" };

	private PlayStatistics gameData;
	private PositionTable layout;
	private ImageBank assets;
	private int boundsWidth;
	private int boundsHeight;

	/**
	 * Must run before drawTrail; the visible area is the size of image 511, the list background.
	 */
	public void bindData(PlayStatistics gameData, PositionTable layout, ImageBank assets) {
		this.gameData = gameData;
		this.layout = layout;
		this.assets = assets;
		boundsWidth = assets.getImage(511).getWidth();
		boundsHeight = assets.getImage(511).getHeight();
	}

	@Override
	public void drawTrail(Renderer2D renderer) {
		int x = getPosition().x;
		int y = getPosition().y;
		int offset = getOffset();
		int listX = layout.getX(125);
		Point2 point1 = layout.getPoint(134);
		Point2 point2 = layout.getPoint(132);
		int rowHeight = layout.getHeight(133);
		int cellSize = renderer.getFont().getCellSize();
		renderer.drawTexture(assets.getImage(511), x + listX, y + 0);
		renderer.setClip(listX + x, y + 0, boundsWidth, boundsHeight);
		for (int i = 0; i < 15; i++) {
			int rowX = point2.x + x;
			// Rows step by rowHeight and move up by the scroll offset: rowHeight 40, i 3, y 0,
			// point2.y 10 and offset 50 give a rowY of 80.
			int rowY = rowHeight * i + y + point2.y - offset;
			// Skip rows scrolled outside the visible area
			if (rowY <= -cellSize || rowY >= 440)
				continue;
			// A cleared row gets the dark color and image 201 placed at point1 before the row;
			// other rows get the light color only.
			if (gameData.isClearJisseki(i)) {
				renderer.setColorBytes(69, 73, 79);
				renderer.drawTexture(assets.getImage(201), rowX - point1.x, rowY
						- point1.y);
			} else {
				renderer.setColorBytes(179, 162, 140);
			}
			renderer.drawString(modeNames[i], rowX, rowY);
		}
		// The clip is cleared so that later drawing is not confined to the list.
		renderer.disableClip();
	}
}
