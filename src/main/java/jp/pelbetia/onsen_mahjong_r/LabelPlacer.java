package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;

/**
 * Draws each fixed label texture at alpha 150, offset from the given anchor. Offsets from other
 * textures' sizes line the labels up with neighbours: x minus the width right-aligns a label to x,
 * and y plus a height places it under a label of that height.
 */
public class LabelPlacer {

	public static void drawHeaderLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		// The alpha is set on the shared texture and not restored, so later draws of this texture
		// elsewhere also use 150.
		textures.getTexture(369).setAlpha(150);

		g.drawTexture(textures.getTexture(369), (x), (y));

	}

	public static void drawFooterRightLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(358).getHeight();
		x -= textures.getTexture(366).getWidth();

		textures.getTexture(366).setAlpha(150);

		g.drawTexture(textures.getTexture(366), (x), (y));

	}

	public static void drawHeaderAltLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		textures.getTexture(370).setAlpha(150);

		g.drawTexture(textures.getTexture(370), (x), (y));

	}

	public static void drawFooterAltLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(358).getHeight();
		x -= textures.getTexture(363).getWidth();

		textures.getTexture(363).setAlpha(150);

		g.drawTexture(textures.getTexture(363), (x), (y));

	}

	public static void drawFooterThirdLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(358).getHeight();
		x -= textures.getTexture(364).getWidth();

		textures.getTexture(364).setAlpha(150);

		g.drawTexture(textures.getTexture(364), (x), (y));

	}

	public static void drawLeftLabel372(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		x -= textures.getTexture(372).getWidth();

		textures.getTexture(372).setAlpha(150);

		g.drawTexture(textures.getTexture(372), (x), (y));

	}

	public static void drawLeftLabel373(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		x -= textures.getTexture(373).getWidth();

		textures.getTexture(373).setAlpha(150);

		g.drawTexture(textures.getTexture(373), (x), (y));

	}

	public static void drawBelowLeftLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(372).getHeight();
		x -= textures.getTexture(374).getWidth();

		textures.getTexture(374).setAlpha(150);

		g.drawTexture(textures.getTexture(374), (x), (y));

	}

	public static void drawUpperLabel375(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		textures.getTexture(375).setAlpha(150);

		g.drawTexture(textures.getTexture(375), (x), (y));

	}

	public static void drawUpperAltLabel376(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		textures.getTexture(376).setAlpha(150);

		g.drawTexture(textures.getTexture(376), (x), (y));

	}

	public static void drawLeftEdgeLabel378(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		x -= textures.getTexture(378).getWidth();

		textures.getTexture(378).setAlpha(150);

		g.drawTexture(textures.getTexture(378), (x), (y));

	}

	public static void drawBelowRightLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(372).getHeight();
		x -= textures.getTexture(379).getWidth();

		textures.getTexture(379).setAlpha(150);

		g.drawTexture(textures.getTexture(379), (x), (y));

	}

	public static void drawMixedLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		// Aligns the right edge of texture 381 with the right edge of texture 375; if 375 is 100
		// wide and 381 is 60, x moves 40 to the right.
		x += textures.getTexture(375).getWidth();
		x -= textures.getTexture(381).getWidth();

		textures.getTexture(381).setAlpha(150);

		g.drawTexture(textures.getTexture(381), (x), (y));

	}

	public static void drawLeftLabel380(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		x -= textures.getTexture(380).getWidth();

		textures.getTexture(380).setAlpha(150);

		g.drawTexture(textures.getTexture(380), (x), (y));

	}

	public static void drawUpperLabel377(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00CD);

		textures.getTexture(377).setAlpha(150);

		g.drawTexture(textures.getTexture(377), (x), (y));

	}

	public static void drawLeftLabel382(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		x -= textures.getTexture(382).getWidth();

		textures.getTexture(382).setAlpha(150);

		g.drawTexture(textures.getTexture(382), (x), (y));

	}

	public static void drawLeftLabel383(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		x -= textures.getTexture(383).getWidth();

		textures.getTexture(383).setAlpha(150);

		g.drawTexture(textures.getTexture(383), (x), (y));

	}

	public static void drawBelowLabel384(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(382).getHeight();
		x -= textures.getTexture(384).getWidth();

		textures.getTexture(384).setAlpha(150);

		g.drawTexture(textures.getTexture(384), (x), (y));

	}

	public static void drawMiddleLabel385(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00CE);

		textures.getTexture(385).setAlpha(150);

		g.drawTexture(textures.getTexture(385), (x), (y));

	}

	public static void drawMiddleLabel386(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00CE);

		textures.getTexture(386).setAlpha(150);

		g.drawTexture(textures.getTexture(386), (x), (y));

	}

	public static void drawBelowLabel388(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(382).getHeight();
		// The offsets come from textures 382 and 384, but texture 388 is drawn, so 388 sits where
		// 384 sits in drawBelowLabel384.
		x -= textures.getTexture(384).getWidth();

		textures.getTexture(388).setAlpha(150);

		g.drawTexture(textures.getTexture(388), (x), (y));

	}

	public static void drawPairLeftLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		// Bottom-aligns this label with a texture-383 label drawn at the same y, and right-aligns
		// it to x.
		y += textures.getTexture(383).getHeight();
		x -= textures.getTexture(389).getWidth();
		y -= textures.getTexture(389).getHeight();

		textures.getTexture(389).setAlpha(150);

		g.drawTexture(textures.getTexture(389), (x), (y));

	}

	public static void drawPairRightLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(383).getHeight();
		x -= textures.getTexture(387).getWidth();
		y -= textures.getTexture(387).getHeight();

		textures.getTexture(387).setAlpha(150);

		g.drawTexture(textures.getTexture(387), (x), (y));

	}

	public static void drawSidebarLabel(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		// The net shift is the 0x00CF height minus the 0x00CD height plus one pixel, measured from
		// an anchor that already includes the 0x00CD offset.
		y -= settings.getHeight(0x00CD);
		y += settings.getHeight(0x00CF);
		y += 1;

		x -= textures.getTexture(373).getWidth();

		textures.getTexture(373).setAlpha(150);

		g.drawTexture(textures.getTexture(373), (x), (y));

	}

	public static void drawLabel358(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		x -= textures.getTexture(358).getWidth();

		textures.getTexture(358).setAlpha(150);

		g.drawTexture(textures.getTexture(358), (x), (y));

	}

	public static void drawLabel359(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(358).getHeight();
		x -= textures.getTexture(359).getWidth();

		textures.getTexture(359).setAlpha(150);

		g.drawTexture(textures.getTexture(359), (x), (y));

	}

	public static void drawLabel360(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(358).getHeight();
		x -= textures.getTexture(360).getWidth();

		textures.getTexture(360).setAlpha(150);

		g.drawTexture(textures.getTexture(360), (x), (y));

	}

	public static void drawLabel361(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(358).getHeight();
		x -= textures.getTexture(361).getWidth();

		textures.getTexture(361).setAlpha(150);

		g.drawTexture(textures.getTexture(361), (x), (y));

	}

	public static void drawLabel362(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += textures.getTexture(358).getHeight();
		// Bottom-aligns texture 362 with texture 361 below the 358 row; this one has no x
		// adjustment, so it is left-aligned to x.
		y += textures.getTexture(361).getHeight();
		y -= textures.getTexture(362).getHeight();

		textures.getTexture(362).setAlpha(150);

		g.drawTexture(textures.getTexture(362), (x), (y));

	}

	public static void drawLabel367(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		x -= textures.getTexture(367).getWidth();

		textures.getTexture(367).setAlpha(150);

		g.drawTexture(textures.getTexture(367), (x), (y));

	}

	public static void drawLabel368(Renderer2D g, TextureAtlas textures, ResourceLoader settings, int x, int y) {

		y += settings.getHeight(0x00D3);

		textures.getTexture(368).setAlpha(150);

		g.drawTexture(textures.getTexture(368), (x), (y));

	}
}
