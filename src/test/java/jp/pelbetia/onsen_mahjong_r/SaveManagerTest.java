package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.obverel.ActivityHolder;

@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest
{
	@Test
	public void settingsAreSavedToTheirFileAndReadBack()
	{
		ActivityHolder.setContext(RuntimeEnvironment.getApplication());
		SaveManager saves = new SaveManager();
		GameSettings2 settings = new GameSettings2();
		settings.setBgmOn(false);
		settings.setSeOn(true);
		settings.setTouchType(2);
		saves.setHandler(6, settings);
		saves.save2(6);

		File file = RuntimeEnvironment.getApplication().getFileStreamPath("setting.dat");
		assertEquals(1000, file.length());

		GameSettings2 loaded = new GameSettings2();
		loaded.setBgmOn(true);
		saves.setHandler(6, loaded);
		saves.load2(6);
		assertFalse(loaded.isBgmOn());
		assertTrue(loaded.isSeOn());
		assertEquals(2, loaded.getTouchType());
	}
}
