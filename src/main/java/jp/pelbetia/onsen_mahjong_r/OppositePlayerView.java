package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.fendatia.core.Board;

// Board view for the player seated opposite.

public class OppositePlayerView extends BasePanel {
	
	/**
	 * Draws the opponent's hand, called sets and back or face row, all mirrored right to left from
	 * resource anchors.
	 */
	public OppositePlayerView(GameLogic stage, CpuPlayer panel, GameContext resources) {
		super(stage, panel, resources);
	}
	
	/**
	 * Draws a three-tile row. When two of its tiles share a face, the tile picked by the row type
	 * is drawn as tile 0 instead of its face.
	 */
	private void drawRowFaces(Renderer2D g, int row) {
		int index;		// Index.
		boolean flag;	// Flag.
		ImageBank tile;		// Tile atlas.
		Board table;		// Board.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Set when any two of the three tiles match.
		flag = false;
		// Only the low byte holds the face, so flag bits such as 0x40 are masked off before
		// comparing.
		if(((table.meldTiles[row][0] & 0x00ff) == (table.meldTiles[row][1] & 0x00ff)) || ((table.meldTiles[row][0] & 0x00ff) == (table.meldTiles[row][2] & 0x00ff)) || ((table.meldTiles[row][1] & 0x00ff) == (table.meldTiles[row][2] & 0x00ff))) {
			flag = true;
		}
		
		// Each tile.
		for(index = 2; index >= 0; index--) {
			
			// Tile at the position given by the row type.
			if((flag == true) && (index == (table.meldTypes[row] - 1))) {
				
				// Tile 0.
				TileSprites.drawSprite354(g, tile, gridCells[row][index].x, gridCells[row][index].y, 0);
				
				// Overlay when bit 0x40 is set.
				if((table.meldTiles[row][index] & 0x0040) != 0) {
					g.drawTexture(tile.getImage(218), gridCells[row][index].x, gridCells[row][index].y);
				}
			} else {
				
				// Face-up tile.
				TileSprites.drawSprite354(g, tile, gridCells[row][index].x, gridCells[row][index].y, table.meldTiles[row][index]);
			}
			
			// Side box.
			drawRowSide(g, gridCells[row][index], row, index);
		}
	}
	
	private void drawRowEdge(Renderer2D g, Point2 pos) {
		ImageBank tile;		// Tile atlas.
		PositionTable res;		// Resource.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Edge labels.
		LabelPlacer.drawLabel367(g, tile, res, pos.x, pos.y);
		LabelPlacer.drawHeaderAltLabel(g, tile, res, pos.x, pos.y);
	}
	
	/**
	 * Picks the edge labels for one tile back in the wall row. The first row draws the header, and
	 * the last row's labels depend on whether an extra tile follows.
	 */
	private void drawRowEnds(Renderer2D g, Point2 pos, int row) {
		ImageBank tile;		// Tile atlas.
		PositionTable res;		// Resource.
		Board table;		// Board.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// If it is the first row.
		if(row == 0) {
			
			// Header.
			LabelPlacer.drawHeaderLabel(g, tile, res, pos.x, pos.y);
			
			// If it is also the last row and there is no extra tile.
			if((table.drawnTile <= 0) && (row == (table.handCount - 1))) {
				LabelPlacer.drawLabel367(g, tile, res, pos.x, pos.y);
			}
		} else {
			
			// If it is the last row.
			if(row == (table.handCount - 1)) {
				
				// Extra tile.
				if(table.drawnTile > 0) {
					LabelPlacer.drawLabel368(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawLabel367(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawLabel368(g, tile, res, pos.x, pos.y);
				}
			} else {
				LabelPlacer.drawLabel368(g, tile, res, pos.x, pos.y);
			}
		}
	}
	
	/**
	 * Draws the box edges for one tile of a three-tile row. The state field gives the row count
	 * here, so the first tile of the last row gets the alternate upper edge.
	 */
	private void drawRowSide(Renderer2D g, Point2 pos, int row, int index) {
		ImageBank tile;		// Tile atlas.
		PositionTable res;		// Resource.
		Board table;		// Board.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Box.
		switch(index) {
			case 0:		// First tile.
				
				// If it is the last row.
				if(row == (table.meldCount - 1)) {
					LabelPlacer.drawUpperAltLabel376(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
				}
				break;
			case 1:		// Second tile.
				LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
				break;
			case 2:		// Third tile.
				
				// If it is the first row.
				if(row == 0) {
					LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawMixedLabel(g, tile, res, pos.x, pos.y);
				}
				break;
		}
	}
	
	/**
	 * Chooses the outline labels for called tile number row, with index as the marked tile and end
	 * as the tile count. Positions 0 to 8 form the first line and 9 to 17 the second.
	 */
	private void drawRowFace(Renderer2D g, Point2 pos, int row, int index, int end) {
		ImageBank tile;		// Tile atlas.
		PositionTable res;		// Resource.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Box.
		if(row == 0) {				// If first.
			if(end == 1) {			// If it is the only tile.
				if(row == index) {	// If it is the marked tile.
					LabelPlacer.drawLeftLabel382(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawLeftLabel383(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawMiddleLabel386(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawUpperAltLabel376(g, tile, res, pos.x, pos.y);
				}
			} else {				// If there are more tiles.
				if(row == index) {	// If it is the marked tile.
					LabelPlacer.drawMiddleLabel386(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawUpperAltLabel376(g, tile, res, pos.x, pos.y);
				}
			}
		} else {					// If not first.
			
			// If it is the last tile of the first line.
			if(row == 8) {
				
				if(row == index) {	// If it is the marked tile.
					LabelPlacer.drawLeftLabel383(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawMiddleLabel385(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
				}
				
				// If the second line reaches its end.
				if(end >= 18) {
					if(row == index) {	// If it is the marked tile.
						LabelPlacer.drawLeftLabel382(g, tile, res, pos.x, pos.y);
					} else {
						LabelPlacer.drawLeftLabel380(g, tile, res, pos.x, pos.y);
					}
				} else {
					if(row == index) {	// If it is the marked tile.
						LabelPlacer.drawLeftLabel382(g, tile, res, pos.x, pos.y);
					} else {
						LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
					}
				}
			} else {
				if(row == (end - 1)) {		// If it is the last tile.
					
					if(row == index) {	// If it is the marked tile.
						LabelPlacer.drawLeftLabel382(g, tile, res, pos.x, pos.y);
						LabelPlacer.drawLeftLabel383(g, tile, res, pos.x, pos.y);
					} else {
						LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
					}
					
					if(row < 9) {		// If it is on the first line.
						if(row == index) {	// If it is the marked tile.
							LabelPlacer.drawMiddleLabel385(g, tile, res, pos.x, pos.y);
						} else {
							// The tile just before the marked one takes the alternate upper edge
							// because the marked tile is drawn at a different height.
							if(index == (row - 1)) {
								LabelPlacer.drawUpperAltLabel376(g, tile, res, pos.x, pos.y);
							} else {
								LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
							}
							LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
						}
					} else if(row >= 17) {	// If it is at the end of the second line.
						LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
						LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
					}
				} else {					// In other cases, it is inside the line.
					if(row < 9) {		// If it is on the first line.
						if(index == (row + 1)) {
							LabelPlacer.drawBelowRightLabel(g, tile, res, pos.x, pos.y);
							LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
						} else if(index == (row - 1)) {
							LabelPlacer.drawUpperAltLabel376(g, tile, res, pos.x, pos.y);
						} else if(row == index) {	// If it is the marked tile.
							LabelPlacer.drawMiddleLabel385(g, tile, res, pos.x, pos.y);
						} else {
							LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws the hidden wall row as tile backs from right to left. The panel-tinted extra tile is
	 * drawn last.
	 */
	private void drawHiddenHand(Renderer2D g) {
		int index;			// Index.
		int drawY;			// Vertical draw position of the extra tile.
		ImageBank tile;			// Tile atlas.
		PositionTable res;			// Resource.
		Board table;			// Board.
		Point2 pos;			// Position.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Draw each tile back.
		pos = new Point2();
		// The point from the resources is the one that gets moved along, so pos.x changes its
		// value in place.
		pos = res.getPoint(261);
		for(index = 0; index < table.handCount; index++) {
			
			// Side box.
			drawRowEnds(g, pos, index);
			
			// Back of tile, then next tile.
			g.drawTexture(tile.getImage(217), pos.x, pos.y);
			// Each back steps left by its own texture width. The face-up pile steps by size 207
			// instead.
			pos.x -= tile.getImage(217).getWidth();
		}
		
		// Extra tile.
		if(table.drawnTile > 0) {
			// The extra tile sits apart from the row by offset 263.
			pos.x = (pos.x + res.getX(263));
			
			// Side box.
			drawRowEdge(g, pos);
			
			// Temporary displacement.
			drawY = (pos.y + panel.getAbsolutePosition().y);
			
			// Back of tile, tinted by the panel.
			tile.getImage(217).setAlpha(panel.getAlpha());
			g.drawTexture(tile.getImage(217), pos.x, drawY);
			// The tint is set back to 0xff straight away because the texture is shared with every
			// other back drawn this frame.
			tile.getImage(217).setAlpha(0xff);
		}
	}
	
	/**
	 * Draws a four-tile row. Type 7 flags tiles 0 and 2, types of 8 or more flag index type minus
	 * 8, and the other types flag index type minus 4.
	 */
	private void drawRowBacks(Renderer2D g, int row) {
		int index;		// Index.
		boolean[] flag;	// Flag.
		ImageBank tile;		// Tile atlas.
		Board table;		// Board.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Clear the flags.
		flag = new boolean[3];
		for(index = 0; index < 3; index++) {
			flag[index] = false;
		}
		
		// Pick the flagged tiles by row type.
		if(table.meldTypes[row] == 7) {
			flag[0] = true;
			flag[2] = true;
		} else if(table.meldTypes[row] >= 8) {
			// Types above 10 or below 4 would index outside the three-element flag array.
			flag[table.meldTypes[row] - 8] = true;
		} else {
			flag[table.meldTypes[row] - 4] = true;
		}
		
		// Each tile.
		for(index = 2; index >= 0; index--) {
			
			// If flagged.
			if(flag[index] == true) {
				
				// Tile 0.
				TileSprites.drawSprite354(g, tile, gridCells[row][index].x, gridCells[row][index].y, 0);
				
				// Overlay when bit 0x40 is set.
				if((table.meldTiles[row][index] & 0x0040) != 0) {
					g.drawTexture(tile.getImage(218), gridCells[row][index].x, gridCells[row][index].y);
				}
			} else {
				
				// Face tile.
				TileSprites.drawSprite354(g, tile, gridCells[row][index].x, gridCells[row][index].y, table.meldTiles[row][index]);
			}
			
			// Side box.
			drawRowBackCase(g, gridCells[row][index], row, index);
		}
		
		// Fourth tile.
		TileSprites.drawSprite315(g, tile, gridCells[row][3].x, gridCells[row][3].y, table.meldTiles[row][3]);
		
		// Fourth side box.
		drawRowBackCase(g, gridCells[row][3], row, 3);
	}
	
	private void drawRowSideBack(Renderer2D g, Point2 pos) {
		ImageBank tile;		// Tile atlas.
		PositionTable res;		// Resource.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Edge labels.
		LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
		LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
		LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
	}
	
	private void drawRowBackEnds(Renderer2D g, Point2 pos, int row) {
		ImageBank tile;		// Tile atlas.
		PositionTable res;		// Resource.
		Board table;		// Board.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// If it is the first row.
		if(row == 0) {
			
			LabelPlacer.drawUpperAltLabel376(g, tile, res, pos.x, pos.y);
			
			// If it is also the last row.
			if(row == (table.handCount - 1)) {
				LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
				LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
			}
		} else {
			
			// If it is the last row.
			if(row == (table.handCount - 1)) {
				
				// Extra tile.
				if(table.drawnTile > 0) {
					LabelPlacer.drawMixedLabel(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
				}
			} else {
				LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
			}
		}
	}
	
	/**
	 * Works like drawRowSide, except the second tile draws no edge and there is a fourth tile with
	 * its own outline.
	 */
	private void drawRowBackCase(Renderer2D g, Point2 pos, int row, int index) {
		ImageBank tile;		// Tile atlas.
		PositionTable res;		// Resource.
		Board table;		// Board.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Box.
		switch(index) {
			case 0:		// First tile.
				
				// If it is the last row.
				if(row == (table.meldCount - 1)) {
					LabelPlacer.drawUpperAltLabel376(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
				}
				break;
			case 1:		// Second tile.
				break;
			case 2:		// Third tile.
				
				// If it is the first row.
				if(row == 0) {
					LabelPlacer.drawLeftLabel372(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawLeftLabel373(g, tile, res, pos.x, pos.y);
					LabelPlacer.drawUpperLabel375(g, tile, res, pos.x, pos.y);
				} else {
					LabelPlacer.drawMixedLabel(g, tile, res, pos.x, pos.y);
				}
				break;
			case 3:		// Fourth tile.
				LabelPlacer.drawPairRightLabel(g, tile, res, pos.x, pos.y);
				LabelPlacer.drawLeftLabel383(g, tile, res, pos.x, pos.y);
				LabelPlacer.drawMiddleLabel386(g, tile, res, pos.x, pos.y);
				break;
		}
	}
	
	/**
	 * Draws the opened row face up from right to left, followed by the extra tile whose face value
	 * is table.drawnTile.
	 */
	private void drawOpenHand(Renderer2D g) {
		int index;			// Index.
		ImageBank tile;			// Tile atlas.
		PositionTable res;			// Resource.
		Board table;			// Board.
		Point2 pos;			// Position.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		res = resources.getResources();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Draw each tile face up.
		pos = new Point2();
		pos = res.getPoint(262);
		for(index = 0; index < table.handCount; index++) {
			
			// Side box.
			drawRowBackEnds(g, pos, index);
			
			// Tile face.
			TileSprites.drawSprite354(g, tile, pos.x, pos.y, table.handTiles[index]);
			
			// Display position movement.
			pos.x -= res.getWidth(207);
		}
		
		// Extra tile.
		if(table.drawnTile > 0) {
			pos.x = (pos.x + res.getX(263));
			
			// Side box.
			drawRowSideBack(g, pos);
			
			// Tile face.
			TileSprites.drawSprite354(g, tile, pos.x, pos.y, table.drawnTile);
		}
	}
	
	/**
	 * Calls reset() first so gridCells match the current rows. Row types 1 to 3 draw with three
	 * tiles and every other type with four.
	 */
	private void drawRows(Renderer2D g) {
		int index;		// Index.
		int sub;		// Sub-index.
		Board table;		// Board.
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Set tile positions.
		reset();
		
		// Each row.
		for(index = 0; index < table.meldCount; index++) {
			
			// Three-tile rows and four-tile rows by type.
			sub = table.meldTypes[index];
			switch(sub) {
				case 1:	case 2:	case 3:
					drawRowFaces(g, index);
					break;
				default:
					drawRowBacks(g, index);
					break;
			}
		}
	}
	
	private void drawRiver(Renderer2D g) {
		int index;				// Index.
		int sub;				// Tile.
		ImageBank tile;				// Tile atlas.
		Point2 pos;				// Position.
		Board table;				// Board.
		
		// Resource settings.
		tile = resources.getTileAtlas();
		
		// Position.
		pos = new Point2();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Set tile positions.
		build();
		
		// Each tile, last first.
		for(index = (table.discardCount - 1); index >= 0; index--) {
			
			sub = table.discards[index];
			pos = cells[index];
			
			// Draw tile.
			if(index == table.riichiIndex) {		// If it is the marked tile.
				TileSprites.drawSprite315(g, tile, pos.x, pos.y, sub);
			} else {
				TileSprites.drawSprite354(g, tile, pos.x, pos.y, sub);
			}
			
			// Side box.
			drawRowFace(g, pos, index, table.riichiIndex, table.discardCount);
		}
	}
	
	/**
	 * Lays out up to 18 called tiles in two lines of 9, stepping left. Next to the marked tile the
	 * step is size 206 instead of 205.
	 */
	@Override
	public void build() {
		int index;			// Index.
		int sub;			// Tile.
		Point2 pos;			// Position.
		PositionTable res;		// Resource.
		Board table;		// Board.
		Point2 basis;		// Base position.
		int gap;			// Vertical position of the marked tile.
		
		// Resource settings.
		resources.getTileAtlas();
		res = resources.getResources();
		
		// Position settings.
		pos = new Point2();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Base position.
		basis = res.getPoint(266);
		// gap keeps the line's base height, which is the y position given to the marked tile.
		gap = basis.y;
		
		// If the first tile is the marked one.
		if(table.riichiIndex == 0) {
			// When the marked tile comes first, the start is moved by 205 minus 206 so the
			// narrower step still leaves the row's right end in place.
			basis.x = (basis.x + res.getWidth(205));
			basis.x = (basis.x - res.getWidth(206));
		}
		
		// Each tile.
		for(index = 0; index < table.discardCount; index++) {
			
			sub = table.discards[index];
			if(index == table.riichiIndex) {
				cells[index].x = basis.x;
				cells[index].y = gap;
			} else {
				cells[index].x = basis.x;
				cells[index].y = basis.y;
			}
			
			// Step to the next tile; narrower before the marked tile.
			if(index == (table.riichiIndex - 1)) {
				basis.x = (basis.x - res.getWidth(206));
			} else {
				basis.x = (basis.x - res.getWidth(205));
			}
			
			// Start of the second line.
			if(index == 8) {
				
				// Line start.
				basis = res.getPoint(266);
				
				// If the first tile of the second line is the marked one.
				if(table.riichiIndex == 9) {
					basis.x = (basis.x + res.getWidth(205));
					basis.x = (basis.x - res.getWidth(206));
				}
				
				// Shift.
				basis.y = (basis.y - res.getHeight(207));
				gap = basis.y;
			}
		}
	}
	
	@Override
	public void draw(Renderer2D g) {
		
		// Face up when flagged or when the settings show all hands.
		if((enabled == false) && (resources.getSettings().getShowCpuHand() == false)) {
			drawFlag(g, false);
		} else {
			drawFlag(g, true);
		}
		
		// Draw the river.
		drawRiver(g);
	}
	
	@Override
	public void drawFlag(Renderer2D g, boolean start) {
		
		// Rows.
		drawRows(g);
		
		// Face up or face down.
		if(start == true) {
			drawOpenHand(g);
		} else {
			drawHiddenHand(g);
		}
	}
	
	/**
	 * Fills gridCells from left to right with three tiles per row. A row gap of offset 265 follows
	 * each row.
	 */
	@Override
	public void reset() {
		int index;			// Index.
		int sub;			// Sub-index.
		PositionTable res;			// Resource.
		Board table;			// Board.
		Point2 basis;		// Standard coordinates.
		Point2 pos;			// Temporary position.
		
		// Resource settings.
		res = resources.getResources();
		
		// Board settings.
		table = stage.getTable().getBoard(this.index);
		
		// Set tile positions.
		pos = new Point2();
		basis = res.getPoint(264);
		
		// Each row.
		for(index = 0; index < table.meldCount; index++) {
			
			// Four-tile rows get a centered fourth tile.
			sub = table.meldTypes[index];
			switch(sub) {
				case 1:	case 2:	case 3:
					break;
				default:
					// The fourth tile is centred over three tile widths, at x plus half of (3
					// times size 207 minus size 208).
					sub = (res.getWidth(207) * 3);
					gridCells[index][3].y = (basis.y + res.getHeight(207));
					gridCells[index][3].x = (basis.x + ((sub - res.getWidth(208)) >> 1));
					break;
			}
			for(sub = 2; sub >= 0; sub--) {
				gridCells[index][sub].x = basis.x;
				gridCells[index][sub].y = basis.y;
				basis.x = (basis.x + res.getWidth(207));
			}
			basis.x = (basis.x + res.getX(265));
		}
	}
	
	@Override
	public void onActivate() {
		
		// Seat opposite the stage's player.
		this.index = stage.getPlayerBottom() + 2;
		this.index = (this.index & 0x03);
		enabled = false;
	}
}
