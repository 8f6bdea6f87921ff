/*
 * Loads the real layout resource into PositionTable and checks it against the drawables' decoded
 * sizes. It checks that the highest index the code reads exists, and that tile cells are the sheet
 * sizes divided by the 10x4 grid. It also checks that the six menu buttons and the banner lie
 * inside an 800x440 screen with no two overlapping.
 */
package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.obverel.ActivityHolder;
import jp.obverel.Point2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PositionTableTest
{
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Reads only the bounds of the drawable that DrawableIds maps the image index to, leaving
	 * outWidth and outHeight set.
	 */
	private BitmapFactory.Options size(int image)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(app.getResources(), DrawableIds.getDrawableId(image), o);
		return o;
	}

	@Test
	public void realLayoutLoadsWithEveryReadIndexAndMenuButtonsApart()
	{
		ActivityHolder.setContext(app);
		PositionTable table = new PositionTable();
		assertTrue(table.load(R.raw.position));
		// Passes only if the lookup at index 520 does not throw.
		table.getEntry(520); // the highest index the code reads (BattleScene)
		assertTrue(table.getWidth(0) > 0); // font size
		// the tile sheets are 10x4 grids of the cells 209, 205 and 206
		assertEquals(size(313).outWidth / 10, table.getWidth(209));
		assertEquals(size(314).outHeight / 4, table.getHeight(205));
		assertEquals(size(315).outWidth / 10, table.getWidth(206));

		// main menu: six buttons centred on 24..29 (GameScene3.onEnter) plus the ad banner at 703,309
		int[] images = { 111, 113, 114, 115, 116, 117, 184 };
		Rect[] hits = new Rect[images.length];
		for (int i = 0; i < images.length; i++) {
			BitmapFactory.Options o = size(images[i]);
			Point2 p = i < 6 ? table.getPoint(24 + i) : new Point2();
			// Each button is centred on its layout point. For example, centre x 400 and width 200
			// give left edge 300 and right edge 500. The seventh rect is the banner, placed at
			// 703,309 rather than centred.
			int x = i < 6 ? p.x - o.outWidth / 2 : 703, y = i < 6 ? p.y - o.outHeight / 2 : 309;
			hits[i] = new Rect(x, y, x + o.outWidth, y + o.outHeight);
			assertTrue(new Rect(0, 0, 800, 440).contains(hits[i]));
			// Every pair is checked exactly once, by comparing each new rect with all the earlier
			// ones. The message names the pair that overlaps.
			for (int j = 0; j < i; j++) {
				assertFalse(i + "/" + j, Rect.intersects(hits[i], hits[j]));
			}
		}
	}
}
