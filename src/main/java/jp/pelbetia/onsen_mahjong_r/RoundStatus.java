/*
 * Holds the kind that selects what RoundScene loads, and the scene it switches to after a load
 * without failure.
 */
package jp.pelbetia.onsen_mahjong_r;

public class RoundStatus {

	private int kind;
	private int nextScene;
	
	public int getKind() {
		return kind;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	public int getNextScene() {
		return nextScene;
	}
	
	public void setNextScene(int nextScene) {
		this.nextScene = nextScene;
	}
}
