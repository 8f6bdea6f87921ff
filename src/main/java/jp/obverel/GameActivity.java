/*
 * Hosts a GameRenderer on a GLSurfaceView that draws only when asked, publishes itself and the
 * view through ActivityHolder, and forwards lifecycle, focus and touch events to the renderer.
 * Both onResume and focus changes can pause or resume the renderer's game thread. The
 * firstFocusDone flag makes the first of these only set itself, leaving the initial thread start
 * to the renderer's onSurfaceCreated.
 */
package jp.obverel;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.obverel.rank.ShogiTables;

public abstract class GameActivity extends Activity
{
	private GLSurfaceView surfaceView = null;
	private GameRenderer renderer;
	private boolean firstFocusDone = false;

	public GameActivity(GameRenderer renderer_)
	{
		renderer = renderer_;
	}

	protected GameRenderer getRenderer()
	{
		return renderer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		surfaceView = new GLSurfaceView(this);
		surfaceView.setRenderer(renderer);
		// Frames are drawn only when the game thread calls requestRender, so nothing renders on
		// its own.
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setContentView(surfaceView);

		// Set before ShogiTables.init and onLoad, so code they run can already reach the activity
		// and view.
		ActivityHolder.setActivity(this);
		ActivityHolder.setContext(this);
		ActivityHolder.setSurfaceView(surfaceView);
		
		ShogiTables.init();
		renderer.onLoad();
	}

	public void onDestroy()
	{
		renderer.destroy();
		renderer.onUnload();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// A finishing activity skips pause here because onDestroy stops the thread through
		// destroy.
		if (!isFinishing())
		{
			renderer.pause();
			renderer.onPaused();
		}
		surfaceView.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		surfaceView.onResume();

		if (hasWindowFocus())
		{
			// The first resume or focus only sets the flag; the renderer's first onSurfaceCreated
			// starts the thread.
			if (firstFocusDone)
			{
				renderer.onResumed();
				renderer.resume();
			} else
				firstFocusDone = true;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		renderer.onTouch(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			if (firstFocusDone)
			{
				renderer.onResumed();
				renderer.resume();
			} else
				firstFocusDone = true;
		} else
		{
			// Losing focus joins the game thread, so this blocks until its loop exits.
			renderer.pause();
			renderer.onPaused();
		}

		super.onWindowFocusChanged(hasFocus);
	}
}
