/*
 * Draws one seat's tiles on the mahjong board: the discard grid, the meld row, and the hand with
 * its extra drawn tile. Sprites come from the tile atlas and coordinates from the position table.
 * build lays out discard cells and reset lays out meld cells. draw rebuilds the discard layout on
 * every frame, then draws each discard along with the border labels that depend on its place in
 * the grid. drawBoard draws melds and hand, then passes control to the player controller; the seat
 * is index, set in onActivate.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.Size;
import jp.fendatia.core.Board;

public class BoardTileRenderer extends BasePanel {

    /**
     * When true, selected hand tiles also get an enlarged copy drawn above them; onActivate clears
     * it.
     */
    private boolean highlighted = false;

    public BoardTileRenderer(GameLogic stage, CpuPlayer pieces, GameContext panel) {
        super(stage, pieces, panel);
    }

    /**
     * Despite the names, phase receives the riichi discard index and row the total discard count
     * (see drawPlayerTiles), and index is this discard's slot. Slots 0 to 8 form the first row and
     * 9 onward the second, as build lays them out. The labels drawn depend on whether the slot
     * starts a row, is the last discard, or has a neighbour below. When index equals phase, the
     * 38x label variants are used instead of the 37x ones.
     */
    private void drawTileSet(Renderer2D g, Point2 pos, int index, int phase, int row) {
        ImageBank tile_atlas = resources.getTileAtlas();
        PositionTable res = resources.getResources();

        // First tile of the top row: one discard in all, a second row already started (count above
        // 9), or neither.
        if (index == 0) {
            if (row == 1) {
                if (index == phase) {
                    LabelPlacer.drawLeftLabel382(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawBelowLabel384(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawMiddleLabel386(g, tile_atlas, res, pos.x, pos.y);
                } else {
                    LabelPlacer.drawLeftLabel372(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawBelowLeftLabel(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawUpperAltLabel376(g, tile_atlas, res, pos.x, pos.y);
                }
            } else if (row > 9) {
                if (index == phase) {
                    LabelPlacer.drawLeftLabel382(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawMiddleLabel385(g, tile_atlas, res, pos.x, pos.y);
                } else {
                    LabelPlacer.drawLeftLabel372(g, tile_atlas, res, pos.x, pos.y);
                }
            } else {
                if (index == phase) {
                    LabelPlacer.drawLeftLabel382(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawBelowLabel384(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawMiddleLabel385(g, tile_atlas, res, pos.x, pos.y);
                } else {
                    LabelPlacer.drawLeftLabel372(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawBelowLeftLabel(g, tile_atlas, res, pos.x, pos.y);
                    LabelPlacer.drawUpperLabel375(g, tile_atlas, res, pos.x, pos.y);
                }
            }
        } else if (index == 9) {
            if (index == phase) {
                LabelPlacer.drawSidebarLabel(g, tile_atlas, res, pos.x, pos.y);
                LabelPlacer.drawBelowLabel384(g, tile_atlas, res, pos.x, pos.y);
            } else {
                LabelPlacer.drawLeftLabel373(g, tile_atlas, res, pos.x, pos.y);
                LabelPlacer.drawBelowLeftLabel(g, tile_atlas, res, pos.x, pos.y);
            }

            if (row == 10) {
                if (index == phase) {
                    LabelPlacer.drawMiddleLabel386(g, tile_atlas, res, pos.x, pos.y);
                } else {
                    LabelPlacer.drawUpperAltLabel376(g, tile_atlas, res, pos.x, pos.y);
                }
            } else {
                if (index == phase) {
                    LabelPlacer.drawMiddleLabel385(g, tile_atlas, res, pos.x, pos.y);
                } else {
                    LabelPlacer.drawUpperLabel375(g, tile_atlas, res, pos.x, pos.y);
                }
            }
        } else if (index == row - 1) {
            if (index == phase) {
                LabelPlacer.drawMiddleLabel386(g, tile_atlas, res, pos.x, pos.y);
            } else {
                LabelPlacer.drawUpperAltLabel376(g, tile_atlas, res, pos.x, pos.y);
            }
        } else if (index < 9) {
            // Top-row tile: the slot below it is index + 9, so a count below index + 10 means
            // nothing sits below. For example, with 12 discards, slot 5 gets a top label (12 <
            // 15), and slot 1 gets none (12 > 11). Slot 2 takes the equality branch, because the
            // tile below it is the last discard.
            if (index == 8 && row < index + 10) {
                if (index == phase) {
                    LabelPlacer.drawMiddleLabel386(g, tile_atlas, res, pos.x, pos.y);
                } else {
                    LabelPlacer.drawUpperAltLabel376(g, tile_atlas, res, pos.x, pos.y);
                }
            } else if (row < index + 10) {
                if (index == phase) {
                    LabelPlacer.drawMiddleLabel385(g, tile_atlas, res, pos.x, pos.y);
                } else {
                    LabelPlacer.drawUpperLabel375(g, tile_atlas, res, pos.x, pos.y);
                }
            } else if (row == index + 10) {
                // In the equality case, the top label is drawn only when the riichi discard is in
                // the top row at or before this slot.
                if (phase < 9 && phase <= index) {
                    if (index == 8) {
                        if (index == phase) {
                            LabelPlacer.drawMiddleLabel386(g, tile_atlas, res, pos.x, pos.y);
                        } else {
                            LabelPlacer.drawUpperAltLabel376(g, tile_atlas, res, pos.x, pos.y);
                        }
                    } else {
                        if (index == phase) {
                            LabelPlacer.drawMiddleLabel385(g, tile_atlas, res, pos.x, pos.y);
                        } else {
                            LabelPlacer.drawUpperLabel375(g, tile_atlas, res, pos.x, pos.y);
                        }
                    }
                }
            }
        } else {
            // Second-row tiles other than the first and last get only the top label.
            if (index == phase) {
                LabelPlacer.drawMiddleLabel385(g, tile_atlas, res, pos.x, pos.y);
            } else {
                LabelPlacer.drawUpperLabel375(g, tile_atlas, res, pos.x, pos.y);
            }
        }
    }

    /**
     * Does nothing unless highlighted is set. drop is the tile value passed on to the faded
     * sprite, and ex and ey are the scale factors.
     */
    private void drawClampedSprite(Renderer2D g, ImageBank p, int x, int y,
            int drop, int type, float ex, float ey) {
        if (highlighted) {
            int drawX;
            int drawY;
            Size s = resources.getResources().getSize(209);

            // Centres the scaled sprite over the tile and lifts it by its own scaled height. With
            // a width of 40 and ex of 2.0, drawX = x + (40 - 80) / 2 = x - 20.
            drawX = x + (s.width - (int) (s.width * ex)) / 2;
            drawY = y - (int) (s.height * ey);
            // The left edge is clamped to 0 so an enlarged sprite at the screen's left stays
            // visible.
            if (drawX < 0) {
                drawX = 0;
            }
            // keep the scaled sprite inside the 800 pixel wide screen
            if (drawX > 800 - (int) (s.width * ex)) {
                drawX = 800 - (int) (s.width * ex);
            }
            TileSprites.drawTileSpriteFaded(g, p, drawX, drawY, drop, type, ex, ey);
        }
    }

    /**
     * tile is the slot within a three-tile meld: slot 0 gets left, lower-left and top labels, slot
     * 1 a top label, slot 2 the alternate top label, and other values draw nothing.
     */
    private static void drawTileVariant(Renderer2D g, ImageBank p, PositionTable res,
            int x, int y, int type, int tile) {
        switch (tile) {
            case 0:
                LabelPlacer.drawLeftLabel372(g, p, res, x, y);
                LabelPlacer.drawBelowLeftLabel(g, p, res, x, y);
                LabelPlacer.drawUpperLabel375(g, p, res, x, y);
                break;
            case 1:
                LabelPlacer.drawUpperLabel375(g, p, res, x, y);
                break;
            case 2:
                LabelPlacer.drawUpperAltLabel376(g, p, res, x, y);
                break;
        }
    }

    /**
     * Lowers y by the height difference between the hand tile size (209) and the meld tile size
     * (205), so meld tiles line up with the hand's bottom edge. Meld types 1 to 3 take the
     * drawRotatedTile layout and all other types the drawUprightTile one.
     */
    public static void drawTileAt(Renderer2D g, ImageBank p, PositionTable res,
            int x, int y, int pos, Board b) {
        y += res.getHeight(209) - res.getHeight(205);
        switch (b.meldTypes[pos]) {
            case 1:
            case 2:
            case 3:
                drawRotatedTile(g, p, res, x, y, pos, b);
                break;
            default:
                drawUprightTile(g, p, res, x, y, pos, b);
                break;
        }
    }

    /**
     * The first meld starts offset by entry 250 and each following meld is shifted by entry 251;
     * only meldCount entries of the board are read.
     */
    public static void drawTileRow(Renderer2D g, ImageBank p, PositionTable res, int x, int y, Board b) {
        x += res.getX(250);
        for (int i = 0; i < b.meldCount; i++) {
            drawTileAt(g, p, res, x, y, i, b);
            x += res.getX(251);
        }
    }

    /**
     * pos.x is advanced in place by one hand tile width per tile, so the caller's point is moved
     * past the hand. A selected tile is shifted by entry 248 and, when highlighted, also gets an
     * enlarged copy at twice its size.
     */
    private void drawHandTiles(Renderer2D g, Point2 pos) {
        ImageBank atlas = resources.getTileAtlas();
        PositionTable res = resources.getResources();
        PlayerController hand = (PlayerController) pieces;
        Board board = stage.getTable().getBoard(index);

        for (int i = 0; i < board.handCount; i++) {
            int y = pos.y;
            if (hand.isSelected(i)) {
                y += res.getY(248);
                drawClampedSprite(g, atlas, pos.x, y, board.handTiles[i], 180, 2.0f, 2.0f);
            }
            TileSprites.drawTileSprite(g, atlas, pos.x, y, board.handTiles[i]);
            pos.x += res.getWidth(209);
        }

        if (board.drawnTile > 0) {
            pos.x += res.getX(249);
            int y = pos.y;
            // The extra tile's selection index is board.handCount, one past the last hand tile.
            if (hand.isSelected(board.handCount)) {
                y += res.getY(248);
                drawClampedSprite(g, atlas, pos.x, y, board.drawnTile, 180, 2.0f, 2.0f);
            }
            // Unlike the hand tiles, the drawn tile's y adds the panel's absolute position.
            int drawY = panel.getAbsolutePosition().y + y;
            int alpha = panel.getAlpha();
            // Image 313 is faded to the panel's alpha only for this draw and then set back to
            // fully opaque, so other uses of that image are not faded.
            atlas.getImage(313).setAlpha(alpha);
            TileSprites.drawTileSprite(g, atlas, pos.x, drawY, board.drawnTile);
            atlas.getImage(313).setAlpha(255);
        }
    }

    /**
     * Same slot labels as drawTileVariant, plus slot 3, the fourth tile drawn above the row, which
     * gets the left label.
     */
    private static void drawTileFace(Renderer2D g, ImageBank p, PositionTable res,
            int x, int y, int pos, int tile) {
        switch (tile) {
            case 0:
                LabelPlacer.drawLeftLabel372(g, p, res, x, y);
                LabelPlacer.drawBelowLeftLabel(g, p, res, x, y);
                LabelPlacer.drawUpperLabel375(g, p, res, x, y);
                break;
            case 1:
                LabelPlacer.drawUpperLabel375(g, p, res, x, y);
                break;
            case 2:
                LabelPlacer.drawUpperAltLabel376(g, p, res, x, y);
                break;
            case 3:
                LabelPlacer.drawLeftLabel382(g, p, res, x, y);
                break;
        }
    }

    /**
     * row is the meld's index in the board arrays, not a screen row. The three tiles are drawn
     * left to right, one meld tile width apart.
     */
    private static void drawRotatedTile(Renderer2D g, ImageBank p, PositionTable res,
            int base_x, int y, int row, Board b) {
        int base_y = y;
        // true when any two of the three tiles share the same value
        boolean normal = (b.meldTiles[row][0] & 0xFF) == (b.meldTiles[row][1] & 0xFF)
                || (b.meldTiles[row][0] & 0xFF) == (b.meldTiles[row][2] & 0xFF)
                || (b.meldTiles[row][1] & 0xFF) == (b.meldTiles[row][2] & 0xFF);

        for (int i = 0; i < 3; i++) {
            // b.meldTypes[row] is 1 to 3 on this path, so tile is the 0-based slot (0 to 2) that gets
            // the special back-face sprite.
            int tile = b.meldTypes[row] - 1;
            // Only when two tiles match is the slot chosen by the meld type drawn as sprite value
            // 0. Image 218 is laid on top when bit 0x40 of that tile's stored value is set.
            if (normal && i == tile) {
                TileSprites.drawSprite314(g, p, base_x, base_y, 0);
                if ((b.meldTiles[row][i] & 0x40) != 0) {
                    g.drawTexture(p.getImage(218), base_x, base_y);
                }
            } else {
                int r = b.meldTiles[row][i];
                TileSprites.drawSprite314(g, p, base_x, base_y, r);
            }
            // Passes row as type and the loop slot i as tile, so the labels vary only with the
            // slot.
            drawTileVariant(g, p, res, base_x, base_y, row, i);
            base_x += res.getWidth(205);
        }
    }

    /**
     * Calls build first so the cell positions match the current discard count before any discard
     * is drawn. The riichi discard uses the other sprite set (353).
     */
    private void drawPlayerTiles(Renderer2D g) {
        ImageBank tile_atlas = resources.getTileAtlas();
        PositionTable res = resources.getResources();
        Point2 pos = new Point2();
        Board b = stage.getTable().getBoard(index);
        int row = b.riichiIndex;
        int j = b.discardCount;

        build();

        for (int i = 0; i < j; i++) {
            int tile = b.discards[i];
            Point2 p = this.cells[i];

            if (i == row) {
                TileSprites.drawSprite353(g, tile_atlas, p.x, p.y, tile);
            } else {
                TileSprites.drawSprite314(g, tile_atlas, p.x, p.y, tile);
            }
            drawTileSet(g, p, i, row, j);
        }
    }

    /**
     * result marks which of the three lower slots are drawn as sprite value 0. Type 7 marks slots
     * 0 and 2; types 8 to 10 mark slot type - 8; other types mark slot type - 4, so 4 to 6 map to
     * slots 0 to 2.
     */
    private static void drawUprightTile(Renderer2D g, ImageBank p, PositionTable res,
            int base_x, int y, int row, Board b) {
        boolean[] result = new boolean[3];

        for (int i = 0; i < 3; i++) {
            result[i] = false;
        }
        if (b.meldTypes[row] == 7) {
            result[0] = true;
            result[2] = true;
        } else if (b.meldTypes[row] >= 8) {
            result[b.meldTypes[row] - 8] = true;
        } else {
            result[b.meldTypes[row] - 4] = true;
        }

        // The shift binds after the subtraction, which centres the fourth tile over the three
        // below. For example, widths of 30 and 40 give base_x + (90 - 40) / 2 = base_x + 25.
        int tile_x = base_x + (res.getWidth(207) * 3 - res.getWidth(208) >> 1);
        // The fourth tile, taken from meldTiles[row][3], sits one tile height above the row.
        int tile_y = y - res.getHeight(208);
        int tile_z = b.meldTiles[row][3];

        TileSprites.drawSprite353(g, p, tile_x, tile_y, tile_z);
        drawTileFace(g, p, res, tile_x, tile_y, row, 3);

        for (int i = 0; i < 3; i++) {
            if (result[i]) {
                TileSprites.drawSprite314(g, p, base_x, y, 0);
                if ((b.meldTiles[row][i] & 0x40) != 0) {
                    g.drawTexture(p.getImage(218), base_x, y);
                }
            } else {
                int r = b.meldTiles[row][i];
                TileSprites.drawSprite314(g, p, base_x, y, r);
            }
            drawTileFace(g, p, res, base_x, y, row, i);
            base_x += res.getWidth(207);
        }
    }

    /**
     * Fills cells[0 .. discardCount - 1], so cells must hold at least that many points. Rows start
     * at point 252, and the riichi discard is lowered by the height difference between sizes 207
     * and 208. It is also spaced by width 206 instead of 205.
     */
    @Override
    public void build() {
        ImageBank tile_atlas = resources.getTileAtlas();
        PositionTable res = resources.getResources();
        Point2 pos = new Point2();
        Board b = stage.getTable().getBoard(index);
        int row = b.riichiIndex;
        int j = b.discardCount;
        Point2 k = res.getPoint(252);
        int y = k.y + res.getHeight(207) - res.getHeight(208);

        for (int i = 0; i < j; i++) {
            int tile = b.discards[i];
            if (i == row) {
                this.cells[i].x = k.x;
                this.cells[i].y = y;
                k.x += res.getWidth(206);
            } else {
                this.cells[i].x = k.x;
                this.cells[i].y = k.y;
                k.x += res.getWidth(205);
            }
            // After the ninth discard, x returns to the start point and both y values move down
            // one row height. This happens only once, so discards beyond slot 17 continue along
            // the second row.
            if (i == 8) {
                k = res.getPoint(252);
                k.y += res.getHeight(207);
                y += res.getHeight(207);
            }
        }
    }

    @Override
    public void draw(Renderer2D g) {
        drawPlayerTiles(g);
    }

    public void drawHandArea(Renderer2D g, Point2 pos) {
        ImageBank atlas = resources.getTileAtlas();
        PositionTable res = resources.getResources();
        Board b = stage.getTable().getBoard(index);

        drawTileRow(g, atlas, res, pos.x, pos.y, b);
        drawHandTiles(g, pos);
    }

    /**
     * Fills gridCells with meld tile positions, starting from point 247 with the same offsets that
     * drawTileRow and drawTileAt apply when drawing. Slots 0 to 2 are spaced by width 205, and
     * slot 3 is set only for meld types other than 1 to 3.
     */
    @Override
    public void reset() {
        PositionTable res = resources.getResources();
        Board b = stage.getTable().getBoard(index);
        Point2 pos = new Point2();
        Point2 k = res.getPoint(247);

        k.x += res.getX(250);
        k.y += res.getHeight(209) - res.getHeight(205);

        for (int i = 0; i < b.meldCount; i++) {
            int x = k.x;
            int y = k.y;

            switch (b.meldTypes[i]) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    // Same centring rule as the fourth tile in drawUprightTile.
                    gridCells[i][3].x = x + (res.getWidth(207) * 3 - res.getWidth(208) >> 1);
                    gridCells[i][3].y = y - res.getHeight(208);
                    break;
            }
            for (int j = 0; j < 3; j++) {
                gridCells[i][j].x = x;
                gridCells[i][j].y = y;
                x += res.getWidth(205);
            }
            k.x += res.getX(251);
        }
    }

    /**
     * pieces must be a PlayerController here, or the cast throws. Melds and hand are drawn before
     * the controller's buttons and its own drawing.
     */
    public void drawBoard(Renderer2D g) {
        PositionTable res = resources.getResources();
        Board board = stage.getTable().getBoard(index);
        Point2 pos = res.getPoint(247);
        drawHandArea(g, pos);
        PlayerController hand = (PlayerController) pieces;
        hand.drawButtons(g);
        hand.drawHandTiles(g, index);
        hand.draw(g);
    }

    /**
     * Turns the enlarged sprite for selected hand tiles on or off; see drawClampedSprite.
     */
    public void setHighlighted(boolean state) {
        this.highlighted = state;
    }

    @Override
    public void onActivate() {
        // Binds this renderer to the bottom player's board and clears any enlarged-sprite state
        // left from before.
        this.index = stage.getPlayerBottom();
        highlighted = false;
    }
}
