/*
 * Draws the statistics panel on one of two screens: screen 0 shows free play totals, rank counts
 * and a graph of recent games, and screen 1 shows arcade totals plus details for one of four
 * entries picked with buttons. bind must run before draw: it stores the statistics, layout and
 * images, sets up the four buttons, copies the recent results and computes graph points through
 * layoutPoints and layoutDeltas. handleTouch changes selected from button taps on screen 1, and
 * draw reads selected each frame to choose which entry's numbers to show. All drawing is offset by
 * the origin from setOrigin.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.raltator.Button;

public class StatsPanel {
	private PlayStatistics gameData;
	private PositionTable layout;
	private ImageBank images;
	private Button[] buttons;
	/**
	 * 0 shows the free play page, 1 the arcade page; draw shows only the frame and title for other
	 * values.
	 */
	private int screen;
	private int originX;
	private int originY;
	/**
	 * Number of recent games held in levels, deltas, points and deltaPoints; the arrays hold five,
	 * so it must not exceed five.
	 */
	private int count;
	/**
	 * Arcade entry index from 0 to 3 whose details screen 1 shows; its button is the disabled one.
	 */
	private int selected;
	/**
	 * Recent results copied in bind: levels are the ranks and deltas the points gained or lost per
	 * game.
	 */
	private int[] levels;
	private int[] deltas;
	/**
	 * Graph coordinates relative to the origin, derived from levels and deltas by layoutPoints and
	 * layoutDeltas.
	 */
	private Point2[] points;
	private Point2[] deltaPoints;

	public StatsPanel() {
		this.buttons = new Button[4];
		this.levels = new int[5];
		this.deltas = new int[5];
		this.points = new Point2[5];
		this.deltaPoints = new Point2[5];

		int i;
		for (i = 0; i < 4; ++i) {
			this.buttons[i] = new Button();
		}

		for (i = 0; i < 5; ++i) {
			this.points[i] = new Point2();
			this.deltaPoints[i] = new Point2();
		}

	}

	/**
	 * Scales part from the range total to the range maxValue, multiplying before dividing so
	 * integer division truncates only once; total must be nonzero. For example proportion(150000,
	 * 60, 30000) is 1800000 / 150000 = 12.
	 */
	private int proportion(int total, int maxValue, int part) {
		return maxValue * part / total;
	}

	/**
	 * Draws the graph background, then the rank line in cyan and the score change line in yellow,
	 * each from the stored points plus the origin.
	 */
	private void drawGraph(Renderer2D renderer) {
		int i;
		Point2 graphPos = this.layout.getPoint(90);
		renderer.drawTexture(this.images.getImage(199), this.originX + graphPos.x, this.originY + graphPos.y);

		renderer.setColorBytes(0, 255, 255);
		// One game has no segment to draw, so a 6 by 6 square centred on its point marks it
		// instead; with no games nothing is drawn.
		if (this.count == 1) {
			renderer.fillRect(this.originX + this.points[0].x - 3, this.originY + this.points[0].y - 3, 6, 6);
		} else if (this.count > 1) {
			// Each segment is drawn three times, once shifted one pixel down and once one pixel
			// left, to thicken the line.
			for (i = 1; i < this.count; ++i) {
				renderer.drawLine(this.originX + this.points[i - 1].x, this.originY + this.points[i - 1].y + 1, this.originX + this.points[i].x, this.originY + this.points[i].y + 1);
				renderer.drawLine(this.originX + this.points[i - 1].x, this.originY + this.points[i - 1].y, this.originX + this.points[i].x, this.originY + this.points[i].y);
				renderer.drawLine(this.originX + this.points[i - 1].x - 1, this.originY + this.points[i - 1].y, this.originX + this.points[i].x - 1, this.originY + this.points[i].y);
			}
		}

		renderer.setColorBytes(255, 255, 0);
		if (this.count == 1) {
			renderer.fillRect(this.originX + this.deltaPoints[0].x - 3, this.originY + this.deltaPoints[0].y - 3, 6, 6);
		} else if (this.count > 1) {
			for (i = 1; i < this.count; ++i) {
				renderer.drawLine(this.originX + this.deltaPoints[i - 1].x, this.originY + this.deltaPoints[i - 1].y + 1, this.originX + this.deltaPoints[i].x, this.originY + this.deltaPoints[i].y + 1);
				renderer.drawLine(this.originX + this.deltaPoints[i - 1].x, this.originY + this.deltaPoints[i - 1].y, this.originX + this.deltaPoints[i].x, this.originY + this.deltaPoints[i].y);
				renderer.drawLine(this.originX + this.deltaPoints[i - 1].x - 1, this.originY + this.deltaPoints[i - 1].y, this.originX + this.deltaPoints[i].x - 1, this.originY + this.deltaPoints[i].y);
			}
		}

	}

	/**
	 * Drops the images of all four buttons.
	 */
	public void reset() {
		for (int i = 0; i < 4; ++i) {
			this.buttons[i].clearImages();
		}

	}

	public void setScreen(int screen) {
		this.screen = screen;
	}

	public void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}

	/**
	 * Only screen 1 shows the buttons, so touches are ignored on any other screen. A state of 3
	 * from resolveState counts as a tap: every button is re-enabled and the tapped one disabled,
	 * so the last button tapped in this loop ends disabled and matches selected.
	 */
	public void handleTouch(SceneHolder tray) {
		TouchInput input = tray.getState();
		int i;
		if (this.screen == 1) {
			for (i = 0; i <= 3; ++i) {
				if (this.buttons[i].resolveState(input) == 3) {
					this.selected = i + 0;
					for (int j = 0; j <= 3; ++j) {
						this.buttons[j].setEnabled(true);
					}

					this.buttons[i].setEnabled(false);
				}
			}
		}

	}

	/**
	 * Every statistic draws background image 200 at its layout point plus the shared text offset
	 * from point 114, then its text at the point itself.
	 */
	public void draw(Renderer2D renderer) {
		renderer.drawTexture(this.images.getImage(511), this.originX + 0, this.originY + 0);
		Point2 titlePos = this.layout.getPoint(92);
		renderer.drawTexture(this.images.getImage(211), this.originX + titlePos.x, this.originY + titlePos.y);
		Point2 textoffset = this.layout.getPoint(114);
		Point2 graphPos;
		Point2 rankPos4;
		if (this.screen == 0) {
			renderer.setColorBytes(10,10,10);
			rankPos4 = this.layout.getPoint(98);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos4.x + textoffset.x, this.originY + rankPos4.y + textoffset.y);
			String label = String.format("対局回数   %06d回", new Object[] {Integer.valueOf(this.gameData.getFreePlayCount())});
			renderer.drawString(label, this.originX + rankPos4.x, this.originY + rankPos4.y);
			graphPos = this.layout.getPoint(99);
			renderer.drawTexture(this.images.getImage(200), this.originX + graphPos.x + textoffset.x, this.originY + graphPos.y + textoffset.y);
			// A negative top score is shown as zero; ScoreBoardView treats -1 in the same tables
			// as an empty slot.
			int maxTensu = this.gameData.getFreeTensuRankTotal(0);
			if (maxTensu < 0) {
				maxTensu = 0;
			}

			label = String.format("最高点数  %07d点", new Object[] {Integer.valueOf(maxTensu)});
			renderer.drawString(label, this.originX + graphPos.x, this.originY + graphPos.y);
			Point2 rankPos1 = this.layout.getPoint(100);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos1.x + textoffset.x, this.originY + rankPos1.y + textoffset.y);
			label = String.format("１位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getFreeRankCount(0))});
			renderer.drawString(label, this.originX + rankPos1.x, this.originY + rankPos1.y);
			Point2 rankPos2 = this.layout.getPoint(101);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos2.x + textoffset.x, this.originY + rankPos2.y + textoffset.y);
			label = String.format("２位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getFreeRankCount(1))});
			renderer.drawString(label, this.originX + rankPos2.x, this.originY + rankPos2.y);
			Point2 rankPos3 = this.layout.getPoint(102);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos3.x + textoffset.x, this.originY + rankPos3.y + textoffset.y);
			label = String.format("３位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getFreeRankCount(2))});
			renderer.drawString(label, this.originX + rankPos3.x, this.originY + rankPos3.y);
			rankPos4 = this.layout.getPoint(103);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos4.x + textoffset.x, this.originY + rankPos4.y + textoffset.y);
			label = String.format("４位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getFreeRankCount(3))});
			renderer.drawString(label, this.originX + rankPos4.x, this.originY + rankPos4.y);
			this.drawGraph(renderer);
		} else if (this.screen == 1) {
			renderer.setColorBytes(10,10,10);
			// The total play count is the sum over the four arcade entries.
			int totalGames = 0;

			int i;
			for (i = 0; i < 4; ++i) {
				totalGames += this.gameData.getArcadePlayPosition(i);
			}

			rankPos4 = this.layout.getPoint(104);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos4.x + textoffset.x, this.originY + rankPos4.y + textoffset.y);
			String label = String.format("対局回数　 %06d回", new Object[] {Integer.valueOf(totalGames)});
			renderer.drawString(label, this.originX + rankPos4.x, this.originY + rankPos4.y);
			// Starting from 0 means a negative stored score is never shown as the highest.
			int topScore = 0;

			for (i = 0; i < 4; ++i) {
				if (topScore < this.gameData.getArcadeMaxTensu(i)) {
					topScore = this.gameData.getArcadeMaxTensu(i);
				}
			}

			graphPos = this.layout.getPoint(105);
			renderer.drawTexture(this.images.getImage(200), this.originX + graphPos.x + textoffset.x, this.originY + graphPos.y + textoffset.y);
			label = String.format("最高点数 　%07d点", new Object[] {Integer.valueOf(topScore)});
			renderer.drawString(label, this.originX + graphPos.x, this.originY + graphPos.y);
			Point2 rankPos = this.layout.getPoint(106);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos.x + textoffset.x, this.originY + rankPos.y + textoffset.y);
			label = String.format("クリア回数 %06d回", new Object[] {Integer.valueOf(this.gameData.getArcadeClearCount())});
			renderer.drawString(label, this.originX + rankPos.x, this.originY + rankPos.y);
			Point2 rankPos1 = this.layout.getPoint(107);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos1.x + textoffset.x, this.originY + rankPos1.y + textoffset.y);
			label = String.format("ハイスコア %07d点", new Object[] {Integer.valueOf(this.gameData.getArcadeHiScore())});
			renderer.drawString(label, this.originX + rankPos1.x, this.originY + rankPos1.y);
			Point2 rankPos2 = this.layout.getPoint(108);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos2.x + textoffset.x, this.originY + rankPos2.y + textoffset.y);
			// From here on the rows show only the entry picked by selected.
			label = String.format("対局回数   %06d回", new Object[] {Integer.valueOf(this.gameData.getArcadePlayPosition(this.selected))});
			renderer.drawString(label, this.originX + rankPos2.x, this.originY + rankPos2.y);
			Point2 rankPos3 = this.layout.getPoint(109);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos3.x + textoffset.x, this.originY + rankPos3.y + textoffset.y);
			label = String.format("最高点数  %07d点", new Object[] {Integer.valueOf(this.gameData.getArcadeMaxTensu(this.selected))});
			renderer.drawString(label, this.originX + rankPos3.x, this.originY + rankPos3.y);
			Point2 rankPos10 = this.layout.getPoint(110);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos10.x + textoffset.x, this.originY + rankPos10.y + textoffset.y);
			label = String.format("１位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getArcadeRankCount(this.selected, 0))});
			renderer.drawString(label, this.originX + rankPos10.x, this.originY + rankPos10.y);
			Point2 rankPos11 = this.layout.getPoint(111);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos11.x + textoffset.x, this.originY + rankPos11.y + textoffset.y);
			label = String.format("２位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getArcadeRankCount(this.selected, 1))});
			renderer.drawString(label, this.originX + rankPos11.x, this.originY + rankPos11.y);
			Point2 rankPos12 = this.layout.getPoint(112);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos12.x + textoffset.x, this.originY + rankPos12.y + textoffset.y);
			label = String.format("３位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getArcadeRankCount(this.selected, 2))});
			renderer.drawString(label, this.originX + rankPos12.x, this.originY + rankPos12.y);
			Point2 rankPos13 = this.layout.getPoint(113);
			renderer.drawTexture(this.images.getImage(200), this.originX + rankPos13.x + textoffset.x, this.originY + rankPos13.y + textoffset.y);
			label = String.format("４位回数    %05d回", new Object[] {Integer.valueOf(this.gameData.getArcadeRankCount(this.selected, 3))});
			renderer.drawString(label, this.originX + rankPos13.x, this.originY + rankPos13.y);
			rankPos = this.layout.getPoint(115);
			// Buttons are repositioned every frame relative to the origin, replacing the positions
			// set in bind, so a later setOrigin takes effect here.
			this.buttons[0].setPosition(this.originX + rankPos.x, this.originY + rankPos.y);
			this.buttons[0].draw(renderer);
			rankPos = this.layout.getPoint(116);
			this.buttons[1].setPosition(this.originX + rankPos.x, this.originY + rankPos.y);
			this.buttons[1].draw(renderer);
			rankPos = this.layout.getPoint(117);
			this.buttons[2].setPosition(this.originX + rankPos.x, this.originY + rankPos.y);
			this.buttons[2].draw(renderer);
			rankPos = this.layout.getPoint(118);
			this.buttons[3].setPosition(this.originX + rankPos.x, this.originY + rankPos.y);
			this.buttons[3].draw(renderer);
		}

	}

	/**
	 * Must run before draw, since draw reads the statistics, layout and images stored here.
	 */
	public void bind(PlayStatistics gameData, PositionTable layout, ImageBank bank) {
		this.gameData = gameData;
		this.layout = layout;
		this.images = bank;
		this.count = 0;

		int i;
		for (i = 0; i < 5; ++i) {
			this.levels[i] = 0;
			this.deltas[i] = 0;
		}

		// Layout points 115 to 118 place the four buttons, the same points draw uses.
		int[] buttonTexts = new int[]{115, 116, 117, 118};
		int[] normalImages = new int[]{191, 193, 195, 197};
		int[] pressedImages = new int[]{190, 192, 194, 196};

		for (i = 0; i < 4; ++i) {
			Point2 pos = layout.getPoint(buttonTexts[i]);
			this.buttons[i].setPosition(pos.x, pos.y);
			this.buttons[i].setNormalImage(this.images.getImage(normalImages[i]));
			this.buttons[i].setPressedImage(this.images.getImage(normalImages[i]));
			this.buttons[i].setDisabledImage(this.images.getImage(pressedImages[i]));
		}

		// Entry 0 starts selected, so its button starts disabled to match.
		this.selected = 0;
		this.buttons[0].setEnabled(false);
		// The statistics must report at most five recent games, the capacity of the arrays filled
		// below.
		this.count = gameData.getFreeRecentCount();

		for (i = 0; i < this.count; ++i) {
			this.deltas[i] = gameData.getFreeRecentTensu(i);
			this.levels[i] = gameData.getFreeRecentRank(i);
		}

		// Graph points are computed once here; drawGraph only reads them, so changed results need
		// another bind or a fresh call to both layout methods.
		this.layoutPoints();
		this.layoutDeltas();
	}

	/**
	 * Layout entry 91 gives the graph start and one cell size. Game i goes to x = startX + graphW
	 * * i and y = startY + 2 * graphH * level, so each rank step moves two cell heights down; with
	 * a cell height of 20, level 2 lands at startY + 80.
	 */
	public void layoutPoints() {
		int startX = this.layout.getX(91);
		int startY = this.layout.getY(91);
		int graphW = this.layout.getWidth(91);
		int graphH = this.layout.getHeight(91);

		for (int i = 0; i < this.count; ++i) {
			int y = startY + graphH * 2 * this.levels[i];
			int x = startX + graphW * i;
			this.points[i].x = x;
			this.points[i].y = y;
		}

	}

	/**
	 * Here graphH is three cell heights and serves as the half range around the baseline startY +
	 * graphH, where a change of zero sits.
	 */
	public void layoutDeltas() {
		int startX = this.layout.getX(91);
		int startY = this.layout.getY(91);
		int graphW = this.layout.getWidth(91);
		int graphH = this.layout.getHeight(91) * 3;

		for (int i = 0; i < this.count; ++i) {
			int x = startX + graphW * i;
			// 150000 points span the full half height, larger values are clamped
			int h = this.proportion(150000, graphH, this.deltas[i]);
			if (h > graphH) {
				h = graphH;
			} else if (h < -graphH) {
				h = -graphH;
			}

			// Subtracting h moves gains upward: a change of 30000 lands at startY + 48, and a gain
			// clamped to 60 lands at startY, the top of the range.
			int y = startY + graphH - h;
			this.deltaPoints[i].x = x;
			this.deltaPoints[i].y = y;
		}

	}
}
