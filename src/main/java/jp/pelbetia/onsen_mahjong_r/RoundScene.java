/*
 * Loads game resources across many update calls, with the kind in RoundStatus choosing the work.
 * onEnter marks image groups to load in pendingPhases and to release in deferredPhases, then picks
 * a start phase. After that, update runs one step per call: release deferred groups, load the
 * layout, load one sound, or load pending groups. Pausing stops a group loop after the current
 * slot, and index lets the next call resume there. Any failure sends leaveLoader to scene 13
 * instead of the next scene.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TextRenderer;

public class RoundScene extends Scene {
	
	/**
	 * These constants name update states and are also reused as group indices into pendingPhases
	 * and deferredPhases.
	 */
	public static final int PHASE_RELEASE = 0;
	public static final int PHASE_LOAD_IMAGES = 1;
	public static final int PHASE_LOAD_LAYOUT = 2;
	public static final int PHASE_LOAD_SOUNDS = 3;
	public static final int PHASE_EXIT = 5;

	/**
	 * Set by any failed load step. Loading carries on, and only leaveLoader reads the flag.
	 */
	private boolean failed;
	private boolean finished;
	private boolean paused;
	private Renderer2D dataLoader = null;
	private int phase;
	/**
	 * The next slot in the group being loaded, shared by loadGroup and loadCharaGroup and reset to
	 * 0 after each group completes.
	 */
	private int index;
	private int counter;
	private ScrollController animator = new ScrollController();
	private boolean[] pendingPhases = new boolean[6];
	private boolean[] deferredPhases = new boolean[6];

	private GameSettings2 controls;
	private GameState2 saveData;

	public RoundScene(GameController gameController, SceneHolder sceneHolder,
			GameContext gameContext, GameSettings2 controls, Renderer2D p,
			GameState2 saveData) {
		super(gameController, sceneHolder, gameContext);
		this.controls = controls;
		this.dataLoader = p;
		this.saveData = saveData;
	}

	private void leaveLoader(SceneHolder holder) {
		holder.getState().flushHistory();
		if (failed) {
			getManager().setScene(13);
		} else {
			RoundStatus status = getContext().getRoundStatus();
			getManager().setScene(status.getNextScene());
		}
	}

	// Loads the slots of a group, resuming from index; stops early while paused
	private boolean loadGroup(int group) {
		boolean canAdvance = true;
		ImageBank imageBank = getContext().getTileAtlas();
		int slotCount = imageBank.getSlotCount(group);
		// A slot that returns -1 marks failure, but the loop goes on. On pause the loop breaks
		// before index++, so that slot is loaded again on resume.
		for (int slot = index; slot < slotCount; slot++) {
			if (imageBank.loadSlot(group, slot) == -1) {
				failed = true;
			}
			if (paused) {
				canAdvance = false;
				break;
			}
			index++;
		}
		return canAdvance;
	}

	private void flushDeferred() {
		for (int i = 0; i < 6; i++) {
			if (deferredPhases[i]) {
				releaseSlot(i);
			}
		}
		phase = PHASE_LOAD_IMAGES;
		System.gc();
	}

	private void loadLayout() {
		loadPosition();
		phase = PHASE_LOAD_SOUNDS;
	}

	private void loadSounds() {
		SoundManager soundManager = getContext().getSoundManager();
		// Loads one sound per call. With counter at 10, sound 10 loads, counter becomes 11, and
		// the same call sets the volumes and moves on to group loading.
		if (counter < 11) {
			if (!soundManager.loadSound(counter)) {
				failed = true;
			}
			counter++;
		}
		if (counter >= 11) {
			if (controls.isBgmOn()) {
				getContext().getSoundManager().setBgmVolume(50);
			} else {
				getContext().getSoundManager().setBgmVolume(0);
			}
			if (controls.isSeOn()) {
				getContext().getSoundManager().setSeVolume(50);
			} else {
				getContext().getSoundManager().setSeVolume(0);
			}
			phase = PHASE_LOAD_IMAGES;
		}
	}

	private void processRequests() {
		boolean finished = false;
		getContext().getRoundStatus();
		// Groups run in index order, with group 5 going through loadCharaGroup. A paused group
		// ends the pass with its flag still set, so the next call resumes it, and the scene
		// finishes only when no flag remains.
		for (int phaseIndex = 0; phaseIndex < 6; phaseIndex++) {
			if (pendingPhases[phaseIndex]) {
				if (phaseIndex != PHASE_EXIT) {
					if (!loadGroup(phaseIndex)) {
						break;
					}
					pendingPhases[phaseIndex] = false;
					index = 0;
				} else {
					if (!loadCharaGroup()) {
						break;
					}
					pendingPhases[phaseIndex] = false;
					index = 0;
				}
			}
		}
		for (int pendingIndex = 0; pendingIndex < 6; pendingIndex++) {
			if (pendingPhases[pendingIndex]) {
				finished = false;
				break;
			}
			finished = true;
		}
		if (finished) {
			this.finished = true;
			phase = PHASE_EXIT;
		}
	}

	private void loadPosition() {
		PositionTable positionTable = getContext().getResources();
		TextRenderer textRenderer = getContext().getTextRenderer();
		// Each step runs only if the one before succeeded: the glyph size comes from width 0 of
		// the loaded table, then the font is set and saveData's tables are loaded.
		if (!positionTable.load(R.raw.position)) {
			failed = true;
		} else if (!textRenderer.setGlyphSize(positionTable.getWidth(0))) {
			failed = true;
		} else {
			dataLoader.setFont(textRenderer);
			if (!saveData.loadTables()) {
				failed = true;
			}
		}
	}

	private boolean loadCharaGroup() {
		boolean canAdvance = true;
		ImageBank imageBank = getContext().getTileAtlas();
		for (int slot = index; slot < 12; slot++) {
			if (imageBank.loadCharaSlot(slot) == -1) {
				failed = true;
			}
			if (paused) {
				canAdvance = false;
				break;
			}
			index++;
		}
		return canAdvance;
	}

	@Override
	public void onEnter() {
		RoundStatus status = getContext().getRoundStatus();
		// Any kind but 0 runs the reverse animation to its end at once, inside this call.
		if (status.getKind() != 0) {
			ImageBank imageBank = getContext().getTileAtlas();
			animator.start(imageBank.getImage(512), getContext().getResources());
			animator.startReverse();
			do {
				animator.step();
			} while (animator.getState() != ScrollController.STATE_DONE);
		}
		failed = false;
		paused = false;
		finished = false;
		for (int i = 0; i < 6; i++) {
			pendingPhases[i] = false;
			deferredPhases[i] = false;
		}
		index = 0;
		counter = 0;
		// Only kind 0 loads the layout and sounds, then groups 1 to 3. Kinds 1, 2 and 5 start by
		// releasing deferred groups. Kinds 3 and 4 skip the release phase and only refresh the
		// glyph size through checkPosition.
		switch (status.getKind()) {
		case 0:
			pendingPhases[PHASE_LOAD_IMAGES] = true;
			pendingPhases[PHASE_LOAD_LAYOUT] = true;
			pendingPhases[PHASE_LOAD_SOUNDS] = true;
			break;
		case 1:
			pendingPhases[PHASE_LOAD_SOUNDS] = true;
			deferredPhases[4] = true;
			deferredPhases[PHASE_EXIT] = true;
			deferredPhases[PHASE_LOAD_LAYOUT] = true;
			break;
		case 2:
			pendingPhases[4] = true;
			pendingPhases[PHASE_EXIT] = true;
			deferredPhases[PHASE_LOAD_SOUNDS] = true;
			break;
		case 3:
			checkPosition();
			pendingPhases[PHASE_RELEASE] = true;
			pendingPhases[PHASE_LOAD_IMAGES] = true;
			// The groups that kind 3 adds depend on the scene the manager is on when this runs.
			if (getManager().getScene() == 5
					|| getManager().getScene() == 6
					|| getManager().getScene() == 8) {
				pendingPhases[4] = true;
				pendingPhases[PHASE_EXIT] = true;
			} else if (getManager().getScene() == 1) {
				pendingPhases[PHASE_LOAD_LAYOUT] = true;
				pendingPhases[PHASE_LOAD_SOUNDS] = true;
			} else {
				pendingPhases[PHASE_LOAD_SOUNDS] = true;
			}
			break;
		case 4:
			checkPosition();
			pendingPhases[PHASE_RELEASE] = true;
			pendingPhases[PHASE_LOAD_IMAGES] = true;
			break;
		case 5:
			pendingPhases[PHASE_LOAD_LAYOUT] = true;
			break;
		}
		if (status.getKind() == 0) {
			phase = PHASE_LOAD_LAYOUT;
		} else if (status.getKind() == 3 || status.getKind() == 4) {
			phase = PHASE_LOAD_IMAGES;
		} else {
			phase = PHASE_RELEASE;
		}
	}

	public void releaseSlot(int slot) {
		getContext().getTileAtlas().release(slot);
	}

	@Override
	public void update(SceneHolder holder) {
		switch (phase) {
		case PHASE_RELEASE:
			flushDeferred();
			return;
		case PHASE_LOAD_IMAGES:
			processRequests();
			return;
		case PHASE_LOAD_LAYOUT:
			loadLayout();
			return;
		case PHASE_LOAD_SOUNDS:
			loadSounds();
			return;
		case PHASE_EXIT:
			leaveLoader(holder);
			return;
		default:
			return;
		}
	}

	@Override
	public void draw(Renderer2D renderer) {
		ImageBank imageBank = getContext().getTileAtlas();
		RoundStatus status = getContext().getRoundStatus();
		if (status.getKind() != 0 && status.getKind() != 5) {
			animator.draw(renderer);
		}
		PositionTable layout = getContext().getResources();
		Point2 point1 = layout.getPoint(1);
		Point2 point2 = layout.getPoint(2);
		renderer.drawTexture(imageBank.getImage(110), point1.x, point1.y);
		renderer.drawTexture(imageBank.getImage(110), point2.x, point2.y);
	}

	@Override
	public void onPause() {
		paused = true;
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onResume() {
		paused = false;
	}

	/**
	 * Sets the glyph size from the layout already loaded, without reloading it.
	 */
	public void checkPosition() {

		PositionTable layout = getContext().getResources();
		TextRenderer textRenderer = getContext().getTextRenderer();

		if (!textRenderer.setGlyphSize(layout.getWidth(0))) {
			failed = true;
		}

	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isFinished() {
		return finished;
	}

}
