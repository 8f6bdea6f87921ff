/*
 * Connects the renderer callbacks to one GameController: prepare creates and initialises it, and
 * each frame updates and draws it. Lifecycle events pause, resume or release it, together with the
 * ad banners and sign-in.
 */
package jp.pelbetia.onsen_mahjong_r;

import android.content.pm.ApplicationInfo;

import jp.obverel.ActivityHolder;
import jp.obverel.GameRenderer;
import jp.obverel.Logger;
import jp.obverel.Renderer2D;
import jp.obverel.SceneHolder;

public class MahjongApplication extends GameRenderer {
    private GameController scene;

    @Override
    protected void updateState(final SceneHolder sceneHolder) {
        if (this.isReady()) {
            if (!this.scene.runPlayLoop(sceneHolder)) {
                return;
            }
            this.setReady(false);
        }
        this.scene.update(sceneHolder);
    }

    @Override
    protected void drawScene(final Renderer2D renderer2D) {
        // Nothing is drawn while the ready flag is set.
        if (!this.isReady()) {
            this.scene.draw(renderer2D);
        }
    }

    @Override
    protected boolean prepare(final SceneHolder sceneHolder, final Renderer2D renderer2D) {
        // The controller is created here, so every other callback relies on prepare having run
        // first.
        this.scene = new GameController();
        return this.scene.init(sceneHolder, renderer2D);
    }

    @Override
    protected void release() {
        // Stops every sound before signing out of Google Play.
        this.scene.stopAllSounds();
        GooglePlayHelper.getInstance().signOut();
    }

    @Override
    public void onLoad() {
        AdManager.getInstance().setActivity(ActivityHolder.getActivity());
        // Debuggable builds use the test ad unit id, others the live id. This runs before the game
        // thread sets GameRenderer.isDebuggable(), so the flag is read here.
        if ((ActivityHolder.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            AdManager.getInstance().setAdText(ActivityHolder.getActivity().getString(R.string.t_inter_unit_id));
        }
        else {
            AdManager.getInstance().setAdText(ActivityHolder.getActivity().getString(R.string.inter_unit_id));
        }
    }

    @Override
    public void onPaused() {
    	Logger.log("MyApplication onEventSuspend()");
        AdManager.getInstance().pauseBanners();
        this.scene.pauseScene();
    }

    @Override
    public void onResumed() {
    	Logger.log("MyApplication onEventResume()");
        AdManager.getInstance().resumeBanners();
        this.scene.resumeScene();
    }

	public void resetScene() {
		this.scene.confirmExit();
	}
}
