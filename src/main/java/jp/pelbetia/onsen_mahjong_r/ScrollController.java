/*
 * Tiles one texture over enough rows to cover a 800 by 440 area, shifting each row left by
 * alternating amounts, and animates how many columns are shown, one column per step. start
 * measures the rows and columns from the texture size. startReverse grows the visible columns from
 * zero and startForward shrinks them from full. The caller repeats step and draw until getState
 * returns STATE_DONE.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;
import jp.obverel.Size;
import jp.obverel.Texture;

public class ScrollController {

    public static int STATE_IDLE = 0;
    public static int STATE_FORWARD = 1;
    public static int STATE_DONE = 2;

    private PositionTable assets;
    private Texture image;
    private int targetOffset;
    private boolean reverse;
    private Size tileSize = new Size();
    private int rowCount = 0;
    private int columnCount = 0;
    private int visibleCount = 0;
    private int state = STATE_IDLE;

    public int getState() {
        return state;
    }

    public void draw(Renderer2D r) {
        int offset = 0;
        // The offset builds up across rows exactly as in start, so each row begins further left
        // than the one before. Tiles lying wholly left of -width are skipped, and a row stops once
        // a tile would start beyond x 800.
        for (int y = 0; y < rowCount; y++) {
            if (y % 2 == 0) {
                offset -= tileSize.width / 2;
            } else {
                offset -= tileSize.width + tileSize.width / 2;
            }
            for (int x = 0; x < visibleCount; x++) {
                int posX = tileSize.width * x + offset;
                if (posX < -tileSize.width) continue;
                if (posX > 800) break;
                r.drawTexture(
                    image,
                    posX,
                    y * tileSize.height);
            }
        }
    }

    public void start(Texture texture, PositionTable res) {
        rowCount = 0;
        columnCount = 0;
        visibleCount = 0;
        state = STATE_IDLE;
        image = texture;
        assets = res;
        tileSize.width = image.getWidth();
        tileSize.height = image.getHeight();

        int height = 0;
        // The do-while always yields at least one row; a tile 100 pixels high gives 5 rows,
        // because the height reaches 500, which is not below 440.
        do {
            height += tileSize.height;
            rowCount++;
        } while (height < 440);

        int offset = 0;
        for (int i = 0; i < rowCount; i++) {
            if (i % 2 == 0) {
                offset -= tileSize.width / 2;
            } else {
                offset -= tileSize.width + tileSize.width / 2;
            }
        }
        // For example, a width of 100 with 5 rows leaves the offset at -450, and 13 added widths
        // bring it to 850, so columnCount is 13.
        while (offset < 800) {
            offset += tileSize.width;
            columnCount++;
        }
    }

    public void startReverse() {
        targetOffset = columnCount;
        visibleCount = 0;
        reverse = true;
        state = STATE_FORWARD;
    }

    public void startForward() {
        targetOffset = 0;
        visibleCount = columnCount;
        reverse = false;
        state = STATE_FORWARD;
    }

    /**
     * step does not read state. Before any start method, reverse is false and targetOffset is 0,
     * so visibleCount drops to 0 and STATE_DONE follows. STATE_DONE is set only on the call after
     * visibleCount reaches its target.
     */
    public void step() {
        if (reverse) {
            if (visibleCount < targetOffset) {
                visibleCount++;
            } else {
                state = STATE_DONE;
            }
        } else {
            if (visibleCount > targetOffset) {
                visibleCount--;
            } else {
                state = STATE_DONE;
            }
        }
    }
}
