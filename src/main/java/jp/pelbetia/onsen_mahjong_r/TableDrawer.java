/*
 * Renders the status panel and the four walls of a mahjong table from the current MahjongTable
 * state. draw runs drawInfo and then drawWall on the same Renderer2D. Both read the table through
 * GameLogic and take images and screen coordinates from the ImageBank and PositionTable supplied
 * by GameContext. Seats are rotated so that screen slot 0 is game.getPlayerBottom(), and each slot
 * has its own position and image entries. drawInfo reads the rules field, so setRules must be
 * called before the first draw.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.pelbetia.onsen_mahjong_r.GameRules;
import jp.fendatia.core.MahjongTable;

public class TableDrawer {
    
    // Dependencies
    private GameLogic game;
    private GameContext view;
    /**
     * Set only through setRules; the constructor leaves it null.
     */
    private GameRules rules;
    
    public TableDrawer(GameLogic game, GameContext view) {
        this.game = game;
        this.view = view;
    }
    
    // Helper
    private int findSeatIndex(int playerIndex) {
        MahjongTable table = game.getTable();
        // Returns the first of the five yama info entries whose first element equals playerIndex,
        // or -1 when none does; drawWall skips a side on -1.
        for (int i = 0; i < 5; i++) {
            if (table.getYamaInfo(i).first == playerIndex) return i;
        }
        return -1;
    }
    
    private void drawInfo(Renderer2D renderer) {
        ImageBank gi = view.getTileAtlas();
        PositionTable px = view.getResources();
        MahjongTable table = game.getTable();

        Point2 pos = new Point2();
        Point2 renban = new Point2();
        int wk;

        // --- 各種情報 (局, 本場, ドラ) ---
        wk = table.getHonba();
        // Clamps the value so each digit stays in 0..9; e.g. honba 12 gives keta1 1 and keta2 2,
        // drawn below as images 221 and 222.
        if(wk > 99){wk = 99;}
        int keta1 = wk / 10;
        int keta2 = wk % 10;

        // 情報欄の基準位置 (以降の座標はここからの相対位置)
        Point2 pInfoBase = px.getPoint(275);
        // Every later position in the panel is an offset from base point 275, added to both
        // coordinates.
        renderer.drawTexture(gi.getImage(357), pInfoBase.x, pInfoBase.y);

        // kyoku ... 局数の表示
        pos = px.getPoint(276);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        // The index combines wind and round: kaze 1 with kyoku 2 gives 1*4 + 393 + 2 = 399.
        int imageIndex = table.getKaze() * 4 + 393 + table.getKyoku();
        renderer.drawTexture(gi.getImage(imageIndex), pos.x, pos.y);

        // honba.10 ... 本場数の表示(上の位)
        pos = px.getPoint(277);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        renderer.drawTexture(gi.getImage(keta1 + 220), pos.x, pos.y);

        // honba.1 ... 本場数の表示(下の位)
        pos = px.getPoint(278);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        renderer.drawTexture(gi.getImage(keta2 + 220), pos.x, pos.y);

        // ドラ ... ドラ表示牌の表示
        pos = px.getPoint(279);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        // Always draws five slots. Slots at or past getDoraCount get tile code 0, and each slot
        // moves x right by the width of entry 205.
        for(int i = 0; i < 5; i++){
            if (table.getDoraCount() > i) {
                TileSprites.drawSprite314(renderer, gi, pos.x, pos.y, table.getDoraAt(i));
            } else {
                TileSprites.drawSprite314(renderer, gi, pos.x, pos.y, 0);
            }
            pos.x += px.getWidth(205);
        }

        // --- 残り牌情報 ---
        wk = table.getDrawsLeft()- table.getYamaCnt();
        int rest1 = wk / 10;
        int rest2 = wk % 10;

        // yamacnt.10 ... 残り牌の表示(上の位)
        pos = px.getPoint(280);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        renderer.drawTexture(gi.getImage(rest1 + 479), pos.x, pos.y);

        // yamacnt.1 ... 残り牌の表示(下の位)
        pos = px.getPoint(281);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        renderer.drawTexture(gi.getImage(rest2 + 479), pos.x, pos.y);

        // renban.10 ... 連番の表示(上の位)
        renban = px.getPoint(282);
        renban.x += pInfoBase.x; renban.y += pInfoBase.y;
        
        // keta1 and keta2 still hold the honba digits here, so the renban fields show the same
        // number as the honba fields.
        keta1 += 220;
        renderer.drawTexture(gi.getImage(keta1), renban.x, renban.y);

        // renban.1 ... 連番の表示(下の位)
        pos = px.getPoint(283);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        renderer.drawTexture(gi.getImage(keta2 + 220), pos.x, pos.y);

        // ribou.10 ... リーチ棒の表示(上の位)
        pos = px.getPoint(284);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;

        // keta1 and keta2 are reused for the ribou digits, with the 220 digit base already added.
        wk = table.getRibou();
        keta1 = (wk / 10) + 220;
        renderer.drawTexture(gi.getImage(keta1), pos.x, pos.y);

        // ribou.1 ... リーチ棒の表示(下の位)
        pos = px.getPoint(285);
        pos.x += pInfoBase.x; pos.y += pInfoBase.y;
        keta2 = (wk % 10) + 220;
        renderer.drawTexture(gi.getImage(keta2), pos.x, pos.y);

        /* --- 各プレイヤー情報 --- */
        final int[] windPoints = {286, 290, 294, 298};
        final int[] markPoints = {287, 291, 295, 299};
        final int[] kanPoints = {288, 292, 296, 300};
        final int[] openPoints = {289, 293, 297, 301};
        final int[] windImages = {410, 414, 418, 406};
        final int[] waremeImages = {427, 428, 429, 426};
        final int[] doubleWaremeImages = {423, 424, 425, 422};
        final int[] seatMarkImages = {403, 404, 405, 402};
        final int[] kanImages = {431, 432, 433, 430};
        final int[] openImages = {437, 436, 437, 436};

        int playerside, position;
        for (int i = 0; i < 4; i++) {
            // The & 0x3 wraps results into 0..3, negative differences included. Bottom 2 with i 3
            // gives seat 1; with oya 3, position is (1-3)&3 = 2, so seats are counted from the
            // dealer.
            playerside = (game.getPlayerBottom() + i) & 0x3;
            int oya = table.getOya();
            position = (playerside - oya) & 0x3;

            // 自風の表示
            pos = px.getPoint(windPoints[i]);
            pos.x += pInfoBase.x; pos.y += pInfoBase.y;
            renderer.drawTexture(gi.getImage(position + windImages[i]), pos.x, pos.y);
            
            // 割れ目などの表示
            pos = px.getPoint(markPoints[i]);
            pos.x += pInfoBase.x; pos.y += pInfoBase.y;
            // The wareme mark is shown only when the rule is on and the wareme seat is this one.
            // Mode 2 with both dice equal uses the double image. Otherwise, when dokaDouble is 1,
            // each seat gets the plain seat mark.
            if ((rules.waremeMode > 0) && (table.getWareme() == playerside)) {
                if ((rules.waremeMode == 2) && (table.getDice(0) == table.getDice(1))) {
                    renderer.drawTexture(gi.getImage(doubleWaremeImages[i]), pos.x, pos.y);
                } else {
                    renderer.drawTexture(gi.getImage(waremeImages[i]), pos.x, pos.y);
                }
            } else if (rules.dokaDouble == 1) {
                renderer.drawTexture(gi.getImage(seatMarkImages[i]), pos.x, pos.y);
            }

            // 槓数の表示
            if (rules.startRiichi > 0) {
                // Drawn only when rules.startRiichi is positive and getRiichiDeclared for this
                // seat is positive.
                if (game.getTable().getRiichiDeclared(playerside) > 0) {
                    pos = px.getPoint(kanPoints[i]);
                    pos.x += pInfoBase.x; pos.y += pInfoBase.y;
                    renderer.drawTexture(gi.getImage(kanImages[i]), pos.x, pos.y);
                }
            }

            // 鳴きアリの表示
            if (MahjongTable.isRiichi(table.getBoard(playerside))) {
                pos = px.getPoint(openPoints[i]);
                pos.x += pInfoBase.x; pos.y += pInfoBase.y;
                renderer.drawTexture(gi.getImage(openImages[i]), pos.x, pos.y);
            }
        }
    }

    private void drawWall(Renderer2D renderer) {

        int x, x1, i, j;
        int start, end, haicnt;
        ImageBank gi = view.getTileAtlas();
        PositionTable px = view.getResources();
        MahjongTable table =game.getTable();
        Point2 pos = new Point2();
        // wall[row][k] is true while a tile is present. Each row holds 17 stacks as 34 slots: slot
        // 2k is the lower tile and 2k+1 the upper one.
        boolean wall[][] = new boolean[4][34];
        int [] playerside=new int[4];
        
        for (i = 0; i < 4; i++) {
            playerside[i] = (game.getPlayerBottom() + i) & 3;
        }

        for (i = 0; i < 4; i++) {
            for (j = 0; j < 34; j++) {
                wall[i][j] = false;
            }
        }
        // 残っている壁牌の位置を記録
        for (i = 0; i < 5; i++) {
            // Each yama entry's second..third is a half-open range of present slots, and entry 4
            // is merged into row 0.
            start = table.getYamaInfo(i).second;
            end = table.getYamaInfo(i).third;
            while (start < end) {
                if (i != 4) {
                    wall[i][start] = true;
                } else {
                    wall[0][start] = true;
                }
                start++;
            }
        }
        // 壁の末尾から牌を外す
        int diff1 = 1;
        int diff2 = 1;
        int offset1 = table.getYamaInfo(3).third - 1;
        int offset2 = table.getYamaInfo(4).third - 1;

        for (i = 0; i < table.getDoraCount() - 1; i++) {
        if(offset2 <= 0){
            // Uses the same alternation as the row 0 branch below, applied to row 3 with offset1
            // and diff1.
            if (diff1 == 1) {
                if (wall[3][offset1 - diff1] != true) {
                    wall[3][offset1] = false;
                }
            }
            wall[3][offset1 - diff1] = false;
            diff1 = diff1 ^ 1;
            if (diff1 == 1) {
                offset1 = offset1 - 2;
            }
            }else{
            // Steps alternate. With diff 1 it clears offset-1, and also offset if offset-1 was
            // already empty. With diff 0 it clears offset itself and then moves offset back by 2.
            // E.g. from offset 9: the first step clears 8, the second clears 9 and moves to 7, the
            // third clears 6.
            if (diff2 == 1) {
                if (wall[0][offset2 - diff2] != true) {
                    wall[0][offset2] = false;
                }
            }
            wall[0][offset2 - diff2] = false;
            diff2 = diff2 ^ 1;
            if (diff2 == 1) {
                offset2 = offset2 - 2;
            }
            }
        }

        // playerside[0] の壁の表示
        pos = px.getPoint(253);
        // x is how far an upper-only tile is lifted: the slot height of entry 203 minus the height
        // of the single tile image.
        x = px.getHeight(203) - gi.getImage(475).getHeight();
        int idx = findSeatIndex(playerside[0]);
        if (idx >= 0) {
            // The bottom side walks stacks 16 down to 0 from left to right, advancing by the tile
            // image width.
            haicnt = 0x10;
            for (i = 0; i < 17; i++) {
                if ((wall[idx][(haicnt * 2) + 1]== true)&& (wall[idx][haicnt * 2] == true)){
                    // 上下2枚とも残っている
                    renderer.drawTexture(gi.getImage(476), pos.x, pos.y);
                } else if (wall[idx][(haicnt * 2) + 1] == true) {
                    // 上段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(475), pos.x, pos.y - x);
                } else if (wall[idx][haicnt * 2] == true) {
                    // 下段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(475), pos.x, pos.y);
                }
                haicnt--;
                pos.x += gi.getImage(475).getWidth();
            }
        }

        // playerside[1] の壁の表示
        pos = px.getPoint(260);
        // Starts 16 slot heights above point 260 and walks downward. Using 16 - haicnt visits
        // stacks 0 to 16 in that order.
        pos.y -= px.getHeight(204) * 0x10;
        // x1 is the lift for an upper-only tile on this side: the slot height of entry 204 minus
        // the height of image 477.
        x1 = px.getHeight(204) - gi.getImage(477).getHeight();
        idx = findSeatIndex(playerside[1]);
        if (idx >= 0) {
            haicnt = 0x10;
            for (i = 0; i < 17; i++) {
                if ((wall[idx][((16 - haicnt) * 2) + 1]== true)&& (wall[idx][(16 - haicnt) * 2] == true)){
                    // 上下2枚とも残っている
                    renderer.drawTexture(gi.getImage(478), pos.x, pos.y);
                } else if (wall[idx][((16 - haicnt) * 2) + 1] == true) {
                    // 上段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(477), pos.x, pos.y - x1);
                } else if (wall[idx][(16 - haicnt) * 2] == true) {
                    // 下段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(477), pos.x, pos.y);
                }
                haicnt--;
                pos.y += px.getHeight(204);
            }
        }

        // playerside[2] の壁の表示
        pos = px.getPoint(267);
        x1 = px.getHeight(203) - gi.getImage(475).getHeight();
        idx = findSeatIndex(playerside[2]);
        if (idx >= 0) {
            haicnt = 0x10;
            for (i = 0; i < 17; i++) {
                if ((wall[idx][(haicnt * 2) + 1]== true)&& (wall[idx][haicnt * 2] == true)){
                    // 上下2枚とも残っている
                    renderer.drawTexture(gi.getImage(476), pos.x, pos.y);
                } else if (wall[idx][(haicnt * 2) + 1] == true) {
                    // 上段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(475), pos.x, pos.y - x1);
                } else if (wall[idx][haicnt * 2] == true) {
                    // 下段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(475), pos.x, pos.y);
                }
                haicnt--;
                // Slot 2 walks stacks 16 down to 0 while moving left.
                pos.x -= gi.getImage(475).getWidth();
            }
        }

        // playerside[3] の壁の表示
        pos = px.getPoint(274);
        x1 = px.getHeight(204) - gi.getImage(477).getHeight();
        idx = findSeatIndex(playerside[3]);
        if (idx >= 0) {
            haicnt = 0x10;
            // Slot 3 walks stacks 16 down to 0, moving down from point 274.
            for (i = 0; i < 17; i++) {
                if ((wall[idx][(haicnt * 2) + 1]== true)&& (wall[idx][haicnt * 2] == true)){
                    // 上下2枚とも残っている
                    renderer.drawTexture(gi.getImage(478), pos.x, pos.y);
                } else if (wall[idx][(haicnt * 2) + 1] == true) {
                    // 上段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(477), pos.x, pos.y - x1);
                } else if (wall[idx][haicnt * 2] == true) {
                    // 下段の牌のみ残っている
                    renderer.drawTexture(gi.getImage(477), pos.x, pos.y);
                }
                haicnt--;
                pos.y += px.getHeight(204);
            }
        }
    }

    public void draw(Renderer2D renderer) {
        // The info panel is drawn first, so the wall is painted over it wherever the two overlap.
        drawInfo(renderer);
        drawWall(renderer);
    }

    public void setRules(GameRules rules) {
        // Replaces the rules object; later draws read the new values.
        this.rules = rules;
    }
}
