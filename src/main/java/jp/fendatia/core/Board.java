package jp.fendatia.core;

/**
 * Holds a 4x4 grid, a 40-int table, 16 bits ints and 4 small ints; every array has a fixed size
 * and starts zeroed.
 */
public class Board
{
	public Board()
	{
		this.bits = new int[16];
		this.table = new int[40];
		this.small = new int[4];
		this.grid = new int[4][4];
		
		int i, j;
		
		for (i = 0; i < 16; ++i)
		{
			bits[i] = 0;
		}
		
		for (i = 0; i < 40; ++i)
		{
			table[i] = 0;
		}
		
		for (i = 0; i < 4; ++i)
		{
			small[i] = 0;
			for (j = 0; j < 4; ++j)
			{
				grid[i][j] = 0;
			}
		}
		
		row = 0;
		column = 0;
		turn = 0;
		phase = 0;
		state = 0;
		count = 0;
	}

	/**
	 * Copies every array element by element, so the new board shares no arrays with source.
	 */
	public Board(Board source)
	{
		this.bits = new int[16];
		this.table = new int[40];
		this.small = new int[4];
		this.grid = new int[4][4];

		int i, j;

		for (i = 0; i < 16; ++i)
		{
			bits[i] = source.bits[i];
		}

		for (i = 0; i < 40; ++i)
		{
			table[i] = source.table[i];
		}

		for (i = 0; i < 4; ++i)
		{
			small[i] = source.small[i];
			for (j = 0; j < 4; ++j)
			{
				grid[i][j] = source.grid[i][j];
			}
		}

		row = source.row;
		column = source.column;
		turn = source.turn;
		phase = source.phase;
		state = source.state;
		count = source.count;
	}
	
	public int[][] grid;
	public int[] table;
	public int[] bits;
	public int[] small;
	
	public int row;
	public int column;
	public int turn;
	public int phase;
	public int state;
	public int count;
}
