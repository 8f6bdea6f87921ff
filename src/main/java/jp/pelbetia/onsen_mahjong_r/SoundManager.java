/*
 * Keeps one SoundPlayer per entry in soundIds. Indices 0 and 1 loop as music, and indices from 2
 * up are effects. One music id and one effect id are tracked as current, and switchSound rewinds
 * the current sound of the same kind before starting another. Volume is set for each group as a
 * whole.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.SoundPlayer;

public class SoundManager {
    // indices 0 and 1 are background music, the rest are sound effects
    private static final int[] soundIds = {
            R.raw.onsen_bg01,
            R.raw.onsen_bg02,
            R.raw.onsen_se01,
            R.raw.onsen_se02,
            R.raw.onsen_se03,
            R.raw.gg_majyon_se01,
            R.raw.gg_majyon_se02,
            R.raw.gg_majyon_se03,
            R.raw.gg_majyon_se04,
            R.raw.gg_majyon_se06,
            R.raw.gg_shog_se03,
    };

    private SoundPlayer[] players;
    private boolean[] played;
    private int bgmId;
    private int seId;
    private boolean firstCall;
    private boolean muted;
    private int bgmVolume;
    private int seVolume;

    public SoundManager() {
        players = new SoundPlayer[soundIds.length];
        played = new boolean[soundIds.length];

        for (int i = 0; i < players.length; i++) {
            players[i] = new SoundPlayer();
            played[i] = false;
        }

        bgmId = -1;
        seId = -1;
        firstCall = true;
        muted = false;

        bgmVolume = 0;
        seVolume = 0;
    }

    public void resetPlayed() {
        for (int i = 0; i < played.length; i++) {
            played[i] = false;
        }
    }

    /**
     * Binds player id to its resource and returns false if that fails; only music ids are set to
     * loop, with -1. id must be a valid index into soundIds.
     */
    public boolean loadSound(int id) {
        boolean result = true;

        if (!players[id].setSoundId(soundIds[id])) {
            result = false;
        } else {
            if (id >= 0 && id <= 1) {
                players[id].setLooping(-1);
            }
        }
        return result;
    }

    /**
     * Clearing both current ids lets the next switchSound start any sound again, including the
     * track that was just playing.
     */
    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            players[i].pauseAndRewind();
        }
        bgmId = -1;
        seId = -1;
    }

    public void stopSound(int id) {
        players[id].stop();
    }

    public void stopBgm() {
        if (bgmId != -1) {
            players[bgmId].pause();
        }
    }

    /**
     * Example: with music 0 playing, switchSound(1) rewinds 0, plays 1 and sets bgmId to 1, and a
     * second switchSound(1) does nothing. switchSound(3) twice plays only once.
     */
    public void switchSound(int id) {
        if (firstCall) {
            firstCall = false;
        }

        // a sound effect plays only once until resetPlayed() is called
        if (!(id == bgmId || (id > 1 && played[id]))) {
            // A music request only stops the current music, and an effect request only stops the
            // current effect.
            if (bgmId != -1 && id <= 1) {
                players[bgmId].pauseAndRewind();
            } else if (seId != -1 && id >= 2) {
                players[seId].pauseAndRewind();
            }

            players[id].play();

            if (id <= 1) {
                bgmId = id;
            } else {
                played[id] = true;
                seId = id;
            }
        }
    }

    /**
     * Clearing bgmId first gets past the same-track check in switchSound, so the current track is
     * played again.
     */
    public void restartBgm() {
        if (bgmId != -1) {
            int id = bgmId;
            bgmId = -1;
            switchSound(id);
        }
    }

    /**
     * Only the two music players, indices 0 and 1, get this volume.
     */
    public void setBgmVolume(int vol) {
        bgmVolume = vol;
        for (int i = 0; i <= 1; i++) {
            players[i].setVolume(vol);
        }
    }

    public void setSeVolume(int vol) {
        seVolume = vol;
        for (int i = 2; i < players.length; i++) {
            players[i].setVolume(vol);
        }
    }
}
