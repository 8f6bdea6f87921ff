/*
 * Runs a character-selection screen as a seven-phase state machine that the caller drives through
 * update and draw once per frame. Characters sit on a carousel: the cursor slot is in the centre,
 * two smaller and fainter slots are on each side, and one hidden sprite slides in during a
 * rotation. setPhase stores the phase and runs its entry step, and animation-end callbacks routed
 * through onEnd move the phase on: header in leads to waiting for input, header out to characters
 * sinking, rotation end back to waiting, and rise-in to the roulette or the intro. init must run
 * before any layout call, because every sprite builder reads the position table and image bank it
 * stores. The caller polls getSubPhase, which stays 0 until the characters have left and then
 * holds the decision.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.RandomUtil;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.peldanex.scene.AnimationListener;
import jp.peldanex.scene.GroupAnimation;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.Node;
import jp.peldanex.scene.PointAnimation;
import jp.peldanex.scene.ShapeNode;
import jp.peldanex.scene.SpriteNode;
import jp.raltator.Button;

//============================================================
// Character selection screen
//============================================================
public class CharacterSelectScene implements AnimationListener {

	/**
	 * Atlas frame per carousel position, in the same order as SLOT_ORDER, so entry j of
	 * NORMAL_FRAMES, HIGHLIGHT_FRAMES and SLOT_ORDER all describe the same character.
	 */
	private static final int NORMAL_FRAMES[] =
		{ 37, 35, 33, 31, 39, 43, 41 };
	/**
	 * Alternate frame per position, shown when the slot's character is not enabled; display sizes
	 * are still measured from the NORMAL_FRAMES image, so both frames appear at the same size.
	 */
	private static final int HIGHLIGHT_FRAMES[] =
		{ 38, 36, 34, 32, 40, 44, 42 };
	/**
	 * Character ids in carousel order; it is a permutation of 0 to 6, so loops over it reach every
	 * entry of slotEnabled.
	 */
	private static final int SLOT_ORDER[] = { 3, 2, 1, 0, 4, 6, 5 };
	private PositionTable resources;
	private ImageBank atlas;
	private MahjongPointData playerData;
	/**
	 * Current state 0 to 6; it is changed only through setPhase, and update and draw switch on it.
	 */
	private int phase;
	/**
	 * Result read by the caller: 0 while the screen runs, then set to decision once the exit
	 * animation ends.
	 */
	private int subPhase;
	/**
	 * 1 after button 0, 2 after button 1 or when the roulette ends with hasPlayer set; it chooses
	 * which parts leave in enterFadeIn and enterSlotExit.
	 */
	private int decision;
	private int frameCount;
	/**
	 * In mode 1 the bottom bar stays and the name label stays visible while leaving, unless
	 * decision is 1.
	 */
	private int mode;
	private int excludedChara;
	/**
	 * Count of valid entries in slotIds, slotNormalIds and slotHighlightIds; every carousel
	 * wrap-around uses it, not 7.
	 */
	private int slotCount;
	private boolean inputLocked;
	private boolean hasPlayer;
	private Button[] buttons;
	/**
	 * 0 turns the carousel so the cursor advances by one, 1 turns it so the cursor goes back by
	 * one.
	 */
	private int direction;
	/**
	 * Index into the slot table, not a character id; getCurrentSlotId converts it.
	 */
	private int cursor;
	private boolean exiting;
	/**
	 * Indexed by character id 0 to 6, not by slot index.
	 */
	private boolean slotEnabled[];
	private RiseAnimator riseAnimator;
	/**
	 * Roles: 0 centre (point 51), 1 and 2 the next two slots (52, 53), 5 and 4 the previous two
	 * (55, 54), 3 the hidden sprite used only during a rotation.
	 */
	private SpriteNode[] sprites;
	/**
	 * Group index follows the order in which buildSlotAnimations builds the groups, which is not
	 * always the index of the sprite that receives the group.
	 */
	private GroupAnimation groupAnims[];
	private IntAnimation alphaAnims[];
	private LineAnimation[] moveAnims;
	private PointAnimation[] sizeAnims;
	/**
	 * Index 0 is the centre, 1 is point 52, 2 is 53, 3 is 55 and 4 is 54; sprite 3 has no fade
	 * animation.
	 */
	private LineAnimation fadeInAnims[];
	private LineAnimation fadeOutAnims[];
	private int slotNormalIds[];
	private int slotHighlightIds[];
	private int slotIds[];
	/**
	 * Its value is read through blinkNode's alpha and applied to the two arrow buttons.
	 */
	private IntAnimation blinkAnim;
	private ShapeNode blinkNode;
	private SpriteNode bottomSprite;
	private LineAnimation bottomInAnim;
	private LineAnimation bottomOutAnim;
	private ShapeNode panelNode;
	private LineAnimation panelInAnim;
	private LineAnimation panelOutAnim;
	/**
	 * buttons[0] is drawn at this node's animated position, so the button moves with the header.
	 */
	private ShapeNode headerNode;
	private LineAnimation headerInAnim;
	private LineAnimation headerOutAnim;

	//----------------------------------------
	// Allocates all nodes and animations
	//----------------------------------------
	public CharacterSelectScene() {
		// Array sizes fix the layout: four buttons, six carousel sprites (five visible plus the
		// incoming one), and five rise and sink animations for the visible sprites.
		buttons = new Button[4];
		direction = 0;
		cursor = 0;
		exiting = true;
		slotEnabled = new boolean[7];
		riseAnimator = new RiseAnimator();
		sprites = new SpriteNode[6];
		groupAnims = new GroupAnimation[6];
		alphaAnims = new IntAnimation[6];
		moveAnims = new LineAnimation[6];
		sizeAnims = new PointAnimation[6];
		fadeInAnims = new LineAnimation[5];
		fadeOutAnims = new LineAnimation[5];
		slotNormalIds = new int[7];
		slotHighlightIds = new int[7];
		slotIds = new int[7];

		for (int index = 0; index < 4; index++)
			buttons[index] = new Button();

		blinkAnim = new IntAnimation();
		blinkNode = new ShapeNode();

		for (int index = 0; index < 6; index++) {
			sprites[index] = new SpriteNode();
			alphaAnims[index] = new IntAnimation();
			groupAnims[index] = new GroupAnimation();
			moveAnims[index] = new LineAnimation();
			sizeAnims[index] = new PointAnimation();
		}

		bottomSprite = new SpriteNode();
		bottomInAnim = new LineAnimation();
		bottomOutAnim = new LineAnimation();

		for (int index = 0; index < 5; index++) {
			fadeInAnims[index] = new LineAnimation();
			fadeOutAnims[index] = new LineAnimation();
		}

		panelNode = new ShapeNode();
		panelInAnim = new LineAnimation();
		panelOutAnim = new LineAnimation();
		headerNode = new ShapeNode();
		headerInAnim = new LineAnimation();
		headerOutAnim = new LineAnimation();
	}

	//----------------------------------------
	// Characters have left the screen: publish the decision
	//----------------------------------------
	private void onCharaFadeOut() {
		// Reached through onEnd with the CharaFadeOut tag; copying decision here turns getSubPhase
		// from 0 into 1 or 2 for the caller.
		subPhase = decision;
	}

	//----------------------------------------
	// Copies the unlocked state of every character from the player data
	//----------------------------------------
	private void syncSlotFlags() {
		// Every character id appears once in SLOT_ORDER, so each flag is overwritten from the
		// player data.
		for (int index = 0; index < 7; index++) {
			boolean open;
			open = playerData.isCharaOpen(SLOT_ORDER[index]);
			setSlotEnabled(SLOT_ORDER[index], open);
		}
	}

	//----------------------------------------
	// The decide button is only usable on an unlocked character
	//----------------------------------------
	private void updateSelectButton() {
		// Runs on entering phase 2 and in enterIntro, so the decide button matches the cursor
		// after each rotation or roulette; when disabled it shows the frame set with
		// setDisabledImage in init.
		if (isSlotEnabled(slotIds[cursor])) {
			buttons[1].setEnabled(true);
		} else {
			buttons[1].setEnabled(false);
		}
	}

	//----------------------------------------
	// Button handling while waiting for the player's choice
	//----------------------------------------
	private void handleInput(SceneHolder holder) {
		// Buttons are checked in a fixed order and only the first match acts, so at most one
		// action starts per frame. Buttons 0 and 1 record a decision and start leaving (phase 1);
		// the arrows record a direction and start a rotation (phase 4), reacting to state 2 as
		// well as 3.
		TouchInput touch;
		touch = holder.getState();
		// blinkNode is stepped only here and in updateSlotTransition, so the arrows stop blinking
		// in other phases.
		blinkNode.stepAnimation();

		if (buttons[0].resolveState(touch) == 3) {
			decision = 1;
			setPhase(1);
		} else if (buttons[1].resolveState(touch) == 3) {
			decision = 2;
			setPhase(1);
		} else if (buttons[2].resolveState(touch) == 3
				|| buttons[2].resolveState(touch) == 2) {
			direction = 1;
			setPhase(4);
		} else if (buttons[3].resolveState(touch) == 3
				|| buttons[3].resolveState(touch) == 2) {
			direction = 0;
			setPhase(4);
		}
	}

	//----------------------------------------
	// Draws background, character sprites, buttons and the name label
	//----------------------------------------
	private void drawBoard(Renderer2D renderer) {
		// Background first, then the outer sprites and the hidden one, so nearer sprites cover
		// them.
		renderer.drawTexture(atlas.getImage(158), 0, 0);
		sprites[3].draw(renderer);
		sprites[4].draw(renderer);
		sprites[2].draw(renderer);

		// while sliding, the sprite nearest the centre is drawn last
		if (phase == 4) {
			// Direction 1 moves sprite 5 into the centre and sprite 0 out to point 52. The one
			// whose x is nearer 400 is drawn last: for example, sprite 0 at x 430 gives 30 and
			// sprite 5 at 360 gives 40, so sprite 5 is drawn first and sprite 0 ends on top.
			if (direction == 1) {
				sprites[1].draw(renderer);
				int dl1Px;
				int dl0Px;
				dl1Px = 400 - sprites[0].getAbsolutePosition().x;

				if (dl1Px < 0)
					dl1Px = dl1Px * -1;

				dl0Px = 400 - sprites[5].getAbsolutePosition().x;

				if (dl1Px < (dl0Px < 0 ? dl0Px * -1 : dl0Px)) {
					sprites[5].draw(renderer);
					sprites[0].draw(renderer);
				} else {
					sprites[0].draw(renderer);
					sprites[5].draw(renderer);
				}
			} else if (direction == 0) {
				// Direction 0 moves sprite 1 into the centre and sprite 0 out to point 55; the
				// same distance test picks which one is drawn on top.
				sprites[5].draw(renderer);
				int dl2Px;
				int dl0Px;
				dl2Px = 400 - sprites[0].getAbsolutePosition().x;

				if (dl2Px < 0)
					dl2Px = dl2Px * -1;

				dl0Px = 400 - sprites[1].getAbsolutePosition().x;

				if (dl2Px < (dl0Px < 0 ? dl0Px * -1 : dl0Px)) {
					sprites[1].draw(renderer);
					sprites[0].draw(renderer);
				} else {
					sprites[0].draw(renderer);
					sprites[1].draw(renderer);
				}
			}
		} else {
			// At rest the centre sprite is drawn last, over both neighbours.
			sprites[5].draw(renderer);
			sprites[1].draw(renderer);
			sprites[0].draw(renderer);
		}

		int blinkAlpha;
		blinkAlpha = blinkNode.getAlpha();
		Point2 ps0;
		ps0 = headerNode.getAbsolutePosition();
		// The header's position is read each frame, so button 0 follows the header's slide in and
		// out.
		buttons[0].setPosition(ps0.x, ps0.y);
		buttons[0].draw(renderer);

		// During the roulette only button 0 is drawn; the decide and arrow buttons are hidden.
		if (phase != 3) {
			Point2 ps1;
			ps1 = resources.getPoint(40);
			Point2 panelPos;
			panelPos = panelNode.getAbsolutePosition();
			// Buttons 1 to 3 add the panel's y offset, which panelInAnim takes from getY(40) to 0
			// and panelOutAnim takes back again, so they slide together with the panel.
			buttons[1].setPosition(ps1.x, ps1.y + panelPos.y);
			buttons[1].draw(renderer);
			Point2 ps2;
			ps2 = resources.getPoint(41);
			buttons[2].setPosition(ps2.x, ps2.y + panelPos.y);
			// Both arrows share the pulsing blink alpha.
			buttons[2].setAlpha(blinkAlpha);
			buttons[2].draw(renderer);
			Point2 ps3;
			ps3 = resources.getPoint(42);
			buttons[3].setPosition(ps3.x, ps3.y + panelPos.y);
			buttons[3].setAlpha(blinkAlpha);
			buttons[3].draw(renderer);
		}

		bottomSprite.draw(renderer);

		// The name of the cursor's character shows while waiting or during the roulette, and, in
		// mode 1, while leaving unless decision is 1.
		if (phase == 2 || phase == 3 || (phase == 6 && mode == 1 && decision != 1)
				|| (phase == 1 && mode == 1 && decision != 1)) {
			renderer.setColorBytes(250, 250, 250);
			int nSY;
			nSY = resources.getY(60);
			renderer.drawStringCentered(StringTable.getLabel(slotIds[cursor]), nSY);
		}
	}

	//----------------------------------------
	// Switches phase and runs its entry action
	//----------------------------------------
	private void setPhase(int nPhase) {
		// phase is stored before the entry step runs, so the entry step and the next update and
		// draw already see the new value.
		phase = nPhase;

		switch (phase) {
			case 0 :
				enterIntro();
				break;
			case 1 :
				enterFadeIn();
				break;
			case 2 :
				updateSelectButton();
				break;
			case 3 :
				resetCounters();
				break;
			case 4 :
				enterSlotTransition();
				break;
			case 5 :
				enterCharaDisplay();
				break;
			case 6 :
				enterSlotExit();
				break;
			default :
				break;
		}
	}

	//----------------------------------------
	// Slides header, panel and bottom bar onto the screen
	//----------------------------------------
	private void enterIntro() {
		// The header starts one header-image width left of x 0 (image 0 is also buttons[0]'s
		// image), and headerInAnim brings it to x 0. The panel starts at y getY(40) and
		// panelInAnim brings it to 0. The bottom bar starts at y = 4 × bar height + 440, for
		// example 560 for a 30-pixel bar, and bottomInAnim moves it to point 59.
		int w4;
		w4 = -atlas.getImage(0).getWidth();
		int nSY;
		nSY = resources.getY(39);
		headerNode.setPosition(w4, nSY);
		// headerInAnim carries the FadeIn listener, so its end leads to phase 2 through
		// startSelect.
		headerNode.setAnimation(headerInAnim);
		int nSY8;
		nSY8 = resources.getY(40);
		panelNode.setPosition(0, nSY8);
		panelNode.setAnimation(panelInAnim);
		Point2 ps5;
		ps5 = resources.getPoint(59);
		ps5.y = atlas.getImage(27).getHeight() * 4 + 440;
		bottomSprite.setPosition(ps5.x, ps5.y);
		bottomSprite.setAnimation(bottomInAnim);
		updateSelectButton();
	}

	//----------------------------------------
	// Advances the intro animations
	//----------------------------------------
	private void clearIntroTweens() {
		// Phase 0 does not end after a frame count; it ends when headerInAnim's FadeIn callback
		// arrives.
		headerNode.stepAnimation();
		panelNode.stepAnimation();
		bottomSprite.stepAnimation();
	}

	//----------------------------------------
	// Intro finished: wait for input
	//----------------------------------------
	private void startSelect() {
		setPhase(2);
	}

	//----------------------------------------
	// Slides header, panel and (if needed) bottom bar off the screen
	//----------------------------------------
	private void enterFadeIn() {
		// Entered after button 0 or 1. The header runs from point 39 to off-screen left, and
		// headerOutAnim's FadeOut callback then starts the characters' exit (phase 6).
		Point2 ps7;
		ps7 = resources.getPoint(39);
		headerNode.setPosition(ps7.x, ps7.y);
		headerNode.setAnimation(headerOutAnim);
		panelNode.setPosition(0, 0);
		panelNode.setAnimation(panelOutAnim);

		// The bottom bar leaves only in mode 0 or after button 0; otherwise it stays on screen
		// while the characters sink.
		if (mode == 0 || decision == 1) {
			Point2 ps6;
			ps6 = resources.getPoint(59);
			bottomSprite.setPosition(ps6.x, ps6.y);
			bottomSprite.setAnimation(bottomOutAnim);
		}
	}

	//----------------------------------------
	// Advances the leaving animations
	//----------------------------------------
	private void clearFadeInTweens() {
		headerNode.stepAnimation();
		panelNode.stepAnimation();
		bottomSprite.stepAnimation();
	}

	//----------------------------------------
	// Header has left: let the characters leave too
	//----------------------------------------
	private void startLeave() {
		setPhase(6);
	}

	//----------------------------------------
	// Starts the random selection roulette
	//----------------------------------------
	private void resetCounters() {
		// Entry step of phase 3; the roulette restarts from zero each time, and subPhase is
		// cleared so the caller sees no decision yet.
		frameCount = 0;
		subPhase = 0;
	}

	//----------------------------------------
	// Roulette: every 4 frames jump to a random unlocked slot
	//----------------------------------------
	private void updateSelection() {
		// Roulette tick. flgArr collects the slot-table indices of enabled slots, unlike
		// pickRandomSlotId, which collects character ids. Jumps happen when frameCount is 0, 4, 8
		// up to 24, which is seven jumps, and the 25th call ends the roulette.
		int flgArr[];
		flgArr = new int[7];
		int i;

		for (i = 0; i < 7; i++) {
			flgArr[i] = 0;
		}

		if (frameCount % 4 == 0) {
			int nCnt;
			nCnt = 0;

			for (int i2 = 0; i2 < slotCount; i2++) {
				if (slotEnabled[slotIds[i2]]) {
					flgArr[nCnt] = i2;
					nCnt++;
				}
			}

			int picked;
			picked = flgArr[RandomUtil.randomRange(0, nCnt)];

			// avoid staying on the current slot when another one is available
			if (cursor == picked && nCnt > 1) {
				picked++;
				cursor = flgArr[picked < nCnt ? picked : 0];
			} else {
				cursor = picked;
			}

			// The sprites snap to the new cursor without animation.
			updateSlotSprites();
		}

		frameCount++;

		// With hasPlayer the roulette pick is final: decision becomes 2 and the characters leave
		// directly in phase 6, skipping the header's exit. Without a player the screen waits for
		// input in phase 2.
		if (frameCount > 24) {
			if (hasPlayer) {
				decision = 2;
				setPhase(6);
			} else {
				setPhase(2);
			}
		}
	}

	//----------------------------------------
	// Places the centre sprite and its neighbours around the cursor
	//----------------------------------------
	private void updateSlotSprites() {
		// Builds the resting carousel around the cursor with wrap-around. For example, with
		// slotCount 6 and cursor 5, sprites 1 and 2 show slots 0 and 1, and sprites 5 and 4 show
		// slots 4 and 3. The centre is full size at alpha 255, the neighbours are scaled 0.84 at
		// alpha 153, and the outer pair 0.68 at alpha 76; a 200-pixel-wide image gives 168 and
		// 136.
		int nSelect;
		nSelect = cursor;
		// Each sprite's image is cleared before the new frame is set.
		sprites[0].clearImage();
		int nBaseId;

		// A disabled character shows its slotHighlightIds frame, while the size below is still
		// taken from the normal frame.
		if (slotEnabled[slotIds[nSelect]]) {
			nBaseId = slotNormalIds[nSelect];
		} else {
			nBaseId = slotHighlightIds[nSelect];
		}

		sprites[0].setImage(atlas.getImage(nBaseId));
		sprites[0].setAnchor(0.5f, 0.5f);
		int x14;
		x14 = atlas.getImage(slotNormalIds[nSelect]).getWidth();
		int h0;
		h0 = atlas.getImage(slotNormalIds[nSelect]).getHeight();
		Point2 ps11;
		ps11 = resources.getPoint(51);
		sprites[0].setAlpha(255);
		sprites[0].setDisplaySize(x14, h0);
		sprites[0].setPosition(ps11.x, ps11.y);
		sprites[1].clearImage();
		nSelect++;

		if (nSelect >= slotCount) {
			nSelect = 0;
		}

		if (slotEnabled[slotIds[nSelect]]) {
			nBaseId = slotNormalIds[nSelect];
		} else {
			nBaseId = slotHighlightIds[nSelect];
		}

		sprites[1].setImage(atlas.getImage(nBaseId));
		sprites[1].setAnchor(0.5f, 0.5f);
		int x8;
		x8 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.84);
		int h1;
		h1 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.84);
		Point2 ps12;
		ps12 = resources.getPoint(52);
		sprites[1].setAlpha(153);
		sprites[1].setDisplaySize(x8, h1);
		sprites[1].setPosition(ps12.x, ps12.y);
		sprites[2].clearImage();
		nSelect++;

		if (nSelect >= slotCount) {
			nSelect = 0;
		}

		if (slotEnabled[slotIds[nSelect]]) {
			nBaseId = slotNormalIds[nSelect];
		} else {
			nBaseId = slotHighlightIds[nSelect];
		}

		sprites[2].setImage(atlas.getImage(nBaseId));
		sprites[2].setAnchor(0.5f, 0.5f);

		int x12;
		x12 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.68);

		int h2;
		h2 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.68);

		Point2 ps13;
		ps13 = resources.getPoint(53);

		sprites[2].setAlpha(76);
		sprites[2].setDisplaySize(x12, h2);
		sprites[2].setPosition(ps13.x, ps13.y);

		sprites[5].clearImage();
		// The left side counts back from the cursor, wrapping from -1 to slotCount - 1.
		nSelect = cursor - 1;

		if (nSelect < 0) {
			nSelect = slotCount - 1;
		}

		if (slotEnabled[slotIds[nSelect]]) {
			nBaseId = slotNormalIds[nSelect];
		} else {
			nBaseId = slotHighlightIds[nSelect];
		}

		sprites[5].setImage(atlas.getImage(nBaseId));
		sprites[5].setAnchor(0.5f, 0.5f);
		int x10;
		x10 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.84);
		int h3;
		h3 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.84);
		Point2 ps2;
		ps2 = resources.getPoint(55);
		sprites[5].setAlpha(153);
		sprites[5].setDisplaySize(x10, h3);
		sprites[5].setPosition(ps2.x, ps2.y);

		sprites[4].clearImage();
		nSelect--;

		if (nSelect < 0) {
			nSelect = slotCount - 1;
		}

		if (slotEnabled[slotIds[nSelect]]) {
			nBaseId = slotNormalIds[nSelect];
		} else {
			nBaseId = slotHighlightIds[nSelect];
		}

		sprites[4].setImage(atlas.getImage(nBaseId));
		sprites[4].setAnchor(0.5f, 0.5f);

		int x0;
		x0 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.68);

		int h4;
		h4 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.68);

		Point2 ps10;
		ps10 = resources.getPoint(54);

		sprites[4].setAlpha(76);
		sprites[4].setDisplaySize(x0, h4);
		sprites[4].setPosition(ps10.x, ps10.y);

		// Sprite 3 stays invisible at rest; only updateSideSprites and a rotation use it.
		sprites[3].setAlpha(0);
	}

	//----------------------------------------
	// Prepares the invisible sprite that slides in from the far side
	//----------------------------------------
	private void updateSideSprites() {
		// Loads the slot three steps away on the side the carousel turns in from, at scale 0.48
		// and alpha 0, so it can fade in as the rotation pulls it inward. For example, with
		// slotCount 6, cursor 4 and direction 0, the steps go 5, 0, 1, so slot 1 is placed at
		// point 57.
		int nSelect;
		nSelect = cursor;

		if (direction == 0) {
			sprites[3].clearImage();
			nSelect++;

			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			nSelect++;

			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			nSelect++;

			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			int nBaseId;

			if (slotEnabled[slotIds[nSelect]]) {
				nBaseId = slotNormalIds[nSelect];
			} else {
				nBaseId = slotHighlightIds[nSelect];
			}

			sprites[3].setImage(atlas.getImage(nBaseId));
			sprites[3].setAnchor(0.5f, 0.5f);
			int x22;
			x22 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.48);
			int h3;
			h3 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.48);
			Point2 ps15;
			ps15 = resources.getPoint(57);
			sprites[3].setAlpha(0);
			sprites[3].setDisplaySize(x22, h3);
			sprites[3].setPosition(ps15.x, ps15.y);
		} else {
			sprites[3].clearImage();
			nSelect--;

			if (nSelect < 0) {
				nSelect = slotCount - 1;
			}

			nSelect--;

			if (nSelect < 0) {
				nSelect = slotCount - 1;
			}

			nSelect--;

			if (nSelect < 0) {
				nSelect = slotCount - 1;
			}

			int nBaseId;

			if (slotEnabled[slotIds[nSelect]]) {
				nBaseId = slotNormalIds[nSelect];
			} else {
				nBaseId = slotHighlightIds[nSelect];
			}

			sprites[3].setImage(atlas.getImage(nBaseId));
			sprites[3].setAnchor(0.5f, 0.5f);
			int x24;
			x24 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.48);
			int h4;
			h4 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.48);
			Point2 ps8;
			ps8 = resources.getPoint(56);
			sprites[3].setAlpha(0);
			sprites[3].setDisplaySize(x24, h4);
			sprites[3].setPosition(ps8.x, ps8.y);
		}
	}

	//----------------------------------------
	// Builds the alpha/move/size animations that rotate the carousel
	//----------------------------------------
	private void buildSlotAnimations() {
		// All six groups are restarted and emptied before new alpha, move and size animations are
		// added, so no previous rotation's animations remain. Each sprite keeps its image and only
		// moves one position, with the target size taken from its own slot's image. The cursor
		// itself changes only when the rotation ends.
		int i;

		for (i = 0; i < 6; i++) {
			sprites[i].restartAnimation();
			groupAnims[i].clear();
		}

		// Direction 0 shifts everything one position toward the 55/54 side: the centre goes to 55,
		// cursor+1 to the centre, cursor+2 to 52, the hidden cursor+3 to 53, cursor-1 to 54, and
		// cursor-2 to 56 at alpha 0.
		if (direction == 0) {
			int nSelect;
			nSelect = cursor;
			Point2 pos55;
			pos55 = resources.getPoint(55);

			int WW;
			WW = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.84);

			int HH;
			HH = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.84);

			alphaAnims[0].start(6, 153);
			moveAnims[0].start(6, pos55.x, pos55.y);
			sizeAnims[0].start(6, WW, HH);
			groupAnims[0].add(alphaAnims[0]);
			groupAnims[0].add(moveAnims[0]);
			groupAnims[0].add(sizeAnims[0]);
			sprites[0].setAnimation(groupAnims[0]);
			nSelect++;

			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			Point2 pos51;
			pos51 = resources.getPoint(51);
			int w0;
			w0 = atlas.getImage(slotNormalIds[nSelect]).getWidth();
			int hhh;
			hhh = atlas.getImage(slotNormalIds[nSelect]).getHeight();
			alphaAnims[1].start(6, 255);
			moveAnims[1].start(6, pos51.x, pos51.y);
			sizeAnims[1].start(6, w0, hhh);
			groupAnims[1].add(alphaAnims[1]);
			groupAnims[1].add(moveAnims[1]);
			groupAnims[1].add(sizeAnims[1]);
			sprites[1].setAnimation(groupAnims[1]);
			nSelect++;

			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			Point2 pos52;
			pos52 = resources.getPoint(52);

			int w1;
			w1 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.84);

			int h1;
			h1 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.84);

			alphaAnims[2].start(6, 153);

			moveAnims[2].start(6, pos52.x, pos52.y);

			sizeAnims[2].start(6, w1, h1);

			groupAnims[2].add(alphaAnims[2]);
			groupAnims[2].add(moveAnims[2]);
			groupAnims[2].add(sizeAnims[2]);
			sprites[2].setAnimation(groupAnims[2]);
			nSelect++;

			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			Point2 ps11;
			ps11 = resources.getPoint(53);

			int ww0;
			ww0 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.68);

			int wh0;
			wh0 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.68);

			alphaAnims[3].start(6, 76);
			moveAnims[3].start(6, ps11.x, ps11.y);
			sizeAnims[3].start(6, ww0, wh0);
			groupAnims[3].add(alphaAnims[3]);
			groupAnims[3].add(moveAnims[3]);
			groupAnims[3].add(sizeAnims[3]);
			sprites[3].setAnimation(groupAnims[3]);
			nSelect = cursor - 1;

			if (nSelect < 0) {
				nSelect = slotCount - 1;
			}

			Point2 ps;
			ps = resources.getPoint(54);

			int ww1;
			ww1 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.68);

			int wh1;
			wh1 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.68);

			alphaAnims[4].start(6, 76);

			moveAnims[4].start(6, ps.x, ps.y);

			sizeAnims[4].start(6, ww1, wh1);

			groupAnims[4].add(alphaAnims[4]);
			groupAnims[4].add(moveAnims[4]);
			groupAnims[4].add(sizeAnims[4]);
			// Here groupAnims[4] drives sprite 5 and groupAnims[5] drives sprite 4.
			sprites[5].setAnimation(groupAnims[4]);
			nSelect--;

			if (nSelect < 0)
				nSelect = slotCount - 1;

			Point2 pos56;
			pos56 = resources.getPoint(56);

			int wh2;
			wh2 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.48);

			int hh2;
			hh2 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.48);

			alphaAnims[5].start(6, 0);
			moveAnims[5].start(6, pos56.x, pos56.y);
			sizeAnims[5].start(6, wh2, hh2);
			groupAnims[5].add(alphaAnims[5]);
			groupAnims[5].add(moveAnims[5]);
			groupAnims[5].add(sizeAnims[5]);
			// Only this group carries a listener; every group is started with the same count of 6,
			// so its CharacterChange callback marks the end of the rotation.
			groupAnims[5].setListener(this, "CharacterChange");
			sprites[4].setAnimation(groupAnims[5]);
		} else if (direction == 1) {
			int nSelect;
			nSelect = cursor;

			Point2 ps4;
			ps4 = resources.getPoint(52);

			int ww1;
			ww1 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.84);

			int wh1;
			wh1 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.84);

			alphaAnims[0].start(6, 153);
			moveAnims[0].start(6, ps4.x, ps4.y);

			sizeAnims[0].start(6, ww1, wh1);

			groupAnims[0].add(alphaAnims[0]);
			groupAnims[0].add(moveAnims[0]);
			groupAnims[0].add(sizeAnims[0]);
			sprites[0].setAnimation(groupAnims[0]);

			nSelect++;
			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			Point2 ps0;
			ps0 = resources.getPoint(53);

			int ww0;
			ww0 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.68);

			int wh0;
			wh0 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.68);

			alphaAnims[1].start(6, 76);
			moveAnims[1].start(6, ps0.x, ps0.y);
			sizeAnims[1].start(6, ww0, wh0);
			groupAnims[1].add(alphaAnims[1]);
			groupAnims[1].add(moveAnims[1]);
			groupAnims[1].add(sizeAnims[1]);
			sprites[1].setAnimation(groupAnims[1]);

			nSelect++;
			if (nSelect >= slotCount) {
				nSelect = 0;
			}

			Point2 ps10;
			ps10 = resources.getPoint(57);

			int ww2;
			ww2 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.48);

			int wh2;
			wh2 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.48);

			alphaAnims[2].start(6, 0);
			moveAnims[2].start(6, ps10.x, ps10.y);
			sizeAnims[2].start(6, ww2, wh2);
			groupAnims[2].add(alphaAnims[2]);
			groupAnims[2].add(moveAnims[2]);
			groupAnims[2].add(sizeAnims[2]);
			sprites[2].setAnimation(groupAnims[2]);

			nSelect = cursor - 1;
			if (nSelect < 0) {
				nSelect = slotCount - 1;
			}

			Point2 pos51;
			pos51 = resources.getPoint(51);

			int w2;
			w2 = atlas.getImage(slotNormalIds[nSelect]).getWidth();

			int h2;
			h2 = atlas.getImage(slotNormalIds[nSelect]).getHeight();

			alphaAnims[3].start(6, 255);
			moveAnims[3].start(6, pos51.x, pos51.y);
			sizeAnims[3].start(6, w2, h2);
			groupAnims[3].add(alphaAnims[3]);
			groupAnims[3].add(moveAnims[3]);
			groupAnims[3].add(sizeAnims[3]);
			sprites[5].setAnimation(groupAnims[3]);

			nSelect--;
			if (nSelect < 0) {
				nSelect = slotCount - 1;
			}

			Point2 pos55;
			pos55 = resources.getPoint(55);

			int ww10;
			ww10 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.84);

			int wh10;
			wh10 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.84);

			alphaAnims[4].start(6, 153);
			moveAnims[4].start(6, pos55.x, pos55.y);
			sizeAnims[4].start(6, ww10, wh10);
			groupAnims[4].add(alphaAnims[4]);
			groupAnims[4].add(moveAnims[4]);
			groupAnims[4].add(sizeAnims[4]);
			sprites[4].setAnimation(groupAnims[4]);

			nSelect--;
			if (nSelect < 0) {
				nSelect = slotCount - 1;
			}

			Point2 pos54;
			pos54 = resources.getPoint(54);

			int ww11;
			ww11 = (int) (atlas.getImage(slotNormalIds[nSelect]).getWidth() * 0.68);

			int wh11;
			wh11 = (int) (atlas.getImage(slotNormalIds[nSelect]).getHeight() * 0.68);

			alphaAnims[5].start(6, 76);
			moveAnims[5].start(6, pos54.x, pos54.y);
			sizeAnims[5].start(6, ww11, wh11);
			groupAnims[5].add(alphaAnims[5]);
			groupAnims[5].add(moveAnims[5]);
			groupAnims[5].add(sizeAnims[5]);
			groupAnims[5].setListener(this, "CharacterChange");
			sprites[3].setAnimation(groupAnims[5]);
		}
	}

	//----------------------------------------
	// Starts rotating the carousel
	//----------------------------------------
	private void enterSlotTransition() {
		// updateSideSprites runs first, so sprite 3 already holds the incoming slot's image and
		// start point when its animation is attached.
		updateSideSprites();
		buildSlotAnimations();
	}

	//----------------------------------------
	// Advances the carousel rotation
	//----------------------------------------
	private void updateSlotTransition() {
		// All six sprites advance, including the incoming one.
		blinkNode.stepAnimation();

		for (int i = 0; i < 6; i++) {
			sprites[i].stepAnimation();
		}
	}

	//----------------------------------------
	// Rotation finished: move the cursor and rebuild the sprites
	//----------------------------------------
	private void onCharacterChange() {
		// The cursor moves the way the carousel turned and wraps with slotCount; for example, with
		// slotCount 6, direction 0 takes cursor 5 to 0. updateSlotSprites then snaps every sprite
		// to the resting layout and hides sprite 3 again.
		if (direction == 0) {
			cursor++;

			if (cursor >= slotCount) {
				cursor = 0;
			}
		} else if (direction == 1) {
			cursor--;

			if (cursor < 0) {
				cursor = slotCount - 1;
			}
		}

		updateSlotSprites();

		// Entering phase 2 refreshes the decide button for the new cursor.
		setPhase(2);
	}

	//----------------------------------------
	// Characters rise from below; header and panel are reset off-screen
	//----------------------------------------
	private void enterCharaDisplay() {
		// The five visible sprites start on a common y below their points, half the height of
		// image 31 plus 440 (300 high gives 590), at their slot x. fadeInAnims raise them with
		// delays of 0 for the centre, 3 for the inner pair and 6 for the outer pair.
		// fadeInAnims[4] has delay 6 and carries CharaFadeIn. Only positions change here, so the
		// images come from the last updateSlotSprites.
		int h2;
		h2 = atlas.getImage(31).getHeight() / 2 + 440;
		int x8;
		x8 = resources.getX(51);
		sprites[0].setPosition(x8, h2);
		sprites[0].setAnimation(fadeInAnims[0]);
		int x9;
		x9 = resources.getX(52);
		sprites[1].setPosition(x9, h2);
		sprites[1].setAnimation(fadeInAnims[1]);
		int x4;
		x4 = resources.getX(55);
		sprites[5].setPosition(x4, h2);
		sprites[5].setAnimation(fadeInAnims[3]);
		int x10;
		x10 = resources.getX(53);
		sprites[2].setPosition(x10, h2);
		sprites[2].setAnimation(fadeInAnims[2]);
		int x5;
		x5 = resources.getX(54);
		sprites[4].setPosition(x5, h2);
		sprites[4].setAnimation(fadeInAnims[4]);
		int x6;
		// The header, panel and bottom bar are parked off-screen without animation, so the next
		// intro or roulette starts from there; the bottom bar slides in now only when there is a
		// player.
		x6 = -atlas.getImage(0).getWidth();
		int nSY;
		nSY = resources.getY(39);
		headerNode.setPosition(x6, nSY);
		int nSY5;
		nSY5 = resources.getY(40);
		panelNode.setPosition(0, nSY5);
		Point2 ps3;
		ps3 = resources.getPoint(59);
		ps3.y = atlas.getImage(27).getHeight() * 4 + 440;
		bottomSprite.setPosition(ps3.x, ps3.y);

		if (hasPlayer)
			bottomSprite.setAnimation(bottomInAnim);
	}

	//----------------------------------------
	// Advances the rising characters
	//----------------------------------------
	private void updateCharaFade() {
		sprites[0].stepAnimation();
		sprites[1].stepAnimation();
		sprites[2].stepAnimation();
		sprites[4].stepAnimation();
		sprites[5].stepAnimation();

		if (hasPlayer)
			bottomSprite.stepAnimation();
	}

	//----------------------------------------
	// Characters are in place: start the roulette or the intro
	//----------------------------------------
	private void onCharaFadeIn() {
		// With a player the roulette follows (phase 3); otherwise the intro brings in the header
		// and buttons (phase 0).
		if (hasPlayer) {
			setPhase(3);
		} else {
			setPhase(0);
		}
	}

	//----------------------------------------
	// Characters sink out of the screen
	//----------------------------------------
	private void enterSlotExit() {
		// Reached from the FadeOut callback or the end of the roulette. When not locked and
		// decision is not 1, the centre sprite stays and the other four sink, with the outer pair
		// at delay 0. Otherwise all five sink: the centre first, the inner pair at 3 and the outer
		// pair at 6. Both branches set the delays on fadeOutAnims[2] and [4] because the same
		// objects serve both branches and keep the last value.
		Point2 ps;
		if (!inputLocked && decision != 1) {
			ps = resources.getPoint(52);
			sprites[1].setPosition(ps.x, ps.y);
			sprites[1].setAnimation(fadeOutAnims[1]);
			ps = resources.getPoint(53);
			sprites[2].setPosition(ps.x, ps.y);
			fadeOutAnims[2].setDelay(0);
			sprites[2].setAnimation(fadeOutAnims[2]);
			ps = resources.getPoint(54);
			sprites[4].setPosition(ps.x, ps.y);
			fadeOutAnims[4].setDelay(0);
			sprites[4].setAnimation(fadeOutAnims[4]);
			ps = resources.getPoint(55);
			sprites[5].setPosition(ps.x, ps.y);
			sprites[5].setAnimation(fadeOutAnims[3]);
		} else {
			ps = resources.getPoint(51);
			sprites[0].setPosition(ps.x, ps.y);
			sprites[0].setAnimation(fadeOutAnims[0]);
			ps = resources.getPoint(52);
			sprites[1].setPosition(ps.x, ps.y);
			sprites[1].setAnimation(fadeOutAnims[1]);
			ps = resources.getPoint(53);
			sprites[2].setPosition(ps.x, ps.y);
			fadeOutAnims[2].setDelay(6);
			sprites[2].setAnimation(fadeOutAnims[2]);
			ps = resources.getPoint(54);
			sprites[4].setPosition(ps.x, ps.y);
			fadeOutAnims[4].setDelay(6);
			sprites[4].setAnimation(fadeOutAnims[4]);
			ps = resources.getPoint(55);
			sprites[5].setPosition(ps.x, ps.y);
			sprites[5].setAnimation(fadeOutAnims[3]);
		}

		exiting = true;
	}

	//----------------------------------------
	// Advances the sinking characters
	//----------------------------------------
	private void updateSlotExit() {
		sprites[0].stepAnimation();
		sprites[1].stepAnimation();
		sprites[2].stepAnimation();
		sprites[4].stepAnimation();
		sprites[5].stepAnimation();
	}

	//----------------------------------------
	// Releases all images held by buttons and sprites
	//----------------------------------------
	public void clearImages() {
		// Buttons, carousel sprites and the bottom bar all hold atlas images. init sets the button
		// and bar images again, and updateSlotSprites sets the carousel images.
		int index;

		for (index = 0; index < 4; index++) {
			buttons[index].clearImages();
		}

		for (index = 0; index < 6; index++) {
			sprites[index].clearImage();
		}

		bottomSprite.clearImage();
	}

	//----------------------------------------
	// Moves the cursor directly to a slot
	//----------------------------------------
	public void setCursor(int idx) {
		// idx is a slot-table index below slotCount; the sprites snap to it, but the decide button
		// is not refreshed.
		cursor = idx;
		updateSlotSprites();
	}

	//----------------------------------------
	// Builds the slot table, leaving out the given character
	//----------------------------------------
	public void setSlotLayout(int nChara, int nextSel) {
		// Copies the first entries of the order tables, stepping over excludedChara. For example,
		// excluding 1 with slotCount 6 gives ids 3, 2, 0, 4, 6, 5. The cursor then starts on the
		// first enabled slot, or on 0 if none is enabled.
		excludedChara = nChara;
		slotCount = nextSel;
		int j;
		j = 0;

		int i;

		for (i = 0; i < slotCount; i++) {
			// j equals i until the excluded id is met at position i, and stays at i + 1 after
			// that.
			if (SLOT_ORDER[i] == excludedChara) {
				j++;
			}

			slotNormalIds[i] = NORMAL_FRAMES[j];
			slotHighlightIds[i] = HIGHLIGHT_FRAMES[j];
			slotIds[i] = SLOT_ORDER[j];
			j++;
		}

		cursor = 0;

		for (i = 0; i < slotCount; i++) {
			if (slotEnabled[slotIds[i]]) {
				cursor = i;
				break;
			}
		}

		updateSlotSprites();
	}

	//----------------------------------------
	// Marks a character as selectable or not
	//----------------------------------------
	public void setSlotEnabled(int nChara, boolean bFlag) {
		// Only the flag changes; the sprites and the decide button update on the next layout call
		// or phase 2.
		slotEnabled[nChara] = bFlag;
	}

	/**
	 * Start callbacks need no action; only ends move the phase.
	 */
	@Override
	public void onStart(Node Base, String FuncName) {
	}

	//----------------------------------------
	// Per-frame update for the current phase
	//----------------------------------------
	public void update(SceneHolder holder) {
		// Phases 1 to 4 and 6 also pass input to riseAnimator; phases 0 and 5 do not.
		switch (phase) {
			case 0 :
				clearIntroTweens();
				break;
			case 1 :
				clearFadeInTweens();
				riseAnimator.handleInput(holder);
				break;
			case 2 :
				handleInput(holder);
				riseAnimator.handleInput(holder);
				break;
			case 3 :
				updateSelection();
				riseAnimator.handleInput(holder);
				break;
			case 4 :
				updateSlotTransition();
				riseAnimator.handleInput(holder);
				break;
			case 5 :
				updateCharaFade();
				break;
			case 6 :
				updateSlotExit();
				riseAnimator.handleInput(holder);
				break;
			default :
				break;
		}
	}

	//----------------------------------------
	// Draws the screen in every phase
	//----------------------------------------
	public void draw(Renderer2D renderer) {
		// All seven phases draw the same board with the rise overlay on top; any other phase value
		// draws nothing.
		switch (phase) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
				drawBoard(renderer);
				riseAnimator.drawRise(renderer);
				break;
			default :
				break;
		}
	}

	//----------------------------------------
	// Sets up buttons, animations and slot flags
	//----------------------------------------
	public void init(PositionTable resManager, ImageBank imgpool,
			int mode, MahjongPointData data) {
		// The table and image bank are stored before anything else uses them. hasPlayer is reset
		// here, so setHasPlayer must be called after init.
		resources = resManager;
		atlas = imgpool;
		this.mode = mode;
		playerData = data;
		frameCount = 0;
		subPhase = 0;
		hasPlayer = false;
		int nPosIdx[];

		// Button n sits at point nPosIdx[n] and uses frame nImageIdx[n] for both normal and
		// pressed; only button 1 gets a disabled frame, which updateSelectButton relies on.
		nPosIdx = new int[]{
			39, 40, 41, 42
		};
		int nImageIdx[];
		nImageIdx = new int[]{
			0, 10, 8, 9
		};
		int nActiveFrameIdx[];
		nActiveFrameIdx = new int[]{
			-1, 11, -1, -1
		};
		int n;

		for (n = 0; n < 4; n++) {
			Point2 ps;
			ps = resources.getPoint(nPosIdx[n]);
			buttons[n].setPosition(ps.x, ps.y);
			buttons[n].setNormalImage(atlas.getImage(nImageIdx[n]));
			buttons[n].setPressedImage(atlas.getImage(nImageIdx[n]));

			if (nActiveFrameIdx[n] != -1)
				buttons[n].setDisabledImage(atlas.getImage(nActiveFrameIdx[n]));
		}

		Rect r;
		r = resources.getEntry(58);
		// Entry 58 holds button 0's offsets, applied once here.
		buttons[0].setOffsets(r.x, r.y, r.width, r.height);
		// The blink runs ping-pong with repeat count -1 from a starting alpha of 255, and the
		// arrows copy blinkNode's alpha each frame.
		blinkAnim.start(20, 0);
		blinkAnim.setPingPong(true);
		blinkAnim.setRepeatCount(-1);
		blinkNode.setAnimation(blinkAnim);
		blinkNode.setAlpha(255);
		int i;
		i = resources.getY(39);
		headerInAnim.start(10, 0, i);
		headerInAnim.setEasing(2);
		// The FadeIn and FadeOut tags link the header animations to onEnd, which moves the phase
		// on.
		headerInAnim.setListener(this, "FadeIn");
		int toX;
		toX = -atlas.getImage(0).getWidth();
		int toY;
		toY = resources.getY(39);
		headerOutAnim.start(10, toX, toY);
		headerOutAnim.setEasing(1);
		headerOutAnim.setListener(this, "FadeOut");
		panelInAnim.start(10, 0, 0);
		panelInAnim.setEasing(2);
		int nSY;
		nSY = resources.getY(40);
		panelOutAnim.start(10, 0, nSY);
		panelOutAnim.setEasing(1);
		Point2 inPos0;
		inPos0 = resources.getPoint(51);
		// Rise targets by index: 0 to point 51, 1 to 52, 2 to 53, 3 to 55 and 4 to 54. Each runs 8
		// frames, staggered by the delays below.
		fadeInAnims[0].start(8, inPos0.x, inPos0.y);
		fadeInAnims[0].setDelay(0);
		fadeInAnims[0].setEasing(2);
		Point2 inPos1;
		inPos1 = resources.getPoint(52);
		fadeInAnims[1].start(8, inPos1.x, inPos1.y);
		fadeInAnims[1].setDelay(3);
		fadeInAnims[1].setEasing(2);
		Point2 inPos2;
		inPos2 = resources.getPoint(53);
		fadeInAnims[2].start(8, inPos2.x, inPos2.y);
		fadeInAnims[2].setDelay(6);
		fadeInAnims[2].setEasing(2);
		Point2 inPos3;
		inPos3 = resources.getPoint(55);
		fadeInAnims[3].start(8, inPos3.x, inPos3.y);
		fadeInAnims[3].setDelay(3);
		fadeInAnims[3].setEasing(2);
		Point2 inPos4;
		inPos4 = resources.getPoint(54);
		fadeInAnims[4].start(8, inPos4.x, inPos4.y);
		fadeInAnims[4].setDelay(6);
		fadeInAnims[4].setEasing(2);
		fadeInAnims[4].setListener(this, "CharaFadeIn");
		int h2;
		// The sink animations keep each sprite's x and end on the common y below the screen used
		// by enterCharaDisplay.
		h2 = atlas.getImage(31).getHeight() / 2 + 440;
		Point2 outPos0;
		outPos0 = resources.getPoint(51);
		fadeOutAnims[0].start(8, outPos0.x, h2);
		fadeOutAnims[0].setDelay(0);
		fadeOutAnims[0].setEasing(1);
		Point2 outPos1;
		outPos1 = resources.getPoint(52);
		fadeOutAnims[1].start(8, outPos1.x, h2);
		fadeOutAnims[1].setDelay(3);
		fadeOutAnims[1].setEasing(1);
		Point2 outPos2;
		outPos2 = resources.getPoint(53);
		fadeOutAnims[2].start(8, outPos2.x, h2);
		fadeOutAnims[2].setDelay(6);
		fadeOutAnims[2].setEasing(1);
		Point2 outPos3;
		outPos3 = resources.getPoint(55);
		fadeOutAnims[3].start(8, outPos3.x, h2);
		fadeOutAnims[3].setDelay(3);
		fadeOutAnims[3].setEasing(1);
		Point2 outPos4;
		outPos4 = resources.getPoint(54);
		fadeOutAnims[4].start(8, outPos4.x, h2);
		fadeOutAnims[4].setDelay(6);
		fadeOutAnims[4].setEasing(1);
		fadeOutAnims[4].setListener(this, "CharaFadeOut");
		bottomSprite.setImage(atlas.getImage(27));
		Point2 ps;
		ps = resources.getPoint(59);
		// bottomInAnim is started before ps.y is overwritten, so the in animation ends at point 59
		// and only the out animation uses the lower y.
		bottomInAnim.start(10, ps.x, ps.y);
		bottomInAnim.setEasing(2);
		ps.y = atlas.getImage(27).getHeight() * 4 + 440;
		bottomOutAnim.start(10, ps.x, ps.y);
		bottomOutAnim.setEasing(1);
		int x0;

		// All flags are set true, then syncSlotFlags replaces each one from the player data.
		for (x0 = 0; x0 < 7; x0++)
			slotEnabled[x0] = true;

		// Only the cursor is reset; the slot table is built by setSlotLayout.
		cursor = 0;
		riseAnimator.loadImages(atlas);
		syncSlotFlags();
	}

	//----------------------------------------
	// When locked, every character leaves on exit
	//----------------------------------------
	public void setInputLocked(boolean lock) {
		// When locked, enterSlotExit sends the centre sprite out with the rest.
		inputLocked = lock;
	}

	//----------------------------------------
	// Returns the id of a random unlocked character
	//----------------------------------------
	public int pickRandomSlotId() {
		// Returns a character id rather than a slot index, drawn from the enabled entries of the
		// current slot table.
		int flgArr[];
		flgArr = new int[7];
		int i;

		for (i = 0; i < 7; i++) {
			flgArr[i] = 0;
		}

		int nCnt;
		nCnt = 0;

		for (i = 0; i < slotCount; i++) {
			if (slotEnabled[slotIds[i]]) {
				flgArr[nCnt] = slotIds[i];
				nCnt++;
			}
		}

		return flgArr[RandomUtil.randomRange(0, nCnt)];
	}

	//----------------------------------------
	// Selects a slot and lets the characters rise in
	//----------------------------------------
	public void selectSlot(int baseIndex) {
		// baseIndex is a slot index. The sprites are rebuilt for it and subPhase is cleared so the
		// caller sees 0 until the next exit; then the characters rise in.
		cursor = baseIndex;
		updateSlotSprites();
		subPhase = 0;
		setPhase(5);
	}

	@Override
	public void onEnd(Node Base, String FuncName) {
		// The tag strings must match those given to setListener exactly; an unknown tag is
		// ignored.
		if (FuncName.equals("FadeIn"))
			startSelect();
		else if (FuncName.equals("FadeOut"))
			startLeave();
		else if (FuncName.equals("CharacterChange"))
			onCharacterChange();
		else if (FuncName.equals("CharaFadeIn"))
			onCharaFadeIn();
		else if (FuncName.equals("CharaFadeOut"))
			onCharaFadeOut();
	}

	/**
	 * Read when entering phase 5, when the rise-in ends and when the roulette ends; init resets it
	 * to false.
	 */
	public void setHasPlayer(boolean rb) {
		hasPlayer = rb;
	}

	/**
	 * Returns the atlas frame index of the cursor slot, not a character id.
	 */
	public int getCurrentNormalId() {
		return slotNormalIds[cursor];
	}

	public boolean isSlotEnabled(int nChara) {
		return slotEnabled[nChara];
	}

	/**
	 * Converts the cursor slot index into its character id.
	 */
	public int getCurrentSlotId() {
		return slotIds[cursor];
	}

	/**
	 * Same as selectSlot but keeps the current cursor and sprite images.
	 */
	public void reselect() {
		subPhase = 0;
		setPhase(5);
	}

	public int getSubPhase() {
		return subPhase;
	}

	//----------------------------------------
	// Unlocks every character
	//----------------------------------------
	public void enableAllSlots() {
		// Only the flags change; the sprites and the decide button update on the next layout call
		// or phase 2.
		for (int i = 0; i < 7; i++)
			setSlotEnabled(i, true);
	}

}
