package jp.obverel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the game loop on its own thread and draws on the GL thread, handshaking through
 * drawRequested and frameDrawn.
 */
public abstract class GameRenderer implements GLSurfaceView.Renderer, Runnable
{
	private Thread thread = null;
	private volatile boolean stopRequested = false;
	private volatile boolean paused = false;
	private boolean firstRun = true;
	private volatile boolean ready = false;
	private volatile boolean drawRequested;
	private volatile boolean frameDrawn;
	private static GL10 gl = null;
	private static volatile int screenWidth, screenHeight;
	private static boolean debuggable = false;
	private SceneHolder events = new SceneHolder();
	private Renderer2D renderState = new Renderer2D();
	private boolean frameSkipEnabled = false;
	private int frameTimeMs = 33;
	private int frameSkip = 0;

	public GameRenderer()
	{
	}

	// Gets the underlying GL interface
	public static GL10 getGL()
	{
		return gl;
	}

	public static int getScreenWidth()
	{
		return screenWidth;
	}
	
	public static int getScreenHeight()
	{
		return screenHeight;
	}

	public static boolean isDebuggable()
	{
		return debuggable;
	}

	// Called from the UI thread whenever the user has touched the screen.
	public void onTouch(MotionEvent event)
	{
		// Locked against consumeHistory on the game thread.
		synchronized (this)
		{
			events.getState().recordEvent(event);
		}
	}

	// called by run() to update the game state. Input state is
	// consumed using scene.getState()
	protected abstract void updateState(SceneHolder scene);

	// Called by onDrawFrame() to render the current state
	protected abstract void drawScene(Renderer2D renderState);

	// Sets the ready flag.
	public void setReady(boolean val)
	{
		ready = val;
	}

	// called by run to load any resources needed for the game.
	protected abstract boolean prepare(SceneHolder scene,
			Renderer2D renderState);

	// Call this to start the thread
	public void startThread()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	// Call this to resume the thread
	public void resume()
	{
		// Stale touches are dropped so input gathered while paused is not replayed.
		events.getState().flushHistory();
		synchronized (this)
		{
			paused = false;
		}
		startThread();
	}

	// Call this to stop the thread.
	public void pause()
	{
		synchronized (this)
		{
			paused = true;
		}

		if (thread != null)
		{
			try
			{
				// Blocks the UI thread until the loop notices paused and exits.
				thread.join();
			} catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	// Call this to destroy the thread completely
	public void destroy()
	{
		synchronized (this)
		{
			stopRequested = true;
		}
		if (thread != null)
		{
			try
			{
				thread.join();
			} catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
		// Resources are released once the thread has stopped.
		release();
	}

	public boolean isReady()
	{
		return ready;
	}

	// unloads any loaded resources when the game is about to be unloaded
	protected abstract void release();

	// Override this to handle resource loading.
	public void onLoad()
	{
	}

	// Override this to handle resource unloading.
	public void onUnload()
	{
	}

	// Handle the pause and resume states. These are called from the UI thread.
	public void onPaused()
	{
	}

	public void onResumed()
	{
	}

	// this is called from onSurfaceCreated when the OpenGL Surface has been reset.
	public void onSurfaceReset()
	{
	}

	// Called from the OpenGL thread when a frame is requested for rendering.
	public void onDrawFrame(GL10 gl)
	{
		if (drawRequested)
		{
			// Called on the GL thread; frameDrawn releases the game thread waiting after
			// requestRender.
			renderState.beginFrame(gl, screenWidth, screenHeight);
			drawScene(renderState);
			renderState.endFrame(gl);
			drawRequested = false;
			frameDrawn = true;
		}
	}

	// Called by the OpenGL thread when the OpenGL viewport changes.
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
	}

	// Called by the OpenGL thread when the OpenGL surface is created. 
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A recreated surface loses GL objects, so later runs reset resources and invalidate
		// cached state.
		GameRenderer.gl = gl;

		if (!firstRun)
		{
			onSurfaceReset();
			ready = true;
		}

		renderState.invalidate();
		// Zero size makes the first run wait until onSurfaceChanged supplies real dimensions.
		screenWidth = 0;
		screenHeight = 0;
		if (firstRun)
			startThread();
	}

	// Game thread: on the first run queries the debuggable status and
	// prepares resources, then runs the update/draw loop.
	@Override
	public void run()
	{
		if (firstRun)
		{
			try
			{
				Context ctx = ActivityHolder.getContext();
				PackageManager pm = ctx.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
				debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
			} catch (Exception e)
			{
				debuggable = false;
				Logger.log("" + e);
			}

			// Busy-wait; it ends early on pause or stop, so prepare can run with no surface size.
			while (!paused && !stopRequested && screenWidth == 0)
				; // wait for the surfacechanged

			prepare(events, renderState);

			// If paused during setup, firstRun stays true so setup repeats on resume.
			if (!paused)
				firstRun = false;
		}

		while (!stopRequested && !paused)
		{
			long frameStart = Clock.getUptimeMillis();

			synchronized (this)
			{
				events.getState().consumeHistory();
			}

			updateState(events);
			events.getState().updateStates();

			if (!events.getState().isTransformed())
			{
				Size virtualSize = renderState.getVirtualSize();
				// A transform is set only once the virtual size is known, avoiding a zero scale.
				if ((virtualSize.width != 0) && (virtualSize.height != 0))
				{
					Vec2F scale = renderState.getScale();
					Point2 offs = renderState.getOffset();
					events.getState().setTransform(scale, offs);
				}
			}

			if (0 == frameSkip)
			{
				drawRequested = true;
				frameDrawn = false;

				ActivityHolder.getSurfaceView().requestRender();
				// Spins until the GL thread draws, and bails out on pause or stop so pause() can
				// join.
				while (!frameDrawn)
				{
					Thread.yield();
					if (stopRequested || paused)
						break;
				}
			} else
				frameSkip--;

			if (0 == frameSkip)
			{
				int timeTaken;
				timeTaken = (int) (Clock.getUptimeMillis() - frameStart);

				// Sleeps out the rest of the frame. For example, 33 ms per frame minus 20 ms spent
				// gives a 13 ms sleep.
				if (frameTimeMs - timeTaken > 0)
				{
					try
					{
						thread.sleep(frameTimeMs - timeTaken);
					} catch (Exception ex)
					{
					}
				} else
				{
					if (frameSkipEnabled)
					{
						// Overruns skip whole frames, capped at 10. For example, 70 ms taken gives
						// 70/33 = 2 skipped draws.
						frameSkip = timeTaken / frameTimeMs;
						if (frameSkip > 10)
							frameSkip = 10;
					}
				}
			}
		}
	}
}
