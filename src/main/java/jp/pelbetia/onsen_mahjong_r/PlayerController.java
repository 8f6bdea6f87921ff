/*
 * Turns a human player's touch input into the discard, kan and call decisions that the inherited
 * player hooks report to the table, and draws the button bar, tile shading and hint panel that go
 * with them. A state field picks the handler for each frame: chooseDiscard serves the idle,
 * call-choice and kan-pick states, and chooseCall serves the call-button, chi-pick and pon-pick
 * states; both then poll the toggle label. The handlers share the selected, usable and canCall
 * arrays, which are indexed by hand slot, with slot board.handCount standing for the drawn tile,
 * and the draw methods read these arrays to shade or mark tiles. Decisions leave through
 * queueAction in the turn-side handlers and through answerCall in the call-side handlers and
 * onTurnStart, after which the handler pauses its buttons and usually returns to idle. onStart
 * must run before the buttons are used, since it positions them and pauses them all.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Point2;
import jp.obverel.Rect;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;
import jp.fendatia.core.Board;
import jp.fendatia.core.Candidate;
import jp.fendatia.core.MahjongTable;
import jp.raltator.Button;

/**
 * Human player controller that reads touch input for all decision types:
 * tile selection, calls (pon/chi/kan), and pass.
 * Renders a button bar and tile highlights via a state-machine-driven UI.
 *
 * @see CpuPlayer
 */
public class PlayerController extends CpuPlayer {

    /** UI state machine values: idle discard, call choice, kan pick, force discard, chi pick, pon pick. */
    private static final int STATE_IDLE = 0;
    /**
     * Entered from action button 2 in the idle state; chooseDiscard routes it to
     * handleSelectPhase, where only the slots the table reports as discardable stay lit.
     */
    private static final int STATE_CALL_CHOICE = 1;
    /**
     * Entered when action button 3 finds more than one kan candidate; chooseDiscard routes it to
     * handleKanSelect.
     */
    private static final int STATE_KAN_SELECT = 2;
    /**
     * Set by onTurnStart and by the cancel button of either call pick; chooseCall routes it to
     * handleTileAction, which polls the five call buttons.
     */
    private static final int STATE_FORCE_DISCARD = 3;
    /**
     * Entered when the chi button finds more than one option; chooseCall routes it to
     * handleMeldSelection.
     */
    private static final int STATE_CHI_SELECT = 4;
    /**
     * Entered when the pon button finds more than one option; chooseCall routes it to
     * handlePonSelect.
     */
    private static final int STATE_PON_SELECT = 5;

    /** Current UI state for the button/tap logic (starting in idle). */
    private int state;

    /** Index of the kan option picked in the kan selection state. */
    private int targetIndex;

    /** Number of set tiles returned from hand analysis. */
    private int candidateCount;

    /** Counts drag frames over a hand tile. */
    private int repeatCount;

    /** Set once the drag counter has reached its limit. */
    private boolean timedOut;

    /** Tile pressed first in touch type 1, or -1 if none. */
    private int lastSelected;

    /** State of the toggle button. */
    private boolean toggled;

    /** Hand and discard tile selection/call-enabled flags. */
    private boolean[] selected = new boolean[14];
    /**
     * Per slot, whether the tile is drawn unshaded in the pick states; showSelectButtons and
     * disableSelectButtons set every entry true, and each pick handler then rewrites the entries
     * it checks.
     */
    private boolean[] usable = new boolean[14];
    /**
     * Per slot, whether any tryDiscard result for discarding that slot has its furiten flag set;
     * computeCanCall fills it, and it is drawn as a marker only in the call-choice state.
     */
    private boolean[] canCall = new boolean[14];

    /** Tiles listed by the candidate search for the selected tile. */
    private int[] candidates = new int[13];

    /** Hovered/under-mouse tile in touch mode, or -1 if none. */
    private int hoveredTile = -1;

    /**
     * Supplies getTouchType, which switches selection, discard and hint refresh between touch
     * scheme 0 and touch scheme 1.
     */
    private GameSettings2 controller;
    /**
     * Call buttons 0 to 4 answer with code 1, chi, pon, code 4 and code 0; setCallButtons enables
     * the first four from the call flag and always enables index 4.
     */
    private GameScreen[] callButtons = new GameScreen[5];
    /**
     * Action buttons 0 to 3 queue 0x100, queue 0x104, open the call-choice pick and start a kan;
     * setActionButtons enables each one from a single bit of the nodo flag.
     */
    private GameScreen[] actionButtons = new GameScreen[4];
    /**
     * Select buttons: index 0 confirms a pick and index 1 cancels it.
     */
    private GameScreen[] selectButtons = new GameScreen[2];
    /**
     * Toggle label; pressing it flips toggled, and while toggled is on, onTurnStart passes at once
     * whenever call flag bit 0x01 is clear.
     */
    private Button label = new Button();

    /**
     * Creates a new player controller instance.
     *
     * @param logic The game logic to observe.
     * @param game The game context with shared graphics resources.
     * @param controller The settings controller with touch input configuration.
     */
    public PlayerController(GameLogic logic, GameContext game, GameSettings2 controller) {
        super(logic, game);
        this.controller = controller;
        toggled = false;
        selected = new boolean[14];
        usable = new boolean[14];
        canCall = new boolean[14];
        hoveredTile = -1;

        // Each button is built from the game context, but its position and mode are only set in
        // onStart.
        for (int i = 0; i < 5; ++i)
            this.callButtons[i] = new GameScreen(game);

        for (int i = 0; i < 4; ++i)
            this.actionButtons[i] = new GameScreen(game);

        for (int i = 0; i < 2; ++i)
            this.selectButtons[i] = new GameScreen(game);
    }

    /** Finds the matching pair index given two selected pair tiles and pair count. */
    private int findPair(int index, int pairCnt) {
        int r;
        int[] s = new int[2];

        // The parameter index selects the board here and is then reused as the loop counter, so
        // this lookup must stay before the loops.
        MahjongTable table = this.table.getTable();
        Board board = table.getBoard(index);

        // Copies the values of the chosen slots into s; s holds only two values, so callers
        // confirm only when countSelected is exactly 2.
        for (r = 0, index = 0; index < 14; ++index)
            if (selected[index] == true)
                s[r++] = board.handTiles[index];

        // Returns the first option whose two tiles match s in either order; for example, s = {13,
        // 12} against option 1 holding (12, 13) gives 1. With no match the result is 0, the first
        // option.
        for (index = 0; index < pairCnt; ++index) {
            int t0 = table.getCpkSelect(index, 0);
            int t1 = table.getCpkSelect(index, 1);

            if ((s[0] == t0 && s[1] == t1) || (s[1] == t0 && s[0] == t1))
                return index;
        }

        return 0;
    }

    /**
     * Sets the toggle to a given value, whereas handleToggleInput flips it, and shows image 435
     * when on or 434 when off on both faces; reset uses it to force the toggle off.
     */
    private void setHighlight(boolean highlighted) {
        ImageBank image = game.getTileAtlas();
        toggled = highlighted;
        int imageId = toggled ? 435 : 434;
        this.label.setNormalImage(image.getImage(imageId));
        this.label.setPressedImage(image.getImage(imageId));
    }

    /** Checks whether a hand tile can complete a call against the last discard tile. */
    private boolean isCallable(int j, int index, int pairCnt) {
        int r;
        int selectCnt;
        int[] s = new int[2];
        int[] tile = new int[2];

        MahjongTable table = this.table.getTable();
        Board board = table.getBoard(index);

        // Gathers the values of the chosen slots; once two are chosen no third tile may join, so
        // the method returns false.
        for (selectCnt = 0, r = 0; r < 14; ++r)
            if (selected[r] == true)
                s[selectCnt++] = board.handTiles[r];

        if (selectCnt == 2)
            return false;

        // With nothing chosen, a slot is callable if its tile appears in either position of any
        // option.
        for (r = 0; r < pairCnt; ++r) {
            for (int a = 0; a < 2; ++a) {
                int b = table.getCpkSelect(r, a);

                if (selectCnt == 0 && b == board.handTiles[j])
                    return true;
            }

            // With one tile chosen, the slot must complete an option together with it: a chosen 20
            // and an option (20, 21) make a slot holding 21 callable, but not one holding 22.
            if (selectCnt == 1) {
                tile[0] = table.getCpkSelect(r, 0);
                tile[1] = table.getCpkSelect(r, 1);

                if (((s[0] == tile[0] && board.handTiles[j] == tile[1])
                        || (s[0] == tile[1] && board.handTiles[j] == tile[0])))
                    return true;
            }
        }

        return false;
    }

    /**
     * Handles the player's own turn: the automatic discard while the hand is locked, tile
     * selection and discard, the hint list, the drag counter and the four action buttons.
     */
    private void handleIdle(SceneHolder engine) {
        TouchInput touch = engine.getState();
        MahjongTable table = this.table.getTable();
        int teban = table.getTeban();
        int nodo = table.getNodoFlag();
        Board tb = table.getBoard(teban);

        // Locked hand with neither flag 4 nor flag 1 set: discard the drawn tile right away.
        if (MahjongTable.isRiichi(tb) && (nodo & 4) == 0 && (nodo & 1) == 0) {
            // Bits 1 and 4 are the nodo bits that enable action buttons 0 and 3 in
            // setActionButtons, so the drawn tile goes out automatically only when neither of
            // those buttons could be offered.
            this.table.queueAction(teban, tb.handCount);
            return;
        }

        int j = findHoveredTile(engine, teban);

        // A locked hand may only discard the drawn tile (slot tb.handCount).
        boolean restricted = MahjongTable.isRiichi(tb);
        if (!restricted || (j == tb.handCount)) {
            // updateSelection returns true only on the press that discards; the action buttons are
            // paused so none of them acts after the discard is queued, and the drag counter
            // restarts.
            if (updateSelection(engine, j)) {
                disableActionButtons();
                this.table.queueAction(teban, j);
                repeatCount = 0;
                timedOut = false;
            }
            switch (controller.getTouchType()) {
                case 0: // touch type 0: refresh candidates when the hovered tile changes
                    if (j >= 0) {
                        if (j != hoveredTile) {
                            hoveredTile = j;
                            computeCandidates();
                        }
                    } else {
                        hoveredTile = -1;
                    }
                    break;
                case 1: // touch type 1: refresh candidates on press
                    // In scheme 1, a press on empty space empties the hint list.
                    if (touch.getPointerState(0) == 3) {
                        if (j >= 0) computeCandidates();
                        else candidateCount = 0;
                    }
                    break;
            }
        }

        // While the pointer stays in state 2 over a tile, repeatCount rises once per frame from 0
        // to 6, and on the next such frame timedOut becomes true. It stays true until the pointer
        // leaves every tile or a discard is queued.
        if (j != -1) {
            if (touch.getPointerState(0) == 2) {
                if (repeatCount >= 6)
                    timedOut = true;
                else
                    ++repeatCount;
            }
        } else {
            repeatCount = 0;
            timedOut = false;
        }

        // After any action button acts, all four are paused, so each press is handled once.
        for (j = 0; j < 4; ++j) {
            this.actionButtons[j].update(engine);

            if (this.actionButtons[j].isRoundOver() != true)
                continue;

            switch (j) {
                case 0:
                    // Action button 0 queues 0x100 and action button 1 queues 0x104 for the player
                    // on turn.
                    this.table.queueAction(teban, 0x100);
                    break;
                case 1:
                    this.table.queueAction(teban, 0x104);
                    break;
                case 2:
                    // The riichi discards are computed before computeCanCall so the candidate
                    // search runs against the updated table.
                    table.computeSuteKanou(1);
                    computeCanCall();
                    showSelectButtons();
                    state = STATE_CALL_CHOICE;
                    break;
                // A single kan candidate is queued as 0x101, the same code the kan pick gives for
                // candidate index 0; with more candidates, the kan pick starts instead. The hint
                // list is emptied first, so the panel in draw stays hidden.
                case 3:
                    candidateCount = 0;
                    if (table.getKanKaCnt() == 1)
                        this.table.queueAction(teban, 0x101);
                    else{
                        showSelectButtons();
                        state = STATE_KAN_SELECT;
                    }
                    break;
            }

            disableActionButtons();
        }
    }

    private void handleTileAction(SceneHolder engine, int index) {
        engine.getState();
        MahjongTable table = this.table.getTable();

        // Call button i reports codes 1, chi, pon, 4 and 0 to answerCall; chi and pon only
        // finish here when a single option exists, otherwise the pick states finish them.
        for (int i = 0; i < 5; i++) {
            this.callButtons[i].update(engine);
            if (!this.callButtons[i].isRoundOver())
                continue;

            switch (i) {
                case 0:
                    this.table.answerCall(index, 1);
                    break;
                case 1:
                    table.computeChiOptions(index);
                    // A single chi option is answered as 5, which equals 5 + 0 in the chi pick, so
                    // both paths report the same code for option 0.
                    if (table.getChiCnt() == 1) {
                        this.table.answerCall(index, 5);
                        state = STATE_IDLE;
                    } else{
                        showSelectButtons();
                        state = STATE_CHI_SELECT;
                    }
                    break;
                case 2:
                    table.computePonOptions(index);
                    // A single pon option is answered as 2, matching 2 + 0 in handlePonSelect.
                    if (table.getPonCnt() == 1) {
                        this.table.answerCall(index, 2);
                        state = STATE_IDLE;
                    } else{
                        showSelectButtons();
                        state = STATE_PON_SELECT;
                    }
                    break;
                // Buttons 0 and 4 leave the state unchanged, while buttons 1, 2 and 3 change it.
                case 3:
                    this.table.answerCall(index, 4);
                    state = STATE_IDLE;
                    break;
                case 4:
                    this.table.answerCall(index, 0);
                    break;
             }

             // All five call buttons are paused after any press so a decision is reported only
             // once.
             disableCallButtons();
        }
    }

    /**
     * Re-initialises all five call buttons and enables them from the call flag of player index:
     * bit 0x01 enables button 0, 0x08 button 1, 0x02 button 2 and 0x04 button 3, and button 4 is
     * always enabled. For example, a flag of 0x0A leaves buttons 1, 2 and 4 active.
     */
    private void setCallButtons(int index) {
        int[] b = new int[4];
        int t = table.getTable().getCpkFlag(index);

        b[0] = 0x01;
        b[1] = 0x08;
        b[2] = 0x02;
        b[3] = 0x04;

        // index is reused as the loop counter after the flag lookup, so the lookup must come
        // first.
        for (index = 0; index < 5; ++index) {
            this.callButtons[index].init();
            if (index != 4 && (b[index] & t) == 0)
                this.callButtons[index].setPaused(true);
            else
                this.callButtons[index].setPaused(false);            
        }
    }

    /**
     * Runs the call-choice pick: only slots that isSuteKanou accepts can be discarded, and the
     * discard is queued with bit 0x10 added, so slot 3 is queued as 0x13.
     */
    private void handleSelectPhase(SceneHolder engine) {
        TouchInput touch = engine.getState();
        MahjongTable table = this.table.getTable();

        // In the pick states a true usable entry means the tile is drawn unshaded; drawHandTiles
        // shades only entries that are false.
        for (int i = 0; i < 14; i++) {
            usable[i] = false;
            if (table.isSuteKanou(i))
                usable[i] = true;
        }
    
        int teban = table.getTeban();
        int t = findHoveredTile(engine, teban);

        // updateSelection is reached only for lit slots, so an unlit tile can be neither chosen
        // nor discarded here, though the hint still refreshes for it.
        if (t >= 0) {
            if (usable[t] == true && updateSelection(engine, t)) {
                disableSelectButtons();
                state = STATE_IDLE;
                this.table.queueAction(teban, t | 0x10);
            }
            // Update highlighted candidates for the hovered tile
            switch (controller.getTouchType()) {
                case 0: // touch type 0: refresh when the hovered tile changes
                    if (t != hoveredTile) {
                        hoveredTile = t;
                        computeCandidates();
                    }
                    break;
                case 1: // touch type 1: refresh on press
                    if (touch.getPointerState(0) == 3) {
                        computeCandidates();
                    }
                    break;
            }
        } else {
            hoveredTile = -1;
        }

        // Only the cancel button is polled here; it clears the choice and the hint list and
        // re-enables the action buttons from the nodo flag before returning to idle.
        this.selectButtons[1].update(engine);
        if (this.selectButtons[1].isRoundOver() == true) {
            for (int i = 0; i < 14; i++)
                selected[i] = false;
            this.candidateCount = 0;
            disableSelectButtons();
            setActionButtons();
            state = STATE_IDLE;
        }
    }

    /**
     * Runs the chi pick for player index: the player taps two hand tiles that form one of the
     * table's chi options, then confirms or cancels.
     */
    private void handleMeldSelection(SceneHolder engine, int index) {
        TouchInput touch = engine.getState();
        MahjongTable table = this.table.getTable();
        Board board = table.getBoard(index);

        // Only slots below board.handCount are refreshed; a tile stays lit if it can still join a pair
        // or is already chosen.
        for (int i = 0; i < board.handCount; i++) {
            usable[i] = false;
            if (isCallable(i, index, table.getChiCnt())
                    || selected[i] == true)
                usable[i] = true;
        }

        // Confirm unpauses only when exactly two slots are chosen, and isCallable never allows a
        // third, so findPair always gets two tiles.
        if (countSelected() == 2) {
            this.selectButtons[0].setPaused(false);
        } else {
            this.selectButtons[0].setPaused(true);
        }

        int j = findHoveredTile(engine, index);

        // A press on a chosen slot unchooses it; otherwise the slot is added only if isCallable
        // accepts it, so the second tile must pair with the first under some option.
        if (j >= 0 && touch.getPointerState(0) == 3) {
            if (selected[j] == true)
                selected[j] = false;
            else if (isCallable(j, index, table.getChiCnt()))
                selected[j] = true;
        }

        for (int i = 0; i < 2; i++) {
            this.selectButtons[i].update(engine);

            if (this.selectButtons[i].isRoundOver() == false)
                continue;

            switch (i) {
                // Confirm answers 5 plus the option index from findPair; if the chosen tiles match
                // option 2, the answer is 7.
                case 0:
                    int n = findPair(index, table.getChiCnt());
                    this.table.answerCall(index, 5 + n);
                    state = STATE_IDLE;
                    break;
                // Cancel returns to the call-button state with the buttons re-enabled from the
                // call flag.
                case 1:
                    setCallButtons(index);
                    state = STATE_FORCE_DISCARD;
                    break;
            }

            disableSelectButtons();

            // Clearing both arrays makes the next pick start with no slot chosen and no slot lit.
            for (int j1 = 0; j1 < 14; ++j1) {
                selected[j1] = false;
                usable[j1] = false;
            }
        }
    }

    /**
     * Runs the kan pick for the player on turn: tapping a lit tile marks every slot that holds the
     * matching candidate tile, and confirm queues 0x101 plus the candidate index.
     */
    private void handleKanSelect(SceneHolder engine) {
        TouchInput touch = engine.getState();
        MahjongTable table = this.table.getTable();
        int teban = table.getTeban();

        Board board = table.getBoard(teban);
        // Confirm is paused on each frame and reopened below only while some slot is chosen.
        this.selectButtons[0].setPaused(true);

        for (int i = 0; i < 14; ++i) {
            usable[i] = false;

            for (int j = 0; j < table.getKanKaCnt(); ++j) {
                // Only the low 6 bits of a tile are compared with the kan candidates; the drawn
                // tile in board.drawnTile is checked the same way and lit in slot board.handCount.
                if (table.getKanKa(j) == (board.handTiles[i] & 0x3F))
                    usable[i] = true;

                if (table.getKanKa(j) == (board.drawnTile & 0x3F))
                    usable[board.handCount] = true;
            }

            if (selected[i] == true) {
                this.selectButtons[0].setPaused(false);
            }
        }

        int j = findHoveredTile(engine, teban);

        // A press first clears every choice, then chooses only when the pressed slot is lit and
        // was not already chosen, so pressing a chosen tile deselects the whole group.
        if (touch.getPointerState(0) == 3) {
            boolean sel = (j >= 0) ? selected[j] : false;

            for (int i = 0; i < 14; ++i)
                selected[i] = false;

            if (j >= 0 && usable[j] == true && sel == false) {
                selected[j] = true;
                targetIndex = -1;

                // Candidates are tried in order, and for each one a match with the drawn tile is
                // checked before a match with the pressed tile, so the first candidate matching
                // either of them sets targetIndex and decides which slots are marked.
                for (int k = 0; k < table.getKanKaCnt(); ++k) {
                    int t = -1;

                    if (table.getKanKa(k) == (board.drawnTile & 0x3F)) {
                        t = board.drawnTile & 0x3F;
                    } else if (table.getKanKa(k) == (board.handTiles[j] & 0x3F)) {
                        t = board.handTiles[j] & 0x3F;
                    }

                    if (t != -1) {
                        targetIndex = k;
                        for (int i = 0; i < board.handCount; ++i) {
                            if (t == (board.handTiles[i] & 0x3F))
                                selected[i] = true;
                        }
                        if (t == (board.drawnTile & 0x3F))
                            selected[board.handCount] = true;
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < 2; ++i) {
            this.selectButtons[i].update(engine);

            if (this.selectButtons[i].isRoundOver() == false)
                continue;

            switch (i) {
                case 0: // Accept
                    // With candidate index 2, this queues 0x103.
                    this.table.queueAction(teban, targetIndex + 0x101);
                    state = STATE_IDLE;
                    break;
                case 1: // Cancel
                    // Cancel re-enables the action buttons from the nodo flag.
                    setActionButtons();
                    state = STATE_IDLE;
                    break;
            }

            disableSelectButtons();
            for (int i2 = 0; i2 < 14; ++i2)
                selected[i2] = false;
        }
    }

    /**
     * Runs the pon pick the same way handleMeldSelection runs the chi pick, but checks the table's
     * pon options and confirms with 2 plus the option index.
     */
    private void handlePonSelect(SceneHolder engine, int index) {
        TouchInput touch = engine.getState();
        MahjongTable table = this.table.getTable();
        Board board = table.getBoard(index);

        for (int i = 0; i < board.handCount; i++) {
            usable[i] = false;
            if (isCallable(i, index, table.getPonCnt())
                    || selected[i] == true)
                usable[i] = true;
        }

        if (countSelected() == 2) {
            this.selectButtons[0].setPaused(false);
        } else {
            this.selectButtons[0].setPaused(true);
        }

        int j = findHoveredTile(engine, index);

        if (j >= 0 && touch.getPointerState(0) == 3) {
            if (selected[j] == true)
                selected[j] = false;
            else if (isCallable(j, index, table.getPonCnt()))
                selected[j] = true;
        }

        for (int i = 0; i < 2; i++) {
            this.selectButtons[i].update(engine);

            if (this.selectButtons[i].isRoundOver() == false)
                continue;

            switch (i) {
                case 0:
                    // Matching option 1 gives the answer 3.
                    int n = findPair(index, table.getPonCnt());
                    this.table.answerCall(index, 2 + n);
                    state = STATE_IDLE;
                    break;
                case 1:
                    setCallButtons(index);
                    state = STATE_FORCE_DISCARD;
                    break;
            }

            disableSelectButtons();

            for (int j1 = 0; j1 < 14; ++j1) {
                selected[j1] = false;
                usable[j1] = false;
            }
        }
    }

    /**
     * Find which hand tile index (0-13) is under the pointer in touch, or -1.
     */
    private int findHoveredTile(SceneHolder engine, int index) {
        // With no active pointer, no tile is hovered.
        TouchInput touch = engine.getState();
        if (!touch.hasActivePointers())
            return -1;

        ImageBank image = game.getTileAtlas();
        PositionTable position = game.getResources();
        Board board = table.getTable().getBoard(index);
        Point2 point = new Point2();

        // Bounding box for regular tiles (hand portion)
        Rect rect = new Rect();
        // The hand box starts at layout point 247, begins half a tile above that point, is twice a
        // tile high and spans one tile width (entry 209) per hand slot.
        point = position.getPoint(247);
        rect.x = point.x;
        rect.y = point.y - (position.getHeight(209) >> 1);
        rect.width = position.getWidth(209) * board.handCount;
        rect.height = position.getHeight(209) << 1;

        // Bounding box for special tile (drawn tile)
        Rect rectP = new Rect();
        // The drawn-tile box is one tile wide and sits to the right of the hand box, shifted by
        // layout point 249.
        point = position.getPoint(249);
        rectP.x = rect.x + rect.width + point.x;
        rectP.y = rect.y + point.y - (position.getHeight(209) >> 1);
        rectP.width = position.getWidth(209);
        rectP.height = position.getHeight(209) << 1;

        Point2 p = touch.getPointerPosition(0);
        if (rect.contains(p)) {
            // The slot is the horizontal offset divided by the tile width: with a width of 40, a
            // pointer 85 pixels into the box gives slot 2.
            return (p.x - rect.x) / position.getWidth(209);
        }
        // The drawn tile box is hit only when board.drawnTile is above zero, and then reports slot
        // board.handCount.
        if (board.drawnTile > 0 && rectP.contains(p)) {
            return board.handCount;
        }

        return -1;
    }

    /**
     * Flips the toggle when the label reports state 3 and shows image 435 on both faces when on,
     * or 434 when off; it runs after every choose call, whatever the state.
     */
    private void handleToggleInput(SceneHolder engine) {
        TouchInput touch = engine.getState();

        int e = this.label.resolveState(touch);

        if (e == 3) {
            ImageBank image = game.getTileAtlas();
            toggled = !toggled;
            int imageId = toggled ? 435 : 434;
            this.label.setNormalImage(image.getImage(imageId));
            this.label.setPressedImage(image.getImage(imageId));
        }
    }

    /**
     * Updates the tile selection state based on pointer input.
     * Returns true if a discard action should be triggered.
     */
    private boolean updateSelection(SceneHolder engine, int ev) {
        boolean result = false;
        TouchInput touch = engine.getState();

        switch (controller.getTouchType()) {
            case 0: // Choice type 0: hovering selects, a press discards
                for (int i = 0; i < 14; ++i)
                    selected[i] = false;

                // In scheme 0, only the hovered slot is chosen on each frame, so moving off every
                // tile clears the choice.
                if (ev != -1) {
                    this.selected[ev] = true;

                    if (touch.getPointerState(0) == 3) {
                        this.selected[ev] = false;
                        result = true;
                    }
                }
                break;
            case 1: // Choice type 1: select first, discard on a second press
                {
                    if (ev == -1) {  // If no tile has been touched.
                        if (touch.getPointerState(0) == 3) {
                            for (int i = 0; i < 14; ++i)
                                selected[i] = false;
                            lastSelected = -1;
                            break;
                        }

                        // Without a press, the remembered tile is forgotten once no slot is
                        // chosen.
                        int i = 0;

                        for (i = 0; i < 14; ++i) {
                            if (selected[i] == true)
                                break;
                        }

                        if (i == 14)
                            lastSelected = -1;
                        break;
                    }
                    
                    // Dragging in pointer state 2 over a slot chooses that slot alone and forgets
                    // a remembered tile that differs from it.
                    if (touch.getPointerState(0) == 2) {
                        for (int i = 0; i < 14; ++i)
                            selected[i] = false;

                        if (lastSelected != ev)
                            lastSelected = -1;

                        this.selected[ev] = true;
                    } else if (touch.getPointerState(0) == 3) {
                        // A press with nothing remembered only remembers the slot. The next press
                        // on the same slot discards it if it is still chosen, or else chooses it
                        // alone; for example, a drag onto slot 5 chooses it, a press remembers 5,
                        // and a second press on 5 returns true.
                        if (lastSelected != -1) {
                            // Pressed a different tile than the remembered one: forget it
                            if (lastSelected != ev) {
                                lastSelected = -1;
                                break;
                            }

                            lastSelected = -1;

                            if (selected[ev] == true) {
                                selected[ev] = false;
                                result = true;
                                break;
                            }
                            
                            for (int i = 0; i < 14; ++i)
                                selected[i] = false;

                            this.selected[ev] = true;
                        } else {
                            lastSelected = ev;
                        }
                    }
                }
                break;
        }

        return result;
    }

    private int countSelected() {
        int i, j;

        for (i = j = 0; i < 14; ++i) {
            if (selected[i] == true)
                j++;
        }

        return j;
    }

    private void disableCallButtons() {
        // Every call button is paused here.
        for (int i = 0; i < 5; ++i) {
            this.callButtons[i].setPaused(true);
        }
    }

    /**
     * Re-initialises the four action buttons and enables each one whose bit is set in the nodo
     * flag: 0x01 for button 0, 0x08 for 1, 0x02 for 2 and 0x04 for 3. A flag of 0x05 enables
     * buttons 0 and 3.
     */
    private void setActionButtons() {
        int[] b = new int[4];
        int n = table.getTable().getNodoFlag();

        b[0] = 0x01;
        b[1] = 0x08;
        b[2] = 0x02;
        b[3] = 0x04;

        for (int i = 0; i < 4; ++i) {
            this.actionButtons[i].init();
            if ((b[i] & n) != 0)
                this.actionButtons[i].setPaused(false);
            else
                this.actionButtons[i].setPaused(true);
        }
    }

    private void disableActionButtons() {
        for (int i = 0; i < 4; i++) {
            this.actionButtons[i].setPaused(true);
        }
    }

    /**
     * Pauses every action button, then re-enables only button 0 when nodo bit 0x01 is set; unlike
     * setActionButtons, it does not re-initialise them.
     */
    private void setNoCallButtons() {
        int n = table.getTable().getNodoFlag();

        for (int i = 0; i < 4; ++i) {
            this.actionButtons[i].setPaused(true);
        }
        if ((n & 1) != 0)
            this.actionButtons[0].setPaused(false);
    }

    /**
     * Opens a pick: both select buttons are re-initialised, cancel is enabled, confirm waits for a
     * valid choice, and every slot starts lit until the pick handler recomputes usable.
     */
    private void showSelectButtons() {
        for (int i = 0; i < 2; ++i)
            this.selectButtons[i].init();

        this.selectButtons[1].setPaused(false);
        this.selectButtons[0].setPaused(true);

        for (int i = 0; i < 14; ++i) {
            usable[i] = true;
        }
    }

    /**
     * Pauses both select buttons and lights every slot again.
     */
    private void disableSelectButtons() {
        for (int i = 0; i < 2; i++)
            this.selectButtons[i].setPaused(true);

        for (int i = 0; i < 14; ++i) {
            usable[i] = true;
        }
    }

    private void computeCanCall() {
        MahjongTable table = this.table.getTable();
        Board board = table.getBoard(table.getTeban());
        for (int i2 = 0; i2 < 14; i2++)
            canCall[i2] = false;

        // Forty reusable result slots are given to tryDiscard; slot board.handCount is included so
        // the drawn tile can be marked too.
        Candidate[] c = new Candidate[40];
        for (int i = 0; i < 40; i++)
            c[i] = new Candidate();

        // Only slots that isSuteKanou accepts are tried; the first tryDiscard result with furiten
        // set marks the slot and ends the scan for that slot.
        for (int i = 0; i <= board.handCount; i++) {
            if (table.isSuteKanou(i) == false)
                continue;

            int n = table.tryDiscard(table.getTeban(), i, c);
            for (int j = 0; j < n; j++) {
                if (c[j].furiten) {
                    canCall[i] = true;
                    break;
                }
            }
        }
    }

    private void computeCandidates() {
        MahjongTable table = this.table.getTable();
        Candidate[] c = new Candidate[40];
        for (int i = 0; i < 40; i++)
            c[i] = new Candidate();

        // Only the first chosen tile is searched; entries with zero points are skipped, and at
        // most 13 tiles are stored.
        for (int i = 0; i < 14; i++) {
            if (selected[i] == false)
                continue;

            int n = table.tryDiscard(table.getTeban(), i, c);
            // candidateCount is reset only when a chosen slot exists, so with nothing chosen the
            // previous count stays; draw shows the list only while some slot is chosen.
            this.candidateCount = 0;

            for (int j = 0; j < n; j++) {
                if (c[j].tensu > 0) {
                    this.candidates[this.candidateCount++] = c[j].tile;
                }
            }

            break;
        }
    }

    /**
     * Resets the hint and input tracking, lays out every button from layout points with its
     * display mode, shows the toggle face that matches the current toggle, and pauses all buttons
     * until a turn or call enables them.
     */
    @Override
    public void onStart() {
        ImageBank image = game.getTileAtlas();
        PositionTable position = game.getResources();
        Point2 point = new Point2();
        this.candidateCount = 0;

        this.repeatCount = 0;
        this.timedOut = false;
        this.lastSelected = -1;

        // Set button locations on board
        int[] ids = { 215, 217, 218, 219, 216 };
        // Call buttons use points 215, 217, 218, 219 and 216 with modes 0, 2, 3, 4 and 1; button 4
        // and the select cancel button share point 216 and mode 1.
        int[] modes = { 0, 2, 3, 4, 1 };

        for (int i = 0; i < 5; ++i) {
            point = position.getPoint(ids[i]);
            this.callButtons[i].setMode(modes[i]);
            this.callButtons[i].moveTo(point.x, point.y);
        }

        // Action buttons reuse points 215, 218, 217 and 219, so they sit in the call buttons'
        // places with their own modes.
        int[] ids2 = { 215, 218, 217, 219 };
        int[] modes2 = { 0, 6, 5, 4 };
        for (int i = 0; i < 4; ++i) {
            point = position.getPoint(ids2[i]);
            this.actionButtons[i].setMode(modes2[i]);
            this.actionButtons[i].moveTo(point.x, point.y);
        }

        int[] ids3 = { 215, 216 };
        int[] modes3 = { 7, 1 };
        for (int i = 0; i < 2; ++i) {
            point = position.getPoint(ids3[i]);
            this.selectButtons[i].setMode(modes3[i]);
            this.selectButtons[i].moveTo(point.x, point.y);
        }
    
        Point2 point2 = position.getPoint(220);
        int imageId = toggled ? 435 : 434;
        this.label.setNormalImage(image.getImage(imageId));
        this.label.setPressedImage(image.getImage(imageId));
        this.label.setPosition(point2.x, point2.y);

        disableCallButtons();
        disableActionButtons();
        disableSelectButtons();
    }

    /**
     * With the toggle on and call flag bit 0x01 clear, passes at once with code 0; otherwise opens
     * the call-button state with the buttons enabled from the call flag.
     */
    @Override
    public void onTurnStart(int index) {
        if (toggled == true
                && (this.table.getTable().getCpkFlag(index) & 1) == 0) {
            this.table.answerCall(index, 0);
        } else {
            state = STATE_FORCE_DISCARD;
            setCallButtons(index);
        }
    }

    /**
     * Runs a handler only for the turn-side states; in the call-side states, only the toggle is
     * polled here.
     */
    @Override
    public void chooseDiscard(SceneHolder engine) {
        switch (this.state) {
            case STATE_IDLE:
                handleIdle(engine);
                break;
            case STATE_CALL_CHOICE:
                handleSelectPhase(engine);
                break;
            case STATE_KAN_SELECT:
                handleKanSelect(engine);
                break;
        }

        handleToggleInput(engine);
    }

    /**
     * Runs a handler only for the call-side states; in the turn-side states, only the toggle is
     * polled here.
     */
    @Override
    public void chooseCall(SceneHolder engine, int index) {
        switch (this.state) {
            case STATE_FORCE_DISCARD:
                handleTileAction(engine, index);
                break;
            case STATE_CHI_SELECT:
                handleMeldSelection(engine, index);
                break;
            case STATE_PON_SELECT:
                handlePonSelect(engine, index);
                break;
        }

        handleToggleInput(engine);
    }

    /**
     * Shows the hint panel only while some slot is chosen and the hint list is not empty: image
     * 401 at point 454, then the listed tiles in a row offset by entry 455.
     */
    public void draw(Renderer2D canvas) {
        for (int i = 0; i < 14; ++i) {
            if (selected[i] == true && candidateCount > 0) {
                ImageBank image = this.game.getTileAtlas();
                PositionTable position = this.game.getResources();
                Point2 point2 = position.getPoint(454);
                canvas.drawTexture(image.getImage(401), point2.x, point2.y);
                Point2 point = point2;

                point.x += position.getX(455);
                point.y += position.getY(455);
                // The row is centred within a 13-tile width: with a tile width of 30 and 3 tiles,
                // x moves right by (390 - 90) >> 1 = 150.
                point.x += (position.getWidth(205) * 13)
                        - (position.getWidth(205) * this.candidateCount) >> 1;

                for (int j = 0; j < this.candidateCount; ++j) {
                    TileSprites.drawTileSprite(canvas, image, point.x, point.y,
                            this.candidates[j]);
                    point.x += position.getWidth(205);
                }

                break;
            }
        }
    }

    /**
     * In the four pick states, walks the hand slots left to right from point 247 and covers each
     * unlit slot with black at alpha 150, then steps by entry 249 to the drawn-tile slot and
     * treats it the same way.
     */
    public void drawHandTiles(Renderer2D canvas, int index) {
        ImageBank image = this.game.getTileAtlas();
        PositionTable position = this.game.getResources();
        MahjongTable table = this.table.getTable();
        Board board = table.getBoard(index);
        int width = position.getWidth(209);
        int height = position.getHeight(209);

        Point2 hand = position.getPoint(247);
        canvas.setColorBytes(0, 0, 0);

        switch (state) {
            case STATE_CHI_SELECT:
            case STATE_PON_SELECT:
            case STATE_CALL_CHOICE:
            case STATE_KAN_SELECT:
                for (int i = 0; i < board.handCount; ++i) {
                    if (usable[i] == false)
                        canvas.fillRectAlpha(hand.x, hand.y, width, height, 150);

                    // Only the call-choice state draws marker image 356 on slots whose canCall is
                    // set, shifted by the y of entry 248 when the slot is chosen.
                    if (state == STATE_CALL_CHOICE && canCall[i] == true) {
                        int y = (selected[i] == true) ? hand.y + position.getY(248) : hand.y;
                        canvas.drawTexture(image.getImage(356), hand.x, y);
                    }

                    hand.x += position.getWidth(209);
                }

                hand.x += position.getX(249);

                if (usable[board.handCount] == false)
                    canvas.fillRectAlpha(hand.x, hand.y, width, height, 150);

                if (state == STATE_CALL_CHOICE && canCall[board.handCount] == true) {
                    int y = (selected[board.handCount] == true) ? hand.y + position.getY(248) : hand.y;
                    canvas.drawTexture(image.getImage(356), hand.x, y);
                }

                break;
        }
    }

    /**
     * Resets every button in all three groups.
     */
    @Override
    public void onEnd() {
        for (int i = 0; i < 5; ++i)
            this.callButtons[i].reset();
        for (int i = 0; i < 4; ++i)
            this.actionButtons[i].reset();
        for (int i = 0; i < 2; ++i)
            this.selectButtons[i].reset();
    }

    /**
     * Draws the action, call and select buttons, then the toggle label, in that order.
     */
    public void drawButtons(Renderer2D gfx) {
        for (int i = 0; i < 4; i++)
            this.actionButtons[i].draw(gfx);

        for (int i = 0; i < 5; i++)
            this.callButtons[i].draw(gfx);

        for (int i = 0; i < 2; i++)
            this.selectButtons[i].draw(gfx);

        this.label.draw(gfx);
    }

    /**
     * Returns if the specified tile is selected.
     */
    public boolean isSelected(int i) {
        // Valid for 0 to 13, where slot board.handCount is the drawn tile.
        return this.selected[i];
    }

    /**
     * Returns to idle and enables the action buttons from the nodo flag.
     */
    @Override
    public void onPause() {
        state = STATE_IDLE;
        setActionButtons();
    }

    /**
     * Returns to idle with, at most, action button 0 enabled through setNoCallButtons.
     */
    @Override
    public void onResume() {
        state = STATE_IDLE;
        setNoCallButtons();
    }

    /** Reset per-round state. */
    public void reset() {
        candidateCount = 0;
        repeatCount = 0;
        timedOut = false;
        // Forces the toggle off, so after a reset onTurnStart no longer passes automatically.
        setHighlight(false);
    }

    /** Returns true if the drag counter reached its limit. */
    public boolean isTimedOut() {
        return timedOut;
    }
}
