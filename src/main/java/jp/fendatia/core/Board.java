/*
 * Public-field record with two constructors: the no-argument one allocates the arrays and sets
 * every element and counter to zero, the other builds an independent copy of a given board.
 */
package jp.fendatia.core;

/**
 * One seat's hand: the tiles held and the one drawn, the discards, up to four melds and the
 * status flags; every array has a fixed size and starts zeroed.
 */
public class Board
{
	public Board()
	{
		this.handTiles = new int[16];
		this.discards = new int[40];
		this.meldTypes = new int[4];
		this.meldTiles = new int[4][4];
		
		int i, j;
		
		for (i = 0; i < 16; ++i)
		{
			handTiles[i] = 0;
		}
		
		for (i = 0; i < 40; ++i)
		{
			discards[i] = 0;
		}
		
		for (i = 0; i < 4; ++i)
		{
			meldTypes[i] = 0;
			for (j = 0; j < 4; ++j)
			{
				meldTiles[i][j] = 0;
			}
		}
		
		handCount = 0;
		drawnTile = 0;
		discardCount = 0;
		riichiIndex = 0;
		meldCount = 0;
		flags = 0;
	}

	/**
	 * Allocates fresh arrays and copies element by element, so later writes to either board never
	 * show in the other; source must be non-null, with arrays at least 16, 40, 4 and 4 by 4 long.
	 */
	public Board(Board source)
	{
		this.handTiles = new int[16];
		this.discards = new int[40];
		this.meldTypes = new int[4];
		this.meldTiles = new int[4][4];

		int i, j;

		for (i = 0; i < 16; ++i)
		{
			handTiles[i] = source.handTiles[i];
		}

		for (i = 0; i < 40; ++i)
		{
			discards[i] = source.discards[i];
		}

		for (i = 0; i < 4; ++i)
		{
			meldTypes[i] = source.meldTypes[i];
			for (j = 0; j < 4; ++j)
			{
				meldTiles[i][j] = source.meldTiles[i][j];
			}
		}

		// Counters are copied as they stand; nothing checks them against the array sizes.
		handCount = source.handCount;
		drawnTile = source.drawnTile;
		discardCount = source.discardCount;
		riichiIndex = source.riichiIndex;
		meldCount = source.meldCount;
		flags = source.flags;
	}
	
	public int[][] meldTiles;
	public int[] discards;
	public int[] handTiles;
	public int[] meldTypes;
	
	public int handCount;
	public int drawnTile;
	public int discardCount;
	public int riichiIndex;
	public int meldCount;
	public int flags;
}
