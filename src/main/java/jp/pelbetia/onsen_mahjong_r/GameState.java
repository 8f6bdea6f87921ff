package jp.pelbetia.onsen_mahjong_r;

/**
 * Plain holder of per-game values. All arrays are fixed size, and an index outside them throws
 * ArrayIndexOutOfBoundsException.
 */
public class GameState {
	private GameRules textSource;
	private int category0Index;
	private int category1Index;
	private int category2Index;
	private int category4Index;
	private int category5Index;
	private int extraIndex;
	/**
	 * counts and slotF to slotJ hold four entries each; flags holds 15 and values holds 59.
	 */
	private int[] counts = new int[4];
	private int[] slotF = new int[4];
	private int[] slotG = new int[4];
	private int[] slotH = new int[4];
	private int[] slotI = new int[4];
	private int[] slotJ = new int[4];
	private boolean[] flags = new boolean[15];
	private int[] values = new int[59];

	public boolean isFlagAt(int index) {
		return this.flags[index];
	}

	public int getValueAt(int index) {
		return this.values[index];
	}

	public GameRules getTextSource() {
		return this.textSource;
	}

	public void setTextSource(GameRules textManager) {
		this.textSource = textManager;
	}

	public int getCategory0Index() {
		return this.category0Index;
	}

	public void setCategory0Index(int p) {
		this.category0Index = p;
	}

	public int getCategory1Index() {
		return this.category1Index;
	}

	public void setCategory1Index(int q) {
		this.category1Index = q;
	}

	public int getCategory2Index() {
		return this.category2Index;
	}

	public void setCategory2Index(int r) {
		this.category2Index = r;
	}

	public int getCategory4Index() {
		return this.category4Index;
	}

	public void setCategory4Index(int t) {
		this.category4Index = t;
	}

	public int getCategory5Index() {
		return this.category5Index;
	}

	public void setCategory5Index(int u) {
		this.category5Index = u;
	}

	/**
	 * The stored value has no getter in this class.
	 */
	public void setExtraIndex(int v) {
		this.extraIndex = v;
	}

	public void setCountAt(int index, int value) {
		this.counts[index] = value;
	}

	public int getCountAt(int index) {
		return this.counts[index];
	}

	public void setFlagAt(int index, boolean value) {
		this.flags[index] = value;
	}

	public void setSlotFAt(int index, int value) {
		this.slotF[index] = value;
	}

	public int getSlotFAt(int index) {
		return this.slotF[index];
	}

	public void setSlotGAt(int index, int value) {
		this.slotG[index] = value;
	}

	public int getSlotGAt(int index) {
		return this.slotG[index];
	}

	public void setSlotHAt(int index, int value) {
		this.slotH[index] = value;
	}

	public int getSlotHAt(int index) {
		return this.slotH[index];
	}

	public void setSlotIAt(int index, int value) {
		this.slotI[index] = value;
	}

	public int getSlotIAt(int index) {
		return this.slotI[index];
	}

	public void setSlotJAt(int index, int value) {
		this.slotJ[index] = value;
	}

	public int getSlotJAt(int index) {
		return this.slotJ[index];
	}

	/**
	 * This writes into values, which is the same array read back through getValueAt.
	 */
	public void setSlotOAt(int index, int value) {
		this.values[index] = value;
	}
}
