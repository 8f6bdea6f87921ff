/*
 * Runs the arcade flow around each match: the player picks a character and then opponents, the two
 * trade scripted dialogue, control passes to another scene for the match, and after the last
 * stages comes a boss entrance, an epilogue and a score tally. A phase integer drives all of it.
 * setPhase runs a phase's entry step, update and draw dispatch on the same value every frame, and
 * onEnd turns the end of a named animation into the next setPhase call. stage, the chosen
 * characters, variant and flipped are shared by the dialogue loader and the phase handlers. They
 * are written to gameStats before leaving for a match, so restoreState can rebuild them on return.
 * onEnter must run first, because it configures every reusable animation and then either starts a
 * new run or resumes the saved one.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.ShapeNode;
import jp.peldanex.scene.SpriteNode;
import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.raltator.Button;

/**
 * Implements AnimationListener so that the animations it configures report back through onStart
 * and onEnd; Scene supplies getContext and getManager.
 */
public class BattleScene extends Scene implements AnimationListener {
	
	// ゲーム状態
	private int phase;
	/**
	 * Round counter: 0 during the opening dialogue, raised by advanceRound and startBossIntro;
	 * loadStageText picks scripts by it (0, 1 to 3, 4, 5) and onFadeOutDone, onRoundDone and
	 * restoreState branch on it.
	 */
	private int stage;
	/**
	 * Speaker of the current line: 0 after resetBattle, otherwise SIDE_PLAYER or SIDE_BOSS; while
	 * it is 0, neither layout branch in loadStageText runs.
	 */
	private int side;
	/**
	 * Slot of the player's character; restoreState indexes a seven-entry image table with it, so
	 * it must stay within 0 to 6.
	 */
	private int charaIndex;
	/**
	 * Slot of the current opponent; startBossIntro forces it to 5, which setupCharaFade always
	 * treats as a pairing with dialogue.
	 */
	private int resultCode;
	/**
	 * Index 0 to 14 of the variantScript array used on stages 1 to 3, chosen by setupCharaFade
	 * from the pairing.
	 */
	private int variant;
	/**
	 * Swaps which of the L and R script markers means the player, so one shared script serves both
	 * orderings of a pair.
	 */
	private boolean flipped;
	private String playerName;
	private String enemyName;
	private String displayName;
	/**
	 * Frame count on the score screen; drawScoreResults reveals rows by it, and input is accepted
	 * once it reaches 120.
	 */
	private int timer;
	/**
	 * Set when resuming with match result 2; it makes onRoundDone go to the result screen instead
	 * of another round.
	 */
	private boolean isRetry;
	/**
	 * Static, so it outlives the instance; onEnter clears it, and updateResultInput consumes it in
	 * the same frame it is set.
	 */
	private static boolean resultPending = false;
	
	// 画面部品
	private CharacterSelectScene scoreBoard = new CharacterSelectScene();
	/**
	 * Scroll transition played in reverse on EVENT_PLAYER_FADE and forward on EVENT_RETURN; both
	 * phases wait for its STATE_DONE.
	 */
	private ScrollController inputState = new ScrollController();
	
	// メッセージ
	private String[] lineTexts = new String[5];
	/**
	 * Number of lineTexts slots written by the last split; drawing skips null slots up to this
	 * count.
	 */
	private int lineCount;
	/**
	 * Position in the current script array; resetBattle resets it, and a tap after a line is fully
	 * shown advances it.
	 */
	private int textIndex;
	/**
	 * Current script entry without its two-character prefix, or the whole epilogue during the
	 * ending.
	 */
	private String currentText;
	private int textLength;
	/**
	 * Characters revealed so far; the ending reuses it as a frame counter capped at 30.
	 */
	private int charIndex;
	/**
	 * Value of charIndex at the last line split, so updateTextLines rebuilds only when the reveal
	 * has moved.
	 */
	private int lastCharIndex;
	/**
	 * Frames since the last revealed character; one character is revealed every 2 frames.
	 */
	private int frameCounter;
    
	// テクスチャ
	private Button[] handSprites = new Button[2];
	private SpriteNode playerChara = new SpriteNode();
	private LineAnimation playerKetteiFade = new LineAnimation();
	private LineAnimation playerNextFade = new LineAnimation();
	/**
	 * Node for the opposing character (and for the boss); several animations below are attached to
	 * it in turn.
	 */
	private SpriteNode effectLayer = new SpriteNode();
	private LineAnimation enemyKetteiFade = new LineAnimation();
	/**
	 * Node drawn under the dialogue text; its position anchors the text, and it is rotated 180
	 * degrees while the player speaks.
	 */
	private SpriteNode enemyChara = new SpriteNode();
	private LineAnimation battleFadeOut = new LineAnimation();
	private LineAnimation nextFadeOut = new LineAnimation();
	private LineAnimation[] enemyKetteiFades = new LineAnimation[2];
	private LineAnimation bossFadeIn = new LineAnimation();
	/**
	 * Has no image of its own; the draw methods place handSprites[0] at its absolute position, so
	 * animating it moves that button.
	 */
	private ShapeNode tableLayer = new ShapeNode();
	private LineAnimation reelIn = new LineAnimation();
	private LineAnimation resultFadeOut = new LineAnimation();
	private SpriteNode nameLayer = new SpriteNode();
	private Point2 position = new Point2();
	private SpriteNode resultLayer = new SpriteNode();
	private LineAnimation resultFadeIn = new LineAnimation();
	private LineAnimation resultFadeOutLayer = new LineAnimation();
	private ShapeNode endingLayer = new ShapeNode();
	/**
	 * Drives endingLayer's alpha, which drawEndingScreen reads for the darkening rectangle.
	 */
	private IntAnimation endingFade = new IntAnimation();
	
	// セーブデータ
	private GameRules gameData;
	/**
	 * Persistent run state: restoreState reads it, and saveGameState and startResultFadeOut write
	 * it before saving slot 3.
	 */
	private GameProgress gameStats;
	/**
	 * This is not the SaveManager; methods that declare a local saveManager shadow this field, so
	 * this.saveManager is needed to reach it.
	 */
	private MahjongPointData saveManager;
	
	/**
	 * The opponent had no dialogue and has slid away, so go straight to the scroll transition that
	 * leads into a match.
	 */
	private void onEnemyFadeOutDone() {
		this.setPhase(EVENT_PLAYER_FADE);
	}
	
	/**
	 * The opponent with dialogue has settled, so start the conversation for the new stage.
	 */
	private void onEnemyNextEvent() {
		this.setPhase(EVENT_MESSAGE_NEXT_DIALOG);
	}

	// 対戦相手の決定
	private void startBossIntro() {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		// The opponent is fixed to slot 5 instead of being chosen on the board.
		this.resultCode = 5;
		this.enemyName = StringTable.getLabel(this.resultCode);

		// ラスボスキャラ移動
		Point2 fadeOutPos = resConfig.getPoint(51);
		this.bossFadeIn.start(10, fadeOutPos.x, fadeOutPos.y);
		this.bossFadeIn.setEasing(2);
		this.bossFadeIn.setListener(this, "BossFadeIn");
		
		// The animation has already taken the point's values, so reusing fadeOutPos for the start
		// position leaves its target unchanged; the start is half the image height below the
		// 440-pixel screen.
		fadeOutPos.y = texture.getImage(41).getHeight() / 2 + 440;
		this.effectLayer.setAnchor(0.5f, 0.5f);
		this.effectLayer.setImage(texture.getImage(41));
		this.effectLayer.setPosition(fadeOutPos.x, fadeOutPos.y);
		this.effectLayer.setAnimation(this.bossFadeIn);
		
		// Counted here because onBossFadeInDone assigns phase directly and so skips the increment
		// in advanceRound.
		++this.stage;
	}

	private void stepEffects() {
		effectLayer.stepAnimation();
	}

	private void onBossFadeInDone() {
		// Assigns the field instead of calling setPhase, which would run advanceRound, overwrite
		// resultCode from the board and raise stage a second time.
		this.phase = EVENT_ENEMY_SELECT;
		
		// resultCode is 5 here, so setupCharaFade takes the dialogue path.
		this.setupCharaFade();
	}

	private void startEnding() {
		// Starts fully transparent; endingFade then raises the alpha that drawEndingScreen reads.
		this.endingLayer.setAlpha(0);
	}

	private void stepEndingLayer() {
		this.endingLayer.stepAnimation();
	}

	private void onEndingFadeInDone() {
		this.setPhase(EVENT_EBDING_BEGIN);
	}

	/**
	 * Marks the player's character as cleared and splits its epilogue at newlines into at most
	 * five lines; for example "ab\ncd" gives "ab" and "cd" with lineCount 2, and anything after a
	 * fifth line is dropped.
	 */
	private void loadText() {
		// キャラをクリア済みにする
		gameStats.setClearState(charaIndex, true);
		currentText = DialogueScripts.epilogues[charaIndex];
		textLength = currentText.length();
		
		// ライン初期化
		lineCount = 0;
		int pos = 0;
		for (int i = 0; i < 5; ++i) {
			++lineCount;

			// 文字列を区切る
			String line = currentText.substring(pos, textLength);

			int cr = line.indexOf('\n');
			if (cr == -1) {
				lineTexts[i] = line;
				break;
			} else {
				lineTexts[i] = line.substring(0, cr);
				pos += (cr + 1);
			}
		}
		// Restarts charIndex, which updateTimerInput counts up as a 30-frame delay before a tap is
		// accepted.
		charIndex = 0;
	}

	// リザルト画面
	private void startResultFadeIn() {
		PositionTable resConfig = this.getContext().getResources();

		Point2 result_layer_pos = resConfig.getPoint(518);
		// Placed at the right edge of the 800-pixel screen, so resultFadeIn moves it to the point
		// stored at 518.
		result_layer_pos.x = 800;
		this.resultLayer.setPosition(result_layer_pos.x, result_layer_pos.y);
		this.resultLayer.setAnimation(this.resultFadeIn);
	}

	private void stepResultLayer() {
		this.resultLayer.stepAnimation();
	}

	private void onResultFadeInDone() {
		this.setPhase(EVENT_ENDING_TESTINIT);
	}

	private void resetTimer() {
		this.timer = 0;
	}

	private void startResultFadeOut() {
		PositionTable resConfig = this.getContext().getResources();

		Point2 resultPos = resConfig.getPoint(518);
		this.resultLayer.setPosition(resultPos.x, resultPos.y);
		this.resultLayer.setAnimation(this.resultFadeOutLayer);
		
		// Clears the run so the next onEnter starts a new game instead of resuming, and persists
		// that to slot 3.
		this.gameStats.setBeginning(true);
		this.gameStats.setClearedFlag(false);
		this.gameStats.setLocked(false);
		this.getContext().getSaveManager().save2(3);
	}

	private void endResultLayer() {
		this.resultLayer.stepAnimation();
	}

	private void goToNextScreen() {
		// Scene 2 is also where backing out of character selection goes.
		this.getManager().setScene(2);
	}

	public BattleScene(GameController p, SceneHolder manager, GameContext context, GameRules gameData, GameProgress global, MahjongPointData battle) {
		super(p, manager, context);
		
		// The field initializers create these arrays with null slots, so they are filled here
		// before onEnter uses them.
		this.enemyKetteiFades[0] = new LineAnimation();
		this.enemyKetteiFades[1] = new LineAnimation();
		for (int i = 0; i < 2; ++i) {
			this.handSprites[i] = new Button();
		}
		
		this.gameData = gameData;
		this.gameStats = global;
		this.saveManager = battle;
	}

	// フェーズ設定
	private void setPhase(int newPhase) {
		// Each case runs once, on entry; the phase's per-frame work lives in update and draw,
		// which switch on the same value.
		phase = newPhase;

		switch (phase) {
		case EVENT_CHARA_SELECT:
			this.resetScoreBoard();
			break;
		case EVENT_PLAYER_KETTEI:
			this.setupRound();
			break;
		case EVENT_MESSAGE_NEXT_DIALOG:
			this.resetBattle();
			break;
		case EVENT_PLAYER_ENTER_FADE:
			this.startFadeOut();
			break;
		case EVENT_PLAYER_FADE:
			this.endRound();
			break;
		case EVENT_RETURN:
			this.startRoundClose();
			break;
		case EVENT_RETURN2:
			this.setupEnemyLine();
			break;
		case EVENT_ENEMY_SELECT:
			this.advanceRound();
			break;
		case EVENT_ENEMY_KETTEI:
			this.startBossIntro();
			break;
		case EVENT_BOSS_FLASH:
			this.startEnding();
			break;
		case EVENT_EBDING_BEGIN:
			this.loadText();
			break;
		case EVENT_EBDING_TEXTINIT:
			this.startResultFadeIn();
			break;
		case EVENT_ENDING_TESTINIT:
			this.resetTimer();
			break;
		case EVENT_RESULT_TALLY:
			this.startResultFadeOut();
			break;
		}
	}

	// input processing
	private void processPlayerInput(SceneHolder state) {
		this.scoreBoard.update(state);

		// キャラ決定判定
		if (scoreBoard.getSubPhase() == 1) {
			// 前の画面に戻る
			getManager().setScene(2);
		} else if (scoreBoard.getSubPhase() == 2) {
			// Subphase 2 means a character was confirmed; setupRound reads that choice back from
			// the board.
			this.setPhase(EVENT_PLAYER_KETTEI);
		}
	}

	private void drawScoreBoard(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();
		g.drawTexture(texture.getImage(158), 0, 0);
		this.scoreBoard.draw(g);
	}

	/**
	 * Clears any previous choice and unlocks input so the board accepts a new selection.
	 */
	private void resetScoreBoard() {
		this.scoreBoard.reselect();
		this.scoreBoard.setInputLocked(false);
	}

	// メッセージ更新
	private void updateTextScroll(SceneHolder holder) {
		TouchInput state = holder.getState();

		// フレーム
		if (this.charIndex < this.textLength) {
			// One character every 2 frames, with sound 10 played for each.
			this.frameCounter++;
			if (this.frameCounter >= 2) {
				this.frameCounter = 0;
				this.charIndex++;
				
				// メッセージを進めた音を鳴らす
				this.getContext().getSoundManager().switchSound(10);
			}
		}
		
		// 台詞のトリガーを検知
		if (state.getPointerState(0) == 3) {
			// A tap during the reveal shows the whole line; a tap on a full line loads the next
			// script entry, and an 'E' entry there ends the dialogue.
			if (this.charIndex < this.textLength) {
				this.charIndex = this.textLength;
			} else {
				this.textIndex++;
				this.loadStageText();
			}
		}

		// 表示行を更新
		this.updateTextLines();

		// handSprites[0] skips the rest of the dialogue; both characters are reset to full alpha
		// because the dialogue dims the silent one to 100.
		if (this.handSprites[0].resolveState(state) == 3) {
			this.setPhase(EVENT_PLAYER_ENTER_FADE);
			
			// 画像を初期化
			playerChara.setAlpha(255);
			effectLayer.setAlpha(255);
		}
	}

	private void drawPlayerChara(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();
		
		g.drawTexture(texture.getImage(158), 0, 0);
		playerChara.draw(g);
		this.effectLayer.draw(g);
		
		// The button follows tableLayer, whose reelIn animation brings it down from above the
		// screen.
		Point2 spritePos = this.tableLayer.getAbsolutePosition();
		this.handSprites[0].setPosition(spritePos.x, spritePos.y);
		this.handSprites[0].draw(g);
	}

	// 相手を決める
	private void handleRoundInput(SceneHolder state) {
		this.scoreBoard.update(state);
		// Unlike character selection, subphase 1 is ignored here, so there is no way back out of
		// opponent selection.
		if (this.scoreBoard.getSubPhase() == 2) {
			this.setPhase(EVENT_ENEMY_SELECT);
		}
	}

	private void drawTextLines(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		g.drawTexture(texture.getImage(158), 0, 0);
		this.playerChara.draw(g);
		this.effectLayer.draw(g);
		this.enemyChara.draw(g);

		// text_lines
		Point2 imagePosition = enemyChara.getAbsolutePosition();
		// Text origin and line spacing come from entry 514 and are relative to the box node, so
		// the text moves with it between the player-side and boss-side positions.
		Point2 textOffset = resConfig.getPoint(514);
		int lineHeight = resConfig.getHeight(514);
		g.setColorBytes(250, 250, 250);
		for (int i = 0; i < this.lineCount; ++i) {
			if (this.lineTexts[i] != null) {
				g.drawString(lineTexts[i], imagePosition.x + textOffset.x, imagePosition.y + textOffset.y + lineHeight * i);
			}
		}
		
		// 名前
		this.nameLayer.draw(g);
		
		g.setColorBytes(250, 250, 250);
		
		Point2 name_pos = this.nameLayer.getAbsolutePosition();
		// Centers the name in its plate; a 200-pixel plate and an 80-pixel name give an offset of
		// 60.
		int x = name_pos.x + (this.nameLayer.getDisplaySize().width - g.getFont().measureText(this.displayName)) / 2;
		int y = name_pos.y + (this.nameLayer.getDisplaySize().height - g.getFont().getLineHeight()) / 2;
		g.drawString(this.displayName, x, y);
		
		this.handSprites[0].draw(g);

		// The extra frame is shown only on stages 1 to 4, as loadStageText sets.
		if (this.enemyVisible) {
			Point2 frame_pos = resConfig.getPoint(61);
			g.drawTexture(texture.getImage(7), frame_pos.x, frame_pos.y);
		}
	}

	// イベント処理
	private void updateTimerInput(SceneHolder holder) {
		TouchInput state = holder.getState();

		// リザルトへスキップ
		if (state.getPointerState(0) == 3) {
			// Taps count only once 30 frames have passed since loadText; earlier taps are dropped,
			// not queued.
			if (this.charIndex >= 30) {
				this.setPhase(EVENT_EBDING_TEXTINIT);
			}
		}

		if (this.charIndex < 30) {
			this.charIndex++;
		}
	}

	// 対戦キャラの表示
	private void drawEnemyChara(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		g.drawTexture(texture.getImage(158), 0, 0);
		this.playerChara.draw(g);
		this.effectLayer.draw(g);
		
		Point2 spritePos = this.tableLayer.getAbsolutePosition();
		this.handSprites[0].setPosition(spritePos.x, spritePos.y);
		this.handSprites[0].draw(g);
	}

	// EVENT_PLAYER_KETTEI
	// 自分キャラの決定
	private void setupRound() {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		// The board gives two ids: getCurrentNormalId is used as the image id and getCurrentSlotId
		// as the character slot.
		int result = scoreBoard.getCurrentNormalId();
		charaIndex = scoreBoard.getCurrentSlotId();
		
		// プレイヤーキャラのネーム
		playerName = StringTable.getLabel(charaIndex);
		
		// プレイヤーキャラの移動
		Point2 charaPos = resConfig.getPoint(51);
		playerChara.setAnchor(0.5f, 0.5f);
		playerChara.setImage(texture.getImage(result));
		playerChara.setPosition(charaPos.x, charaPos.y);
		playerChara.setAnimation(this.playerKetteiFade);
		// The opponent name starts as label 5; advanceRound replaces it once an opponent is
		// picked.
		enemyName = StringTable.getLabel(5);
		Point2 enemyPos = resConfig.getPoint(511);
		
		// 対戦相手の移動
		enemyPos.x = 800 + texture.getImage(41).getWidth();
		effectLayer.setAnchor(0.5f, 0.5f);
		effectLayer.setImage(texture.getImage(41));
		effectLayer.setPosition(enemyPos.x, enemyPos.y);
		this.enemyKetteiFade.setDelay(10);
		effectLayer.setAnimation(this.enemyKetteiFade);
		
		Point2 tablePos = resConfig.getPoint(515);
		// The button layer is hidden above the top edge, and reelIn lowers it.
		tablePos.y = -handSprites[0].getSize().height;
		this.tableLayer.setPosition(tablePos.x, tablePos.y);
		
		this.reelIn.setDelay(10);
		this.tableLayer.setAnimation(reelIn);
	}

	// 終了
	private void updateResultInput(SceneHolder holder) {
		TouchInput state = holder.getState();
		
		// A tap skips the staggered reveal by jumping the timer to its 120 cap.
		if (state.getPointerState(0) == 3) {
			this.timer = 120;
		}

		if (this.timer >= 120) {
			// The continue button reacts only from 120, although drawScoreResults draws it from
			// 100.
			if (this.handSprites[1].resolveState(state) == 3) {
				int total = 0;
				for (int i = 0; i < 4; ++i) {
					total += gameStats.getScore(i);
				}
				this.resultPending = true;
			}
		}
		
		if (this.timer < 120) {
			++this.timer;
		}
		
		// The phase change goes through the flag and happens after the timer update of the same
		// frame.
		if (this.resultPending) {
			this.resultPending = false;
			this.setPhase(EVENT_RESULT_TALLY);
		}
	}

	// redraw
	private void drawResultBoard(Renderer2D g) {
		ImageBank texture = this.getContext().getTileAtlas();

		g.drawTexture(texture.getImage(158), 0, 0);
		this.inputState.draw(g);
	}
	
	/**
	 * Advances every node that setupRound animated; the player node's animation ends in
	 * onPlayerKetteiDone.
	 */
	private void stepAllLayers() {
		playerChara.stepAnimation();
		effectLayer.stepAnimation();
		tableLayer.stepAnimation();
	}
	
	private void drawRoundSelect(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		g.drawTexture(texture.getImage(158), 0, 0);
		this.scoreBoard.draw(g);
		
		Point2 frame_pos = resConfig.getPoint(61);
		g.drawTexture(texture.getImage(7), frame_pos.x, frame_pos.y);
	}

	private void onPlayerKetteiDone() {
		// The opening dialogue is stage 0; advanceRound raises it to 1 once the first opponent is
		// picked.
		this.stage = 0;
		this.setPhase(EVENT_MESSAGE_NEXT_DIALOG);
		
		// 対戦相手キャラの初期化
		this.scoreBoard.enableAllSlots();
	}
	
	private void drawEnemySelect(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();
		
		g.drawTexture(texture.getImage(158), 0, 0);
		this.playerChara.draw(g);
		this.effectLayer.draw(g);

		Point2 spritePos = this.tableLayer.getAbsolutePosition();
		this.handSprites[0].setPosition(spritePos.x, spritePos.y);
		this.handSprites[0].draw(g);
		
		Point2 point = resConfig.getPoint(61);
		g.drawTexture(texture.getImage(7), point.x, point.y);
	}

	// フェードレイヤー
	private void drawFadeLayer(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		g.drawTexture(texture.getImage(158), 0, 0);
		effectLayer.draw(g);
	}
	
	// エンディング画面
	private void drawEndingScreen(Renderer2D g) {
		ImageBank texture = this.getContext().getTileAtlas();
		g.drawTexture(texture.getImage(158), 0, 0);
		// Darkens the background with a near-black rectangle whose alpha endingFade raises.
		g.setColorBytes(10, 10, 10);
		g.fillRectAlpha(0, 0, 800, 440, endingLayer.getAlpha());
	}

	private void resetBattle() {
		// side goes back to 0, so a script whose first entry has no L or R marker sets no speaker
		// layout.
		side = 0;
		textIndex = 0;
		lineCount = 0;
		this.loadStageText();
	}

	private void drawTextBox(Renderer2D g) {
		int lineHeight = g.getFont().getLineHeight();

		// 背景
		g.setColorBytes(10, 10, 10);
		g.fillRect(0, 0, 800, 440);

		// テキスト 
		g.setColorBytes(250, 250, 250);
		// Starts two line heights above 220, the vertical center of the 440-pixel screen, so five
		// lines are centered on the third.
		int startY = 220 - lineHeight * 2;
		for (int i = 0; i < this.lineCount; ++i) {
			if (this.lineTexts[i] != null) {
				g.drawStringCentered(lineTexts[i], startY + i * lineHeight);
			}
		}
	}
	
	// message initialize
	private void loadStageText() {
		PositionTable resources = getContext().getResources();
		String nextText = "";
		char token = ' ';

		// Each script entry starts with a marker character and one more prefix character: L or R
		// picks the speaker, E ends the dialogue, and C is replaced by the per-character entry.
		charIndex = 0;
		lastCharIndex = 0;
		frameCounter = 0;

		// Cleared first; only stages 1 to 4 show the extra frame.
		this.enemyVisible = false;

		switch (stage) {
		case 0:
			nextText = DialogueScripts.openingScript[textIndex];
			token = nextText.charAt(0);
			// In the opening, C uses the board's current slot id, while stages 4 and 5 use
			// charaIndex.
			if (token == 'C') {
				int matchId = scoreBoard.getCurrentSlotId();
				nextText = DialogueScripts.openingByChara[matchId];
				token = nextText.charAt(0);
			}
			break;
		case 1:
		case 2:
		case 3:
			// variant must be 0 to 14, as setupCharaFade assigns; slot-5 pairings never reach this
			// switch because they occur only on stages 4 and 5.
			switch (variant) {
			case 0:
				nextText = DialogueScripts.variantScript0[textIndex];
				token = nextText.charAt(0);
				break;
			case 1:
				nextText = DialogueScripts.variantScript1[textIndex];
				token = nextText.charAt(0);
				break;
			case 2:
				nextText = DialogueScripts.variantScript2[textIndex];
				token = nextText.charAt(0);
				break;
			case 3:
				nextText = DialogueScripts.variantScript3[textIndex];
				token = nextText.charAt(0);
				break;
			case 4:
				nextText = DialogueScripts.variantScript4[textIndex];
				token = nextText.charAt(0);
				break;
			case 5:
				nextText = DialogueScripts.variantScript5[textIndex];
				token = nextText.charAt(0);
				break;
			case 6:
				nextText = DialogueScripts.variantScript6[textIndex];
				token = nextText.charAt(0);
				break;
			case 7:
				nextText = DialogueScripts.variantScript7[textIndex];
				token = nextText.charAt(0);
				break;
			case 8:
				nextText = DialogueScripts.variantScript8[textIndex];
				token = nextText.charAt(0);
				break;
			case 9:
				nextText = DialogueScripts.variantScript9[textIndex];
				token = nextText.charAt(0);
				break;
			case 10:
				nextText = DialogueScripts.variantScript10[textIndex];
				token = nextText.charAt(0);
				break;
			case 11:
				nextText = DialogueScripts.variantScript11[textIndex];
				token = nextText.charAt(0);
				break;
			case 12:
				nextText = DialogueScripts.variantScript12[textIndex];
				token = nextText.charAt(0);
				break;
			case 13:
				nextText = DialogueScripts.variantScript13[textIndex];
				token = nextText.charAt(0);
				break;
			case 14:
				nextText = DialogueScripts.variantScript14[textIndex];
				token = nextText.charAt(0);
				break;
			}
			this.enemyVisible = true;
			break;
		case 4:
			nextText = DialogueScripts.stage4Script[textIndex];
			token = nextText.charAt(0);
			if (token == 'C') {
				int matchId = charaIndex;
				nextText = DialogueScripts.stage4ByChara[matchId];
				token = nextText.charAt(0);
			}
			this.enemyVisible = true;
			break;
		case 5:
			nextText = DialogueScripts.stage5Script[textIndex];
			token = nextText.charAt(0);
			if (token == 'C') {
				int matchId = charaIndex;
				nextText = DialogueScripts.gameClearByChara[matchId];
				token = nextText.charAt(0);
			}
			break;
		}

		// flipped swaps the mapping: with variant 0, L is the player when slot 0 faces 3, and the
		// boss side when slot 3 faces 0.
		if (token == 'L') {
			if (!flipped) {
				side = SIDE_PLAYER;
			} else {
				side = SIDE_BOSS;
			}
		} else if (token == 'R') {
			if (!flipped) {
				side = SIDE_BOSS;
			} else {
				side = SIDE_PLAYER;
			}
		} else if (token == 'E') {
			// E ends the dialogue before any text is taken, so E entries need nothing after their
			// marker.
			this.setPhase(EVENT_PLAYER_ENTER_FADE);
			
			// 画像を初期化
			playerChara.setAlpha(255);
			effectLayer.setAlpha(255);
			return;
		}

		// Entries must have at least two characters, or substring throws here.
		currentText = nextText.substring(2, nextText.length());
		textLength = currentText.length();

		// Old lines are cleared; updateTextLines refills them as characters are revealed, so
		// nothing shows until charIndex is above 0.
		for (int i = 0; i < 5; ++i) {
			lineTexts[i] = null;
		}

		// The speaker is drawn at full alpha and the other character is dimmed to 100; the box
		// turns 180 degrees for the player side, and the name plate moves to the matching point.
		if (side == SIDE_PLAYER) {
			Point2 charPos = resources.getPoint(512);
			enemyChara.setPosition(charPos.x, charPos.y);
			enemyChara.setRotation(180f);
			
			Point2 namePos = resources.getPoint(516);
			nameLayer.setPosition(namePos.x, namePos.y);
			displayName = playerName;
			
			// 画像
			playerChara.setAlpha(255);
			effectLayer.setAlpha(100);
		} else if (side == SIDE_BOSS) {
			Point2 charPos = resources.getPoint(513);
			enemyChara.setPosition(charPos.x, charPos.y);
			enemyChara.setRotation(0);
			
			Point2 namePos = resources.getPoint(517);
			nameLayer.setPosition(namePos.x, namePos.y);
			displayName = enemyName;
			
			// 画像
			playerChara.setAlpha(100);
			effectLayer.setAlpha(255);
		}
	}
	
	private void drawResultLayer(Renderer2D g) {
		ImageBank texture = this.getContext().getTileAtlas();
		g.drawTexture(texture.getImage(158), 0, 0);
		this.resultLayer.draw(g);
	}

	// text_lines
	private void updateTextLines() {
		// Skips the rebuild when no new character has been revealed.
		if (charIndex <= 0 || charIndex == lastCharIndex) {
			return;
		}

		for (int i = 0; i < 5; ++i) {
			lineTexts[i] = null;
		}

		// line initialize
		lineCount = 0;
		int len = 0;
		int pos = 0;
		for (int i = 0; i < 5; ++i) {
			++lineCount;
			int nextLen;
			// Each newline already passed (len) extends the slice by one, so newlines take no
			// reveal time: for "ab\ncd" with charIndex 3 the lines are "ab" and "c".
			if (charIndex + len > textLength) {
				nextLen = textLength;
			} else {
				nextLen = charIndex + len;
			}

			// 文字列を切り取る
			String line = currentText.substring(pos, nextLen);
			int cr = line.indexOf('\n');
			if (cr == -1) {
				lineTexts[i] = line;
				break;
			} else {
				lineTexts[i] = line.substring(0, cr);
				++cr;
				pos += cr;
				++len;
				// When the reveal would reach the end, the line is marked fully shown so the next
				// tap advances; in the same example, charIndex 4 jumps to 5 and both full lines
				// show.
				if (charIndex + len >= textLength) {
					charIndex = textLength;
				}
			}
		}
		lastCharIndex = charIndex;
	}
	
	// リザルト画面
	private void drawScoreResults(Renderer2D g) {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		int lineHeight = resConfig.getHeight(519);

		g.drawTexture(texture.getImage(158), 0, 0);

		// 画面描写
		Point2 imgPos = resConfig.getPoint(518);
		g.drawTexture(texture.getImage(511), imgPos.x, imgPos.y);
		
		g.setColorBytes(10, 10, 10);

		// スコア表示

		if (timer >= 5) {
			String scoreText = String.format("１回戦 %08d点", gameStats.getScore(0));
			g.drawStringCentered(scoreText, lineHeight);
		}
		if (timer >= 20) {
			String scoreText = String.format("２回戦 %08d点", gameStats.getScore(1));
			g.drawStringCentered(scoreText, lineHeight * 2);
		}
		if (timer >= 40) {
			String scoreText = String.format("３回戦 %08d点", gameStats.getScore(2));
			g.drawStringCentered(scoreText, lineHeight * 3);
		}
		if (timer >= 60) {
			String scoreText = String.format("４回戦 %08d点", gameStats.getScore(3));
			g.drawStringCentered(scoreText, lineHeight * 4);
		}
		if (timer >= 80) {
			// 合計 total
			int total = 0;
			for (int i = 0; i < 4; ++i) {
				total += gameStats.getScore(i);
			}

			// 集計させる
			if (timer < 90) {
				// The total counts up over timer 80 to 89: a total of 40000 shows as 20000 at
				// timer 85.
				total = total * (timer - 80) / 10;
			}
			String scoreText = String.format("合計スコア %08d点", total);
			g.drawStringCentered(scoreText, lineHeight * 5);
		}

		// 画面の続きを表示
		if (timer >= 100) {
			handSprites[1].draw(g);
		}
	}

	// EVENT_PLAYER_ENTER_FADE
	private void startFadeOut() {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		Point2 playerPos = resConfig.getPoint(510);
		// Both characters leave the screen, the player past the left edge by its own width and the
		// opponent past the right edge; only the player's animation reports FadeOut.
		playerPos.x = -playerChara.getDisplaySize().width;
		battleFadeOut.start(10, playerPos.x, playerPos.y);
		battleFadeOut.setEasing(1);
		battleFadeOut.setListener(this, "FadeOut");
		playerChara.setAnimation(this.battleFadeOut);
		
		Point2 enemyPos = resConfig.getPoint(511);
		enemyPos.x = 800 + effectLayer.getDisplaySize().width;
		nextFadeOut.start(10, enemyPos.x, enemyPos.y);
		nextFadeOut.setEasing(1);
		effectLayer.setAnimation(this.nextFadeOut);
		
		Point2 tablePos = resConfig.getPoint(515);
		// The button layer is reset to its resting point before resultFadeOut lifts it above the
		// screen.
		this.tableLayer.setPosition(tablePos.x, tablePos.y);
		this.tableLayer.setAnimation(this.resultFadeOut);
	}

	private void stepBattleLayers() {
		playerChara.stepAnimation();
		effectLayer.stepAnimation();
		tableLayer.stepAnimation();
	}
    
	private void onFadeOutDone() {
		// 次のキャラクターを選択させる
		if (stage == 0) {
			// Stage 0 is the opening, so an opponent is picked next; stage 5 leads into the ending
			// instead of a match; any other stage goes to a match.
			this.setPhase(EVENT_RETURN2);
		} else if (stage == 5) {
			this.setPhase(EVENT_BOSS_FLASH);
		} else {
			this.setPhase(EVENT_PLAYER_FADE);
		}
	}

	// EVENT_PLAYER_FADE
	private void endRound() {
		// Plays the scroll transition backward; finishBattle waits for it to finish.
		this.inputState.startReverse();
		this.setHandled(false);
	}

	// EVENT_RETURN
	private void startRoundClose() {
		this.inputState.startForward();
		this.setHandled(true);
	}

	// finish battle
	private void finishBattle() {
		this.inputState.step();
		if (this.inputState.getState() == ScrollController.STATE_DONE) {
			ImageBank texture = this.getContext().getTileAtlas();

			// Progress is saved before leaving so restoreState can resume this stage when the
			// scene is entered again.
			this.saveGameState();
			
			// Hands both characters to the atlas and requests scene 8 through RoundStatus before
			// switching to scene 0.
			texture.setCharaIndices(charaIndex, resultCode);
			RoundStatus move = getContext().getRoundStatus();
			move.setKind(2);
			move.setNextScene(8);
			this.getManager().setScene(0);
		}
	}
	
	private void onRoundDone() {
		this.inputState.step();
		if (this.inputState.getState() == ScrollController.STATE_DONE) {
			if (this.isRetry) {
				this.setPhase(EVENT_EBDING_TEXTINIT);
			} else {
				// Stages 3 and 4 are followed by the fixed-opponent intro, stage 6 goes to the
				// epilogue, and other stages pick the next opponent.
				if (stage == 3 || stage == 4) {
					this.setPhase(EVENT_ENEMY_KETTEI);
				} else if (stage == 6) {
					this.setPhase(EVENT_EBDING_BEGIN);
				} else {
					this.setPhase(EVENT_RETURN2);
				}
			}
		}
	}
	
	/**
	 * Resumes a saved arcade run. getMatchResult 1 means the game came back from a battle. 2 means
	 * it came back from a retry. Any other value replays the stage that was saved.
	 */
	private void restoreState() {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();
		SaveManager saveManager = this.getContext().getSaveManager();

		// Slot 3 is loaded first so that gameStats holds the saved run before it is read.
		saveManager.load2(3);

		charaIndex = gameStats.getArcadePlayerChara();
		// プレイヤーキャラのネーム
		playerName = StringTable.getLabel(charaIndex);
		
		// Seven-entry image table indexed by charaIndex.
		int canvas_id = new int[] {31, 33, 35, 37, 39, 41, 43}[charaIndex];
		playerChara.setImage(texture.getImage(canvas_id));
		playerChara.setAnchor(0.5f, 0.5f);
		Point2 enemyPos = resConfig.getPoint(51);
		// Placed off the left edge so that playerNextFade can bring it in later.
		enemyPos.x = -playerChara.getDisplaySize().width;
		playerChara.setPosition(enemyPos.x, enemyPos.y);
		
		resultCode = gameStats.getArcadeCpuChara();
		enemyName = StringTable.getLabel(resultCode);
		stage = gameStats.getStage();

		for (int i = 0; i < 7; ++i) {
			this.scoreBoard.setSlotEnabled(i, gameStats.isActivityUnlocked(i));
		}

		if (gameStats.getMatchResult() == 1) {

			// Below stage 3, the player, the last opponent and one random slot are removed before
			// the next pick; for example, at stage 2, 3 < 4 holds and three slots are removed.
			if ((stage + 1) < 4) {
				this.scoreBoard.setSlotEnabled(charaIndex, false);
				this.scoreBoard.setSlotEnabled(resultCode, false);
				int randomSlot = this.scoreBoard.pickRandomSlotId();
				this.scoreBoard.setSlotEnabled(randomSlot, false);
			}
			
			this.isRetry = false;
			if (gameStats.isClearedFlag()) {
				if (stage == 3 || stage == 4) {
					this.setPhase(EVENT_ENEMY_KETTEI);
				} else if (stage == 6) {
					this.setPhase(EVENT_EBDING_BEGIN);
				} else {
					this.setPhase(EVENT_RETURN2);
				}
			} else {
				// Not cleared: EVENT_RETURN plays the transition, and its onRoundDone applies the
				// same stage branching as above.
				this.setPhase(EVENT_RETURN);
			}
		} else if (gameStats.getMatchResult() == 2) {
			// Both branches reach the result screen, either directly or through EVENT_RETURN,
			// whose onRoundDone sees isRetry.
			this.isRetry = true;
			if (gameStats.isClearedFlag()) {
				this.setPhase(EVENT_EBDING_TEXTINIT);
			} else {
				this.setPhase(EVENT_RETURN);
			}
		} else {
			this.isRetry = false;
			// advanceRound and startBossIntro each raise stage again, so stepping back one replays
			// the saved stage: a saved 2 becomes 1, then 2 after the next selection.
			if (stage > 0) {
				--stage;
			}
			
			if (stage == 3) {
				this.setPhase(EVENT_ENEMY_KETTEI);
			} else {
				this.setPhase(EVENT_RETURN2);
			}
		}
		this.getContext().getSoundManager().switchSound(0);
	}

	// EVENT_RETURN2
	// prepare_next_round
	private void setupEnemyLine() {
		PositionTable resConfig = this.getContext().getResources();

		// 対戦相手キャラを選択
		this.scoreBoard.setSlotLayout(charaIndex, 5);
		this.scoreBoard.setHasPlayer(true);
		this.scoreBoard.reselect();

		Point2 tablePos = resConfig.getPoint(515);
		// Hides the button layer above the screen; setupCharaFade lowers it again with reelIn.
		tablePos.y = -handSprites[0].getSize().height;
		this.tableLayer.setPosition(tablePos.x, tablePos.y);
	}

	// EVENT_ENEMY_SELECT
	private void advanceRound() {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = this.getContext().getTileAtlas();

		// The same two ids as in setupRound: the image id and the slot id.
		int result = scoreBoard.getCurrentNormalId();
		resultCode = scoreBoard.getCurrentSlotId();
		enemyName = StringTable.getLabel(resultCode);
		
		// 対戦相手キャラの移動
		Point2 enemyPos = resConfig.getPoint(51);
		effectLayer.setAnchor(0.5f, 0.5f);
		effectLayer.setImage(texture.getImage(result));
		// The opponent appears at point 51; setupCharaFade then animates it either off the bottom
		// or to its speaking position.
		effectLayer.setPosition(enemyPos.x, enemyPos.y);
		
		++this.stage;

		this.setupCharaFade();
	}

	// 対戦の組み合わせから台詞の種類と左右を決める
	private void setupCharaFade() {
		PositionTable resConfig = getContext().getResources();

		// Each variant is listed twice, once with flipped false and once with true; for example,
		// player 0 against 3 and player 3 against 0 both use variant 0.
		boolean assigned = false;
		// Pairings not listed here, and player slot 5 (which has no case), stay unassigned.
		switch (charaIndex) {
		case 0:
			if (resultCode == 3) {
				flipped = false;
				variant = 0;
				assigned = true;
			} else if (resultCode == 6) {
				flipped = false;
				variant = 1;
				assigned = true;
			} else if (resultCode == 1) {
				flipped = true;
				variant = 2;
				assigned = true;
			} else if (resultCode == 2) {
				flipped = true;
				variant = 4;
				assigned = true;
			} else if (resultCode == 4) {
				flipped = true;
				variant = 12;
				assigned = true;
			}
			break;
		case 1:
			if (resultCode == 0) {
				flipped = false;
				variant = 2;
				assigned = true;
			} else if (resultCode == 6) {
				flipped = false;
				variant = 3;
				assigned = true;
			} else if (resultCode == 2) {
				flipped = true;
				variant = 13;
				assigned = true;
			} else if (resultCode == 3) {
				flipped = true;
				variant = 7;
				assigned = true;
			} else if (resultCode == 4) {
				flipped = true;
				variant = 9;
				assigned = true;
			}
			break;
		case 2:
			if (resultCode == 0) {
				flipped = false;
				variant = 4;
				assigned = true;
			} else if (resultCode == 4) {
				flipped = false;
				variant = 5;
				assigned = true;
			} else if (resultCode == 1) {
				flipped = false;
				variant = 13;
				assigned = true;
			} else if (resultCode == 3) {
				flipped = true;
				variant = 6;
				assigned = true;
			} else if (resultCode == 6) {
				flipped = true;
				variant = 11;
				assigned = true;
			}
			break;
		case 3:
			if (resultCode == 2) {
				flipped = false;
				variant = 6;
				assigned = true;
			} else if (resultCode == 1) {
				flipped = false;
				variant = 7;
				assigned = true;
			} else if (resultCode == 0) {
				flipped = true;
				variant = 0;
				assigned = true;
			} else if (resultCode == 4) {
				flipped = true;
				variant = 8;
				assigned = true;
			} else if (resultCode == 6) {
				flipped = true;
				variant = 14;
				assigned = true;
			}
			break;
		case 4:
			if (resultCode == 3) {
				flipped = false;
				variant = 8;
				assigned = true;
			} else if (resultCode == 1) {
				flipped = false;
				variant = 9;
				assigned = true;
			} else if (resultCode == 0) {
				flipped = false;
				variant = 12;
				assigned = true;
			} else if (resultCode == 2) {
				flipped = true;
				variant = 5;
				assigned = true;
			} else if (resultCode == 6) {
				flipped = true;
				variant = 10;
				assigned = true;
			}
			break;
		case 6:
			if (resultCode == 4) {
				flipped = false;
				variant = 10;
				assigned = true;
			} else if (resultCode == 2) {
				flipped = false;
				variant = 11;
				assigned = true;
			} else if (resultCode == 3) {
				flipped = false;
				variant = 14;
				assigned = true;
			} else if (resultCode == 0) {
				flipped = true;
				variant = 1;
				assigned = true;
			} else if (resultCode == 1) {
				flipped = true;
				variant = 3;
				assigned = true;
			}
			break;
		default:
			break;
		}
		
		// Slot 5 always has dialogue; variant is left as it was, since stages 4 and 5 do not read
		// it.
		if (resultCode == 5) {
			flipped = false;
			assigned = true;
		}
		
		// No dialogue: the opponent drops below the screen, and onEnemyFadeOutDone starts the
		// match.
		if (!assigned) {
			Point2 enemyPos = resConfig.getPoint(51);
			enemyPos.y = 440 + this.effectLayer.getDisplaySize().height / 2;
			enemyKetteiFades[0].start(10, enemyPos.x, enemyPos.y);
			enemyKetteiFades[0].setEasing(1);
			enemyKetteiFades[0].setListener(this, "EnemyCharaKetteiFadeOut");
			enemyKetteiFades[0].setDelay(10);
			effectLayer.setAnimation(this.enemyKetteiFades[0]);
		} else {
			// Dialogue: the opponent moves to its speaking point, the player re-enters from the
			// left, the button layer drops in with no delay, and onEnemyNextEvent starts the
			// conversation.
			Point2 enemyPos = resConfig.getPoint(511);
			enemyKetteiFades[1].start(10, enemyPos.x, enemyPos.y);
			enemyKetteiFades[1].setEasing(2);
			enemyKetteiFades[1].setListener(this, "EnemyCharaKetteiNextEvent");
			effectLayer.setAnimation(this.enemyKetteiFades[1]);
			
			Point2 playerPos = resConfig.getPoint(510);
			playerPos.x = -this.playerChara.getDisplaySize().width;
			playerChara.setPosition(playerPos.x, playerPos.y);
			playerChara.setAnimation(this.playerNextFade);
			
			Point2 tablePos = resConfig.getPoint(515);
			tablePos.y = -this.handSprites[0].getSize().height;
			this.tableLayer.setPosition(tablePos.x, tablePos.y);
			
			this.reelIn.setDelay(0);
			this.tableLayer.setAnimation(this.reelIn);
		}
	}

	private void stepEnemyLayers() {
		playerChara.stepAnimation();
		effectLayer.stepAnimation();
		tableLayer.stepAnimation();
	}
	
	/**
	 * Save written before the battle. matchResult is reset to 0, and locked is set so onEnter
	 * resumes instead of restarting. Slot 7 is saved after payPenalty.
	 */
	private void saveGameState() {
		// ゲームをセーブする
		SaveManager saveManager = this.getContext().getSaveManager();
		gameStats.setMatchResult(0);
		gameStats.setArcadePlayerChara(charaIndex);
		gameStats.setArcadeCpuChara(resultCode);
		gameStats.setStage(stage);
		gameStats.setBeginning(false);
		gameStats.setClearedFlag(false);
		gameStats.setLocked(true);
		// Board slot availability is saved so that restoreState can rebuild it.
		for (int i = 0; i < 7; ++i) {
			gameStats.setActivityUnlocked(i, this.scoreBoard.isSlotEnabled(i));
		}
		saveManager.save2(3);

		this.saveManager.payPenalty();
		saveManager.save2(7);
	}
	
	@Override
	public void onEnter() {
		PositionTable resConfig = this.getContext().getResources();
		ImageBank texture = getContext().getTileAtlas();

		// Per-run counters are reset; resultPending is static and may still hold a value from an
		// earlier visit.
		stage = 0;
		textIndex = 0;
		this.isRetry = false;
		this.resultPending = false;
		this.enemyVisible = false;
		
		// Each animation is configured once here with its point and listener name, and the phase
		// handlers attach it later; listener names must match the strings tested in onEnd.
		Point2 playerPos1 = resConfig.getPoint(510);
		playerKetteiFade.start(10, playerPos1.x, playerPos1.y);
		playerKetteiFade.setDelay(10);
		playerKetteiFade.setEasing(2);
		playerKetteiFade.setListener(this, "PlayerCharaKettei");
		
		Point2 playerPos2 = resConfig.getPoint(510);
		playerNextFade.start(10, playerPos2.x, playerPos2.y);
		playerNextFade.setEasing(2);
		
		Point2 enemyPos2 = resConfig.getPoint(511);
		enemyKetteiFade.start(10, enemyPos2.x, enemyPos2.y);
		enemyKetteiFade.setEasing(2);
		
		enemyChara.setImage(texture.getImage(61));
		enemyChara.setAnchor(0.5f, 0.5f);
		
		nameLayer.setImage(texture.getImage(27));
		
		this.handSprites[0].setNormalImage(texture.getImage(1));
		this.handSprites[0].setPressedImage(texture.getImage(2));
		
		this.handSprites[1].setNormalImage(texture.getImage(505));
		this.handSprites[1].setPressedImage(texture.getImage(506));
		Point2 playerPos7 = resConfig.getPoint(520);
		this.handSprites[1].setPosition(playerPos7.x, playerPos7.y);
		
		Point2 tablePos8 = resConfig.getPoint(515);
		this.reelIn.start(10, tablePos8.x, tablePos8.y);
		this.reelIn.setEasing(2);
		
		Point2 tablePos9 = resConfig.getPoint(515);
		tablePos9.y = -this.handSprites[0].getSize().height;
		this.resultFadeOut.start(10, tablePos9.x, tablePos9.y);
		this.resultFadeOut.setEasing(1);
		
		this.resultLayer.setImage(texture.getImage(511));
		
		Point2 resultPos = resConfig.getPoint(518);
		this.resultFadeIn.start(10, resultPos.x, resultPos.y);
		this.resultFadeIn.setEasing(2);
		this.resultFadeIn.setListener(this, "ResultFadeIn");
		
		// resultPos is reused: resultFadeIn already took the point's values, so setting x to 800
		// affects only resultFadeOutLayer.
		resultPos.x = 800;
		this.resultFadeOutLayer.start(10, resultPos.x, resultPos.y);
		this.resultFadeOutLayer.setEasing(1);
		this.resultFadeOutLayer.setListener(this, "ResultFadeOut");
		
		this.endingFade.start(20, 255);
		this.endingFade.setListener(this, "EndingFadeIn");
		this.endingLayer.setAnimation(this.endingFade);
		
		//------------------------------
		// 初期化
		scoreBoard.init(resConfig, texture, 1, saveManager);
		// 対戦相手キャラの初期化
		scoreBoard.setSlotLayout(5, 6);
		
		inputState.start(texture.getImage(512), resConfig);
		
		// saveGameState sets the locked flag and startResultFadeOut clears it, so a run is resumed
		// only after leaving for a match.
		if (gameStats.isBeginning() || !gameStats.isLocked()) {
			// ゲーム初期化
			for (int i = 0; i < 4; ++i) {
				gameStats.setScore(i, 0);
			}
			
			// 初期選択画面へ
			this.setPhase(EVENT_CHARA_SELECT);
		} else {
			// セーブされたゲームを復元
			this.restoreState();
		}
	}
	
	@Override
	public void onStart(Node node, String anim) {
	}

	@Override
	public void update(SceneHolder holder) {
		// Per-frame work for the current phase; phases that wait on an animation only step their
		// nodes until onEnd fires.
		switch (phase) {
		case EVENT_CHARA_SELECT:
			this.processPlayerInput(holder);
			break;
		case EVENT_PLAYER_KETTEI:
			this.stepAllLayers();
			break;
		case EVENT_MESSAGE_NEXT_DIALOG:
			this.updateTextScroll(holder);
			break;
		case EVENT_PLAYER_ENTER_FADE:
			this.stepBattleLayers();
			break;
		case EVENT_PLAYER_FADE:
			this.finishBattle();
			break;
		case EVENT_RETURN:
			this.onRoundDone();
			break;
		case EVENT_RETURN2:
			this.handleRoundInput(holder);
			break;
		case EVENT_ENEMY_SELECT:
			this.stepEnemyLayers();
			break;
		case EVENT_ENEMY_KETTEI:
			this.stepEffects();
			break;
		case EVENT_BOSS_FLASH:
			this.stepEndingLayer();
			break;
		case EVENT_EBDING_BEGIN:
			this.updateTimerInput(holder);
			break;
		case EVENT_EBDING_TEXTINIT:
			this.stepResultLayer();
			break;
		case EVENT_ENDING_TESTINIT:
			this.updateResultInput(holder);
			break;
		case EVENT_RESULT_TALLY:
			this.endResultLayer();
			break;
		}
	}

	@Override
	public void draw(Renderer2D g) {
		// EVENT_PLAYER_FADE and EVENT_RETURN share a screen because both show only the scroll
		// transition.
		switch (phase) {
		case EVENT_CHARA_SELECT:
			this.drawScoreBoard(g);
			break;
		case EVENT_PLAYER_KETTEI:
			this.drawPlayerChara(g);
			break;
		case EVENT_MESSAGE_NEXT_DIALOG:
			this.drawTextLines(g);
			break;
		case EVENT_PLAYER_ENTER_FADE:
			this.drawEnemyChara(g);
			break;
		case EVENT_PLAYER_FADE:
		case EVENT_RETURN:
			this.drawResultBoard(g);
			break;
		case EVENT_RETURN2:
			this.drawRoundSelect(g);
			break;
		case EVENT_ENEMY_SELECT:
			this.drawEnemySelect(g);
			break;
		case EVENT_ENEMY_KETTEI:
			this.drawFadeLayer(g);
			break;
		case EVENT_BOSS_FLASH:
			this.drawEndingScreen(g);
			break;
		case EVENT_EBDING_BEGIN:
			this.drawTextBox(g);
			break;
		case EVENT_EBDING_TEXTINIT:
			this.drawResultLayer(g);
			break;
		case EVENT_ENDING_TESTINIT:
			this.drawScoreResults(g);
			break;
		case EVENT_RESULT_TALLY:
			this.drawResultFadeOut(g);
			break;
		}
	}
	
	public void setHandled(boolean handled) {
	}

	@Override
	public void onExit() {
		// Releases the images set by onEnter and the phase handlers; they are set again on the
		// next visit.
		scoreBoard.clearImages();
		playerChara.clearImage();
		effectLayer.clearImage();
		enemyChara.clearImage();
		nameLayer.clearImage();
		resultLayer.clearImage();
		for (int i = 0; i < 2; ++i) {
			handSprites[i].clearImages();
		}
	}
	
	@Override
	public void onEnd(Node node, String anim) {
		// Dispatches on the name passed to setListener; ResultFadeOut leaves the scene.
		if (anim.equals("PlayerCharaKettei")) {
			this.onPlayerKetteiDone();
		} else if (anim.equals("FadeOut")) {
			this.onFadeOutDone();
		} else if (anim.equals("EnemyCharaKetteiFadeOut")) {
			this.onEnemyFadeOutDone();
		} else if (anim.equals("EnemyCharaKetteiNextEvent")) {
			this.onEnemyNextEvent();
		} else if (anim.equals("BossFadeIn")) {
			this.onBossFadeInDone();
		} else if (anim.equals("ResultFadeIn")) {
			this.onResultFadeInDone();
		} else if (anim.equals("ResultFadeOut")) {
			this.goToNextScreen();
		} else if (anim.equals("EndingFadeIn")) {
			this.onEndingFadeInDone();
		}
	}

	// EVENT_RESULT_TALLY
	private void drawResultFadeOut(Renderer2D g) {
		g.drawTexture(this.getContext().getTileAtlas().getImage(158), 0, 0);
		this.resultLayer.draw(g);
	}

	/**
	 * True while loadStageText is on stages 1 to 4; drawTextLines then adds frame image 7.
	 */
	private boolean enemyVisible;

	// constant
	private static final int EVENT_CHARA_SELECT = 0;
	private static final int EVENT_PLAYER_KETTEI = 1;
	private static final int EVENT_MESSAGE_NEXT_DIALOG = 2;
	private static final int EVENT_PLAYER_ENTER_FADE = 3;
	private static final int EVENT_PLAYER_FADE = 4;
	private static final int EVENT_RETURN = 5;
	private static final int EVENT_RETURN2 = 6;
	private static final int EVENT_ENEMY_SELECT = 7;
	private static final int EVENT_ENEMY_KETTEI = 8;
	private static final int EVENT_BOSS_FLASH = 9;
	private static final int EVENT_EBDING_BEGIN = 10;
	private static final int EVENT_EBDING_TEXTINIT = 11;
	private static final int EVENT_ENDING_TESTINIT = 12;
	private static final int EVENT_RESULT_TALLY = 13;
	/**
	 * Values of side; 0, as set by resetBattle, means no speaker layout yet.
	 */
	private static final int SIDE_PLAYER = 1;
	private static final int SIDE_BOSS = 2;
}
