/*
 * Draws one seat's area of the table: the hand tiles (face up or as backs), the called groups and
 * the discard row, plus the edge pieces placed around each tile. draw picks the open or hidden
 * hand, drawFlag draws that hand and then every called group, and drawRiver draws the discards
 * last. Layout state lives in two shared arrays: reset fills gridCells for the called groups and
 * build fills cells for the discards. Each is called right before the loop that reads it, so
 * positions always match the current Board. The seat index is set in onActivate, and every method
 * reads this.index to fetch its Board.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.fendatia.core.Board;

public class TileBoardRenderer extends BasePanel
{
    public TileBoardRenderer(GameLogic gameLogic, CpuPlayer cpuPlayer, GameContext gameContext)
    {
        super(gameLogic, cpuPlayer, gameContext);
    }

    /**
     * Draws a three-tile group (meld types 1 to 3) at its gridCells slots. If the tiles repeat a
     * code, the slot chosen by the meld type is drawn as code 0, and an overlay is added when that
     * tile has bit 0x40 set. Each tile also gets its edge pieces.
     */
    private void drawGroupTiles(Renderer2D graphics, int group_index)
    {
        // Starts at 1 and becomes 0 only when all three tile codes differ from one another.
        int same_tile = 1;
        ImageBank bank = this.resources.getTileAtlas();
        Board board = this.stage.getTable().getBoard(this.index);

        // Compares only the low eight bits of each code, so bit 0x40 takes part in the comparison.
        // Example: codes 0x11, 0x11, 0x11 keep same_tile at 1, while 0x11, 0x12, 0x13 clear it.
        if ((board.meldTiles[group_index][0] & 0xff) != (board.meldTiles[group_index][1] & 0xff)
            && (board.meldTiles[group_index][0] & 0xff) != (board.meldTiles[group_index][2] & 0xff)
            && (board.meldTiles[group_index][1] & 0xff) != (board.meldTiles[group_index][2] & 0xff))
            same_tile = 0;
        for (int slot = 0; slot < 3; slot++)
        {
            // Meld types 1, 2, 3 map to slots 0, 1, 2. Example: type 2 gives calledSlot 1, so the
            // middle tile is the one drawn as code 0.
            int calledSlot = board.meldTypes[group_index]-1;
            if (same_tile != 0 && slot == calledSlot)
            {
                TileSprites.drawSprite315(graphics, bank, this.gridCells[group_index][slot].x, this.gridCells[group_index][slot].y, 0);
                // Image 219 is drawn over the code-0 sprite only when the stored tile carries bit
                // 0x40.
                if ((board.meldTiles[group_index][slot] & 0x40) != 0)
                    graphics.drawTexture(bank.getImage(219), this.gridCells[group_index][slot].x, this.gridCells[group_index][slot].y);
            }
            else
                TileSprites.drawSprite315(graphics, bank, this.gridCells[group_index][slot].x, this.gridCells[group_index][slot].y, board.meldTiles[group_index][slot]);
            // Edges are drawn after each tile sprite, so they land on top of it.
            this.drawTileEdge(graphics, this.gridCells[group_index][slot], group_index, slot);
        }
    }

    /**
     * Edge pieces for the extra drawn tile in the hidden hand. It uses the same pair of pieces
     * that drawDiscardEdge gives a lone last row when no tile has been drawn.
     */
    private void drawTile(Renderer2D renderer, Point2 control)
    {
        ImageBank cfgs = this.resources.getTileAtlas();
        PositionTable cfg = this.resources.getResources();
        LabelPlacer.drawFooterAltLabel(renderer, cfgs, cfg, control.x, control.y);
        LabelPlacer.drawLabel362(renderer, cfgs, cfg, control.x, control.y);
    }

    /**
     * Picks the edge pieces for one hidden-hand row. Row 0 always gets piece 358. The last row
     * gets a closing pair unless a drawn tile follows it, and middle rows get piece 360. Example:
     * with handCount 1 and no drawn tile, row 0 is also the last row, so it gets 358 plus the
     * footer pair.
     */
    private void drawDiscardEdge(Renderer2D graphics, Point2 control, int row_idx)
    {
        ImageBank bank = this.resources.getTileAtlas();
        PositionTable table = this.resources.getResources();
        Board board = this.stage.getTable().getBoard(this.index);

        if (row_idx == 0)
        {
            LabelPlacer.drawLabel358(graphics, bank, table, control.x, control.y);
            // A drawn tile below the hand means row 0 never takes the closing pieces, even when it
            // is the only row.
            if (board.drawnTile > 0)
            {
                LabelPlacer.drawLabel359(graphics, bank, table, control.x, control.y);
            }
            else if (row_idx == board.handCount-1)
            {// 1行のみならば右端
                LabelPlacer.drawFooterAltLabel(graphics, bank, table, control.x, control.y);
                LabelPlacer.drawLabel362(graphics, bank, table, control.x, control.y);
            }
            else
            {
                LabelPlacer.drawLabel359(graphics, bank, table, control.x, control.y);
            }
        }
        else if (row_idx == board.handCount-1)
        {
            // When a drawn tile follows, the last row gets a single footer piece, and drawTile
            // supplies the closing pair under the drawn tile instead.
            if (board.drawnTile > 0)
                LabelPlacer.drawFooterThirdLabel(graphics, bank, table, control.x, control.y);
            else
            {
                LabelPlacer.drawLabel361(graphics, bank, table, control.x, control.y);
                LabelPlacer.drawLabel362(graphics, bank, table, control.x, control.y);
            }
        }
        else
        {
            LabelPlacer.drawLabel360(graphics, bank, table, control.x, control.y);
        }
    }

    /**
     * Edge pieces for slots 0 to 2 of a three-tile group. Slot 0 of the highest-index group (drawn
     * at the top by reset) gets piece 382, and slot 0 of any other group gets the pair-left piece.
     * Slot 2 of group 0 also gets the bottom pieces 384 and 386. Any other slot number draws
     * nothing.
     */
    private void drawTileEdge(Renderer2D graphics, Point2 control, int row_index, int col_index)
    {
        ImageBank bank = this.resources.getTileAtlas();
        PositionTable cfg = this.resources.getResources();
        Board board = this.stage.getTable().getBoard(this.index);

        switch (col_index)
        {
            case 0:
                if (row_index == board.meldCount-1)
                {
                    LabelPlacer.drawLeftLabel382(graphics, bank, cfg, control.x, control.y);
                }
                else
                {
                    LabelPlacer.drawPairLeftLabel(graphics, bank, cfg, control.x, control.y);
                }
                break;
            case 1:
                LabelPlacer.drawLeftLabel383(graphics, bank, cfg, control.x, control.y);
                break;
            case 2:
                LabelPlacer.drawLeftLabel383(graphics, bank, cfg, control.x, control.y);
                if (row_index == 0)
                {
                    LabelPlacer.drawBelowLabel384(graphics, bank, cfg, control.x, control.y);
                    LabelPlacer.drawMiddleLabel386(graphics, bank, cfg, control.x, control.y);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws every hand tile as image 215, starting at point 268 and stepping down by height 212
     * per row. Each row's edges are drawn before its tile.
     */
    private void drawHiddenHand(Renderer2D graphics)
    {
        ImageBank bank     = this.resources.getTileAtlas();
        PositionTable cfg = this.resources.getResources();
        Board board        = this.stage.getTable().getBoard(this.index);
        Point2 control    = new Point2();

        // control is replaced by the table's point here, and its y is then moved in place as rows
        // advance.
        control = cfg.getPoint(268);
        int zpoint = control.y;
        for (int row_idx = 0; row_idx < board.handCount; row_idx++)
        {
            this.drawDiscardEdge(graphics, control, row_idx);
            graphics.drawTexture(bank.getImage(215), control.x, control.y);
            control.y = zpoint + cfg.getHeight(212);
            zpoint = control.y;
        }
        // drawnTile > 0 means a tile has been drawn. It is placed after a gap of getY(270) below
        // the last row.
        if (board.drawnTile > 0)
        {
            control.y = zpoint + cfg.getY(270);
            this.drawTile(graphics, control);
            // Unlike the hand rows, this tile's y adds the panel's absolute y position.
            int drawY = control.y + this.panel.getAbsolutePosition().y;
            // Draw with the panel's alpha, then restore full opacity
            bank.getImage(215).setAlpha(this.panel.getAlpha());
            graphics.drawTexture(bank.getImage(215), control.x, drawY);
            // Resets image 215 so that later draws of it through the bank do not keep the panel's
            // alpha.
            bank.getImage(215).setAlpha(255);
        }
    }

    /**
     * Draws a four-tile group: the fourth tile from gridCells[index][3] with the 314 sprite
     * variant, then slots 0 to 2. Slots flagged in showDiscardTile are drawn as code 0, with
     * overlay 219 when bit 0x40 is set. Meld types must fall in 4 to 10, or the flag index leaves
     * the three-slot array.
     */
    private void drawMeldGroup(Renderer2D renderer, int index)
    {
        ImageBank graphicsCollection = this.resources.getTileAtlas();
        Board tableState = this.stage.getTable().getBoard(this.index);
        boolean[] showDiscardTile = new boolean[3];
        for (int offset = 0; offset < 3; offset++)
        {
            showDiscardTile[offset] = false;
        }
        // Type 7 flags both outer slots. Types 8 to 10 flag slot type-8, and types 4 to 6 flag
        // slot type-4. Example: type 9 flags slot 1, and type 4 flags slot 0.
        if (tableState.meldTypes[index] == 7)
        {
            showDiscardTile[0] = true;
            showDiscardTile[2] = true;
        }
        else if (tableState.meldTypes[index] >= 8)
        {
            showDiscardTile[tableState.meldTypes[index] - 8] = true;
        }
        else
        {
            showDiscardTile[tableState.meldTypes[index] - 4] = true;
        }

        // Draw the 4th tile in group
        TileSprites.drawSprite314(renderer, graphicsCollection, this.gridCells[index][3].x, this.gridCells[index][3].y, tableState.meldTiles[index][3]);
        // drawTileFace case 3 gives the fourth tile its single lower-right edge piece.
        drawTileFace(renderer, this.gridCells[index][3], index, 3);

        // Draw other tiles
        for (int offset = 0; offset < 3; offset++)
        {
            if (showDiscardTile[offset])
            {
                TileSprites.drawSprite315(renderer, graphicsCollection, this.gridCells[index][offset].x, this.gridCells[index][offset].y, 0);
                if ((tableState.meldTiles[index][offset] & 0x40) != 0)
                {
                    renderer.drawTexture(graphicsCollection.getImage(219), this.gridCells[index][offset].x, this.gridCells[index][offset].y);
                }
            }
            else
            {
                TileSprites.drawSprite315(renderer, graphicsCollection, this.gridCells[index][offset].x, this.gridCells[index][offset].y, tableState.meldTiles[index][offset]);
            }
            drawTileFace(renderer, this.gridCells[index][offset], index, offset);
        }
    }

    /**
     * Edge piece for the drawn tile in the open hand. It is the same piece that drawDiscardRow
     * gives row 0 when no tile has been drawn.
     */
    private void drawTileSide(Renderer2D graphics, Point2 control)
    {
        LabelPlacer.drawLeftLabel382(graphics, this.resources.getTileAtlas(), this.resources.getResources(), control.x, control.y);
    }

    /**
     * Edge pieces for one face-up hand row, a column stepped by height 208. Row 0 gets the
     * pair-left piece when a drawn tile exists and piece 382 otherwise. The last row adds bottom
     * pieces 384 and 386, and middle rows get piece 383. With handCount 1, row 0 takes both the
     * top and the bottom pieces.
     */
    private void drawDiscardRow(Renderer2D graphics, Point2 control, int row_index)
    {
        ImageBank bank = this.resources.getTileAtlas();
        PositionTable table = this.resources.getResources();
        Board board = this.stage.getTable().getBoard(this.index);

        if (row_index == 0)
        {
            if (board.drawnTile > 0)
            {
                LabelPlacer.drawPairLeftLabel(graphics, bank, table, control.x, control.y);
            }
            else
            {
                LabelPlacer.drawLeftLabel382(graphics, bank, table, control.x, control.y);
            }
            if (row_index == board.handCount-1)
            {//最下段
                LabelPlacer.drawBelowLabel384(graphics, bank, table, control.x, control.y);
                LabelPlacer.drawMiddleLabel386(graphics, bank, table, control.x, control.y);
            }
        }
        else if (row_index == board.handCount-1)
        {//最下段
            LabelPlacer.drawLeftLabel383(graphics, bank, table, control.x, control.y);
            LabelPlacer.drawBelowLabel384(graphics, bank, table, control.x, control.y);
            LabelPlacer.drawMiddleLabel386(graphics, bank, table, control.x, control.y);
        }
        else
        {
            LabelPlacer.drawLeftLabel383(graphics, bank, table, control.x, control.y);
        }
    }

    /**
     * Same edge choice as drawTileEdge for slots 0 to 2, with an extra case 3 for the fourth tile
     * of a four-tile group. Other slot values fall through and draw nothing.
     */
    private void drawTileFace(Renderer2D graphics, Point2 control, int group_index, int row_index)
    {
        ImageBank bank = this.resources.getTileAtlas();
        PositionTable table = this.resources.getResources();
        Board board = this.stage.getTable().getBoard(this.index);

        switch (row_index)
        {
            case 0:
                if (group_index == board.meldCount-1)
                {
                    LabelPlacer.drawLeftLabel382(graphics, bank, table, control.x, control.y);
                }
                else
                {
                    LabelPlacer.drawPairLeftLabel(graphics, bank, table, control.x, control.y);
                }
                break;
            case 1:
                LabelPlacer.drawLeftLabel383(graphics, bank, table, control.x, control.y);
                break;
            case 2:
                LabelPlacer.drawLeftLabel383(graphics, bank, table, control.x, control.y);
                if (group_index == 0)
                {
                    LabelPlacer.drawBelowLabel384(graphics, bank, table, control.x, control.y);
                    LabelPlacer.drawMiddleLabel386(graphics, bank, table, control.x, control.y);
                }
                break;
            case 3:
                LabelPlacer.drawBelowRightLabel(graphics, bank, table, control.x, control.y);
                break;
        }
    }

    /**
     * Draws each entry of handTiles face up from point 269 downward. A drawn tile, if any, goes
     * below after a gap of getY(270).
     */
    private void drawOpenHand(Renderer2D renderer)
    {
        ImageBank tileGraphics = this.resources.getTileAtlas();
        PositionTable tiles = this.resources.getResources();
        Board table = this.stage.getTable().getBoard(this.index);
        Point2 tileColumnPosition = new Point2();

        tileColumnPosition = tiles.getPoint(269);
        int rowY = tileColumnPosition.y;
        for (int tileSlot = 0; tileSlot < table.handCount; tileSlot++)
        {
            drawDiscardRow(renderer, tileColumnPosition, tileSlot);
            // Edges go first here, so the tile sprite is drawn over them. This is the reverse of
            // the order used for called groups.
            TileSprites.drawSprite315(renderer, tileGraphics, tileColumnPosition.x, tileColumnPosition.y, table.handTiles[tileSlot]);

            // rowY is the running row position, advanced by height 208.
            tileColumnPosition.y = rowY + tiles.getHeight(208);
            rowY = tileColumnPosition.y;
        }
        if (table.drawnTile > 0)
        {
            tileColumnPosition.y = rowY + tiles.getY(270);
            drawTileSide(renderer, tileColumnPosition);
            TileSprites.drawSprite315(renderer, tileGraphics, tileColumnPosition.x, tileColumnPosition.y, table.drawnTile);
        }
    }

    /**
     * reset runs first so gridCells matches the current meldCount and meld types. Groups are then
     * drawn from the highest index down to 0.
     */
    private void drawAllGroups(Renderer2D context)
    {
        Board boardData = this.stage.getTable().getBoard(this.index);

        // Loop through all melds in descending order
        this.reset();
        for (int meldIndex = boardData.meldCount - 1; meldIndex >= 0; meldIndex--)
        {
            switch (boardData.meldTypes[meldIndex])
            {
                case 1:
                case 2:
                case 3:
                    this.drawGroupTiles(context, meldIndex);
                    // continue skips the four-tile drawing below, so each group is drawn by
                    // exactly one of the two methods.
                    continue;
                default:
                    break;
            }
            // Otherwise, draw a regular meld
            this.drawMeldGroup(context, meldIndex);
        }
    }

    /**
     * Draws every discard at the cells that build just computed. The riichi discard at riichiIndex
     * uses the 314 sprite variant, and the others use 315. The rest of the method picks edge
     * pieces by position: tile 0 tops column one, tile 8 ends it, tile 9 tops column two, and the
     * last discard closes the row.
     */
    private void drawRiver(Renderer2D renderer)
    {
        int discardTile;
        ImageBank tileGraphics = this.resources.getTileAtlas();
        PositionTable handConfig = this.resources.getResources();
        Point2 drawPosition = new Point2();
        Board seatState = this.stage.getTable().getBoard(this.index);
        // build must run before the loop below, because the loop reads cells[0..discardCount-1].
        this.build();
        for (int tileIndex = 0; tileIndex < seatState.discardCount; tileIndex++)
        {
            discardTile = seatState.discards[tileIndex];
            drawPosition = this.cells[tileIndex];
            if (tileIndex == seatState.riichiIndex)
            {
                TileSprites.drawSprite314(renderer, tileGraphics, drawPosition.x, drawPosition.y, discardTile);
            }
            else
            {
                TileSprites.drawSprite315(renderer, tileGraphics, drawPosition.x, drawPosition.y, discardTile);
            }
            if (tileIndex == 0)
            {
                // A single discard gets both top and bottom pieces. If it is the riichi tile, it
                // uses the 372 variant and two lower corner pieces instead of 384 and 386.
                if (seatState.discardCount == 1)
                {
                    if (tileIndex == seatState.riichiIndex)
                    {
                        LabelPlacer.drawLeftLabel372(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawBelowLeftLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawBelowRightLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                    else
                    {
                        LabelPlacer.drawLeftLabel382(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawBelowLabel384(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawMiddleLabel386(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                }
                else if (seatState.discardCount > 9)
                {
                    if (seatState.riichiIndex == 9)
                    {
                        LabelPlacer.drawLeftLabel382(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                }
                else if (tileIndex == seatState.riichiIndex)
                {
                    LabelPlacer.drawLeftLabel372(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
                else
                {
                    LabelPlacer.drawLeftLabel382(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
            }
            else if (tileIndex == 8)
            {
                // With fewer than 18 discards, column two does not yet reach past tile 8, so tile
                // 8 gets its full side and bottom pieces. With 18 or more, the side piece depends
                // on riichiIndex being 17. The closing piece below is drawn in every case.
                if (seatState.discardCount < 18)
                {
                    if (tileIndex == seatState.riichiIndex)
                    {
                        LabelPlacer.drawLeftLabel373(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawBelowLeftLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                    else
                    {
                        LabelPlacer.drawLeftLabel383(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawBelowLabel384(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                }
                else if (seatState.riichiIndex == 17)
                {
                    if (tileIndex == seatState.riichiIndex)
                    {
                        LabelPlacer.drawLeftLabel373(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                    else
                    {
                        LabelPlacer.drawLeftLabel383(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                }
                if (tileIndex == seatState.riichiIndex)
                {
                    LabelPlacer.drawBelowRightLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
                else
                {
                    LabelPlacer.drawMiddleLabel386(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
            }
            else if (tileIndex == 9)
            {
                // Tile 9 starts column two, so it takes a top piece like tile 0. It also takes
                // bottom pieces when it is the only tile in that column (discardCount 10).
                if (tileIndex == seatState.riichiIndex)
                {
                    LabelPlacer.drawLeftLabel372(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
                else
                {
                    LabelPlacer.drawLeftLabel382(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
                if (seatState.discardCount == 10)
                {
                    if (tileIndex == seatState.riichiIndex)
                    {
                        LabelPlacer.drawBelowLeftLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawBelowRightLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                    else
                    {
                        LabelPlacer.drawBelowLabel384(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                        LabelPlacer.drawMiddleLabel386(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                }
            }
            else if (tileIndex == seatState.discardCount - 1)
            {
                if (tileIndex == seatState.riichiIndex)
                {
                    LabelPlacer.drawLeftLabel373(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    LabelPlacer.drawBelowLeftLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    LabelPlacer.drawBelowRightLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
                else
                {
                    LabelPlacer.drawLeftLabel383(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    LabelPlacer.drawBelowLabel384(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    // riichiIndex below 0 means no discard is riichi. In that case the eighteenth
                    // discard, which fills column two, gets the mixed piece in place of 386.
                    if (seatState.riichiIndex < 0 && tileIndex == 17)
                    {
                        LabelPlacer.drawMixedLabel(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                    else
                    {
                        LabelPlacer.drawMiddleLabel386(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                }
            }
            else if (tileIndex < 9)
            {
                // A column-one tile i draws its side piece when tile i+9 does not exist yet, or
                // when riichiIndex is i+9 or i+8. Example: i = 3 with 12 discards draws it (12 <
                // 13). With 15 discards it draws only if riichiIndex is 12 or 11.
                if (seatState.discardCount < tileIndex + 10 || seatState.riichiIndex == tileIndex + 10 - 1 ||
                    seatState.riichiIndex == tileIndex + 10 - 2)
                {
                    if (tileIndex == seatState.riichiIndex)
                    {
                        LabelPlacer.drawLeftLabel373(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                    else
                    {
                        LabelPlacer.drawLeftLabel383(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                    }
                }
            }
            else if (tileIndex >= 9)
            {
                if (tileIndex == seatState.riichiIndex)
                {
                    LabelPlacer.drawLeftLabel373(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
                else
                {
                    LabelPlacer.drawLeftLabel383(renderer, tileGraphics, handConfig, drawPosition.x, drawPosition.y);
                }
            }
        }
    }

    /**
     * Lays out the discard positions. Discards 0 to 8 fill a column downward from point 273. From
     * tile 9 on, a second column starts at the same top y, moved left by width 208. Normal tiles
     * advance y by height 208 and the riichi tile by height 207. Example: top Y, heights 10 and
     * 14, three discards with riichi at 1 give y = Y, Y+10, Y+24.
     */
    @Override
    public void build()
    {
        PositionTable cfg = this.resources.getResources();
        Point2 home = new Point2();
        Board tab  = this.stage.getTable().getBoard(this.index);

        home = cfg.getPoint(273);
        int initX = home.x;

        // Fills cells[0..turn-1] only; drawRiver reads the same range, so build() must run
        // first, as drawRiver does.
        for (int i = 0; i < tab.discardCount; i++)
        {
            int tile = tab.discards[i];
            // The riichi cell takes its x from initX. initX shifts together with home.x at the
            // column break, so both columns keep their x.
            if (i == tab.riichiIndex)
            {
                this.cells[i].x = initX;
                this.cells[i].y = home.y;

                int z = home.y;
                home.y = z + cfg.getHeight(207);
            }
            else
            {
                this.cells[i].x = home.x;
                this.cells[i].y = home.y;
                home.y += cfg.getHeight(208);
            }
            // 9枚目の後は下段(2段目)へ移動する
            if (i == 8)
            {
                // Restarting from point 273 puts tile 9 at the top of the second column.
                home = cfg.getPoint(273);
                home.x -= cfg.getWidth(208);
                initX -= cfg.getWidth(208);
            }
        }
    }

    /**
     * The hand is hidden only when this panel is disabled and the settings do not show the CPU
     * hand. Otherwise it is drawn face up. The discards are drawn in every case.
     */
    @Override
    public void draw(Renderer2D renderer)
    {
        if (!this.enabled && !this.resources.getSettings().getShowCpuHand())
            this.drawFlag(renderer, false);
        else
            this.drawFlag(renderer, true);
        this.drawRiver(renderer);
    }

    /**
     * true draws the face-up hand and false the backs. The called groups are drawn after either
     * hand.
     */
    @Override
    public void drawFlag(Renderer2D renderer, boolean flag)
    {
        if (flag)
        {
            this.drawOpenHand(renderer);
        } else
        {
            this.drawHiddenHand(renderer);
        }
        this.drawAllGroups(renderer);
    }

    /**
     * Fills gridCells for every called group, from the highest index down to 0. The start is
     * raised by (3*height208 - getY(272)) per group. After the last group the y returns to point
     * 271's y. Example: 2 groups, height 10, getY(272) 4: start at P-52, group 1 at P-52/-42/-32,
     * group 0 at P-26/-16/-6, end at P.
     */
    @Override
    public void reset()
    {
        PositionTable tableConfig = this.resources.getResources();
        Board boardState = this.stage.getTable().getBoard(this.index);
        Point2 startPoint = new Point2();
        startPoint = tableConfig.getPoint(271);
        startPoint.y -= tableConfig.getHeight(208) * 3 * boardState.meldCount;
        startPoint.y += tableConfig.getY(272) * boardState.meldCount;

        // Loop through melds in descending order
        for (int meldIndex = boardState.meldCount - 1; meldIndex >= 0; meldIndex--)
        {
            // Types 1 to 3 are three-tile groups and get no cell for slot 3. Only four-tile groups
            // receive that extra position.
            switch (boardState.meldTypes[meldIndex])
            {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    {
                        int groupHeight = tableConfig.getHeight(208) * 3;
                        // 4th tile sits beside the group, centered vertically
                        this.gridCells[meldIndex][3].x = startPoint.x + tableConfig.getWidth(208);
                        // Subtraction binds tighter than >>, so this halves (groupHeight -
                        // height207). Example: heights 10 and 14 give (30-14)>>1 = 8 below the
                        // group's top.
                        this.gridCells[meldIndex][3].y = startPoint.y + (groupHeight - tableConfig.getHeight(207) >> 1);
                    }
            }
            for (int tileIndex = 0; tileIndex < 3; tileIndex++)
            {
                this.gridCells[meldIndex][tileIndex].x = startPoint.x;
                this.gridCells[meldIndex][tileIndex].y = startPoint.y;
                startPoint.y += tableConfig.getHeight(208);
            }
            // 間隔を開ける
            startPoint.y -= tableConfig.getY(272);
        }
    }

    /**
     * + binds tighter than &, so the seat is (bottom + 3) mod 4. Example: bottom 2 gives 5 & 3 =
     * 1. Clearing enabled makes draw show the hand as backs unless the CPU-hand setting is on.
     */
    @Override
    public void onActivate()
    {
        this.index = this.stage.getPlayerBottom() + 3 & 3;
        this.enabled = false;
    }
}
