/*
 * Holds a points total and seven character-unlock flags, and stores both through read and write
 * under the keys "mahjongPoint" and "charaOpen_0" to "charaOpen_6". Points change through
 * setPoints, addPoints and subtractPoints, with payPenalty and deductByRank going through
 * subtractPoints. addPoints and subtractPoints clamp into 0 to 99999999. awardRewards turns the
 * total into record marks, game flags and unlocks, while calcPayout works only from its arguments.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;

// Game data class.

public class MahjongPointData implements DataSerializable {

	// Variables.
	private int m_point;			// Points.
	private boolean[] m_charaOpen = new boolean[7];	// Character unlocked flags.
	
	// Constants.
	private final int POINT_DEFAULT = 1200;
	private final int POINT_PENALTY = 300;
	
    /**
     * POINT_TABLE, CHARA_OPEN_POINT and CHARA_OPEN_ID are read by the same index in awardRewards,
     * so entry i of each belongs together and the three must keep the same length.
     */
    private final int[] POINT_TABLE = {
            3000, 8000, 15000, 25000, 50000, 100000
    };

    /**
     * POINT_WIN and POINT_LOSE are indexed by direction in calcPayout, so direction must be 0 to
     * 5.
     */
    private final float[] POINT_WIN = {
            0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f
    };

    private final float[] POINT_LOSE = {
            1.0f, 1.3f, 1.5f, 1.8f, 2.0f, 2.0f
    };

    private final int[] CHARA_OPEN_POINT = {
            9, 10, 11, 12, 13, 14
    };

    private final int[] CHARA_OPEN_ID = {
            2, 0, 4, 1, 6, 5
    };

	/**
	 * Truncates the difference to hundreds and scales it, or halves it when below threshold.
	 * Example: score 32000, threshold 30000, direction 3, remainderFlag 0 gives 2000, then 20,
	 * times 1.0 is 20; score 29000 gives -1000, -500, then -5. Integer division truncates toward
	 * zero, so a shortfall of 1 to 199 gives 0.
	 */
	public int calcPayout(int score, int direction, int threshold, int remainderFlag) {
		int delta = 0;
		int units = 0;
		float coefficient = 1.0f;

		units = score - threshold;

		if(units >= 0){
			if(units > 0) {
				delta = units / 100;
				if(remainderFlag == 0){
	            	coefficient = POINT_WIN[direction];
	            } else {
	            	coefficient = POINT_LOSE[direction];
	            }
	            delta = (int)((float) delta * coefficient);
			}
		} else {
			delta = (units / 2) / 100;
		}

		return delta;
	}

	public MahjongPointData() {
		reset();
	}

	public void reset() {
		int index;		// Sub-index.

		// Initial value.
		m_point = POINT_DEFAULT;

		// Character unlocked flags.
		for(index = 0; index < 7; index++) {
			m_charaOpen[index] = false;
		}
		// Index 3 is the one id absent from CHARA_OPEN_ID, so awardRewards never sets it.
		m_charaOpen[3] = true;	// Character 3 starts unlocked.
	}

	/**
	 * Clamps only below zero; unlike addPoints, values above 99999999 are kept.
	 */
	public void setPoints(int point) {

		// Set.
		m_point = point;

		// Clamp negative values.
		if(m_point < 0) {
			m_point = 0;
		}
	}

	public void setCharaOpen(int which, boolean open) {

		// Set unlock flag.
		m_charaOpen[which] = open;
	}

	@Override
	public void read(jp.obverel.DataReader in) {
        m_point = in.readIntKey("mahjongPoint");
        for(int i = 0; i < 7; i++) {
        	m_charaOpen[i] = in.readBoolean("charaOpen_" + i);
        }
    }

	@Override
	public void write(jp.obverel.DataWriter out) {
        out.writeIntKey("mahjongPoint", m_point);
        for(int i = 0; i < 7; i++) {
        	out.writeBoolKey("charaOpen_" + i, m_charaOpen[i]);
        }
    }

	// Unlocks characters whose point threshold has been reached.
	public void awardRewards(GameState flag, PlayStatistics mahjong) {
    	// Example: 20000 points reaches the first three thresholds, marking records 9, 10 and 11
    	// and unlocking characters 2, 0 and 4. A record already marked is skipped, so repeated
    	// calls do not set its flag again.
    	for(int i = 0; i < POINT_TABLE.length; i++) {
    		if(m_point >= POINT_TABLE[i]) {
        		if(mahjong.isClearJisseki(CHARA_OPEN_POINT[i]) == false) {
        			mahjong.markClearJisseki(CHARA_OPEN_POINT[i]);
        			flag.setFlagAt(CHARA_OPEN_POINT[i], true);
        			setCharaOpen(CHARA_OPEN_ID[i], true);
        		}
    		}
    	}
    }

	public int getPoints() {
		return m_point;
	}
	
	public void addPoints(int point) {

		// Add.
		m_point = (m_point + point);

		// Clamp.
		if(m_point > 99999999) {
			m_point = 99999999;
		} else if(m_point < 0) {
			m_point = 0;
		}
	}
	
	public void payPenalty() {
		
		// Fixed penalty.
		subtractPoints(POINT_PENALTY);
	}
	
	public void subtractPoints(int point) {
		
		// Subtract.
		m_point = (m_point - point);
		
		// Clamp.
		if(m_point < 0) {
			m_point = 0;
		} else if(m_point > 99999999) {
			m_point = 99999999;
		}
	}

	// Count of unlocked characters.
	public int countOpenCharas() {
        int count = 0;
        for(int i = 0; i < 7; i++) {
            if(m_charaOpen[i]) {
                count++;
            }
        }
        return count;
    }

	// Deducts points by rank.
	public void deductByRank(int rank) {
		int penalty = 0;

		// A rank outside 0 to 9 leaves penalty at 0, so the call changes nothing.
		switch(rank) {
		case 0:
			penalty = 150;
			break;
		case 1:
		case 4:
			penalty = 200;
			break;
		case 2:
		case 5:
		case 7:
			penalty = 250;
			break;
		case 3:
		case 6:
		case 8:
		case 9:
			penalty = 300;
			break;
		}
		subtractPoints(penalty);
	}
	
	public boolean isCharaOpen(int which) {
		return m_charaOpen[which];
	}

	/**
	 * Maps a record number from CHARA_OPEN_POINT back to its character id, e.g. 11 gives 4; any
	 * other value gives -1.
	 */
	public int getCharaIndex(int which) {
		for(int i = 0; i < CHARA_OPEN_POINT.length; i++) {
			if(CHARA_OPEN_POINT[i] == which) {
				return CHARA_OPEN_ID[i];
			}
		}
		return -1;
	}
}
