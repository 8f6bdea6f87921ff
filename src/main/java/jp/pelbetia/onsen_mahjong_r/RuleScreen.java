/*
 * Shows one of three fixed text tables in a scrolling panel that slides on and off screen. setMode
 * picks the table and sizes the scroll content. Each frame, update advances the slide and passes
 * touch input to the Scroller base unless a slide is running. drawTrail paints the panel at the
 * animated node's position, shifted by the scroll offset. fadeIn and fadeOut start a slide, and
 * onEnd clears the fading flag when it ends.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.ShapeNode;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.obverel.TextRenderer;
import jp.raltator.Scroller;

public class RuleScreen extends Scroller implements AnimationListener{
	private static final String[] table7_yakuman = {
		    "■役満一覧",
		    "",
		    "【役満】",
		    "・大三元",
		    "・四暗刻",
		    "・四槓子",
		    "・清老頭",
		    "・字一色",
		    "・緑一色",
		    "・九連宝燈",
		    "・国士無双",
		    "・十三不塔",
		    "・天和",
		    "・地和",
		    "・小四喜",
		    "・大車輪",
		    "・百万石",
		    "",
		    "【ダブル役満】",
		    "・四暗刻単騎",
		    "・純正九連宝燈",
		    "・純正国士無双",
		    "・大四喜",

	};

	private static final String table7_hanfan[] = {
		    "■役一覧",
		    "",
		    "【一翻】",
		    "・面前清自摸（ツモ）",
		    "・リーチ",
		    "・平和",
		    "・タンヤオ",
		    "・一盃口",
		    "・役牌",
		    "・嶺上開花",
		    "・チャンカン",
		    "・ハイテイ",
		    "・ホウテイ",
		    "",
		    "【二翻】",
		    "・ダブルリーチ",
		    "・一気通貫",
		    "・チャンタ",
		    "・対々和(トイトイ)",
		    "・七対子",
		    "・三暗刻",
		    "・三連刻",
		    "・三槓子",
		    "・三色同順",
		    "・三色同刻",
		    "・小三元",
		    "・混老頭",
		    "",
		    "【三翻】",
		    "・純チャン",
		    "・混一色",
		    "・二盃口",
		    "",
		    "【六翻】",
		    "・清一色",
		    "",
		    "【満貫】",
		    "・流し満貫",
	};

	private static final String table7_rules[] = {
	    "■麻雀ルール",
	    "",
	    "【自由設定】",
	    "・対局形式",
	    "・点数設定",
	    "・順位点(ウマ）",
	    "・喰いタン",
	    "・赤牌",
	    "・焼き鳥",
	    "・アガリ止め",
	    "・飛ばし賞(トビ賞)",
	    "・特殊ルール設定",
	    "",
	    "【固定ルール】",
	    "・聴牌連荘",
	    "・ダブル/トリプルロン頭ハネ",
	    "・途中流局　あり",
	    "　　九種九牌",
	    "　　四風子連打",
	    "　　四開槓",
	    "・パオ　あり",
	    "・八連荘　なし",
	    "・人和　なし",

	};
	

	/**
	 * 0 selects table7_yakuman, 1 selects table7_hanfan and any other value selects table7_rules;
	 * setMode and drawTrail branch on it the same way.
	 */
	private int mode;
	/**
	 * Set by fadeIn and fadeOut and cleared by onEnd; while it is set, update ignores touch input.
	 */
	private boolean fading;
	/**
	 * The node the slide animation moves; drawTrail reads its absolute position on every draw.
	 */
	private ShapeNode actionQueue=new ShapeNode();
	private LineAnimation fadeAction=new LineAnimation();
	private GameContext gameContext;	
	
	public RuleScreen(GameContext attachedGameData){
		this.gameContext=attachedGameData;
	}

	private void resetFading(){
		fading=false;
	}
	public void setMode(int mode){
		PositionTable res=this.gameContext.getResources();
		TextRenderer ext=this.gameContext.getTextRenderer();
		this.mode=mode;
		Size sz=res.getSize(87);
		int size = 0;
		// Content height is one row (cell size plus 1 pixel) per table line plus one spare row: 24
		// rows for the 23 yakuman and rule lines, 39 for the 38 yaku lines. These counts must
		// match drawTrail.
		if(mode==0){
			size=(ext.getCellSize()+1)*24;
		}else if(mode==1){
			size=(ext.getCellSize()+1)*39;

		}else{
			size=(ext.getCellSize()+1)*24;

		}
		// Resource size 87 gives the visible area; the third argument is the content height
		// computed above.
		super.setViewport(sz.width,sz.height,size);

		// Each mode change scrolls back to offset 0.
		super.scrollTo(0,false);
	}
	@Override
	public void onStart(Node target,String type){}
	public void update(SceneHolder input){
		// The animation advances every frame, even while input is ignored during a slide.
		actionQueue.stepAnimation();
		if(fading==false){
			super.handleInput(input.getState());
		}
	}
	@Override
	public void draw(Renderer2D canvas){
		super.draw(canvas);
	}
	public void onExit(){
	}
	@Override
	public void onEnd(Node target,String type){
		// Only the "fade" animation clears the flag; other types are ignored.
		if(type.equals("fade")){
			this.resetFading();
		}
	}
	@Override
	public void drawTrail(Renderer2D canvas){
		PositionTable res=this.gameContext.getResources();
		TextRenderer ext=this.gameContext.getTextRenderer();
	    Point2 pt;
	    pt=new Point2();
	    // The Scroller follows the animated node, then the rows are moved up by the scroll offset.
	    super.setPosition(actionQueue.getAbsolutePosition().x,actionQueue.getAbsolutePosition().y);
		pt.x=super.getPosition().x;
		pt.y=super.getPosition().y-super.getOffset();
		int size=0;
		String []data=null;
		if(mode==0){
			size=23;
			data=table7_yakuman;
		}else if(mode==1){
			size=38;
			data=table7_hanfan;
		}else{
			size=23;
			data=table7_rules;
		}

		Size sz=res.getSize(87);
		if(mode==0){
			// Repeats setMode's content height so the dark box covers every row: with a cell size
			// of 20, rows step 21 pixels and mode 1's box is 39*21 = 819 tall.
			sz.height=(ext.getCellSize()+1)*24;
		}else if(mode==1){
			sz.height=(ext.getCellSize()+1)*39;

		}else{
			sz.height=(ext.getCellSize()+1)*24;

		}
		canvas.setColorBytes(0,0,0);
		canvas.fillRectAlpha(pt.x,pt.y,sz.width,sz.height,150);

		// White strips as wide as resource width 88 mark the left and right edges.
		int side=res.getWidth(88);
		
		canvas.setColorBytes(255,255,255);

		canvas.fillRect(pt.x,pt.y,side,sz.height);
		canvas.fillRect(pt.x+sz.width-side,pt.y,side,sz.height);
		canvas.setColorBytes(255,255,255);
		
		for(int i=0;i<size;i++){
			// Text is indented by two glyph widths, and each row moves down one cell plus 1 pixel.
			int l=pt.x+(ext.getGlyphSize()<<1);
			canvas.drawString(data[i],l,pt.y);

			pt.y+=ext.getCellSize()+1;
		}
	}
	public void fadeIn(){
		Point2 pt=this.gameContext.getResources().getPoint(86);
		fadeAction.start(10,pt.x,pt.y);
		fadeAction.setEasing(2);
		fadeAction.setListener(this, "fade");
		// Starts at x=800, the right edge of the virtual screen, and slides to resource point 86
		// with a duration argument of 10.
		actionQueue.setPosition(800, pt.y);
		actionQueue.setAnimation(fadeAction);
		
		fading=true;
	}
	public void fadeOut(){
		Point2 pt=this.gameContext.getResources().getPoint(86);
		// Slides from wherever the node is back to x=800; unlike fadeIn, it does not reset the
		// start position.
		fadeAction.start(10,800, pt.y);
		fadeAction.setEasing(1);
		fadeAction.setListener(this, "fade");
		actionQueue.setAnimation(fadeAction);
		fading=true;

	}
	public boolean isFading(){
		return fading;
	}

}
