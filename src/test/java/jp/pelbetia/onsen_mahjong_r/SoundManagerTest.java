/*
 * Checks that SoundManager plays music and effects through MediaPlayer. All 11 sounds load, the
 * volumes are set, then sounds 0 and 2 are switched on. Only those two switches create players:
 * the first loops the onsen_bg01 resource at half volume, the second plays onsen_se01 once at zero
 * volume. A create listener records the players in the order they are built.
 */
package jp.pelbetia.onsen_mahjong_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.obverel.ActivityHolder;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest
{
	@Test
	public void bgmAndAnEffectPlayThroughMediaPlayers()
	{
		ActivityHolder.setContext(RuntimeEnvironment.getApplication());
		// Every player reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> created = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));

		// as the loader scene does: load all 11, then set the volumes
		SoundManager sounds = new SoundManager();
		for (int i = 0; i < 11; i++) {
			assertTrue(sounds.loadSound(i));
		}
		// A setting of 50 becomes a left volume of 0.5f, and 0 becomes 0f, as the assertions below
		// check.
		sounds.setBgmVolume(50);
		sounds.setSeVolume(0);
		sounds.switchSound(0);
		sounds.switchSound(2);
		// Eleven loads and two switches give exactly two players, so loadSound itself creates
		// none.
		assertEquals(2, created.size());

		ShadowMediaPlayer bgm = shadowOf(created.get(0));
		assertEquals(source(R.raw.onsen_bg01), bgm.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, bgm.getState());
		assertTrue(created.get(0).isLooping());
		assertEquals(0.5f, bgm.getLeftVolume(), 0.001f);

		ShadowMediaPlayer se = shadowOf(created.get(1));
		assertEquals(source(R.raw.onsen_se01), se.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, se.getState());
		assertFalse(created.get(1).isLooping());
		assertEquals(0f, se.getLeftVolume(), 0.001f);
	}

	/**
	 * Builds the android.resource URI from the package name and resource id, which must match the
	 * data source each player was given.
	 */
	private static DataSource source(int resId)
	{
		return DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + resId);
	}
}
