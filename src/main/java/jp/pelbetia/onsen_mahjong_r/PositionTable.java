/*
 * Loads integer rectangles from a raw resource and serves them by index as rectangles, points,
 * sizes or single values. load must succeed before any getter is used; the scenes pass entry
 * numbers to place images and text.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Logger;
import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.ResourceReader;
import jp.obverel.Size;

public class PositionTable
{
    /**
     * Filled by load in resource order: index n holds the n-th ':' entry.
     */
    protected Rect[] entries;
    protected int count;
    
    /**
     * Returns false and logs when the resource can't be read or an entry is malformed. entries is
     * cleared first, so a failed read leaves it null and a later parse error leaves it partly
     * filled.
     */
    public boolean load(final int n) {
        boolean b = false;
        this.entries = null;
        this.count = 0;
        try {
            final byte[] readRawResource = ResourceReader.readRawResource(n);
            if (readRawResource == null) {
                throw new Exception("Position.load() open error");
            }
            final int length = readRawResource.length;
            // The first pass counts ':' bytes so the array can be sized before parsing.
            for (int i = 0; i < length; ++i) {
                if (readRawResource[i] == 58) {
                    ++this.count;
                }
            }
            this.entries = new Rect[this.count];
            for (int j = 0; j < this.count; ++j) {
                this.entries[j] = new Rect();
            }
            int n2 = 0;
            int n3 = 0;
            // Each entry is ':' followed by "x,y,width,height;"; text between '<' and '>' is skipped
            for (int k = 0; k < length; ++k) {
                if (readRawResource[k] == 60) {
                    for (++k; k < length && readRawResource[k] != 62; ++k) {}
                }
                else {
                    if (readRawResource[k] != 58) {
                        continue;
                    }
                    // n4 marks where the current number starts. Each ',' ends x, then y, then
                    // width, and ';' ends height and moves on to the next entry. Example: ":12,
                    // 34,56,78;" gives x 12, y 34, width 56, height 78. A fourth comma throws
                    // "unknown format", and text that isn't a number throws from parseInt.
                    int n4 = k + 1;
                    for (++k; k < length; ++k) {
                        if (readRawResource[k] == 44) {
                            final String s = new String(readRawResource, n4, k - n4);
                            n4 = k + 1;
                            final int int1 = Integer.parseInt(s.trim());
                            switch (n3) {
                                case 0: {
                                    this.entries[n2].x = int1;
                                    break;
                                }
                                case 1: {
                                    this.entries[n2].y = int1;
                                    break;
                                }
                                case 2: {
                                    this.entries[n2].width = int1;
                                    break;
                                }
                                default: {
                                    throw new Exception("Position.load() unknown format");
                                }
                            }
                            ++n3;
                        }
                        else if (readRawResource[k] == 59) {
                            final String s2 = new String(readRawResource, n4, k - n4);
                            final int int2 = Integer.parseInt(s2.trim());
                            this.entries[n2].height = int2;
                            n3 = 0;
                            ++n2;
                            break;
                        }
                    }
                }
            }
            b = true;
        }
        catch (Exception ex) {
            Logger.log("Position.load() " + ex);
        }
        return b;
    }
    
    /**
     * Returns the stored Rect itself, so changes to it change the table; an index outside 0 to
     * count-1 throws.
     */
    public Rect getEntry(final int n) {
        return this.entries[n];
    }
    
    /**
     * Returns a new Point2, so callers may change it freely; GameScene3 relies on this.
     */
    public Point2 getPoint(final int n) {
        final Rect entry = this.getEntry(n);
        final Point2 point2 = new Point2();
        point2.x = entry.x;
        point2.y = entry.y;
        return point2;
    }
    
    public Size getSize(final int n) {
        final Rect entry = this.getEntry(n);
        final Size size = new Size();
        size.width = entry.width;
        size.height = entry.height;
        return size;
    }
    
    public int getX(final int n) {
        return this.getEntry(n).x;
    }
    
    public int getY(final int n) {
        return this.getEntry(n).y;
    }
    
    public int getWidth(final int n) {
        return this.getEntry(n).width;
    }
    
    public int getHeight(final int n) {
        return this.getEntry(n).height;
    }
}
