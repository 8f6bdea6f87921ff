/*
 * Builds one instance of each shared game service and hands them out through getters, along with
 * two flags for whether the tutorial has been shown and whether ads are on. Everything is created
 * once in the constructor, so every caller of a getter gets the same object for the life of the
 * context.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.GameRenderer;
import jp.obverel.TextRenderer;

public class GameContext {
    private boolean tutorialShown;
    private boolean adsEnabled;
    private CpuOptions settings;
	private TextRenderer textRenderer;
    private PositionTable resources;
    private ImageBank tileAtlas;
    private SoundManager soundManager;
    private SaveManager saveManager;
    private RoundStatus roundStatus;
    private EmptyScreen timer;

    public GameContext()
    {
        settings = new CpuOptions();
        textRenderer = new TextRenderer();
        resources = new PositionTable();
        tileAtlas = new ImageBank();
        soundManager = new SoundManager();
        saveManager = new SaveManager();
        roundStatus = new RoundStatus();
        timer = new EmptyScreen();
        // Both flags start false and change only through their setters.
        tutorialShown = false;
        adsEnabled = false;
        // Auto-play is set from GameRenderer.isDebuggable() once, at construction time.
        settings.setAutoPlay(GameRenderer.isDebuggable());
    }
    public CpuOptions getSettings() {
        return settings;
    }

    public void setTutorialShown(boolean value)
    {
        tutorialShown = value;
    }

    public TextRenderer getTextRenderer() {
        return textRenderer;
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

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public SaveManager getSaveManager() {
        return saveManager;
    }

    public RoundStatus getRoundStatus() {
        return roundStatus;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }
}
