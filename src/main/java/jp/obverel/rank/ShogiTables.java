package jp.obverel.rank;

/**
 * Static string and number tables plus four RankEntry slots that init creates once; getEntry works
 * only after init has run.
 */
public class ShogiTables
{
	private static int[] slotCounts;
	private static int[] levelCounts;
	
	private static RankEntry defaultEntry;
	private static RankEntry[] entries;
	
	public static RankEntry getEntry(int index)
	{
		// index must be 0 to 3, and before init entries is null, so this throws.
		return entries[index];
	}
	
	static final String[] kyuDanNames = {"10級", "９級", "８級", "７級", "６級", "５級", "４級", "３級", "２級", "１級", "初段", "ニ段", "三段", "四段", "五段", "六段", "七段", "八段", "九段", "十段" };
	static final String[] fullWidthDigits = {"０", "１", "２", "３", "４", "５", "６", "７", "８", "９" };
	static final String[] kanjiNumerals = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	
	static final String[] gameModeNames = {
			"GAME_MODE_NONE",
			"GAME_MODE_SETUP",
			"GAME_MODE_PLAY",
			"GAME_MODE_SHUKYOKUSHORI",
			"GAME_MODE_REQ_MATTA",
			"GAME_MODE_REQ_CHUDAN",
			"GAME_MODE_REQ_MUSHOBU",
			"GAME_MODE_CHUDAN",
			"GAME_MODE_MUSHOBU",
			"GAME_MODE_SHUKYOKU",
			"GAME_MODE_REPLAY" };

	/**
	 * popCounts[n] is the number of set bits in n for n from 0 to 31; for example 11, binary
	 * 01011, maps to 3.
	 */
	static final int[] popCounts = {
			0, 1, 1, 2, 1, 2, 2, 3,
			1, 2, 2, 3, 2, 3, 3, 4,
			1, 2, 2, 3, 2, 3, 3, 4,
			2, 3, 3, 4, 3, 4, 4, 5
	};
	
	private static int mode = 0;
	private static int index = 0;
	
	// Allocates the tables only on the first call.
	public static void init()
	{
		int i;
		
		// The flag is cleared first, so repeat calls keep the existing entries instead of
		// replacing them.
		if (needsInit)
		{
			needsInit = false;
			slotCounts = new int[4];
			levelCounts = new int[5];
			
			defaultEntry = new RankEntry();
						
			entries = new RankEntry[4];
			for (i = 0; i < 4; ++i)
			{
				entries[i] = new RankEntry();
			}
		}
	}

	private static boolean needsInit = true;

	public static int getIndex()
	{
		return index;
	}

	public static String fullWidthDigit(int digit)
	{
		// digit must be 0 to 9; fullWidthDigit(7) returns the full-width 7.
		return fullWidthDigits[digit];
	}
}
