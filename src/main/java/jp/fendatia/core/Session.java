package jp.fendatia.core;

import jp.obverel.rank.RankEntry;

/**
 * Groups a Hand context, four RankEntry slots and sixty-four Frame buffers with int counters; the
 * constructor fills both arrays, so no slot starts null.
 */
public class Session
{
	public Session()
	{
		this.context = new Hand();

		this.slots = new RankEntry[4];
		for (int i = 0; i < 4; ++i)
		{
			this.slots[i] = new RankEntry();
		}
		
		this.frames = new Frame[64];
		
		for (int i = 0; i < 64; ++i)
		{
			this.frames[i] = new Frame();
		}
	}

	public int serial;
	public Hand context;
	public int depth;
	public RankEntry[] slots;
	public Frame[] frames;
	public int limit;	
}
