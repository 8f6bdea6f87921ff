/*
 * Shows a scrollable score board in one of six modes: modes 0 and 1 list 55 yaku ranked by how
 * often each was completed in free or arcade play, and modes 2 to 5 list ten best scores with a
 * game type and an extra label. bindData supplies the statistics, layout table and images and must
 * come first, since every other method reads them. setMode then fills the row arrays from the
 * statistics and sizes the scroll viewport. draw renders the mode's header image and rows clipped
 * to the frame image, shifted up by the scroll offset that setModeFrom updates from touch input.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TextRenderer;
import jp.raltator.Scroller;

public class ScoreBoardView extends Scroller {
	private PlayStatistics gameData;
	private PositionTable layout;
	private ImageBank images;
	/**
	 * rankOf, indexes and counts are parallel per row once sortRanks has run: row n shows yaku id
	 * indexes[n], its count counts[n] and its shared rank rankOf[n].
	 */
	private int[] rankOf;
	private int[] indexes;
	private int[] counts;
	/**
	 * scores, typeCodes and extras are parallel per ranking slot for modes 2 to 5 and are filled
	 * by loadScores; a score of -1 marks an empty slot.
	 */
	private int[] scores;
	private int[] typeCodes;
	private int[] extras;
	/**
	 * 0 and 1 pick the yaku rankings, 2 to 5 pick a score table; draw shows nothing but the frame
	 * for any other value.
	 */
	private int mode;
	/**
	 * Size of frame image 511, set in bindData; draw uses it as the clip rectangle and drawRanks
	 * uses the height to skip rows below the frame.
	 */
	private int boundsWidth;
	private int boundsHeight;

	public ScoreBoardView() {
		this.rankOf = new int[55];
		this.indexes = new int[55];
		this.counts = new int[55];
		this.scores = new int[10];
		this.typeCodes = new int[10];
		this.extras = new int[10];
	}

	/**
	 * Each visible row shows the rank right-aligned to layout column 126, the yaku name
	 * left-aligned at column 127 and the zero-padded count right-aligned to column 128. A row
	 * starting up to one font cell above the top is still drawn, so a partly visible line at the
	 * top edge is not dropped.
	 */
	private void drawRanks(Renderer2D renderer) {

		int x = this.getPosition().x;
		int y = this.getPosition().y;
		int offset = this.getOffset();
		Rect entry = this.layout.getEntry(124);
		TextRenderer font = renderer.getFont();
		int col1 = this.layout.getX(126);
		int col2 = this.layout.getX(127);
		int col3 = this.layout.getX(128);
		renderer.setColorBytes(10, 10, 10);
		for (int yakuId = 0; yakuId < 55; yakuId++) {
			// Row 0 is left for the header, so yaku n sits at y + entry.y + height*(n+1), shifted up
			// by the scroll offset.
			int rowY = y + entry.y + entry.height * (yakuId + 1) - offset;
			// only rows inside the visible area are drawn
			if (rowY > y - font.getCellSize() && rowY < y + this.boundsHeight) {
				String s = new String();
				s = String.format("%d位", new Object[] {Integer.valueOf(this.rankOf[yakuId])});
				renderer.drawString(s, x + col1 - font.measureText(s), rowY);
				renderer.drawString(YakuTable.getName(this.indexes[yakuId]), x + col2, rowY);
				s = new String();
				s = String.format("%05d回", new Object[] {Integer.valueOf(this.counts[yakuId])});
				renderer.drawString(s, x + col3 - font.measureText(s), rowY);
			}
		}
	}

	/**
	 * All ten rows are drawn without culling; the clip set in draw hides whatever falls outside
	 * the frame. Each text is right-aligned by subtracting its measured width from its column x.
	 */
	private void drawScores(Renderer2D renderer) {
		int x = this.getPosition().x;
		int y = this.getPosition().y;
		int offset = this.getOffset();
		TextRenderer font = renderer.getFont();
		Rect entry = this.layout.getEntry(124);
		int col1 = this.layout.getX(129);
		int col2 = this.layout.getX(130);
		int col3 = this.layout.getX(131);
		renderer.setColorBytes(10, 10, 10);
		for (int i = 0; i < 10; i++) {
			int rowY = y + entry.y + entry.height * (i + 1) - offset;
			// An empty slot prints dashed placeholders in all three columns instead of looking up
			// labels.
			if (this.scores[i] != -1) {
				String s = new String();
				s = String.format("%d点", Integer.valueOf(this.scores[i]));
				renderer.drawString(s, x + col1 - font.measureText(s), rowY);
				// The game type label comes from GameRules choice list 0 and the extra label from
				// choice list 3.
				s = GameRules.getChoiceLabel(0, this.typeCodes[i]);
				renderer.drawString(s, x + col2 - font.measureText(s), rowY);
				s = GameRules.getChoiceLabel(3, extras[i]);
				renderer.drawString(s, x + col3 - font.measureText(s), rowY);
			} else {
				String s = new String();
				s = String.format("--------点", new Object[] {Integer.valueOf(this.scores[i])});
				renderer.drawString(s, x + col1 - font.measureText(s), rowY);
				s = "------戦";
				renderer.drawString(s, x + col2 - font.measureText(s), rowY);
				s = "------";
				renderer.drawString(s, x + col3 - font.measureText(s), rowY);
			}
		}
	}

	/**
	 * Fills the rows from the free statistics in mode 0 and from the arcade statistics otherwise,
	 * orders them by count descending, then assigns ranks.
	 */
	private void sortRanks() {
		int rank = 1;

		// collect the counts of all displayed yaku; id counts the skipped ones
		int count;
		if (this.mode == 0) {
			count = 0;

			int id;
			// count + id is the yaku id under test: a displayed id fills row count and advances
			// count, a hidden one advances id, so rows stay packed with hidden ids skipped and the
			// walk ends after id 58.
			for (id = 0; count + id < 59; ) {
				if (YakuTable.isDisplayed(count + id)) {
					this.counts[count] = this.gameData.getFreeYakuCount(count + id);
					this.indexes[count] = count + id;
					this.rankOf[count] = 0;
					++count;
				} else {
					++id;
				}
			}
		} else {
			count = 0;

			int id;
			for (id = 0; count + id < 59; ) {
				if (YakuTable.isDisplayed(count + id)) {
					this.counts[count] = this.gameData.getArcadeYakuCount(count + id);
					this.indexes[count] = count + id;
					this.rankOf[count] = 0;
					++count;
				} else {
					++id;
				}
			}
		}

		// insertion sort, highest count first
		int i;
		// Each new row moves left while its count is strictly greater than its neighbour's, so
		// yaku with equal counts keep their id order.
		for (i = 0; i < 54; ++i) {
			for (count = i + 1; count > 0 && this.counts[count] > this.counts[count - 1]; --count) {
				int tmp = this.counts[count - 1];
				this.counts[count - 1] = this.counts[count];
				this.counts[count] = tmp;
				tmp = this.indexes[count - 1];
				this.indexes[count - 1] = this.indexes[count];
				this.indexes[count] = tmp;
			}
		}

		// equal counts share a rank
		this.rankOf[0] = 1;

		// Rank grows by one only when the count changes, so counts 9, 9, 5 get ranks 1, 1, 2
		// rather than 1, 1, 3.
		for (i = 1; i < 55; ++i) {
			if (this.counts[i - 1] != this.counts[i]) {
				++rank;
			}

			this.rankOf[i] = rank;
		}

	}

	/**
	 * Each score mode reads its own ten-slot table; mode 2 takes the game type per slot from the
	 * statistics, while modes 3, 4 and 5 fix it to 2, 0 and 1. Modes 0 and 1 leave the arrays
	 * untouched.
	 */
	private void loadScores() {
		int i;
		if (this.mode == 2) {
			for (i = 0; i < 10; ++i) {
				this.scores[i] = this.gameData.getFreeTensuRankTotal(i);
				this.typeCodes[i] = this.gameData.getFreeTensuRankTotalKeisiki(i);
				this.extras[i] = this.gameData.getFreeTensuRankTotalTokusyu(i);
			}
		} else if (this.mode == 3) {
			for (i = 0; i < 10; ++i) {
				this.scores[i] = this.gameData.getFreeTensuRankTonnan(i);
				this.typeCodes[i] = 2;
				this.extras[i] = this.gameData.getReservedTensuRank3(i);
			}
		} else if (this.mode == 4) {
			for (i = 0; i < 10; ++i) {
				this.scores[i] = this.gameData.getFreeTensuRank1Kyoku(i);
				this.typeCodes[i] = 0;
				this.extras[i] = this.gameData.getReservedTensuRank1(i);
			}
		} else if (this.mode == 5) {
			for (i = 0; i < 10; ++i) {
				this.scores[i] = this.gameData.getFreeTensuRankTonpu(i);
				this.typeCodes[i] = 1;
				this.extras[i] = this.gameData.getReservedTensuRank2(i);
			}
		}

	}

	public void setMode(int mode) {
		this.mode = mode;
		int totalCount;
		if (mode != 0 && mode != 1) {
			totalCount = 10;
			this.loadScores();
		} else {
			totalCount = 55;
			this.sortRanks();
		}

		Rect header = this.layout.getEntry(122);
		Rect line = this.layout.getEntry(124);
		int x = header.width;
		int y = header.height;
		int startY = line.y;
		int rowHeight = line.height;
		// The extra row is the header, so with startY 10, row height 20 and 55 rows the content is
		// 10 + 20 * 56 = 1130 high.
		int totalHeight = startY + rowHeight * (totalCount + 1);
		// The header entry's width and height go with the content height, and the scroll resets to
		// the top so new content never opens at the old offset.
		this.setViewport(x, y, totalHeight);
		this.scrollTo(0, false);
	}

	/**
	 * Scrolls the list by the holder's touch state; called every frame.
	 */
	public void setModeFrom(SceneHolder tray) {
		this.handleInput(tray.getState());
	}

	/**
	 * Must run before setMode or draw. Image 511 has to be present in the bank, since its size
	 * becomes the visible bounds.
	 */
	public void bindData(PlayStatistics gameData, PositionTable layout, ImageBank bank) {
		this.gameData = gameData;
		this.layout = layout;
		this.images = bank;
		this.scrollTo(0, false);
		this.boundsWidth = this.images.getImage(511).getWidth();
		this.boundsHeight = this.images.getImage(511).getHeight();
	}

	public void setPosition2(int x, int y) {
		this.setPosition(x, y);
	}

	@Override
	public void draw(Renderer2D renderer) {
		int x = this.getPosition().x;
		int y = this.getPosition().y;
		int offset = this.getOffset();
		int headerX = this.layout.getX(125);
		renderer.drawTexture(this.images.getImage(511), x + headerX, y + 0);
		// The clip keeps scrolled rows and header from drawing outside the frame image; it is
		// lifted again at the end of draw.
		renderer.setClip(headerX + x, y + 0, this.boundsWidth, this.boundsHeight);
		Point2 headerPoint = this.layout.getPoint(123);
		// Each mode has its own header image, from 205 to 210, and the header scrolls together
		// with the rows.
		if (this.mode == 0) {
			renderer.drawTexture(this.images.getImage(205), x + headerPoint.x, y + headerPoint.y - offset);
			this.drawRanks(renderer);
		} else if (this.mode == 1) {
			renderer.drawTexture(this.images.getImage(206), x + headerPoint.x, y + headerPoint.y - offset);
			this.drawRanks(renderer);
		} else if (this.mode == 2) {
			renderer.drawTexture(this.images.getImage(207), x + headerPoint.x, y + headerPoint.y - offset);
			this.drawScores(renderer);
		} else if (this.mode == 3) {
			renderer.drawTexture(this.images.getImage(208), x + headerPoint.x, y + headerPoint.y - offset);
			this.drawScores(renderer);
		} else if (this.mode == 4) {
			renderer.drawTexture(this.images.getImage(209), x + headerPoint.x, y + headerPoint.y - offset);
			this.drawScores(renderer);
		} else if (this.mode == 5) {
			renderer.drawTexture(this.images.getImage(210), x + headerPoint.x, y + headerPoint.y - offset);
			this.drawScores(renderer);
		}

		renderer.disableClip();
	}
}
