/*
 * Runs the whole game through the GameRun harness to check the work around the scenes. This covers
 * the debug menu of a debuggable build, the error scene after a start-up load fails, and the exit
 * dialog on Back. It also covers pausing and resuming the game with its music and GL surface, the
 * ad banner and Play Games sign-in on the menu, and the title with no network. Each test builds
 * its own GameRun, and the @After method finishes it.
 */
package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.obverel.ActivityHolder;
import jp.obverel.GameRenderer;
import jp.obverel.Size;

/** The jobs around the scenes from the start: debug menu, error scene, exit dialog, pause, ads and Play Games, no network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest
{
	private GameRun game;

	@After
	public void finish()
	{
		game.finish();
	}

	@Test
	public void theDebugButtonOfADebuggableBuildOpensTheDebugMenuWhichClosesBackToTheMenu()
	{
		Context app = RuntimeEnvironment.getApplication();
		// The debuggable flag is set both on the application's ApplicationInfo and on the package
		// manager's stored package info, so whichever one the game reads reports a debuggable
		// build.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		game = new GameRun();
		game.toMenu();

		game.tap(50, 25); // the Debug button GameController.setupDebugButton puts at 0,0 (100x50)
		game.untilScene(12, 10);
		Size row = game.context().getResources().getSize(0); // SettingsScene.onEnter: rows 2h high, 1 apart, from 2h
		// Each row is h high, with a 1 px gap between rows, and the first row starts at y = h. A
		// row height of 16 gives h = 32, so this tap lands at y 48, the middle of row 0.
		int h = row.height * 2;
		game.tap(400, h + h / 2); // CPUの手牌表示
		assertTrue(game.context().getSettings().getShowCpuHand());
		// This is the middle of row 5. With h = 32, that gives 32 + 5 * 33 + 16 = 213.
		game.tap(400, h + 5 * (h + 1) + h / 2); // 閉じる
		game.untilScene(2, 10);
		game.frames(5);
		assertEquals(2, GameRun.field(game.scene(2), "state")); // the menu goes on where it was, not entered again
	}

	@Test
	public void aStartUpLoadThatFailsShowsTheErrorSceneWhoseOkFinishesTheActivity()
	{
		game = new GameRun();
		// the title background is missing from the device's resources
		final int missing = DrawableIds.getDrawableId(494);
		final Context device = ActivityHolder.getContext();
		final Resources res = device.getResources();
		// Image 494 is the only id that throws. Every other id goes to the original Resources, so
		// the loader fails on that one image alone.
		final Resources withoutIt = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id)
			{
				if (id == missing)
					throw new Resources.NotFoundException("drawable " + id);
				return res.openRawResource(id);
			}
		};
		// The context is swapped after GameRun is built. Reaching scene 13 shows that the loader
		// read its resources through this wrapper.
		ActivityHolder.setContext(new ContextWrapper(device) {
			@Override
			public Resources getResources()
			{
				return withoutIt;
			}
		});

		game.untilScene(13, 300);
		game.tap(400, 330); // ErrorScene's OK: 200x110 at 300,275
		assertTrue(game.activity().isFinishing());
	}

	@Test
	public void backOpensTheExitDialogWhoseNoClosesItAndYesFinishesTheActivity()
	{
		game = new GameRun();
		game.toMenu();
		Object dialog = GameRun.field(game.controller(), "dialog");

		// Back opens the exit dialog, which is then answered through the dialog's buttons.
		game.key(KeyEvent.KEYCODE_BACK);
		game.tapDialogButton(dialog, 140, 503); // いいえ
		// Twelve frames let the dialog close before dialogOpen and isFinishing are checked.
		game.frames(12);
		assertEquals(false, GameRun.field(game.controller(), "dialogOpen"));
		assertFalse(game.activity().isFinishing());

		game.key(KeyEvent.KEYCODE_BACK);
		game.tapDialogButton(dialog, 139, 509); // はい
		game.frames(12);
		assertTrue(game.activity().isFinishing());
	}

	@Test
	public void pausingTheActivityPausesTheGameAndItsMusicAndResumingGoesOn() throws Exception
	{
		// Every player reports a 600000 ms duration and no preparation delay, so the music cannot
		// end during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		List<MediaPlayer> created = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		game = new GameRun();
		game.toMenu();
		game.lifecycle().windowFocusChanged(true); // the first focus after the start
		MediaPlayer bgm = null;
		// The music player is taken to be the looping one; if several loop, the last one created
		// wins.
		for (MediaPlayer p : created)
			if (p.isLooping())
				bgm = p;
		assertNotNull(bgm);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());

		// This follows a device's order: the activity pauses, then the window loses focus.
		game.lifecycle().pause().windowFocusChanged(false);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(bgm).getState());
		assertNull(gameThread()); // the game thread has stopped

		// as a device does: the GL surface comes back with the activity, then the window gets its focus
		game.lifecycle().resume();
		// The same static GL is handed back, as if the surface had been recreated. Then the
		// renderer gets the harness's screen size.
		game.renderer().onSurfaceCreated(GameRenderer.getGL(), null);
		game.renderer().onSurfaceChanged(GameRenderer.getGL(), GameRun.WIDTH, GameRun.HEIGHT);
		game.lifecycle().windowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());
		game.frames(10);
		assertTrue(gameThread().isAlive());
		assertEquals(2, game.controller().getScene());
		assertFalse(game.renderer().isReady()); // the lost textures were loaded again and the scene is drawn
	}

	@Test
	public void aBannerIsAttachedOnTheMenuAndTheLeaderboardSignInNeverConnectsButTheGameGoesOn()
	{
		game = new GameRun();
		game.toMenu();
		List<AdView> shown = new ArrayList<>();
		collectAds(game.activity().getWindow().getDecorView(), shown);
		// Exactly one visible AdView has to be found anywhere in the window's view tree.
		assertEquals(1, shown.size());
		FrameLayout.LayoutParams banner = (FrameLayout.LayoutParams) shown.get(0).getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, banner.gravity);
		// The banner is anchored bottom-centre and is as wide as the default display.
		assertEquals(game.activity().getWindowManager().getDefaultDisplay().getWidth(), banner.width);

		game.tapPoint(24 + 3); // the leaderboards tile (GameScene3.onEnter: points 24..29 are the tiles' centres)
		// Sign-in has started but does not connect under the test runner. The checks that follow
		// show that the menu stays in scene 2 and still reacts to taps.
		assertTrue(GooglePlayHelper.getInstance().isConnecting());
		assertFalse(GooglePlayHelper.getInstance().isConnected());
		game.frames(10);
		assertEquals(2, game.controller().getScene());
		game.tapPoint(24 + 4); // the records still open
		game.untilScene(10, 60);
	}

	@Test
	public void withoutANetworkTheTitleShowsItsNetworkErrorAndStays()
	{
		game = new GameRun();
		game.toTitle();
		ConnectivityManager cm = (ConnectivityManager) game.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the device looks offline to the title's check on the next tap.
		shadowOf(cm).setActiveNetworkInfo(null);

		game.tap(400, 300);
		assertEquals(3, GameRun.field(game.scene(1), "phase")); // the error dialog
		game.tapDialogButton(GameRun.field(game.scene(1), "dialog"), 138, 505); // OK
		game.frames(30);
		assertEquals(2, GameRun.field(game.scene(1), "phase")); // waiting for a tap again
		assertEquals(1, game.controller().getScene());
	}

	private Thread gameThread() throws ReflectiveOperationException
	{
		// Reads the renderer's private thread field by reflection. After the pause it is null.
		java.lang.reflect.Field f = GameRenderer.class.getDeclaredField("thread");
		f.setAccessible(true);
		return (Thread) f.get(game.renderer());
	}

	private static void collectAds(View v, List<AdView> out)
	{
		// Only visible AdViews are counted. The walk recurses depth-first through every
		// ViewGroup's children.
		if (v instanceof AdView && v.getVisibility() == View.VISIBLE)
			out.add((AdView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectAds(((ViewGroup) v).getChildAt(i), out);
	}
}
