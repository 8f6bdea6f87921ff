package jp.fendatia.core;

/**
 * Fixed-size state: 6 counters, 32 Yaku entries and 4 flags. Both constructors fill every slot, so
 * no element is ever null.
 */
public class GameState
{
	public Counter[] counters;
	public Yaku[] entries;
	public int[] flags;
	
	public int phase;
	public int step;
	
	public int count;
	public int index;
	public int total;
	public int limit;
	public int flag;
	
	public int width;
	public int height;
	public int offset;
	
	public int marker;
	public int extra;
	
	public int bonus;
	public int penalty;

	/** Dora, ura-dora and red-five counts of the last scored hand. */
	public int[] doraDetail = new int[3];

	public GameState()
	{
		int i;
		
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
		
		this.phase = 0;
		this.step = 0;
		
		this.count = 0;
		this.index = 0;
		this.total = 0;
		this.limit = 0;
		this.flag = 0;
		
		this.width = 0;
		this.height = 0;
		this.offset = 0;
		
		this.marker = 0;
		this.extra = 0;
		
		this.bonus = 0;
		this.penalty = 0;
	}

	/**
	 * Deep copy: each counter and entry is rebuilt through its copy constructor, so changes to the
	 * copy never reach source.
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

		this.phase = source.phase;
		this.step = source.step;

		this.count = source.count;
		this.index = source.index;
		this.total = source.total;
		this.limit = source.limit;
		this.flag = source.flag;

		this.width = source.width;
		this.height = source.height;
		this.offset = source.offset;

		this.marker = source.marker;
		this.extra = source.extra;

		this.bonus = source.bonus;
		this.penalty = source.penalty;
		this.doraDetail = source.doraDetail.clone();
	}
}
