/*
 * Draws one seat of the table: its melds, its hand either face up or as backs, and its discard
 * river, all read from the Board that the stage's table returns for this.index. onActivate picks
 * the seat one step after the bottom player, wrapping within four, and clears enabled so the hand
 * starts hidden. On each draw, reset refills gridCells with meld positions and build refills cells
 * with discard positions, both from the board, before the sprite and label passes read those
 * arrays. Positions, widths and heights come from the PositionTable by fixed keys, and images come
 * from the tile atlas.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.fendatia.core.Board;

/**
 * Uses resources, stage, index, gridCells, cells, panel and enabled, none of which are declared in
 * this class.
 */
public class SeatPanel extends BasePanel {
    public SeatPanel(GameLogic gameState, CpuPlayer stageRef, GameContext resources) {
        super(gameState, stageRef, resources);
    }

    /**
     * Draws the three tiles of meld number index for meld types 1 to 3, from slot 2 down to slot
     * 0, each followed by its border labels. The slot picked by the type minus one (type 2 picks
     * slot 1) is drawn as tile code 0 only when two tiles match, and image 219 is laid over it
     * when its stored value has bit 64 set.
     */
    private void drawTilesFront(Renderer2D g, int index) {
        ImageBank sprites = this.resources.getTileAtlas();
        Board view = this.stage.getTable().getBoard(this.index);
        // when two of the three tiles match, the slot given by small[] is drawn as tile 0
        boolean show = false;
        // Masking with 255 drops the higher bits such as 64 before comparing, so a tile carrying
        // that bit still matches a twin without it.
        if ((view.meldTiles[index][0] & 255) == (view.meldTiles[index][1] & 255) || (view.meldTiles[index][0] & 255) == (view.meldTiles[index][2] & 255) || (view.meldTiles[index][1] & 255) == (view.meldTiles[index][2] & 255)) {
            show = true;
        }
        // reset gives slot 2 the smallest y, so going from 2 down to 0 paints the cells in
        // increasing y and each later tile overlaps the one before.
        for (int slot = 2; slot >= 0; slot--) {
            int last = view.meldTypes[index] - 1;
            if (show && slot == last) {
                TileSprites.drawSprite353(g, sprites, this.gridCells[index][slot].x, this.gridCells[index][slot].y, 0);
                if ((view.meldTiles[index][slot] & 64) != 0) {
                    g.drawTexture(sprites.getImage(219), this.gridCells[index][slot].x, this.gridCells[index][slot].y);
                }
            } else {
                TileSprites.drawSprite353(g, sprites, this.gridCells[index][slot].x, this.gridCells[index][slot].y, view.meldTiles[index][slot]);
            }
            // Arguments go in as (meld number, slot), which drawMeldTile receives as tile and
            // index in that order.
            drawMeldTile(g, this.gridCells[index][slot], index, slot);
        }
    }

    /**
     * Draws label 358 and the footer-right label at pos; it is called only for the drawn tile of
     * the hidden hand.
     */
    private void drawTileTop(Renderer2D g, Point2 pos) {
        ImageBank images = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        LabelPlacer.drawLabel358(g, images, resources, pos.x, pos.y);
        LabelPlacer.drawFooterRightLabel(g, images, resources, pos.x, pos.y);
    }

    /**
     * Picks border labels for hidden-hand slot tile (0 is the first slot of the column) from
     * whether a drawn tile exists and whether the slot is the last. With handCount 1 and no drawn
     * tile, slot 0 gets 358, then the footer-alt label and 362, and no 359 because it is also the
     * last slot; with handCount 5, slot 4 gets 361 and 362 and slots 1 to 3 get 360.
     */
    private void drawDiscardTile(Renderer2D g, Point2 pos, int tile) {
        ImageBank st = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        Board view = this.stage.getTable().getBoard(this.index);
        if (tile == 0) {
            if (view.drawnTile > 0) {
                LabelPlacer.drawLabel360(g, st, resources, pos.x, pos.y);
            } else {
                LabelPlacer.drawLabel358(g, st, resources, pos.x, pos.y);
                if (tile != view.handCount - 1) {
                    LabelPlacer.drawLabel359(g, st, resources, pos.x, pos.y);
                }
            }
            if (view.drawnTile <= 0 && tile == view.handCount - 1) {
                LabelPlacer.drawFooterAltLabel(g, st, resources, pos.x, pos.y);
                LabelPlacer.drawLabel362(g, st, resources, pos.x, pos.y);
            }
        } else if (tile == view.handCount - 1) {
            LabelPlacer.drawLabel361(g, st, resources, pos.x, pos.y);
            LabelPlacer.drawLabel362(g, st, resources, pos.x, pos.y);
        } else {
            LabelPlacer.drawLabel360(g, st, resources, pos.x, pos.y);
        }
    }

    /**
     * Adds border labels for one front-meld tile, where tile is the meld number and index the
     * slot. Slot 0 gets 372 and, on the last meld only, 384 and 386 as well; slot 1 gets 372; slot
     * 2 gets 382 on meld 0 and the pair-left label on later melds; any other slot draws nothing.
     */
    private void drawMeldTile(Renderer2D g, Point2 pos, int tile, int index) {
        ImageBank sprites = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        Board view = this.stage.getTable().getBoard(this.index);
        switch (index) {
            case 0:
                LabelPlacer.drawLeftLabel372(g, sprites, resources, pos.x, pos.y);
                if (tile == view.meldCount - 1) {
                    LabelPlacer.drawBelowLabel384(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawMiddleLabel386(g, sprites, resources, pos.x, pos.y);
                }
                break;
            case 1:
                LabelPlacer.drawLeftLabel372(g, sprites, resources, pos.x, pos.y);
                break;
            case 2:
                if (tile == 0) {
                    LabelPlacer.drawLeftLabel382(g, sprites, resources, pos.x, pos.y);
                } else {
                    LabelPlacer.drawPairLeftLabel(g, sprites, resources, pos.x, pos.y);
                }
                break;
        }
    }

    /**
     * Adds border labels for discard cell tile, with slot the riichi index and count the number of
     * discards. Cases are tested in order: cell 0, cell 9 (first of the second column), the last
     * cell, cells 1 to 8, then later cells, so a last cell at 0 or 9 takes the earlier branch.
     * Within each case the labels depend on whether the cell is the riichi tile, sits right before
     * or after it, or ends a column.
     */
    private void drawMeldTileFace(Renderer2D g, Point2 pos, int tile, int slot, int count) {
        ImageBank sprites = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        if (tile == 0) {
            // A single discard is both first and last: as the riichi tile it gets 377, 373 and
            // 376, otherwise 382, 384 and 386.
            if (count == 1) {
                if (tile == slot) {
                    LabelPlacer.drawUpperLabel377(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawLeftLabel373(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawUpperAltLabel376(g, sprites, resources, pos.x, pos.y);
                } else {
                    LabelPlacer.drawLeftLabel382(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawBelowLabel384(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawMiddleLabel386(g, sprites, resources, pos.x, pos.y);
                }
            } else if (count > 9) {
                if (tile == slot) {
                    LabelPlacer.drawUpperLabel375(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawLeftLabel373(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawLeftEdgeLabel378(g, sprites, resources, pos.x, pos.y);
                } else {
                    LabelPlacer.drawLeftLabel372(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawBelowLabel384(g, sprites, resources, pos.x, pos.y);
                    if (slot == 9) {
                        LabelPlacer.drawMiddleLabel386(g, sprites, resources, pos.x, pos.y);
                    } else {
                        LabelPlacer.drawMiddleLabel385(g, sprites, resources, pos.x, pos.y);
                    }
                }
            } else if (tile == slot) {
                LabelPlacer.drawUpperLabel375(g, sprites, resources, pos.x, pos.y);
                LabelPlacer.drawLeftLabel373(g, sprites, resources, pos.x, pos.y);
                LabelPlacer.drawUpperAltLabel376(g, sprites, resources, pos.x, pos.y);
            } else {
                LabelPlacer.drawLeftLabel372(g, sprites, resources, pos.x, pos.y);
                LabelPlacer.drawBelowLabel384(g, sprites, resources, pos.x, pos.y);
                LabelPlacer.drawMiddleLabel386(g, sprites, resources, pos.x, pos.y);
            }
        } else if (tile == 9) {
            if (tile == slot) {
                if (tile == count - 1) {
                    LabelPlacer.drawUpperLabel377(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawLeftLabel373(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawUpperAltLabel376(g, sprites, resources, pos.x, pos.y);
                } else {
                    LabelPlacer.drawUpperLabel375(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawLeftLabel373(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawUpperAltLabel376(g, sprites, resources, pos.x, pos.y);
                }
            } else {
                LabelPlacer.drawMiddleLabel386(g, sprites, resources, pos.x, pos.y);
            }
        } else if (tile == count - 1) {
            if (tile == slot) {
                LabelPlacer.drawUpperLabel377(g, sprites, resources, pos.x, pos.y);
            } else {
                if (slot == tile - 1) {
                    LabelPlacer.drawBelowLabel388(g, sprites, resources, pos.x, pos.y);
                }
                LabelPlacer.drawLeftLabel382(g, sprites, resources, pos.x, pos.y);
            }
        } else if (tile < 9) {
            // Cell 8 ends the first column. With count below 18 (tile plus 10) it gets 375 as the
            // riichi tile and 382 otherwise; from 18 discards on it gets 382 even as the riichi
            // tile.
            if (tile == 8) {
                if (count < tile + 10) {
                    if (tile == slot) {
                        LabelPlacer.drawUpperLabel375(g, sprites, resources, pos.x, pos.y);
                    } else {
                        LabelPlacer.drawLeftLabel382(g, sprites, resources, pos.x, pos.y);
                    }
                } else {
                    LabelPlacer.drawLeftLabel382(g, sprites, resources, pos.x, pos.y);
                }
            } else if (slot == tile + 1) {
                LabelPlacer.drawLeftLabel382(g, sprites, resources, pos.x, pos.y);
            } else if (slot == tile - 1) {
                LabelPlacer.drawLeftLabel372(g, sprites, resources, pos.x, pos.y);
                LabelPlacer.drawBelowLabel388(g, sprites, resources, pos.x, pos.y);
            } else if (tile == slot) {
                LabelPlacer.drawUpperLabel375(g, sprites, resources, pos.x, pos.y);
            } else {
                LabelPlacer.drawLeftLabel372(g, sprites, resources, pos.x, pos.y);
            }
        } else if (tile == slot) {
            LabelPlacer.drawUpperLabel375(g, sprites, resources, pos.x, pos.y);
        }
    }

    /**
     * Draws the hand as backs (image 216) in a column starting at point 254 moved up by
     * height(208) per tile beyond the first, then stepping by height(210) per tile; with 4 tiles
     * the first back sits 3 times height(208) above point 254.
     */
    private void drawHiddenHand(Renderer2D g) {
        ImageBank sprites = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        Board view = this.stage.getTable().getBoard(this.index);
        Point2 pos = new Point2();
        pos = resources.getPoint(254);
        pos.y -= resources.getHeight(208) * (view.handCount - 1);
        // A positive drawnTile adds one back offset from the column start by getY(256) less
        // height(210); pos.y is saved in ty and restored so the loop below still starts at the
        // column start.
        if (view.drawnTile > 0) {
            int ty = pos.y;
            int baseY = pos.y;
            pos.y = resources.getY(256) + baseY;
            pos.y -= resources.getHeight(210);
            drawTileTop(g, pos);
            // Only this extra back's image takes the panel's absolute y and alpha; its labels,
            // drawn just before, use the unshifted position.
            pos.y += this.panel.getAbsolutePosition().y;
            sprites.getImage(216).setAlpha(this.panel.getAlpha());
            g.drawTexture(sprites.getImage(216), pos.x, pos.y);
            // Image 216 is the one object used for every back, so its alpha returns to 255;
            // without this the backs drawn next would keep the panel's alpha.
            sprites.getImage(216).setAlpha(255);
            pos.y = ty;
        }
        for (int i = 0; i < view.handCount; i++) {
            // Labels go down first and the back image is painted over them.
            drawDiscardTile(g, pos, i);
            g.drawTexture(sprites.getImage(216), pos.x, pos.y);
            pos.y += resources.getHeight(210);
        }
    }

    /**
     * Draws meld number index for types other than 1 to 3: three slots, some shown as tile code 0
     * with image 219 over any whose stored value has bit 64, then a fourth tile in slot 3. Type 7
     * blanks slots 0 and 2; types from 8 blank slot type minus 8 and the rest slot type minus 4,
     * so types 4 to 6 and 8 to 10 each pick slots 0 to 2 (type 9 blanks slot 1).
     */
    private void drawTilesSide(Renderer2D g, int index) {
        ImageBank sprites = this.resources.getTileAtlas();
        Board view = this.stage.getTable().getBoard(this.index);
        boolean[] lit = new boolean[3];
        for (int i = 0; i < 3; i++) {
            lit[i] = false;
        }
        if (view.meldTypes[index] == 7) {
            lit[0] = true;
            lit[2] = true;
        } else if (view.meldTypes[index] >= 8) {
            lit[view.meldTypes[index] - 8] = true;
        } else {
            lit[view.meldTypes[index] - 4] = true;
        }
        for (int slot = 2; slot >= 0; slot--) {
            if (lit[slot]) {
                TileSprites.drawSprite353(g, sprites, this.gridCells[index][slot].x, this.gridCells[index][slot].y, 0);
                if ((view.meldTiles[index][slot] & 64) != 0) {
                    g.drawTexture(sprites.getImage(219), this.gridCells[index][slot].x, this.gridCells[index][slot].y);
                }
            } else {
                TileSprites.drawSprite353(g, sprites, this.gridCells[index][slot].x, this.gridCells[index][slot].y, view.meldTiles[index][slot]);
            }
            drawSideMeld(g, this.gridCells[index][slot], index, slot);
        }
        // Slot 3 uses the cell reset placed width(207) left of the column and centred on its three
        // tiles, and is drawn with sprite 354 instead of 353.
        TileSprites.drawSprite354(g, sprites, this.gridCells[index][3].x, this.gridCells[index][3].y, view.meldTiles[index][3]);
        drawSideMeld(g, this.gridCells[index][3], index, 3);
    }

    /**
     * Adds label 382 for the drawn tile of the open hand.
     */
    private void drawSideTile(Renderer2D g, Point2 pos) {
        LabelPlacer.drawLeftLabel382(g, this.resources.getTileAtlas(), this.resources.getResources(), pos.x, pos.y);
    }

    /**
     * Border labels for open-hand slot tile: slot 0 gets the pair-left label when a drawn tile
     * exists and 382 otherwise, the last slot adds 384 and 386 (with 372 first when it is not slot
     * 0), and the slots between get 372.
     */
    private void drawSideDiscard(Renderer2D g, Point2 pos, int tile) {
        ImageBank st = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        Board view = this.stage.getTable().getBoard(this.index);
        if (tile == 0) {
            if (view.drawnTile > 0) {
                LabelPlacer.drawPairLeftLabel(g, st, resources, pos.x, pos.y);
            } else {
                LabelPlacer.drawLeftLabel382(g, st, resources, pos.x, pos.y);
            }
            if (tile == view.handCount - 1) {
                LabelPlacer.drawBelowLabel384(g, st, resources, pos.x, pos.y);
                LabelPlacer.drawMiddleLabel386(g, st, resources, pos.x, pos.y);
            }
        } else if (tile == view.handCount - 1) {
            LabelPlacer.drawLeftLabel372(g, st, resources, pos.x, pos.y);
            LabelPlacer.drawBelowLabel384(g, st, resources, pos.x, pos.y);
            LabelPlacer.drawMiddleLabel386(g, st, resources, pos.x, pos.y);
        } else {
            LabelPlacer.drawLeftLabel372(g, st, resources, pos.x, pos.y);
        }
    }

    /**
     * Labels for side-meld slots, with tile the meld number and index the slot: slots 0 and 2
     * follow drawMeldTile, slot 1 draws nothing, and slot 3 gets 377, 373 and 378.
     */
    private void drawSideMeld(Renderer2D g, Point2 pos, int tile, int index) {
        ImageBank sprites = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        Board view = this.stage.getTable().getBoard(this.index);
        switch (index) {
            case 0:
                LabelPlacer.drawLeftLabel372(g, sprites, resources, pos.x, pos.y);
                if (tile == view.meldCount - 1) {
                    LabelPlacer.drawBelowLabel384(g, sprites, resources, pos.x, pos.y);
                    LabelPlacer.drawMiddleLabel386(g, sprites, resources, pos.x, pos.y);
                }
                break;
            case 2:
                if (tile == 0) {
                    LabelPlacer.drawLeftLabel382(g, sprites, resources, pos.x, pos.y);
                } else {
                    LabelPlacer.drawPairLeftLabel(g, sprites, resources, pos.x, pos.y);
                }
                break;
            case 3:
                LabelPlacer.drawUpperLabel377(g, sprites, resources, pos.x, pos.y);
                LabelPlacer.drawLeftLabel373(g, sprites, resources, pos.x, pos.y);
                LabelPlacer.drawLeftEdgeLabel378(g, sprites, resources, pos.x, pos.y);
                break;
        }
    }

    /**
     * Draws the hand face up from point 255, with the same column start as drawHiddenHand but
     * stepping by height(208). A positive drawnTile places that tile, with label 382, at the same
     * offset the hidden hand uses, and pos.y is restored afterwards.
     */
    private void drawOpenHand(Renderer2D g) {
        ImageBank sprites = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        Board view = this.stage.getTable().getBoard(this.index);
        Point2 pos = new Point2();
        pos = resources.getPoint(255);
        pos.y -= resources.getHeight(208) * (view.handCount - 1);
        if (view.drawnTile > 0) {
            int ty = pos.y;
            int baseY = pos.y;
            pos.y = resources.getY(256) + baseY;
            pos.y -= resources.getHeight(210);
            drawSideTile(g, pos);
            TileSprites.drawSprite353(g, sprites, pos.x, pos.y, view.drawnTile);
            pos.y = ty;
        }
        for (int i = 0; i < view.handCount; i++) {
            drawSideDiscard(g, pos, i);
            // Entries are read from the end of the hand backwards, so the last stored value is drawn
            // at the top.
            int tile = view.handTiles[(view.handCount - i) - 1];
            TileSprites.drawSprite353(g, sprites, pos.x, pos.y, tile);
            pos.y += resources.getHeight(208);
        }
    }

    /**
     * reset must run first so gridCells holds this frame's meld positions; types 1 to 3 use the
     * three-tile front layout and every other type the side layout with a fourth tile.
     */
    private void drawTilesRotated(Renderer2D g) {
        Board view = this.stage.getTable().getBoard(this.index);
        reset();
        for (int i = 0; i < view.meldCount; i++) {
            switch (view.meldTypes[i]) {
                case 1:
                case 2:
                case 3:
                    drawTilesFront(g, i);
                    break;
                default:
                    drawTilesSide(g, i);
                    break;
            }
        }
    }

    /**
     * build runs first to fill cells for every discard. Discards are painted from the newest back
     * to the oldest, the riichi cell with sprite 354 and the rest with 353, each followed by its
     * labels from drawMeldTileFace.
     */
    private void drawRiver(Renderer2D g) {
        ImageBank atlas = this.resources.getTileAtlas();
        new Point2();
        Board view = this.stage.getTable().getBoard(this.index);
        build();
        int count = view.discardCount;
        for (int i = count - 1; i >= 0; i--) {
            int tile = view.discards[i];
            Point2 pos = this.cells[i];
            if (i == view.riichiIndex) {
                TileSprites.drawSprite354(g, atlas, pos.x, pos.y, tile);
            } else {
                TileSprites.drawSprite353(g, atlas, pos.x, pos.y, tile);
            }
            drawMeldTileFace(g, pos, i, view.riichiIndex, view.discardCount);
        }
    }

    /**
     * Fills cells 0 to discardCount minus 1 in two columns from point 259, each cell height(208)
     * above the one before, the second column one width(208) to the right after cell 8. The riichi
     * cell takes x nx, which is width(208) minus width(207) to the right of the column, and the
     * step into it is height(207); with riichi 3, cells 0 to 2 step by height(208) and cell 2 to 3
     * steps by height(207). A column whose first cell is the riichi tile (index 0 or 9) starts
     * shifted by height(206) minus height(205).
     */
    @Override // jp.pelbetia.onsen_mahjong_r.BasePanel
    public void build() {
        ImageBank atlas = this.resources.getTileAtlas();
        PositionTable resources = this.resources.getResources();
        new Point2();
        Board view = this.stage.getTable().getBoard(this.index);
        Point2 pos = resources.getPoint(259);
        int nx = pos.x + resources.getWidth(208) - resources.getWidth(207);
        if (view.riichiIndex == 0) {
            pos.y += resources.getHeight(206);
            pos.y -= resources.getHeight(205);
        }
        for (int i = 0; i < view.discardCount; i++) {
            int tile = view.discards[i];
            if (i == view.riichiIndex) {
                this.cells[i].x = nx;
                this.cells[i].y = pos.y;
            } else {
                this.cells[i].x = pos.x;
                this.cells[i].y = pos.y;
            }
            if (i == view.riichiIndex - 1) {
                pos.y -= resources.getHeight(207);
            } else {
                pos.y -= resources.getHeight(208);
            }
            // after the ninth cell the layout continues in the next column
            if (i == 8) {
                // Only this one wrap exists, so every cell from 9 on continues up the second
                // column.
                pos = resources.getPoint(259);
                if (view.riichiIndex == 9) {
                    pos.y += resources.getHeight(206);
                    pos.y -= resources.getHeight(205);
                }
                pos.x += resources.getWidth(208);
                // nx moves with the column so a riichi tile in the second column keeps the same
                // offset from its column.
                nx += resources.getWidth(208);
            }
        }
    }

    /**
     * The hand is shown face up when enabled is set or the settings ask to show CPU hands; melds
     * and hand are drawn before the river.
     */
    @Override // jp.pelbetia.onsen_mahjong_r.BasePanel
    public void draw(Renderer2D g) {
        if (this.enabled || this.resources.getSettings().getShowCpuHand()) {
            drawFlag(g, true);
        } else {
            drawFlag(g, false);
        }
        drawRiver(g);
    }

    /**
     * Draws the melds first, then the hand face up when flag is true or as backs otherwise.
     */
    @Override // jp.pelbetia.onsen_mahjong_r.BasePanel
    public void drawFlag(Renderer2D g, boolean flag) {
        drawTilesRotated(g);
        if (flag) {
            drawOpenHand(g);
        } else {
            drawHiddenHand(g);
        }
    }

    /**
     * Fills gridCells for each meld from point 257: slots 2, 1 and 0 at y rising by height(208),
     * then a gap of getY(258) before the next meld. For side melds, slot 3 goes width(207) left of
     * the column at the y of slot 2 plus half the spare height: height(208) 20 and height(207) 14
     * give (60 minus 14) shifted right by 1, which is 23.
     */
    @Override // jp.pelbetia.onsen_mahjong_r.BasePanel
    public void reset() {
        PositionTable resources = this.resources.getResources();
        Board view = this.stage.getTable().getBoard(this.index);
        Point2 pos = new Point2();
        pos = resources.getPoint(257);
        for (int i = 0; i < view.meldCount; i++) {
            switch (view.meldTypes[i]) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    int hei = resources.getHeight(208) * 3;
                    this.gridCells[i][3].x = pos.x - resources.getWidth(207);
                    this.gridCells[i][3].y = pos.y + (((hei - resources.getHeight(207)) >> 1) - 0);
                    break;
            }
            for (int slot = 2; slot >= 0; slot--) {
                this.gridCells[i][slot].x = pos.x;
                this.gridCells[i][slot].y = pos.y;
                pos.y += resources.getHeight(208);
            }
            int ty = pos.y;
            pos.y = resources.getY(258) + ty;
        }
    }

    /**
     * + binds tighter than &, so the seat is the one after the bottom player modulo four: bottom 3
     * gives (3 + 1) & 3 = 0. Clearing enabled keeps this hand hidden unless the settings show CPU
     * hands.
     */
    @Override // jp.pelbetia.onsen_mahjong_r.BasePanel
    public void onActivate() {
        this.index = this.stage.getPlayerBottom() + 1 & 3;
        this.enabled = false;
    }
}
