/*
 * Plays the opening deal on the table. setupTable places four walls of 17 columns by two layers
 * and hides seven columns chosen from the dice sum. It then schedules delayed move-and-fade
 * animations for the 52 wall tiles taken, plus fade-in animations for each seat's four hand
 * groups. advanceFrame steps every node and counts frames, setting the finished flag after frame
 * 260. drawAll paints the table base, walls, hands and dora slots from the nodes' current
 * positions and alphas. setupTable must run before advanceFrame or drawAll, and each hand group
 * that ends reports back through onEnd, which switches the sound.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.RandomUtil;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.fendatia.core.Board;
import jp.fendatia.core.MahjongTable;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.ShapeNode;

public class TableScene implements AnimationListener {
	/**
	 * Faces of the player's own hand, copied in shuffled order by setupTable and read by drawHands
	 * for seat 0.
	 */
	private int[] handTiles = new int[13];
	/**
	 * Per-seat wall anchors, each given a slide animation in setupTable; drawWall adds each
	 * anchor's absolute position to every tile of that seat.
	 */
	private ShapeNode[] wallOrigins = new ShapeNode[4];
	private LineAnimation[] wallSlides = new LineAnimation[4];
	/**
	 * Wall tiles and their animations are indexed by seat, column 0 to 16 and layer 0 or 1, giving
	 * 136 tiles; each tile's group holds its move and its fade.
	 */
	private ShapeNode[][][] wallTiles = new ShapeNode[4][17][2];
	private GroupAnimation[][][] wallGroups = new GroupAnimation[4][17][2];
	private LineAnimation[][][] wallMoves = new LineAnimation[4][17][2];
	private IntAnimation[][][] wallFades = new IntAnimation[4][17][2];
	/**
	 * Hand nodes are indexed by seat and group; drawn tile i uses group i / 4 (for seat 1 the
	 * reversed (12 - i) / 4), so one group carries only a single tile.
	 */
	private ShapeNode[][] handNodes = new ShapeNode[4][4];
	private GroupAnimation[][] handGroups = new GroupAnimation[4][4];
	private LineAnimation[][] handMoves = new LineAnimation[4][4];
	private IntAnimation[][] handFades = new IntAnimation[4][4];
	/**
	 * finished becomes true once frameCount passes 260; frameCount also paces the dora slots.
	 */
	private boolean finished; private int frameCount;
	private GameLogic game; private GameContext host;

	/**
	 * Allocates every node and animation once; setupTable reuses them for each deal instead of
	 * creating new ones.
	 */
	public TableScene(GameLogic gameLogic, GameContext context) { {
			game = gameLogic;
			host = context;
			for (int seat = 0; seat < 4; ++seat) {
				wallOrigins[seat] = new ShapeNode();
				wallSlides[seat] = new LineAnimation();
			}
			for (int seat = 0; seat < 4; ++seat) {
				for (int column = 0; column < 17; ++column)
					for (int layer = 0; layer < 2; ++layer) {
						wallTiles[seat][column][layer] = new ShapeNode();
						wallGroups[seat][column][layer] = new GroupAnimation();
						wallMoves[seat][column][layer] = new LineAnimation();
						wallFades[seat][column][layer] = new IntAnimation();
					}
			}
			for (int seat = 0; seat < 4; ++seat) {
				for (int group = 0; group < 4; ++group) {
					handNodes[seat][group] = new ShapeNode();
					handGroups[seat][group] = new GroupAnimation();
					handMoves[seat][group] = new LineAnimation();
					handFades[seat][group] = new IntAnimation();
				}
			}

		} }

	/// <summary>
	/// 牌山の牌に移動とフェードのアニメーションを設定
	/// </summary>
	private void setupWallTile(int seat, int column, int layer, int order) { 
			PositionTable resources = host.getResources();
			Point2 offset = new Point2();
			offset = resources.getPoint( 245);
			// Each seat moves along its own axis by the magnitude of point 245: seat 0 uses +y,
			// seat 1 +x, seat 2 -y and seat 3 -x.
			switch (seat) {
			case 0:
				wallMoves[seat][column][layer].start(5, 0, offset.y, 1);
				break;
			case 1:
				wallMoves[seat][column][layer].start(5, offset.x, 0, 1);
				break;
			case 2:
				wallMoves[seat][column][layer].start(5, 0, -offset.y, 1);
				break;
			case 3:
				wallMoves[seat][column][layer].start(5, -offset.x, 0, 1);
				break;
			}
			wallMoves[seat][column][layer].setEasing(2);
			wallFades[seat][column][layer].start(5, 0);
			wallGroups[seat][column][layer].add(wallMoves[seat][column][layer]);
			wallGroups[seat][column][layer].add(wallFades[seat][column][layer]);
			// Tiles sharing an order start together: order 0 waits 15 steps, and order 15, the
			// last used by setupTable, waits 240.
			wallGroups[seat][column][layer].setDelay(
				15 * order + 15);
			// Alpha is reset to fully opaque so the fade toward 0 starts from a visible tile.
			wallTiles[seat][column][layer].setAlpha(0xff);
			wallTiles[seat][column][layer].setAnimation(wallGroups[seat][column][layer]);

		}

	
	/**
	 * Draws image 357 at point 275, the same point drawDoraSlots uses as its base.
	 */
	private void drawTableBase(Renderer2D renderer) { 
			ImageBank atlas = host.getTileAtlas();
			Point2 position = host.getResources().getPoint(275);
			renderer.drawTexture( atlas.getImage(357),position.x,position.y);
		}

	/// <summary>
	/// 牌山描画
	/// </summary>
	private void drawWall(Renderer2D renderer) { {
			ImageBank atlas = host.getTileAtlas();
			PositionTable resources = host.getResources();
			Point2 origin = new Point2();

			// Seat 0 runs left to right, advancing by the width of image 475. In each column layer
			// 1 is drawn first, raised by topOffset0, then layer 0 at the base position, so layer
			// 0 is painted over any overlap.
			origin.x = wallOrigins[0].getAbsolutePosition().x;
			origin.y = wallOrigins[0].getAbsolutePosition().y;
			int topOffset0 = resources.getHeight(203) -atlas.getImage(475).getHeight();

			int step0 = atlas.getImage( 475).getWidth();

			for (int column = 0; column < 17; column++) {
				int x1 = origin.x + wallTiles[0][column][1].getAbsolutePosition().x;
				int y1 = origin.y + wallTiles[0][column][1].getAbsolutePosition().y;
				atlas.getImage(475).setAlpha( wallTiles[0][column][1].getAlpha());
				renderer.drawTexture(atlas.getImage( 475), x1, y1 -topOffset0);
				int x2 = origin.x +
					wallTiles[0][column][0].getAbsolutePosition().x;
				int y2 = origin.y + wallTiles[0][column][0].getAbsolutePosition().y;
				atlas.getImage(475).setAlpha( wallTiles[0][column][0].getAlpha());
				renderer.drawTexture(atlas.getImage( 475), x2, y2);
				origin.x += step0;
			}
			// Image 475 is shared by every tile and keeps the last alpha set, so it is restored to
			// 255 before later drawing uses it.
			atlas.getImage(475).setAlpha(255);

			origin.x = wallOrigins[1].getAbsolutePosition().x;
			origin.y = wallOrigins[1].getAbsolutePosition().y;
			// Seat 1 starts 16 heights above its anchor and walks column 16 down to 0; step1 is
			// negative, so origin.y -= step1 moves each column one height(204) lower, leaving
			// column 16 at the top.
			origin.y -= resources.getHeight(204) * 16;
			int step1 = -resources.getHeight( 204);
			int topOffset1 = resources.getHeight( 204) -atlas.getImage(477).getHeight();
			for (int column = 16; column >= 0; column--) {
				int x1 = origin.x + wallTiles[1][column][1].getAbsolutePosition().x;
				int y1 = origin.y + wallTiles[1][column][1].getAbsolutePosition().y;
				atlas.getImage(477).setAlpha( wallTiles[1][column][1].getAlpha());
				renderer.drawTexture(atlas.getImage( 477), x1, y1 -topOffset1);
				int x2 = origin.x +
					wallTiles[1][column][0].getAbsolutePosition().x;
				int y2 = origin.y + wallTiles[1][column][0].getAbsolutePosition().y;
				atlas.getImage(477).setAlpha( wallTiles[1][column][0].getAlpha());
				renderer.drawTexture(atlas.getImage( 477), x2, y2);
				origin.y -= step1;
			}
			atlas.getImage(477).setAlpha(255);

			origin.x = wallOrigins[2].getAbsolutePosition().x;
			origin.y = wallOrigins[2].getAbsolutePosition().y;
			int topOffset2 = resources.getHeight(203) -atlas.getImage(475).getHeight();

			// Seat 2 walks columns 0 to 16 leftward by the width of image 475.
			int step2 = -atlas.getImage( 475).getWidth();
			for (int column = 0; column < 17; column++) {
				int x1 = origin.x + wallTiles[2][column][1].getAbsolutePosition().x;
				int y1 = origin.y + wallTiles[2][column][1].getAbsolutePosition().y;
				atlas.getImage(475).setAlpha( wallTiles[2][column][1].getAlpha());
				renderer.drawTexture(atlas.getImage( 475), x1, y1 -topOffset2);
				int x2 = origin.x +
					wallTiles[2][column][0].getAbsolutePosition().x;
				int y2 = origin.y + wallTiles[2][column][0].getAbsolutePosition().y;
				atlas.getImage(475).setAlpha( wallTiles[2][column][0].getAlpha());
				renderer.drawTexture(atlas.getImage( 475), x2, y2);
				origin.x += step2;
			}
			atlas.getImage(475).setAlpha(255);

			origin.x = wallOrigins[3].getAbsolutePosition().x;
			origin.y = wallOrigins[3].getAbsolutePosition().y;
			// Seat 3 walks columns 0 to 16 downward by height(204).
			int step3 = resources.getHeight( 204);
			int topOffset3 = resources.getHeight( 204) -atlas.getImage(477).getHeight();
			for (int column = 0; column < 17; column++) {
				int x1 = origin.x + wallTiles[3][column][1].getAbsolutePosition().x;
				int y1 = origin.y + wallTiles[3][column][1].getAbsolutePosition().y;
				atlas.getImage(477).setAlpha( wallTiles[3][column][1].getAlpha());
				renderer.drawTexture(atlas.getImage( 477), x1, y1 -topOffset3);
				int x2 = origin.x +
					wallTiles[3][column][0].getAbsolutePosition().x;
				int y2 = origin.y + wallTiles[3][column][0].getAbsolutePosition().y;
				atlas.getImage(477).setAlpha( wallTiles[3][column][0].getAlpha());
				renderer.drawTexture(atlas.getImage( 477), x2, y2);
				origin.y += step3;
			}
			atlas.getImage(477).setAlpha(255);
		} }

	
	/**
	 * Reached from onEnd whenever a hand group's animation finishes under the name translate_hai.
	 */
	private void handleDealEnd() { {
			host.getSoundManager().switchSound(5);
		} }

	
	private void drawHands(Renderer2D renderer) { 
			ImageBank atlas = host.getTileAtlas();
			PositionTable resources = host.getResources();
			Point2 position; int x1, y1, i;
			position = new Point2();
			position = resources.getPoint( 254);
			// Seat 1's column starts 12 heights of 208 above point 254 and moves down by
			// height(210) per tile.
			position.y -= resources.getHeight( 208) * 12;
			//上家
			int edge = 0;
			// edge becomes the first drawn index of the highest-numbered fully opaque group, since
			// tile i maps to group (12 - i) / 4. Groups 3, 2, 1 and 0 give 0 (clamped from -3), 1,
			// 5 and 9. With groups 0 and 1 opaque, the loop ends on group 1 and edge is 5.
			for ( i = 0; i < 4; ++i) {
				if (handNodes[1][i].getAlpha() ==
					255) {
					edge = (3 - i) * 4 - 3;
					if (edge < 0) {
						edge = 0;
					}
				}
			}
			for ( i = 0; i < 13; ++i) {
				x1 = position.x;
				y1 =
					position.y + handNodes[1][(12 - i) / 4].getAbsolutePosition().y;
				int alpha = handNodes[1][(12 - i) / 4].getAlpha();
				// Labels go only on fully opaque tiles, while the tile image itself is drawn at
				// any nonzero alpha.
				if (alpha > 0) {
					if (alpha == 255) {
						if (i == edge) {

							//先頭
							LabelPlacer.drawLabel358(renderer, atlas, resources, x1, y1);
							LabelPlacer.drawLabel359(renderer, atlas, resources, x1, y1);
						} else if (i == 12) {
							//最後
							LabelPlacer.drawLabel361(renderer, atlas, resources, x1, y1);
							LabelPlacer.drawLabel362(renderer, atlas, resources, x1, y1);
						} else {
							//通常
							LabelPlacer.drawLabel360(renderer, atlas, resources, x1, y1);
						}
					}
					atlas.getImage(216).setAlpha(alpha);
					renderer.drawTexture(atlas.getImage( 216), x1, y1);
				}
				position.y += resources.getHeight( 210);
			}
			atlas.getImage(216).setAlpha(255);
			//対面
			int stepImage = 261;
			position = resources.getPoint( 261);
			edge = 0;
			// For seats 2 and 3, edge is the last tile of the highest fully opaque group, i * 4 +
			// 3 clamped to 12: group 1 gives 7, and group 3 gives 15, clamped to 12.
			for ( i = 0; i < 4; ++i) {
				if (handNodes[2][i].getAlpha() ==
					255) {
					edge = i * 4 + 3;
					if (edge > 12) {
						edge = 12;
					}
				}
			}
			for ( i = 0; i < 13; ++i) {
				x1 =
					position.x + handNodes[2][i / 4].getAbsolutePosition().x;
				y1 = position.y;
				int alpha = handNodes[2][i / 4].getAlpha();
				if (alpha > 0) {
					if (alpha == 255) {
						if (i == 0) {

							//先頭
							LabelPlacer.drawHeaderLabel(renderer, atlas, resources, x1, y1);
						} else if (i == edge) {
							//最後
							LabelPlacer.drawLabel367(renderer, atlas, resources, x1, y1);
							LabelPlacer.drawLabel368(renderer, atlas, resources, x1, y1);
						} else {
							//通常

							LabelPlacer.drawLabel368(renderer, atlas, resources, x1, y1);
						}
					}

					stepImage = 217;
					atlas.getImage(217).setAlpha(alpha);
					renderer.drawTexture(atlas.getImage( 217), x1, y1);
				}
				// 牌を描くまでは画像261の幅で進める
				position.x -= atlas.getImage(
					stepImage)
					.getWidth();
			}
			atlas.getImage(217).setAlpha(255);

			//下家
			position = resources.getPoint( 268);
			edge = 0;
			for ( i = 0; i < 4; ++i) {
				if (handNodes[3][i].getAlpha() ==
					255) {
					edge = i * 4 + 3;
					if (edge > 12) {
						edge = 12;
					}
				}
			}
			for ( i = 0; i < 13; ++i) {
				x1 = position.x;
				y1 =
					position.y + handNodes[3][i / 4].getAbsolutePosition().y;
				int alpha = handNodes[3][i / 4].getAlpha();
				if (alpha > 0) {
					if (alpha == 255) {
						if (i == 0) {

							//先頭
							LabelPlacer.drawLabel358(renderer, atlas, resources, x1, y1);
							LabelPlacer.drawLabel359(renderer, atlas, resources, x1, y1);
						} else if (i == edge) {
							//最後
							LabelPlacer.drawLabel361(renderer, atlas, resources, x1, y1);
							LabelPlacer.drawLabel362(renderer, atlas, resources, x1, y1);
						} else {
							//通常
							LabelPlacer.drawLabel360(renderer, atlas, resources, x1, y1);
						}
					}

					atlas.getImage(215).setAlpha(alpha);
					renderer.drawTexture(atlas.getImage( 215), x1, y1);
				}
				position.y += resources.getHeight( 212);
			}
			atlas.getImage(215).setAlpha(255);
			//自家
			position = resources.getPoint( 247);
			// Seat 0 draws faces from handTiles left to right from point 247, spaced by
			// width(209); image 313's alpha follows the group's fade during the draw and is reset
			// afterwards.
			for ( i = 0; i < 13; ++i) {
				x1 =
					position.x + handNodes[0][i / 4].getAbsolutePosition().x;
				y1 = position.y;
				int alpha = handNodes[0][i / 4].getAlpha();
				if (alpha > 0) {
					int tile = handTiles[i];

					atlas.getImage(313).setAlpha(alpha);
					TileSprites.drawTileSprite(renderer, atlas, x1, y1, tile);
					atlas.getImage(313).setAlpha(255);
				}
				position.x += resources.getWidth( 209);
			}
		}

	
	private void drawDoraSlots(Renderer2D renderer) {


			ImageBank atlas = host.getTileAtlas();
			PositionTable resources = host.getResources();
			Point2 scratch = new Point2();
			Point2 position = new Point2();
			Point2 base = host.getResources().getPoint(275);
			position = resources.getPoint(
				 279);
			// Slot positions are point 279 offset by the table base point 275, then spaced by
			// width(205).
			position.x += base.x;
			position.y += base.y;
			// One slot is added every two frames, up to five: frameCount 7 gives 3 slots, and 10
			// or more gives 5.
			int count = frameCount / 2;


			if (count > 5) {
				count = 5;
			}
			int firstValue = game.getTable().getDoraAt(0);
			for (int i = 0; i < count; i++) {
				// Only slot 0 ever shows a value, the table's first dora, and only once frameCount
				// passes 255; every other slot draws value 0.
				if ((i == 0) && (frameCount > 0xff)) {
					TileSprites.drawSprite314(renderer, atlas, position.x, position.y,
					firstValue);
				} else {
					TileSprites.drawSprite314(renderer, atlas, position.x, position.y, 0);
				}

				position.x += resources.getWidth( 205);
			}
		}

	
	/// <summary>
	/// ゲーム開始
	/// </summary>
	public void setupTable() {
			PositionTable resources = host.getResources();
			MahjongTable table = game.getTable();
			Point2 point = new Point2();
			int bottom = game.getPlayerBottom();

			finished = false;
			frameCount = 0;
			// Clearing the group lists first keeps the add calls below from stacking onto
			// animations left from an earlier deal.
			recycleTiles();
			int[] originIds = new int[] { 241, 242, 243, 244 };
			int[] slideIds = new int[] { 253, 260, 267, 274 };

			// Each anchor is placed at its origin point (241 to 244) and started sliding with
			// duration 10 toward its slide point (253, 260, 267, 274).
			for (int seat = 0; seat < 4; seat++) {
				point = resources.getPoint(slideIds[seat]);
				wallSlides[seat].start(10, point.x, point.y);
				wallSlides[seat].setEasing(2);
				point = resources.getPoint(originIds[seat]);
				wallOrigins[seat].setPosition(point.x, point.y);
				wallOrigins[seat].setAnimation( wallSlides[seat]);
			}

			// Every wall tile goes back to its anchor at full alpha before the hiding and dealing
			// below mark particular ones.
			for (int seat = 0; seat < 4; seat++) {
				for (int column = 0; column < 17; column++)
					for (int layer = 0; layer < 2; layer++) {
						wallTiles[seat][column][layer].setPosition(0, 0);
						wallTiles[seat][column][layer].setAlpha(0xff);
					}
			}
			// wallSeat counts from the dealer, relative to the bottom player, by diceSum - 1, and
			// & 3 wraps into 0 to 3 even when the difference is negative. For example oya 1,
			// bottom 0 and diceSum 7 give (1 + 6) & 3 = 3, and wallColumn = 16 - 7 = 9.
			int diceSum = table.getDice(0) + table.getDice(1);
			int wallSeat = (
				table.getOya() -bottom +
				diceSum - 1)
				& 3;
			int wallColumn = 16 - diceSum;
			int hiddenSeat = wallSeat;
			int hiddenColumn = wallColumn + 1;
			// Seven columns past wallColumn lose both layers, carrying into the next seat at
			// column 0 after 16: wallColumn 14 hides columns 15 and 16, then columns 0 to 4 of the
			// next seat.
			for (int i = 0; i < 7; i++) {
				wallTiles[hiddenSeat][hiddenColumn][0].setAlpha(0);
				wallTiles[hiddenSeat][hiddenColumn][1].setAlpha(0);
				hiddenColumn++;
				if (hiddenColumn > 16) {
					hiddenSeat = (hiddenSeat + 1) &
						3;
					hiddenColumn = 0;
				}
			}
			int order = 0;
			// Twelve rounds each take two columns of both layers, four tiles sharing one order,
			// walking backward from wallColumn and wrapping to column 16 of the previous seat;
			// this uses orders 0 to 11 for 48 tiles.
			for (int round = 0; round < 12; round++) {
				for (int i = 0; i < 2; i++) {
					setupWallTile(wallSeat, wallColumn, 0, order);
					setupWallTile(wallSeat, wallColumn, 1, order);
					wallColumn--;
					if (wallColumn < 0) {
						wallColumn = 16;
						wallSeat = (wallSeat - 1) &
							3;
					}
				}
				order++;
			}
			// Two more columns give each layer its own order, 12 to 15, bringing the total to 52
			// animated tiles.
			for (int round = 0; round < 2; round++) {
				for (int layer = 0; layer < 2; layer++) {
					setupWallTile(wallSeat, wallColumn, layer, order);
					order++;
				}
				wallColumn--;
				if (wallColumn < 0) {
					wallColumn = 16;
					wallSeat = (wallSeat - 1) &
						3;
				}
			}
			int[] delays = new int[4];
			int start = 0;
			// start is the local index whose seat (bottom + i) & 3 is the dealer. That seat gets
			// delay 0 and each following index 15 more, wrapping past 3: bottom 0 and oya 2 give
			// delays 30, 45, 0 and 15.
			for (int i = 0; i < 4; i++) {
				if (((bottom + i
					& 3) -table.getOya()
					& 3)
					== 0) {
					start = i;
					break;
				}
			}
			for (int i = 0; i < 4; i++) {
				delays[start] = i * 15;
				start++;
				if (start > 3) {
					start = 0;
				}
			}
			int delayStep = 60;
			point = resources.getPoint( 246);
			for (int player = 0; player < 4; player++) {
				for (int group = 0; group < 4; group++) {
					handFades[player][group].start(5, 255);
					handMoves[player][group].start(5, 0, 0);
					handGroups[player][group].add(handFades[player][group]);
					handGroups[player][group].add(handMoves[player][group]);
					// A group waits its seat delay plus 20 plus 60 per group: with delay 0, group
					// 0 starts at 20 and group 3 at 200, and the seat with delay 45 starts its
					// last group at 245.
					handGroups[player][group].setDelay(delays[player] + 20 + group * delayStep);
					handGroups[player][group].setListener(this, "translate_hai");
					// Each group starts offset from its resting place by point 246 along its
					// seat's axis, and its move heads back to 0, 0 while its fade raises alpha
					// from 0.
					switch (player) {
						case 0: handNodes[player][group].setPosition(point.x, 0);
							break;
						case 1:
							handNodes[player][group].setPosition(0, -point.y);
							break;
						case 2:
							handNodes[player][group].setPosition(-point.x, 0);
							break;
						case 3:
							handNodes[player][group].setPosition(0, point.y);
							break;
					}
					handNodes[player][group].setAlpha(0);
					handNodes[player][group].setAnimation( handGroups[player][group]);
				}
			}


			// Each position is swapped with one chosen by RandomUtil.randomRange(i, 13), which
			// changes only the display order of the player's hand, not its contents.
			int[] shuffle = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

			for (int i = 0; i < 13; i++) {
				int current = shuffle[i];
				int swap = RandomUtil.randomRange(i, 13);


				shuffle[i] = shuffle[swap];


				shuffle[swap] = current;
			}

			Board hand = table.getBoard(bottom);
			// Only hand.handCount entries are copied; any later slots of handTiles keep their
			// earlier values.
			for (int i = 0; i < hand.handCount; i++) {
				handTiles[i] = hand.handTiles[shuffle[i]];
			}
		}

	/// <summary>
	/// 毎フレーム処理
	/// </summary>
	public void advanceFrame(SceneHolder holder) {
			for (int seat = 0; seat < 4; seat++) {
				wallOrigins[seat].stepAnimation();
				for (int column = 0; column < 17; column++)
					for (int layer = 0; layer < 2; layer++)
						wallTiles[seat][column][layer].stepAnimation();
			}
			for (int seat = 0; seat < 4; seat++) {
				for (int group = 0; group < 4; group++) {
					handNodes[seat][group].stepAnimation();
				}
			}
			// finished turns true on the 261st call, after the latest scheduled starts of 240 for
			// the wall and 245 for the hands.
			frameCount++;
			if (frameCount > 260) {
				finished = true;
			}
		}

	/// <summary>
	/// 描画メソッドをまとめたもの
	/// </summary>
	public void drawAll(Renderer2D renderer) {
			// Drawing order sets layering: base first, then walls and hands, with the dora slots
			// on top.
			drawTableBase(renderer);
			drawWall(renderer);
			drawHands(renderer);
			drawDoraSlots(renderer);
		}

	/// <summary>
	/// animationリスト初期化
	/// </summary>
	public void recycleTiles() {
			// Only the group lists are cleared here; node positions and alphas are reset by
			// setupTable.
			for (int seat = 0; seat < 4; seat++) {
				for (int column = 0; column < 17; column++)
					for (int layer = 0; layer < 2; layer++)
						wallGroups[seat][column][layer].clear();
			}
			for (int seat = 0; seat < 4; seat++) {
				for (int group = 0; group < 4; group++) {
					handGroups[seat][group].clear();
				}
			}
		}

	@Override
	public void onStart(Node node, String name) {

		}

	/// <summary>
	/// 終了際
	/// </summary>
	@Override
	public void onEnd(Node node, String name) {
			// Only the name that setupTable gives the hand groups triggers the deal-end sound; the
			// wall groups get no listener.
			if (name.equals("translate_hai")) {
				handleDealEnd();

			}
		}
	
	public boolean isFinished()
	    {
	        return finished;
	    }
}
