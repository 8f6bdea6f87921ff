/*
 * Base class for the controller's scenes. Every hook is a no-op for subclasses to override:
 * GameController calls onEnter and onExit on scene changes, update and draw each frame, and
 * onPause and onResume on pause and resume.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;

public class Scene{
	private GameController handler;
	private SceneHolder state;
	private GameContext gameData;


	public Scene(GameController handler, SceneHolder state,GameContext gameData){
		this.handler=handler;
		this.state=state;
		this.gameData=gameData;
	}

	public void onEnter(){}
	public  void update(SceneHolder input){	}
	public  void draw(Renderer2D canvas){}
	public void onPause(){
	}
	public void onExit(){
	}
	public void onResume(){}

	protected GameController getManager(){
		return handler;
	}

	protected GameContext getContext(){
		return gameData;
	}

}
