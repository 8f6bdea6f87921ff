package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.GameRenderer;
import jp.obverel.TextRenderer;

/**
 * Holds the shared subsystems a scene reaches through getContext().
 */
public class GameContext {
    private boolean tutorialShown;
    private boolean adsEnabled;
    private CpuOptions settings;
	private TextRenderer sound;
    private PositionTable resources;
    private ImageBank tileAtlas;
    private SoundManager menus;
    private SaveManager sceneManager;
    private RoundStatus input;
    private EmptyScreen timer;

    public GameContext()
    {
        settings = new CpuOptions();
        sound = new TextRenderer();
        resources = new PositionTable();
        tileAtlas = new ImageBank();
        menus = new SoundManager();
        sceneManager = new SaveManager();
        input = new RoundStatus();
        timer = new EmptyScreen();
        tutorialShown = false;
        adsEnabled = false;
        // Auto play is turned on only in debuggable builds.
        settings.setAutoPlay(GameRenderer.isDebuggable());
    }
    public CpuOptions getSettings() {
        return settings;
    }

    public void setTutorialShown(boolean value)
    {
        tutorialShown = value;
    }

    public TextRenderer getSound() {
        return sound;
    }

    public void setAdsEnabled(boolean value)
    {
        adsEnabled = value;
    }

    public PositionTable getResources() {
        return resources;
    }

    public ImageBank getTileAtlas() {
        return tileAtlas;
    }

    public SoundManager getMenus() {
        return menus;
    }

    public SaveManager getSceneManager() {
        return sceneManager;
    }

    public RoundStatus getInput() {
        return input;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }
}
