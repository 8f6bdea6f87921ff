/*
 * Runs a debug menu titled デバッグモード with four modes held in mode: 0 is the main list of five CPU
 * option toggles, a close button and three action buttons, while 1, 2 and 3 are editors for the
 * free play count, the free first-place count at index 0 and the points. onEnter must run before
 * update and draw, because it sizes and labels the menu buttons and resets mode to 0. Each
 * editor's enter method lays out its buttons and splits the stored value into the shared digits
 * array, and its back button writes the composed number and returns to mode 0.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.Size;
import jp.obverel.TouchInput;
import jp.raltator.Button;

public class SettingsScene extends Scene {
    /**
     * 0 is the main menu, 1 the free play count editor, 2 the free first-place count editor and 3
     * the points editor; update and draw do nothing for any other value.
     */
    private int mode;
    /**
     * Slots 0-4 are the option switches labelled by refreshToggle; slot 5 is the close button,
     * which onEnter labels directly.
     */
    private Button[] toggleButtons = new Button[6];
    private Button[] actionButtons = new Button[3];
    /**
     * Shared by both two-digit editors: 0 and 1 raise the tens and units, 2 and 3 lower them, and
     * 4 is the back button.
     */
    private Button[] digitButtons = new Button[5];
    /**
     * Points editor buttons: 0-5 raise digits 0-5, 6-11 lower the same digits, and 12 is the back
     * button.
     */
    private Button[] codeButtons = new Button[13];
    /**
     * Scratch digits for all three editors, most significant first; the two-digit editors read and
     * write only slots 0 and 1.
     */
    private int[] digits = new int[6];
    /**
     * Backing store for the points editor in mode 3.
     */
    private MahjongPointData numberStore;
    /**
     * Backing store for the free play count (mode 1) and the free first-place count at index 0
     * (mode 2).
     */
    private PlayStatistics valueStore;

    public SettingsScene(GameController controller, SceneHolder holder, GameContext context,
            MahjongPointData numberStore, PlayStatistics valueStore) {
        super(controller, holder, context);
        for (int i = 0; i < 6; i++) {
            toggleButtons[i] = new Button();
        }
        this.numberStore = numberStore;
        this.valueStore = valueStore;
        for (int i = 0; i < 3; i++) {
            actionButtons[i] = new Button();
        }
        for (int i = 0; i < 5; i++) {
            digitButtons[i] = new Button();
        }
        for (int i = 0; i < 13; i++) {
            codeButtons[i] = new Button();
        }
    }

    /*
     * Rebuilds one toggle button's label and colours from the current
     * CpuOptions so the switch reflects the setting.
     */
    private void refreshToggle(int index) {
        // Fetches the live options object on each call, so a call made right after a flip shows
        // the new value.
        CpuOptions options = getContext().getSettings();
        // Red (255, 0, 0) marks ON and blue (0, 0, 255) marks OFF; an index outside 0-4, such as
        // the close button's 5, changes nothing.
        switch (index) {
        case 0:
            if (options.getShowCpuHand()) {
                toggleButtons[0].setText("CPUの手牌表示:ON");
                toggleButtons[0].setNormalColor(255, 0, 0);
            } else {
                toggleButtons[0].setText("CPUの手牌表示:OFF");
                toggleButtons[0].setNormalColor(0, 0, 255);
            }
            break;
        case 1:
            if (options.getStackWall()) {
                toggleButtons[1].setText("積み込み:ON");
                toggleButtons[1].setNormalColor(255, 0, 0);
            } else {
                toggleButtons[1].setText("積み込み:OFF");
                toggleButtons[1].setNormalColor(0, 0, 255);
            }
            break;
        case 2:
            if (options.getCpuOperation()) {
                toggleButtons[2].setText("CPU操作:ON");
                toggleButtons[2].setNormalColor(255, 0, 0);
            } else {
                toggleButtons[2].setText("CPU操作:OFF");
                toggleButtons[2].setNormalColor(0, 0, 255);
            }
            break;
        case 3:
            if (options.getAutoDiscard()) {
                toggleButtons[3].setText("CPUツモ切り:ON");
                toggleButtons[3].setNormalColor(255, 0, 0);
            } else {
                toggleButtons[3].setText("CPUツモ切り:OFF");
                toggleButtons[3].setNormalColor(0, 0, 255);
            }
            break;
        case 4:
            if (options.getCpuCall()) {
                toggleButtons[4].setText("CPU鳴き:ON");
                toggleButtons[4].setNormalColor(255, 0, 0);
            } else {
                toggleButtons[4].setText("CPU鳴き:OFF");
                toggleButtons[4].setNormalColor(0, 0, 255);
            }
            break;
        }
    }

    /*
     * Steps the two digits up or down with wrap-around; the back button
     * stores the value as the free play count.
     */
    private void handleSingleValueInput(SceneHolder holder) {
        TouchInput touch = holder.getState();
        // The else-if chain acts on at most one button per frame, in button order; each step wraps
        // within 0-9, so 9 raised becomes 0 and 0 lowered becomes 9.
        if (digitButtons[0].resolveState(touch) == 3) {
            digits[0]++;
            if (digits[0] > 9) {
                digits[0] = 0;
            }
        } else if (digitButtons[1].resolveState(touch) == 3) {
            digits[1]++;
            if (digits[1] > 9) {
                digits[1] = 0;
            }
        } else if (digitButtons[2].resolveState(touch) == 3) {
            digits[0]--;
            if (digits[0] < 0) {
                digits[0] = 9;
            }
        } else if (digitButtons[3].resolveState(touch) == 3) {
            digits[1]--;
            if (digits[1] < 0) {
                digits[1] = 9;
            }
        } else if (digitButtons[4].resolveState(touch) == 3) {
            // Tens times ten plus units, so digits 4 and 7 store 47.
            int value = digits[0] * 10 + digits[1];
            valueStore.setFreePlayCount(value);
            // The next update and draw show the main menu again, using the layout onEnter set up,
            // since the menu buttons are not moved by the editors.
            mode = 0;
        }
    }

    /*
     * Draws the digit buttons and the current two-digit value.
     */
    private void drawSingleValueInput(Renderer2D renderer) {
        for (int i = 0; i < 5; i++) {
            digitButtons[i].draw(renderer);
        }
        renderer.setColorBytes(255, 255, 255);
        // The white box is filled first so the black number drawn at y 158 sits on it.
        renderer.fillRect(250, 155, 300, 35);
        renderer.setColorBytes(0, 0, 0);
        // The value is drawn without a leading zero, so digits 0 and 5 show as 5.
        renderer.drawStringCentered("" + (digits[0] * 10 + digits[1]), 158);
    }

    /*
     * Lays out the digit buttons and loads the free play count into the digits.
     */
    private void enterSingleValueInput() {
        mode = 1;
        digitButtons[0].setSize(50, 100);
        digitButtons[0].setPosition(340, 50);
        digitButtons[0].setText("↑");
        digitButtons[1].setSize(50, 100);
        digitButtons[1].setPosition(410, 50);
        digitButtons[1].setText("↑");
        digitButtons[2].setSize(50, 100);
        digitButtons[2].setPosition(340, 200);
        digitButtons[2].setText("↓");
        digitButtons[3].setSize(50, 100);
        digitButtons[3].setPosition(410, 200);
        digitButtons[3].setText("↓");
        digitButtons[4].setSize(300, 80);
        digitButtons[4].setPosition(250, 340);
        digitButtons[4].setText("戻る");
        // Splits the stored count into tens and units, so 47 gives 4 and 7.
        digits[0] = valueStore.getFreePlayCount() / 10;
        digits[1] = valueStore.getFreePlayCount() % 10;
    }

    /*
     * Steps the two digits up or down with wrap-around; the back button
     * stores the value as the free first-place count of index 0.
     */
    private void handleIndexedValueInput(SceneHolder holder) {
        TouchInput touch = holder.getState();
        if (digitButtons[0].resolveState(touch) == 3) {
            digits[0]++;
            if (digits[0] > 9) {
                digits[0] = 0;
            }
        } else if (digitButtons[1].resolveState(touch) == 3) {
            digits[1]++;
            if (digits[1] > 9) {
                digits[1] = 0;
            }
        } else if (digitButtons[2].resolveState(touch) == 3) {
            digits[0]--;
            if (digits[0] < 0) {
                digits[0] = 9;
            }
        } else if (digitButtons[3].resolveState(touch) == 3) {
            digits[1]--;
            if (digits[1] < 0) {
                digits[1] = 9;
            }
        } else if (digitButtons[4].resolveState(touch) == 3) {
            int value = digits[0] * 10 + digits[1];
            // Only rank slot 0 is written; this editor never touches other indices.
            valueStore.setFreeRankCount(0, value);
            mode = 0;
        }
    }

    /*
     * Draws the digit buttons and the current two-digit value.
     */
    private void drawIndexedValueInput(Renderer2D renderer) {
        for (int i = 0; i < 5; i++) {
            digitButtons[i].draw(renderer);
        }
        renderer.setColorBytes(255, 255, 255);
        renderer.fillRect(250, 155, 300, 35);
        renderer.setColorBytes(0, 0, 0);
        renderer.drawStringCentered("" + (digits[0] * 10 + digits[1]), 158);
    }

    /*
     * Lays out the digit buttons and loads the free first-place count of
     * index 0 into the digits.
     */
    private void enterIndexedValueInput() {
        mode = 2;
        digitButtons[0].setSize(50, 100);
        digitButtons[0].setPosition(340, 50);
        digitButtons[0].setText("↑");
        digitButtons[1].setSize(50, 100);
        digitButtons[1].setPosition(410, 50);
        digitButtons[1].setText("↑");
        digitButtons[2].setSize(50, 100);
        digitButtons[2].setPosition(340, 200);
        digitButtons[2].setText("↓");
        digitButtons[3].setSize(50, 100);
        digitButtons[3].setPosition(410, 200);
        digitButtons[3].setText("↓");
        digitButtons[4].setSize(300, 80);
        digitButtons[4].setPosition(250, 340);
        digitButtons[4].setText("戻る");
        // Reads the same slot 0 that the back button writes, so opening and closing without a tap
        // stores a value in 0-99 unchanged.
        int value = valueStore.getFreeRankCount(0);
        digits[0] = value / 10;
        digits[1] = value % 10;
    }

    /*
     * Buttons 0-5 raise and 6-11 lower the six digits with wrap-around;
     * button 12 stores the value as the points.
     */
    private void handleSixDigitInput(SceneHolder holder) {
        TouchInput touch = holder.getState();
        // Unlike the two-digit editors, every step button is checked each frame instead of
        // stopping at the first hit.
        for (int i = 0; i < 12; i++) {
            if (codeButtons[i].resolveState(touch) == 3) {
                if (i < 6) {
                    digits[i]++;
                    if (digits[i] > 9) {
                        digits[i] = 0;
                    }
                } else {
                    // Down button i lowers digit i - 6, so button 8 lowers digit 2.
                    int digitIndex = i - 6;
                    digits[digitIndex]--;
                    if (digits[digitIndex] < 0) {
                        digits[digitIndex] = 9;
                    }
                }
            }
        }
        // Checked after the step loop, so any step taken in the same frame is already in the
        // digits when the value is composed.
        if (codeButtons[12].resolveState(touch) == 3) {
            // Place values run from 100000 down to 1, so digits 0, 1, 2, 5, 0, 0 store 12500; with
            // every digit in 0-9 the result is at most 999999.
            int value = digits[0] * 100000 + digits[1] * 10000 + digits[2]
                    * 1000 + digits[3] * 100 + digits[4] * 10 + digits[5];
            numberStore.setPoints(value);
            mode = 0;
        }
    }

    /*
     * Draws the digit buttons and the current six-digit value.
     */
    private void drawSixDigitInput(Renderer2D renderer) {
        for (int i = 0; i < 13; i++) {
            codeButtons[i].draw(renderer);
        }
        renderer.setColorBytes(255, 255, 255);
        renderer.fillRect(250, 155, 300, 35);
        renderer.setColorBytes(0, 0, 0);
        renderer.drawStringCentered(""
                + (digits[0] * 100000 + digits[1] * 10000 + digits[2] * 1000
                        + digits[3] * 100 + digits[4] * 10 + digits[5]), 158);
    }

    /*
     * Lays out the six up/down button pairs and splits the points into digits.
     */
    private void enterSixDigitInput() {
        mode = 3;
        for (int i = 0; i < 6; i++) {
            codeButtons[i].setSize(50, 100);
            // Columns sit 60 pixels apart from x 220, so the six pairs span x 220 to 570, and each
            // down button shares its column with the up button of the same digit.
            codeButtons[i].setPosition(i * 60 + 220, 50);
            codeButtons[i].setText("↑");
        }
        for (int i = 0; i < 6; i++) {
            codeButtons[i + 6].setSize(50, 100);
            codeButtons[i + 6].setPosition(i * 60 + 220, 200);
            codeButtons[i + 6].setText("↓");
        }
        codeButtons[12].setSize(300, 80);
        codeButtons[12].setPosition(250, 340);
        codeButtons[12].setText("戻る");
        // Peels off each place by division and remainder, so 12500 gives digits 0, 1, 2, 5, 0, 0.
        int value = numberStore.getPoints();
        digits[0] = value / 100000;
        int rest = value % 100000;
        digits[1] = rest / 10000;
        rest = rest % 10000;
        digits[2] = rest / 1000;
        rest = rest % 1000;
        digits[3] = rest / 100;
        rest = rest % 100;
        digits[4] = rest / 10;
        rest = rest % 10;
        digits[5] = rest;
    }

    /*
     * Lays out the toggle and action buttons and shows the main menu.
     */
    @Override
    public void onEnter() {
        int y;
        Size size = getContext().getResources().getSize(0);
        // Rows are twice the height of resource size 0, and the first row starts one row step
        // down, below the title that draw places at y size.height.
        int buttonHeight = size.height << 1;
        y = size.height << 1;
        for (int index = 0; index < 6; index++) {
            toggleButtons[index].setSize(480, buttonHeight);
            toggleButtons[index].setPosition(160, y);
            // A one-pixel gap separates rows; after the loop y is the row below the sixth toggle,
            // which the action buttons then share.
            y += buttonHeight + 1;
        }
        refreshToggle(0);
        refreshToggle(1);
        refreshToggle(2);
        refreshToggle(3);
        refreshToggle(4);
        toggleButtons[5].setText("閉じる");
        for (int index = 0; index < 3; index++) {
            // Three 158-wide buttons at 160-pixel steps from x 160 leave 2-pixel gaps and end at x
            // 638, inside the toggle column from 160 to 640.
            actionButtons[index].setSize(158, buttonHeight);
            actionButtons[index].setPosition(index * 160 + 160, y);
        }
        actionButtons[0].setText("F対局数");
        actionButtons[1].setText("F1位数");
        actionButtons[2].setText("麻雀力");
        // The scene always opens on the main menu, even if an editor was open when it was last
        // left.
        mode = 0;
    }

    /*
     * In the main menu flips the touched option or opens a value editor;
     * otherwise hands the input to the open editor.
     */
    @Override
    public void update(SceneHolder holder) {
        TouchInput touch = holder.getState();
        if (mode == 0) {
            // Each toggle inverts only its own flag and rebuilds its label right away, so the next
            // draw shows the new state and colour.
            for (int i = 0; i < 6; i++) {
                if (toggleButtons[i].resolveState(touch) == 3) {
                    CpuOptions options = getContext().getSettings();
                    switch (i) {
                    case 0:
                        options.setShowCpuHand(!options.getShowCpuHand());
                        refreshToggle(i);
                        break;
                    case 1:
                        options.setStackWall(!options.getStackWall());
                        refreshToggle(i);
                        break;
                    case 2:
                        options.setCpuOperation(!options.getCpuOperation());
                        refreshToggle(i);
                        break;
                    case 3:
                        options.setAutoDiscard(!options.getAutoDiscard());
                        refreshToggle(i);
                        break;
                    case 4:
                        options.setCpuCall(!options.getCpuCall());
                        refreshToggle(i);
                        break;
                    case 5:
                        // Control goes back to the scene the manager holds as previous; nothing in
                        // the options is reset.
                        getManager().restorePrevScene();
                        break;
                    }
                }
            }
            // The action buttons use an else-if chain, so at most one editor opens per frame, and
            // because the enter method sets mode, the editor gets input from the next update.
            if (actionButtons[0].resolveState(touch) == 3) {
                enterSingleValueInput();
            } else if (actionButtons[1].resolveState(touch) == 3) {
                enterIndexedValueInput();
            } else if (actionButtons[2].resolveState(touch) == 3) {
                enterSixDigitInput();
            }
        } else if (mode == 1) {
            handleSingleValueInput(holder);
        } else if (mode == 2) {
            handleIndexedValueInput(holder);
        } else if (mode == 3) {
            handleSixDigitInput(holder);
        }
    }

    /*
     * Draws the main menu or the open value editor.
     */
    @Override
    public void draw(Renderer2D renderer) {
        // The title's y is the height of resource size 0, the same unit onEnter uses to place the
        // rows below it.
        Size size = getContext().getResources().getSize(0);
        renderer.setColorBytes(255, 255, 255);
        if (this.mode == 0) {
            renderer.drawStringCentered("デバッグモード", size.height);
            for (int i = 0; i < 6; i++) {
                toggleButtons[i].draw(renderer);
            }
            for (int i = 0; i < 3; i++) {
                actionButtons[i].draw(renderer);
            }
        } else if (this.mode == 1) {
            // Both two-digit editors draw the same way and differ only in which store their back
            // button writes.
            drawSingleValueInput(renderer);
        } else if (this.mode == 2) {
            drawIndexedValueInput(renderer);
        } else if (this.mode == 3) {
            drawSixDigitInput(renderer);
        }
    }

    /*
     * Clears the images of all buttons.
     */
    @Override
    public void onExit() {
        // Every button in all four groups is cleared, including editor buttons that may never have
        // been shown during this visit.
        for (int i = 0; i < 6; i++) {
            toggleButtons[i].clearImages();
        }
        for (int i = 0; i < 3; i++) {
            actionButtons[i].clearImages();
        }
        for (int i = 0; i < 5; i++) {
            digitButtons[i].clearImages();
        }
        for (int i = 0; i < 13; i++) {
            codeButtons[i].clearImages();
        }
    }
}
