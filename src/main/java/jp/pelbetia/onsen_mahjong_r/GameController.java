/*
 * Runs the game's scenes. init builds one GameContext, the shared data objects and fourteen scenes
 * at fixed indexes, registers the save handlers and picks the first scene. The host calls update
 * and then draw each frame. setScene only records the target scene; the next update sees that
 * currentScene differs from lastScene, runs onExit and onEnter and switches the ads. While the
 * exit dialog is open it takes all input and the scene is not updated. In debug mode (getAutoPlay)
 * a Debug button and an fps readout are drawn over the game.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.obverel.ActivityHolder;
import jp.obverel.GameRenderer;
import jp.obverel.Clock;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TextRenderer;
import jp.obverel.TouchInput;
import jp.raltator.Button;

public class GameController{
	//VALS
	private int prevScene;
	/**
	 * The data objects below are created once in init and handed to several scenes, the settings
	 * state machine and the game session, so all of them share the same instances.
	 */
	private SeatScene messageBox;
	private FreePlayData freeData;
	private GameSettings ruleData;
	private GameProgress arcadeData;
	private PlayStatistics playStats;
	private GameState gameResult;
	private GameSettings2 settings;
	private GameStateMachine settingsMenu;
	private GameState2 mahjongSession;
	private GameRules arcadeRules;
	private MahjongPointData pointStore;
	private SeatScene dialog;
	
	//ENUMS
    private static final int maxScenes = 14;

	
	/**
	 * Scene indexes are fixed: 5, 8 and 1 are the scenes that show no banner, 0 is the round scene,
	 * and 3 must be a StageScene.
	 */
	private Scene[] scenes=new Scene[maxScenes];
	/**
	 * Configured by setupDebugButton only in debug mode, polled by updateFps and drawn by drawFps.
	 */
	private Button debugButton=new Button();

	//to share scene_datas
	private GameContext gameContext;
	//currents
	private int currentScene,lastScene;
	/**
	 * True from confirmExit until the dialog returns result 3; while it is true, update passes
	 * input only to the dialog.
	 */
	private boolean dialogOpen;
	//fps_displays
	private long fpsTimer;
	/**
	 * frameCount counts frames since fpsTimer; fps holds the last rate updateFps computed.
	 */
	private int frameCount,fps;
	
	public GameController(){
		 for(int i=0;i<maxScenes;i++){
			 scenes[i]=null;
		 }
		 this.gameContext=null;
		 // -1 means no scene yet. draw skips the scene while either index is -1, and the first
		 // transition in update skips onExit.
		 currentScene=-1;
		 lastScene=-1;
		 dialogOpen=false;
		 fpsTimer=Clock.getUptimeMillis();
		 frameCount=0;
		 fps=0;
	}
	
	
	//ダイアログの処理を行う
	private void drawDialog(Renderer2D canvas){
		if(dialogOpen==true){
			dialog.draw(canvas);
		}
	}
	private void updateDialog(SceneHolder input){
		if(dialogOpen==true){
			dialog.handleEvent(input);
			// Result 2 exits the app. Result 3 closes the dialog and hides the banner again on the
			// scenes that show none, since confirmExit showed one.
			if(dialog.getResult()==2){
				((MyApplet)ActivityHolder.getActivity()).exitApp();
			}else if(dialog.getResult()==3){
				dialogOpen=false;
				if(currentScene==5 || currentScene==8 || currentScene==1) {
					AdManager.getInstance().hideBanner(0);
				}
			}
		}
	}
	//flames
	private void drawFrame(Renderer2D canvas){
		// The canvas offset is the margin around the 800x440 virtual screen. It is zeroed so the
		// bars are drawn in absolute coordinates, then restored; with an offset of (40,20) the top
		// bar is 880x20 at the origin and the bottom bar starts at y=460.
		Point2 pt=canvas.getOffset();
			canvas.setOffset(0,0);
			canvas.setColorBytes(0, 0, 0);
			// Top, bottom, left and right bars in that order; the bottom and right bars are 2
			// pixels deeper than the margin.
			canvas.fillRect(0, 0, pt.x*2+800, pt.y);
			canvas.fillRect(0, pt.y+440, pt.x*2+800, pt.y+2);
			canvas.fillRect(0, 0, pt.x, pt.y*2+440);
			canvas.fillRect(pt.x+800, 0,pt.x+2, pt.y*2+440);
			canvas.setOffset(pt.x,pt.y);
	}

	//fps
	private void updateFps(SceneHolder input){
		// Only active in debug mode (getAutoPlay). Tapping the "Debug" button jumps to scene 12,
		// which is skipped while already there.
		if(this.gameContext.getSettings().getAutoPlay() && this.currentScene!=12){
			TouchInput touch=input.getState();
			int state=debugButton.resolveState(touch);

			if(state==3){
				this.setScene(12);
			}
			
			frameCount++;
			long difftime=Clock.getUptimeMillis()-fpsTimer;
			if(difftime>1000){
				// Rate over the elapsed window: 62 frames in 1030 ms gives 62*1000/1030 = 60. The
				// counter and timer then restart.
				fps=(int)(frameCount*1000/difftime);


				frameCount=0;
				fpsTimer=Clock.getUptimeMillis();
			}
		}
	}
	private void drawFps(Renderer2D canvas){
	    // Skipped until the canvas has a font.
	    if(this.gameContext.getSettings().getAutoPlay() && canvas.getFont()!=null){
	    	debugButton.draw(canvas);
		 	
	    	TextRenderer font=this.gameContext.getTextRenderer();
	    	int width=font.getGlyphSize()*3;
	    	int height=font.getCellSize();


	    	canvas.setColorBytes(0,0,0);
			// Half-transparent black box at x=100, just right of the 100-pixel-wide Debug button,
			// three glyphs wide and one text cell tall, behind the white fps text.
			canvas.fillRectAlpha(100,0,width,height,127);
			canvas.setColorBytes(255,255,255);

			String s=String.format("fps:%d",this.fps);
			canvas.drawString(s,100,0);
			
		 }
	}
	/**
	 * Must run after gameContext exists because it reads the settings; outside debug mode the
	 * button stays unconfigured.
	 */
	private void setupDebugButton(){
		if(this.gameContext.getSettings().getAutoPlay()){
			this.debugButton.setPosition(0,0);
			this.debugButton.setSize(100,50);
			this.debugButton.setAlpha(127);
			this.debugButton.setNormalColor(0,0,0);
			this.debugButton.setTextColor(255,255,255);
			this.debugButton.setText("Debug");
		}
	
	}
	
	public int getScene(){
		return currentScene;
	}
	public void setScene(int num){
		// Out-of-range numbers, including -1, are ignored.
		if(num<maxScenes && num>=0){
			this.prevScene=currentScene;
			currentScene=num;
			// Entering scene 2 flags the StageScene at index 3 to initialize again.
			if(num==2){
				((StageScene)scenes[3]).setNeedsInit(true);
			}
		}
	}
	public void update(SceneHolder input){
		// Resets the sound manager's played state before any scene runs this frame.
		this.gameContext.getSoundManager().resetPlayed();

		if(lastScene!=currentScene){
			if(lastScene!=-1){
				// Scene 12 behaves as an overlay. Entering it skips onExit for the scene left
				// behind, and leaving it runs no onEnter and no ad change for the scene returned
				// to.
				if(currentScene!=12){
					scenes[lastScene].onExit();
				}

			}
			if(lastScene!=12) {
				scenes[currentScene].onEnter();
				RoundStatus status=this.gameContext.getRoundStatus();
				// Both branches are the same except for the unit ids: the t_-prefixed resources
				// when GameRenderer.isDebuggable() is true, and the plain ones otherwise.
				if ( GameRenderer.isDebuggable()) {
				if (currentScene == 0){
					// On scene 0, type 1 with the interstitial id is shown only when the round
					// kind is 1 and AdManager height is 1, which InterstitialListener sets after a
					// load; otherwise type 0 with the rect id is shown.
					if (status.getKind() == 1 && AdManager.getInstance().getHeight() == 1) {
						AdManager.getInstance().showAd(1, 0, 0, 0, 0,	ActivityHolder.getActivity().getString(R.string.inter_unit_id));
					} else {
						AdManager.getInstance().showAd(0, 2, 2, 0, 0, ActivityHolder.getActivity().getString(R.string.t_rect_unit_id));
					}
				}else if(currentScene != 5 && currentScene != 8 && currentScene != 1){
					// Every other scene shows a banner, except 5, 8 and 1, where it is hidden.
					AdManager.getInstance().showAd(0, 5, 1, 0, 0, ActivityHolder.getActivity().getString(R.string.t_banner_unit_id));
				}else{
					AdManager.getInstance().hideBanner(0);
				}
				}else {
					if (currentScene == 0) {
						if (status.getKind() == 1 && AdManager.getInstance().getHeight() == 1) {
							AdManager.getInstance().showAd(1, 0, 0, 0, 0, ActivityHolder.getActivity().getString(R.string.inter_unit_id));
						} else {
							AdManager.getInstance().showAd(0, 2, 2, 0, 0, ActivityHolder.getActivity().getString(R.string.rect_unit_id));
						}
					} else if (currentScene != 5 && currentScene != 8 && currentScene != 1) {
						AdManager.getInstance().showAd(0, 5, 1, 0, 0, ActivityHolder.getActivity().getString(R.string.banner_unit_id));
					} else {
						AdManager.getInstance().hideBanner(0);
					}
				}
			}
			// Recorded after the hooks, so each scene change is handled in one update only.
			lastScene=currentScene;

		}
		
		
		// The dialog blocks the scene update and the debug handling, while draw still paints the
		// scene beneath it.
		if(dialogOpen){ 
			this.updateDialog(input);
		}else{
			if(currentScene!=-1 && scenes[currentScene]!=null){
				scenes[currentScene].update(input);
			}
			this.updateFps(input);
		}
	}
	public void draw(Renderer2D canvas){
		if(currentScene!=-1 && lastScene!=-1){
			if(scenes[currentScene]!=null){
				// Draws scenes[lastScene]. After an update has handled the transition this is the
				// current scene; before that it is the scene still on screen. The frame bars, the
				// fps overlay and the dialog follow on top.
				scenes[lastScene].draw(canvas);
			}
		}
		this.drawFrame(canvas);
		this.drawFps(canvas);

		this.drawDialog(canvas);

	}
	
	
	
	
	public boolean init(SceneHolder input,Renderer2D canvas){

		 //init scenes
        canvas.setVirtualSize(800, 440);
		this.gameContext=new GameContext();
		// Ads are enabled only when the manifest metadata "store" equals "google". Any exception,
		// such as absent metadata or a missing key, is swallowed and setAdsEnabled is not called.
		try {
			 Activity activity = ActivityHolder.getActivity();
			 ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			 String store = applicationInfo.metaData.getString("store");
			 if(store.equals("google")) {
			 gameContext.setAdsEnabled(true);
			 }else {
			 gameContext.setAdsEnabled(false);
			 }
		}catch(Exception e){	}

		
		
		// Needs gameContext, so it must come after it is created.
		this.setupDebugButton();

		messageBox=new SeatScene(this.gameContext);
		freeData=new FreePlayData();
		ruleData = new GameSettings();
		arcadeData = new GameProgress();
		playStats = new PlayStatistics();
		gameResult = new GameState();
		settings = new GameSettings2();
		pointStore = new MahjongPointData();

		// settingsMenu must exist before mahjongSession, which takes it, and both must exist
		// before the scenes that use them.
		settingsMenu = new GameStateMachine(this.gameContext, messageBox,freeData, arcadeData, this.ruleData, playStats,settings,pointStore);
		mahjongSession = new GameState2(messageBox,this.gameContext, settings, playStats, this.gameResult,this.settingsMenu);
		arcadeRules = new GameRules();
		
		// A second SeatScene, separate from messageBox, used only for the exit confirmation.
		dialog = new SeatScene(this.gameContext);

        // Each index gets a fixed class. The indexes used elsewhere rely on this mapping: 0
        // RoundScene, 3 StageScene, 12 SettingsScene, 13 ErrorScene.
        for (int i = 0; i < maxScenes; i++) {
            switch (i) {
                case 0:
                    scenes[i]=new RoundScene(this, input,gameContext, settings, canvas, mahjongSession);
                    break;
                case 1:
                    scenes[i]=new TitleScene(this, input, this.gameContext);
                    break;
                case 2:
                    scenes[i]=new GameScene3(this,input,this.gameContext,messageBox,freeData,arcadeData,playStats,pointStore);
                    break;
                case 3:
                    scenes[i]=new StageScene(this,input,this.gameContext,ruleData,freeData,arcadeData,pointStore);
                    break;
                case 4:
                    scenes[i]=new GameScene(this, input, this.gameContext, ruleData);
                    break;
                case 5:
                    scenes[i]=new ResultScene(this, input, this.gameContext, mahjongSession, freeData, ruleData, playStats, gameResult);
                    break;
                case 6:
                    scenes[i]=new RoundResultScene(this, input, this.gameContext,messageBox,gameResult,playStats,pointStore);
                    break;
                case 7:
                    scenes[i]=new BattleScene(this, input, this.gameContext, arcadeRules, arcadeData,pointStore);
                    break;
                case 8:
                    scenes[i]=new GameController2(this, input, this.gameContext, mahjongSession, arcadeData, arcadeRules, playStats, gameResult);
                    break;
                case 9:
                    scenes[i]=new RulesScene(this, input, this.gameContext);
                    break;
                case 10:
                    scenes[i]=new OnsenMahjongScene(this, input, this.gameContext, playStats, messageBox);
                    break;
                case 11:
                    scenes[i]=new MahjongScene(this, input, this.gameContext,settingsMenu);
                    break;
                case 12:
                    scenes[i]=new SettingsScene(this, input, this.gameContext, pointStore, playStats);
                    break;
                case 13:
                    scenes[i]=new ErrorScene(this, input, this.gameContext);
                    break;
                default:
                    break;
            }
        }

		SaveManager saveManager=this.gameContext.getSaveManager();

		// Slot numbers index SaveManager's file table; mahjongSession handles both slot 1 and slot
		// 4.
		saveManager.setHandler(0,freeData);
		saveManager.setHandler(1, mahjongSession);
		saveManager.setHandler(2,ruleData);
		saveManager.setHandler(5,playStats);
		saveManager.setHandler(6,settings);


		saveManager.setHandler(3,arcadeData);
		saveManager.setHandler(4,mahjongSession);
		saveManager.setHandler(7,pointStore);
		// Slots 0, 2, 3, 5, 6 and 7 are loaded at startup; slots 1 and 4 are not loaded here.
		saveManager.load2(0);

		saveManager.load2(2);
		saveManager.load2(3);
		saveManager.load2(5);
		saveManager.load2(6);
		saveManager.load2(7);

		
		// A zero return from loading tile group 0 starts scene 0 with round kind 0 and next scene
		// 1; any other value goes to scene 13.
		if(this.gameContext.getTileAtlas().loadGroup(0, 0)==0){
			RoundStatus status = this.gameContext.getRoundStatus();
			status.setKind(0);
			status.setNextScene(1);
			this.setScene(0);
		} else {
			this.setScene(13);
        }

		return true;
	}
	/**
	 * prevScene is -1 right after init, because init's setScene records the initial currentScene.
	 */
	public int getPrevScene(){
		return this.prevScene;
	}


	// runs scene 0 until it pauses; true when it finishes on its own
	public boolean runPlayLoop(SceneHolder input){
    	// Runs scene 0 in a loop inside this call, so control stays here until the round pauses or
    	// finishes. Returns true when there is no scene 0.
    	if( scenes[0] !=null ){
			RoundStatus status = this.gameContext.getRoundStatus();

			// When another scene is current, scene 0 runs with kind 3 and the kind is left at 3
			// afterwards.
			if(getScene() != 0) {
				status.setKind(3);
				scenes[0].onEnter();
				while (((RoundScene) scenes[0]).isPaused() == false) {
					if (((RoundScene) scenes[0]).isFinished()) {
						return true;
					}
					scenes[0].update(input);
				}
				return false;
			}

			// When scene 0 is current, its kind is saved, set to 4 for the run and restored on
			// both exits. On finishing, scene 0 is entered again so it resumes under the restored
			// kind.
			int savedKind = status.getKind();
			status.setKind(4);
			scenes[0].onEnter();
			while (((RoundScene) scenes[0]).isPaused() == false) {
				if (((RoundScene) scenes[0]).isFinished()) {
					status.setKind(savedKind);
					scenes[0].onEnter();
					return true;
				}
				scenes[0].update(input);
			}
			status.setKind(savedKind);
			return false;
		}
    	return true;
	}
	/**
	 * Goes back one step only: a second call returns to the scene it started from, and a prevScene
	 * of -1 is ignored by setScene.
	 */
	public void restorePrevScene(){
		this.setScene(prevScene);
	}
	public void stopAllSounds(){

		this.gameContext.getSoundManager().stopAll();


		// After stopAll, sound ids 0 to 10 are also stopped one by one.
		for(int i=0;i<11;i++){
			this.gameContext.getSoundManager().stopSound(i);
		}
	}
	public void pauseScene(){
		// BGM stops with the pause hook and restarts in resumeScene.
		if(currentScene!=-1 && scenes[currentScene]!=null){
			scenes[currentScene].onPause();
			this.gameContext.getSoundManager().stopBgm();
		}
	}
	public void resumeScene(){
		if(currentScene!=-1 && scenes[currentScene]!=null){
			scenes[currentScene].onResume();
			this.gameContext.getSoundManager().restartBgm();//復帰イベント

		}
	}
	public void confirmExit(){
		// The exit dialog is never offered during scene 0. The scenes without a banner show one
		// while the dialog is open, and updateDialog hides it again.
		if(dialogOpen==false && currentScene!= 0){
			String text[]={"アプリを終了しますか？"};
			dialog.setup(1,text,1);
			dialogOpen=true;

			if(currentScene==5 || currentScene==8 || currentScene==1){
			    if (GameRenderer.isDebuggable()) {
					AdManager.getInstance().showAd(0, 5, 1, 0, 0, ActivityHolder.getActivity().getString(R.string.t_banner_unit_id));
				}else {
					AdManager.getInstance().showAd(0, 5, 1, 0, 0, ActivityHolder.getActivity().getString(R.string.banner_unit_id));
				}
			}
		}
	}
}
