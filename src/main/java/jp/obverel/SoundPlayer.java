/*
 * Plays raw sound resources through a pool of four MediaPlayer slots shared by every instance.
 * Each instance keeps only its resource id, volume and looping flag. play reuses the slot already
 * holding that id. Failing that, it takes an empty slot or evicts the lowest-ranked slot in
 * lruOrder that is not playing, then creates a new player. stop, pause and setVolume act on every
 * slot that holds the instance's id.
 */
package jp.obverel;

import android.media.MediaPlayer;

public class SoundPlayer 
{
	/**
	 * These static arrays are set up by the first constructor and shared by all instances.
	 */
	private static boolean needsInit = true;
	private static int poolSize = 4;
	private static int[] soundIds = new int[poolSize];
	/**
	 * Each slot's eviction rank, where 0 is evicted first. Ranks change only when a slot is
	 * evicted.
	 */
	private static int[] lruOrder = new int[poolSize];
	private static MediaPlayer[] players = new MediaPlayer[poolSize];
	private int soundId;
	private float volume;
	private int looping;

	public SoundPlayer()
	{
		if (needsInit) {
			needsInit = false;
			for (int i=0; i<poolSize; i++) {
				soundIds[i] = -1;
				lruOrder[i] = i;
				players[i] = null;
			}
		}

		soundId = -1000;
		volume = 0.6f;
		looping = 0;
	}

	/**
	 * Releases the player and frees the slot, so the next play recreates it.
	 */
	public void stop()
	{
		if (soundId == -1) {
			return; 
		}

		for (int i=0; i<SoundPlayer.poolSize; i++) {
			if (soundId == soundIds[i]) {
			    soundIds[i] = -1;

				players[i].stop();
				players[i].reset();
				players[i].release();
				players[i] = null;
			}
		}
	}

	/**
	 * The id is passed to MediaPlayer.create as a resource id; loading waits until play.
	 */
	public boolean setSoundId( int id )
	{
		soundId = id;
		return true;
	}

	public void setVolume( int v )
	{
	    // Clamps to 0–100 and scales to 0.0–1.0, so 60 gives 0.6. Slots that are not playing pick
	    // it up at the next play.
	    v = (v < 0) ? 0 : v;
        v = (v <= 100) ? v : 100; 

		volume = v/100.0f;

		for (int i=0; i<poolSize; i++) {
			if (soundId == soundIds[i] && players[i].isPlaying()) {
				players[i].setVolume( volume, volume );
			}
		}
	}

	/**
	 * Returns false when the id is -1, when every slot is busy playing, or when loading fails.
	 */
	public boolean play() 
	{
		if (soundId == -1) {
		    return false;
		}

		int slotId = -1; 

		boolean found = false;
		for (int i=0; i<poolSize; i++){
			if (soundId == soundIds[i]) {
				slotId = i;
				found = true;
				break;
			}
		}

		if (!found) {
			// search empty slot
			int i; 

			for (i=0; i<poolSize; i++){
				if ( soundIds[i] == -1 ) { 
					slotId = i; 
					break;
				}
			}

			if ( slotId == -1) {
				// no empty slot, search LRU.
				int lruId = -1 ;
				int lruIndex = 0;
				// Walks ranks upward from 0 and stops at the first rank whose slot is not playing.
				// For example, with ranks [2,0,3,1] and slot 1 playing, rank 1 (slot 3) is chosen.
				while (lruId == -1 && lruIndex < poolSize){
					for (int k = 0; k < poolSize; k++) {
						if (lruOrder[k] == lruIndex) {
							if(!players[k].isPlaying()){
								lruId = lruIndex;
								break;
							}
						}
					}
					lruIndex++;
				}

				if ( lruId != -1 ) {

					// found !
					for(int k=0;k<poolSize;k++){
						if (lruOrder[k] == lruId){

							//reset order
							lruOrder[k] = poolSize-1;
							//delete slot
							slotId = k;
							soundIds[slotId] = -1;
							if(players[slotId] != null){
								players[slotId].stop();
								players[slotId].reset();
								players[slotId].release();
								players[slotId] = null;
							}
						} else if (lruOrder[k] > lruId) {
							lruOrder[k]--;
						}
					}
				} else if (lruIndex == poolSize) {
					return false;
				}
			} 
			
			//load
			try {
				players[slotId] =  MediaPlayer.create(ActivityHolder.getContext(), soundId);
				if (players[slotId] == null) {
					throw new Exception("load error");
				}
				soundIds[slotId] = soundId;
			} catch (Exception e) {
				Logger.log("YukiSound.load(int) " + e);
				return false;
			}
		}

		try{
			// Only -1 loops; any other value plays once.
			if(looping == -1) {
			    players[slotId].setLooping(true);
			} else {
				players[slotId].setLooping(false);
			}

			players[slotId].setVolume(volume, volume);

			players[slotId].start();
		} catch(Exception e){
			Logger.log("YukiSound.load(int) " + e);
		}

		return true;
	}

	/**
	 * Leaves the player loaded, so play resumes from the start.
	 */
	public void pauseAndRewind()
	{
		if (soundId == -1) {
			return; 
		}

		for (int i=0;i < poolSize;i++) {
			if (soundId == soundIds[i]) {
	    		players[i].pause();
				players[i].seekTo(0);
			}
		}
	}

	/**
	 * Takes effect at the next play.
	 */
	public void setLooping(int v)
	{
	    looping = v;
	}

	public void pause()
	{
		if(soundId == -1) {
			return;
		}

		for (int i=0;i < poolSize;i++) {
			if (soundId == soundIds[i]) {
	    		players[i].pause();
			}
		}
	}
}
