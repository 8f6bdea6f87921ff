/*
 * Builds and plays a timed win effect aimed at the seat from getRiichiSeat, drawn over the table.
 * prepareEffect first clears every sprite and group. It then reads points and sizes from the
 * position table and images from the tile atlas, and attaches one delayed GroupAnimation to each
 * sprite. Each frame, updateSprites advances the animations and drawAll paints them back to front.
 * The animations call onStart and onEnd with the name passed to setListener; these callbacks play
 * sounds, toggle sprite visibility and set the flag that getFinished reports. Calling
 * prepareEffect again replays the effect from a cleared state.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.FloatAnimation;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.RectNode;
import jp.peldanex.scene.SpriteNode;
import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.fendatia.core.Board;

public class RonEffect implements AnimationListener
{
	// ゲーム状態と共有リソース
	private GameLogic        gameState;
	private GameContext      resources;
	// ステート
	private boolean        finished;

	/**
	 * This full-screen black rectangle dims the table; its alpha is driven by ringGroupA.
	 */
	private RectNode       backdrop = new RectNode();
	private GroupAnimation  ringGroupA = new GroupAnimation();
	private IntAnimation[]  ringParts = new IntAnimation[2];
	private SpriteNode       ringImage = new SpriteNode();
	private GroupAnimation  ringGroup = new GroupAnimation();
	private IntAnimation[]  ringFlashes = new IntAnimation[2];
	private LineAnimation[] ringWaves = new LineAnimation[3];
	private SpriteNode       charaImage = new SpriteNode();
	private GroupAnimation  charaGroup = new GroupAnimation();
	private IntAnimation    charaFade = new IntAnimation();
	private LineAnimation[] charaWaves = new LineAnimation[3];
	private SpriteNode       chimeImage = new SpriteNode();
	private GroupAnimation  chimeGroup = new GroupAnimation();
	private IntAnimation    chimeFlash = new IntAnimation();
	private FloatAnimation[] chimeRays = new FloatAnimation[2];
	private LineAnimation[] chimeDots = new LineAnimation[3];
	private SpriteNode       lineImage = new SpriteNode();
	private GroupAnimation  lineGroup = new GroupAnimation();
	private IntAnimation[]  lineFlashes = new IntAnimation[2];
	private PointAnimation  lineSweep = new PointAnimation();
	private LineAnimation[] lineDots = new LineAnimation[3];
	private SpriteNode       spiralImage = new SpriteNode();
	private GroupAnimation  spiralGroup = new GroupAnimation();
	private FloatAnimation[] spiralRays = new FloatAnimation[6];
	private LineAnimation[] spiralFades = new LineAnimation[2];
	private SpriteNode       fadeImage = new SpriteNode();
	private GroupAnimation  fadeGroup = new GroupAnimation();
	private PointAnimation[] fadeSweeps = new PointAnimation[3];
	private IntAnimation[]  fadeFlashes = new IntAnimation[2];
	private SpriteNode       finishImage = new SpriteNode();
	private GroupAnimation  finishGroup = new GroupAnimation();
	private PointAnimation  finishSweep = new PointAnimation();
	private IntAnimation    finishFlash = new IntAnimation();
	/**
	 * Each of the two line sprites has its own group, one float animation and a row of three
	 * sweeps, indexed [line][step].
	 */
	private SpriteNode[]     lineImages = new SpriteNode[2];
	private GroupAnimation[] lineGroups = new GroupAnimation[2];
	private PointAnimation[][] lineSweepGrid = new PointAnimation[2][3];
	private FloatAnimation[] lineRays = new FloatAnimation[2];
	private SpriteNode	     shadowImage = new SpriteNode();
	private SpriteNode	     glowImage = new SpriteNode();
	// コンストラクタ
	public RonEffect(GameLogic gs, GameContext res)
	{
		gameState = gs;
		resources = res;
		for (int i = 0; i < 2; i++)
			ringParts[i] = new IntAnimation();
		for (int i = 0; i < 2; i++)
			ringFlashes[i] = new IntAnimation();
		for (int i = 0; i < 3; i++)
			ringWaves[i] = new LineAnimation();
		for (int i = 0; i < 3; i++)
			charaWaves[i] = new LineAnimation();
		for (int i = 0; i < 2; i++)
			chimeRays[i] = new FloatAnimation();
		for (int i = 0; i < 3; i++)
			chimeDots[i] = new LineAnimation();
		for (int i = 0; i < 2; i++)
			lineFlashes[i] = new IntAnimation();
		for (int i = 0; i < 3; i++)
			lineDots[i] = new LineAnimation();
		for (int i = 0; i < 6; i++)
			spiralRays[i] = new FloatAnimation();
		for (int i = 0; i < 2; i++)
			spiralFades[i] = new LineAnimation();
		for (int i = 0; i < 3; i++)
			fadeSweeps[i] = new PointAnimation();
		for (int i = 0; i < 2; i++)
		{
			fadeFlashes[i] = new IntAnimation();
			lineImages[i] = new SpriteNode();
			lineRays[i] = new FloatAnimation();
			lineGroups[i] = new GroupAnimation();
			for (int j = 0; j < 3; j++)
				lineSweepGrid[i][j] = new PointAnimation();
		}
	}
	// スプライトの表示をオンにする
	private void showSprite(Node node)
	{
		node.setHidden(false);
	}
	// スプライトの表示をオフにする
	private void hideSprite(Node node)
	{
		node.setHidden(true);
	}
	// 仕上げ画像を表示してりん音を鳴らす
	private void playRing()
	{
		// The finish sprite is shown while its group plays, so its sweep and fade are visible.
		finishImage.setHidden(false);
		resources.getSoundManager().switchSound(8);
	}
	// 文字のフェイドイン音を鳴らす
	private void playCharaFadeIn()
	{
		resources.getSoundManager().switchSound(4);
	}
	// 演出完了を登録する
	private void markFinished()
	{
		finished=true;
	}
	// 仕上げ画像を表示する
	private void setFinishGlow()
	{
		finishImage.setHidden(false);
	}
	// 演出のステートを初期化する
	public void resetAll()
	{
		ringImage.clearImage();
		charaImage.clearImage();
		chimeImage.clearImage();
		lineImage.clearImage();
		spiralImage.clearImage();
		fadeImage.clearImage();
		finishImage.clearImage();
		lineImages[0].clearImage();
		lineImages[1].clearImage();
		shadowImage.clearImage();
		glowImage.clearImage();
		
		ringGroupA.clear();
		ringGroup.clear();
		charaGroup.clear();
		chimeGroup.clear();
		lineGroup.clear();
		spiralGroup.clear();
		fadeGroup.clear();
		finishGroup.clear();
		lineGroups[0].clear();
		lineGroups[1].clear();
	}
	// アニメーション開始時の処理を実行する
	@Override
	public void onStart(Node node, String name)
	{
		// "ring" comes from finishGroup, "line" from both lineGroups and "CharaFadeIn" from
		// charaGroup. Any other name, including "finish", does nothing at start.
		if (name.equals("ring"))
			playRing();
		else if (name.equals("line"))
			hideSprite(node);
		else if (name.equals("CharaFadeIn"))
			playCharaFadeIn();
		
	}
	// 演出を準備する
	public void prepareEffect(BasePanel[] panels)
	{
		// These tables are indexed by indicate (0 to 3). WING_GROUP folds the four directions into
		// two, so seats 0 and 2 use the first entry of RAY_GRID and WING_GRID, and seats 1 and 3
		// use the second. Each WING_ID entry and the id after it form a pair of points.
		final int[] SHAPE_ID = { 333, 334, 335 };
		final int[] GLOW1_ID = { 337, 338, 339 };
		final float RAY_GRID[] = { -5, 5 };
		final int[] RAY_CHIP_ID = { 349, 352, 355, 358 };
		final int[] WING_ID = { 350, 353, 356, 359 };
		final float WING_GRID[] = { 5, -23 };
		final int[] WING_GROUP = { 0, 1, 0, 1 };
		final float WING_END_ANGLE[][] = { { 0, 80 }, { 90, 170 }};
		final float RAY_LENGTH[] = { 0, 108, 0, 108 };
		
		ImageBank texAtlas = resources.getTileAtlas();
		PositionTable  pointTable = resources.getResources();

		Point2 pos = new Point2();
		Point2 tilePos = new Point2();
		Size size = new Size();
		int id = gameState.getRiichiSeat();
		// The & 3 keeps the relative seat in 0 to 3 even when id is below the bottom seat. For
		// example, id 1 with bottom 3 gives -2 & 3 = 2.
		int indicate = (id - gameState.getPlayerBottom()) & 3;

		// 終了判断フラグの初期化
		finished = false;
		// 演出のステートを初期化する
		resetAll();

		// 牌の座標を読み、指示点に変換する
		Board board = gameState.getTable().getBoard(id);
		panels[id].build();
		// board.discardCount-1 is the index of the last tile, so board.discardCount must be at least
		// 1 here.
		tilePos.x = panels[id].getCell(board.discardCount-1).x;
		tilePos.y = panels[id].getCell(board.discardCount-1).y;
		// diff is computed the same way as indicate. Seats 0 and 2 add half the size of item 208
		// to the cell point, and seats 1 and 3 add half of item 207. For example, a width of 40
		// shifts x by 20.
		int diff = (id - gameState.getPlayerBottom()) & 3;
		switch (diff)
		{
			case 0: case 2:
				tilePos.x += pointTable.getWidth
					(208)>>1;
				tilePos.y += pointTable.getHeight
					(208)>>1;
				break;
			case 1: case 3:
				tilePos.x += pointTable.getWidth
					(207)>>1;
				tilePos.y += pointTable.getHeight
					(207)>>1;
				break;
		}
		
		// 暗転用の矩形アニメーションを作成する
		// 終了後に完了フラグを立てる
		ringParts[0].start(10, 150);
		ringParts[1].start(10, 0);
		ringParts[1].setDelay(125);
		ringParts[1].setListener(this, "finish");
		ringGroupA.add(ringParts[0]);
		ringGroupA.add(ringParts[1]);
		ringGroupA.setDelay(5);

		// The rectangle starts at alpha 0, so it stays invisible until ringParts[0] raises it.
		backdrop.setPosition(
			0, 0 );
		backdrop.setSize(
			800, 440 );
		backdrop.setColor(0, 0, 0);
		backdrop.setAlpha(0);
		backdrop.setAnimation(ringGroupA);

		// 縦に並べて描く画像のアニメーションを作成する
		ringFlashes[0].start(10, 255);
		ringFlashes[1].start(10, 0);
		ringFlashes[1].setDelay(45);
		
		pos = pointTable.getPoint
			(SHAPE_ID[0]);
		ringWaves[0].start(10, pos.x, pos.y);
		pos = pointTable.getPoint
			(SHAPE_ID[1]);
		ringWaves[1].start(35, pos.x, pos.y);
		ringWaves[1].setDelay(10);
		pos = pointTable.getPoint
			(SHAPE_ID[2]);
		ringWaves[2].start(10, pos.x, pos.y);
		ringWaves[2].setDelay(45);
		
		ringGroup.add(ringFlashes[0]);
		ringGroup.add(ringFlashes[1]);
		ringGroup.add(ringWaves[0]);
		ringGroup.add(ringWaves[1]);
		ringGroup.add(ringWaves[2]);
		ringGroup.setDelay(15);
		
		pos = pointTable.getPoint(332);
		ringImage.setImage
			(texAtlas.getImage(3*100-1));
		ringImage.setPosition
			(pos.x, pos.y);
		// The sprite starts at alpha 0. drawAll also stacks copies of this image below it while
		// its alpha is above 0.
		ringImage.setAlpha(0);
		ringImage.setAnimation(ringGroup);


		// キャラクター画像のアニメーションを作成する
		// 開始時にフェイドイン音を鳴らす
		charaFade.start(7, 0);
		charaFade.setDelay(40);
		
		pos = pointTable.getPoint
			(GLOW1_ID[0]);
		charaWaves[0].start(11, pos.x, pos.y);
		charaWaves[0].setEasing(2);
		pos = pointTable.getPoint
			(GLOW1_ID[1]);
		charaWaves[1].start(29, pos.x, pos.y);
		charaWaves[1].setDelay(11);
		pos = pointTable.getPoint
			(GLOW1_ID[2]);
		charaWaves[2].start(7, pos.x, pos.y);
		charaWaves[2].setDelay(40);
		charaWaves[2].setEasing(1);
		
		charaGroup.add(charaFade);
		charaGroup.add(charaWaves[0]);
		charaGroup.add(charaWaves[1]);
		charaGroup.add(charaWaves[2]);
		charaGroup.setDelay(20);
		charaGroup.setListener(this, "CharaFadeIn");
	
		pos = pointTable.getPoint(336);
		int chip = gameState.getCharacter(id)<7 ? 
			StringTable.getNameImageId(gameState.getCharacter(id)) : 
			StringTable.getNameImageId
				(gameState.getCharacter(id));
		charaImage.setImage
			(texAtlas.getImage(chip));
		charaImage.setPosition
			(pos.x, pos.y);
		charaImage.setAnchor(0.5f, 0.5f);
		charaImage.setAlpha(255);
		charaImage.setAnimation(charaGroup);
		
		
		// 回転する画像のアニメーションを作成する
		chimeFlash.start(7, 0);
		chimeFlash.setDelay(40);
		
		// chimeRays[0] spans the whole 40-long run from the start, while chimeRays[1] only begins
		// at 40, together with chimeFlash and the last point move.
		chimeRays[0].start(40, 1440);
		chimeRays[1].start(7, 252, 1);
		chimeRays[1].setDelay(40);
		
		pos = pointTable.getPoint(341);
		chimeDots[0].start(11, pos.x, pos.y);
		chimeDots[0].setEasing(2);
		pos = pointTable.getPoint(342);
		chimeDots[1].start(29, pos.x, pos.y);
		chimeDots[1].setDelay(11);
		pos = pointTable.getPoint(343);
		chimeDots[2].start(7, pos.x, pos.y);
		chimeDots[2].setDelay(40);
		
		chimeGroup.add(chimeFlash);
		chimeGroup.add(chimeRays[0]);
		chimeGroup.add(chimeRays[1]);
		chimeGroup.add(chimeDots[0]);
		chimeGroup.add(chimeDots[1]);
		chimeGroup.add(chimeDots[2]);
		chimeGroup.setDelay(20);

		pos = pointTable.getPoint(340);
		chimeImage.setImage
			(texAtlas.getImage(437));
		chimeImage.setPosition
			(pos.x, pos.y);
		chimeImage.setRotation(0);
		chimeImage.setAnchor(0.5f, 0.5f);
		chimeImage.setAlpha(255);
		chimeImage.setAnimation(chimeGroup);

		// 傾けた画像のアニメーションを作成する
		lineFlashes[0].start(6, 255);
		lineFlashes[1].start(7, 0);
		lineFlashes[1].setDelay(35);
		
		// lineSweep waits 35, the same delay as lineFlashes[1], so the resize to size 348 and the
		// fade-out run together.
		size = pointTable.getSize(348);
		lineSweep.start
			(7, size.width, size.height);
		lineSweep.setDelay(35);
		
		pos = pointTable.getPoint(345);
		lineDots[0].start(6, pos.x, pos.y);
		lineDots[0].setEasing(2);
		pos = pointTable.getPoint(346);
		lineDots[1].start(29, pos.x, pos.y);
		lineDots[1].setDelay(6);
		pos = pointTable.getPoint(347);
		lineDots[2].start(7, pos.x, pos.y);
		lineDots[2].setEasing(1);
		lineDots[2].setDelay(34);
		
		lineGroup.add(lineFlashes[0]);
		lineGroup.add(lineFlashes[1]);
		lineGroup.add(lineSweep);
		lineGroup.add(lineDots[0]);
		lineGroup.add(lineDots[1]);
		lineGroup.add(lineDots[2]);
		lineGroup.setDelay(25);

		pos = pointTable.getPoint(344);
		lineImage.setImage
			(texAtlas.getImage(303));
		lineImage.setPosition
			(pos.x, pos.y);
		lineImage.setAnchor(0.5f, 0.5f);
		// The -20 tilt is fixed; lineGroup animates only alpha, size and position.
		lineImage.setRotation(-20);
		lineImage.setAlpha(0);
		lineImage.setAnimation(lineGroup);

		// 向きに応じて揺れる画像のアニメーションを作成する
		pos = pointTable.getPoint
			(WING_ID[indicate]);
		spiralFades[0].start(5, pos.x, pos.y);
		pos = pointTable.getPoint
			(WING_ID[indicate]+1);
		spiralFades[1].start(5, pos.x, pos.y);
		spiralFades[1].setDelay(5);
		spiralRays[0].start(5, 180, 1);
		spiralRays[1].start(5, 180, 1);
		spiralRays[1].setDelay(5);
		
		// The four length-1 steps run at delays 10 to 13, one after another. The first two depend
		// on the seat's axis. For indicate 1, WING_GROUP gives 1, so the values are WING_GRID[1] =
		// -23 and RAY_GRID[1] = 5; these are followed by -3 and 3.
		spiralRays[2].start(
			1, WING_GRID[WING_GROUP[indicate]], 1);
		spiralRays[2].setDelay(10);
		spiralRays[3].start(
			1, RAY_GRID[WING_GROUP[indicate]], 1);
		spiralRays[3].setDelay(11);
		spiralRays[4].start(1, -3, 1);
		spiralRays[4].setDelay(12);
		spiralRays[5].start(1, 3, 1);
		spiralRays[5].setDelay(13);
		
		spiralGroup.add(spiralFades[0]);
		spiralGroup.add(spiralFades[1]);
		spiralGroup.add(spiralRays[0]);
		spiralGroup.add(spiralRays[1]);
		spiralGroup.add(spiralRays[2]);
		spiralGroup.add(spiralRays[3]);
		spiralGroup.add(spiralRays[4]);
		spiralGroup.add(spiralRays[5]);
		spiralGroup.setDelay(75);
	
		pos = pointTable.getPoint(RAY_CHIP_ID[indicate]);
		spiralImage.setImage(texAtlas.getImage(437));
		spiralImage.setPosition(pos.x, pos.y);
		spiralImage.setAnchor(0.5f, 0.5f);
		// The starting rotation is 0 for indicate 0 and 2, and 108 for indicate 1 and 3.
		spiralImage.setRotation(RAY_LENGTH[indicate]);
		spiralImage.setAnimation(spiralGroup);

		// 牌の位置に出す画像のアニメーションを作成する
		fadeFlashes[0].start(5, 255);
		fadeFlashes[1].start(5, 0);
		fadeFlashes[1].setDelay(25);
		
		// The three sweeps chain 5, 15 and 5 long, with delays 0, 5 and 20. fadeFlashes[1] also
		// waits 25, so the fade-out starts as the last sweep ends.
		size = pointTable.getSize(362);
		fadeSweeps[0].start
			(5, size.width, size.height);
		fadeSweeps[0].setEasing(1);
		size = pointTable.getSize(363);
		fadeSweeps[1].start
			(15, size.width, size.height);
		fadeSweeps[1].setDelay(5);
		fadeSweeps[1].setEasing(2);
		size = pointTable.getSize(364);
		fadeSweeps[2].start
			(5, size.width, size.height);
		fadeSweeps[2].setDelay(20);
		
		fadeGroup.add(fadeFlashes[0]);
		fadeGroup.add(fadeFlashes[1]);
		fadeGroup.add(fadeSweeps[0]);
		fadeGroup.add(fadeSweeps[1]);
		fadeGroup.add(fadeSweeps[2]);
		// fadeGroup, finishGroup and both lineGroups share the delay 90, so every sprite placed at
		// tilePos starts together.
		fadeGroup.setDelay(90);

		size = pointTable.getSize(361);
		fadeImage.setImage
			(texAtlas.getImage(301));
		// tilePos is the shifted discard point computed above; fadeImage, finishImage and both
		// line sprites are all anchored on it by their centre.
		fadeImage.setPosition
			(tilePos.x, tilePos.y);
		fadeImage.setDisplaySize
			(size.width, size.height);
		fadeImage.setAnchor(0.5f, 0.5f);
		fadeImage.setAlpha(0);
		fadeImage.setAnimation(fadeGroup);

		// 仕上げ画像のアニメーションを作成する
		// 再生中だけ表示し、開始時にりん音を鳴らす
		finishFlash.start(25, 0);
	
		size = pointTable.getSize(366);
		finishSweep.start
			(25, size.width, size.height);
		
		finishGroup.add(finishFlash);
		finishGroup.add(finishSweep);
		finishGroup.setDelay(90);
		// "ring" shows the finish image and plays sound 8 at the start, and shows the image at the
		// end.
		finishGroup.setListener(this, "ring");

		size = pointTable.getSize(365);
		finishImage.setImage
			(texAtlas.getImage(302));
		finishImage.setPosition
			(tilePos.x, tilePos.y);
		finishImage.setDisplaySize
			(size.width, size.height);
		finishImage.setAnchor(0.5f, 0.5f);
		finishImage.setAlpha(255);
		finishImage.setHidden(false);
		finishImage.setAnimation(finishGroup);

		// 線の画像2本のアニメーションを作成する
		// 再生中だけ非表示にする
		for (int i = 0; i < 2; i++)
		{
			// lineImages[i] starts at WING_END_ANGLE[i][0], and lineRays[i] targets
			// WING_END_ANGLE[i][1]. The first line goes from 0 to 80 and the second from 90 to
			// 170.
			lineRays[i].start(
				25, WING_END_ANGLE[i][1]);
			
			// Size 367 is used for the last sweep and also as the starting display size below, so
			// each line sprite ends the sweep at the size it started with.
			size = pointTable.getSize
				(368);
			lineSweepGrid[i][0].start
				(5, size.width, size.height);
			size = pointTable.getSize
				(369);
			lineSweepGrid[i][1].start
				(15, size.width, size.height);
			lineSweepGrid[i][1].setDelay(5);
			size = pointTable.getSize
				(367);
			lineSweepGrid[i][2].start
				(5, size.width, size.height);
			lineSweepGrid[i][2].setDelay(20);
			
			lineGroups[i].add(lineRays[i]);
			lineGroups[i].add(lineSweepGrid[i][0]);
			lineGroups[i].add(lineSweepGrid[i][1]);
			lineGroups[i].add(lineSweepGrid[i][2]);
			lineGroups[i].setDelay(90);
			lineGroups[i].setListener(this, "line");

			size = pointTable.getSize
				(367);
			lineImages[i].setImage(texAtlas.getImage(300));
			lineImages[i].setPosition(tilePos.x, tilePos.y);
			lineImages[i].setDisplaySize
				(size.width, size.height);
			lineImages[i].setAnchor(0.5f, 0.5f);
			lineImages[i].setRotation
				(WING_END_ANGLE[i][0]);
			lineImages[i].setHidden(false);
			lineImages[i].setAnimation
				(lineGroups[i]);
		}
		//
		// 「背影を設置する」(無限)
		// - ＊ 背影を表示する
		{
			// The shadow and glow sprites are positioned at point 275 plus the offset of the door
			// entry chosen by indicate. Their size comes from one of two atlas images, picked by
			// whether indicate is even or odd. They get no animation, and updateSprites does not
			// step them, so they keep these settings.
			final int[] DOOR_ID = {
				289, 293, 297, 301};
			Rect rect = new Rect();
			Point2 point = pointTable
				.getPoint(275);
			int doorId = DOOR_ID[indicate];
			point.x += pointTable
				.getX(doorId);
			point.y += pointTable
				.getY(doorId);
			int doorChip = (indicate==0||indicate==2) ?
				 4*100+37 : 4*100+36;
			size.width = texAtlas
				.getImage(doorChip)
				.getWidth();
			size.height = texAtlas
				.getImage(doorChip)
				.getHeight();
			doorId = DOOR_ID[indicate];
			rect.x = pointTable.getX(doorId);
			rect.y = pointTable.getY(doorId);
			shadowImage.setImage(
				texAtlas.getImage(357));
			shadowImage.setPosition(
				point.x, point.y);
			shadowImage.setDisplaySize(
				size.width, size.height);
			// The source rectangle for the shadow starts at the door entry's own x and y, and uses
			// the same size as the display.
			shadowImage.setSourceRect(
				rect.x, rect.y, size.width, size.height);
			glowImage.setImage(
				texAtlas.getImage(230));
			glowImage.setPosition(
				point.x, point.y);
			glowImage.setDisplaySize(
				size.width, size.height);
			glowImage.setSourceRect(
				point.x, point.y, size.width, size.height);
		}
	}
	// アニメーション終了時の処理を実行する
	@Override
	public void onEnd(Node node, String name)
	{
		// "finish" comes from ringParts[1]. "ring" keeps finishImage shown after its group ends.
		// "line" shows again the line sprite that onStart hid.
		if (name.equals("finish"))
			markFinished();
		else if (name.equals("ring"))
			setFinishGlow();
		else if (name.equals("line"))
			showSprite(node);
	}
	// 終了判断を取得する
	public boolean getFinished()
	{
		// The value stays false from prepareEffect until the backdrop's last fade part ends.
		return finished;
	}
	// 各アニメーションを進める
	public void updateSprites(SceneHolder game)
	{
		// Each sprite's animation is advanced once per call; the backdrop's fade is one of them.
		// shadowImage and glowImage have no animation and are not stepped.
		backdrop.stepAnimation();
		ringImage.stepAnimation();
		charaImage.stepAnimation();
		chimeImage.stepAnimation();
		lineImage.stepAnimation();
		spiralImage.stepAnimation();
		fadeImage.stepAnimation();
		finishImage.stepAnimation();
		lineImages[0].stepAnimation();
		lineImages[1].stepAnimation();
	}
	// 演出を描画する
	public void drawAll(Renderer2D ren)
	{
		// Drawing order sets layering: glow and shadow first, then the backdrop over the table,
		// then the effect sprites, with fadeImage drawn last on top.
		final int DOOR_PANEL_LINE_COUNT = 26;

		glowImage.draw(ren);
		shadowImage.draw(ren);
		backdrop.draw
			(ren);
		ringImage.draw(ren);
		// While ringImage is visible, its atlas image is drawn 26 more times straight down from
		// the sprite, each one image height below the previous, at the sprite's alpha.
		if (ringImage.getAlpha() > 0)
		{
			ImageBank rc = resources.getTileAtlas();
			Point2 pos = ringImage.getAbsolutePosition();
			for (int j = 0; j < DOOR_PANEL_LINE_COUNT; j++)
			{
				// The alpha is set on the atlas image itself, so it is restored to 255 after each
				// draw to keep later draws of that image from staying faded.
				rc.getImage(3*100-1)
					.setAlpha(ringImage.getAlpha());
				ren.drawTexture(rc.getImage
					(3*100-1), pos.x, pos.y);
				rc.getImage(3*100-1)
					.setAlpha(255);
				pos.y += rc.getImage
					(3*100-1)
					.getHeight();
			}
		}
		charaImage.draw(ren);
		chimeImage.draw(ren);
		lineImage.draw(ren);
		spiralImage.draw(ren);
		lineImages[0].draw(ren);
		lineImages[1].draw(ren);
		finishImage.draw(ren);
		fadeImage.draw(ren);
	}
	
}
