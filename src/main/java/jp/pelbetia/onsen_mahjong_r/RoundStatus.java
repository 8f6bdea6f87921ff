package jp.pelbetia.onsen_mahjong_r;

/**
 * Holds the round kind that drives RoundScene setup and the scene number it moves to on success.
 */
public class RoundStatus {

	private int kind;
	private int count;
	
	public int getKind() {
		return kind;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
}
