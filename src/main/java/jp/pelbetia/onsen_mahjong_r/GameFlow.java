/*
 * Runs the in-game menu as a state machine. start sets the result to zero, loads the sequencer
 * images and enters STATE_INIT_0; after that the owner calls update and draw each frame and polls
 * getResult. The background fades in while the panel slides in from the left and two TextFadeActor
 * buttons animate, and once every button reports STATE_DONE the menu waits for a tap. Picking a
 * button plays an exit animation and then opens either the suspend dialog on SeatScene or the
 * settings GameStateMachine. Backing out of either returns through STATE_WAIT_0, which slides the
 * menu in again without a new fade. Tapping the panel fades the background out and sets
 * RESULT_CONTROL_ROOM once the exit ends, while confirming the dialog sets RESULT_SUSPEND.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.peldanex.scene.IntAnimation;
import jp.peldanex.scene.LineAnimation;
import jp.peldanex.scene.RectNode;
import jp.peldanex.scene.ShapeNode;

/**
 * ゲーム中メニュー(中断・設定)の進行を管理するクラス。
 */
public class GameFlow {

	/**
	 * Sets the size of the button array and every button loop; the parallel arrays in
	 * initInitialize hold exactly two entries, so changing this needs matching entries there.
	 */
	private final static int		BUTTON_COUNT = 2;

	// 進行状況
	private final static int 		STATE_INIT_0 = 0;		// メニュー表示開始
	private final static int 		STATE_WAIT_0 = 1;		// メニュー再表示
	private final static int 		STATE_SELECT = 2;		// ボタン選択待ち
	private final static int		STATE_SUSPEND_DIALOG = 3;	// 中断確認ダイアログ
	private final static int		STATE_SETTINGS = 4;	// 設定画面
	private final static int		STATE_FINISH_0 = 7;		// 退場アニメーション(ボタン選択後)
	private final static int		STATE_FINISH_1 = 8;		// 退場アニメーション(メニューを閉じる)

	private final static int		PANEL_WIDTH = 800;		// 背景幅
	private final static int		PANEL_HEIGHT = 440;		// 背景高さ

	// 結果
	public final static int			RESULT_CONTROL_ROOM = 1;	// メニューを閉じた
	public final static int			RESULT_SUSPEND = 2;			// 中断を選択した

	private SeatScene				screen;
	private GameContext				assets;
	private GameStateMachine					settingsMenu;

	/**
	 * Picks which update and draw pair runs; only changeState writes it, and it also runs that
	 * state's entry setup.
	 */
	private int				phase;				// 状態
	/**
	 * Target state for STATE_FINISH_0; updateExit moves here once every button reports STATE_DONE.
	 */
	private int				subPhase;			// 退場アニメーション後に移る状態
	/**
	 * Stays 0 until the suspend is confirmed or the close animation ends; start sets it back to 0.
	 */
	private int				result;

	private TextFadeActor[]				buttons = new TextFadeActor[BUTTON_COUNT];
	private RectNode			layer = new RectNode();
	private IntAnimation			fader = new IntAnimation();
	private ShapeNode				panel = new ShapeNode();
	private LineAnimation			label = new LineAnimation();
	private jp.raltator.Button				cursor = new jp.raltator.Button();
	private RiseAnimator				sequencer = new RiseAnimator();

	/**
	 * Index of the chosen button, or -1 when the menu was closed; startExit fades this button out
	 * in place and drops the others downward.
	 */
	private int				activeButton;

	public GameFlow(GameContext assets, SeatScene screen, GameStateMachine settingsMenu) {

		this.screen = screen;
		this.assets = assets;
		this.settingsMenu = settingsMenu;

		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttons[i] = new TextFadeActor(this.assets.getResources(), this.assets);
		}
	}

	/**
	 * 状態切り替え
	 */
	private void changeState(int state) {

		// The phase is stored before the entry action runs; STATE_SELECT has no entry action and
		// only switches the per-frame handlers.
		this.phase = state;
		switch (state) {
		// 初期表示
		case STATE_INIT_0:
			initInitialize();
			break;
		// 再表示
		case STATE_WAIT_0:
			initRedisplay();
			break;
		// 中断確認ダイアログ
		case STATE_SUSPEND_DIALOG:
			showSuspendDialog();
			break;
		// 設定画面
		case STATE_SETTINGS:
			showSettings();
			break;
		// 退場(ボタン選択後)
		case STATE_FINISH_0:
			startExit();
			break;
		// 退場(閉じる)
		case STATE_FINISH_1:
			initFinish();
			break;
		}
	}

	/**
	 * 状態:メニュー表示開始
	 */
	private void updateInitial(SceneHolder data) {

		boolean finished = true;

		this.layer.stepAnimation();
		this.panel.stepAnimation();
		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttons[i].update();
			// Only the buttons decide when this state ends; the layer and panel are not checked
			// and may still be moving when STATE_SELECT begins.
			if (this.buttons[i].getState() != TextFadeActor.STATE_DONE) {
				finished = false;
			}
		}

		if (finished) {
			changeState(STATE_SELECT);
		}

		// Every state except the settings screen passes input to the sequencer each frame.
		this.sequencer.handleInput(data);
	}

	private void drawInitial(Renderer2D renderer) {

		Point2	position;

		this.layer.draw(renderer);
		drawButtons(renderer);

		// The cursor button is moved to the panel's absolute position each frame, so it follows
		// the panel's slide.
		position = this.panel.getAbsolutePosition();
		this.cursor.setPosition(position.x, position.y);
		this.cursor.draw(renderer);
		this.sequencer.drawRise(renderer);
	}

	/**
	 * 状態:メニュー再表示
	 */
	private void updateWait(SceneHolder data) {

		boolean finished = true;

		this.panel.stepAnimation();
		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttons[i].update();
			if (this.buttons[i].getState() != TextFadeActor.STATE_DONE) {
				finished = false;
			}
		}

		if (finished) {
			changeState(STATE_SELECT);
		}

		this.sequencer.handleInput(data);
	}

	private void drawSelect(Renderer2D renderer) {

		Point2	position;

		this.layer.draw(renderer);
		drawButtons(renderer);

		position = this.panel.getAbsolutePosition();
		this.cursor.setPosition(position.x, position.y);
		this.cursor.draw(renderer);
		this.sequencer.drawRise(renderer);
	}

	/**
	 * 初期表示の準備
	 */
	private void initInitialize() {

		ImageBank	images;
		PositionTable	layout;
		Point2			point;
		int				resource;
		int				marker;
		Point2			center;

		images = this.assets.getTileAtlas();
		layout = this.assets.getResources();
		point = new Point2();

		// パネルとボタンのスライドイン開始
		initRedisplay();

		// 背景の暗転
		this.fader.start(10, 150);
		this.layer.setPosition(0, 0);
		this.layer.setSize(PANEL_WIDTH, PANEL_HEIGHT);
		this.layer.setColor(0, 0, 0);
		this.layer.setAlpha(0);
		this.layer.setAnimation(this.fader);

		// 設定パネル
		this.cursor.setNormalImage(images.getImage(0));
		this.cursor.setPressedImage(images.getImage(0));

		// パネルは画面左外から開始
		point = layout.getPoint(331);
		// A negative image width puts the panel just off the left edge, the same x that startExit
		// slides it back to.
		point.x = -images.getImage(0).getWidth();
		this.panel.setPosition(point.x, point.y);

		// buttons, images_ and labels_ are parallel by index: index 0 is 中断 and index 1 is 設定,
		// matching the cases in updateSelect.
		int			buttons[] = {
			329,
			330
		};
		int			images_[] = {
			62,
			64
		};

		String		labels_[] = {
			"中断",
			"設定"
		};

		center = layout.getPoint(3);

		for (resource = 0; resource < BUTTON_COUNT; ++resource) {
			point = layout.getPoint(buttons[resource]);
			this.buttons[resource].setOrigin(point.x, point.y);

			marker = images_[resource];
			// The start position is the origin raised by the image height; for example, origin y
			// 200 with height 60 starts at y 140.
			point.y -= images.getImage(marker).getHeight();
			this.buttons[resource].setStartPosition(point.x, point.y);

			// The drop target puts the centre half an image below the panel height; for example,
			// height 60 gives 30 + 440 = 470.
			point.y = (images.getImage(marker).getHeight() >> 1) + PANEL_HEIGHT;
			this.buttons[resource].setDownPos(point.x, point.y);

			this.buttons[resource].reset();
			this.buttons[resource].startAnimation();
			this.buttons[resource].setImage(images.getImage(marker));
			this.buttons[resource].setColor(255, 255, 255);

			this.buttons[resource].setText(labels_[resource], center.x, center.y);
		}
	}

	/**
	 * 状態:ボタン選択待ち
	 */
	private void updateSelect(SceneHolder controller) {

		TouchInput	input;
		int				action;

		input = controller.getState();

		for (int i = 0; i < BUTTON_COUNT; ++i) {
			action = this.buttons[i].updateInput(input);

			// Only an action value of 3 from updateInput counts as a selection.
			if (action == 3) {
				// Recorded before changeState, because startExit reads it to tell the chosen
				// button from the others.
				this.activeButton = i;
				switch (i) {
				// 中断
				case 0:
					// subPhase must be set before changeState, since updateExit moves to it once
					// the exit animation ends.
					this.subPhase = STATE_SUSPEND_DIALOG;
					changeState(STATE_FINISH_0);
					break;

				// 設定
				case 1:
					this.subPhase = STATE_SETTINGS;
					changeState(STATE_FINISH_0);
					break;
				}
			}
		}


		// Tapping the panel image closes the menu; activeButton is -1 so that startExit sends both
		// buttons downward.
		if (this.cursor.resolveState(input) == 3) {
			this.activeButton = -1;
			changeState(STATE_FINISH_1);
		}

		this.sequencer.handleInput(controller);
	}

	private void drawSuspendDialog(Renderer2D renderer) {

		this.layer.draw(renderer);
		this.screen.draw(renderer);
		this.sequencer.drawRise(renderer);
	}

	/**
	 * パネルとボタンのスライドイン開始
	 */
	private void initRedisplay() {

		PositionTable	resources;
		Point2			point;

		resources = this.assets.getResources();
		point = resources.getPoint(331);

		this.label.start(10, point.x, point.y);
		this.label.setEasing(2);
		this.panel.setAnimation(this.label);

		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttons[i].startAnimation();
		}
	}

	/**
	 * 状態:中断確認ダイアログ
	 */
	private void updateSuspendDialog(SceneHolder controller) {

		this.screen.handleEvent(controller);

		// Result 2 records RESULT_SUSPEND but leaves the phase as it is, so the dialog keeps being
		// updated and drawn.
		switch (this.screen.getResult()) {
		// 中断
		case 2:
			this.result = RESULT_SUSPEND;
			break;
		// キャンセル(メニューに戻る)
		case 3:
			// Result 3 goes back through STATE_WAIT_0, which slides the panel and buttons in again
			// while the background stays dimmed.
			changeState(STATE_WAIT_0);
			break;
		}

		this.sequencer.handleInput(controller);
	}

	private void drawSettings(Renderer2D renderer) {

		this.layer.draw(renderer);
		this.settingsMenu.draw(renderer);
	}

	/**
	 * 中断確認ダイアログの表示
	 */
	private void showSuspendDialog() {

		String[]		back;

		back = new String[] {
			"中断しますか？",
			"",
			"※中断データから再開した場合",
			"自分の手番からの再開になります"
		};

		this.screen.setup(1, back, 4);
	}

	/**
	 * 状態:設定画面
	 */
	private void updateSettings(SceneHolder controller) {

		this.settingsMenu.update(controller);

		if (this.settingsMenu.getResult() == 1) {
			// A settings result of 1 sends the menu back through the slide-in of STATE_WAIT_0.
			changeState(STATE_WAIT_0);
		}
	}

	private void drawExit(Renderer2D renderer) {

		Point2	position;

		this.layer.draw(renderer);
		drawButtons(renderer);

		position = this.panel.getAbsolutePosition();
		this.cursor.setPosition(position.x, position.y);
		this.cursor.draw(renderer);
		this.sequencer.drawRise(renderer);
	}

	/**
	 * 設定画面の表示
	 */
	private void showSettings() {

		this.settingsMenu.open(1);
	}

	/**
	 * 状態:退場アニメーション(終了後に選択された状態へ)
	 */
	private void updateExit(SceneHolder data) {

		boolean	finished;

		finished = true;

		// The layer is not stepped here, so the background stays dimmed while the menu leaves for
		// the dialog or the settings screen.
		this.panel.stepAnimation();
		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttons[i].update();
			if (this.buttons[i].getState() != TextFadeActor.STATE_DONE) {
				finished = false;
			}
		}

		if (finished) {
			// subPhase holds STATE_SUSPEND_DIALOG or STATE_SETTINGS, whichever updateSelect
			// recorded.
			changeState(this.subPhase);
		}

		this.sequencer.handleInput(data);
	}

	private void drawButtons(Renderer2D renderer) {

		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttons[i].draw(renderer);
		}
	}

	/**
	 * 退場アニメーション開始
	 */
	private void startExit() {

		ImageBank	images;
		PositionTable		layout;
		Point2				point;
		int					i;

		images = this.assets.getTileAtlas();
		layout = this.assets.getResources();
		point = layout.getPoint(331);

		// 左へ退場
		this.label.start(10, -images.getImage(0).getWidth(), point.y);
		this.label.setEasing(1);
		this.panel.setAnimation(this.label);

		for (i = 0; i < BUTTON_COUNT; ++i) {
			// When activeButton is -1, no index matches, so every button drops downward.
			if (i == this.activeButton) {
				this.buttons[i].startFadeOut();
			} else {
				this.buttons[i].startFadeOutDown();
			}
		}
	}

	/**
	 * 状態:メニューを閉じる
	 */
	private void updateFinish(SceneHolder data) {

		boolean		finished;

		finished = true;

		// Unlike updateExit, this steps the layer, so the fade back to 0 started in initFinish
		// plays.
		this.layer.stepAnimation();
		this.panel.stepAnimation();

		for (int i = 0; i < BUTTON_COUNT; ++i) {
			this.buttons[i].update();
			if (this.buttons[i].getState() != TextFadeActor.STATE_DONE) {
				finished = false;
			}
		}

		if (finished) {
			// Set only after every button is done; the layer's fade is not waited for.
			this.result = RESULT_CONTROL_ROOM;
		}

		this.sequencer.handleInput(data);
	}

	/**
	 * メニューを閉じる退場アニメーション開始
	 */
	private void initFinish() {

		// 暗転を戻す
		this.fader.start(10, 0);
		// startExit relies on activeButton already being -1, which updateSelect sets before this
		// state is entered.
		startExit();
	}

	public void start() {

		// Clears the cursor images and resets the settings menu before the state is rebuilt;
		// initInitialize sets the cursor images again.
		release();

		this.result = 0;
		this.sequencer.loadImages(this.assets.getTileAtlas());
		changeState(STATE_INIT_0);
	}

	public void update(SceneHolder data) {

		switch (this.phase) {
		case STATE_INIT_0:
			updateInitial(data);
			break;
		case STATE_WAIT_0:
			updateWait(data);
			break;
		case STATE_SELECT:
			updateSelect(data);
			break;
		case STATE_SUSPEND_DIALOG:
			updateSuspendDialog(data);
			break;
		case STATE_SETTINGS:
			updateSettings(data);
			break;
		case STATE_FINISH_0:
			updateExit(data);
			break;
		case STATE_FINISH_1:
			updateFinish(data);
			break;
		}
	}

	public void draw(Renderer2D renderer) {

		// The two entry states share drawInitial, and the two exit states share drawExit.
		switch (this.phase) {
		case STATE_INIT_0:
		case STATE_WAIT_0:
			drawInitial(renderer);
			break;
		case STATE_SELECT:
			drawSelect(renderer);
			break;
		case STATE_SUSPEND_DIALOG:
			drawSuspendDialog(renderer);
			break;
		case STATE_SETTINGS:
			drawSettings(renderer);
			break;
		case STATE_FINISH_0:
		case STATE_FINISH_1:
			drawExit(renderer);
			break;
		}
	}

	public void release() {

		this.cursor.clearImages();
		this.settingsMenu.resetAll();
	}

	public int getResult() {

		// Reads 0 while the menu is still running, RESULT_SUSPEND or RESULT_CONTROL_ROOM once it
		// has ended.
		return result;
	}
}
