/*
 * Drives PointResultView one frame at a time through onTimeline, using a stub SceneHolder whose
 * touch input returns whatever value is held in a one-element array. After begin(1000, 300), 60
 * frames with pointer state 0 leave the view unfinished. Setting the state to 3 then finishes it
 * within 20 frames.
 */
package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obverel.Rect;
import jp.obverel.SceneHolder;
import jp.obverel.TouchInput;

@RunWith(RobolectricTestRunner.class)
public class PointResultViewTest
{
	@Test
	public void payoutSlidesInCountsAndFinishesAfterTouchRelease()
	{
		GameContext context = new GameContext();
		PositionTable table = context.getResources();
		// Each of the 522 layout entries gets an empty Rect, so every index the view reads is
		// present, with all coordinates zero.
		table.entries = new Rect[522];
		for (int i = 0; i < table.entries.length; i++) {
			table.entries[i] = new Rect();
		}
		// The TouchInput is anonymous, so it holds the array rather than a plain int. This lets
		// the write below reach it.
		final int[] pointer = {0};
		final TouchInput touch = new TouchInput() {
			@Override
			public int getPointerState(int id) {
				return pointer[0];
			}
		};
		SceneHolder holder = new SceneHolder() {
			@Override
			public TouchInput getState() {
				return touch;
			}
		};

		PointResultView view = new PointResultView(context);
		view.begin(1000, 300);
		// slide-in, then the three count-ups: nothing ends without a touch
		for (int i = 0; i < 60; i++) {
			view.onTimeline(holder);
		}
		assertFalse(view.isFinished());

		// From this frame on, every pointer query returns 3.
		pointer[0] = 3;
		for (int i = 0; i < 20; i++) {
			view.onTimeline(holder);
		}
		assertTrue(view.isFinished());
	}
}
