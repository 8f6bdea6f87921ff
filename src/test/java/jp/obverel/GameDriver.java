package jp.obverel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.obverel.host.StubGL;

/**
 * Plays the host's part for a GameActivity under Robolectric, as a device's GL thread would: the surface is
 * created and changed at 800x440, each frame the game thread requests is drawn with one onDrawFrame on the
 * stand-in GL, the surface view's queued events run at once, 33 ms of clock pass per frame, and taps and keys
 * go to the activity as input events. The activity, its renderer and the game are made and joined by the
 * program itself.
 */
public class GameDriver<A extends GameActivity>
{
	public static final int WIDTH = 800, HEIGHT = 440;

	private final ActivityController<A> controller;
	private final GameRenderer renderer;
	private final HostView view;
	private final GL10 gl = StubGL.create();
	// Input waits for the moment the game thread waits for its frame, so that each event lands in the next update.
	private final List<MotionEvent> pendingTouches = new ArrayList<>();
	// The game thread waits in GameRenderer.run for the draw of the frame it asked for last.
	private boolean requestKept;

	/** The surface view the host shows: requestRender and queueEvent come here. */
	private static class HostView extends GLSurfaceView
	{
		/**
		 * Starts empty, so the first frame() waits for the game thread's first request.
		 */
		final Semaphore frameRequests = new Semaphore(0);

		HostView(Context context)
		{
			super(context);
		}

		@Override
		public void requestRender()
		{
			frameRequests.release();
		}

		@Override
		public void queueEvent(Runnable r)
		{
			// Runs the event at once on the calling thread instead of queueing it for a GL thread.
			r.run();
		}
	}

	public GameDriver(Class<A> activityClass)
	{
		// setup() takes the activity through create, start and resume before its renderer is read.
		controller = Robolectric.buildActivity(activityClass).setup();
		renderer = controller.get().getRenderer();
		view = new HostView(controller.get());
		// Replaces the holder's surface view so the game's requestRender calls are counted here.
		ActivityHolder.setSurfaceView(view);
		// Created and then changed, as on a device, before any frame is drawn.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	public A activity()
	{
		return controller.get();
	}

	public ActivityController<A> lifecycle()
	{
		return controller;
	}

	public GameRenderer renderer()
	{
		return renderer;
	}

	/**
	 * Draws the frame the game thread asks for, then waits until it has run its next update and asks again, so
	 * that its state holds still when this returns; false if it asked for none within 10 s.
	 */
	public boolean frame()
	{
		// A request already taken at the end of the last frame() is not awaited a second time.
		if (!requestKept && !awaitRequest())
			return false;
		view.frameRequests.drainPermits(); // a request kept over a pause is stale: the one after it is drawn now
		for (MotionEvent event : pendingTouches) {
			activity().dispatchTouchEvent(event);
			event.recycle();
		}
		pendingTouches.clear();
		// 33 ms of main-looper time per frame, about 30 frames a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		renderer.onDrawFrame(gl);
		// Kept so the next frame() draws at once; false if no request came within 10 s.
		requestKept = awaitRequest();
		return requestKept;
	}

	private boolean awaitRequest()
	{
		try {
			return view.frameRequests.tryAcquire(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
			if (!frame())
				throw new IllegalStateException("the game thread asked for no frame");
	}

	/** Sends a touch to the activity before the next frame is drawn. */
	public void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		// Recycled in frame() after it is dispatched.
		pendingTouches.add(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A tap at virtual coordinates (a screen pixel is a virtual unit at 800x440). */
	public void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Two frames after the press and two after the release, so each is dispatched and followed
		// by an update before the next.
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void key(int keyCode)
	{
		// Keys go to the activity at once, unlike touches, which wait for the next frame.
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Stops the game thread as the activity's end does. */
	public void finish()
	{
		controller.pause().stop().destroy();
	}
}
