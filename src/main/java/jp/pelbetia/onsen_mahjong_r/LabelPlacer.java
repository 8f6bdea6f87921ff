/*
 * Static helpers that each draw one image from the ImageBank at a point derived from the given x
 * and y. Every method first shifts the point, by image widths or heights or by a height read from
 * the PositionTable. It then sets that image's alpha to 150 and draws it. The alpha is set on the
 * image object and not put back, so later draws of the same image also get 150 unless something
 * resets it. Subtracting an image's own width moves it left so that it ends at the given x when
 * drawn from its left edge.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;

public class LabelPlacer {

	/**
	 * Shifts y down by the table height 0x00D3 and keeps x. drawHeaderAltLabel and drawLabel368 do
	 * the same with images 370 and 368.
	 */
	public static void drawHeaderLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		textures.getImage(369).setAlpha(150);

		g.drawTexture(textures.getImage(369), (x), (y));

	}

	/**
	 * Places image 366 below image 358's height and moves it left by its own width. With x 300, y
	 * 40, a 358 height of 30 and a 366 width of 80, it draws at (220, 70).
	 */
	public static void drawFooterRightLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(358).getHeight();
		x -= textures.getImage(366).getWidth();

		textures.getImage(366).setAlpha(150);

		g.drawTexture(textures.getImage(366), (x), (y));

	}

	public static void drawHeaderAltLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		textures.getImage(370).setAlpha(150);

		g.drawTexture(textures.getImage(370), (x), (y));

	}

	/**
	 * Uses the same rule as drawFooterRightLabel: drawn below image 358's height and ending at x.
	 * drawFooterThirdLabel and drawLabel359 to drawLabel361 follow the same rule with their own
	 * images.
	 */
	public static void drawFooterAltLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(358).getHeight();
		x -= textures.getImage(363).getWidth();

		textures.getImage(363).setAlpha(150);

		g.drawTexture(textures.getImage(363), (x), (y));

	}

	public static void drawFooterThirdLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(358).getHeight();
		x -= textures.getImage(364).getWidth();

		textures.getImage(364).setAlpha(150);

		g.drawTexture(textures.getImage(364), (x), (y));

	}

	/**
	 * Only moves x left by image 372's width and uses y as given. drawLeftLabel373,
	 * drawLeftEdgeLabel378, drawLeftLabel380, drawLeftLabel382, drawLeftLabel383 and drawLabel358
	 * follow the same rule.
	 */
	public static void drawLeftLabel372(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		x -= textures.getImage(372).getWidth();

		textures.getImage(372).setAlpha(150);

		g.drawTexture(textures.getImage(372), (x), (y));

	}

	public static void drawLeftLabel373(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		x -= textures.getImage(373).getWidth();

		textures.getImage(373).setAlpha(150);

		g.drawTexture(textures.getImage(373), (x), (y));

	}

	/**
	 * Offsets y by image 372's height rather than 374's, so 374 sits under a 372 drawn at the same
	 * point. It then ends at x.
	 */
	public static void drawBelowLeftLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(372).getHeight();
		x -= textures.getImage(374).getWidth();

		textures.getImage(374).setAlpha(150);

		g.drawTexture(textures.getImage(374), (x), (y));

	}

	/**
	 * Adds the table height 0x00CD and keeps x. drawUpperAltLabel376 and drawUpperLabel377 use the
	 * same offset.
	 */
	public static void drawUpperLabel375(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		textures.getImage(375).setAlpha(150);

		g.drawTexture(textures.getImage(375), (x), (y));

	}

	public static void drawUpperAltLabel376(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		textures.getImage(376).setAlpha(150);

		g.drawTexture(textures.getImage(376), (x), (y));

	}

	public static void drawLeftEdgeLabel378(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		x -= textures.getImage(378).getWidth();

		textures.getImage(378).setAlpha(150);

		g.drawTexture(textures.getImage(378), (x), (y));

	}

	public static void drawBelowRightLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(372).getHeight();
		x -= textures.getImage(379).getWidth();

		textures.getImage(379).setAlpha(150);

		g.drawTexture(textures.getImage(379), (x), (y));

	}

	/**
	 * Makes image 381 end where a 375 drawn at x would end. With a 375 width of 100 and a 381
	 * width of 40, x 10 becomes 70, and both right edges fall at 110.
	 */
	public static void drawMixedLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		x += textures.getImage(375).getWidth();
		x -= textures.getImage(381).getWidth();

		textures.getImage(381).setAlpha(150);

		g.drawTexture(textures.getImage(381), (x), (y));

	}

	public static void drawLeftLabel380(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		x -= textures.getImage(380).getWidth();

		textures.getImage(380).setAlpha(150);

		g.drawTexture(textures.getImage(380), (x), (y));

	}

	public static void drawUpperLabel377(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		textures.getImage(377).setAlpha(150);

		g.drawTexture(textures.getImage(377), (x), (y));

	}

	public static void drawLeftLabel382(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		x -= textures.getImage(382).getWidth();

		textures.getImage(382).setAlpha(150);

		g.drawTexture(textures.getImage(382), (x), (y));

	}

	public static void drawLeftLabel383(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		x -= textures.getImage(383).getWidth();

		textures.getImage(383).setAlpha(150);

		g.drawTexture(textures.getImage(383), (x), (y));

	}

	/**
	 * Drops the image below image 382's height and moves 384 left by its own width.
	 */
	public static void drawBelowLabel384(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(382).getHeight();
		x -= textures.getImage(384).getWidth();

		textures.getImage(384).setAlpha(150);

		g.drawTexture(textures.getImage(384), (x), (y));

	}

	/**
	 * Uses the table height 0x00CE, the same offset as drawMiddleLabel386, and keeps x.
	 */
	public static void drawMiddleLabel385(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00CE);

		textures.getImage(385).setAlpha(150);

		g.drawTexture(textures.getImage(385), (x), (y));

	}

	public static void drawMiddleLabel386(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00CE);

		textures.getImage(386).setAlpha(150);

		g.drawTexture(textures.getImage(386), (x), (y));

	}

	public static void drawBelowLabel388(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(382).getHeight();
		x -= textures.getImage(384).getWidth();

		textures.getImage(388).setAlpha(150);

		g.drawTexture(textures.getImage(388), (x), (y));

	}

	/**
	 * Bottom-aligns 389 with an image 383 drawn at y. With a 383 height of 50 and a 389 height of
	 * 20, y 100 becomes 130, so both bottoms sit at 150. x moves left by 389's width.
	 */
	public static void drawPairLeftLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(383).getHeight();
		x -= textures.getImage(389).getWidth();
		y -= textures.getImage(389).getHeight();

		textures.getImage(389).setAlpha(150);

		g.drawTexture(textures.getImage(389), (x), (y));

	}

	/**
	 * Uses the same bottom alignment against image 383 as drawPairLeftLabel, applied to image 387.
	 */
	public static void drawPairRightLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(383).getHeight();
		x -= textures.getImage(387).getWidth();
		y -= textures.getImage(387).getHeight();

		textures.getImage(387).setAlpha(150);

		g.drawTexture(textures.getImage(387), (x), (y));

	}

	/**
	 * The net vertical shift is getHeight(0x00CF) minus getHeight(0x00CD) plus one, which moves
	 * the image up when 0x00CD is the larger. x moves left by 373's width.
	 */
	public static void drawSidebarLabel(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y -= settings.getHeight(0x00CD);
		y += settings.getHeight(0x00CF);
		y += 1;

		x -= textures.getImage(373).getWidth();

		textures.getImage(373).setAlpha(150);

		g.drawTexture(textures.getImage(373), (x), (y));

	}

	public static void drawLabel358(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		x -= textures.getImage(358).getWidth();

		textures.getImage(358).setAlpha(150);

		g.drawTexture(textures.getImage(358), (x), (y));

	}

	public static void drawLabel359(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(358).getHeight();
		x -= textures.getImage(359).getWidth();

		textures.getImage(359).setAlpha(150);

		g.drawTexture(textures.getImage(359), (x), (y));

	}

	public static void drawLabel360(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(358).getHeight();
		x -= textures.getImage(360).getWidth();

		textures.getImage(360).setAlpha(150);

		g.drawTexture(textures.getImage(360), (x), (y));

	}

	public static void drawLabel361(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(358).getHeight();
		x -= textures.getImage(361).getWidth();

		textures.getImage(361).setAlpha(150);

		g.drawTexture(textures.getImage(361), (x), (y));

	}

	/**
	 * Adds the heights of 358 and 361, then lifts by 362's own height, so 362's bottom meets the
	 * bottom of a 361 stacked under a 358. x is not shifted.
	 */
	public static void drawLabel362(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += textures.getImage(358).getHeight();
		y += textures.getImage(361).getHeight();
		y -= textures.getImage(362).getHeight();

		textures.getImage(362).setAlpha(150);

		g.drawTexture(textures.getImage(362), (x), (y));

	}

	/**
	 * Combines the header offset 0x00D3 with moving left by 367's width.
	 */
	public static void drawLabel367(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		x -= textures.getImage(367).getWidth();

		textures.getImage(367).setAlpha(150);

		g.drawTexture(textures.getImage(367), (x), (y));

	}

	public static void drawLabel368(Renderer2D g, ImageBank textures, PositionTable settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		textures.getImage(368).setAlpha(150);

		g.drawTexture(textures.getImage(368), (x), (y));

	}
}
