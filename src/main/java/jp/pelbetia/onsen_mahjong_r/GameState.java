/*
 * Stores a GameRules reference, several single int values and fixed-size int and boolean arrays
 * behind plain getters and setters. No setter validates or transforms its input, and the indexed
 * accessors use the array index directly, so an index outside an array's length throws
 * ArrayIndexOutOfBoundsException.
 */
package jp.pelbetia.onsen_mahjong_r;

public class GameState {
	/**
	 * Stored as given by setRules; getRules returns the same reference, which is null until
	 * setRules runs.
	 */
	private GameRules rules;
	private int mode;
	private int playerRank;
	private int playerSeat;
	private int top;
	private int kaesiTen;
	private int ribou;
	/**
	 * characters and totalScores to rankBonus2 hold four entries each; flags holds 15 and
	 * yakuCounts holds 59.
	 */
	private int[] characters = new int[4];
	private int[] totalScores = new int[4];
	private int[] points = new int[4];
	private int[] uma = new int[4];
	private int[] rankBonus = new int[4];
	private int[] rankBonus2 = new int[4];
	private boolean[] flags = new boolean[15];
	private int[] yakuCounts = new int[59];

	/**
	 * Valid indexes are 0 to 14; entries read false until setFlagAt writes them.
	 */
	public boolean isFlagAt(int index) {
		return this.flags[index];
	}

	/**
	 * Valid indexes are 0 to 58; counts read 0 until setYakuCountAt writes them.
	 */
	public int getYakuCountAt(int index) {
		return this.yakuCounts[index];
	}

	public GameRules getRules() {
		return this.rules;
	}

	public void setRules(GameRules textManager) {
		this.rules = textManager;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int p) {
		this.mode = p;
	}

	public int getPlayerRank() {
		return this.playerRank;
	}

	public void setPlayerRank(int q) {
		this.playerRank = q;
	}

	public int getPlayerSeat() {
		return this.playerSeat;
	}

	public void setPlayerSeat(int r) {
		this.playerSeat = r;
	}

	public int getTop() {
		return this.top;
	}

	public void setTop(int t) {
		this.top = t;
	}

	public int getKaesiTen() {
		return this.kaesiTen;
	}

	public void setKaesiTen(int u) {
		this.kaesiTen = u;
	}

	public void setRibou(int v) {
		this.ribou = v;
	}

	/**
	 * Valid indexes are 0 to 3, as for every four-entry array here; unwritten entries read 0.
	 */
	public void setCharacterAt(int index, int value) {
		this.characters[index] = value;
	}

	public int getCharacterAt(int index) {
		return this.characters[index];
	}

	public void setFlagAt(int index, boolean value) {
		this.flags[index] = value;
	}

	public void setTotalScoreAt(int index, int value) {
		this.totalScores[index] = value;
	}

	public int getTotalScoreAt(int index) {
		return this.totalScores[index];
	}

	public void setPointsAt(int index, int value) {
		this.points[index] = value;
	}

	public int getPointsAt(int index) {
		return this.points[index];
	}

	public void setUmaAt(int index, int value) {
		this.uma[index] = value;
	}

	public int getUmaAt(int index) {
		return this.uma[index];
	}

	public void setRankBonusAt(int index, int value) {
		this.rankBonus[index] = value;
	}

	public int getRankBonusAt(int index) {
		return this.rankBonus[index];
	}

	public void setRankBonus2At(int index, int value) {
		this.rankBonus2[index] = value;
	}

	public int getRankBonus2At(int index) {
		return this.rankBonus2[index];
	}

	/**
	 * This writes into yakuCounts, which is the same array read back through getYakuCountAt.
	 */
	public void setYakuCountAt(int index, int value) {
		this.yakuCounts[index] = value;
	}
}
