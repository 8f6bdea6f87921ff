/*
 * Robolectric tests drive a GameRenderer subclass through a fake GLSurfaceView whose requestRender
 * releases a semaphore permit. Each test waits for the game loop to ask for a frame before calling
 * onDrawFrame itself. One test checks how a touch maps from screen pixels to the virtual screen;
 * the other checks the shutdown order in destroy.
 */
package jp.obverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.obverel.host.StubGL;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest
{
	/** Brings up the game's surface at width x height on a view whose requestRender releases a permit. */
	private static Semaphore showOnSurface(GameRenderer game, GL10 gl, int width, int height)
	{
		// Starts with no permits, so each tryAcquire waits until the game side has requested a
		// render since the last one was taken.
		Semaphore frameRequested = new Semaphore(0);
		ActivityHolder.setSurfaceView(new GLSurfaceView(RuntimeEnvironment.getApplication()) {
			@Override
			public void requestRender() { frameRequested.release(); }
		});
		game.onSurfaceCreated(gl, null);
		game.onSurfaceChanged(gl, width, height);
		return frameRequested;
	}

	@Test
	public void aTouchInScreenPixelsArrivesInTheVirtualScreen() throws Exception
	{
		ActivityHolder.setContext(RuntimeEnvironment.getApplication());
		int[] seen = new int[3]; // state, x, y of the first pressed pointer the game saw
		GameRenderer game = new GameRenderer() {
			@Override
			protected boolean prepare(SceneHolder scene, Renderer2D renderState) {
				renderState.setVirtualSize(800, 440);
				return true;
			}
			@Override
			protected void updateState(SceneHolder scene) {
				TouchInput touch = scene.getState();
				// The seen[0] guard keeps the first pressed sample, so later updates cannot
				// overwrite it.
				if (seen[0] == 0 && touch.getPointerState(0) == 1) {
					seen[0] = 1;
					seen[1] = touch.getPointerPosition(0).x;
					seen[2] = touch.getPointerPosition(0).y;
				}
			}
			@Override
			protected void drawScene(Renderer2D renderState) {}
			@Override
			protected void release() {}
		};
		GL10 gl = StubGL.create();
		Semaphore frameRequested = showOnSurface(game, gl, 1600, 1000); // scale 2, bars of 30 units above and below
		try {
			assertTrue(frameRequested.tryAcquire(5, TimeUnit.SECONDS));
			game.onDrawFrame(gl);
			// Pixel (800, 500) maps to (800 / 2, (500 - 60) / 2) = (400, 220): the scale is 2, and
			// a bar of 30 units is 60 pixels.
			game.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, 500, 0));
			// Allows up to ten frames for the touch to reach an update, and each frame waits for
			// the next render request.
			for (int frame = 0; frame < 10 && seen[0] == 0; frame++) {
				assertTrue(frameRequested.tryAcquire(5, TimeUnit.SECONDS));
				game.onDrawFrame(gl);
			}
		} finally {
			// In finally so the game loop is paused even when an assertion fails.
			game.pause();
		}
		assertEquals(1, seen[0]);
		assertEquals(400, seen[1]);
		assertEquals(220, seen[2]);
	}

	@Test
	public void destroyStopsTheGameThreadBeforeItReleasesTheResources() throws Exception
	{
		// One-element arrays let the anonymous subclass hand values back to the test method.
		Thread[] gameThread = new Thread[1];
		boolean[] runningAtRelease = new boolean[1];
		GameRenderer game = new GameRenderer() {
			@Override
			protected boolean prepare(SceneHolder scene, Renderer2D renderState) { return true; }
			@Override
			protected void updateState(SceneHolder scene) { gameThread[0] = Thread.currentThread(); }
			@Override
			protected void drawScene(Renderer2D renderState) {}
			@Override
			protected void release() { runningAtRelease[0] = gameThread[0].isAlive(); }
		};
		Semaphore frameRequested = showOnSurface(game, StubGL.create(), 800, 440);
		assertTrue(frameRequested.tryAcquire(5, TimeUnit.SECONDS)); // the loop has run an update
		game.destroy(); // as GameActivity.onDestroy does after a finishing pause, which leaves the thread running
		// Passes only if the update thread had ended before release ran.
		assertFalse(runningAtRelease[0]);
	}
}
