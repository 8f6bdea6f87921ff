/*
 * Holds six Counter slots, thirty-two Yaku entries, four flag words, a three-element dora array
 * and several int totals as public fields. The no-argument constructor fills every slot with a new
 * object and zeroes the scalars. The copy constructor builds an independent copy through the
 * Counter and Yaku copy constructors and clones the dora array.
 */
package jp.fendatia.core;

public class GameState
{
	public Counter[] counters;
	public Yaku[] entries;
	public int[] flags;
	
	public int waitType;
	public int waitFu;
	
	public int tsumoFu;
	public int pairTile;
	public int pairFu;
	public int winTile;
	public int agariFlags;
	
	public int baseFu;
	public int fu;
	public int extraFu;
	
	public int yakuCount;
	public int han;
	
	public int yakumanCount;
	public int basePoints;

	/** Dora, ura-dora and red-five counts of the last scored hand. */
	public int[] doraDetail = new int[3];

	public GameState()
	{
		int i;
		
		// Each slot gets its own object, so callers may write counters[i] fields without a null
		// check.
		this.counters = new Counter[6];
		for (i = 0; i < 6; ++i)
		{
			this.counters[i] = new Counter();
		}

		this.entries = new Yaku[32];
		for (i = 0; i < 32; ++i)
		{
			this.entries[i] = new Yaku();
		}

		this.flags = new int[4];
		for (i = 0; i < 4; ++i)
		{
			this.flags[i] = 0;
		}
		
		this.waitType = 0;
		this.waitFu = 0;
		
		this.tsumoFu = 0;
		this.pairTile = 0;
		this.pairFu = 0;
		this.winTile = 0;
		this.agariFlags = 0;
		
		this.baseFu = 0;
		this.fu = 0;
		this.extraFu = 0;
		
		this.yakuCount = 0;
		this.han = 0;
		
		this.yakumanCount = 0;
		this.basePoints = 0;
	}

	/**
	 * Every Counter slot in source must be non-null, or the copy throws a NullPointerException.
	 */
	public GameState(GameState source)
	{
		int i;

		this.counters = new Counter[6];
		for (i = 0; i < 6; ++i)
		{
			this.counters[i] = new Counter(source.counters[i]);
		}

		this.entries = new Yaku[32];
		for (i = 0; i < 32; ++i)
		{
			this.entries[i] = new Yaku(source.entries[i]);
		}

		this.flags = new int[4];
		for (i = 0; i < 4; ++i)
		{
			this.flags[i] = source.flags[i];
		}

		this.waitType = source.waitType;
		this.waitFu = source.waitFu;

		this.tsumoFu = source.tsumoFu;
		this.pairTile = source.pairTile;
		this.pairFu = source.pairFu;
		this.winTile = source.winTile;
		this.agariFlags = source.agariFlags;

		this.baseFu = source.baseFu;
		this.fu = source.fu;
		this.extraFu = source.extraFu;

		this.yakuCount = source.yakuCount;
		this.han = source.han;

		this.yakumanCount = source.yakumanCount;
		this.basePoints = source.basePoints;
		// clone gives the copy its own array, so edits to one state's dora counts stay out of the
		// other.
		this.doraDetail = source.doraDetail.clone();
	}
}
