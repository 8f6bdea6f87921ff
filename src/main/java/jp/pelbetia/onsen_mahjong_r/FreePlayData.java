/*
 * Holds the free-play setup: whether a game in progress exists, the player and CPU character
 * values, an unlocked flag and a selected index. reset supplies the defaults (no game, player
 * value 3, CPU value 0, locked, selected -1) and runs from the constructor. Only exists and the
 * two character values are written and read back, under the same three keys, so unlocked and
 * selected keep whatever they held when read runs.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;

public class FreePlayData implements DataSerializable
{
	private boolean exists;
	private int freePlayerCharas;
	private int freeCpuCharas;
	private boolean unlocked;
	private int selected;



	public FreePlayData()
	{
		this.reset();
	}



	public void reset()
	{
		this.exists = false;
		this.freePlayerCharas = 3;
		this.freeCpuCharas = 0;
		this.unlocked = false;
		this.selected = -1;
	}



	public void setFreePlayerCharas(int value)
	{
		this.freePlayerCharas = value;
	}



	public void setFreeCpuCharas(int value)
	{
		this.freeCpuCharas = value;
	}



	public void setUnlocked(boolean value)
	{
		this.unlocked = value;
	}



	public void setExists(boolean value)
	{
		this.exists = value;
	}



	public boolean isExists()
	{
		return this.exists;
	}



	public int getFreePlayerCharas()
	{
		return this.freePlayerCharas;
	}



	public int getFreeCpuCharas()
	{
		return this.freeCpuCharas;
	}



	public boolean isUnlocked()
	{
		return this.unlocked;
	}



	public void setSelected(int value)
	{
		this.selected = value;
	}



	public int getSelected()
	{
		return this.selected;
	}



	@Override
	public void read(DataReader reader)
	{
		// These keys must match the ones in write for saved values to come back on load.
		this.exists = reader.readBoolean("isExist");
		this.freePlayerCharas = reader.readIntKey("FreePlayerChara");
		this.freeCpuCharas = reader.readIntKey("FreeCpuChara");
	}



	@Override
	public void write(DataWriter writer)
	{
		writer.writeBoolKey("isExist", this.exists);
		writer.writeIntKey("FreePlayerChara", this.freePlayerCharas);
		writer.writeIntKey("FreeCpuChara", this.freeCpuCharas);
	}
}
