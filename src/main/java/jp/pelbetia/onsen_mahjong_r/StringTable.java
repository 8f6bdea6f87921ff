/*
 * Static lookup of a display label and an image id by one shared index, 0..13; an index outside
 * that range throws ArrayIndexOutOfBoundsException.
 */
package jp.pelbetia.onsen_mahjong_r;

/**
 * Parallel tables: labels[i] goes with nameImageIds[i]; both hold 14 entries.
 */
public class StringTable {
    private static final String labels[] = {
            "なるなる","よんちゃん","あきほ","ひかり","にこ","おかみ","ミササ",
            "温泉たまご","まんじゅう","ラケット","アヒル","尾頭付きタイ","酒","緑スリッパ"
    };
    private static final int nameImageIds[] = {
            0x1F,0x21,0x23,0x25,0x27,0x29,0x2B,
            0xA0,0xA1,0xA2,0xA3,0xA4,0xA5,0xA6
    };
    public static String getLabel(int index)
    {
        return labels[index];
    }
    public static int getNameImageId(int index)
    {
        return nameImageIds[index];
    }
}
