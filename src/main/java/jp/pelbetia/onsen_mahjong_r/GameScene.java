/*
 * Runs a screen with a character carousel, a start button riding on a sliding board, a nine-row
 * settings menu and a choice panel that edits one GameSettings value at a time. The phase field
 * drives it: update steps animations or polls taps for the current phase, draw renders the same
 * frame, and animation ends arriving in onEnd move it to the next phase. onEnter must run first,
 * since it sets up buttons, animations and carousel data and then enters phase 0. A menu tap sets
 * selectedIndex, categories2 and enabled, which the panel's label refresh, layout, tap handling
 * and slide-out then read.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.ShapeNode;
import jp.peldanex.scene.SpriteNode;
import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.raltator.Button;

/**
 * ゲーム画面。
 * 盤面スライドイン／フェード切替／設定パネル（選択肢）パネルを持つ。
 */
public class GameScene extends Scene implements AnimationListener {

	/**
	 * Current phase as listed in the phase comment below; only enterPhase writes it, phase 3 is
	 * never entered, and both update and draw do nothing for values outside 0, 1, 2, 4, 5 and 6.
	 */
	private int phase;
	/**
	 * The settings object passed to the constructor; drawFrame and refreshOptionLabels read it and
	 * handleOptionTap writes it.
	 */
	private GameSettings actions;
	/**
	 * Carousel arrays loaded from StageScene in onEnter: characterIndex maps a carousel position
	 * to the entry checked in slotEnabled, while normalImages and grayImages are indexed by the
	 * carousel position directly.
	 */
	private int[] characterIndex;
	private int[] normalImages;
	private int[] grayImages;
	private boolean[] slotEnabled;

	/**
	 * Carousel sprites: 0 is the centre, 1 and 2 the next two positions, 5 and 4 the previous two;
	 * 3 is kept fully transparent and is never drawn.
	 */
	private SpriteNode[] sprites = new SpriteNode[6];
	/**
	 * Which setting row (0 to 8) the option panel edits; it picks both the
	 * GameSettings getter/setter pair and the label table passed to GameRules.getChoiceLabel.
	 */
	private int selectedIndex;
	/**
	 * Carousel position shown by the centre sprite; its neighbours wrap around characterCount.
	 */
	private int category0Index;
	private int characterCount;
	/**
	 * Number of choice buttons, counted from buttons[10], that the open panel uses; handleMenuTap
	 * sets it per menu row and onSettingsFadeOut resets it to 0, which makes the choice-button
	 * loop in drawFrame run zero times.
	 */
	private int categories2;
	/**
	 * Button roles: 0 is the start button, 1 to 9 the settings menu rows, 10 to 19 the panel
	 * choices and 20 the hidden back button on the panel.
	 */
	private Button[] buttons = new Button[21];
	/**
	 * When true the panel slides in with compactOptionSlideIn toward point 74, otherwise with
	 * optionSlideIn toward point 72; only the second menu row, the one with ten choices, sets it
	 * false, and startSettingsSlideOut starts the panel from the matching point.
	 */
	private boolean enabled;
	private RiseAnimator riseAnimator = new RiseAnimator();
	/**
	 * Set to 3 only by the start button; onFadeOut changes scene only on that value, so the board
	 * slide-out reused for the settings panel, which also ends with "FadeOut", leaves the scene
	 * alone while this is still 0.
	 */
	private int textIndex;
	private ShapeNode boardNode = new ShapeNode();
	/**
	 * Each node has a SlideIn/SlideOut pair configured in onEnter with mirrored coordinates, and
	 * each start method first moves the node to the coordinates used by the opposite animation.
	 */
	private LineAnimation boardSlideIn = new LineAnimation();
	private LineAnimation boardSlideOut = new LineAnimation();
	private ShapeNode menuNode = new ShapeNode();
	private LineAnimation menuSlideIn = new LineAnimation();
	private LineAnimation menuSlideOut = new LineAnimation();
	private ShapeNode optionNode = new ShapeNode();
	private LineAnimation optionSlideIn = new LineAnimation();
	private LineAnimation compactOptionSlideIn = new LineAnimation();
	private LineAnimation optionSlideOut = new LineAnimation();

	/**
	 * Creates all 21 buttons and 6 sprites up front so later code can index them freely; images
	 * and positions are assigned only in onEnter.
	 */
	public GameScene(GameController controller, SceneHolder sceneManager, GameContext gameContext, GameSettings game) {
		super(controller, sceneManager, gameContext);
		this.actions = game;

		for (int i = 0; i < 21; i++)
			buttons[i] = new Button();
		for (int i = 0; i < 6; i++)
			sprites[i] = new SpriteNode();
	}

	// phase: 0=盤面スライドイン中 1=盤面スライドアウト中 2=メニュー入力待ち
	// 4=選択肢パネル表示中 5=選択肢パネル退出中 6=選択肢入力待ち

	private void enterPhase(int phase) {
		// Stores the phase before starting the matching animation; phases 2 and 6 only wait for
		// taps, so nothing is started for them.
		this.phase = phase;
		switch (this.phase) {
		case 0:
			startSlideIn();
			break;
		case 1:
			startSlideOut();
			break;
		case 4:
			startSettingsSlide();
			break;
		case 5:
			startSettingsSlideOut();
			break;
		}
	}

	/** onEnd("FadeIn") 相当 */
	private void onFadeIn() {
		enterPhase(2);
	}

	/** onEnd("FadeOut") 相当 */
	private void onFadeOut() {
		// Only textIndex 3, set by the start button, leaves for scene 3; any other value, such as
		// 0 when the board slid out for the settings panel, ignores the event.
		switch (textIndex) {
		case 3:
			getManager().setScene(3);
			break;
		}
	}

	/** onEnd("SettingWinFadeIn") 相当 */
	private void onSettingsFadeIn() {
		enterPhase(6);
	}

	/** onEnd("SettingWinFadeOut") 相当 */
	private void onSettingsFadeOut() {
		// Reached when optionSlideOut ends; clearing categories2 hides the choice buttons until
		// another row is tapped. boardSlideIn, started together with it, reports "FadeIn", which
		// also enters phase 2, so either end order leaves the scene in phase 2.
		enterPhase(2);
		categories2 = 0;
	}

	private void stepSlideIn() {
		// The menu animation has no listener, so leaving this phase depends on boardSlideIn
		// reporting "FadeIn".
		boardNode.stepAnimation();
		menuNode.stepAnimation();
	}

	private void handleMenuTap(SceneHolder sceneManager) {
		// Buttons are checked in index order and only the first whose resolveState returns 3 acts,
		// so at most one action runs per frame.
		TouchInput inputState = sceneManager.getState();
		if (buttons[0].resolveState(inputState) == 3) {
			// Remembered so onFadeOut knows the board slide-out came from the start button.
			textIndex = 3;
			enterPhase(1);
		} else if (buttons[1].resolveState(inputState) == 3) {
			// Each menu row sets three values: selectedIndex picks the setting (buttons[k] edits
			// setting k-1), categories2 its number of choices and enabled the panel animation;
			// buttons[2] gives setting 1 with 10 choices and is the only row using optionSlideIn.
			enabled = true;
			selectedIndex = 0;
			categories2 = 3;
			enterPhase(4);
		} else if (buttons[2].resolveState(inputState) == 3) {
			enabled = false;
			selectedIndex = 1;
			categories2 = 10;
			enterPhase(4);
		} else if (buttons[3].resolveState(inputState) == 3) {
			enabled = true;
			selectedIndex = 2;
			categories2 = 5;
			enterPhase(4);
		} else if (buttons[4].resolveState(inputState) == 3) {
			enabled = true;
			selectedIndex = 3;
			categories2 = 4;
			enterPhase(4);
		} else if (buttons[5].resolveState(inputState) == 3) {
			enabled = true;
			selectedIndex = 4;
			categories2 = 2;
			enterPhase(4);
		} else if (buttons[6].resolveState(inputState) == 3) {
			enabled = true;
			selectedIndex = 5;
			categories2 = 5;
			enterPhase(4);
		} else if (buttons[7].resolveState(inputState) == 3) {
			enabled = true;
			selectedIndex = 6;
			categories2 = 2;
			enterPhase(4);
		} else if (buttons[8].resolveState(inputState) == 3) {
			enabled = true;
			selectedIndex = 7;
			categories2 = 2;
			enterPhase(4);
		} else if (buttons[9].resolveState(inputState) == 3) {
			enabled = true;
			selectedIndex = 8;
			categories2 = 2;
			enterPhase(4);
		}
	}

	private void layoutTileSprites() {
		// Fills the five visible carousel sprites around category0Index; each shows the normal
		// image when slotEnabled[characterIndex[index]] is true and the gray one otherwise, but
		// its size is always taken from the normal image.
		PositionTable pointStore = getContext().getResources();
		ImageBank imageManager = getContext().getTileAtlas();
		int index = category0Index;
		sprites[0].setImage(imageManager.getImage(slotEnabled[characterIndex[index]] ? normalImages[index] : grayImages[index]));
		sprites[0].setAnchor(0.5f, 0.5f);
		int spriteW = imageManager.getImage(normalImages[index]).getWidth();
		int spriteH = imageManager.getImage(normalImages[index]).getHeight();
		Point2 point = pointStore.getPoint(51);
		sprites[0].setAlpha(255);
		sprites[0].setDisplaySize(spriteW, spriteH);
		sprites[0].setPosition(point.x, point.y);

		// Forward neighbour with wrap-around: with characterCount 5 and category0Index 4, sprites
		// 1 and 2 show positions 0 and 1.
		index = index + 1 < characterCount ? index + 1 : 0;
		sprites[1].setImage(imageManager.getImage(slotEnabled[characterIndex[index]] ? normalImages[index] : grayImages[index]));
		sprites[1].setAnchor(0.5f, 0.5f);
		// Scaled to 84 percent and truncated by the int cast: a 200 by 150 image gives 168 by 126.
		spriteW = (int) (imageManager.getImage(normalImages[index]).getWidth() * 0.84d);
		spriteH = (int) (imageManager.getImage(normalImages[index]).getHeight() * 0.84d);
		point = pointStore.getPoint(52);
		// Alpha drops with distance from the centre: 255 in the middle, 153 for the direct
		// neighbours, 76 for the outer pair.
		sprites[1].setAlpha(153);
		sprites[1].setDisplaySize(spriteW, spriteH);
		sprites[1].setPosition(point.x, point.y);

		index = index + 1 < characterCount ? index + 1 : 0;
		sprites[2].setImage(imageManager.getImage(slotEnabled[characterIndex[index]] ? normalImages[index] : grayImages[index]));
		sprites[2].setAnchor(0.5f, 0.5f);
		spriteW = (int) (imageManager.getImage(normalImages[index]).getWidth() * 0.68d);
		spriteH = (int) (imageManager.getImage(normalImages[index]).getHeight() * 0.68d);
		point = pointStore.getPoint(53);
		sprites[2].setAlpha(76);
		sprites[2].setDisplaySize(spriteW, spriteH);
		sprites[2].setPosition(point.x, point.y);

		// Starts again from the centre to walk backwards; with category0Index 0 and characterCount
		// 5, sprite 5 shows position 4 and sprite 4 position 3.
		index = category0Index;
		index = index - 1 >= 0 ? index - 1 : characterCount - 1;
		sprites[5].setImage(imageManager.getImage(slotEnabled[characterIndex[index]] ? normalImages[index] : grayImages[index]));
		sprites[5].setAnchor(0.5f, 0.5f);
		spriteW = (int) (imageManager.getImage(normalImages[index]).getWidth() * 0.84d);
		spriteH = (int) (imageManager.getImage(normalImages[index]).getHeight() * 0.84d);
		point = pointStore.getPoint(55);
		sprites[5].setAlpha(153);
		sprites[5].setDisplaySize(spriteW, spriteH);
		sprites[5].setPosition(point.x, point.y);

		index = index - 1 >= 0 ? index - 1 : characterCount - 1;
		sprites[4].setImage(imageManager.getImage(slotEnabled[characterIndex[index]] ? normalImages[index] : grayImages[index]));
		sprites[4].setAnchor(0.5f, 0.5f);
		spriteW = (int) (imageManager.getImage(normalImages[index]).getWidth() * 0.68d);
		spriteH = (int) (imageManager.getImage(normalImages[index]).getHeight() * 0.68d);
		point = pointStore.getPoint(54);
		sprites[4].setAlpha(76);
		sprites[4].setDisplaySize(spriteW, spriteH);
		sprites[4].setPosition(point.x, point.y);

		// Sprite 3 gets no image here and stays transparent.
		sprites[3].setAlpha(0);
	}

	private void startSlideIn() {
		PositionTable pointStore = getContext().getResources();
		ImageBank imageManager = getContext().getTileAtlas();
		// Places the board one image-0 width left of x 0 at the y of point 39, the coordinates
		// boardSlideOut is configured with; boardSlideIn later reports "FadeIn".
		int x = -imageManager.getImage(0).getWidth();
		int y = pointStore.getY(39);
		boardNode.setPosition(x, y);
		boardNode.setAnimation(boardSlideIn);

		// The menu texture is drawn at node x plus X(62), so this node x puts it at x 800; for
		// example X(62) 420 gives a node x of 380.
		int dx = 800 - pointStore.getX(62);
		menuNode.setPosition(dx, 0);
		menuNode.setAnimation(menuSlideIn);
	}

	private void startSlideOut() {
		PositionTable pointStore = getContext().getResources();
		ImageBank atlas = getContext().getTileAtlas();
		// The board starts at point 39, the position boardSlideIn is configured with; when
		// boardSlideOut ends, "FadeOut" reaches onFadeOut.
		Point2 pos = pointStore.getPoint(39);
		boardNode.setPosition(pos.x, pos.y);
		boardNode.setAnimation(boardSlideOut);

		menuNode.setPosition(0, 0);
		menuNode.setAnimation(menuSlideOut);
	}

	private void startSettingsSlide() {
		PositionTable pointStore = getContext().getResources();
		// Only the y of point 73 is used; the panel starts at x 800, the same x optionSlideOut is
		// configured with.
		Point2 point = pointStore.getPoint(73);
		optionNode.setPosition(800, point.y);
		if (enabled)
			optionNode.setAnimation(compactOptionSlideIn);
		else
			optionNode.setAnimation(optionSlideIn);

		// The board leaves while the panel enters; its "FadeOut" end is ignored because textIndex
		// is still 0 on this path.
		point = pointStore.getPoint(39);
		boardNode.setPosition(point.x, point.y);
		boardNode.setAnimation(boardSlideOut);

		// Labels are built here so the panel already shows them on its first drawn frame.
		refreshOptionLabels();
	}

	private void stepSettingsSlide() {
		boardNode.stepAnimation();
		optionNode.stepAnimation();
	}

	private void stepSlideOut() {
		boardNode.stepAnimation();
		menuNode.stepAnimation();
	}

	private void startSettingsSlideOut() {
		PositionTable pointStore = getContext().getResources();
		ImageBank imageManager = getContext().getTileAtlas();
		// The panel starts from the point its slide-in was configured with, chosen by the same
		// enabled flag.
		if (enabled) {
			Point2 point = pointStore.getPoint(74);
			optionNode.setPosition(point.x, point.y);
		} else {
			Point2 point = pointStore.getPoint(72);
			optionNode.setPosition(point.x, point.y);
		}
		// The board returns from off-screen left with boardSlideIn, whose "FadeIn" end also enters
		// phase 2.
		int x = -imageManager.getImage(0).getWidth();
		int y = pointStore.getY(39);
		boardNode.setPosition(x, y);
		boardNode.setAnimation(boardSlideIn);
		optionNode.setAnimation(optionSlideOut);
	}

	private void stepSettingsSlideOut() {
		boardNode.stepAnimation();
		optionNode.stepAnimation();
	}

	private void refreshOptionLabels() {
		int i = 0;
		int choice;

		// Resets all ten choice buttons, including those past categories2, so texts and disabled
		// states from the previous setting do not carry over.
		for (i = 0; i < 10; i++) {
			buttons[i + 10].setEnabled(true);
			buttons[i + 10].setText("");
			buttons[i + 10].setTextColor(255, 255, 255);
		}

		switch (selectedIndex) {
		case 0:
			// The current value disables its own button, so it must be 0 to 9; a value of 10 would
			// disable the back button buttons[20] and anything higher throws
			// ArrayIndexOutOfBoundsException.
			choice = actions.getGameLength();
			buttons[choice + 10].setEnabled(false);
			// Only the first categories2 buttons get a label from GameRules.getChoiceLabel using
			// the same row number as selectedIndex; the rest keep an empty text.
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(0, i));
			break;
		case 1:
			choice = actions.getPointPair();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(1, i));
			break;
		case 2:
			choice = actions.getUmaLevel();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(2, i));
			break;
		case 3:
			choice = actions.getWaremeRule();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(3, i));
			break;
		case 4:
			choice = actions.getKuiTanyao();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(4, i));
			break;
		case 5:
			choice = actions.getAkaCount();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(5, i));
			break;
		case 6:
			choice = actions.getYakitori();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(6, i));
			break;
		case 7:
			choice = actions.getAgariYame();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(7, i));
			break;
		case 8:
			choice = actions.getBonusEnabled();
			buttons[choice + 10].setEnabled(false);
			for (i = 0; i < categories2; i++)
				buttons[i + 10].setText(GameRules.getChoiceLabel(8, i));
			break;
		}
	}

	private void handleOptionTap(SceneHolder sceneManager) {
		TouchInput input = sceneManager.getState();
		// The back button starts the panel slide-out without changing the setting.
		if (buttons[20].resolveState(input) == 3)
			enterPhase(5);

		// Only the first categories2 choice buttons are checked, and the break makes the first
		// tapped one win.
		for (int i = 0; i < categories2; i++) {
			if (buttons[i + 10].resolveState(input) == 3) {
				// Re-enables every choice and disables the tapped one, the same marking
				// refreshOptionLabels gives the current value.
				for (int j = 0; j < 10; j++)
					buttons[j + 10].setEnabled(true);
				buttons[i + 10].setEnabled(false);
				// The choice index itself becomes the stored value, so setting values are
				// positions in the label table: tapping buttons[13] with selectedIndex 2 calls
				// setUmaLevel(3).
				switch (selectedIndex) {
				case 0:
					actions.setGameLength(i);
					break;
				case 1:
					actions.setPointPair(i);
					break;
				case 2:
					actions.setUmaLevel(i);
					break;
				case 3:
					actions.setWaremeRule(i);
					break;
				case 4:
					actions.setKuiTanyao(i);
					break;
				case 5:
					actions.setAkaCount(i);
					break;
				case 6:
					actions.setYakitori(i);
					break;
				case 7:
					actions.setAgariYame(i);
					break;
				case 8:
					actions.setBonusEnabled(i);
					break;
				}
				enterPhase(5);
				break;
			}
		}
	}

	@Override
	public void onEnter() {
		PositionTable pointStore = getContext().getResources();
		ImageBank imageManager = getContext().getTileAtlas();
		// Reset so a new visit does not inherit a start-button tap from an earlier one.
		textIndex = 0;
		// point has one entry, so the loop sets up only buttons[0]: position 39 and image 0 for
		// both states. This local enabled is an image-id table that hides the field of the same
		// name; its entries 1 and 2 give the choice buttons' normal and pressed/disabled images.
		int[] point = { 39 };
		int[] enabled = { 0, 213, 214 };

		for (int i = 0; i < point.length; ++i) {
			Point2 location = pointStore.getPoint(point[i]);
			buttons[i].setPosition(location.x, location.y);
			buttons[i].setNormalImage(imageManager.getImage(enabled[i]));
			buttons[i].setPressedImage(imageManager.getImage(enabled[i]));
		}
		// Menu rows get a fixed 347 by 77 size and no images; their look comes from texture 189
		// drawn in drawFrame.
		for (int i = 1; i < 10; ++i)
			buttons[i].setSize(347, 77);
		for (int i = 10; i < 20; ++i) {
			buttons[i].setNormalImage(imageManager.getImage(enabled[1]));
			buttons[i].setPressedImage(imageManager.getImage(enabled[2]));
			buttons[i].setDisabledImage(imageManager.getImage(enabled[2]));
		}
		// The back button is sized from entry 75 and set hidden; drawFrame positions it each frame
		// but never draws it.
		Rect rect = pointStore.getEntry(75);
		buttons[20].setSize(rect.width, rect.height);
		buttons[20].setHidden(true);
		rect = pointStore.getEntry(58);
		buttons[0].setOffsets(rect.x, rect.y, rect.width, rect.height);

		// boardSlideIn gets x 0 and the y of point 39 with easing 2 and reports "FadeIn";
		// boardSlideOut gets the off-screen coordinates used by startSlideIn, easing 1 and
		// "FadeOut".
		int y = pointStore.getY(39);
		boardSlideIn.start(10, 0, y);
		boardSlideIn.setEasing(2);
		boardSlideIn.setListener(this, "FadeIn");

		int x = -imageManager.getImage(0).getWidth();
		y = pointStore.getY(39);
		boardSlideOut.start(10, x, y);
		boardSlideOut.setEasing(1);
		boardSlideOut.setListener(this, "FadeOut");

		// The menu animations share the first argument 10 with the board animations but have no
		// listener; the board's callbacks drive the phase.
		menuSlideIn.start(10, 0, 0);
		menuSlideIn.setEasing(2);

		x = 800 - pointStore.getX(62);
		menuSlideOut.start(10, x, 0);
		menuSlideOut.setEasing(1);

		// Both panel slide-ins report "SettingWinFadeIn" and differ only in their coordinates,
		// point 72 or point 74.
		Point2 location = pointStore.getPoint(72);
		optionSlideIn.start(10, location.x, location.y);
		optionSlideIn.setEasing(2);
		optionSlideIn.setListener(this, "SettingWinFadeIn");

		location = pointStore.getPoint(74);
		compactOptionSlideIn.start(10, location.x, location.y);
		compactOptionSlideIn.setEasing(2);
		compactOptionSlideIn.setListener(this, "SettingWinFadeIn");

		location = pointStore.getPoint(73);
		// Parks the panel at x 800 before any slide-in, the coordinates optionSlideOut is
		// configured with.
		optionNode.setPosition(800, location.y);
		optionSlideOut.start(10, 800, location.y);
		optionSlideOut.setEasing(1);
		optionSlideOut.setListener(this, "SettingWinFadeOut");

		// Carousel data comes from StageScene's static getters and must be loaded before
		// layoutTileSprites indexes into it.
		this.category0Index = StageScene.getSelectedIndex();
		this.characterCount = StageScene.getCharacterCount();
		this.characterIndex = StageScene.getSlotIndexes();
		this.normalImages = StageScene.getNormalImageIds();
		this.grayImages = StageScene.getGrayImageIds();
		this.slotEnabled = StageScene.getSlotEnabled();
		layoutTileSprites();
		this.riseAnimator.loadImages(imageManager);

		// スライドイン開始
		enterPhase(0);
	}

	@Override
	public void onStart(Node node, String state) {
	}

	@Override
	public void update(SceneHolder sceneManager) {
		// Every phase except 0 also passes input to riseAnimator.
		switch (phase) {
		case 0:
			stepSlideIn();
			break;
		case 1:
			stepSlideOut();
			riseAnimator.handleInput(sceneManager);
			break;
		case 2:
			handleMenuTap(sceneManager);
			riseAnimator.handleInput(sceneManager);
			break;
		case 4:
			stepSettingsSlide();
			riseAnimator.handleInput(sceneManager);
			break;
		case 5:
			stepSettingsSlideOut();
			riseAnimator.handleInput(sceneManager);
			break;
		case 6:
			handleOptionTap(sceneManager);
			riseAnimator.handleInput(sceneManager);
			break;
		}
	}

	@Override
	public void draw(Renderer2D graphics) {
		// Every used phase draws the same frame plus the rise overlay; any other value draws
		// nothing.
		switch (phase) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
			drawFrame(graphics);
			riseAnimator.drawRise(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * 背景・スプライト・設定メニュー・選択肢パネルを描画する共通処理。
	 */
	private void drawFrame(Renderer2D g) {
		// ---------- 背景 ----------
		PositionTable pointStore = getContext().getResources();
		ImageBank imageManager = getContext().getTileAtlas();
		// Texture 158 is drawn at the origin first, under everything else.
		g.drawTexture(imageManager.getImage(158), 0, 0);

		// Drawn back to front: outer pair, then direct neighbours, then the centre on top.
		sprites[4].draw(g);
		sprites[2].draw(g);
		sprites[5].draw(g);
		sprites[1].draw(g);
		sprites[0].draw(g);

		// 開始ボタン（盤面位置に追従）
		Point2 boardPos = boardNode.getAbsolutePosition();
		// The start button is repositioned every frame from the board node so it moves with the
		// board; handleMenuTap sees the position set in the last drawn frame.
		buttons[0].setPosition(boardPos.x, boardPos.y);
		buttons[0].draw(g);

		// ---------- 設定メニュー ----------
		Point2 point = pointStore.getPoint(62);
		Point2 base = menuNode.getAbsolutePosition();
		// The menu's x follows menuNode while its y stays at the y of point 62.
		g.drawTexture(imageManager.getImage(189), base.x + point.x, point.y);

		// 各設定項目の現在値を右寄せで描画
		point = pointStore.getPoint(62);
		base = menuNode.getAbsolutePosition();
		buttons[1].setPosition(base.x + point.x, point.y);
		String label = GameRules.getChoiceLabel(0, actions.getGameLength());
		Point2 location = buttons[1].getPosition();
		// Point 71 is an offset from the row button: the label's right edge lands at location.x
		// plus its x, so a button at 400, an x of 330 and a 60-pixel label give textX 670.
		Point2 size = pointStore.getPoint(71);
		int textX = location.x + size.x - g.getFont().measureText(label);
		int textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(63);
		base = menuNode.getAbsolutePosition();
		buttons[2].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(1, actions.getPointPair());
		location = buttons[2].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(64);
		base = menuNode.getAbsolutePosition();
		buttons[3].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(2, actions.getUmaLevel());
		location = buttons[3].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(65);
		base = menuNode.getAbsolutePosition();
		buttons[4].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(3, actions.getWaremeRule());
		location = buttons[4].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(66);
		base = menuNode.getAbsolutePosition();
		buttons[5].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(4, actions.getKuiTanyao());
		location = buttons[5].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(67);
		base = menuNode.getAbsolutePosition();
		buttons[6].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(5, actions.getAkaCount());
		location = buttons[6].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(68);
		base = menuNode.getAbsolutePosition();
		buttons[7].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(6, actions.getYakitori());
		location = buttons[7].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(69);
		base = menuNode.getAbsolutePosition();
		buttons[8].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(7, actions.getAgariYame());
		location = buttons[8].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		point = pointStore.getPoint(70);
		base = menuNode.getAbsolutePosition();
		buttons[9].setPosition(base.x + point.x, point.y);
		label = GameRules.getChoiceLabel(8, actions.getBonusEnabled());
		location = buttons[9].getPosition();
		size = pointStore.getPoint(71);
		textX = location.x + size.x - g.getFont().measureText(label);
		textY = location.y + size.y;
		g.setColorBytes(250, 250, 250);
		g.drawString(label, textX, textY);

		// ---------- 選択肢パネル ----------
		location = optionNode.getAbsolutePosition();
		g.drawTexture(imageManager.getImage(212), location.x, location.y);

		// 戻るボタン（X はパネル追従、Y は固定）
		location.y = pointStore.getY(75);
		// location is the Point2 returned by getAbsolutePosition, and its y is overwritten in
		// place before use.
		buttons[20].setPosition(location.x, location.y);

		// 選択肢ボタンを 5 行ごとに列を分けて並べる
		Rect rect = pointStore.getEntry(76);
		Point2 origin = optionNode.getAbsolutePosition();
		for (int i = 0; i < categories2; i++) {
			// Column i / 5 and row i % 5: choice 7 lands one column width right and two row
			// heights down from the offsets of entry 76.
			buttons[i + 10].setPosition(origin.x + rect.x + rect.width * (i / 5), origin.y + rect.y + rect.height * (i % 5));
			buttons[i + 10].draw(g);
		}
	}

	@Override
	public void onExit() {
		// Drops images from all sprites and buttons; onEnter and layoutTileSprites assign those in
		// use again on the next visit.
		for (int i = 0; i < 6; i++)
			sprites[i].clearImage();
		for (int i = 0; i < 21; i++)
			buttons[i].clearImages();
	}

	@Override
	public void onEnd(Node node, String state) {
		// Dispatches animation ends by the names given to setListener in onEnter; other names are
		// ignored.
		if (state.equals("FadeIn")) {
			onFadeIn();
		} else if (state.equals("FadeOut")) {
			onFadeOut();
		} else if (state.equals("SettingWinFadeIn")) {
			onSettingsFadeIn();
		} else if (state.equals("SettingWinFadeOut")) {
			onSettingsFadeOut();
		}
	}
}
