/*
 * Maps yaku ids 0 to 58 to Japanese display names and marks which ids are not shown; getName
 * indexes the array directly, so any other id throws.
 */
package jp.pelbetia.onsen_mahjong_r;

public class YakuTable {
    private static final String[] yakuNames = {"ダミー", "リーチ", "ダブルリーチ", "一発", "ツモ", "タンヤオ", "平和", "一盃口", "清一色", "清一色(鳴き)", "混一色", "混一色(鳴き)", "二盃口", "純チャン", "純チャン(鳴き)", "チャンタ", "チャンタ(鳴き)", "三色同順", "三色同順(鳴き)", "一色三順", "一色三順(鳴き)", "一気通貫", "一気通貫(鳴き)", "混老頭", "対々和", "三連刻", "三暗刻", "三槓子", "小三元", "三色同刻", "七対子", "海底", "河底", "嶺上開花", "チャンカン", "飜パイ", "連風パイ", "ドラ", "流し満貫", "天和", "地和", "人和", "大三元", "小四喜", "大四喜", "字一色", "清老頭", "緑一色", "四暗刻", "四暗刻単騎", "四槓子", "九蓮宝燈", "純正九蓮宝燈", "国士無双", "純正国士無双", "大車輪", "百万石", "十三不搭", "八連荘"};
    private static final int[] flags = {0, 1, 1, 1, 1, 1, 1, 1, 0};

    public static String getName(int yakuId) {
        return yakuNames[yakuId];
    }

    /**
     * This returns the stored array itself, so a caller that writes to it changes the flags every
     * later caller sees.
     */
    public static int[] getFlags() {
        return flags;
    }

    /**
     * Ids 0, 19, 20 and 58 are hidden; every other id is shown.
     */
    public static boolean isDisplayed(int yakuId) {
        switch (yakuId) {
            // dummy entry, 一色三順, 一色三順(鳴き) and 八連荘
            case 0:
            case 19:
            case 20:
            case 58:
                return false;
            default:
                return true;
        }
    }
}
