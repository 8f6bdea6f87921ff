/*
 * Tests of ImageBank, the image store that loads numbered images in groups. Before each test the
 * renderer gets a surface built on a stub GL, and the GLSurfaceView runs queued GL work on the
 * calling thread. This lets loadGroup and release finish before the assertions read the images.
 * One test checks that the start-up group has the decoded drawable sizes. One checks that a
 * drawable which cannot be opened turns the load into -1. One checks that the character group
 * follows setCharaIndices.
 */
package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.obverel.ActivityHolder;
import jp.obverel.GameRenderer;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;
import jp.obverel.host.StubGL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBankTest
{
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void handOverGl()
	{
		// ImageBank opens its drawables through this static context, which is why the
		// missing-image test can swap it. Because this runs before every test, that swap does not
		// carry over to the next test.
		ActivityHolder.setContext(app);
		// runs the queued GL work at once, as the GL thread would
		ActivityHolder.setSurfaceView(new GLSurfaceView(app) {
			@Override
			public void queueEvent(Runnable r) { r.run(); }
		});
		// A renderer with empty scene hooks, created only so that its surface setup runs with the
		// stub GL.
		GameRenderer game = new GameRenderer() {
			@Override
			protected boolean prepare(SceneHolder scene, Renderer2D renderState) { return true; }
			@Override
			protected void updateState(SceneHolder scene) {}
			@Override
			protected void drawScene(Renderer2D renderState) {}
			@Override
			protected void release() {}
		};
		GL10 gl = StubGL.create();
		// The static GL that GameRenderer.getGL() returns is the one passed in here.
		game.onSurfaceCreated(gl, null);
		game.pause();
	}

	@Test
	public void startUpGroupLoadsTheLoaderImagesAtTheirDrawableSize() throws Exception
	{
		ImageBank bank = new ImageBank();
		// Zero means that every image in the group loaded. The failure test shows that -1 means a
		// load failed.
		assertEquals(0, bank.loadGroup(0, 0));

		// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns
		// no bitmap, so the file's real size is read without decoding it.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		try (InputStream in = app.getResources().openRawResource(R.drawable.wipe_00)) {
			BitmapFactory.decodeStream(in, null, size);
		}
		// This check is needed because a failed decode would leave both sizes at zero. Then the
		// two comparisons below could pass against an image that was never loaded.
		assertTrue(size.outWidth > 0 && size.outHeight > 0);
		// Image 512 has to be exactly the drawable's pixel size, so the loader does not scale it.
		assertEquals(size.outWidth, bank.getImage(512).getWidth());
		assertEquals(size.outHeight, bank.getImage(512).getHeight());
		assertTrue(bank.getImage(110).isReady());
		assertFalse(bank.getImage(494).isReady()); // title_bg is not a loader image
	}

	@Test
	public void aMissingImageMakesTheLoadFail()
	{
		Resources real = app.getResources();
		// These Resources share the real assets and configuration. Only wipe_00 throws
		// NotFoundException; every other id goes to the real lookup.
		Resources missingWipe = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				if (id == R.drawable.wipe_00) {
					throw new Resources.NotFoundException("wipe_00");
				}
				return super.openRawResource(id);
			}
		};
		ActivityHolder.setContext(new ContextWrapper(app) {
			@Override
			public Resources getResources() { return missingWipe; }
		});
		// The NotFoundException does not escape. loadGroup catches it and reports -1.
		assertEquals(-1, new ImageBank().loadGroup(0, 0));
	}

	@Test
	public void characterGroupLoadsAndReleasesTheChosenCharacters()
	{
		ImageBank bank = new ImageBank();
		// The character indices have to be set before loadGroup(5, 0), because that group loads
		// the images of the characters chosen here.
		bank.setCharaIndices(2, 5);
		assertEquals(0, bank.loadGroup(5, 0));
		// cha, cha_face, cha_up and the mob variants of characters 2 and 5
		int[] loaded = { 35, 47, 54, 162, 169, 176, 41, 50, 57, 165, 172, 179 };
		for (int i : loaded) {
			assertTrue("image " + i, bank.getImage(i).isReady());
		}
		assertFalse(bank.getImage(31).isReady());
		// The indices change to 0 and 1 before release(5), yet the images of characters 2 and 5
		// are still freed. So release frees what the group loaded, not what the current indices
		// name.
		bank.setCharaIndices(0, 1);
		bank.release(5);
		for (int i : loaded) {
			assertFalse("image " + i, bank.getImage(i).isReady());
		}
	}
}
