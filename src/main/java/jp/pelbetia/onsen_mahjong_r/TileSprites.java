/*
 * Maps a tile code to a cell of a 10-column by 4-row sprite sheet and draws that cell from one of
 * five sheet images in the ImageBank. toTileKind turns the code into a column and row. Each
 * sheet's cell size is measured on the first draw that uses it and cached in a static Size, and
 * the column and row are scaled by that size to get the source rectangle. Because the cache is
 * static and filled once, every later call uses the dimensions read on that first call, whatever
 * ImageBank is passed.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.Size;

public class TileSprites
{
    /**
     * Each initializedNNN flag starts true and stays true until its sheet has been measured; the
     * first draw using that sheet clears the flag and fills scaleNNN.
     */
    private static boolean initialized313 = true;
    private static Size scale313 = new Size();
    private static boolean initialized314 = true;
    private static Size scale314 = new Size();
    private static boolean initialized353 = true;
    private static Size scale353 = new Size();
    private static boolean initialized354 = true;
    private static Size scale354 = new Size();
    private static boolean initialized315 = true;
    private static Size scale315 = new Size();

    public TileSprites()
    {
    }

    /**
     * Returns x as column 0 to 9 and y as row 0 to 3. Bit 0x400 is removed first, so 0x400 | 23 =
     * 1047 becomes 23, which then maps to column 6, row 1.
     */
    public static Point2 toTileKind(int i)
    {
    	int tile;
    	int j = 0;
        if ((i & 0x400) != 0)
        {
            i -= 1024;
        }
        if ((i & 0x40) != 0) {
            int flag = 3;
            // After removing 0x40, the values 5, 21 and 37 pick rows 0, 1 and 2, and anything
            // else, 53 included, picks row 3; so 64 + 21 = 85 gives column 9, row 1.
            switch (i - 64)
            {
                case 5: // '\005'
                {
                    flag = 0;
                    break;
                }
                case 21: // '\025'
                {
                    flag = 1;
                    break;
                }
                case 37: // '%'
                {
                    flag = 2;
                    break;
                }
                case 53: // '5'
                default:
                {
                    break;
                }
            }
            tile = 9;
            j = flag;
        } else
        {
            switch (i)
            {
                // Codes 1 to 9, 17 to 25 and 33 to 41 give columns 0 to 8 in rows 0, 1 and 2.
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                {
                    tile = i - 1;
                    j = 0;
                    break;
                }
                case 17: // '\021'
                case 18: // '\022'
                case 19: // '\023'
                case 20: // '\024'
                case 21: // '\025'
                case 22: // '\026'
                case 23: // '\027'
                case 24: // '\030'
                case 25: // '\031'
                {
                    tile = i - 17;
                    j = 1;
                    break;
                }
                case 33: // '!'
                case 34: // '"'
                case 35: // '#'
                case 36: // '$'
                case 37: // '%'
                case 38: // '&'
                case 39: // '\''
                case 40: // '('
                case 41: // ')'
                {
                    tile = i - 33;
                    j = 2;
                    break;
                }
                case 49: // '1'
                case 51: // '3'
                case 53: // '5'
                case 55: // '7'
                case 57: // '9'
                case 59: // ';'
                case 61: // '='
                // Every other code lands in row 3. Odd codes 49 to 61 take columns 0 to 6 (55
                // gives column 3), and any other value, 0 included, takes column 9.
                default:
                {
                    j = 3;
                    int k = 0;
                    switch (i)
                    {
                        case 49: // '1'
                        {
                            k = 0;
                            break;
                        }
                        case 51: // '3'
                        {
                            k = 1;
                            break;
                        }
                        case 53: // '5'
                        {
                            k = 2;
                            break;
                        }
                        case 55: // '7'
                        {
                            k = 3;
                            break;
                        }
                        case 57: // '9'
                        {
                            k = 4;
                            break;
                        }
                        case 59: // ';'
                        {
                            k = 5;
                            break;
                        }
                        case 61: // '='
                        {
                            k = 6;
                            break;
                        }
                        default:
                        {
                            k = 9;
                            break;
                        }
                    }
                    tile = k;
                    break;
                }
            }
        }
        Point2 point = new Point2(tile, j);
        return point;
    }

    public static void drawTileSprite(Renderer2D graphics, ImageBank provider, int i, int j, int k)
    {
        // The cell size is integer width / 10 by height / 4, so a 400 x 200 sheet gives 40 x 50
        // cells; code 23 then reads from (240, 50) and is drawn at (i, j).
        if (initialized313)
        {
            initialized313 = false;
            scale313.width = provider.getImage(313).getWidth() / 10;
            scale313.height = provider.getImage(313).getHeight() / 4;
        }
        Point2 point = toTileKind(k);
        point.x *= scale313.width;
        point.y *= scale313.height;
        graphics.drawTextureRegion(provider.getImage(313), i, j, point.x, point.y, scale313.width, scale313.height);
    }

    public static void drawTileSpriteFaded(Renderer2D graphics, ImageBank provider, int i, int j, int k, int l, float f, float f1)
    {
        // Shares sheet 313's cache with drawTileSprite, so whichever of the two runs first
        // measures the sheet.
        if (initialized313)
        {
            initialized313 = false;
            scale313.width = provider.getImage(313).getWidth() / 10;
            scale313.height = provider.getImage(313).getHeight() / 4;
        }
        Point2 point = toTileKind(k);
        point.x *= scale313.width;
        point.y *= scale313.height;
        // Alpha l is set on the shared sheet image for this draw and then set to 0xff rather than
        // to any earlier value, so later draws of sheet 313 use full alpha.
        provider.getImage(313).setAlpha(l);
        // The destination size is the cell size times f and f1, truncated; a 40-wide cell with f =
        // 1.5 is drawn 60 wide, while the source stays one full cell.
        int i1 = (int)((float)scale313.width * f);
        int j1 = (int)((float)scale313.height * f1);
        graphics.drawTextureSized(provider.getImage(313), i, j, i1, j1, point.x, point.y, scale313.width, scale313.height);
        provider.getImage(313).setAlpha(0xff);
    }

    public static void drawSprite314(Renderer2D graphics, ImageBank provider, int i, int j, int k)
    {
        // Same lookup as drawTileSprite, but on sheet 314 with its own cached cell size.
        if (initialized314)
        {
            initialized314 = false;
            scale314.width = provider.getImage(314).getWidth() / 10;
            scale314.height = provider.getImage(314).getHeight() / 4;
        }
        Point2 point = toTileKind(k);
        point.x *= scale314.width;
        point.y *= scale314.height;
        graphics.drawTextureRegion(provider.getImage(314), i, j, point.x, point.y, scale314.width, scale314.height);
    }

    public static void drawSprite353(Renderer2D graphics, ImageBank provider, int i, int j, int k)
    {
        // Sheet 353 uses the same 10 by 4 grid and its own one-time cache.
        if (initialized353)
        {
            initialized353 = false;
            scale353.width = provider.getImage(353).getWidth() / 10;
            scale353.height = provider.getImage(353).getHeight() / 4;
        }
        Point2 point = toTileKind(k);
        point.x *= scale353.width;
        point.y *= scale353.height;
        graphics.drawTextureRegion(provider.getImage(353), i, j, point.x, point.y, scale353.width, scale353.height);
    }

    public static void drawSprite354(Renderer2D graphics, ImageBank provider, int i, int j, int k)
    {
        // Sheet 354 uses the same 10 by 4 grid and its own one-time cache.
        if (initialized354)
        {
            initialized354 = false;
            scale354.width = provider.getImage(354).getWidth() / 10;
            scale354.height = provider.getImage(354).getHeight() / 4;
        }
        Point2 point = toTileKind(k);
        point.x *= scale354.width;
        point.y *= scale354.height;
        graphics.drawTextureRegion(provider.getImage(354), i, j, point.x, point.y, scale354.width, scale354.height);
    }

    public static void drawSprite315(Renderer2D graphics, ImageBank provider, int i, int j, int k)
    {
        // Sheet 315 uses the same 10 by 4 grid and its own one-time cache; codes outside the
        // mapped ranges still draw the column 9, row 3 cell.
        if (initialized315)
        {
            initialized315 = false;
            scale315.width = provider.getImage(315).getWidth() / 10;
            scale315.height = provider.getImage(315).getHeight() / 4;
        }
        Point2 point = toTileKind(k);
        point.x *= scale315.width;
        point.y *= scale315.height;
        graphics.drawTextureRegion(provider.getImage(315), i, j, point.x, point.y, scale315.width, scale315.height);
    }

}
