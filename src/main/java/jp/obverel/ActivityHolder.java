/*
 * Static slots for the current Activity, Context and GLSurfaceView. GameActivity.onCreate fills
 * them and other classes read them from here, so each getter returns null until that call has run.
 */
package jp.obverel;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

public class ActivityHolder
{
	private static Activity activity;
	private static Context context;
	private static GLSurfaceView surfaceView;

	public static Activity getActivity()
	{
		return activity;
	}
	
	public static void setActivity(Activity activity_)
	{
		activity = activity_;
	}
	
	public static void setContext(Context context_)
	{
		context = context_;
	}
	
	public static void setSurfaceView(GLSurfaceView surfaceView_)
	{
		surfaceView = surfaceView_;
	}
	
	public static Context getContext()
	{
		return context;
	}

	public static GLSurfaceView getSurfaceView()
	{
		return surfaceView;
	}


}
