/*
 * Keeps a player's running statistics for a free mode and an arcade mode, plus fifteen
 * clear-achievement flags, and saves and restores them through DataSerializable under string keys.
 * Callers feed in results through the increment, add, insert and update methods. Counters stop at
 * 999999 via clampCount, best values only ever rise, and the recent-game buffers and score
 * rankings keep a fixed size by shifting entries. reset() clears the statistics but keeps the
 * achievement flags, which unlockClearAchievements sends to GooglePlayHelper while it is
 * connected. write and read must use the same key names for a saved state to load back.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;
import jp.obverel.GameRenderer;

public class PlayStatistics implements DataSerializable {
	// フリーモード
		private int  freePlayCount;					// フリーモード遊んだ回数
	/**
	 * Number of filled slots in freeRecentTensu and freeRecentRank, from 0 to 5; the addFreeRecent
	 * methods use it as the index to write.
	 */
	private int  freeRecentCount;					// 直近の記録数（最大5）
	private int  [] freeRankCount     = new int[4];		// フリーモードで順位ごとに到着した回数

	private int  [] freeYakuCount       = new int[59];	// フリーモードで役の出現回数
	
	/**
	 * Scores of the last games, oldest at index 0, five slots allocated in the constructor.
	 */
	private int [] freeRecentTensu;
	private int [] freeRecentRank;

	/**
	 * Top ten totals in descending order, with -1 marking an empty slot; the Keisiki and Tokusyu
	 * arrays at the same index belong to the same entry.
	 */
	private int [] freeTensuRankTotal		= new int[10];	// 合計点数ランキング
	private int [] freeTensuRankTotalKeisiki = new int[10];// 合計点数ランキングの形式
	private int [] freeTensuRankTotalTokusyu = new int[10];// 合計点数ランキングの特殊値

	/**
	 * Per-format rankings, chosen in insertTensuRank by keisiki 0, 1 or 2.
	 */
	private int [] freeTensuRank1Kyoku     = new int[5*2];	// １局ランキング
	private int [] freeTensuRankTonpu      = new int[5*2];	// 東風ランキング
	private int [] freeTensuRankTonnan     = new int[5*2];	// 東南ランキング

		// アーケードモード
	private int  [] arcadePlayPosition = new int[4];	// アーケードモードで遊んだ回数（位置ごと）
	private int  [] arcadeMaxTensu     = new int[4];

	/**
	 * Indexed [myRank][yunaRank], in the same order incrementArcadeRankCount takes them.
	 */
	private int  [][] arcadeRankCount     = new int[4][4];

	private int  [] arcadeYakuCount       = new int[59];
	
	private int  arcadeClearCount;
	private int  arcadeHiScore;
	
	/**
	 * One flag per achievement index 0 to 14, matching the fifteen ids in each id table.
	 */
	private boolean [] isClearJisseki = new boolean[15];
	
	/**
	 * Caps a counter at 999999: for example, 999999 + 1 = 1000000 comes back as 999999. Lower
	 * values, negatives included, pass through unchanged.
	 */
	private int clampCount(int aCount) {
		return (aCount > 999999)? 999999 : aCount;
	}
	
	private static final String [] primaryIds = {
			"CgkI6J6AzJ8CEAIQAw", "CgkI6J6AzJ8CEAIQBQ", "CgkI6J6AzJ8CEAIQBg",
			"CgkI6J6AzJ8CEAIQBw", "CgkI6J6AzJ8CEAIQCA", "CgkI6J6AzJ8CEAIQCQ",
			"CgkI6J6AzJ8CEAIQCg", "CgkI6J6AzJ8CEAIQCw", "CgkI6J6AzJ8CEAIQDA",
			"CgkI6J6AzJ8CEAIQDQ", "CgkI6J6AzJ8CEAIQDg", "CgkI6J6AzJ8CEAIQDw",
			"CgkI6J6AzJ8CEAIQEA", "CgkI6J6AzJ8CEAIQEQ", "CgkI6J6AzJ8CEAIQEg"
			};
	
	private static final String [] secondaryIds = {
		"CgkI5s_ZyewPEAIQAg", "CgkI5s_ZyewPEAIQAw", "CgkI5s_ZyewPEAIQBA",
		"CgkI5s_ZyewPEAIQBQ", "CgkI5s_ZyewPEAIQBg", "CgkI5s_ZyewPEAIQBw",
		"CgkI5s_ZyewPEAIQCA", "CgkI5s_ZyewPEAIQCQ", "CgkI5s_ZyewPEAIQCg",
		"CgkI5s_ZyewPEAIQCw", "CgkI5s_ZyewPEAIQDA", "CgkI5s_ZyewPEAIQDQ",
		"CgkI5s_ZyewPEAIQDg", "CgkI5s_ZyewPEAIQDw", "CgkI5s_ZyewPEAIQEA"
		};
	
	/**
	 * Debuggable builds take the id from primaryIds and all other builds from secondaryIds. An
	 * index outside 0 to 14 throws ArrayIndexOutOfBoundsException.
	 */
	public String getAchievementId(int aIdx) {
		boolean isDebuggable = GameRenderer.isDebuggable();

		return (isDebuggable)? primaryIds[aIdx] : secondaryIds[aIdx];
	}
	// コンストラクタ
	public PlayStatistics() {
		// The recent arrays must exist before reset() runs, because reset writes into them.
		this.freeRecentTensu = new int[5];
		this.freeRecentRank = new int[5];

		// まず初期化
		this.reset();
		
		// reset() does not touch the achievement flags, so they are cleared here.
		for (int idx = 0; idx < 15; idx++) {
			this.isClearJisseki[idx] = false;
		}
	} // コンストラクタ

    /**
     * Zeroes the counters and recent buffers and sets the score rankings to -1, the empty marker
     * that lets insertTensuRank fill a free slot with any score of -1 or more. Achievement flags
     * survive a reset.
     */
    public void reset() {
    	freePlayCount =0;
    	this.freeRecentCount=0;
    	arcadeClearCount = 0;

		// == new int[4]系 ==
    	for(int position = 0 ; position < 4 ; position++ )
    	{
    		this.freeRankCount[position] = 0;
    		this.arcadePlayPosition[position]  = 0;
			this.arcadeMaxTensu[position]      = 0;
			for (int rank = 0; rank < 4; rank++) {
				this.arcadeRankCount[position][rank] = 0;
			}
    	}

		// == new int[59]系 ==
    	for(int yaku = 0 ; yaku < 59 ; yaku++ )
    	{
			this.freeYakuCount[yaku] = 0;
			this.arcadeYakuCount[yaku]         = 0;
    	}

		// == new int[5]系 ==
    	for(int recent = 0 ; recent < 5 ; recent++ )
    	{
			this.freeRecentTensu[recent] = 0;
			this.freeRecentRank[recent] = 0;
    	}

		// == new int[10]系 ==
    	for(int anotherRank = 0;anotherRank < 10;anotherRank++ )
    	{
		    this.freeTensuRankTotal[anotherRank] =
		    this.freeTensuRank1Kyoku[anotherRank] =
		    this.freeTensuRankTonpu[anotherRank] =
		    this.freeTensuRankTonnan[anotherRank] = -1;
    	}

    	this.arcadeHiScore = 0;
    } // reset

	public void setFreePlayCount(int count) {
		this.freePlayCount = count;
	}

	public void setFreeRankCount(int position, int count) {
		this.freeRankCount[position] = count;
	}
	
    // クリア実績設定
    public void markClearJisseki(int idx) {
    	this.isClearJisseki[idx] = true;
    }
    // いくつあるか 15個、 0 ... 14
    public boolean isClearJisseki(int idx) {
    	return this.isClearJisseki[idx];
    }

	public void incrementFreePlayCount() {
		freePlayCount = clampCount(freePlayCount+1);
	} // incrementFreePlayCount

    public void incrementFreeRankCount(int position) {
        freeRankCount[position] = clampCount(freeRankCount[position] + 1);
    }
	/**
	 * Only raises the stored best for that position; an equal or lower value is ignored.
	 */
	public void setArcadeMaxTensu(int position , int maxTensu) {
		if(maxTensu > this.arcadeMaxTensu[position])
		{
			this.arcadeMaxTensu[position] = maxTensu;
		}
	} // setArcadeMaxTensu

    public int getFreePlayCount() {
        return freePlayCount;
    }
    public int getFreeRankCount(int position) {
    	return freeRankCount[position];
    }
    public void incrementArcadeRankCount(int myRank,int yunaRank) {
        arcadeRankCount[myRank][yunaRank] = clampCount(arcadeRankCount[myRank][yunaRank] + 1);
    }
	public int getArcadeRankCount(int myRank,int yunaRank) {
		return arcadeRankCount[myRank][yunaRank];
	}
	/**
	 * Stops at 5, the size of the recent buffers, instead of going through clampCount.
	 */
	public void incrementFreeRecentCount() {
		this.freeRecentCount = this.freeRecentCount+1 ;
		if(this.freeRecentCount > 5)
			this.freeRecentCount = 5 ;
	}
	public void incrementFreeYakuCount(int yaku) {
		this.freeYakuCount[yaku] = clampCount(this.freeYakuCount[yaku] + 1);
	}

	public int getFreeRecentCount() {
		return this.freeRecentCount;
	}

	public int getFreeYakuCount(int yaku) {
		return this.freeYakuCount[yaku];
	}
	
	public void incrementArcadeClearCount() {
		this.arcadeClearCount = clampCount(this.arcadeClearCount + 1);
	}
	/**
	 * Writes into slot freeRecentCount, so a score lands in the next free slot only if this runs
	 * before incrementFreeRecentCount raises the count. Once five scores are held, the entries
	 * shift left, dropping index 0, and the new one goes to index 4: [a,b,c,d,e] plus f becomes
	 * [b,c,d,e,f].
	 */
	public void addFreeRecentTensu(int tensu) {
		int length = this.freeRecentCount;
		if(5 == length){
			for(int i = 1;i < 5;i++){
				this.freeRecentTensu[i-1] = this.freeRecentTensu[i];
			}
			length--;
		}
		this.freeRecentTensu[length] = tensu;
	}
	
	public int getArcadeClearCount() {
		return this.arcadeClearCount;
	}
	
	public int getFreeRecentTensu(int index) {
		return this.freeRecentTensu[index];
	}
	public int getArcadeHiScore() {
		return this.arcadeHiScore;
	}
	
	/**
	 * Handles the buffer the same way as addFreeRecentTensu, so a game's rank and score stay at
	 * the same index in both buffers.
	 */
	public void addFreeRecentRank(int rank) {
		int length = this.freeRecentCount;
		if(5 == length){
			for(int i = 1;i < 5;i++){
				this.freeRecentRank[i-1] = this.freeRecentRank[i];
			}
			length--;
		}
		this.freeRecentRank[length] = rank;
	} // addFreeRecentRank
	
	public int getFreeRecentRank(int index) {
		return this.freeRecentRank[index];
	}

    /**
     * Does nothing while GooglePlayHelper is not connected. Otherwise it sends an unlock for every
     * marked flag on each call, because flags stay set after they are sent.
     */
    public void unlockClearAchievements() {
		if(GooglePlayHelper.getInstance().isConnected()){
			for(int i = 0; i < 15;i++){
		    	if(this.isClearJisseki(i)) {
					String iAchievementId = this.getAchievementId(i);
		    		GooglePlayHelper.getInstance().unlockAchievement(iAchievementId);
		    	}
			}
		}
	} // unlockClearAchievements

	public int getFreeTensuRankTotal(int index) {
		return this.freeTensuRankTotal[index];
	}

	public int getFreeTensuRankTotalKeisiki(int index) {
		return this.freeTensuRankTotalKeisiki[index];
	}

	public int getFreeTensuRankTotalTokusyu(int index) {
		return this.freeTensuRankTotalTokusyu[index];
	}
	public int getFreeTensuRank1Kyoku(int index) {
		return this.freeTensuRank1Kyoku[index];
	}
	public int getReservedTensuRank1(int index) {
		// 常に0
		return 0;
	}
	public int getFreeTensuRankTonpu(int index) {
		return this.freeTensuRankTonpu[index];
	}
	public int getReservedTensuRank2(int index) {
		// 常に0
		return 0;
	}
	public int getFreeTensuRankTonnan(int index) {
		return this.freeTensuRankTonnan[index];
	}
	public int getReservedTensuRank3(int index) {
		// 常に0
		return 0;
	}

	/**
	 * Puts tensu into the total ranking, then into the per-format ranking chosen by keisiki. A
	 * score equal to an existing one goes ahead of it, because only a strictly lower tensu skips a
	 * slot.
	 */
	public void insertTensuRank(int tensu, int keisiki, int tokusyu) {
		
		// 合計点数ランキング
		for(int i = 0;i < 10;i++){
			// Example: with a total ranking of [5000, 3000, -1, ...] and tensu 4000, index 0 is
			// skipped and the loop stops at index 1. 3000 moves to index 2, 4000 is written at
			// index 1, and whatever held index 9 falls off.
			if(tensu < this.freeTensuRankTotal[i]){
				continue;
			}
			// Shifting from the bottom up moves each entry before its slot is overwritten.
			for(int j = 8;j >= i;j--){
				this.freeTensuRankTotal[j+1]		 	= this.freeTensuRankTotal[j];
				this.freeTensuRankTotalKeisiki[j+1]		= this.freeTensuRankTotalKeisiki[j];
				this.freeTensuRankTotalTokusyu[j+1]		= this.freeTensuRankTotalTokusyu[j];
			}
			this.freeTensuRankTotal[i]		 	= tensu;
			this.freeTensuRankTotalKeisiki[i]	= keisiki;
			this.freeTensuRankTotalTokusyu[i]	= tokusyu;
			// Leaving here makes sure the score is inserted only once.
			break;
		}

		// 形式別ランキング
		switch(keisiki){
		case 1:
			// These loops test only indices 0 to 8, so a score lower than all of the first nine
			// entries leaves this ranking unchanged.
			for(int i = 0;i < 9;i++){
				if(tensu < this.freeTensuRankTonpu[i]){
					continue;
				}
				for(int j = 8;j >= i;j--){
					this.freeTensuRankTonpu[j+1]		 	= this.freeTensuRankTonpu[j];
				}
				this.freeTensuRankTonpu[i]		 	= tensu;
				break;
			}
			break;
		case 2:
			for(int i = 0;i < 9;i++){
				if(tensu < this.freeTensuRankTonnan[i]){
					continue;
				}
				for(int j = 8;j >= i;j--){
					this.freeTensuRankTonnan[j+1]		 	= this.freeTensuRankTonnan[j];
				}
				this.freeTensuRankTonnan[i]		 	= tensu;
				break;
			}
			break;
		case 0:
			for(int i = 0;i < 9;i++){
				if(tensu < this.freeTensuRank1Kyoku[i]){
					continue;
				}
				for(int j = 8;j >= i;j--){
					this.freeTensuRank1Kyoku[j+1]		 	= this.freeTensuRank1Kyoku[j];
				}
				this.freeTensuRank1Kyoku[i]		 	= tensu;
				break;
			}
		}
	} // insertTensuRank

	// プレイデータを復元
	@Override
	public void read(DataReader reader) {
        // 統計情報を読み込み

        freePlayCount			=reader.readIntKey("freePlayCount");
        // Each field is overwritten from its own key, and the names match those in write one for
        // one.
        freeRecentCount			=reader.readIntKey("freeRecentCount");
		arcadeClearCount = reader.readIntKey("arcadeClearCount");

		// == new int[4]系 ==
    	for(int i = 0 ; i < 4 ; i++)
    	{
	        freeRankCount[i] = reader.readIntKey("freeRankCount["+i);
    		// The arcadePlayPosition counts are stored under the "arcadePlayCount[" key.
    		this.arcadePlayPosition[i]  = reader.readIntKey("arcadePlayCount["+i);
			this.arcadeMaxTensu[i]      = reader.readIntKey("arcadeMaxTensu["+i);
			for (int j = 0; j < 4; j++) {
				// The key joins both indices: i=1 and j=2 give "arcadeRankCount[1[2".
				this.arcadeRankCount[i][j] = reader.readIntKey("arcadeRankCount["+i+"["+j);
			}
    	}

		// == new int[59]系 ==
    	for(int i = 0 ; i < 59 ; i++)
    	{
	        freeYakuCount[i] = reader.readIntKey("freeYakuCount["+i);
			this.arcadeYakuCount[i]         = reader.readIntKey("arcadeYakuCount["+i);
    	}

		// == new int[5]系 ==
    	for(int i = 0 ; i < 5 ; i++)
    	{
			this.freeRecentTensu[i] = reader.readIntKey("freeRecentTensu["+i);
			this.freeRecentRank[i] = reader.readIntKey("freeRecentRank["+i);
    	}
    	
		// == new int[10]系 ==
    	for(int i = 0 ; i < 10 ; i++)
    	{
		    this.freeTensuRankTotal[i]		 	= reader.readIntKey("freeTensuRankTotal["+i);
		    this.freeTensuRankTotalKeisiki[i]	= reader.readIntKey("freeTensuRankTotalKeisiki["+i);
		    this.freeTensuRankTotalTokusyu[i]	= reader.readIntKey("freeTensuRankTotalTokusyu["+i);
		    this.freeTensuRank1Kyoku[i]		 	= reader.readIntKey("freeTensuRank1Kyoku["+i);
		    this.freeTensuRankTonpu[i]		 	= reader.readIntKey("freeTensuRankTonpu["+i);
		    this.freeTensuRankTonnan[i]		 	= reader.readIntKey("freeTensuRankTonnan["+i);
    	}

        for (int i = 0; i < 15; i++) {
        	this.isClearJisseki[i] = reader.readBoolean("isClearJisseki["+i);
        }
        this.arcadeHiScore = reader.readIntKey("arcadeHiScore");
	} // read

    /**
     * Writes every field under the key that read looks up, so renaming a key here needs the same
     * change in read.
     */
    @Override
    public void write(DataWriter writer) {
		// 統計情報を書き込む
		writer.writeIntKey("freePlayCount", freePlayCount);
		writer.writeIntKey("freeRecentCount", freeRecentCount);
		writer.writeIntKey("arcadeClearCount", arcadeClearCount);

		// == new int[4]系 ==
    	for(int i = 0 ; i < 4 ; i++)
    	{
    		writer.writeIntKey("freeRankCount["+i, freeRankCount[i]);
    		writer.writeIntKey("arcadePlayCount["+i, this.arcadePlayPosition[i]);
    		writer.writeIntKey("arcadeMaxTensu["+i, this.arcadeMaxTensu[i]);
			for (int j = 0; j < 4; j++) {
				writer.writeIntKey("arcadeRankCount["+i+"["+j, this.arcadeRankCount[i][j]);
			}
    	}

		// == new int[59]系 ==
    	for(int i = 0 ; i < 59 ; i++)
    	{
	        writer.writeIntKey("freeYakuCount["+i, this.freeYakuCount[i]);
			writer.writeIntKey("arcadeYakuCount["+i, this.arcadeYakuCount[i]);
    	}

		// == new int[5]系 ==
    	for(int i = 0 ; i < 5 ; i++)
    	{
			writer.writeIntKey("freeRecentTensu["+i, this.freeRecentTensu[i]);
			writer.writeIntKey("freeRecentRank["+i, this.freeRecentRank[i]);
    	}

		// == new int[10]系 ==
    	for(int i = 0 ; i < 10 ; i++)
    	{
			writer.writeIntKey("freeTensuRankTotal["+i, this.freeTensuRankTotal[i]);
			writer.writeIntKey("freeTensuRankTotalKeisiki["+i, this.freeTensuRankTotalKeisiki[i]);
			writer.writeIntKey("freeTensuRankTotalTokusyu["+i, this.freeTensuRankTotalTokusyu[i]);
			writer.writeIntKey("freeTensuRank1Kyoku["+i, this.freeTensuRank1Kyoku[i]);
			writer.writeIntKey("freeTensuRankTonpu["+i, this.freeTensuRankTonpu[i]);
			writer.writeIntKey("freeTensuRankTonnan["+i, this.freeTensuRankTonnan[i]);
    	}
		
		
        for (int i = 0; i < 15; i++) {
			writer.writeBoolKey("isClearJisseki["+i, this.isClearJisseki[i]);
        }
        writer.writeIntKey("arcadeHiScore", this.arcadeHiScore);
    } // write

	public void incrementArcadePlayCount(int position) {
		this.arcadePlayPosition[position] = clampCount(this.arcadePlayPosition[position] + 1);
	} // incrementArcadePlayCount

	public int getArcadePlayPosition(int position) {return this.arcadePlayPosition[position];}
	public int getArcadeMaxTensu(int position) {return this.arcadeMaxTensu[position];}

	public void incrementArcadeYakuCount(int yaku) {
		this.arcadeYakuCount[yaku] = clampCount(this.arcadeYakuCount[yaku] + 1);
	} // incrementArcadeYakuCount

	public int getArcadeYakuCount(int yaku) {
		return this.arcadeYakuCount[yaku];
	} // getArcadeYakuCount



	/**
	 * Keeps the highest score. Because the value starts at 0 after reset, a zero or negative score
	 * never replaces it.
	 */
	public void updateArcadeHiScore(int score) {
		if(score > this.arcadeHiScore){
			this.arcadeHiScore = score;
		}
	} // updateArcadeHiScore

}
